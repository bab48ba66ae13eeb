package com.lantevo.base;

import contentapi.ContentServer;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric (the host) for a few seconds, with the content server
 * stand-in on the address the config names: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static MockWebServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        ShadowLog.stream = System.out;
        server = ContentServer.startOnConfigPort();
    }

    @Test
    public void run() throws Exception {
        MetroMainApplication app = MetroMainApplication.getInstance();
        TestApp.mainActivity();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            TestApp.idle();
        }
        System.out.println("Now live: " + app.nowLiveFeed.getCurrentShow().showName);
        System.out.println("DAB stations: " + app.dabNowPlayingFeed.list.size());
        server.shutdown();
    }
}
