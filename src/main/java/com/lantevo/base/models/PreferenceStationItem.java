/*
 * Model pairing a station code with its shows and digital stations.
 */
package com.lantevo.base.models;

import java.util.ArrayList;

public class PreferenceStationItem {
    public String stationCode;
    public ArrayList<ShowItem> shows;
    public ArrayList<StationItem> digitalStations;
}
