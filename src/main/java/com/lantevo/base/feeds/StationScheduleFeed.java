/*
 * Parses data.station.stationSchedules of a GraphQL response into a StationScheduleItem and
 * notifies observers with it.
 */
package com.lantevo.base.feeds;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lantevo.base.models.StationScheduleItem;

import org.json.JSONException;
import org.json.JSONObject;

public class StationScheduleFeed extends GenericGraphQLFeed {

    public StationScheduleItem item = null;

    public StationScheduleFeed() {
        super();
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        try {
            item = new StationScheduleItem();

            JSONObject data = jsonObject.getJSONObject("data");
            // Two nested lookups: if station or stationSchedules is missing, getJSONObject throws
            // and observers receive the blank item created above.
            JSONObject scheduleObject = data.getJSONObject("station").getJSONObject("stationSchedules");

            if (scheduleObject != null) {
                JsonElement element = JsonParser.parseString(scheduleObject.toString());
                item = new Gson().fromJson(element, StationScheduleItem.class);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        setChanged();
        notifyObservers(item);
    }
}
