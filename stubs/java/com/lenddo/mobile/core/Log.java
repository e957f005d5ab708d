// Stand-in for the maker's core SDK class of this name (not available here): logging onto android.util.Log.
package com.lenddo.mobile.core;

/**
 * Debug and error logging, passed straight to android.util.Log.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
