/*
 * Robolectric tests that drive MainActivity.download against a local MockWebServer and check the
 * download manager, the database and Firebase topics. Each test starts signed in as user u1, on
 * Wi-Fi, with storage permissions granted. The dispatcher serves any path as a short text body and
 * slows "/slow/" paths, so those downloads can be caught in progress. awaitStatus polls because
 * downloads finish on OkHttp threads.
 */
package com.lantevo.base;

import static com.lantevo.base.TestApp.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lantevo.base.activities.MainActivity;
import com.lantevo.base.data.DatabaseManager;
import com.lantevo.base.models.PodcastItem;
import com.lantevo.base.utils.MetroFileDownloadManager.DownloadStatus.StatusType;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Granted in setup and denied at the start of the permissions test.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final MockWebServer server = new MockWebServer();
    private DatabaseManager database;

    @Before
    public void signInOnWifi() throws Exception {
        // "/slow/" files arrive a byte a second, so their download stays in progress.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse file = new MockResponse().setBody("bytes of " + request.getPath());
                return request.getPath().startsWith("/slow/") ? file.throttleBody(1, 1, TimeUnit.SECONDS) : file;
            }
        });
        server.start();
        // getCurrentUser parses this JSON, so the activity sees a signed-in user with uid u1,
        // which the favourites test reads from.
        app().settings.set("user", "{\"uid\":\"u1\"}");
        app().settings.save();
        shadowOf(app()).grantPermissions(STORAGE);
        // Starting on Wi-Fi lets downloads go ahead without the mobile-data prompt, which the
        // permissions test triggers later.
        TestApp.network(ConnectivityManager.TYPE_WIFI);
        database = DatabaseManager.getInstance(app());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private PodcastItem episode(String id, String path) {
        PodcastItem item = new PodcastItem();
        item.id = id;
        item.audioUrl = server.url(path).toString();
        // 13107200 bytes is 12.5 × 1024 × 1024, which MetroUtils.bytes2String formats as "12.5Mb".
        item.audioSizeInBytes = 13107200;
        return item;
    }

    private void awaitStatus(String id, StatusType status) throws InterruptedException {
        // Checks for null first because no status exists until addDownload has run for the id.
        TestApp.await(() -> app().metroFileDownloadManager.getStatus(id) != null && app().metroFileDownloadManager.getStatus(id).status == status);
    }

    @Test
    public void wifiDownloadKeepsTheFileTheRowAndTheImage() throws Exception {
        MainActivity activity = TestApp.mainActivity();
        PodcastItem item = episode("e1", "/e1.mp3");
        item.smallImageUrl = server.url("/e1.png").toString();

        // Fetches the audio and, as a second request, the episode's small image.
        activity.download(item);
        awaitStatus("e1", StatusType.COMPLETE_SUCCESS);
        assertTrue(database.containsDownloaded("e1"));
        // trackId comes from the manager's counter, which starts at 1, so an assigned id is
        // positive.
        assertTrue(item.trackId > 0);
        // The image request can land after the audio completes, so the count is awaited before
        // asserting exactly two.
        TestApp.await(() -> server.getRequestCount() == 2);
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void downloadInProgressIsCancelledAndACompleteOneDeletedAfterAsking() throws Exception {
        MainActivity activity = TestApp.mainActivity();
        PodcastItem slow = episode("e1", "/slow/e1.mp3");
        activity.download(slow);
        // The throttled body keeps the status at IN_PROGRESS, so the next download call acts on a
        // running download.
        awaitStatus("e1", StatusType.IN_PROGRESS);
        // Downloading a running episode again cancels it: the status is removed and no database
        // row remains.
        activity.download(slow);
        assertNull(app().metroFileDownloadManager.getStatus("e1"));
        assertFalse(database.containsDownload("e1"));

        PodcastItem done = episode("e2", "/e2.mp3");
        activity.download(done);
        awaitStatus("e2", StatusType.COMPLETE_SUCCESS);
        // Downloading a completed episode again asks first; confirming must delete both the row
        // and the file.
        activity.download(done);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work started by the click finish before the checks.
        TestApp.idle();
        assertFalse(database.containsDownload("e2"));
        assertFalse(app().metroFileDownloadManager.downloadExists("e2"));
    }

    @Test
    public void missingPermissionsAreAskedForAndMobileDataAsksFirst() throws Exception {
        shadowOf(app()).denyPermissions(STORAGE);
        MainActivity activity = TestApp.mainActivity();
        // Without storage permissions, download requests them with the code checked here and
        // starts nothing.
        activity.download(episode("e1", "/e1.mp3"));
        assertEquals(3450, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(app().metroFileDownloadManager.getStatus("e1"));

        shadowOf(app()).grantPermissions(STORAGE);
        // Delivering the grant resumes the pending download of e1.
        activity.onRequestPermissionsResult(3450, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        awaitStatus("e1", StatusType.COMPLETE_SUCCESS);

        TestApp.network(ConnectivityManager.TYPE_MOBILE);
        // The field is cleared so the assertions below pass only if download puts a manager back
        // into it.
        app().metroFileDownloadManager = null;
        activity.download(episode("e2", "/e2.mp3"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The mobile-data prompt must state the episode's size.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("12.5Mb"));
        // The prompt must also log the cellular_alert event to analytics.
        assertTrue(TestApp.logged("FirebaseAnalytics", "cellular_alert"));
        // Nothing starts until the prompt is confirmed.
        assertNull(app().metroFileDownloadManager.getStatus("e2"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitStatus("e2", StatusType.COMPLETE_SUCCESS);
    }

    @Test
    public void favouriteShowsSubscribeUnsubscribeAndSyncTheUser() throws Exception {
        CollectionReference favourites = FirebaseFirestore.getInstance().collection("users/u1/favouriteShows");
        // Written to u1's collection before the activity opens; its snapshot listener should then
        // subscribe the topic, add a subscription row and copy the flag onto the user.
        favourites.document("s1").set(Map.of("showId", "s1", "newsNotificationsEnabled", true));
        MainActivity activity = TestApp.mainActivity();
        TestApp.idle();
        assertTrue(FirebaseMessaging.getInstance().topics.contains("s1"));
        assertTrue(database.containsSubscription("s1"));
        assertTrue(app().getCurrentUser().getFavouriteShows().get(0).newsNotificationsEnabled);

        // Deleting the document must unsubscribe the topic and empty the user's favourites.
        favourites.document("s1").delete();
        TestApp.idle();
        assertFalse(FirebaseMessaging.getInstance().topics.contains("s1"));
        assertTrue(app().getCurrentUser().getFavouriteShows().isEmpty());

        // With CurrentUserReload saved, onResume should consume the flag and mark the favourites
        // as synced.
        app().settings.set("CurrentUserReload", true);
        app().settings.save();
        activity.onResume();
        assertFalse(app().settings.contains("CurrentUserReload"));
        assertTrue(activity.userFavsSynced);
    }
}
