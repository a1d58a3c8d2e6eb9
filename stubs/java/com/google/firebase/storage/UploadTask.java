// Stand-in for Firebase Storage's UploadTask (not served here): writes the bytes to the local file
// at once; listeners, even ones added later, are posted to the main looper with the outcome.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UploadTask {
    private TaskSnapshot snapshot;
    private IOException failure;

    UploadTask(File file, byte[] bytes) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            snapshot = new TaskSnapshot(new StorageMetadata(Uri.fromFile(file)), bytes.length);
        } catch (IOException e) {
            failure = e;
        }
    }

    public UploadTask addOnFailureListener(final OnFailureListener listener) {
        if (failure != null) {
            post(() -> listener.onFailure(failure));
        }
        return this;
    }

    public UploadTask addOnSuccessListener(final OnSuccessListener<? super TaskSnapshot> listener) {
        if (snapshot != null) {
            post(() -> listener.onSuccess(snapshot));
        }
        return this;
    }

    /**
     * Called at most once, only on success, and with the finished byte count. The Firebase client
     * can report several partial snapshots during an upload.
     */
    public UploadTask addOnProgressListener(final OnProgressListener<? super TaskSnapshot> listener) {
        if (snapshot != null) {
            post(() -> listener.onProgress(snapshot));
        }
        return this;
    }

    // Uploads here never pause, so this listener is never called.
    public UploadTask addOnPausedListener(OnPausedListener<? super TaskSnapshot> listener) {
        return this;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static class TaskSnapshot {
        private final StorageMetadata metadata;
        private final long bytes;

        TaskSnapshot(StorageMetadata metadata, long bytes) {
            this.metadata = metadata;
            this.bytes = bytes;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }
}
