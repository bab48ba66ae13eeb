package com.lantevo.base.utils;

import com.lantevo.base.MetroMainApplication;
import com.lantevo.base.models.PodcastItem;

public class MetroModelUtils {

    /**
     * Milliseconds played of the item when it is the one loaded in the on-demand player, else 0.
     */
    public static long getPlayHeadPosition(PodcastItem item) {
        MetroMainApplication app = MetroMainApplication.getInstance();
        return item != null && item.equals(app.getOnDemandItem()) ? app.getOnDemandPosition() : 0;
    }
}
