/*
 * Holds the latest now-playing data for DAB stations, parsed from a top-level stations array, and
 * looks up one station's entry by call sign. parseData replaces list on each call and notifies
 * observers, while getCurrentSongByStationCode reads whatever list the last parse left.
 */
package com.lantevo.base.feeds;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lantevo.base.models.DABNowPlayingItem;
import com.thisisaim.framework.model.okhttp3.JSONFeed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DABNowPlayingFeed extends JSONFeed {

    public ArrayList<DABNowPlayingItem> list;

    @Override
    public void parseData(JSONObject obj) {
        try {
            list = new ArrayList<>();

            JSONArray itemsArr  = obj.getJSONArray("stations");

            if(itemsArr!=null) {
                JsonElement element = JsonParser.parseString(itemsArr.toString());
                list = new Gson().fromJson(element, new TypeToken<List<DABNowPlayingItem>>() {}.getType());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Observers are notified after a parse failure too, with the fresh empty list.
        setChanged();
        notifyObservers(list);
    }

    /**
     * Returns the first item whose scaCallsign matches station, ignoring case, and that has
     * nowplaying set. Returns null when the list is null or empty or nothing matches. station must
     * not be null, because equalsIgnoreCase is called on it.
     */
    public DABNowPlayingItem getCurrentSongByStationCode(final String station) {

        if (list == null || list.isEmpty()) {
            return null;
        }

        for (DABNowPlayingItem item : list) {
            if (station.equalsIgnoreCase(item.scaCallsign) && item.nowplaying != null) {
                return item;
            }
        }

        return null;
    }
}
