// Stand-in for android.arch.lifecycle ViewModel 1.1.1 (not served): state kept in a ViewModelStore, told by onCleared() when it is dropped.
package android.arch.lifecycle;

public abstract class ViewModel {

    protected void onCleared() {
    }
}
