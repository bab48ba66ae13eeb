/*
 * Checks the app as the launcher starts it, with one server on the port the app's config names,
 * started before the tests and shut down after them. The application is expected to be initialised
 * with AdSwizz enabled before any activity opens. Opening MainActivity is expected to register one
 * monitor observer, and the test then waits for the now-live and DAB feeds to load.
 */
package com.lantevo.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import contentapi.ContentServer;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static MockWebServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentServer.startOnConfigPort();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void startsFromTheLauncherWithFeedsLoadedAndTheMonitorObserved() throws Exception {
        MetroMainApplication app = MetroMainApplication.getInstance();
        assertTrue(app.frameworkInitialised);
        assertTrue(app.adSwizzEnabled);

        TestApp.mainActivity();
        assertEquals(1, app.monitor.countObservers());
        assertTrue(app.nowLiveFeed.countObservers() > 0);

        // The lists stay null until each feed's first load completes; await gives up after about
        // five seconds without failing.
        TestApp.await(() -> app.nowLiveFeed.list != null && app.dabNowPlayingFeed.list != null);
        assertEquals("Breakfast", app.nowLiveFeed.getCurrentShow().showName);
        assertEquals("MET1", app.dabNowPlayingFeed.getCurrentSongByStationCode("met1").scaCallsign);
    }
}
