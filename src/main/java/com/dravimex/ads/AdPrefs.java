package com.dravimex.ads;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * The ad library's shared state: its context, the app's key and what the ad server last said of
 * this app.
 */
final class AdPrefs {
    /**
     * Null until setContext is called.
     */
    private static Context context;
    private static boolean restricted;

    private AdPrefs() {
    }

    static void setContext(Context appContext) {
        context = appContext;
    }

    static Context getContext() {
        return context;
    }

    static String getKey() {
        return AdConfig.getApiKey();
    }

    static boolean isRestricted() {
        return restricted;
    }

    static void setRestricted(boolean isRestricted) {
        restricted = isRestricted;
    }

    /**
     * Returns the strings of the named JSON array, or null when the answer has none.
     */
    static String[] getStringArray(String name, JSONObject json) {
        // A missing name gives null. A present but empty array gives an empty array.
        JSONArray array = json.optJSONArray(name);
        if (array == null) {
            return null;
        }
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            // Each entry is returned in its string form.
            values[i] = array.optString(i);
        }
        return values;
    }

    /**
     * Deletes every file in the folder, and the folder itself.
     */
    static void clearDirectory(File dir) {
        // listFiles gives null for a missing folder or a plain file; then only the final delete is
        // tried.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    clearDirectory(file);
                } else {
                    // Delete results are not checked, so a file that stays keeps its folder from
                    // being deleted too.
                    file.delete();
                }
            }
        }
        dir.delete();
    }
}
