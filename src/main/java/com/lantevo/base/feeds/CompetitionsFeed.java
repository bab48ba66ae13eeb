/*
 * Parses a GraphQL response holding a list of competitions into CompetitionItem objects, sorts
 * them by date and passes the sorted list to observers. parseData reads
 * data.multiStationsCompetitions.items, turns the org.json array into a Gson tree, deserialises it
 * and sorts it in place before notifying.
 */
package com.lantevo.base.feeds;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lantevo.base.models.CompetitionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionsFeed extends GenericGraphQLFeed {

    /**
     * Null until parseData first runs, then a new list on each call.
     */
    public ArrayList<CompetitionItem> items = null;

    public CompetitionsFeed() {
        super();
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        try {
            // Starting from an empty list means a JSONException on a missing key leaves observers
            // with an empty list rather than the previous result; the sort is then skipped.
            items = new ArrayList<CompetitionItem>();

            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray itemsArr;

            JSONObject competitionObject = data.getJSONObject("multiStationsCompetitions");

            if (competitionObject != null) {

               itemsArr  = competitionObject.getJSONArray("items");
               if (itemsArr != null) {
                   JsonElement element = JsonParser.parseString(itemsArr.toString());
                   items = new Gson().fromJson(element, new TypeToken<List<CompetitionItem>>(){}.getType());
               }
            }

            // Newest first; items without a date follow, keeping their relative order
            Collections.sort(items, new Comparator<CompetitionItem>() {
                @Override
                public int compare(CompetitionItem t1, CompetitionItem t2) {
                    // When both items have dates the arguments are swapped, so later dates sort
                    // first; for example, a March item comes before a January one.
                    if(t2.getTimeInDate() != null && t1.getTimeInDate() != null) {
                        return t2.getTimeInDate().compareTo(t1.getTimeInDate());
                    }
                    // Boolean.compare ranks false before true, so a dated item goes ahead of an
                    // undated one (-1 when only t2 lacks a date), and two undated items compare
                    // equal.
                    return Boolean.compare(t1.getTimeInDate() == null, t2.getTimeInDate() == null);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
        setChanged();
        notifyObservers(items);
    }
}
