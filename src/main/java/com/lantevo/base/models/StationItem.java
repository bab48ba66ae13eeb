package com.lantevo.base.models;

public class StationItem {
    public String stationCode;
    public String name;
    /**
     * "Digital" for a digital-only station.
     */
    public String stationType;
    public String state;
}
