// Stand-in for Firebase Realtime Database (no server here): an unchanging copy of the data at a path.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String chave;
    private final Object valor;

    DataSnapshot(String chave, Object valor) {
        this.chave = chave;
        this.valor = valor;
    }

    public String getKey() {
        return chave;
    }

    public boolean exists() {
        return valor != null;
    }

    /** The raw value: Map, String, Long, Double or Boolean (null when nothing is here). */
    public Object getValue() {
        return Valores.copiaCrua(valor);
    }

    /** The value as a String, number, Boolean or bean (filled through its setters). */
    public <T> T getValue(Class<T> valueType) {
        return Valores.converter(valor, valueType);
    }

    public DataSnapshot child(String path) {
        List<String> partes = Query.partes(path);
        Object v = valor;
        for (String parte : partes) v = Valores.filhos(v).get(parte);
        return new DataSnapshot(partes.isEmpty() ? chave : partes.get(partes.size() - 1), v);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public long getChildrenCount() {
        return Valores.filhos(valor).size();
    }

    /** The children in key order, or in the query's order for a query's result. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> r = new ArrayList<DataSnapshot>();
        for (Map.Entry<String, Object> e : Valores.filhos(valor).entrySet()) {
            r.add(new DataSnapshot(e.getKey(), e.getValue()));
        }
        return r;
    }
}
