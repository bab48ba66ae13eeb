// Stand-in for Cloud Firestore (not served).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentReference {
    private final CollectionReference collection;
    private final String id;

    DocumentReference(CollectionReference collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    /**
     * Returns nothing; Firestore's set and delete return Tasks.
     */
    public void set(Map<String, Object> data) {
        collection.write(id, data);
    }

    public void delete() {
        collection.remove(id);
    }
}
