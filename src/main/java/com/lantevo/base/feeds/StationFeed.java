/*
 * Parses the data.stations array of a GraphQL response into StationItem objects for observers. It
 * also builds a flat list for a sectioned display, in which each state name is followed by that
 * state's non-digital stations.
 */
package com.lantevo.base.feeds;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lantevo.base.models.StationItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationFeed extends GenericGraphQLFeed {

    public ArrayList<StationItem> items = null;

    public StationFeed() {
        super();
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        try {
            // A fresh list comes first, so a missing data or stations key gives observers an empty
            // list; the error is also written to the debug log.
            items = new ArrayList<StationItem>();

            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray itemsArr = data.getJSONArray("stations");

            if (itemsArr != null) {
                JsonElement element = JsonParser.parseString(itemsArr.toString());
                items = new Gson().fromJson(element, new TypeToken<List<StationItem>>() {
                }.getType());
            }

        } catch (JSONException e) {
            Log.d("METRO_APPS", "StationFeed error " + e.getMessage());
            e.printStackTrace();
        }
        setChanged();
        notifyObservers(items);
    }

    /**
     * Non-digital stations grouped by state, each group preceded by its state as a title entry.
     */
    public ArrayList<Object> getListWithTitle() {
        // Returned empty, never null, when there are no stations.
        ArrayList<Object> list = new ArrayList<>();

        if (items == null || items.isEmpty()) {
            return list;
        }

        HashMap<String, ArrayList<StationItem>> storage = new HashMap<>();

        for (StationItem item : items) {
            // Each item's stationType must be non-null, otherwise this throws
            // NullPointerException. Stations of type Digital, in any letter case, are left out.
            if (!item.stationType.equalsIgnoreCase("Digital")) {
                // A null state is a valid HashMap key, so stations with no state form their own
                // group headed by a null entry.
                if (!storage.containsKey(item.state)) {
                    storage.put(item.state, new ArrayList<StationItem>());
                }

                storage.get(item.state).add(item);
            }
        }

        // HashMap iteration order is unspecified, so groups come out in no set state order, while
        // stations inside a group keep their order from items. For example, A(X), B(Y), C(X)
        // yields either X, A, C, Y, B or Y, B, X, A, C.
        Iterator<Map.Entry<String, ArrayList<StationItem>>> it = storage.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, ArrayList<StationItem>> pair = it.next();

            list.add(pair.getKey());
            list.addAll(pair.getValue());

            // Removing entries empties the local map as it goes and does not change the returned
            // list.
            it.remove();
        }

        return list;
    }
}
