package com.lantevo.base.data;

import android.util.Log;

import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lantevo.base.models.ShowFavouritedItem;

/**
 * The user's data in Firestore, and the show topics this device gets messages for.
 */
public class FirebaseDatabaseManager {
    private static final FirebaseDatabaseManager instance = new FirebaseDatabaseManager();

    public static FirebaseDatabaseManager getInstance() {
        return instance;
    }

    /**
     * Listens to the user's favourite shows; the listener gets every snapshot.
     */
    public void readUserFavouritePodcasts(String uid, EventListener<QuerySnapshot> listener) {
        FirebaseFirestore.getInstance().collection("users/" + uid + "/favouriteShows").addSnapshotListener(listener);
    }

    public void subscribeToShow(ShowFavouritedItem show) {
        FirebaseMessaging.getInstance().subscribeToTopic(show.showId);
    }

    public void unsubscribeToShow(ShowFavouritedItem show, boolean firstRun) {
        Log.d("METRO_APPS", "unsubscribeToShow " + show.showId + " firstRun " + firstRun);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(show.showId);
    }
}
