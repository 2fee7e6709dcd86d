/*
 * Returns the root reference of the default Firebase Realtime Database instance; callers build
 * paths from it with child().
 */
package com.zenravio.software.barbabrava.dao;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class ConfiguracaoFirebase {

    public static DatabaseReference getFirebase() {
        return FirebaseDatabase.getInstance().getReference();
    }
}
