// Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database), which no
// registry here serves: only the members this app calls. A single-value listener gets the value
// at its path on the main thread; while the path holds no value it waits, as the real client
// does while it has no data, and gets the first value set there.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        synchronized (database.values) {
            if (!database.values.containsKey(path)) {
                database.waiting.computeIfAbsent(path, k -> new ArrayList<>()).add(listener);
                return;
            }
            deliver(listener, database.values.get(path));
        }
    }

    public Task<Void> setValue(Object value) {
        synchronized (database.values) {
            database.values.put(path, value);
            List<ValueEventListener> listeners = database.waiting.remove(path);
            if (listeners != null) {
                for (ValueEventListener listener : listeners) {
                    deliver(listener, value);
                }
            }
        }
        return Tasks.forResult(null);
    }

    private void deliver(final ValueEventListener listener, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(value);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }
}
