// Stand-in for Firebase Storage's OnPausedListener (not served here).
package com.google.firebase.storage;

public interface OnPausedListener<T> {
    void onPaused(T snapshot);
}
