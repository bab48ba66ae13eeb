/*
 * Model for a show: its name, its episode count and a nested list of episodes.
 */
package com.lantevo.base.models;

import java.util.ArrayList;

public class ShowItem {
    public String name;
    public Integer numberOfEpisodes;
    public Episodes episodes;

    public static class Episodes {
        public ArrayList<PodcastItem> items;
    }
}
