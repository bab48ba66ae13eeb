// Stand-in for the radio framework's on-demand player listener (not served).
package com.thisisaim.framework.player;

public interface OnDemandServiceListener {
    void setPlaylistIdx(int idx);

    void setProgressPercent(int percent);

    void setBufferPercent(int percent);

    void setError(String error);

    void setMetadata(String metadata);

    void setState(StreamingApplication.PlayerState state);
}
