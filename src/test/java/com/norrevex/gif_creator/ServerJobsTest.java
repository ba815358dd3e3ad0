/*
 * Tests the app's server calls against the GifServer started by ServerTestBase: the user and push
 * id registered at start, the push id withdrawn and resent through UtilGCM.regGCM, ShareUtils'
 * error toasts and its single upload when sharing by URL, GifApiCallback's choice of which result
 * codes count as success, like toggling, and removal refused to a non-owner. Tests that stop the
 * server start a new one in finally and store it in the shared static field, so the base class's
 * server.clear() after the test, and later tests, find one running.
 */
package com.norrevex.gif_creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norrevex.api.common.constants.ResultCodeType;
import com.norrevex.api.common.response.StandardResponse;
import com.norrevex.gif_creator.api.GifApiCallback;
import com.norrevex.gif_creator.api.request.FindGifRequest;
import com.norrevex.gif_creator.api.request.LikeByUserRequest;
import com.norrevex.gif_creator.api.request.ModifyGifsRequest;
import com.norrevex.gif_creator.api.response.CountResponse;
import com.norrevex.gif_creator.api.response.GifResponse;
import com.norrevex.gif_creator.entity.Gif;
import com.norrevex.gif_creator.entity.User;
import com.norrevex.gif_creator.server.GifServer;
import com.norrevex.gif_creator.utils.ShareUtils;
import com.norrevex.gif_creator.utils.UtilGCM;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest extends ServerTestBase {

    @Test
    public void appStartCreatesTheUserAndRegistersItsPushId() {
        // awaitUser returns the id App created; the server must hold that user, and the push id
        // kept in preferences must equal the one the server has for it.
        int id = awaitUser();
        assertTrue(server.hasUser(id));
        Host.idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(App.getContext()).contains("registration_id"));
        String stored = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getString("registration_id", null);
        assertEquals(stored, server.gcmIdOf(id));
    }

    /**
     * Turned off, the push id is withdrawn from the server and forgotten, so turning it on again
     * registers anew; a fresh id is kept only once the server has it.
     */
    @Test
    public void pushIdIsWithdrawnWhenTurnedOffAndKeptOnlyOnceSent() throws Exception {
        int id = awaitUser();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        Host.idleUntil(() -> prefs.contains("registration_id"));
        // With notifications off, regGCM withdraws: the wait ends only when the server has no id
        // and the stored one is empty.
        prefs.edit().putBoolean("canGetNotifications", false).commit();
        UtilGCM.regGCM();
        Host.idleUntil(() -> server.gcmIdOf(id) == null && prefs.getString("registration_id", "").isEmpty());
        // Turned on again, regGCM registers anew; the wait ends once the server and the
        // preferences hold the same id.
        prefs.edit().putBoolean("canGetNotifications", true).commit();
        UtilGCM.regGCM();
        Host.idleUntil(() -> server.gcmIdOf(id) != null && server.gcmIdOf(id).equals(prefs.getString("registration_id", null)));

        prefs.edit().remove("registration_id").commit();
        // With the stored id removed and the server stopped, regGCM's send fails, and the id must
        // still be absent afterwards.
        server.stop();
        try {
            UtilGCM.regGCM();
            // A failure leaves nothing to wait on, so a fixed pause gives regGCM time to try.
            Thread.sleep(1000);
            assertFalse(prefs.contains("registration_id"));
        } finally {
            // Reassigned to the static field so the base class's cleanup reaches the new server.
            server = GifServer.start();
        }
    }

    /** An error status and a missing server each end in a toast, with the progress closed. */
    @Test
    public void failedCallsCloseTheirProgressAndSaySo() throws Exception {
        awaitUser();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        server.stop();
        // Binds the same port once the GifServer has released it, so the app's calls reach this
        // server, which answers every path with status 503 and, by length -1, no body.
        HttpServer failing = HttpServer.create(new InetSocketAddress(GifServer.PORT), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        try {
            // A 503 reply gives "Unexpected error"; once this server stops too, nothing listens on
            // the port and the same call gives "No connection". Each case must close the progress
            // dialog.
            ShareUtils.copyUrlToClipboard(activity, "any.gif");
            Host.idleUntil(() -> "Unexpected error".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            failing.stop(0);

            ShareUtils.copyUrlToClipboard(activity, "any.gif");
            Host.idleUntil(() -> "No connection".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Runs even when an assertion fails, so the port is free before the GifServer starts
            // on it again.
            failing.stop(0);
            server = GifServer.start();
        }
    }

    @Test
    public void sharingAGifUploadsItOnceAndHandsOnItsPageUrl() throws Exception {
        awaitUser();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File file = Host.writeGif(new File(App.getMyGifsDirectory(), "share.gif"));
        int gifsBefore = server.gifCount();

        // shareUrl uploads the file and starts a chooser; the expected address is App.getHost()
        // plus the page path found by the file's name, with a null id.
        ShareUtils.shareUrl(activity, file);
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        GifResponse found = App.getGifApi().findGif(new FindGifRequest(null, "share.gif")).execute().body();
        String url = App.getHost() + found.getGif().getGifPageUrl();
        assertTrue(text, text.contains(url));
        assertEquals(gifsBefore + 1, server.gifCount());

        // Copying the address of the same file uploads nothing more: the count stays one above its
        // start.
        ShareUtils.copyUrlToClipboard(activity, file);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        Host.idleUntil(() -> clipboard.hasPrimaryClip());
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(gifsBefore + 1, server.gifCount());
    }

    @Test
    public void callbackPassesOnlyTheAllowedResultCodes() {
        awaitUser();
        // The callbacks write to an AtomicReference because a captured local must be effectively
        // final; the idleUntil lambda reads the same holder.
        AtomicReference<String> outcome = new AtomicReference<>();
        // With the no-argument callback a NotFound answer goes to processFailure, which records
        // the response's result code.
        App.getGifApi().findGif(new FindGifRequest(null, "missing.gif")).enqueue(new GifApiCallback<GifResponse>() {
            @Override
            public void processComplete(GifResponse response) {
                outcome.set("complete");
            }

            @Override
            public void processFailure(Call<GifResponse> call, StandardResponse response, Throwable t) {
                outcome.set("failure " + response.getResponseInfo().getResultCode());
            }
        });
        Host.idleUntil(() -> outcome.get() != null);
        assertEquals("failure NotFound", outcome.get());

        // Cleared so the next wait ends on the second answer, not the first.
        outcome.set(null);
        // Passing Ok and NotFound makes both count as success, so the same NotFound answer reaches
        // processComplete.
        App.getGifApi().findGif(new FindGifRequest(null, "missing.gif")).enqueue(new GifApiCallback<GifResponse>(ResultCodeType.Ok, ResultCodeType.NotFound) {
            @Override
            public void processComplete(GifResponse response) {
                outcome.set("complete " + response.getResponseInfo().getResultCode());
            }
        });
        Host.idleUntil(() -> outcome.get() != null);
        assertEquals("complete NotFound", outcome.get());
    }

    @Test
    public void likeTogglesAndCounts() throws Exception {
        awaitUser();
        User other = Host.createUser("other-hash", "Other phone", "de");
        // Uploaded by another user, so the app's user likes someone else's GIF.
        Gif gif = Host.upload(other, Host.writeGif(new File(App.getContext().getCacheDir(), "liked.gif")));

        // The first call likes, with count 1, and isLikedByUser agrees; the second call on the
        // same GIF unlikes, with count 0.
        CountResponse first = App.getLikeApi().actionLike(new LikeByUserRequest(gif)).execute().body();
        assertEquals(ResultCodeType.Liked.name(), first.getResponseInfo().getResultCode());
        assertEquals(Long.valueOf(1), first.getCount());
        StandardResponse state = App.getLikeApi().isLikedByUser(new LikeByUserRequest(gif)).execute().body();
        assertEquals(ResultCodeType.Liked.name(), state.getResponseInfo().getResultCode());

        CountResponse second = App.getLikeApi().actionLike(new LikeByUserRequest(gif)).execute().body();
        assertEquals(ResultCodeType.Unliked.name(), second.getResponseInfo().getResultCode());
        assertEquals(Long.valueOf(0), second.getCount());
    }

    @Test
    public void onlyTheOwnerRemovesAGif() throws Exception {
        awaitUser();
        User other = Host.createUser("owner-hash", "Owner phone", "fr");
        Gif gif = Host.upload(other, Host.writeGif(new File(App.getContext().getCacheDir(), "owned.gif")));
        // A Gif with only its name set, so the removal request names the GIF that way.
        Gif byName = new Gif();
        byName.setName("owned.gif");

        // The app's user isn't the owner, so removal by name reports 0 and the GIF is still found
        // by id with Ok.
        assertEquals(Integer.valueOf(0), App.getGifApi().removeGifs(new ModifyGifsRequest(Arrays.asList(byName))).execute().body().getCount());
        GifResponse still = App.getGifApi().findGif(new FindGifRequest(gif.getId(), null)).execute().body();
        assertEquals(ResultCodeType.Ok.name(), still.getResponseInfo().getResultCode());
        assertNotNull(still.getGif());
        assertFalse(server.gifCount() == 0);
    }
}
