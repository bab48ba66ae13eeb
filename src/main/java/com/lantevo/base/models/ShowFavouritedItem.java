/*
 * A favourited show by id, with three notification and download flags, all off by default.
 */
package com.lantevo.base.models;

public class ShowFavouritedItem {
    public String showId;
    public boolean newsNotificationsEnabled = false;
    public boolean catchupNotificationsEnabled = false;
    public boolean autoDownloadsEnabled = false;
}
