package com.norrevex.gif_creator;

import android.app.Activity;
import android.content.Intent;

import com.norrevex.gif_creator.server.GifServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Tests against the GIF server stand-in: it is up before each test's App starts (and registers
 * its user), and forgets everything after each test. Screens opened through open() are closed
 * after each test, which stops their players and preview threads.
 */
public abstract class ServerTestBase {
    static GifServer server;
    final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = GifServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Opens a screen, visible, as the given intent (or none) starts it. */
    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void settleAndClear() throws Exception {
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        Host.settleUserCreation();
        server.clear();
    }

    static int awaitUser() {
        Host.idleUntil(() -> App.getUserId(false) != null);
        return App.getUserId(false);
    }
}
