// Stand-in for Firebase Storage (no server here): hears how far an upload has got.
package com.google.firebase.storage;

public interface OnProgressListener<T> {

    void onProgress(T snapshot);
}
