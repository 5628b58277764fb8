// Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database), which no
// registry here serves: the value read at a path. Numbers are converted to the number class
// asked for, as the real client does.
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (valueType == Integer.class) return valueType.cast(number.intValue());
            if (valueType == Long.class) return valueType.cast(number.longValue());
            if (valueType == Double.class) return valueType.cast(number.doubleValue());
        }
        return valueType.cast(value);
    }
}
