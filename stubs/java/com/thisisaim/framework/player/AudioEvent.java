// Stand-in for the radio framework's audio event (not served).
package com.thisisaim.framework.player;

public class AudioEvent {
    public StreamingApplication.PlayerState state;

    public AudioEvent(StreamingApplication.PlayerState state) {
        this.state = state;
    }
}
