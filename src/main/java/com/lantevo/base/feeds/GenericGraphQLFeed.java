package com.lantevo.base.feeds;

import com.thisisaim.framework.model.okhttp3.JSONFeed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for feeds that POST a GraphQL query; every subclass reads its result from the top-level
 * "data" object.
 */
public class GenericGraphQLFeed extends JSONFeed {

    public GenericGraphQLFeed() {
        super();
    }

    /**
     * addHeader - add a http header line
     *
     * @param key (String) - the key for the header, like "Accept"
     * @param value (String) - the value for the header, like "application/json"
     */
    @Override
    public void addHeader(String key, String value) {
        // Errors from the base addHeader are logged and swallowed so header setup never aborts the
        // caller.
        try {
            super.addHeader(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the query as the POST body in the form {"query": "..."}; no variables are included.
     */
    public void setQuery(String query) {
        try {
            JSONObject data = new JSONObject();
            data.put("query", query);
            setPostData(data.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
