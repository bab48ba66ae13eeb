/*
 * Screen names passed with analytics events for the live and catch-up players.
 */
package com.lantevo.base.analytics;

public class ScreenName {
    public static final String LIVE_PLAYER = "live_player";
    public static final String CATCH_UP_PLAYER = "catch_up_player";
}
