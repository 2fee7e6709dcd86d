// Stand-in for Firebase Realtime Database (no server here): one in-memory tree for the whole process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The data starts as the content of dados-iniciais.json (beside this class on the classpath).
 * Every change is written through {@link #gravar}, which tells the attached listeners; their
 * callbacks are posted to the main thread, so they run after the call that made the change.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCIA = new FirebaseDatabase();
    private static final String CHARS_CHAVE = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private static Object dadosIniciais;
    private static Object raiz;
    private static int geracao;
    private static final List<Registro> registros = new ArrayList<Registro>();
    private static long ultimoTempo, contador;

    /** A listener attached to a query; ultimo is the query's result it last heard. */
    static class Registro {
        Query consulta;
        ValueEventListener valor;
        ChildEventListener filho;
        Object ultimo;
        boolean ativo = true, ouviu;
    }

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (dadosIniciais == null) {
            dadosIniciais = lerDadosIniciais();
            raiz = dadosIniciais;
        }
        return INSTANCIA;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /**
     * Drops all data and all listeners and goes back to the initial data. Callbacks already posted
     * for the old listeners are not delivered.
     */
    public static synchronized void reset() {
        getInstance();
        raiz = dadosIniciais;
        geracao++;
        for (Registro r : registros) r.ativo = false;
        registros.clear();
    }

    private static Object lerDadosIniciais() {
        InputStream in = FirebaseDatabase.class.getResourceAsStream("dados-iniciais.json");
        if (in == null) throw new IllegalStateException("dados-iniciais.json não está no classpath");
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            in.close();
            return Valores.paraArmazenar(deJson(new JSONObject(bytes.toString("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException("dados-iniciais.json inválido", e);
        }
    }

    private static Object deJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> m = Valores.novoMapa();
            Iterator<String> chaves = ((JSONObject) json).keys();
            while (chaves.hasNext()) {
                String chave = chaves.next();
                m.put(chave, deJson(((JSONObject) json).get(chave)));
            }
            return m;
        }
        if (json instanceof JSONArray) {
            List<Object> lista = new ArrayList<Object>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) lista.add(deJson(((JSONArray) json).get(i)));
            return lista;
        }
        return json == JSONObject.NULL ? null : json;
    }

    static synchronized Object ler(List<String> caminho) {
        Object no = raiz;
        for (String parte : caminho) no = Valores.filhos(no).get(parte);
        return no;
    }

    /** Puts a stored value (null deletes) at caminho, then tells the listeners whose data changed. */
    static synchronized void gravar(List<String> caminho, Object valor) {
        raiz = gravar(raiz, caminho, 0, valor);
        for (Registro r : new ArrayList<Registro>(registros)) {
            if (sobrepoe(r.consulta.caminho, caminho)) avisar(r, r.consulta.resultado());
        }
    }

    private static Object gravar(Object no, List<String> caminho, int i, Object valor) {
        if (i == caminho.size()) return valor;
        TreeMap<String, Object> m = Valores.novoMapa();
        m.putAll(Valores.filhos(no));
        Object filho = gravar(m.get(caminho.get(i)), caminho, i + 1, valor);
        if (filho == null) m.remove(caminho.get(i));
        else m.put(caminho.get(i), filho);
        return m.isEmpty() ? null : m;
    }

    private static boolean sobrepoe(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    /** Attaches the listener (unless it is heard just once) and posts what it hears first. */
    static synchronized void registrar(Registro r, boolean umaVez) {
        if (!umaVez) registros.add(r);
        avisar(r, r.consulta.resultado());
    }

    static synchronized void remover(Query consulta, Object listener) {
        if (listener == null) throw new NullPointerException("listener must not be null");
        for (Iterator<Registro> it = registros.iterator(); it.hasNext(); ) {
            Registro r = it.next();
            if ((r.valor == listener || r.filho == listener) && consulta.abrange(r.consulta)) {
                r.ativo = false;
                it.remove();
            }
        }
    }

    /** Posts what the listener has to hear when its query's result goes from r.ultimo to novo. */
    private static void avisar(final Registro r, final Object novo) {
        final Object antigo = r.ultimo;
        r.ultimo = novo;
        final String chave = r.consulta.getChave();
        if (r.valor != null) {
            if (r.ouviu && (novo == null ? antigo == null : novo.equals(antigo))) return;
            r.ouviu = true;
            postar(r, new Runnable() {
                @Override
                public void run() {
                    r.valor.onDataChange(new DataSnapshot(chave, novo));
                }
            });
            return;
        }
        final Map<String, Object> antes = Valores.filhos(antigo), depois = Valores.filhos(novo);
        for (final Map.Entry<String, Object> e : antes.entrySet()) {
            if (!depois.containsKey(e.getKey())) {
                postar(r, new Runnable() {
                    @Override
                    public void run() {
                        r.filho.onChildRemoved(new DataSnapshot(e.getKey(), e.getValue()));
                    }
                });
            }
        }
        String anterior = null;
        // No onChildMoved is ever posted; Firebase calls it when a child's place in the query
        // order changes.
        for (final Map.Entry<String, Object> e : depois.entrySet()) {
            final Object velho = antes.get(e.getKey());
            final String previo = anterior;
            if (!e.getValue().equals(velho)) {
                postar(r, new Runnable() {
                    @Override
                    public void run() {
                        DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
                        if (velho == null) r.filho.onChildAdded(snapshot, previo);
                        else r.filho.onChildChanged(snapshot, previo);
                    }
                });
            }
            anterior = e.getKey();
        }
    }

    /** Runs the callback later on the main thread, unless reset() or removeEventListener came first. */
    private static void postar(final Registro r, final Runnable callback) {
        final int g = geracao;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (g == geracao && r.ativo) callback.run();
            }
        });
    }

    /** A key that sorts after every key made before it: 8 chars of time, 12 of a counter. */
    static synchronized String novaChave() {
        ultimoTempo = Math.max(ultimoTempo, System.currentTimeMillis());
        contador++;
        char[] c = new char[20];
        long t = ultimoTempo, n = contador;
        for (int i = 7; i >= 0; i--, t >>>= 6) c[i] = CHARS_CHAVE.charAt((int) (t & 63));
        // The last 12 chars come from a counter; Firebase's push IDs use random chars there.
        for (int i = 19; i >= 8; i--, n >>>= 6) c[i] = CHARS_CHAVE.charAt((int) (n & 63));
        return new String(c);
    }
}
