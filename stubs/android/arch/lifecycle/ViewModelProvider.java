// Stand-in for android.arch.lifecycle ViewModelProvider 1.1.1 (not served): hands out the store's ViewModel of a class, making it with the Factory the first time.
package android.arch.lifecycle;

public class ViewModelProvider {

    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    private final ViewModelStore store;
    private final Factory factory;

    public ViewModelProvider(ViewModelStore store, Factory factory) {
        this.store = store;
        this.factory = factory;
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(Class<T> modelClass) {
        String chave = ViewModelProvider.class.getName() + ":" + modelClass.getName();
        ViewModel modelo = store.get(chave);
        if (modelClass.isInstance(modelo)) {
            return (T) modelo;
        }
        T novo = factory.create(modelClass);
        store.put(chave, novo);
        return novo;
    }
}
