/*
 * Event name strings for analytics, including the alert raised before downloading over mobile
 * data.
 */
package com.lantevo.base.analytics;

public class EventName {
    public static final String LIVE_PLAYER_TAP_PLAY = "live_player_tap_play";
    public static final String CATCHUP_PLAYER_TAP_PLAY = "catchup_player_tap_play";
    public static final String CELLULAR_ALERT = "cellular_alert";
}
