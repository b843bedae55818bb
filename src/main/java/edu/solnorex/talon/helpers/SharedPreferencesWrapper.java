/*
 * Wraps Android SharedPreferences. Reads go straight to the preferences, while writes gather in
 * one editor that is opened on the first put or remove and applied by commit. Reads do not see
 * uncommitted changes.
 */
package edu.solnorex.talon.helpers;

import android.content.SharedPreferences;

import com.google.inject.Inject;

public class SharedPreferencesWrapper implements ISharedPreferencesWrapper {
    protected SharedPreferences preferences;
    protected SharedPreferences.Editor editor;

    @Inject
    public SharedPreferencesWrapper(SharedPreferences preferences) {
        this.preferences = preferences;
    }
    
    protected void initializeEditor() {
        // Reusing the open editor makes every write up to the next commit part of one batch.
        if (editor == null) {
            editor = preferences.edit();
        }
    }
    
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public Long getLong(String key, Long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }
    
    public Boolean getBoolean(String key, Boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
    
    public void putString(String key, String value) {
        initializeEditor();
        editor.putString(key, value);
    }

    public void putLong(String key, Long value) {
        initializeEditor();
        editor.putLong(key, value);
    }
    
    public void remove(String key) {
        initializeEditor();
        editor.remove(key);
    }
    
    public void commit() {
        // Writes synchronously, then drops the editor so the next write starts a new batch. A put
        // or remove must come first, because the editor is null until one does.
        editor.commit();
        editor = null;
    }
}
