// Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database), which no
// registry here serves: the listener for the value at a path.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
