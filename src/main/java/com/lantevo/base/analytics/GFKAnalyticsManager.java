/*
 * Singleton holding a settings observer that reads the music stream volume and writes it to the
 * debug log on each change. The observer does nothing until some caller registers it with a
 * content resolver.
 */
package com.lantevo.base.analytics;

import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lantevo.base.MetroMainApplication;

public class GFKAnalyticsManager {
    private static final GFKAnalyticsManager instance = new GFKAnalyticsManager();

    /**
     * Watches system settings; GfK measurement reports the media volume on each change.
     */
    public final ContentObserver settingsContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        // Runs on the main looper through the observer's handler, and needs MetroMainApplication
        // to exist because it calls getInstance().
        @Override
        public void onChange(boolean selfChange) {
            AudioManager audioManager = MetroMainApplication.getInstance().getSystemService(AudioManager.class);
            Log.d("METRO_APPS", "GfK volume " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    };

    public static GFKAnalyticsManager getInstance() {
        return instance;
    }
}
