// Stand-in for Firebase Realtime Database (no server here): a path with an optional order, bounds and limit.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    final List<String> caminho;
    private List<String> campo;
    private Object inicio, fim;
    private boolean temInicio, temFim;
    private int limite;

    Query(List<String> caminho) {
        this.caminho = caminho;
    }

    private Query copia() {
        Query q = new Query(caminho);
        q.campo = campo;
        q.inicio = inicio;
        q.fim = fim;
        q.temInicio = temInicio;
        q.temFim = temFim;
        q.limite = limite;
        return q;
    }

    static List<String> partes(String path) {
        List<String> r = new ArrayList<String>();
        for (String parte : path.split("/")) {
            if (!parte.isEmpty()) r.add(parte);
        }
        return r;
    }

    /** Children are ordered (and bounded) by the value at this path under each child. */
    public Query orderByChild(String path) {
        // A second order call replaces the first here; the library throws when two orderBy calls
        // are combined.
        Query q = copia();
        q.campo = partes(path);
        return q;
    }

    /**
     * equalTo here overwrites bounds already set by startAt or endAt, which the library rejects
     * with an exception.
     */
    public Query equalTo(String value) {
        return limites(value, true, value, true);
    }

    public Query equalTo(double value) {
        return limites(value, true, value, true);
    }

    public Query equalTo(boolean value) {
        return limites(value, true, value, true);
    }

    /** A null bound means no bound there. */
    public Query startAt(String value) {
        return limites(value, value != null, fim, temFim);
    }

    public Query startAt(double value) {
        return limites(value, true, fim, temFim);
    }

    public Query endAt(String value) {
        return limites(inicio, temInicio, value, value != null);
    }

    public Query endAt(double value) {
        return limites(inicio, temInicio, value, true);
    }

    private Query limites(Object inicio, boolean temInicio, Object fim, boolean temFim) {
        Query q = copia();
        q.inicio = inicio;
        q.temInicio = temInicio;
        q.fim = fim;
        q.temFim = temFim;
        return q;
    }

    /**
     * A limit of zero or below means no limit here, since resultado applies it only when above
     * zero; the library throws IllegalArgumentException for a limit that is not positive.
     */
    public Query limitToFirst(int limit) {
        Query q = copia();
        q.limite = limit;
        return q;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.Registro r = new FirebaseDatabase.Registro();
        r.consulta = this;
        r.valor = listener;
        FirebaseDatabase.registrar(r, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.Registro r = new FirebaseDatabase.Registro();
        r.consulta = this;
        r.valor = listener;
        FirebaseDatabase.registrar(r, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.Registro r = new FirebaseDatabase.Registro();
        r.consulta = this;
        r.filho = listener;
        FirebaseDatabase.registrar(r, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.remover(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.remover(this, listener);
    }

    /** A listener is removed at the path where it was added: by the same query, or by the plain path. */
    boolean abrange(Query outra) {
        if (!caminho.equals(outra.caminho)) return false;
        if (campo == null && !temInicio && !temFim && limite == 0) return true;
        return Objects.equals(campo, outra.campo) && Objects.equals(inicio, outra.inicio) && Objects.equals(fim, outra.fim)
                && temInicio == outra.temInicio && temFim == outra.temFim && limite == outra.limite;
    }

    String getChave() {
        return caminho.isEmpty() ? null : caminho.get(caminho.size() - 1);
    }

    /** The data this query sees now: the node itself, or its matching children in query order. */
    Object resultado() {
        Object no = FirebaseDatabase.ler(caminho);
        if (campo == null && !temInicio && !temFim && limite == 0) return no;
        List<Map.Entry<String, Object>> filhos = new ArrayList<Map.Entry<String, Object>>(Valores.filhos(no).entrySet());
        if (campo != null) {
            Collections.sort(filhos, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    int c = Valores.comparar(ordem(a), ordem(b));
                    return c != 0 ? c : Valores.ORDEM_CHAVES.compare(a.getKey(), b.getKey());
                }
            });
        }
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : filhos) {
            Object v = ordem(e);
            if (temInicio && Valores.comparar(v, inicio) < 0 || temFim && Valores.comparar(v, fim) > 0) continue;
            if (limite > 0 && r.size() == limite) break;
            r.put(e.getKey(), e.getValue());
        }
        return r.isEmpty() ? null : r;
    }

    private Object ordem(Map.Entry<String, Object> filho) {
        if (campo == null) return filho.getKey();
        Object v = filho.getValue();
        for (String parte : campo) v = Valores.filhos(v).get(parte);
        return v;
    }
}
