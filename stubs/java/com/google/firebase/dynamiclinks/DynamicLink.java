// Stand-in for Firebase Dynamic Links (not served): builds the long link from its parts and
// shortens it locally, with no server.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class DynamicLink {

    public static class AndroidParameters {
        final Uri fallbackUrl;

        AndroidParameters(Uri fallbackUrl) {
            this.fallbackUrl = fallbackUrl;
        }

        public static class Builder {
            private Uri fallbackUrl;

            public Builder setFallbackUrl(Uri fallbackUrl) {
                this.fallbackUrl = fallbackUrl;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(fallbackUrl);
            }
        }
    }

    public static class IosParameters {
        final String bundleId;

        IosParameters(String bundleId) {
            this.bundleId = bundleId;
        }

        public static class Builder {
            private final String bundleId;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public IosParameters build() {
                return new IosParameters(bundleId);
            }
        }
    }

    public static class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;
        private IosParameters iosParameters;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            this.iosParameters = iosParameters;
            return this;
        }

        /** The short link is the domain prefix and a key made from the whole long link. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || domainUriPrefix == null) {
                return new Task<>(null, new IllegalArgumentException("A link and a domain prefix are needed"));
            }
            Uri.Builder longLink = Uri.parse(domainUriPrefix).buildUpon().appendQueryParameter("link", link.toString());
            if (androidParameters != null && androidParameters.fallbackUrl != null) {
                longLink.appendQueryParameter("afl", androidParameters.fallbackUrl.toString());
            }
            if (iosParameters != null && iosParameters.bundleId != null) {
                longLink.appendQueryParameter("ibi", iosParameters.bundleId);
            }
            // The key is the long link's hash code read as an unsigned 32-bit value in base 36,
            // computed on the device; with Firebase, the short link comes from its server and the
            // task completes later, whereas this task is already complete.
            String key = Long.toString(longLink.build().toString().hashCode() & 0xffffffffL, 36);
            return new Task<>(new ShortDynamicLink(Uri.parse(domainUriPrefix + "/" + key)), null);
        }
    }
}
