// Stand-in for Firebase Storage's StorageMetadata (not served here): the download URL is the
// stored file's file:// Uri.
package com.google.firebase.storage;

import android.net.Uri;

public class StorageMetadata {
    private final String contentType;
    private final Uri downloadUrl;

    StorageMetadata(String contentType, Uri downloadUrl) {
        this.contentType = contentType;
        this.downloadUrl = downloadUrl;
    }

    public Uri getDownloadUrl() {
        return downloadUrl;
    }

    public static class Builder {
        private String contentType;

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(contentType, null);
        }
    }
}
