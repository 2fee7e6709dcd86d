// Stand-in for android.arch.lifecycle LiveData 1.1.1 (not served): holds a value and hands each new one to the observers whose owner is at least STARTED; an observer goes away when its owner is destroyed.
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public abstract class LiveData<T> {

    private final LinkedHashMap<Observer<? super T>, Vinculo> observadores = new LinkedHashMap<>();
    private T valor;
    private int versao = -1;
    private int ativos;

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        // Repeating an observer is silently ignored here even with another owner, where the
        // library throws IllegalArgumentException.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || observadores.containsKey(observer)) {
            return;
        }
        Vinculo vinculo = new Vinculo(owner, observer);
        observadores.put(observer, vinculo);
        owner.getLifecycle().addObserver(vinculo);
    }

    public void removeObserver(Observer<? super T> observer) {
        Vinculo vinculo = observadores.remove(observer);
        if (vinculo != null) {
            vinculo.dono.getLifecycle().removeObserver(vinculo);
            vinculo.mudarAtivo(false);
        }
    }

    public T getValue() {
        return valor;
    }

    public boolean hasActiveObservers() {
        return ativos > 0;
    }

    protected void setValue(T value) {
        versao++;
        valor = value;
        for (Vinculo vinculo : new ArrayList<>(observadores.values())) {
            vinculo.entregar();
        }
    }

    /**
     * Every post here sets its own value in turn; the library keeps one pending value, so quick
     * posts deliver only the last.
     */
    protected void postValue(final T value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setValue(value);
            }
        });
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }

    private class Vinculo implements GenericLifecycleObserver {
        final LifecycleOwner dono;
        final Observer<? super T> observer;
        boolean ativo;
        int ultimaVersao = -1;

        Vinculo(LifecycleOwner dono, Observer<? super T> observer) {
            this.dono = dono;
            this.observer = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            Lifecycle.State estado = dono.getLifecycle().getCurrentState();
            if (estado == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
            } else {
                mudarAtivo(estado.isAtLeast(Lifecycle.State.STARTED));
            }
        }

        void mudarAtivo(boolean novo) {
            if (novo == ativo) {
                return;
            }
            ativo = novo;
            ativos += novo ? 1 : -1;
            if (novo && ativos == 1) {
                onActive();
            } else if (!novo && ativos == 0) {
                onInactive();
            }
            if (novo) {
                entregar();
            }
        }

        void entregar() {
            if (!ativo || ultimaVersao >= versao) {
                return;
            }
            ultimaVersao = versao;
            observer.onChanged(valor);
        }
    }
}
