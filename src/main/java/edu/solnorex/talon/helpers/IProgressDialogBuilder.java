/*
 * Shows, re-shows and hides a progress dialog and, separately, a loader.
 */
package edu.solnorex.talon.helpers;

public interface IProgressDialogBuilder {
    void show();
    void show(String message);
    void hide();
    void reshow();
    void reshow(String message);
    void loadershow();
    void loaderreshow();
    void loaderhide();
}
