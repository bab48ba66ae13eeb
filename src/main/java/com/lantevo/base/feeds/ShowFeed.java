/*
 * Parses data.show of a GraphQL response into a ShowItem, notifies observers, and lets callers
 * fetch one of the show's episodes by id.
 */
package com.lantevo.base.feeds;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lantevo.base.models.PodcastItem;
import com.lantevo.base.models.ShowItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowFeed extends GenericGraphQLFeed {
    public ShowItem item = null;

    public ShowFeed() {
        super();
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        try {
            item = new ShowItem();

            JSONObject data = jsonObject.getJSONObject("data");
            JSONObject showObject = data.getJSONObject("show");

            if (showObject != null) {
                JsonElement element = JsonParser.parseString(showObject.toString());
                item = new Gson().fromJson(element, ShowItem.class);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        setChanged();
        notifyObservers(item);
    }

    /**
     * Finds an episode by building a probe PodcastItem with only its id set; contains and indexOf
     * rely on PodcastItem.equals, so a match depends on how equals compares items. Returns null
     * when the show, its episodes or their items are missing or empty, or when nothing matches.
     */
    public PodcastItem getPodcastById(String episodeId) {
        if (item == null || item.episodes == null || item.episodes.items == null || item.episodes.items.isEmpty()) {
            return null;
        }

        PodcastItem podcastItem = new PodcastItem();
        podcastItem.id = episodeId;

        if (item.episodes.items.contains(podcastItem)) {
            // Returns the stored element, not the probe, so the caller gets the fully parsed
            // episode.
            return item.episodes.items.get(item.episodes.items.indexOf(podcastItem));
        }

        return null;
    }

}
