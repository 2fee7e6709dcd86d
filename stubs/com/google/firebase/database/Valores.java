// Stand-in for Firebase Realtime Database (no server here): stored values, their order, and beans <-> maps.
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stored values are String, Long, Double, Boolean or a TreeMap (ordered by ORDEM_CHAVES) of
 * non-null stored values; an empty map is stored as nothing. Stored maps are never changed in place.
 */
final class Valores {

    private Valores() {
    }

    /** Keys that are 32-bit integers come first, in numeric order; then the others, as strings. */
    static final Comparator<String> ORDEM_CHAVES = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = inteiro(a), ib = inteiro(b);
            if (ia != null && ib != null) {
                int c = ia.compareTo(ib);
                return c != 0 ? c : a.compareTo(b);
            }
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    private static Integer inteiro(String s) {
        if (!s.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long l = Long.parseLong(s);
        return l < Integer.MIN_VALUE || l > Integer.MAX_VALUE ? null : (int) l;
    }

    /** Order of values: null, false, true, numbers, strings, maps. */
    static int comparar(Object a, Object b) {
        int ta = tipo(a), tb = tipo(b);
        if (ta != tb) return ta < tb ? -1 : 1;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int tipo(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    static TreeMap<String, Object> novoMapa() {
        return new TreeMap<String, Object>(ORDEM_CHAVES);
    }

    /** Value as stored: beans become maps of their getters, lists become maps "0", "1", ... */
    static Object paraArmazenar(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) return ((Number) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        // Characters become one-letter strings and enums go through toString(), unlike Firebase,
        // which rejects Characters and writes an enum's name().
        if (v instanceof Character || v instanceof Enum) return v.toString();
        TreeMap<String, Object> m = novoMapa();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                // Keys of any type are turned into text with String.valueOf, unlike Firebase,
                // which rejects maps whose keys are not strings.
                colocar(m, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (v instanceof Collection || v.getClass().isArray()) {
            // Java arrays are stored like lists, under keys "0", "1", ..., unlike Firebase, which
            // refuses arrays and asks for Lists.
            Object[] itens = v instanceof Collection ? ((Collection<?>) v).toArray() : caixas(v);
            for (int i = 0; i < itens.length; i++) {
                colocar(m, Integer.toString(i), itens[i]);
            }
        } else {
            // Only public getters are read, unlike Firebase, which also reads public fields and
            // honours @Exclude and @PropertyName.
            for (Method get : v.getClass().getMethods()) {
                String nome = propriedade(get.getName(), get.getReturnType() == boolean.class
                        || get.getReturnType() == Boolean.class ? "is" : null);
                if (nome != null && get.getParameterTypes().length == 0
                        && !Modifier.isStatic(get.getModifiers()) && get.getDeclaringClass() != Object.class) {
                    try {
                        colocar(m, nome, get.invoke(v));
                    } catch (Exception e) {
                        throw new RuntimeException("Não foi possível ler " + get, e);
                    }
                }
            }
        }
        return m.isEmpty() ? null : m;
    }

    private static Object[] caixas(Object array) {
        Object[] r = new Object[Array.getLength(array)];
        for (int i = 0; i < r.length; i++) r[i] = Array.get(array, i);
        return r;
    }

    private static void colocar(TreeMap<String, Object> m, String chave, Object valor) {
        Object armazenado = paraArmazenar(valor);
        if (armazenado != null) m.put(chave, armazenado);
    }

    /** "getNomeCliente" -> "nomeCliente" (also "isX" when outroPrefixo is "is"), otherwise null. */
    private static String propriedade(String metodo, String outroPrefixo) {
        String prefixo = metodo.startsWith("get") ? "get" : outroPrefixo != null && metodo.startsWith(outroPrefixo)
                ? outroPrefixo : null;
        if (prefixo == null || metodo.length() == prefixo.length()) return null;
        return minuscula(metodo.substring(prefixo.length()));
    }

    private static String minuscula(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    /** A plain copy of a stored value for getValue(): Map, String, Long, Double or Boolean. */
    static Object copiaCrua(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : filhos(v).entrySet()) r.put(e.getKey(), copiaCrua(e.getValue()));
        return r;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> filhos(Object v) {
        return v instanceof Map ? (Map<String, Object>) v : novoMapa();
    }

    /** A stored value as an object of class c; a bean gets each stored property through its setter. */
    @SuppressWarnings("unchecked")
    static <T> T converter(Object v, Class<T> c) {
        if (v == null) return null;
        if (c == Object.class || Map.class.isAssignableFrom(c)) return (T) copiaCrua(v);
        if (c == String.class) {
            if (v instanceof Map) throw falha(v, c);
            // Any stored value that is not a map turns into its text, so a stored 5 gives "5",
            // unlike Firebase, which fails on a value that is not a string.
            return (T) v.toString();
        }
        if (c == Boolean.class || c == boolean.class) {
            if (!(v instanceof Boolean)) throw falha(v, c);
            return (T) v;
        }
        if (Number.class.isAssignableFrom(c) || c.isPrimitive()) {
            if (!(v instanceof Number)) throw falha(v, c);
            Number n = (Number) v;
            if (c == Long.class || c == long.class) return (T) Long.valueOf(n.longValue());
            if (c == Integer.class || c == int.class) return (T) Integer.valueOf(n.intValue());
            if (c == Double.class || c == double.class) return (T) Double.valueOf(n.doubleValue());
            if (c == Float.class || c == float.class) return (T) Float.valueOf(n.floatValue());
            if (c == Short.class || c == short.class) return (T) Short.valueOf(n.shortValue());
            throw falha(v, c);
        }
        if (List.class.isAssignableFrom(c)) {
            List<Object> lista = new ArrayList<Object>();
            for (Object item : filhos(v).values()) lista.add(copiaCrua(item));
            return (T) lista;
        }
        if (!(v instanceof Map)) throw falha(v, c);
        T bean;
        try {
            bean = c.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(c.getName() + " precisa de um construtor sem argumentos", e);
        }
        Map<String, Object> dados = filhos(v);
        for (Method set : c.getMethods()) {
            if (!set.getName().startsWith("set") || set.getName().length() == 3
                    || set.getParameterTypes().length != 1 || Modifier.isStatic(set.getModifiers())) continue;
            // Only setters are filled; public fields are never set, unlike Firebase.
            Object valor = dados.get(minuscula(set.getName().substring(3)));
            if (valor == null) continue;
            try {
                set.invoke(bean, converter(valor, set.getParameterTypes()[0]));
            } catch (Exception e) {
                throw new RuntimeException("Não foi possível chamar " + set, e);
            }
        }
        return bean;
    }

    private static RuntimeException falha(Object v, Class<?> c) {
        return new RuntimeException("Não é possível converter " + v.getClass().getName() + " em " + c.getName());
    }
}
