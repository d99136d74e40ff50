/*
 * Reads and writes single values in named private SharedPreferences files through a lazily created
 * shared instance. Every call resolves the application context from the given one, and any
 * exception is swallowed. Reads fall back to a default, and a failed write simply does nothing.
 */
package com.sysadex.sdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    /**
     * Created on first getInstance call with double-checked locking; the field is not volatile.
     */
    public static PrefsHelper instance;

    public static PrefsHelper getInstance() {
        if (instance == null) {
            synchronized (PrefsHelper.class) {
                if (instance == null) {
                    instance = new PrefsHelper();
                }
            }
        }
        return instance;
    }

    public void putString(Context context,String name,String key ,String value) {
        try {
            SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            // commit writes synchronously and its boolean result is ignored, so a failed write is
            // silent.
            editor.commit();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns 0 when the key is missing or on any exception, such as a ClassCastException when the
     * key holds a non-int value.
     */
    public int getInt2(Context context, String name, String key) {
        int def = 0;
        try {
            return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, def);
        } catch (Exception ex) {
            return def;
        }
    }

    /**
     * Returns "" when the key is missing or on any exception, so a stored empty string and an
     * absent key look the same.
     */
    public String getString2(Context context, String name, String key) {
        String def = "";
        try {
            return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, def);
        } catch (Exception ex) {
            return def;
        }
    }
}
