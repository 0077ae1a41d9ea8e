// Stand-in for Firebase Realtime Database (not served; a hosted database): what a read hands back.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
