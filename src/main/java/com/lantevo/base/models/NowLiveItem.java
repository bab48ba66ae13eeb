/*
 * Model for one show slot; the streaming notification uses its showName as text.
 */
package com.lantevo.base.models;

public class NowLiveItem {
    public String showName;
}
