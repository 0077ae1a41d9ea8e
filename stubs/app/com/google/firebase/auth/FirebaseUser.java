// Stand-in for Firebase Auth's signed-in user (see FirebaseAuth).
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {

    private final String uid;
    private final String email;
    private final Uri photoUrl;
    private final FirebaseUserMetadata metadata;

    FirebaseUser(String uid, String email, Uri photoUrl, long creationTimestamp) {
        this.uid = uid;
        this.email = email;
        this.photoUrl = photoUrl;
        this.metadata = new FirebaseUserMetadata(creationTimestamp);
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public FirebaseUserMetadata getMetadata() {
        return metadata;
    }

    /**
     * This always succeeds here, whereas Firebase Auth can refuse it, for example when the sign-in
     * is not recent.
     */
    public Task<Void> updatePassword(String password) {
        return FirebaseAuth.getInstance().updatePassword(this, password);
    }
}
