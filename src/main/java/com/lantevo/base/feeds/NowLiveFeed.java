/*
 * Parses the data.nowlive.items array of a GraphQL response into NowLiveItem objects and notifies
 * observers with the list. getCurrentShow treats the first entry as the show on air now.
 */
package com.lantevo.base.feeds;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lantevo.base.models.NowLiveItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NowLiveFeed extends GenericGraphQLFeed {

    public ArrayList<NowLiveItem> list = null;


    public NowLiveFeed() {
        super();
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        try {
            // A fresh empty list means a missing data, nowlive or items key leaves observers and
            // getCurrentShow with no entries instead of stale ones.
            list = new ArrayList<NowLiveItem>();

            JSONObject data = jsonObject.getJSONObject("data");
            JSONObject itemObject = data.getJSONObject("nowlive");

            if (itemObject != null) {
                JSONArray itemsArr = itemObject.getJSONArray("items");
                if (itemsArr != null) {
                    JsonElement element = JsonParser.parseString(itemsArr.toString());
                    list = new Gson().fromJson(element, new TypeToken<List<NowLiveItem>>() {}.getType());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        setChanged();
        notifyObservers(list);
    }

    /**
     * Returns element 0, or null when the list is null or empty. The order is the response's own,
     * since nothing here sorts it.
     */
    public NowLiveItem getCurrentShow() {

        try {
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
