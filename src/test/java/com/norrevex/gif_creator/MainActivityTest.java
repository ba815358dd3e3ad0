/*
 * Checks the start screen's four tiles and rate link, and how the app behaves when no server
 * answers. App's start-up user creation still releases its lock and leaves no user id. An upload
 * through AsyncTaskUploadGif returns null with a "No connection" toast, and a GifApiCallback shows
 * the same toast on a network failure. After each test Host.settleUserCreation waits for that
 * lock.
 */
package com.norrevex.gif_creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrevex.gif_creator.api.AsyncTaskUploadGif;
import com.norrevex.gif_creator.api.GifApiCallback;
import com.norrevex.gif_creator.api.request.FindGifRequest;
import com.norrevex.gif_creator.api.response.GifResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The start screen, and the app with no server reachable.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void settle() throws Exception {
        // Keeps App's start-up user creation from running on into the next test.
        Host.settleUserCreation();
    }

    @Test
    public void startScreenShowsItsFourTilesAndTheRateLink() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Camera", tileLabel(activity, R.id.ll_create_from_camera));
        assertEquals("My GIFs", tileLabel(activity, R.id.ll_my_gifs));
        assertEquals("Top GIFs", tileLabel(activity, R.id.ll_users_gifs));
        assertEquals("Pictures", tileLabel(activity, R.id.ll_create_from_image));
        TextView rate = activity.findViewById(R.id.tv_rate);
        assertEquals("Rate application", rate.getText().toString());
        assertTrue(rate.isShown());
    }

    private static String tileLabel(MainActivity activity, int id) {
        View tile = activity.findViewById(id);
        assertTrue(tile.isShown());
        // Each tile's first child is its label, so the cast to TextView holds for all four tiles.
        return ((TextView) ((ViewGroup) tile).getChildAt(0)).getText().toString();
    }

    @Test
    public void withoutServerTheAppStartsAndFreesTheUserLock() throws Exception {
        Host.settleUserCreation();
        // With no server, user creation produced no user, so the id is null.
        assertNull(App.getUserId(true));
    }

    @Test
    public void withoutServerPublishingToastsNoConnectionAndGivesNull() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File file = Host.writeGif(new File(App.getMyGifsDirectory(), "offline.gif"));
        AtomicBoolean done = new AtomicBoolean();
        // Starts as "unset" so that assertNull proves the callback really passed null, not that it
        // never wrote.
        String[] url = {"unset"};
        new AsyncTaskUploadGif(activity, file, result -> {
            url[0] = result;
            done.set(true);
        }).execute();
        Host.idleUntil(done::get);
        assertNull(url[0]);
        assertEquals("No connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callbackToastsNoConnectionOnNetworkFailure() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AtomicBoolean done = new AtomicBoolean();
        // Sent with no server running, so the call fails; the test waits on commonHandler, which
        // runs in this failure case, and then checks the toast.
        App.getGifApi().findGif(new FindGifRequest(1, null)).enqueue(new GifApiCallback<GifResponse>(activity) {
            @Override
            public void processComplete(GifResponse response) {
            }

            @Override
            public void commonHandler() {
                done.set(true);
            }
        });
        Host.idleUntil(done::get);
        assertEquals("No connection", ShadowToast.getTextOfLatestToast());
    }
}
