/*
 * Singleton that logs events to Firebase Analytics through the application instance.
 * sendAnalyticsWithBasicParams adds the screen name under "ScreenName" and passes the bundle to
 * sendEvent.
 */
package com.lantevo.base.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantevo.base.MetroMainApplication;

public class FirebaseAnalyticsManager {
    private static final FirebaseAnalyticsManager instance = new FirebaseAnalyticsManager();

    public static FirebaseAnalyticsManager getInstance() {
        return instance;
    }

    /**
     * Sends the event with the screen it happened on.
     */
    public void sendAnalyticsWithBasicParams(String screenName, String eventName, Bundle params) {
        // Copying leaves the caller's bundle unchanged when ScreenName is added; null params give
        // a bundle holding only the screen name.
        Bundle bundle = params != null ? new Bundle(params) : new Bundle();
        bundle.putString("ScreenName", screenName);
        sendEvent(bundle, eventName);
    }

    public void sendEvent(Bundle params, String eventName) {
        FirebaseAnalytics.getInstance(MetroMainApplication.getInstance()).logEvent(eventName, params);
    }
}
