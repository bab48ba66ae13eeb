/*
 * Reads the nearest station and the user's postcode from a GraphQL response and stores them in
 * public fields. It sets error when the data key is missing and notifies observers with the
 * nearest station.
 */
package com.lantevo.base.feeds;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lantevo.base.models.StationItem;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLocationFeed extends GenericGraphQLFeed {

    public StationItem nearestStation = null;
    public String userPostcode = null;
    public boolean error = false;

    @Override
    public void parseData(JSONObject jsonObject) {
        try {
            error = false;

            JSONObject data = jsonObject.getJSONObject("data");
            JSONObject itemObject = null;

            // A nearestStation that is absent or not an object is swallowed here, so userPostcode
            // can still be read.
            try {
                if (data.has("nearestStation"))
                    itemObject = data.getJSONObject("nearestStation");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // nearestStation and userPostcode are not reset at the start, so a response lacking
            // either one keeps the value from the previous parse.
            if (data.has("userPostcode")) {
                userPostcode = data.getString("userPostcode");
            }

            if (itemObject != null) {
                nearestStation = new StationItem();
                JsonElement element = JsonParser.parseString(itemObject.toString());
                nearestStation = new Gson().fromJson(element, StationItem.class);
            }

        } catch (JSONException e) {
            // Set when "data" is missing; the next parse resets it.
            error = true;
            e.printStackTrace();
        }
        setChanged();
        notifyObservers(nearestStation);
    }
}
