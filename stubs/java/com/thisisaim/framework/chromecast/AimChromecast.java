// Stand-in for the radio framework's Chromecast sender (a device: plain stand-in that keeps its
// listeners; no cast device is ever found, so nothing is sent to them).
package com.thisisaim.framework.chromecast;

import com.thisisaim.framework.player.AudioEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class AimChromecast extends Observable {
    private static final AimChromecast instance = new AimChromecast();
    private final List<AudioEventListener> audioEventListeners = new ArrayList<>();
    private ChromecastOnDemandListener onDemandListener;

    public static AimChromecast getInstance() {
        return instance;
    }

    public void addAudioEventListener(AudioEventListener listener) {
        if (!audioEventListeners.contains(listener)) audioEventListeners.add(listener);
    }

    public void removeAudioEventListener(AudioEventListener listener) {
        audioEventListeners.remove(listener);
    }

    public void setOnDemandListener(ChromecastOnDemandListener listener) {
        onDemandListener = listener;
    }
}
