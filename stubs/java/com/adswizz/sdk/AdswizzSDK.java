// Stand-in for the AdSwizz SDK (an ad service: plain stand-in). It plays no ads; it keeps the
// zone and the listener, and hands the listener the events it is given.
package com.adswizz.sdk;

import android.content.Context;

public class AdswizzSDK {
    private static String zoneId;
    private static AdswizzAdEvent.AdEventListener listener;

    public static void initialize(Context context, String zone) {
        zoneId = zone;
    }

    public static boolean isInitialized() {
        return zoneId != null;
    }

    public static void setAdEventListener(AdswizzAdEvent.AdEventListener adEventListener) {
        listener = adEventListener;
    }

    public static void dispatchAdEvent(AdswizzAdEvent event) {
        if (listener != null) listener.onAdEvent(event);
    }
}
