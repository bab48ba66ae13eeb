// Stand-in for Cloud Firestore (not served).
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no id; Firestore's offers getId().
 */
public class QueryDocumentSnapshot {
    private final Map<String, Object> data;

    QueryDocumentSnapshot(Map<String, Object> data) {
        this.data = new HashMap<>(data);
    }

    public Map<String, Object> getData() {
        return data;
    }
}
