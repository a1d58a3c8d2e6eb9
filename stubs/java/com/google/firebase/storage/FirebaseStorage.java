// Stand-in for Firebase Storage's FirebaseStorage (not served here): files are kept under a local
// folder, system property "firebase.storage.dir" (default <java.io.tmpdir>/firebase-storage).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        String dir = System.getProperty("firebase.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath());
        return new StorageReference(new File(dir));
    }
}
