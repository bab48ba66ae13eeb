/*
 * Parses data.station of a GraphQL response into a PreferenceStationItem, drops shows that have no
 * episodes, and collects the station's code plus its digital stations' codes into stationsIds
 * before notifying observers. stationsIds is one list kept for the feed's lifetime, cleared and
 * refilled on each parse, so a caller holding the reference from getStationsIds sees it change.
 */
package com.lantevo.base.feeds;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lantevo.base.models.PreferenceStationItem;
import com.lantevo.base.models.ShowItem;
import com.lantevo.base.models.StationItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceStationFeed extends GenericGraphQLFeed {
    public PreferenceStationItem item = null;

    /**
     * Cleared at each parse, then filled with the codes of the station parsed.
     */
    public ArrayList<String> stationsIds = new ArrayList<>();

    public PreferenceStationFeed() {
        super();
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        try {
            item = new PreferenceStationItem();
            // The list is cleared before any key is read, so a failed parse leaves it empty rather
            // than holding the previous station's codes.
            stationsIds.clear();

            JSONObject data = jsonObject.getJSONObject("data");
            JSONObject stationObject = data.getJSONObject("station");

            if (stationObject != null) {
                JsonElement element = JsonParser.parseString(stationObject.toString());
                item = new Gson().fromJson(element, PreferenceStationItem.class);

                if (item != null) {
                    if (item.shows != null) {
                        // Matches are collected first and removed afterwards, because removing
                        // from item.shows inside the for-each loop would throw
                        // ConcurrentModificationException.
                        List<ShowItem> forRemove = new ArrayList<>();

                        for (ShowItem showItem : item.shows) {
                            // Null and zero episode counts both count as no episodes; checking for
                            // null first avoids unboxing a null value.
                            if (showItem.numberOfEpisodes == null || showItem.numberOfEpisodes == 0) {
                                forRemove.add(showItem);
                            }
                        }

                        item.shows.removeAll(forRemove);
                    }

                    // The main station's code comes first, followed by the digital station codes
                    // in response order. A null stationCode is added as null.
                    stationsIds.add(item.stationCode);

                    if (item.digitalStations != null) {
                        for (StationItem stationItem : item.digitalStations) {
                            stationsIds.add(stationItem.stationCode);
                        }
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        setChanged();
        notifyObservers(item);
    }

    public ArrayList<String> getStationsIds() {
        return stationsIds;
    }
}
