// Stand-in for android.arch.lifecycle (1.1.1, not served), the class that support library 28 calls.
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
