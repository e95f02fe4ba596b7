/*
 * Holds, for the whole process, one shared set of sizes taken from the screen and the text of the
 * current input. PinyinIME calls initFromDisplay in its onCreate before any view reads a size, so
 * every size stays 0 until then. The builder of entered codes is the same object for the life of
 * the instance. PinyinIME appends to it and trims it in step with the nine-key flags.
 */
package com.quavoto.inputmethod.pinyin;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The sizes taken from the display, and the codes and pinyin of the input under way.
 */
public class Environment {
    public static final String TAG = "PinyinIME";

    private static Environment mInstance;

    private int mScreenWidth;
    private int mSkbHeight;
    private int m9SkbHeight;
    private int mEmojiPicIconWidth;
    /** Every code typed since input began, as the user dictionary stores them. */
    private final StringBuilder mEnterCodes = new StringBuilder();
    /** The spelling shown when the first full-keyboard candidate of a sentence was picked. */
    private String mPinyin26 = "";
    /** The nine-key pinyin after the fixed part. */
    private String mEnterPinyin = "";

    /**
     * Created on the first call, and every later call returns that one instance, so its state
     * lasts as long as the process.
     */
    public static Environment getInstance() {
        if (mInstance == null) {
            mInstance = new Environment();
        }
        return mInstance;
    }

    /**
     * The full keyboard takes 2/5 of the screen height, the nine-key 9/20 and an emoji cell a
     * sixth of the width.
     */
    public void initFromDisplay(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        // Integer division truncates. A 1920-pixel-high screen gives 768 here and 864 for the
        // nine-key, and a 1080-pixel-wide one gives emoji cells of 180.
        mSkbHeight = dm.heightPixels * 2 / 5;
        m9SkbHeight = dm.heightPixels * 9 / 20;
        mEmojiPicIconWidth = dm.widthPixels / 6;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getSkbHeight() {
        return mSkbHeight;
    }

    public int get9SkbHeight() {
        return m9SkbHeight;
    }

    public int getEmojiPicIconWidth() {
        return mEmojiPicIconWidth;
    }

    public StringBuilder getEnterCodes() {
        return mEnterCodes;
    }

    public void setEnterCodes(String codes) {
        // Clears and refills the builder instead of replacing it, so builders already handed out
        // by getEnterCodes see the new text.
        mEnterCodes.setLength(0);
        mEnterCodes.append(codes);
    }

    public String getPinyin26() {
        return mPinyin26;
    }

    public void setPinyin26(String pinyin26) {
        mPinyin26 = pinyin26;
    }

    public void setEnterPinyin(String enterPinyin) {
        mEnterPinyin = enterPinyin;
    }
}
