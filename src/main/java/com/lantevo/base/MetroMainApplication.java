/*
 * Holds process-wide state for the app. onCreate records the instance, reads config.json, starts
 * the now-live and DAB now-playing feeds, and turns on AdsWizz only when the config has a zone id.
 * Screens and helpers reach the feeds, the download manager, the picked station and podcast, and
 * session flags through getInstance(). The signed-in user is parsed from settings on first use and
 * cached until logOut clears both. updateStreamingNotification combines heroStation with the
 * feed's current show, so heroStation must be set before it runs.
 */
package com.lantevo.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.adswizz.sdk.AdswizzSDK;
import com.google.gson.Gson;
import com.lantevo.base.feeds.DABNowPlayingFeed;
import com.lantevo.base.feeds.NowLiveFeed;
import com.lantevo.base.models.NowLiveItem;
import com.lantevo.base.models.PodcastItem;
import com.lantevo.base.models.StationItem;
import com.lantevo.base.models.UserItem;
import com.lantevo.base.utils.MetroFileDownloadManager;
import com.thisisaim.framework.player.StreamingApplication;

import java.util.Collections;

public class MetroMainApplication extends StreamingApplication {

    private static final String NOTIFICATION_CHANNEL = "streaming";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Set in onCreate, so static callers such as the analytics and image managers get null until
     * the application has been created.
     */
    private static MetroMainApplication instance;
    /**
     * True while one of the app's screens is in the foreground.
     */
    public static boolean activityVisible = false;

    public MetroFileDownloadManager metroFileDownloadManager;
    public NowLiveFeed nowLiveFeed;
    public DABNowPlayingFeed dabNowPlayingFeed;
    /**
     * True only after AdswizzSDK.initialize has run in onCreate; stays false when the config has
     * no adswizz zoneId.
     */
    public boolean adSwizzEnabled = false;
    public String adswizzZoneId;

    public StationItem heroStation;
    public PodcastItem podcastItem;
    public boolean playerBarButtonPressed = false;
    public boolean autoPlay = false;
    public boolean isOffLine = false;
    public boolean offlineMessageShown = false;
    public boolean allowUnverifiedEmailForThisSession = false;

    private UserItem user;

    public static MetroMainApplication getInstance() {
        return instance;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the feeds and managers are built, so getInstance() already returns this
        // object while the rest of onCreate runs.
        instance = this;
        config = new Config(this, "config.json");

        metroFileDownloadManager = MetroFileDownloadManager.getInstance(this);

        nowLiveFeed = new NowLiveFeed();
        nowLiveFeed.url = config.getValue("feeds", "nowLive");
        nowLiveFeed.setQuery(config.getValue("feeds", "nowLiveQuery"));
        nowLiveFeed.startFeed();

        dabNowPlayingFeed = new DABNowPlayingFeed();
        dabNowPlayingFeed.url = config.getValue("feeds", "dabNowPlaying");
        dabNowPlayingFeed.startFeed();

        if (config.hasValue("adswizz", "zoneId")) {
            adswizzZoneId = config.getValue("adswizz", "zoneId");
            AdswizzSDK.initialize(this, adswizzZoneId);
            adSwizzEnabled = true;
        }

        // Set last, once config, feeds and ads are ready.
        frameworkInitialised = true;
    }

    /**
     * The on-demand player plays the podcast item picked.
     */
    @Override
    public void initOnDemand() {
        // With no podcast picked, the playlist already set is kept and the parent setup uses it.
        if (podcastItem != null) playlist = Collections.singletonList(podcastItem);
        super.initOnDemand();
    }

    public boolean isLoggedIn() {
        return getCurrentUser() != null;
    }

    /**
     * The signed-in user, kept in settings as JSON under "user"; null when signed out.
     */
    public UserItem getCurrentUser() {
        // Parsed only once: later calls return the cached object until logOut clears it, so
        // changes to the stored JSON after the first read are not seen.
        if (user == null && settings.contains("user")) {
            user = new Gson().fromJson(settings.getString("user"), UserItem.class);
        }
        return user;
    }

    public void logOut() {
        user = null;
        // Both the cache and the stored JSON are removed; clearing only the field would let the
        // next getCurrentUser read the user back from settings.
        settings.delete("user");
        settings.save();
    }

    /**
     * Posts the ongoing notification naming the hero station and the show on now.
     */
    public void updateStreamingNotification() {
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Creating a channel that already exists with the same id changes nothing, so this can run
        // on every update.
        manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW));
        NowLiveItem show = nowLiveFeed != null ? nowLiveFeed.getCurrentShow() : null;
        // The fixed id makes each call replace the earlier notification rather than add one; the
        // text is null when there is no feed or no current show.
        manager.notify(NOTIFICATION_ID, new Notification.Builder(this, NOTIFICATION_CHANNEL)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(heroStation.name)
                .setContentText(show != null ? show.showName : null)
                .setOngoing(true)
                .build());
    }
}
