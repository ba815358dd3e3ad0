/*
 * Robolectric tests for the top-GIF screens, run against the in-process GifServer on localhost
 * that the inherited `server` field holds. Each test seeds data first, either through Host helpers
 * acting as another user or through the app's own Retrofit APIs acting as the device's user. It
 * then opens an activity, waits with Host.idleUntil for the asynchronous loads, and asserts on
 * views, toasts, the clipboard, started or result intents and the server's stored state. Some
 * tests shift server dates with `server.age` or replace the server, and every test relies on the
 * fresh user `alice` created before it.
 */
package com.norrevex.gif_creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrevex.gif_creator.adapter.TopGifAdapter;
import com.norrevex.gif_creator.api.request.LikeByUserRequest;
import com.norrevex.gif_creator.api.request.UploadGifRequest;
import com.norrevex.gif_creator.api.response.CountResponse;
import com.norrevex.gif_creator.entity.Gif;
import com.norrevex.gif_creator.entity.User;
import com.norrevex.gif_creator.server.GifServer;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class TopGifsTest extends ServerTestBase {
    /**
     * One day in milliseconds (24·60·60·1000 = 86,400,000). Ageing uploads by 2·DAY pushes them
     * out of the server's one-day window but keeps them inside its 30-day window.
     */
    static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * A user other than the app's own, created anew before each test, so GIFs she uploads count as
     * someone else's in the app.
     */
    User alice;

    @Before
    public void createAlice() throws Exception {
        awaitUser();
        alice = Host.createUser("alice-hash", "Alice phone", "en");
    }

    /**
     * Writes a GIF into the app's cache directory and uploads it through Host as the given user,
     * without going through the app, then returns the Gif the server stored.
     */
    private Gif upload(User user, String name) throws Exception {
        return Host.upload(user, Host.writeGif(new File(RuntimeEnvironment.getApplication().getCacheDir(), name)));
    }

    /**
     * Uploads through the app's own upload API, so the GIF belongs to the device's user. This is
     * what makes it "mine" and brings up the owner-only "Delete from server" entry. The file bytes
     * are sent Base64-encoded, and the server decodes them back.
     */
    private static Gif uploadAsApp(String name) throws Exception {
        File file = Host.writeGif(new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
        return App.getGifUploadApi().upload(new UploadGifRequest(Base64.getEncoder().encodeToString(FileUtils.readFileToByteArray(file)), name))
                .execute().body().getGif();
    }

    /**
     * Posts to like/actionLike as the given user. The test server toggles the like, so a second
     * call by the same user on the same GIF would remove it again.
     */
    private static void like(User user, Gif gif) throws Exception {
        Host.post("like/actionLike", new LikeByUserRequest(gif), user.getHash(), user.getId(), CountResponse.class);
    }

    /** The grid of one section (1 liked, 2 day, 3 month, 4 all, 5 last added), once loaded. */
    private static GridView section(TopGifsActivity activity, int section) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Section numbers start at 1 but pager items start at 0, so section 2 (day) is item 1.
        pager.setCurrentItem(section - 1);
        // A one-element array, because the lambda below cannot assign a local variable.
        GridView[] found = new GridView[1];
        // The pager also keeps neighbouring pages alive, so every child page is scanned for the
        // gvTop grid bound to this section's adapter. The wait ends only once that grid has laid
        // out one child per item, so callers can safely use getChildAt(n) for each row.
        Host.idleUntil(() -> {
            TopGifAdapter adapter = TopGifsFragment.getAdapter(section);
            for (int i = 0; adapter != null && i < pager.getChildCount(); i++) {
                GridView grid = pager.getChildAt(i).findViewById(R.id.gvTop);
                if (grid.getAdapter() == adapter && grid.getChildCount() == adapter.getCount()) found[0] = grid;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int background(View row) {
        // Assumes the strip behind the row's text has a plain ColorDrawable background; any other
        // drawable fails with a ClassCastException.
        return ((ColorDrawable) row.findViewById(R.id.ll_top_gif_back_text).getBackground()).getColor();
    }

    /**
     * Goes through MainActivity's tile so that TopGifsActivity is opened with exactly the intent
     * MainActivity started.
     */
    private TopGifsActivity openTopGifs() {
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.ll_users_gifs).performClick();
        return open(TopGifsActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void topListsRankByLikesWithinTheirPeriodAndHighlightUnviewed() throws Exception {
        // old.gif is uploaded and then aged two days, so it drops out of DAY but stays in MONTH
        // and ALL, which gives counts of 2, 3 and 3 below.
        upload(alice, "old.gif");
        server.age(2 * DAY);
        Gif a = upload(alice, "a.gif");
        Gif b = upload(alice, "b.gif");
        User bob = Host.createUser("bob-hash", "Bob phone", "de");
        // b gets two likes (Bob's and Alice's), while a gets one from the app's own user, so b
        // ranks first in DAY.
        like(bob, b);
        like(alice, b);
        App.getLikeApi().actionLike(new LikeByUserRequest(a)).execute();
        DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
        // Marking a.gif as viewed in the local database leaves b as the only unviewed GIF, which
        // is why b's row gets the blue strip and a's the gray one.
        helper.getWritableDatabase().execSQL("insert into viewed (name) values ('a.gif')");
        helper.close();

        TopGifsActivity activity = openTopGifs();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // A user without the extra tab sees four sections; the admin test below sees five.
        assertEquals(4, tabs.getTabCount());
        assertEquals("DAY", tabs.getTabAt(1).getText().toString());
        // The screen opens on item 1, the DAY tab, rather than on the liked list.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

        GridView day = section(activity, 2);
        assertEquals(2, day.getAdapter().getCount());
        View first = day.getChildAt(0);
        assertEquals("2", text(first, R.id.tv_top_gif_info_likes));
        assertEquals("0", text(first, R.id.tv_top_gif_info_comments));
        // The test server formats sizes as "%.2f MB", so only the unit is checked.
        assertTrue(text(first, R.id.tv_top_gif_info_size).endsWith("MB"));
        assertEquals(activity.getResources().getColor(R.color.blue_holo_for_my_gif), background(first));
        assertEquals(activity.getResources().getColor(R.color.gray_for_my_gif), background(day.getChildAt(1)));
        Host.idleUntil(() -> ((ImageView) first.findViewById(R.id.iv_top_gif)).getDrawable() != null);

        assertEquals(3, section(activity, 3).getAdapter().getCount());
        assertEquals(3, section(activity, 4).getAdapter().getCount());
        // Only the app's own user liked anything through the app (a, once), so its liked list
        // holds one GIF with one like.
        GridView liked = section(activity, 1);
        assertEquals(1, liked.getAdapter().getCount());
        assertEquals("1", text(liked.getChildAt(0), R.id.tv_top_gif_info_likes));
    }

    @Test
    public void rowMenuCopiesShowsUserComplainsAndOwnerRemoves() throws Exception {
        upload(alice, "hers.gif");
        // Ageing Alice's GIF by a minute makes the app's upload the newer one. With both at zero
        // likes, the newer-first tie-break puts "mine" at row 0 and "hers" at row 1.
        server.age(60_000);
        uploadAsApp("mine.gif");
        TopGifsActivity activity = openTopGifs();
        GridView day = section(activity, 2);
        View mine = day.getChildAt(0);
        View hers = day.getChildAt(1);

        hers.findViewById(R.id.iv_options).performClick();
        Host.clickPopupItem("Get URL");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        Host.idleUntil(() -> clipboard.hasPrimaryClip());
        // The copied link is the GIF's page URL (/gif/<id>) on the test server.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("http://localhost:8080/gif/"));

        hers.findViewById(R.id.iv_options).performClick();
        Host.clickPopupItem("User's GIFs");
        // The user's-GIFs screen is started with the uploader's device name, which is Alice's.
        assertEquals("Alice phone", shadowOf(activity).getNextStartedActivity().getStringExtra("device_name"));

        hers.findViewById(R.id.iv_options).performClick();
        Host.clickPopupItem("Complain");
        AlertDialog complaint = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) complaint.findViewById(R.id.cb_complaint_erotic)).setChecked(true);
        // Only the erotic box is ticked, so the stored complaint must carry isErotic true and
        // isOther false.
        complaint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> "Thank you! Your complaint will be reviewed by an administrator.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.complaints().get(0).getIsErotic());
        assertFalse(server.complaints().get(0).getIsOther());

        hers.findViewById(R.id.iv_options).performClick();
        // The catch depends on clickPopupItem failing with an AssertionError when no entry has
        // that title. If the entry were present, the IllegalStateException would not be caught and
        // the test would fail.
        try {
            Host.clickPopupItem("Delete from server");
            throw new IllegalStateException("others' GIFs offer no removal");
        } catch (AssertionError expected) {
            // only the owner gets the entry
        }
        // The count is taken first so the check below shows exactly one GIF left the server.
        int gifs = server.gifCount();
        mine.findViewById(R.id.iv_options).performClick();
        Host.clickPopupItem("Delete from server");
        Host.idleUntil(() -> day.getAdapter().getCount() == 1);
        assertEquals(gifs - 1, server.gifCount());
    }

    @Test
    public void oneGifDownloadsPlaysLikesAndComments() throws Exception {
        Gif gif = upload(alice, "one.gif");
        User bob = Host.createUser("bob-hash", "Bob phone", "de");
        Host.post("comment/create", new com.norrevex.gif_creator.api.request.CommentByUserRequest(gif, "hello"), alice.getHash(), alice.getId(), Object.class);
        Host.post("comment/create", new com.norrevex.gif_creator.api.request.CommentByUserRequest(gif, "hallo"), bob.getHash(), bob.getId(), Object.class);
        // viewed=false makes opening the GIF record it in the local viewed table, which is checked
        // below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopGifActivityOne.class).putExtra("gif", gif).putExtra("viewed", false);
        TopGifActivityOne activity = open(TopGifActivityOne.class, intent);

        // Waits until the switcher shows its second child and the GIF has a drawable, i.e. the
        // download finished.
        Host.idleUntil(() -> ((android.widget.ViewSwitcher) activity.findViewById(R.id.viewSwitcher1)).getDisplayedChild() == 1
                && activity.gifView1.getDrawable() != null);
        assertTrue(new File(App.getTempGifsDirectory(), "one.gif").exists());
        // Exactly one viewed row, so opening the GIF records the view once.
        Host.idleUntil(() -> viewedCount("one.gif") == 1);

        ViewGroup comments = activity.findViewById(R.id.ll_comments);
        // Both comments must arrive before the language filter is tested.
        Host.idleUntil(() -> comments.getChildCount() == 2);
        ((CheckBox) activity.findViewById(R.id.checkBox_lang)).setChecked(true);
        // With the language box ticked, only Alice's "en" comment stays and Bob's "de" one is
        // dropped.
        assertEquals(1, comments.getChildCount());
        assertEquals("hello", text(comments.getChildAt(0), R.id.comment_text));
        ((CheckBox) activity.findViewById(R.id.checkBox_lang)).setChecked(false);

        activity.findViewById(R.id.ib_send_comment).performClick();
        // An empty comment is refused with a toast before anything is sent.
        assertEquals("Enter a comment", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.et_comment)).setText("mine");
        activity.findViewById(R.id.ib_send_comment).performClick();
        // The new comment is appended as the third row. The wait also covers its text view being
        // present.
        Host.idleUntil(() -> comments.getChildCount() == 3 && comments.getChildAt(2).findViewById(R.id.comment_text) != null);
        assertEquals("mine", text(comments.getChildAt(2), R.id.comment_text));
        // The result intent carries the GIF id so the calling screen can refresh that GIF.
        assertEquals(gif.getId().intValue(), shadowOf(activity).getResultIntent().getIntExtra("id_gif", -1));
        ((CheckBox) activity.findViewById(R.id.checkBox_lang)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.checkBox_lang)).setChecked(false);
        // Toggling the filter rebuilds the list, and the sent comment is still there in third
        // place.
        assertEquals("mine", text(comments.getChildAt(2), R.id.comment_text));

        TextView like = activity.findViewById(R.id.btn_my_gif_one_like);
        like.performClick();
        // Each click toggles the like, so the count goes from 0 to 1 and back to 0. After that the
        // result reports likedUpdate.
        Host.idleUntil(() -> "1".equals(like.getText().toString()));
        like.performClick();
        Host.idleUntil(() -> "0".equals(like.getText().toString()));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("likedUpdate", false));

        shadowOf(activity).clickMenuItem(R.id.other_gifs_from_user_menu);
        // The menu entry opens the uploader's GIFs by user id; the uploader here is Alice.
        assertEquals(alice.getId().intValue(), shadowOf(activity).getNextStartedActivity().getIntExtra("user_id", -1));
    }

    /** A download that breaks off leaves no partial file that the next visit would take as whole. */
    @Test
    public void aBrokenOffDownloadLeavesNoPartialFile() throws Exception {
        Gif gif = upload(alice, "cut.gif");
        // The regular server is stopped so a raw socket can take its port and cut a download
        // short.
        server.stop();
        List<String> requests = new CopyOnWriteArrayList<>();
        // Every accepted connection is answered as chunked. One full 0x400 = 1024-byte chunk is
        // sent, then a second 1024-byte chunk is announced but only 3 bytes of it are sent before
        // the socket closes, so the body breaks off mid-stream.
        ServerSocket cutting = new ServerSocket(GifServer.PORT);
        Thread answering = new Thread(() -> {
            while (!cutting.isClosed()) {
                try (Socket socket = cutting.accept()) {
                    byte[] request = new byte[8192];
                    // One read of at most 8192 bytes, taken as ASCII, is enough to hold the
                    // request line checked below.
                    requests.add(new String(request, 0, socket.getInputStream().read(request), StandardCharsets.US_ASCII));
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n"
                            + "G".repeat(1024) + "\r\n400\r\nGIF").getBytes(StandardCharsets.US_ASCII));
                } catch (IOException closed) {
                    // the next connection, or the end
                }
            }
        });
        answering.start();
        try {
            open(TopGifActivityOne.class, new Intent(RuntimeEnvironment.getApplication(), TopGifActivityOne.class).putExtra("gif", gif));
            // Waits until a GIF download, a path under /gifs/, has reached the cutting socket.
            Host.idleUntil(() -> requests.stream().anyMatch(request -> request.startsWith("GET /gifs/")));
            // Gives the app time to handle the broken response before checking that no file was
            // kept.
            Thread.sleep(500);
            assertFalse(new File(App.getTempGifsDirectory(), "cut.gif").exists());
        } finally {
            // Closing the socket makes accept() throw, which ends the loop.
            cutting.close();
            // The port is free only once the accepting thread has left accept().
            answering.join();
            // A new, empty server is started so later tests find one on the port.
            server = GifServer.start();
        }
    }

    /** A GIF that cannot be fetched leaves taps on its area alone. */
    @Test
    public void oneGifThatCannotLoadIgnoresTapsOnIt() throws Exception {
        Gif gif = upload(alice, "gone.gif");
        // Points the GIF at a path the server answers with 404, so it can never load.
        gif.setGifUrl("/gifs/missing.gif");
        TopGifActivityOne activity = open(TopGifActivityOne.class, new Intent(RuntimeEnvironment.getApplication(), TopGifActivityOne.class).putExtra("gif", gif));
        activity.findViewById(R.id.frame_my_gif1).performClick();
        // A tap on the GIF area starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Counts rows for the name in the local viewed table, using its own helper, which it closes
     * before returning.
     */
    private static int viewedCount(String name) {
        DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
        Cursor cursor = helper.getReadableDatabase().rawQuery("select count(*) from viewed where name = ?", new String[]{name});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        helper.close();
        return count;
    }

    @Test
    public void moreThanEightyCommentsShowTheLastEightyAndShowAll() throws Exception {
        // 83 comments from Alice plus 3 from Bob make 86 in all.
        Gif gif = upload(alice, "busy.gif");
        User bob = Host.createUser("bob-hash", "Bob phone", "de");
        for (int i = 0; i < 83; i++) {
            Host.post("comment/create", new com.norrevex.gif_creator.api.request.CommentByUserRequest(gif, "c" + i), alice.getHash(), alice.getId(), Object.class);
        }
        for (int i = 0; i < 3; i++) {
            Host.post("comment/create", new com.norrevex.gif_creator.api.request.CommentByUserRequest(gif, "d" + i), bob.getHash(), bob.getId(), Object.class);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopGifActivityOne.class).putExtra("gif", gif).putExtra("viewed", true);
        TopGifActivityOne activity = open(TopGifActivityOne.class, intent);
        ViewGroup comments = activity.findViewById(R.id.ll_comments);
        // 81 rows means the last 80 comments plus one "Show all" header at row 0.
        Host.idleUntil(() -> comments.getChildCount() == 81);
        assertEquals("Show all - 86", ((TextView) comments.getChildAt(0)).getText().toString());

        ((CheckBox) activity.findViewById(R.id.checkBox_lang)).setChecked(true);
        // With only Alice's 83 comments left, the last 80 are c3 through c82, so the header now
        // counts 83 and the first comment is c3.
        assertEquals(81, comments.getChildCount());
        assertEquals("Show all - 83", ((TextView) comments.getChildAt(0)).getText().toString());
        assertEquals("c3", text(comments.getChildAt(1), R.id.comment_text));
        comments.getChildAt(0).performClick();
        // "Show all" replaces the header and lists all 83 comments.
        assertEquals(83, comments.getChildCount());
    }

    @Test
    public void ownerRemovesFromOneGifAndTheListsRefresh() throws Exception {
        // Uploaded as the app's user, so it is the owner's GIF and the delete entry appears.
        Gif mine = uploadAsApp("own.gif");
        TopGifsActivity top = openTopGifs();
        GridView day = section(top, 2);
        assertEquals(1, day.getAdapter().getCount());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopGifActivityOne.class).putExtra("gif", mine).putExtra("viewed", true);
        TopGifActivityOne activity = open(TopGifActivityOne.class, intent);
        // The options menu is built by hand and the callbacks are called directly, so item id 3
        // can be inspected.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Delete from server", menu.findItem(3).getTitle().toString());
        // Choosing delete finishes the activity with a result that sets delete_my.
        activity.onOptionsItemSelected(menu.findItem(3));
        Host.idleUntil(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("delete_my", false));

        // Passing that result back to the list screen with request code 1 makes it reload, and the
        // deleted GIF leaves the DAY grid.
        top.onActivityResult(1, Activity.RESULT_OK, result);
        Host.idleUntil(() -> day.getAdapter().getCount() == 0);

        Gif hers = upload(alice, "hers.gif");
        TopGifActivityOne other = open(TopGifActivityOne.class, new Intent(RuntimeEnvironment.getApplication(), TopGifActivityOne.class).putExtra("gif", hers));
        Menu otherMenu = new MenuBuilder(other);
        other.onCreateOptionsMenu(otherMenu);
        // On Alice's GIF the menu has no item 3, so only the owner can remove.
        assertNull(otherMenu.findItem(3));
    }

    @Test
    public void usersGifsShowInAGridAndRefresh() throws Exception {
        uploadAsApp("first.gif");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UsersGifActivity.class).putExtra("device_name", "My phone");
        UsersGifActivity activity = open(UsersGifActivity.class, intent);
        // The action bar title is built from the device_name extra.
        assertEquals("User's GIFs (My phone)", activity.getSupportActionBar().getTitle().toString());
        GridView grid = activity.findViewById(R.id.gvMain);
        Host.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

        uploadAsApp("second.gif");
        shadowOf(activity).clickMenuItem(R.id.action_refresh_user_gif);
        // The refresh menu item reloads the grid, which then also shows the second upload.
        Host.idleUntil(() -> grid.getAdapter().getCount() == 2);
    }

    @Test
    public void adminsGetTheLastAddedTabAndAcceptAll() throws Exception {
        upload(alice, "new1.gif");
        upload(alice, "new2.gif");
        // With this user id set, the screen shows a fifth tab, LAST ADDED, and its accept-all
        // control.
        App.setUserId(1200587);
        TopGifsActivity activity = openTopGifs();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("LAST ADDED", tabs.getTabAt(4).getText().toString());
        GridView last = section(activity, 5);
        // Both new uploads are still unaccepted, so the last-added list holds 2.
        assertEquals(2, last.getAdapter().getCount());
        ViewGroup page = (ViewGroup) last.getParent();
        View accept = page.findViewById(R.id.all_gifs_has_good_content);
        Host.idleUntil(() -> accept.getVisibility() == View.VISIBLE);
        accept.performClick();
        Host.idleUntil(() -> "Complete: 0".equals(ShadowToast.getTextOfLatestToast()));
        // After accepting all of them, nothing is left unaccepted and the list empties.
        assertEquals(0, last.getAdapter().getCount());
    }
}
