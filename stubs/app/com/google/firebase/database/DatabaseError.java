// Stand-in for Firebase Realtime Database (not served; a hosted database): a failed read (this tree never fails one).
package com.google.firebase.database;

public final class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
