/*
 * Shows one emoji as text in a cell of the emoji grid.
 */
package com.quavoto.inputmethod.pinyin.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows one emoji text in a cell of the emoji size.
 */
public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiconSize(int pixels) {
        // These are minimums only: the cell is at least this many pixels square and grows if the
        // text needs more room.
        setMinimumWidth(pixels);
        setMinimumHeight(pixels);
    }
}
