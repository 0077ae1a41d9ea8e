// Stand-in for Firebase Storage's reference to one stored object (see FirebaseStorage).
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.velranor.velranor.application.VelraNorController;

import java.io.File;
import java.nio.file.Files;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** Copies the bytes into the storage folder. */
    public UploadTask putBytes(byte[] bytes, StorageMetadata metadata) {
        try {
            File file = new File(FirebaseStorage.FOLDER, path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (Exception e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    /** A URL on the backend replacement (setting VelraNorController.BACKEND_SETTING), which serves the stored file. */
    public Task<Uri> getDownloadUrl() {
        String backend = System.getProperty(VelraNorController.BACKEND_SETTING);
        if (backend == null || !new File(FirebaseStorage.FOLDER, path).exists()) {
            return Tasks.forException(new IllegalStateException("Object does not exist at location."));
        }
        return Tasks.forResult(Uri.parse(backend + "/storage/" + path));
    }
}
