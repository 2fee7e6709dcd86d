package com.zenravio.software.barbabrava;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Shared steps of the job tests: a fresh database stand-in, a saved login, and running the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts from the database stand-in's initial data with nobody logged in. */
    public static void reset() {
        FirebaseDatabase.reset();
        // commit() writes at once, so the next step reads empty preferences.
        prefs().edit().clear().commit();
    }

    /** Saves a login as the app does after a successful sign-in. */
    public static void login(String id, String permicao) {
        prefs().edit().putString("id", id).putString("permicao", permicao).putString("login", id).commit();
    }

    /** Runs everything posted to the main thread, including the database stand-in's callbacks. */
    public static void idle() {
        // Several passes, so callbacks that post more work, such as one writing to the database,
        // also get run.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Reads what the database holds at a path now. */
    public static DataSnapshot ler(String caminho) {
        // An array, since the anonymous listener can only assign into an effectively final local.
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

    /** How many listeners written in the class (or its inner classes) the database stand-in holds now. */
    public static int ouvintes(Class<?> classe) {
        int n = 0;
        // Reads the database's private fields by name; renaming registros, valor or filho there
        // breaks this.
        for (Object registro : (List<?>) campo(FirebaseDatabase.class, "registros", null)) {
            for (String tipo : new String[]{"valor", "filho"}) {
                Object ouvinte = campo(registro.getClass(), tipo, registro);
                // Only names starting with Class$ count: the class's inner and anonymous
                // listeners, not the class itself.
                if (ouvinte != null && ouvinte.getClass().getName().startsWith(classe.getName() + "$")) n++;
            }
        }
        return n;
    }

    /** Scrolls a list to its end and back twice: how many more listeners of the class the second time left. */
    public static int ouvintesAoRolar(RecyclerView lista, Class<?> classe) {
        int primeira = 0;
        for (int vez = 1; vez <= 2; vez++) {
            lista.scrollBy(100000, 100000);
            lista.scrollBy(-100000, -100000);
            idle();
            if (vez == 1) primeira = ouvintes(classe);
        }
        // The first pass is the baseline, so listeners made once on first binding don't count;
        // above 0 means scrolling leaks them.
        return ouvintes(classe) - primeira;
    }

    private static Object campo(Class<?> classe, String nome, Object dono) {
        try {
            Field campo = classe.getDeclaredField(nome);
            campo.setAccessible(true);
            return campo.get(dono);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", Context.MODE_PRIVATE);
    }
}
