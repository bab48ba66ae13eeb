/*
 * Checks how MainActivity reacts to connectivity changes, offline audio events, sharing, AdSwizz
 * ad breaks and exit. connectivityBroadcast sets the network, sends the platform's connectivity
 * broadcast and idles the main looper so that receivers run; offlineDialog idles before looking up
 * the "NoNetwork" fragment so that pending transactions have taken effect. The offline test keeps
 * the ActivityController so it can end the activity's lifecycle and check that the feeds lose
 * their observers.
 */
package com.lantevo.base;

import static com.lantevo.base.TestApp.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;

import com.adswizz.sdk.AdswizzAdEvent;
import com.adswizz.sdk.AdswizzSDK;
import com.lantevo.base.activities.MainActivity;
import com.lantevo.base.activities.OfflineActivity;
import com.lantevo.base.dialogs.AdswizzCompanionBannerDialog;
import com.lantevo.base.models.PodcastItem;
import com.thisisaim.framework.player.AudioEvent;
import com.thisisaim.framework.player.StreamingApplication.PlayerState;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    private static DialogFragment offlineDialog(MainActivity activity) {
        // Idling first lets a pending show or dismiss of the fragment take effect; when no dialog
        // is showing this returns null.
        TestApp.idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("NoNetwork");
    }

    /**
     * A null type leaves the device with no active network.
     */
    private static void connectivityBroadcast(Integer type) {
        TestApp.network(type);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.idle();
    }

    @Test
    public void offlineDialogStopsTheStreamAndFeedsUntilBackOnline() {
        // The controller is kept so the test can pause, stop and destroy the activity at the end.
        ActivityController<MainActivity> screen = TestApp.mainScreen();
        MainActivity activity = screen.get();
        app().startStreaming();
        connectivityBroadcast(null);
        assertTrue(app().isOffLine);

        // The true argument selects the stream title checked below.
        activity.showOffLineModeDialog(true);
        DialogFragment dialog = offlineDialog(activity);
        assertTrue(dialog.getDialog().isShowing());
        assertFalse(dialog.isCancelable());
        assertEquals(activity.getString(R.string.offline_dialog_stream_title), shadowOf(dialog.getDialog()).getTitle());
        assertFalse(app().isPlaying());
        // While offline the now-live feed has no observers, and coming back online is expected to
        // restore exactly one.
        assertEquals(0, app().nowLiveFeed.countObservers());

        connectivityBroadcast(ConnectivityManager.TYPE_WIFI);
        assertFalse(app().isOffLine);
        assertNull(offlineDialog(activity));
        assertEquals(1, app().nowLiveFeed.countObservers());

        // The offline screen opens on top, so MainActivity is not finishing.
        activity.showOffLineMode();
        assertEquals(OfflineActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());

        assertEquals(1, app().dabNowPlayingFeed.countObservers());
        screen.pause().stop().destroy();
        // Destroying the activity is expected to remove its DAB observer, taking the count from 1
        // to 0.
        assertEquals(0, app().dabNowPlayingFeed.countObservers());
    }

    @Test
    public void offlineAudioEventsShowTheDialogThenStopPlayback() {
        MainActivity activity = TestApp.mainActivity();
        // The network is gone before streaming starts, so startStreaming is expected to show the
        // offline message and leave the player STOPPED.
        TestApp.network(null);

        app().startStreaming();
        assertTrue(app().offlineMessageShown);
        assertEquals(PlayerState.STOPPED, app().getPlayerState());
        ((AlertDialog) offlineDialog(activity).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button dismisses the dialog, so the lookup then gives null.
        assertNull(offlineDialog(activity));

        app().podcastItem = new PodcastItem();
        app().podcastItem.id = "e1";
        // initOnDemand runs before startOnDemand; with no network, on-demand playback is expected
        // to stay stopped.
        app().initOnDemand();
        app().startOnDemand();
        assertTrue(app().isOnDemandStopped());

        activity.audioEventReceived(new AudioEvent(PlayerState.ERROR));
        // An ERROR audio event is expected to be recorded to Crashlytics, which the Crashlytics
        // class on the test class path writes to the log with the message "recorded".
        assertTrue(TestApp.logged("FirebaseCrashlytics", "recorded"));
    }

    @Test
    public void shareOpensTheChooserWithTheShortLink() {
        MainActivity activity = TestApp.mainActivity();
        PodcastItem episode = new PodcastItem();
        episode.id = "42";
        episode.title = "Monday";

        activity.generateDynamicLinksForEpisode(episode, "breakfast");
        // The chooser intent wraps the share intent in EXTRA_INTENT, so the text and subject are
        // read from that inner intent.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        // The key after the domain is expected to be lowercase base-36 digits, the form the
        // DynamicLink class on the test class path produces.
        assertTrue(text, text.matches("Listen to this episode: https://example\\.page\\.link/[0-9a-z]+"));
        assertEquals("An episode for you", shared.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void adBreakShowsAndDismissesTheCompanionBanner() {
        TestApp.mainActivity();
        // dispatchAdEvent hands the event to whatever listener the app registered, and a non-null
        // companion zone marks the ad as carrying a companion banner.
        AdswizzSDK.dispatchAdEvent(new AdswizzAdEvent(AdswizzAdEvent.AdEventType.AD_BREAK_STARTED, new AdswizzAdEvent.AdData("companion")));
        Dialog banner = ShadowDialog.getLatestDialog();
        assertTrue(banner instanceof AdswizzCompanionBannerDialog);
        assertTrue(banner.isShowing());

        AdswizzSDK.dispatchAdEvent(new AdswizzAdEvent(AdswizzAdEvent.AdEventType.AD_BREAK_ENDED, null));
        assertFalse(banner.isShowing());
    }

    @Test
    public void exitSignsOutAnUnverifiedUserAndKillsTheProcess() throws Exception {
        // A stored user is saved before the activity opens, so the app starts logged in.
        app().settings.set("user", "{\"uid\":\"u1\"}");
        app().settings.save();
        app().allowUnverifiedEmailForThisSession = true;
        MainActivity activity = TestApp.mainActivity();

        activity.exitApp();
        assertFalse(app().isLoggedIn());
        assertTrue(app().settings.getBoolean("exit"));
        assertFalse(app().frameworkInitialised);
        assertTrue(activity.isFinishing());

        // The kill is posted from a new thread, 500 ms ahead.
        TestApp.await(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        // After 499 ms of the 500 ms delay the process is still alive, and the last 1 ms brings
        // the delay to exactly 500, when the kill runs.
        ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
