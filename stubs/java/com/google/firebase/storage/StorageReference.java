// Stand-in for Firebase Storage's StorageReference (not served here): a file below the local
// storage folder.
package com.google.firebase.storage;

import java.io.File;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(file, bytes);
    }
}
