// Stand-in for android.arch.lifecycle ViewModelStore 1.1.1 (not served): keeps the ViewModels of one owner by key; clear() ends them all.
package android.arch.lifecycle;

import java.util.HashMap;

public class ViewModelStore {

    private final HashMap<String, ViewModel> modelos = new HashMap<>();

    final void put(String chave, ViewModel modelo) {
        ViewModel antigo = modelos.put(chave, modelo);
        if (antigo != null) {
            antigo.onCleared();
        }
    }

    final ViewModel get(String chave) {
        return modelos.get(chave);
    }

    public final void clear() {
        for (ViewModel modelo : modelos.values()) {
            modelo.onCleared();
        }
        modelos.clear();
    }
}
