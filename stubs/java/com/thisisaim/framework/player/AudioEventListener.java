// Stand-in for the radio framework's audio event listener (not served).
package com.thisisaim.framework.player;

public interface AudioEventListener {
    void audioEventReceived(AudioEvent audioEvent);
}
