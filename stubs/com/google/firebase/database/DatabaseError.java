// Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database), which no
// registry here serves: why a read was cancelled. The stand-in never cancels a read.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
