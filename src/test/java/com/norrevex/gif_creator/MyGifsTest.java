/*
 * Exercises the saved-GIF screens under Robolectric while the GifServer from ServerTestBase runs:
 * the swipe list of files on disk and its row menu, the edit hand-off into frame picking, the news
 * page built from other users' likes and comments, the one-GIF screen's publish, unpublish and
 * delete, URL sharing of an unpublished GIF, and fragment reuse in bottom navigation. Each test
 * starts after grant(), so storage checks pass and the app's user exists. Grids are read through
 * page(), which waits until every adapter item has a child view, so rows can be taken by position
 * with getChildAt.
 */
package com.norrevex.gif_creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.norrevex.gif_creator.api.request.CommentByUserRequest;
import com.norrevex.gif_creator.api.request.LikeByUserRequest;
import com.norrevex.gif_creator.api.request.UploadGifRequest;
import com.norrevex.gif_creator.api.response.CommentResponse;
import com.norrevex.gif_creator.api.response.CountResponse;
import com.norrevex.gif_creator.entity.Gif;
import com.norrevex.gif_creator.entity.User;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class MyGifsTest extends ServerTestBase {

    @Before
    public void grant() {
        // Granted before any screen opens, so tiles and lists that check storage access go
        // straight on instead of asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Waits until App has a user id, so the uploads, likes and comments below start only once
        // the user is known.
        awaitUser();
    }

    /**
     * Writes a GIF into the saved-GIF directory and then stamps its modification time; the stamp
     * comes after the write, which would otherwise leave the current time. The list orders and
     * dates its rows by this time.
     */
    private static File savedGif(String name, long modified) throws Exception {
        File file = Host.writeGif(new File(App.getMyGifsDirectory(), name));
        file.setLastModified(modified);
        return file;
    }

    private static GridView page(MyGifsActivitySwipe activity, int section) {
        // The condition is already true, so this call only gives idleUntil's pass over pending
        // work before the pager's children are read.
        Host.idleUntil(() -> true);
        View pager = activity.findViewById(R.id.pager);
        // The pager's child at index section is taken as that section's page, so it must already
        // exist; the news test moves the pager to item 1 before asking for it.
        View page = ((android.view.ViewGroup) pager).getChildAt(section);
        GridView grid = page.findViewById(R.id.gvTop);
        // Waits until the adapter is set and the grid has one child view per item; before that
        // getChildAt could return null or see a partly filled grid.
        Host.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
        return grid;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myGifsListsNewestFirstAndItsRowMenuDeletes() throws Exception {
        // The second stamp is later, so new.gif is expected as row 0; the text file beside them
        // must not be listed, which the count of 2 checks.
        savedGif("old.gif", 1_000_000_000_000L);
        savedGif("new.gif", 1_600_000_000_000L);
        FileUtils.writeStringToFile(new File(App.getMyGifsDirectory(), "notes.txt"), "x", "UTF-8");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_my_gifs).performClick();
        // Storage is already granted, so the tile's next started intent is the list screen itself,
        // not a permission request.
        Intent open = shadowOf(main).getNextStartedActivity();
        MyGifsActivitySwipe activity = open(MyGifsActivitySwipe.class, open);
        GridView grid = page(activity, 0);

        assertEquals(2, grid.getAdapter().getCount());
        View first = grid.getChildAt(0);
        // The date label comes from new.gif's stamp, written as day, short month name and year;
        // only the unit of the size label is checked.
        assertEquals("13 Sep 2020", ((TextView) first.findViewById(R.id.tv_my_gif_info_date)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.tv_my_gif_info_size)).getText().toString().endsWith(" MB"));
        // Opening the list shows the rating prompt; its negative button stores show_dialog_star as
        // false, read back after the main looper has run the click.
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate the application", shadowOf(rating).getTitle().toString());
        rating.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("show_dialog_star", true));

        // Each menu action reopens the popup from the same row view; Open hands the file's full
        // path on in the "file" extra.
        first.findViewById(R.id.iv_options).performClick();
        Host.clickPopupItem("Open");
        assertEquals(new File(App.getMyGifsDirectory(), "new.gif").getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("file"));

        first.findViewById(R.id.iv_options).performClick();
        Host.clickPopupItem("Share");
        // Share first asks how; item 0 leads to a chooser whose wrapped EXTRA_INTENT carries the
        // file as a file Uri in EXTRA_STREAM.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(App.getMyGifsDirectory(), "new.gif")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        first.findViewById(R.id.iv_options).performClick();
        Host.clickPopupItem("Delete");
        // After the positive button and an idle pass, the file is gone from disk and the same
        // grid's adapter holds one row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(App.getMyGifsDirectory(), "new.gif").exists());
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void editSplitsTheGifIntoFramesWithItsDelay() throws Exception {
        savedGif("edit.gif", 1_600_000_000_000L);
        // Overwrites the file as a 40x30 GIF of five coloured frames at 70 each; the extras follow
        // from it: delay 70, time 350 as five frames times 70, resolution "40x30", and five frame
        // files in the pictures screen.
        Host.writeGif(new File(App.getMyGifsDirectory(), "edit.gif"), 40, 30, 70, Color.RED, Color.GREEN, Color.BLUE, Color.BLACK, Color.WHITE);
        MyGifsActivitySwipe activity = open(MyGifsActivitySwipe.class, null);
        GridView grid = page(activity, 0);
        grid.getChildAt(0).findViewById(R.id.iv_options).performClick();
        Host.clickPopupItem("Edit");
        // Edit starts its next screen only after further work, so the test waits for the intent
        // instead of taking it at once.
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateGifUsingPicturesActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(70, edit.getIntExtra("delay", 0));
        assertEquals(350, edit.getIntExtra("time", 0));
        assertEquals("40x30", edit.getStringExtra("resolution"));
        assertTrue(edit.getBooleanExtra("edit", false));

        CreateGifUsingPicturesActivity pictures = Robolectric.buildActivity(CreateGifUsingPicturesActivity.class, edit).setup().get();
        assertEquals(5, pictures.adapter.files.size());
    }

    @Test
    public void newsShowsOthersLikesAndCommentsNewestFirst() throws Exception {
        File file = Host.writeGif(new File(App.getMyGifsDirectory(), "mine.gif"));
        // Uploads as the app's own user, the bytes Base64-encoded with the name; the returned Gif
        // is what the like and comment refer to.
        Gif mine = App.getGifUploadApi().upload(new UploadGifRequest(Base64.getEncoder().encodeToString(FileUtils.readFileToByteArray(file)), "mine.gif")).execute().body().getGif();
        User other = Host.createUser("fan-hash", "Fan phone", "en");
        // Host.post with the other user's hash and id makes the like come from that user rather
        // than from the app's user.
        Host.post("like/actionLike", new LikeByUserRequest(mine), other.getHash(), other.getId(), CountResponse.class);
        // Puts time on the server between the like and the comment, so the comment is the newer
        // entry and comes first.
        server.age(120_000);
        Host.post("comment/create", new CommentByUserRequest(mine, "nice"), other.getHash(), other.getId(), CommentResponse.class);

        MyGifsActivitySwipe activity = open(MyGifsActivitySwipe.class, null);
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        GridView news = page(activity, 1);
        assertEquals(2, news.getAdapter().getCount());
        View newest = news.getChildAt(0);
        assertEquals("Comment: nice", ((TextView) newest.findViewById(R.id.tvNewsContent)).getText().toString());
        assertEquals("+ \u2665", ((TextView) news.getChildAt(1).findViewById(R.id.tvNewGifInfo)).getText().toString());

        newest.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopGifActivityOne.class.getName(), open.getComponent().getClassName());
        assertEquals("mine.gif", ((Gif) open.getSerializableExtra("gif")).getName());

        newest.findViewById(R.id.iv_options).performClick();
        // User's GIFs passes on the device name of the user behind the entry, here the commenter.
        Host.clickPopupItem("User's GIFs");
        assertEquals("Fan phone", shadowOf(activity).getNextStartedActivity().getStringExtra("device_name"));

        // Deleting from the server removes the GIF both entries refer to, so the news list empties
        // and the server count drops by exactly one.
        int gifs = server.gifCount();
        newest.findViewById(R.id.iv_options).performClick();
        Host.clickPopupItem("Delete from server");
        Host.idleUntil(() -> news.getAdapter().getCount() == 0);
        assertEquals(gifs - 1, server.gifCount());
    }

    @Test
    public void oneGifPlaysPublishesAndRemovesItFromTheServer() throws Exception {
        File file = savedGif("one.gif", 1_600_000_000_000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyGifActivityOne.class).putExtra("file", file.getPath());
        MyGifActivityOne activity = open(MyGifActivityOne.class, intent);
        Button publish = activity.findViewById(R.id.btn_my_gif_one_publish);
        // The publish button is enabled only after the screen's start work; waiting keeps the
        // clicks below from hitting a disabled button.
        Host.idleUntil(() -> publish.isEnabled());
        assertEquals("Give to the world", publish.getText().toString());
        assertEquals("Name: one.gif", ((TextView) activity.findViewById(R.id.tv_name1)).getText().toString());
        ViewSwitcher switcher = activity.findViewById(R.id.viewSwitcher1);
        // Child 1 shown with a drawable in gifView means the GIF has been decoded and put on
        // screen.
        Host.idleUntil(() -> switcher.getDisplayedChild() == 1 && activity.gifView.getDrawable() != null);

        int before = server.gifCount();
        // Publishing uploads the file: toast, label turning to the delete text, one more GIF on
        // the server, and the uploaded GIF's address on the clipboard.
        publish.performClick();
        Host.idleUntil(() -> "GIF is published".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Delete from server", publish.getText().toString());
        assertEquals(before + 1, server.gifCount());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("http://localhost:8080/gif/"));

        // A second click on the same button takes the GIF off the server, restoring the count and
        // the label.
        publish.performClick();
        Host.idleUntil(() -> "Give to the world".equals(publish.getText().toString()));
        assertEquals(before, server.gifCount());

        activity.findViewById(R.id.frame_my_gif1).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        FullScreenGifViewer viewer = open(FullScreenGifViewer.class, full);
        Host.idleUntil(() -> viewer.gifView.getDrawable() != null);

        // Deleting here removes the file, finishes the screen and sets a result intent with reload
        // true.
        activity.findViewById(R.id.btn_my_gif_one_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(file.exists());
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("reload", false));
    }

    @Test
    public void sharingAnUnpublishedGifsUrlAsksThenPublishes() throws Exception {
        File file = savedGif("url.gif", 1_600_000_000_000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyGifActivityOne.class).putExtra("file", file.getPath());
        MyGifActivityOne activity = open(MyGifActivityOne.class, intent);
        Host.idleUntil(() -> ((Button) activity.findViewById(R.id.btn_my_gif_one_publish)).isEnabled());

        activity.findViewById(R.id.btn_my_gif_one_share).performClick();
        // Item 1 of the share dialog sends the GIF's address; as this GIF isn't published yet, a
        // confirmation comes first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm publishing", shadowOf(confirm).getTitle().toString());
        // Only after confirming does the chooser start, with the address in EXTRA_TEXT and
        // flagPublished set.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://localhost:8080/gif/"));
        assertTrue(activity.flagPublished);
    }

    @Test
    public void bottomNavigationShowsAndReusesItsFragments() {
        MainActivityBottomNav activity = Robolectric.buildActivity(MainActivityBottomNav.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.my_gifs);
        // Each selection is followed by idle() so the fragment transaction has run before
        // findFragmentById reads the frame.
        idle();
        Fragment myGifs = activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertTrue(myGifs instanceof MyGifsFragmentSwipe);
        navigation.setSelectedItemId(R.id.top_gifs);
        idle();
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertTrue(top instanceof TopGifsFragment);
        // The camera item leaves the frame as it was: the top fragment is still shown.
        navigation.setSelectedItemId(R.id.create_by_camera);
        idle();
        assertSame(top, activity.getSupportFragmentManager().findFragmentById(R.id.frame));
        navigation.setSelectedItemId(R.id.my_gifs);
        idle();
        // Going back to an item gives the same fragment instance, checked with assertSame, not a
        // new one.
        assertSame(myGifs, activity.getSupportFragmentManager().findFragmentById(R.id.frame));
        navigation.setSelectedItemId(R.id.top_gifs);
        idle();
        assertSame(top, activity.getSupportFragmentManager().findFragmentById(R.id.frame));
        // The reused top fragment still has its pager adapter and fills the pager with pages.
        android.support.v4.view.ViewPager pager = top.getView().findViewById(R.id.pager);
        assertNotNull(pager.getAdapter());
        Host.idleUntil(() -> pager.getChildCount() > 0);
    }
}
