// Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database), which no
// registry here serves: only the members this app calls. Values live in memory, set by code
// (e.g. a test) through DatabaseReference.setValue; there is no server behind it.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final Map<String, Object> values = new HashMap<>();
    final Map<String, List<ValueEventListener>> waiting = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
