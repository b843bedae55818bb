package com.google.android.play.core.tasks;

/**
 * Stand-in for Google Play Core's OnSuccessListener, which no registry serves.
 */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
