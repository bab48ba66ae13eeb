/*
 * Base activity that connects a screen to the shared application singleton's player, data feeds,
 * connectivity checker, cast session and ad events, and supplies download, favourites-sync and
 * sharing flows. onCreate attaches the now-live feed, ad listener, settings observer and
 * connectivity listener. onResume attaches the monitor and feeds and starts the favourites sync.
 * onPause detaches the live, playout and monitor observers, and onDestroy detaches the rest. Feed
 * and monitor notifications arrive in update, and audio events arrive in audioEventReceived.
 * Connectivity changes flow through isConnected into online or offline mode. Many hooks, such as
 * setState, fileAdded and the message dialogs, are empty no-ops in this class.
 */
package com.lantevo.base.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.adswizz.sdk.AdswizzAdEvent;
import com.adswizz.sdk.AdswizzSDK;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.lantevo.base.MetroMainApplication;
import com.lantevo.base.R;
import com.lantevo.base.analytics.EventName;
import com.lantevo.base.analytics.FirebaseAnalyticsManager;
import com.lantevo.base.analytics.GFKAnalyticsManager;
import com.lantevo.base.analytics.KruxAnalyticsManager;
import com.lantevo.base.analytics.ScreenName;
import com.lantevo.base.data.DatabaseManager;
import com.lantevo.base.data.FirebaseDatabaseManager;
import com.lantevo.base.dialogs.AdswizzCompanionBannerDialog;
import com.lantevo.base.models.PodcastItem;
import com.lantevo.base.models.ShowFavouritedItem;
import com.lantevo.base.models.UserItem;
import com.lantevo.base.utils.ConnectionListener;
import com.lantevo.base.utils.ConnectivityUtils;
import com.lantevo.base.utils.MetroFileDownloadManager;
import com.lantevo.base.utils.MetroImageManager;
import com.lantevo.base.utils.MetroModelUtils;
import com.lantevo.base.utils.MetroRatingManager;
import com.lantevo.base.utils.MetroStartupInfo;
import com.lantevo.base.utils.MetroUtils;
import com.lantevo.base.utils.MetroViewUtils;
import com.thisisaim.framework.chromecast.AimChromecast;
import com.thisisaim.framework.chromecast.ChromecastOnDemandListener;
import com.thisisaim.framework.controller.activity.AimChromecastActivity;
import com.thisisaim.framework.controller.fragment.ExitDialogFragment;
import com.thisisaim.framework.controller.fragment.MessageDialogFragment;
import com.thisisaim.framework.player.AudioEvent;
import com.thisisaim.framework.player.AudioEventListener;
import com.thisisaim.framework.player.OnDemandServiceListener;
import com.thisisaim.framework.player.StreamingApplication;
import com.thisisaim.framework.utils.Utils;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;

public class MetroActivity extends AimChromecastActivity implements OnDemandServiceListener, ChromecastOnDemandListener,
        AudioEventListener, MetroViewUtils.RecyclerAdapterItemSelectedListener, ExitDialogFragment.ExitDialogListener,
        ConnectionListener, AdswizzAdEvent.AdEventListener, InternetConnectivityListener {

    /**
     * Request code passed to requestPermissions and checked in onRequestPermissionsResult; results
     * that carry any other code are ignored there.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 3450;

    /**
     * Taken from the singleton when the activity is constructed; onWindowFocusChanged fetches it
     * again if it is null.
     */
    public MetroMainApplication metroApp = MetroMainApplication.getInstance();

    /**
     * Null until assigned; onStart sends it as the page view on every start.
     */
    public String pageName = null;
    /**
     * Inflated by onCreateOptionsMenu. The default resource gives an empty menu.
     */
    protected int menuResourceId = R.menu.empty_menu;

    /**
     * Podcast whose download was held back by a pending permission request;
     * checkPodcastToDownloadOrSettings retries it once and then clears it.
     */
    private PodcastItem itemToDownload = null;
    /**
     * Set before the favourites listener is registered, so listenUserFavouriteShows registers only
     * once. It is reset to false by the CurrentUserReload flag in onResume, or when registration
     * throws.
     */
    public boolean userFavsSynced = false;
    /**
     * True until the first favourites snapshot has been processed; its value is passed to
     * unsubscribeToShow for removals.
     */
    protected boolean firstRun = true;

    /**
     * Kept so showOffLineModeDialog opens no second dialog while one is showing; showOnLineMode
     * dismisses it and sets it back to null.
     */
    private MessageDialogFragment noNetworkDialogFragment = null;
    /**
     * Only the most recent companion banner is referenced; an ad break end dismisses that one.
     */
    private AdswizzCompanionBannerDialog adswizzCompanionBannerDialog = null;
    /**
     * Assigned inside onCreate's try block, so it stays null if an earlier step there throws.
     */
    private InternetAvailabilityChecker mInternetAvailabilityChecker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the now-live feed is attached here; the monitor and the other feeds are attached in
        // onResume through feedsOnLine.
        if (metroApp.nowLiveFeed != null) {
            metroApp.nowLiveFeed.addObserver(this);
        }

        // The listener is set only when ads are enabled and the SDK is already initialised;
        // otherwise onAdEvent receives nothing and no companion banner appears.
        if (metroApp.adSwizzEnabled && AdswizzSDK.isInitialized()) {
            AdswizzSDK.setAdEventListener(this);
        }

        // Registered on the application context with descendants included. The observer is a
        // shared field of the analytics singleton, so an earlier registration is dropped first.
        getApplicationContext().getContentResolver().unregisterContentObserver(GFKAnalyticsManager.getInstance().settingsContentObserver);
        getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, GFKAnalyticsManager.getInstance().settingsContentObserver);

        // The remote-control receiver and the connectivity checker share one try block. If
        // setRemoteControl throws, the connectivity listener is never added and
        // mInternetAvailabilityChecker stays null.
        try {
            metroApp.setRemoteControl(MetroStartupInfo.getStreamingIntentReceiverClass());
            InternetAvailabilityChecker.init(this);
            mInternetAvailabilityChecker = InternetAvailabilityChecker.getInstance();
            mInternetAvailabilityChecker.addInternetConnectivityListener(this);
        } catch (Exception ex) {
            Log.d("METRO_APPS", "onDestroy " + ex.getMessage());
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (observable == metroApp.monitor) {
            // Player Monitor
            setState(metroApp.getPlayerState());
        } else if (observable == metroApp.playoutFeed) {
            // Playout Feed
            updatePlayerInfo();
        } else if (observable == metroApp.nowLiveFeed) {
            // Live Now Playing Feed
            updatePlayerInfo();
        }
    }

    /**
     * Called from onResume only when connected. If no launch intent resolves, the activity is
     * neither relaunched nor finished. If startActivity throws, the activity is still finished.
     */
    protected void checkFeeds() {
        // If the framework is not initialised, relaunch the app
        if (app == null || metroApp == null || !metroApp.frameworkInitialised) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
            if (intent != null) {
                try {
                    startActivity(intent);
                } catch (Exception ex) {
                    Log.d("METRO_APPS", "onDestroy " + ex.getMessage());
                }
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (metroApp.epgFeed != null) {
            metroApp.epgFeed.deleteObserver(this);
        }
        if (metroApp.dabNowPlayingFeed != null) {
            metroApp.dabNowPlayingFeed.deleteObserver(this);
        }

        // Covers the case where onCreate's try block failed before assigning the checker, which
        // would otherwise throw a NullPointerException here.
        try {
            mInternetAvailabilityChecker.removeInternetConnectivityChangeListener(this);
        } catch (Exception ex) {
            Log.d("METRO_APPS", "onDestroy " + ex.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // checkFeeds may start the launcher activity and finish this one, but the rest of onResume
        // still runs afterwards.
        if (ConnectivityUtils.isConnected(this)) {
            checkFeeds();
        }

        // If a user reload was flagged, resync the favourites
        if (metroApp.settings.contains("CurrentUserReload") && metroApp.settings.getBoolean("CurrentUserReload")) {
            // Clearing this lets listenUserFavouriteShows further down register again during this
            // same resume. The flag is deleted and saved, so it triggers only once.
            userFavsSynced = false;
            metroApp.settings.delete("CurrentUserReload");
            metroApp.settings.save();
        }

        MetroMainApplication.activityResumed();
        // Uses the single-slot setter, whereas onWindowFocusChanged uses add and remove for the
        // same listener.
        metroApp.setAudioEventListener(this);
        updatePlayerInfo();

        // Runs after the reload check above, so a flagged reload resyncs in this same resume. It
        // does nothing when the user is logged out or already synced.
        listenUserFavouriteShows();

        // feedsOnLine attaches this activity to the monitor and to every non-null feed. It starts
        // only the monitor and the EPG feed.
        if (Utils.isNetworkConnected(app)) {
            feedsOnLine();
        }
    }

    /**
     * Called only from showOffLineModeDialog in streaming mode. The playout and EPG feeds lose
     * every observer through deleteObservers, while the live and DAB feeds lose only this
     * activity. The monitor is left running.
     */
    private void feedsOffLine() {
        if (metroApp.playoutFeed != null) {
            metroApp.playoutFeed.deleteObservers();
            metroApp.playoutFeed.stopFeed();
        }
        if (metroApp.epgFeed != null) {
            metroApp.epgFeed.deleteObservers();
            metroApp.epgFeed.stopFeed();
        }

        if (metroApp.nowLiveFeed != null) {
            metroApp.nowLiveFeed.deleteObserver(this);
            metroApp.nowLiveFeed.stopFeed();
        }
        if (metroApp.playoutFeed != null) {
            metroApp.playoutFeed.deleteObserver(this);
            metroApp.playoutFeed.stopFeed();
        }
        if (metroApp.dabNowPlayingFeed != null) {
            metroApp.dabNowPlayingFeed.deleteObserver(this);
            metroApp.dabNowPlayingFeed.stopFeed();
        }

    }

    /**
     * Starts the monitor and the EPG feed only. The live, playout and DAB feeds that feedsOffLine
     * stopped are not restarted by this method; it only adds this activity back as their observer.
     */
    private void feedsOnLine() {
        if (metroApp.monitor != null) {
            metroApp.monitor.addObserver(this);
            metroApp.monitor.startMonitor();
        }

        if (metroApp.epgFeed != null) {
            metroApp.epgFeed.addObserver(this);
            metroApp.epgFeed.startFeed();
        }

        if (metroApp.nowLiveFeed != null) {
            metroApp.nowLiveFeed.addObserver(this);
        }
        if (metroApp.playoutFeed != null) {
            metroApp.playoutFeed.addObserver(this);
        }
        if (metroApp.dabNowPlayingFeed != null) {
            metroApp.dabNowPlayingFeed.addObserver(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Counterpart of activityResumed in onResume. Both are static calls on the application
        // class.
        MetroMainApplication.activityPaused();

        // The EPG and DAB feeds keep this activity as an observer while paused, until onDestroy.
        if (metroApp.nowLiveFeed != null) {
            metroApp.nowLiveFeed.deleteObserver(this);
        }
        if (metroApp.playoutFeed != null) {
            metroApp.playoutFeed.deleteObserver(this);
        }
        if (metroApp.monitor != null) {
            metroApp.monitor.deleteObserver(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Log.d("AUD", "onWindowFocusChanged(" + hasFocus + ")");
        // Guards the listener calls below if the field was cleared.
        if (metroApp == null) metroApp = MetroMainApplication.getInstance();

        if (hasFocus) {
            // Set listeners back
            metroApp.addAudioEventListener(this);
            AimChromecast.getInstance().addAudioEventListener(this);

            AimChromecast.getInstance().addObserver(this);
            AimChromecast.getInstance().setOnDemandListener(this);
            // The on-demand service listener is a single slot, so the focused activity replaces
            // whatever held it. Losing focus sets it to null, leaving no holder until some
            // activity gains focus.
            metroApp.setOnDemandServiceListener(this);
        } else {
            // Remove listeners to allow garbage collection
            metroApp.removeAudioEventListener(this);
            AimChromecast.getInstance().removeAudioEventListener(this);

            AimChromecast.getInstance().deleteObserver(this);
            AimChromecast.getInstance().setOnDemandListener(null);
            metroApp.setOnDemandServiceListener(null);
        }
    }

    @Override
    public Context getContext() {
        // Returns the application context rather than this activity, so it cannot be used for
        // anything that needs an activity window.
        return metroApp.getApplicationContext();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared first so that repeated calls do not stack items. The method returns
        // true even when inflation throws, so the options menu is still shown.
        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            menu.clear();
            getMenuInflater().inflate(menuResourceId, menu);
            super.onCreateOptionsMenu(menu);
        } catch (Exception ex) {
            Log.d("METRO_APPS", "onDestroy " + ex.getMessage());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes this activity
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only refreshes the streaming notification. This happens only when the network is up, the
     * player bar has not been dismissed, a hero station exists, and a live stream (not a podcast)
     * is playing. After onPlayerCloseButtonClickListener sets playerBarButtonPressed, this method
     * does nothing.
     */
    public void updatePlayerInfo() {
        if (Utils.isNetworkConnected(app)) {
            if (!metroApp.playerBarButtonPressed) {
                if (metroApp.heroStation != null) {
                    if (metroApp.isPlaying() && metroApp.podcastItem == null) {
                        try {
                            metroApp.updateStreamingNotification();
                        } catch (Exception ex) {
                            Log.d("METRO_APPS", "onDestroy " + ex.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * PlayerActivity receives the flag under the extra key "expandingPlayer".
     */
    public void onPlayerOpenClickListener(boolean expandingPlayer) {
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("expandingPlayer", expandingPlayer);
        startActivity(intent);

    }

    public void onVideoPlayerOpenClickListener() {
        Intent intent = new Intent(this, VideoActivity.class);
        startActivity(intent);

    }

    /**
     * Stops on-demand audio only; a live stream keeps playing. playerBarButtonPressed is set
     * before updatePlayerInfo, so that call skips the notification refresh.
     */
    public void onPlayerCloseButtonClickListener() {
        if (metroApp.isOnDemandPlaying()) {
            metroApp.stopOnDemand();
        }

        metroApp.playerBarButtonPressed = true;
        metroApp.podcastItem = null;
        metroApp.playlist = null;
        updatePlayerInfo();
    }

    public void onPlayerControlsClickListener() {
        /// VOD if initialised
        if (metroApp.podcastItem != null) {
            // play/pause
            if (!(metroApp.isOnDemandPaused() || metroApp.isOnDemandStopped())) {
                // When the podcast is neither paused nor stopped, this tap pauses it and counts
                // towards rating stats. Otherwise the tap starts or resumes playback and sends the
                // start analytics before the action.
                MetroRatingManager.getInstance(metroApp).updatedLaunchStats(this);
            } else sendFirebaseAnalyticsForPodcastStart();

            // A stopped podcast needs initOnDemand before startOnDemand. Any other state is
            // toggled by pauseResumeOnDemand.
            if (metroApp.isOnDemandStopped()) {
                metroApp.initOnDemand();
                metroApp.startOnDemand();
            } else {
                metroApp.pauseResumeOnDemand();
            }

        } else {
            if (Utils.isNetworkConnected(metroApp)) {
                try {
                    // A pre-roll is stopped first, whether the tap ends up stopping or starting
                    // the stream.
                    if (metroApp.isPreRollPlaying()) {
                        metroApp.stopPreRoll();
                    }
                    if (metroApp.isPlaying() && metroApp.podcastItem == null) {
                        // PLAYING
                        metroApp.stopStreaming();
                        // Update rating
                        MetroRatingManager.getInstance(metroApp).updatedLaunchStats(this);
                    } else {
                        // NOT PLAYING
                        Bundle bundle = new Bundle();
                        bundle.putString("AutoStreamingFlag", "N");
                        FirebaseAnalyticsManager.getInstance().sendAnalyticsWithBasicParams(ScreenName.LIVE_PLAYER, EventName.LIVE_PLAYER_TAP_PLAY, bundle);
                        // Marks this as a user-started stream, matching the "N" AutoStreamingFlag
                        // sent above.
                        metroApp.autoPlay = false;
                        // The UI is shown as buffering at once, before the player reports any
                        // state.
                        setState(StreamingApplication.PlayerState.BUFFERING);
                        metroApp.startStreaming();
                    }
                } catch (Exception ex) {
                    Log.d("METRO_APPS", "onPlayerControlsClickListener: " + ex.getMessage());
                }
            } else {
                // With no network, the dialog is opened in streaming mode, which also stops the
                // live stream and the feeds.
                metroApp.isOffLine = true;
                showOffLineModeDialog(true);
            }
        }
    }

    /**
     * A tap toggles the episode's download. With no status known to the manager, an entry already
     * in the database offers deletion; otherwise a new download starts after the checks. A
     * NOT_STARTED or IN_PROGRESS status cancels the download and removes its database row.
     * COMPLETE_SUCCESS offers deletion. Any other status does nothing. Exceptions are logged and
     * swallowed.
     */
    public void download(final PodcastItem itemToDownload) {
        try {
            if (itemToDownload != null) {

                if (metroApp.metroFileDownloadManager == null ||
                        (metroApp.metroFileDownloadManager.getStatus(itemToDownload.getIdentifier()) == null)) {
                    // Check not an on demand item currently to download
                    if (DatabaseManager.getInstance(metroApp).containsDownload(itemToDownload.getIdentifier())) {
                        // Check they want to do this
                        showDeleteDownloadDialog(itemToDownload);
                    } else if (Utils.isNetworkConnected(app)) {
                        // If the user is logged in but ConnectivityUtils reports no connection,
                        // nothing happens and no message is shown.
                        if (metroApp.isLoggedIn()) {
                            if (ConnectivityUtils.isConnected(getApplicationContext())) {
                                // When a permission request is issued, the item is stored below
                                // and download is retried from onRequestPermissionsResult.
                                if (checkAndRequestPermissions()) {
                                    // The manager is created lazily on the first download, so the
                                    // status checks above treat a null manager as no known status.
                                    if (metroApp.metroFileDownloadManager == null) {
                                        metroApp.metroFileDownloadManager = MetroFileDownloadManager.getInstance(metroApp);
                                    }
                                    // On mobile data, the download waits for the user to accept a
                                    // dialog showing the size. A size of zero or less is displayed
                                    // as "0Mb". Cancelling does nothing.
                                    if (ConnectivityUtils.isConnectedMobile(getApplicationContext())) {
                                        String sizeInMb = itemToDownload.audioSizeInBytes > 0 ? MetroUtils.bytes2String(itemToDownload.audioSizeInBytes) : "0Mb";
                                        new AlertDialog.Builder(this)
                                                .setCancelable(true)
                                                .setTitle(getString(R.string.dialog_download_no_wifi_title))
                                                .setMessage(String.format(getString(R.string.dialog_download_no_wifi_description), sizeInMb))
                                                .setNegativeButton(getString(R.string.action_cancel_download), (dialog, which) -> { })
                                                .setPositiveButton(getString(R.string.dialog_download_no_wifi_yes), (dialog, which) -> {
                                                    // The track id returned by addDownload is stored on
                                                    // the item before the database row is written, so
                                                    // the row is saved with the item already carrying
                                                    // it. The containsDownload check avoids a duplicate
                                                    // row.
                                                    itemToDownload.trackId = metroApp.metroFileDownloadManager.addDownload(itemToDownload.getAudioUrl(), itemToDownload.getIdentifier(), true);
                                                    if (!DatabaseManager.getInstance(metroApp).containsDownload(itemToDownload.getIdentifier())) {
                                                        DatabaseManager.getInstance(metroApp).addDownload(itemToDownload);
                                                    }
                                                    MetroImageManager.getInstance().addImage(itemToDownload.smallImageUrl);
                                                    fileAdded();
                                                })
                                                .show();
                                        // Sent when the cellular dialog is shown, whatever the
                                        // user then chooses.
                                        FirebaseAnalyticsManager.getInstance().sendEvent(null, EventName.CELLULAR_ALERT);
                                    } else if (ConnectivityUtils.isConnectedWifi(getApplicationContext())){
                                        itemToDownload.trackId = metroApp.metroFileDownloadManager.addDownload(itemToDownload.getAudioUrl(), itemToDownload.getIdentifier(), true);
                                        if (!DatabaseManager.getInstance(metroApp).containsDownload(itemToDownload.getIdentifier())) {
                                            DatabaseManager.getInstance(metroApp).addDownload(itemToDownload);
                                        }
                                        MetroImageManager.getInstance().addImage(itemToDownload.smallImageUrl);
                                        fileAdded();
                                    }
                                }
                                else {
                                    this.itemToDownload = itemToDownload;
                                }
                            }
                        } else {
                            showNotLoggedInDialog(true);
                        }
                    } else {
                        showNoConnectionMessage();
                    }
                } else if ((metroApp.metroFileDownloadManager.getStatus(itemToDownload.getIdentifier()).status.equals(MetroFileDownloadManager.DownloadStatus.StatusType.IN_PROGRESS) ||
                        metroApp.metroFileDownloadManager.getStatus(itemToDownload.getIdentifier()).status.equals(MetroFileDownloadManager.DownloadStatus.StatusType.NOT_STARTED))) {
                    // Cancel a pending or running download
                    metroApp.metroFileDownloadManager.cancelDownload(itemToDownload.getAudioUrl(), itemToDownload.getIdentifier());

                    // Removes the row so the next tap takes the new-download path instead of
                    // offering deletion.
                    if (DatabaseManager.getInstance(metroApp).containsDownload(itemToDownload.getIdentifier())) {
                        DatabaseManager.getInstance(metroApp).deleteDownload(itemToDownload.getIdentifier());
                    }

                    fileDeleted();
                } else {
                    if (metroApp.metroFileDownloadManager.getStatus(itemToDownload.getIdentifier()).status.equals(MetroFileDownloadManager.DownloadStatus.StatusType.COMPLETE_SUCCESS)) {
                        showDeleteDownloadDialog(itemToDownload);
                    }
                }
            }
        } catch (Exception ex) {
            Log.d("METRO_APPS", "onDestroy " + ex.getMessage());
        }
    }

    /**
     * On OK, the database row and the downloaded file are each removed only if present;
     * fileDeleted runs either way. The manager is fetched through getInstance, so this works even
     * when the application field is still null.
     */
    private void showDeleteDownloadDialog(final PodcastItem item) {
        new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle(getString(R.string.dialog_download_delete_title))
                .setMessage(getString(R.string.dialog_download_delete_description))
                .setNegativeButton(getString(R.string.dialog_cancel), null)
                .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> {
                    if (DatabaseManager.getInstance(metroApp).containsDownload(item.getIdentifier())) {
                        DatabaseManager.getInstance(metroApp).deleteDownload(item.getIdentifier());
                    }
                    if (MetroFileDownloadManager.getInstance(metroApp).downloadExists(item.getIdentifier())) {
                        MetroFileDownloadManager.getInstance(metroApp).deleteDownload(item.getAudioUrl(), item.getIdentifier());
                    }

                    fileDeleted();
                })
                .show();
    }

    /**
     * Returns true only when both storage permissions are already granted. Otherwise it requests
     * the missing ones (write listed before read) and returns false; the answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean checkAndRequestPermissions() {

        int readPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray
                    (new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_ID_MULTIPLE_PERMISSIONS) {
            return;
        }
        // Only the first result is checked. When both permissions were requested, that result is
        // for WRITE. If WRITE is granted and READ denied, the retry below finds READ missing and
        // requests it again.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkPodcastToDownloadOrSettings();
        } else {
            showErrorMessage(getString(R.string.dialog_download_permission), getString(R.string.dialog_ok));
        }
    }

    private void checkPodcastToDownloadOrSettings() {
        // If permissions are still missing, a new request is made, but the item is cleared here
        // anyway, so that later grant does not start the download.
        if (itemToDownload != null) {
            if (checkAndRequestPermissions()) {
                download(itemToDownload);
            }
            itemToDownload = null;
        }
    }

    /**
     * Registers a snapshot listener on the user's favourite shows and keeps the local
     * subscriptions and the current user's favourites in step with each snapshot.
     */
    public void listenUserFavouriteShows() {
        // If the user is logged in and favourites have not been synced this session
        if (!userFavsSynced && metroApp.isLoggedIn()) {
            // Set before the asynchronous call, so repeated resumes do not register duplicate
            // listeners.
            userFavsSynced = true;

            try {
                FirebaseDatabaseManager.getInstance().readUserFavouritePodcasts(metroApp.getCurrentUser().getUid(), (value, error) -> {
                    // Errors are dropped and userFavsSynced stays true, so no new registration
                    // happens until the flag is reset.
                    if (error != null) return;

                    try {
                        // Collect the user's favourite shows
                        UserItem user = new UserItem();

                        if (metroApp.isLoggedIn()) {
                            // Loop through snapshot changes, update
                            for (DocumentChange dc : Objects.requireNonNull(value).getDocumentChanges()) {
                                ShowFavouritedItem show = getShowFromQueryDocument(dc.getDocument().getData());
                                switch (dc.getType()) {
                                    case ADDED:
                                        applyDataUserFavoriteShowsChanges(show);
                                        FirebaseDatabaseManager.getInstance().subscribeToShow(show);
                                        break;
                                    case MODIFIED:
                                        applyDataUserFavoriteShowsChanges(show);
                                        break;
                                    case REMOVED:
                                        FirebaseDatabaseManager.getInstance().unsubscribeToShow(show, firstRun);
                                        break;
                                }
                            }
                            firstRun = false;

                            // The full list is rebuilt from the whole snapshot, not just the
                            // changes. Shows missing from the local database are added as
                            // subscriptions; this loop removes none.
                            ArrayList<ShowFavouritedItem> list = new ArrayList<>();
                            for (QueryDocumentSnapshot document : value) {
                                ShowFavouritedItem show = getShowFromQueryDocument(document.getData());
                                list.add(show);
                                if (!DatabaseManager.getInstance(this).containsSubscription(show.showId)) {
                                    DatabaseManager.getInstance(this).addSubscription(show.showId);
                                }
                            }
                            user.setFavouriteShows(list);
                        }

                        // Sync user data
                        syncUserData(user);
                        // The no-argument hook runs after the current user's favourites have been
                        // replaced. It also runs when the user is no longer logged in, after an
                        // empty UserItem was passed to syncUserData.
                        applyDataUserFavoriteShowsChanges();
                    } catch (Exception ignored) {
                    }
                });
            } catch (Exception ex) {
                userFavsSynced = false;
            }
        }
    }

    /**
     * Copies only keys that are present and non-null, so absent fields keep the defaults of
     * ShowFavouritedItem. A value of the wrong type throws ClassCastException.
     */
    private ShowFavouritedItem getShowFromQueryDocument(Map<String, Object> data) {
        ShowFavouritedItem item = new ShowFavouritedItem();
        if (data.get("newsNotificationsEnabled") != null)
            item.newsNotificationsEnabled = (Boolean) data.get("newsNotificationsEnabled");
        if (data.get("showId") != null)
            item.showId = (String) data.get("showId");
        if (data.get("catchupNotificationsEnabled") != null)
            item.catchupNotificationsEnabled = (Boolean) data.get("catchupNotificationsEnabled");
        if (data.get("autoDownloadsEnabled") != null)
            item.autoDownloadsEnabled = (Boolean) data.get("autoDownloadsEnabled");

        return item;
    }

    /**
     * Does nothing when no user is signed in.
     */
    public void syncUserData(UserItem user) {
        if (metroApp.getCurrentUser() != null) {
            metroApp.getCurrentUser().setFavouriteShows(user.getFavouriteShows());
        }
    }

    View.OnClickListener mOnClickListener = v -> {

    };

    /**
     * Guarded so that a second dialog is not stacked while one is showing. In streaming mode it
     * also stops a live stream (an on-demand item keeps playing), refreshes the displayed state
     * and stops the feeds.
     */
    @Override
    public void showOffLineModeDialog(boolean streaming) {
        if (noNetworkDialogFragment == null || noNetworkDialogFragment.getDialog() == null || !noNetworkDialogFragment.getDialog().isShowing()) {
            if (streaming) {
                // if catch up playing, don't stop, as it'll still be playing
                if (metroApp.podcastItem == null) {
                    stopStreaming();
                }

                // set correct state
                setState(metroApp.podcastItem != null ? metroApp.getOnDemandState() : metroApp.getPlayerState());

                feedsOffLine();
            }

            // Once set, audioEventReceived stops reopening this dialog. isConnected resets it when
            // the connection returns.
            metroApp.offlineMessageShown = true;
            noNetworkDialogFragment = new MessageDialogFragment();
            noNetworkDialogFragment.init(streaming ? getString(R.string.offline_dialog_stream_title) : getString(R.string.offline_dialog_title),
                    streaming ? getString(R.string.offline_dialog_stream_desc) : getString(R.string.offline_dialog_desc), false);
            noNetworkDialogFragment.setButtonText(getString(R.string.offline_dialog_button), null);
            noNetworkDialogFragment.setCancelable(false);
            noNetworkDialogFragment.show(getSupportFragmentManager(), "NoNetwork");
            noNetworkDialogFragment.setListener(new MessageDialogFragment.MessageDialogListener() {
                @Override
                public void onDialogPositiveClick(DialogFragment dialog) {
                    try {
                        // Dismisses through the field, which showOnLineMode may already have
                        // cleared; hence the null check.
                        if (noNetworkDialogFragment != null)
                            noNetworkDialogFragment.dismiss();
                    } catch (Exception ex) {
                        Log.d("METRO_APPS", "onDestroy " + ex.getMessage());
                    }
                }

                @Override
                public void onDialogNegativeClick(DialogFragment dialog) {
                }
            });
        }
    }

    /**
     * Finishes the current activity unless it is MainActivity, clears the on-demand item and opens
     * OfflineActivity. Failures are logged.
     */
    @Override
    public void showOffLineMode() {
        try {
            if (!(thisActivity instanceof MainActivity))
                thisActivity.finish();
            metroApp.podcastItem = null;
            startActivity(new Intent(this, OfflineActivity.class));
        } catch (Exception ex) {
            Log.d("METRO_APPS", "onDestroy " + ex.getMessage());
        }
    }

    @Override
    public void showOnLineMode() {
        // Dismisses the offline dialog only if it is actually showing. The reference is cleared
        // either way, so the next offline event builds a fresh dialog.
        if (noNetworkDialogFragment != null && noNetworkDialogFragment.getDialog() != null && noNetworkDialogFragment.getDialog().isShowing())
            noNetworkDialogFragment.dismiss();

        noNetworkDialogFragment = null;

        // Does nothing if favourites are already synced. feedsOnLine then reattaches the feeds
        // that feedsOffLine dropped.
        listenUserFavouriteShows();
        feedsOnLine();
    }

    /**
     * Losing the connection only sets the offline flag and calls the empty hideBackButton; no
     * dialog is shown. Regaining it acts only if the flag was set. For example, false then true
     * resets both flags and runs showOnLineMode, while a second true does nothing.
     */
    public void isConnected(boolean isConnected) {
        try {
            if (!isConnected) {

                metroApp.isOffLine = true;

                hideBackButton();

            } else {
                if (metroApp.isOffLine) {

                    metroApp.isOffLine = false;
                    metroApp.offlineMessageShown = false;

                    showOnLineMode();
                }
            }
        } catch (Exception ex) {
            Log.e("METRO_APPS", "Exception: " + ex.getMessage());
        }
    }

    @Override
    public void hideBackButton() {
    }

    public void showNotLoggedInDialog(boolean showAccountButton) {
    }

    public void showNoConnectionMessage() {
    }

    public void showFeedsError() {
    }

    /**
     * Logs out an unverified-email session, stores the exit flag, clears frameworkInitialised and
     * schedules the process kill. Because of that flag, a later resume's checkFeeds would relaunch
     * the app.
     */
    public void exitApp() {
        try {
            // Remove un-verified email user for this session
            if (metroApp.allowUnverifiedEmailForThisSession) {
                metroApp.logOut();
            }

            // Store the exit flag
            if (app !=  null && app.settings != null) {
                app.settings.set("exit", true);
                app.settings.save();
            }
        }
        catch (Exception ex) {
            Log.d("METRO_APPS", "onDestroy " + ex.getMessage());
        }

        app.frameworkInitialised = false;

        finishProcess();

        finish();
    }

    /**
     * The Handler is created on the calling thread, so the kill runs on that thread's looper about
     * 500 ms later; the new thread only posts it. That delay lets the finish call in exitApp
     * proceed first.
     */
    protected void finishProcess() {
        try {
            // Kill the process at this point
            final Handler handler = new Handler();
            new Thread(() -> handler.postDelayed(() -> android.os.Process.killProcess(android.os.Process.myPid()), 500)).start();
        } catch (Exception ex) {
            Log.d("METRO_APPS", "onDestroy " + ex.getMessage());
        }
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onMinimise() {
    }

    @Override
    public void setPlaylistIdx(int idx) {
    }

    @Override
    public void setProgressPercent(int i) {
    }

    @Override
    public void setBufferPercent(int i) {
    }

    @Override
    public void setError(String s) {
    }

    @Override
    public void setMetadata(String s) {
    }

    @Override
    public void setState(StreamingApplication.PlayerState playerState) {
    }

    /**
     * The state is forwarded to setState first. Only BUFFERING and ERROR get extra handling, and
     * both depend on whether the device is offline.
     */
    @Override
     public void audioEventReceived(AudioEvent audioEvent) {

        // AUDIO EVENT MANAGER CALLED
        // Check there is an internet connection before proceeding
        try {

            setState(audioEvent.state);

            switch (audioEvent.state) {
                case BUFFERING: {
                    // VOD item that has not been downloaded
                    if (metroApp.podcastItem != null && !DatabaseManager.getInstance(getApplicationContext()).containsDownloaded(metroApp.podcastItem.getIdentifier())) {
                        if (!ConnectivityUtils.isConnected(getApplicationContext())) {
                            if (!metroApp.offlineMessageShown) {
                                // show the offline dialog
                                showOffLineModeDialog(true);
                            }

                            // stop on demand
                            metroApp.stopOnDemand();
                        }
                    }
                    // If we are trying to access a STREAM item
                    else {
                        // Offline, the first event opens the dialog, which itself stops the
                        // stream. Later events, once the message has been shown, stop the stream
                        // directly.
                        if (!ConnectivityUtils.isConnected(getApplicationContext())) {
                            if (!metroApp.offlineMessageShown) {
                                // show the offline dialog
                                showOffLineModeDialog(true);
                            }
                            // stop streaming
                            else {
                                metroApp.stopStreaming();
                            }
                        }
                    }

                    // Offline, playback has been stopped above, so the state shown is STOPPED.
                    if (!ConnectivityUtils.isConnected(getApplicationContext())) {
                        setState(StreamingApplication.PlayerState.STOPPED);
                    }
                }
                break;
                case ERROR: {

                    // VOD item that has not been downloaded
                    if (metroApp.podcastItem != null && !DatabaseManager.getInstance(getApplicationContext()).containsDownloaded(metroApp.podcastItem.getIdentifier())) {
                        // After the first offline error has shown the dialog, later offline errors
                        // stop playback and reinitialise the live stream.
                        if (!ConnectivityUtils.isConnected(getApplicationContext())) {
                            if (!metroApp.offlineMessageShown) {
                                // show the offline dialog
                                showOffLineModeDialog(true);
                            }
                            // stop on demand
                            else {
                                metroApp.stopOnDemand();
                                metroApp.initStream();
                            }
                        }
                    }
                    // If we are trying to access a STREAM item
                    else {
                        if (!ConnectivityUtils.isConnected(getApplicationContext())) {
                            if (!metroApp.offlineMessageShown) {
                                // show the offline dialog
                                showOffLineModeDialog(true);
                            }
                            // stop streaming
                            else {
                                metroApp.stopStreaming();
                                metroApp.initStream();
                            }
                        }
                    }

                    // there was an error
                    FirebaseCrashlytics.getInstance().recordException(new Throwable());
                }
                break;
            }
        } catch (Exception ex) {
            Log.d("METRO_APPS", "audioEventReceived " + ex.getMessage());
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onOverflowListener(int id, Object param, View v) {
    }

    @Override
    public void onItemSelectedListener(int id, Object param) {
    }

    public void showErrorMessage(String error, String buttonText) {
    }

    public void applyDataUserFavoriteShowsChanges() {
    }

    public void applyDataUserFavoriteShowsChanges(ShowFavouritedItem show) {
    }

    public void fileAdded() {

    }

    public void fileDeleted() {

    }

    // Builds a short dynamic link for the episode and shares it
    public void generateDynamicLinksForEpisode(final PodcastItem episode, final String showIdName) {
        // Returns early without sharing when either argument is null.
        if (episode == null || showIdName == null) return;

        String bundle = null;
        String domain = null;
        String link = null;

        // The link and domain come from the dynamicLinks config section. The iOS bundle is
        // optional and stays null if absent.
        if (metroApp.config.hasValue("dynamicLinks", "link")) {
            link = metroApp.config.getValue("dynamicLinks", "link");
        }

        if (metroApp.config.hasValue("dynamicLinks", "domain")) {
            domain = metroApp.config.getValue("dynamicLinks", "domain");
        }

        if (metroApp.config.hasValue("dynamicLinks", "iOSBundle")) {
            bundle = metroApp.config.getValue("dynamicLinks", "iOSBundle");
        }

        // Without both a link and a domain, nothing is shared.
        if (link == null || domain == null) return;

        // The link must end with a separator. A link ending in "/" gives
        // ".../shows/<showIdName>/<episode id>".
        Uri uri = Uri.parse(link + "shows/" + showIdName + "/" + episode.getIdentifier());

        DynamicLink.AndroidParameters.Builder androidParametersBuilder = new DynamicLink.AndroidParameters.Builder();
        // The same long URI serves as the Android fallback.
        androidParametersBuilder.setFallbackUrl(uri);

        try {
            FirebaseDynamicLinks.getInstance()
                    .createDynamicLink()
                    .setLink(uri)
                    .setDomainUriPrefix(domain)
                    .setAndroidParameters(androidParametersBuilder.build())
                    .setIosParameters(new DynamicLink.IosParameters.Builder(bundle).build())
                    .buildShortDynamicLink()
                    .addOnCompleteListener(thisActivity, task -> {
                        if (task.isSuccessful()) {
                            sharePodcast(episode.title, task.getResult().getShortLink());
                        } else {
                            sharePodcast(episode.title, null);
                        }
                    });
        } catch (Exception ex) {
            com.thisisaim.framework.utils.Log.d("SHARE error: " + ex.getMessage());
        }
    }

    /**
     * The shared text is the configured prefix followed by the short link, or by the title when
     * there is no link. For example, prefix "Listen: " and title "Ep 1" give "Listen: Ep 1".
     * Without the prefix in config, nothing is shared.
     */
    public void sharePodcast(String title, Uri uri) {
        String url = uri != null ? uri.toString() : title;

        if (metroApp.config.hasValue("text", "sharePodcast")) {
            nativeShare(metroApp.config.getValue("text", "sharePodcast") + url);
        }
    }

    protected void nativeShare(String text) {
        // Null or empty text is ignored. The chooser below lets the user pick a target app each
        // time.
        if (text == null || text.isEmpty()) { return; }

        Intent sharingIntent = new Intent();
        sharingIntent.setType("text/plain");

        sharingIntent.setAction(Intent.ACTION_SEND);

        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);

        if (metroApp.config.hasValue("text", "shareEmailSubject")) {
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, metroApp.config.getValue("text", "shareEmailSubject"));
        }

        startActivity(Intent.createChooser(sharingIntent, "Share"));
    }

    /**
     * Requires metroApp.podcastItem to be non-null. The show name is added only when the item has
     * a show.
     */
    public void sendFirebaseAnalyticsForPodcastStart() {
        Bundle bundle = new Bundle();

        if (metroApp.podcastItem.show != null) {
            bundle.putString("ShowName", metroApp.podcastItem.show.name);
        }
        bundle.putString("AutoStreamingFlag", "N");
        bundle.putLong("PlayHeadPosition", MetroModelUtils.getPlayHeadPosition(metroApp.podcastItem));

        FirebaseAnalyticsManager.getInstance().sendAnalyticsWithBasicParams(ScreenName.CATCH_UP_PLAYER, EventName.CATCHUP_PLAYER_TAP_PLAY, bundle);
    }


    @Override
    public void onStart() {
        super.onStart();

        // Sent on every start, with pageName null unless it has been set.
        KruxAnalyticsManager.getInstance().sendKruxPageView(pageName);
    }

    @Override
    public void onAdEvent(AdswizzAdEvent adswizzAdEvent) {
        if (adswizzAdEvent != null) {
            try {
                // A break start whose ad data carries a companion banner opens a new dialog with a
                // transparent background; each such start overwrites the stored reference. A break
                // end dismisses only the stored dialog.
                if (adswizzAdEvent.getType().equals(AdswizzAdEvent.AdEventType.AD_BREAK_STARTED) && adswizzAdEvent.getAdData() != null && adswizzAdEvent.getAdData().hasCompanionBanner()) {
                    adswizzCompanionBannerDialog = new AdswizzCompanionBannerDialog(this);
                    if (adswizzCompanionBannerDialog.getWindow() != null) {
                        adswizzCompanionBannerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    adswizzCompanionBannerDialog.show();
                } else if (adswizzAdEvent.getType().equals(AdswizzAdEvent.AdEventType.AD_BREAK_ENDED) && adswizzCompanionBannerDialog != null) {
                    adswizzCompanionBannerDialog.dismiss();
                }

                // Any exception thrown here, as in the branches above, is caught and logged below.
                Log.d("MET", "onAdEvent() adswizzAdEvent.getType() " + adswizzAdEvent.getType() + " adswizzAdEvent.getAdData().hasCompanionBanner() " + (adswizzAdEvent.getAdData() != null ? adswizzAdEvent.getAdData().hasCompanionBanner() : String.valueOf(false)) + " main zoneId " + metroApp.adswizzZoneId + " adswizzAdEvent.getAdData().getCompanionZoneId() " + adswizzAdEvent.getAdData().getCompanionZoneId());
            } catch (Exception ex) {
                Log.d("METRO_APPS", "onAdEvent " + ex.getMessage());
            }
        }
    }

    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        // Connectivity-checker callbacks are routed into the same isConnected handling as other
        // connection changes.
        isConnected(isConnected);
    }
}
