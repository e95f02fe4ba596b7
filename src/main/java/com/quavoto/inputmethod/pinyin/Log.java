/*
 * Forwards debug messages to Android's logcat under the given tag.
 */
package com.quavoto.inputmethod.pinyin;

/**
 * Debug logging for the input method.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
