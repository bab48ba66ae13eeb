/*
 * Model holding three string lists of station, show and talent images.
 */
package com.lantevo.base.models;

import java.util.ArrayList;

public class NetworkSettingItem {
    public ArrayList<String> stationMobileImages;
    public ArrayList<String> showMobileImages;
    public ArrayList<String> talentBrandedSmallImages;
}
