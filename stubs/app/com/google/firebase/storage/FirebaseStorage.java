// Stand-in for Firebase Storage (not served): an upload is copied into a folder on this machine
// (<java.io.tmpdir>/velranor-storage), and its download URL is served from there by the backend replacement.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    /** The folder that holds the uploads; the backend replacement serves it under /storage/. */
    public static final File FOLDER = new File(System.getProperty("java.io.tmpdir"), "velranor-storage");

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference(String path) {
        return new StorageReference(path);
    }
}
