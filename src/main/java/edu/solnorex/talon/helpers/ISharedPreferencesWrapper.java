/*
 * Key-value preferences with string, long and boolean reads, and writes that are batched until
 * commit.
 */
package edu.solnorex.talon.helpers;

public interface ISharedPreferencesWrapper {
    String getString(String key, String defaultValue);
    Long getLong(String key, Long defaultValue);
    Boolean getBoolean(String key, Boolean defaultValue);
    void putString(String key, String value);
    void putLong(String key, Long value);
    void remove(String key);
    void commit();
}
