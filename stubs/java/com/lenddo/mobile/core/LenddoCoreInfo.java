// Stand-in for the maker's core SDK class of this name (not available here): settings lookup and the shared theme.
package com.lenddo.mobile.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import dalmevel.lenddo.com.verifimelib.models.Theme;

/**
 * Settings of the library: values the stand-ins stored themselves, else the host app's manifest
 * meta-data; also holds the theme shared by all screens.
 */
public class LenddoCoreInfo {

    private static final String PREFS = "lenddo_core_info";
    private static Context applicationContext;
    private static Theme theme = new Theme();

    /**
     * Returns the stored value of key, else the manifest meta-data value, else null.
     */
    public static String getCoreInfo(Context context, String key) {
        applicationContext = context.getApplicationContext();
        String stored = prefs(context).getString(key, null);
        if (stored != null) {
            return stored;
        }
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    static void putCoreInfo(Context context, String key, String value) {
        applicationContext = context.getApplicationContext();
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * The application context remembered from the last call that had one.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static Theme getTheme() {
        return theme;
    }

    public static void setTheme(Theme newTheme) {
        theme = newTheme;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
