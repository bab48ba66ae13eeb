// Stand-in for Cloud Firestore (not served): an in-memory collection. Each write or delete sends
// its listeners, on the main thread, a snapshot of all documents with that one change.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectionReference {
    private final Map<String, QueryDocumentSnapshot> documents = new LinkedHashMap<>();
    private final List<EventListener<QuerySnapshot>> listeners = new ArrayList<>();

    public DocumentReference document(String id) {
        return new DocumentReference(this, id);
    }

    /** The listener first gets every document as ADDED. */
    public synchronized void addSnapshotListener(EventListener<QuerySnapshot> listener) {
        // Returns nothing, where Firestore returns a ListenerRegistration for removing the
        // listener.
        listeners.add(listener);
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot document : documents.values()) {
            changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
        }
        send(Collections.singletonList(listener), changes);
    }

    synchronized void write(String id, Map<String, Object> data) {
        QueryDocumentSnapshot document = new QueryDocumentSnapshot(data);
        QueryDocumentSnapshot previous = documents.put(id, document);
        DocumentChange.Type type = previous == null ? DocumentChange.Type.ADDED : DocumentChange.Type.MODIFIED;
        send(listeners, Collections.singletonList(new DocumentChange(type, document)));
    }

    synchronized void remove(String id) {
        QueryDocumentSnapshot previous = documents.remove(id);
        if (previous != null) {
            send(listeners, Collections.singletonList(new DocumentChange(DocumentChange.Type.REMOVED, previous)));
        }
    }

    private void send(List<EventListener<QuerySnapshot>> to, List<DocumentChange> changes) {
        // Documents come in insertion order, whereas Firestore orders a collection's results by
        // document id unless told otherwise.
        QuerySnapshot snapshot = new QuerySnapshot(new ArrayList<>(documents.values()), changes);
        for (EventListener<QuerySnapshot> listener : new ArrayList<>(to)) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onEvent(snapshot, null));
        }
    }
}
