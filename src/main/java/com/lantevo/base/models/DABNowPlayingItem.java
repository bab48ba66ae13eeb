/*
 * Model for a DAB now-playing entry: scaCallsign plus the current title and artist.
 */
package com.lantevo.base.models;

public class DABNowPlayingItem {
    public String scaCallsign;
    public NowPlaying nowplaying;

    public static class NowPlaying {
        public String title;
        public String artist;
    }
}
