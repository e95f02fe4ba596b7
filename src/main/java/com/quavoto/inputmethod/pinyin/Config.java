/*
 * Reads int settings from the app-private "config" preferences file. A key that was never written
 * comes back as -1, so callers must treat -1 as unset.
 */
package com.quavoto.inputmethod.pinyin;

import android.content.Context;

/**
 * Saved settings of the input method.
 */
public class Config {

    private static final String CONFIG_SP = "config";

    /**
     * The int saved under key, or -1 when none is saved.
     */
    public static int getIntValue(Context context, String key) {
        return context.getSharedPreferences(CONFIG_SP, Context.MODE_PRIVATE).getInt(key, -1);
    }
}
