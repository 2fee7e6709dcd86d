package com.zenravio.software.barbabrava;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared steps of the job tests: a fresh database stand-in, a saved login, and running the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts from the database stand-in's initial data with nobody logged in. */
    public static void reset() {
        FirebaseDatabase.reset();
        prefs().edit().clear().commit();
    }

    /** Saves a login as the app does after a successful sign-in. */
    public static void login(String id, String permicao) {
        prefs().edit().putString("id", id).putString("permicao", permicao).putString("login", id).commit();
    }

    /** Runs everything posted to the main thread, including the database stand-in's callbacks. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Reads what the database holds at a path now. */
    public static DataSnapshot ler(String caminho) {
        final DataSnapshot[] lido = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(caminho).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                lido[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return lido[0];
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", Context.MODE_PRIVATE);
    }
}
