/*
 * Supplies the broadcast receiver class for streaming intents. The receiver reacts only to a
 * play/pause media key, stopping the stream when it is playing and starting it otherwise; any
 * other key or a missing event is ignored.
 */
package com.lantevo.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.lantevo.base.MetroMainApplication;

public class MetroStartupInfo {

    public static Class<? extends BroadcastReceiver> getStreamingIntentReceiverClass() {
        return StreamingIntentReceiver.class;
    }

    /**
     * The media button's play/pause toggles the live stream.
     */
    public static class StreamingIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only ACTION_DOWN is handled, so one press, which sends a down and an up event,
            // toggles once.
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                MetroMainApplication app = MetroMainApplication.getInstance();
                if (app.isPlaying()) {
                    app.stopStreaming();
                } else {
                    app.startStreaming();
                }
            }
        }
    }
}
