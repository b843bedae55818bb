package com.google.android.play.core.tasks;

/**
 * Stand-in for Google Play Core's OnFailureListener, which no registry serves.
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
