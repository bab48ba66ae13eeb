/*
 * Drives MainActivity's player bar through its click handlers on the running app, and checks the
 * stream and on-demand state, the notifications, the analytics events and the activities it
 * starts. Each test sets fields on app() (frameworkInitialised, heroStation, podcastItem,
 * preRollPlaying) before or after opening the activity, then taps a control and reads the state
 * back. Analytics events are checked through the log, where the Firebase Analytics class on the
 * test class path writes each event under the tag "FirebaseAnalytics".
 */
package com.lantevo.base;

import static com.lantevo.base.TestApp.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.lantevo.base.activities.MainActivity;
import com.lantevo.base.activities.PlayerActivity;
import com.lantevo.base.activities.VideoActivity;
import com.lantevo.base.models.PodcastItem;
import com.lantevo.base.models.ShowItem;
import com.lantevo.base.models.StationItem;
import com.thisisaim.framework.player.StreamingApplication.PlayerState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Only an id and a show name are filled in, and the show name is what the play event logs (see
     * "ShowName=Breakfast").
     */
    private static PodcastItem episode() {
        PodcastItem item = new PodcastItem();
        item.id = "e1";
        item.show = new ShowItem();
        item.show.name = "Breakfast";
        return item;
    }

    @Test
    public void relaunchesWhenTheFrameworkIsNotInitialised() {
        // Cleared before the activity is built, so the activity is expected to start MainActivity
        // again and finish itself.
        app().frameworkInitialised = false;
        MainActivity activity = TestApp.mainActivity();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nowLiveUpdateRefreshesTheNotificationUntilThePlayerBarIsClosed() throws Exception {
        MainActivity activity = TestApp.mainActivity();
        // The hero station's name is expected as the notification title, and the now-live show
        // name as its text.
        app().heroStation = new StationItem();
        app().heroStation.name = "Metro One";
        app().startStreaming();
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        ShadowNotificationManager notifications = shadowOf(manager);
        JSONObject update = new JSONObject("{\"data\":{\"nowlive\":{\"items\":[{\"showName\":\"Drive\"}]}}}");

        app().nowLiveFeed.parseData(update);
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("Metro One", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Drive", posted.extras.getString(Notification.EXTRA_TEXT));

        // cancelAll clears the earlier notification, so the empty check below sees only what the
        // second update posts.
        manager.cancelAll();
        activity.onPlayerCloseButtonClickListener();
        app().nowLiveFeed.parseData(update);
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void liveControlTogglesTheStreamAndGoesOfflineWithoutNetwork() {
        MainActivity activity = TestApp.mainActivity();
        // With a pre-roll flagged as playing, the first tap is expected to end the pre-roll and
        // start the live stream.
        app().preRollPlaying = true;

        activity.onPlayerControlsClickListener();
        assertFalse(app().isPreRollPlaying());
        assertTrue(app().isPlaying());
        assertTrue(TestApp.logged("FirebaseAnalytics", "live_player_tap_play"));

        activity.onPlayerControlsClickListener();
        assertEquals(PlayerState.STOPPED, app().getPlayerState());
        // Stopping counts one play toward ratingPlays.
        assertEquals(1, app().settings.getInt("ratingPlays"));

        KeyEvent playPause = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, playPause));
        // idle lets the media-button broadcast reach its receiver before the state is checked.
        TestApp.idle();
        assertTrue(app().isPlaying());

        // null removes the active network, so the next tap is expected to go offline instead of
        // playing and to add the "NoNetwork" dialog fragment once the looper is idled.
        TestApp.network(null);
        activity.onPlayerControlsClickListener();
        TestApp.idle();
        assertTrue(app().isOffLine);
        assertFalse(app().isPlaying());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("NoNetwork"));
    }

    @Test
    public void podcastControlStartsPausesAndResumesTheEpisode() {
        MainActivity activity = TestApp.mainActivity();
        // A podcast item in place makes the same control act on on-demand playback instead of the
        // live stream.
        app().podcastItem = episode();

        activity.onPlayerControlsClickListener();
        assertTrue(app().isOnDemandPlaying());
        assertEquals(app().podcastItem, app().getOnDemandItem());
        assertTrue(TestApp.logged("FirebaseAnalytics", "catchup_player_tap_play"));
        assertTrue(TestApp.logged("FirebaseAnalytics", "ShowName=Breakfast"));

        activity.onPlayerControlsClickListener();
        assertTrue(app().isOnDemandPaused());
        // Pausing the episode counts one play toward ratingPlays, as stopping the live stream
        // does.
        assertEquals(1, app().settings.getInt("ratingPlays"));

        activity.onPlayerControlsClickListener();
        // The third tap is expected to resume the paused episode.
        assertTrue(app().isOnDemandPlaying());
    }

    @Test
    public void playerBarOpensThePlayersAndClosesThePodcast() {
        MainActivity activity = TestApp.mainActivity();
        activity.onPlayerOpenClickListener(true);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The true passed to onPlayerOpenClickListener is expected to arrive as the
        // "expandingPlayer" extra.
        assertTrue(player.getBooleanExtra("expandingPlayer", false));

        activity.onVideoPlayerOpenClickListener();
        assertEquals(VideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        app().podcastItem = episode();
        // The episode is started first, so that closing the bar has playback to stop before it
        // clears podcastItem and the playlist.
        activity.onPlayerControlsClickListener();
        activity.onPlayerCloseButtonClickListener();
        assertTrue(app().isOnDemandStopped());
        assertNull(app().podcastItem);
        assertNull(app().playlist);
    }
}
