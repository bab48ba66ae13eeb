// Stand-in for the AdSwizz SDK's ad event (an ad service: plain stand-in).
package com.adswizz.sdk;

public class AdswizzAdEvent {

    public enum AdEventType { AD_BREAK_STARTED, AD_BREAK_ENDED }

    public interface AdEventListener {
        void onAdEvent(AdswizzAdEvent adswizzAdEvent);
    }

    /** The ad playing; a companion zone means it carries a companion banner. */
    public static class AdData {
        private final String companionZoneId;

        public AdData(String companionZoneId) {
            this.companionZoneId = companionZoneId;
        }

        public boolean hasCompanionBanner() {
            return companionZoneId != null;
        }

        public String getCompanionZoneId() {
            return companionZoneId;
        }
    }

    private final AdEventType type;
    private final AdData adData;

    public AdswizzAdEvent(AdEventType type, AdData adData) {
        this.type = type;
        this.adData = adData;
    }

    public AdEventType getType() {
        return type;
    }

    public AdData getAdData() {
        return adData;
    }
}
