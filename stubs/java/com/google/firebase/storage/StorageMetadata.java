// Stand-in for Firebase Storage's StorageMetadata (not served here): the download URL is the
// stored file's file:// Uri.
package com.google.firebase.storage;

import android.net.Uri;

public class StorageMetadata {
    private final Uri downloadUrl;

    StorageMetadata(Uri downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public Uri getDownloadUrl() {
        return downloadUrl;
    }

    // The app builds metadata but never uploads with it, so the content type is not kept.
    public static class Builder {
        public Builder setContentType(String contentType) {
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(null);
        }
    }
}
