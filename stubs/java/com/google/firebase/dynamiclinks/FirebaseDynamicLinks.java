// Stand-in for Firebase Dynamic Links (not served).
package com.google.firebase.dynamiclinks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    /**
     * Needs no FirebaseApp in this stub; the library's getInstance() throws when the default
     * FirebaseApp has not been initialized.
     */
    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
