// Stand-in for Firebase Realtime Database (not served; a hosted database): the value read at a path.
package com.google.firebase.database;

import java.util.Map;

public final class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean hasChild(String name) {
        return value instanceof Map && ((Map<?, ?>) value).containsKey(name);
    }

    public DataSnapshot child(String name) {
        return new DataSnapshot(value instanceof Map ? ((Map<?, ?>) value).get(name) : null);
    }

    public Object getValue() {
        return value;
    }
}
