/*
 * Small key-value store kept in the app's private storage (SharedPreferences of the given name);
 * the SDK keeps the autologin credentials in it.
 */
package com.brasavo.smarty.sdk.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DataStore {

    /**
     * Collects changes that are written together by commit.
     */
    public static class Editor {
        private final SharedPreferences.Editor editor;

        private Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public void putString(String key, String value) {
            editor.putString(key, value);
        }

        public void putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
        }

        public void remove(String key) {
            editor.remove(key);
        }

        public boolean commit() {
            return editor.commit();
        }
    }

    private final SharedPreferences preferences;

    public DataStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public Editor edit() {
        return new Editor(preferences.edit());
    }
}
