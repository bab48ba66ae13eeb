/*
 * Signed-in user that MetroMainApplication parses from settings JSON with Gson. It holds the uid
 * and the favourite shows list, which starts empty and is swapped outright by the setter.
 */
package com.lantevo.base.models;

import java.util.ArrayList;

public class UserItem {
    public String uid;
    /**
     * The getter returns this same list, so callers that change it change the cached user.
     */
    public ArrayList<ShowFavouritedItem> favouriteShows = new ArrayList<>();

    public String getUid() {
        return uid;
    }

    public ArrayList<ShowFavouritedItem> getFavouriteShows() {
        return favouriteShows;
    }

    public void setFavouriteShows(ArrayList<ShowFavouritedItem> favouriteShows) {
        this.favouriteShows = favouriteShows;
    }
}
