package com.norrevex.gif_creator;

import com.norrevex.gif_creator.server.GifServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Tests against the GIF server stand-in: it is up before each test's App starts (and registers
 * its user), and forgets everything after each test.
 */
public abstract class ServerTestBase {
    static GifServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GifServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void settleAndClear() throws Exception {
        Host.settleUserCreation();
        server.clear();
    }

    static int awaitUser() {
        Host.idleUntil(() -> App.getUserId(false) != null);
        return App.getUserId(false);
    }
}
