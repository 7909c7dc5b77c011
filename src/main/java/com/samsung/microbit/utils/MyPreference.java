/*
 * Wraps the app's default SharedPreferences. Each getInstace call builds a new wrapper, and
 * putString writes one key with apply(), which stores the value in the background and reports no
 * failure.
 */
package com.samsung.microbit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用的偏好设置
 */
public class MyPreference {

    private final SharedPreferences preferences;

    private MyPreference(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static MyPreference getInstace(Context context) {
        return new MyPreference(context);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
