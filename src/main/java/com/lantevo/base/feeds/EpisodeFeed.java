/*
 * Parses data.episode of a GraphQL response into a single PodcastItem and passes it to observers.
 */
package com.lantevo.base.feeds;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lantevo.base.models.PodcastItem;

import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeFeed extends GenericGraphQLFeed{

    public PodcastItem item = null;

    public EpisodeFeed() {
        super();
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        try {
            // Observers receive this blank PodcastItem when the data or episode key is missing and
            // getJSONObject throws.
            item = new PodcastItem();

            JSONObject data = jsonObject.getJSONObject("data");
            JSONObject episodeObject = data.getJSONObject("episode");

            if (episodeObject != null) {
                JsonElement element = JsonParser.parseString(episodeObject.toString());
                item = new Gson().fromJson(element, PodcastItem.class);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        setChanged();
        notifyObservers(item);
    }
}
