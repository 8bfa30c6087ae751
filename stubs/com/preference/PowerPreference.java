// Stand-in for the PowerPreference library: its default file, kept in SharedPreferences.
package com.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds one shared file backed by SharedPreferences, which init must create before getDefaultFile
 * is called, or getDefaultFile throws; each put saves its single change with apply.
 */
public final class PowerPreference {
    private static Preference defaultFile;

    private PowerPreference() {
    }

    /** Called once by the application before any file is read. */
    public static void init(Context context) {
        Context app = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        defaultFile = new Preference(
                app.getSharedPreferences("power_preference", Context.MODE_PRIVATE));
    }

    public static Preference getDefaultFile() {
        if (defaultFile == null) {
            throw new IllegalStateException("PowerPreference.init(context) was not called");
        }
        return defaultFile;
    }

    public static final class Preference {
        private final SharedPreferences preferences;

        private Preference(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public boolean getBoolean(String key) {
            return getBoolean(key, false);
        }

        public boolean getBoolean(String key, boolean defaultValue) {
            return preferences.getBoolean(key, defaultValue);
        }

        public String getString(String key) {
            return getString(key, "");
        }

        public String getString(String key, String defaultValue) {
            return preferences.getString(key, defaultValue);
        }

        public Preference putBoolean(String key, boolean value) {
            preferences.edit().putBoolean(key, value).apply();
            return this;
        }

        public Preference putString(String key, String value) {
            preferences.edit().putString(key, value).apply();
            return this;
        }
    }
}
