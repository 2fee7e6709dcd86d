// Stand-in for Firebase Realtime Database (no server here): a path in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> caminho) {
        super(caminho);
    }

    public DatabaseReference child(String path) {
        List<String> c = new ArrayList<String>(caminho);
        c.addAll(partes(path));
        return new DatabaseReference(c);
    }

    /** A child with a new unique key; keys made later sort after this one. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.novaChave());
    }

    /** The last part of the path (null for the root). */
    public String getKey() {
        return getChave();
    }

    /**
     * Stores a String, number, Boolean, Map, List or bean (its getters' properties, nulls left out)
     * here, replacing what was here; null removes it.
     */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.gravar(caminho, Valores.paraArmazenar(value));
        // Completes at once; Firebase's Task waits for the server to confirm.
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
