// Stand-in for the radio framework's application (not served): settings, config, feeds, and a
// plain stand-in for the audio device. It plays no sound; each live or on-demand state change is
// told to the audio listeners, the on-demand listener and the started monitor.
package com.thisisaim.framework.player;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.thisisaim.framework.model.okhttp3.JSONFeed;
import com.thisisaim.framework.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamingApplication extends Application {

    public enum PlayerState { STOPPED, BUFFERING, PLAYING, PAUSED, ERROR }

    public Settings settings;
    public Config config;
    public boolean frameworkInitialised = false;
    public final PlayerMonitor monitor = new PlayerMonitor();
    public JSONFeed playoutFeed;
    public JSONFeed epgFeed;
    public List<?> playlist;
    public boolean preRollPlaying = false;

    private final List<AudioEventListener> audioEventListeners = new ArrayList<>();
    private OnDemandServiceListener onDemandServiceListener;
    private BroadcastReceiver remoteControl;
    private PlayerState playerState = PlayerState.STOPPED;
    private PlayerState onDemandState = PlayerState.STOPPED;
    private Object onDemandItem;
    private long onDemandPosition;
    private long playingSince;

    @Override
    public void onCreate() {
        super.onCreate();
        settings = new Settings(getSharedPreferences("settings", MODE_PRIVATE));
    }

    /** Registers the app's media-button receiver once. */
    public void setRemoteControl(Class<? extends BroadcastReceiver> receiverClass) throws Exception {
        if (remoteControl == null) {
            remoteControl = receiverClass.getDeclaredConstructor().newInstance();
            registerReceiver(remoteControl, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
        }
    }

    public void setAudioEventListener(AudioEventListener listener) {
        addAudioEventListener(listener);
    }

    public void addAudioEventListener(AudioEventListener listener) {
        if (!audioEventListeners.contains(listener)) audioEventListeners.add(listener);
    }

    public void removeAudioEventListener(AudioEventListener listener) {
        audioEventListeners.remove(listener);
    }

    public void setOnDemandServiceListener(OnDemandServiceListener listener) {
        onDemandServiceListener = listener;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public PlayerState getOnDemandState() {
        return onDemandState;
    }

    public boolean isPlaying() {
        return playerState == PlayerState.PLAYING;
    }

    /**
     * Nothing in this stub starts a pre-roll, so this is true only after other code writes
     * preRollPlaying directly.
     */
    public boolean isPreRollPlaying() {
        return preRollPlaying;
    }

    public void stopPreRoll() {
        preRollPlaying = false;
    }

    public void initStream() {
        setState(false, PlayerState.STOPPED);
    }

    public void startStreaming() {
        play(false);
    }

    public void stopStreaming() {
        setState(false, PlayerState.STOPPED);
    }

    /** Loads the first playlist entry into the on-demand player, from its start. */
    public void initOnDemand() {
        onDemandItem = playlist == null || playlist.isEmpty() ? null : playlist.get(0);
        setState(true, PlayerState.STOPPED);
        onDemandPosition = 0;
    }

    public void startOnDemand() {
        if (onDemandItem != null) play(true);
    }

    public void pauseResumeOnDemand() {
        if (onDemandState == PlayerState.PLAYING) setState(true, PlayerState.PAUSED);
        else if (onDemandState == PlayerState.PAUSED) play(true);
    }

    public void stopOnDemand() {
        setState(true, PlayerState.STOPPED);
    }

    public boolean isOnDemandPlaying() {
        return onDemandState == PlayerState.PLAYING;
    }

    public boolean isOnDemandPaused() {
        return onDemandState == PlayerState.PAUSED;
    }

    public boolean isOnDemandStopped() {
        return onDemandState == PlayerState.STOPPED || onDemandState == PlayerState.ERROR;
    }

    public Object getOnDemandItem() {
        return onDemandItem;
    }

    /** Milliseconds played of the loaded on-demand item. */
    public long getOnDemandPosition() {
        // The position comes from the clock since the last on-demand state change, not from any
        // media, so while PLAYING it keeps growing with no item length to stop it.
        return onDemandPosition + (isOnDemandPlaying() ? SystemClock.elapsedRealtime() - playingSince : 0);
    }

    // Buffers, then plays, or fails without a network; a listener may stop it while it buffers.
    private void play(boolean onDemand) {
        // In this stub the state reaches PLAYING or ERROR before the call returns, chosen only by
        // whether the active network is connected; no stream is opened, so playback never stalls
        // or fails later.
        setState(onDemand, PlayerState.BUFFERING);
        if ((onDemand ? onDemandState : playerState) == PlayerState.BUFFERING) {
            setState(onDemand, Utils.isNetworkConnected(this) ? PlayerState.PLAYING : PlayerState.ERROR);
        }
    }

    private void setState(boolean onDemand, PlayerState state) {
        if (onDemand) {
            onDemandPosition = getOnDemandPosition();
            playingSince = SystemClock.elapsedRealtime();
            onDemandState = state;
            if (onDemandServiceListener != null) onDemandServiceListener.setState(state);
        } else {
            playerState = state;
        }
        for (AudioEventListener listener : new ArrayList<>(audioEventListeners)) {
            listener.audioEventReceived(new AudioEvent(state));
        }
        monitor.stateChanged(state);
    }

    public static class PlayerMonitor extends Observable {
        private boolean started = false;

        public void startMonitor() {
            started = true;
        }

        void stateChanged(PlayerState state) {
            if (started) {
                setChanged();
                notifyObservers(state);
            }
        }
    }

    /** Key-value settings kept in shared preferences; changes are written by save(). */
    public static class Settings {
        private final SharedPreferences preferences;
        private final SharedPreferences.Editor editor;

        Settings(SharedPreferences preferences) {
            this.preferences = preferences;
            editor = preferences.edit();
        }

        public boolean contains(String key) {
            return preferences.contains(key);
        }

        public boolean getBoolean(String key) {
            return preferences.getBoolean(key, false);
        }

        public int getInt(String key) {
            return preferences.getInt(key, 0);
        }

        public String getString(String key) {
            return preferences.getString(key, null);
        }

        public void set(String key, boolean value) {
            editor.putBoolean(key, value);
        }

        public void set(String key, int value) {
            editor.putInt(key, value);
        }

        public void set(String key, String value) {
            editor.putString(key, value);
        }

        public void delete(String key) {
            editor.remove(key);
        }

        public void save() {
            editor.commit();
        }
    }

    /** The app's configuration: a JSON asset of sections holding string values. */
    public static class Config {
        private final JSONObject json;

        public Config(Context context, String assetName) {
            try {
                json = new JSONObject(Okio.buffer(Okio.source(context.getAssets().open(assetName))).readUtf8());
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Config asset " + assetName, e);
            }
        }

        public boolean hasValue(String section, String key) {
            return json.optJSONObject(section) != null && json.optJSONObject(section).has(key);
        }

        public String getValue(String section, String key) {
            return hasValue(section, key) ? json.optJSONObject(section).optString(key) : null;
        }
    }
}
