/*
 * Singleton whose page-view call only writes the page name to the debug log under the METRO_APPS
 * tag.
 */
package com.lantevo.base.analytics;

import android.util.Log;

public class KruxAnalyticsManager {
    private static final KruxAnalyticsManager instance = new KruxAnalyticsManager();

    public static KruxAnalyticsManager getInstance() {
        return instance;
    }

    public void sendKruxPageView(String pageName) {
        Log.d("METRO_APPS", "Krux page view " + pageName);
    }
}
