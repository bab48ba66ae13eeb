/*
 * Parses network or mix settings from a GraphQL response into a NetworkSettingItem, then offers
 * helpers that pick one image at random from its station, show and talent-branded image lists.
 * Each hasX check and its getXRandom partner read the same list and treat null and empty alike, so
 * a caller can test first and then pick, or just handle a null return.
 */
package com.lantevo.base.feeds;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lantevo.base.models.NetworkSettingItem;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkSettingsFeed extends GenericGraphQLFeed {

    /**
     * Null only before the first parse; each parse replaces it, with a blank item if the settings
     * cannot be read.
     */
    public NetworkSettingItem networkSettingItem = null;

    public NetworkSettingsFeed() {
        super();
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        try {
            networkSettingItem = new NetworkSettingItem();

            JSONObject data = jsonObject.getJSONObject("data");
            JSONObject settingsObject = null;

            // networkSettings wins when both keys exist. With neither key, settingsObject stays
            // null and observers get the blank item created above.
            if(data.has("networkSettings")) {
                settingsObject = data.getJSONObject("networkSettings");
            } else if(data.has("mixSettings"))  {
                settingsObject = data.getJSONObject("mixSettings");
            }

            if (settingsObject != null) {
                JsonElement element = JsonParser.parseString(settingsObject.toString());
                networkSettingItem = new Gson().fromJson(element, NetworkSettingItem.class);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        setChanged();
        notifyObservers(networkSettingItem);
    }

    public boolean hasStationMobileImage() {
        return networkSettingItem != null && networkSettingItem.stationMobileImages != null && !networkSettingItem.stationMobileImages.isEmpty();
    }

    public String getStationMobileImageRandom() {
        if (networkSettingItem == null || networkSettingItem.stationMobileImages == null || networkSettingItem.stationMobileImages.isEmpty()) {
            return null;
        }

        // A single image is returned directly without creating a Random; the result is the same as
        // the random path would give.
        if (networkSettingItem.stationMobileImages.size() == 1) {
            return networkSettingItem.stationMobileImages.get(0);
        }

        // nextInt(size) yields 0 to size-1, for example 0, 1 or 2 for three images, so every index
        // can be chosen and none is out of range.
        Random r = new Random();
        return networkSettingItem.stationMobileImages.get(r.nextInt(networkSettingItem.stationMobileImages.size()));
    }

    public boolean hasShowBackgroundImage() {
        return networkSettingItem != null && networkSettingItem.showMobileImages != null && !networkSettingItem.showMobileImages.isEmpty();
    }

    public String getShowBackgroundImageRandom() {
        if (networkSettingItem == null || networkSettingItem.showMobileImages == null || networkSettingItem.showMobileImages.isEmpty()) {
            return null;
        }

        // A new Random is made on each call, so repeated calls can return the same image twice in
        // a row.
        Random r = new Random();

        return networkSettingItem.showMobileImages.get(r.nextInt(networkSettingItem.showMobileImages.size()));
    }

    public boolean hasTalentBrandedSmallImage() {
        return networkSettingItem != null && networkSettingItem.talentBrandedSmallImages != null && !networkSettingItem.talentBrandedSmallImages.isEmpty();
    }

    public String getTalentBrandedSmallImageRandom() {
        if (networkSettingItem == null || networkSettingItem.talentBrandedSmallImages == null || networkSettingItem.talentBrandedSmallImages.isEmpty()) {
            return null;
        }

        Random r = new Random();

        return networkSettingItem.talentBrandedSmallImages.get(r.nextInt(networkSettingItem.talentBrandedSmallImages.size()));
    }
}
