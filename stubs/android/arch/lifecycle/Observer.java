// Stand-in for android.arch.lifecycle Observer 1.1.1 (not served): receives the values of a LiveData.
package android.arch.lifecycle;

public interface Observer<T> {

    void onChanged(T t);
}
