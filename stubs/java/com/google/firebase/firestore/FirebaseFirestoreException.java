// Stand-in for Cloud Firestore (not served).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
