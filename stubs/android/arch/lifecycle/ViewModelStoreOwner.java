// Stand-in for android.arch.lifecycle ViewModelStoreOwner 1.1.1 (not served): whatever holds a ViewModelStore (FragmentActivity, Fragment).
package android.arch.lifecycle;

public interface ViewModelStoreOwner {

    ViewModelStore getViewModelStore();
}
