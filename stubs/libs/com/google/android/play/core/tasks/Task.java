package com.google.android.play.core.tasks;

/**
 * Stand-in for Google Play Core's Task, which no registry serves. It is complete from the start
 * and succeeds, so a success listener is called as it is added.
 */
public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        listener.onSuccess(result);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        // The listener is dropped; Play Core calls it on failure.
        return this;
    }
}
