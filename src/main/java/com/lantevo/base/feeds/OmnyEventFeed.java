/*
 * Reads a JSON body straight from the response stream with Gson to learn whether a feature is
 * switched on, and reports the outcome to observers. isEnabled answers true until a response has
 * been parsed.
 */
package com.lantevo.base.feeds;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.thisisaim.framework.model.okhttp3.JSONFeed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class OmnyEventFeed extends JSONFeed {

    private final static String TAG = OmnyEventFeed.class.getSimpleName();
    private OmnyResponse omnyResponse;

    /**
     * setContentType - sets the standard header line to return json
     */
    @Override
    protected void setContentType() {
        // Both headers declare JSON, one for the reply and one for any request body.
        addHeader("Accept", "application/json");
        addHeader("Content-type", "application/json");
    }

    @Override
    public void parseData(InputStream inputStream) {

        try {

            Reader reader = new BufferedReader(new InputStreamReader(inputStream));
            Gson gson = new Gson();
            omnyResponse = gson.fromJson(reader, OmnyResponse.class);

            // On success observers receive the parsed OmnyResponse, but on failure they receive
            // the Exception itself, so they must check the argument's type.
            setChanged();
            notifyObservers(omnyResponse);

        } catch (Exception e) {

            Log.e(TAG, "Exception: " + e.getMessage());
            Log.e(TAG, "url: " + getUrl());
            e.printStackTrace();

            setChanged();
            notifyObservers(e);
        }
    }

    public boolean isEnabled() {

        // Before any successful parse nothing says the feature is off, so it counts as enabled;
        // after a failed parse, the previous response is kept.
        if (omnyResponse == null) {
            return true;
        }
        return omnyResponse.enabled;
    }

    private class OmnyResponse {
        @SerializedName("Enabled") boolean enabled = true;
    }



}
