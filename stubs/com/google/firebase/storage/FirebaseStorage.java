// Stand-in for Firebase Storage (no server here): files are kept in a folder of this machine.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCIA = new FirebaseStorage();

    /** Where the uploaded files are kept: <java.io.tmpdir>/firebase-storage/<path>. */
    static final File PASTA = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCIA;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
