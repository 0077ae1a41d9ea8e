// Stand-in for Firebase Storage's object metadata (see FirebaseStorage): holds the content type.
package com.google.firebase.storage;

public class StorageMetadata {

    private String contentType;

    public static class Builder {

        private final StorageMetadata metadata = new StorageMetadata();

        public Builder setContentType(String contentType) {
            metadata.contentType = contentType;
            return this;
        }

        public StorageMetadata build() {
            return metadata;
        }
    }
}
