package com.lantevo.base.models;

import java.util.ArrayList;

/**
 * A station's schedule: its show slots in order.
 */
public class StationScheduleItem {
    public ArrayList<NowLiveItem> items;
}
