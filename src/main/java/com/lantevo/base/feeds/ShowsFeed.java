/*
 * Parses the data.shows array of a GraphQL response into ShowItem objects, removes shows whose
 * episode count is null or zero, and notifies observers with the rest.
 */
package com.lantevo.base.feeds;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lantevo.base.models.ShowItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowsFeed extends GenericGraphQLFeed {

    public ArrayList<ShowItem> items = null;

    public ShowsFeed() {
        super();
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        try {
            // Starting empty means a missing data or shows key leaves observers with an empty
            // list.
            items = new ArrayList<ShowItem>();

            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray showsList = data.getJSONArray("shows");

            if (showsList != null) {
                JsonElement element = JsonParser.parseString(showsList.toString());
                items = new Gson().fromJson(element, new TypeToken<List<ShowItem>>() {
                }.getType());

                if (items != null) {
                    // Matches are collected and then removed in one removeAll, because removing
                    // inside the for-each would throw ConcurrentModificationException. For
                    // example, counts 3, 0, null, 5 keep only the first and last show.
                    List<ShowItem> forRemove = new ArrayList<>();

                    for (ShowItem item : items) {
                        if (item.numberOfEpisodes == null || item.numberOfEpisodes == 0) {
                            forRemove.add(item);
                        }
                    }

                    items.removeAll(forRemove);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Observers are notified after a parse failure too, with the empty list.
        setChanged();
        notifyObservers(items);
    }
}
