package de.belmevan.milebox.milebox2.mgframework.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, one SharedPreferences file for the whole app. Initialize must run first
 * (MBApplication does it).
 *
 * Some keys are written under one type and read under another ("balance" is written as an int and
 * read as a String, "table_track_id" as a long and later an int and read as a long), so the
 * getters read the stored value whatever its type: numbers convert to one another, and any value
 * reads as its text.
 */
public class MGPrefsCacheManager {

    /**
     * Built eagerly, but mPreferences stays null until Initialize. Any read or write before that
     * throws NullPointerException.
     */
    private static MGPrefsCacheManager instance = new MGPrefsCacheManager();

    private SharedPreferences mPreferences;

    private MGPrefsCacheManager() {
    }

    public static MGPrefsCacheManager getInstance() {
        return instance;
    }

    public void Initialize(Context context) {
        mPreferences = context.getSharedPreferences("mg_prefs_cache", Context.MODE_PRIVATE);
    }

    public void putInCashe(String key, boolean value) {
        // apply() writes to disk in the background; later reads through this object already see
        // the new value.
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void putInCashe(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void putInCashe(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    /**
     * A null value removes the key.
     */
    public void putInCashe(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public boolean getBooleanFromCashe(String key, boolean defaultValue) {
        // Reading through getAll avoids the ClassCastException that the typed getters throw for a
        // key stored under another type.
        Object value = mPreferences.getAll().get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public int getIntFromCashe(String key, int defaultValue) {
        Object value = mPreferences.getAll().get(key);
        // Narrowing applies. A stored long 2147483648 reads as -2147483648, and a float 2.9 reads
        // as 2.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public long getLongFromCache(String key, long defaultValue) {
        Object value = mPreferences.getAll().get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public String getStringFromCashe(String key, String defaultValue) {
        Object value = mPreferences.getAll().get(key);
        // E.g. a stored int 250 reads as "250", and a boolean reads as "true".
        return value != null ? String.valueOf(value) : defaultValue;
    }

    public void removeCacheItem(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
