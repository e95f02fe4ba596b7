/*
 * Shows the hua emoji in a three-column grid and reloads them from the emoji table when the change
 * flag in emoji_sp is set. The adapter receives this layout and commits a tapped emoji through
 * input, which hands the text to the IME's commit. A static helper draws a view into a PNG file.
 */
package com.quavoto.inputmethod.pinyin.emoji.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.quavoto.inputmethod.pinyin.PinyinIME;
import com.quavoto.inputmethod.pinyin.db.operater.EmojiOperater;
import com.quavoto.inputmethod.pinyin.emoji.adapter.EmojiPicAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The emoji page: the hua emoji in a grid. A tap commits an emoji through the IME.
 */
public class EmojiPagerLayout extends FrameLayout {
    private final PinyinIME.UpdateUIListener mUpdateUI;
    private final GridView mGrid;
    private EmojiPicAdapter mAdapter;

    public EmojiPagerLayout(Context context, PinyinIME.UpdateUIListener updateUI) {
        super(context);
        mUpdateUI = updateUI;
        mGrid = new GridView(context);
        mGrid.setNumColumns(3);
        addView(mGrid);
        // Loads the grid at once, since mAdapter is still null.
        refresh();
    }

    /**
     * Reloads the emoji when the hua set has changed (emoji_hua_change); else redraws them, so a
     * lock that a share removed goes.
     */
    public void refresh() {
        SharedPreferences sp = getContext().getSharedPreferences("emoji_sp", Context.MODE_PRIVATE);
        if (mAdapter == null || sp.getBoolean("emoji_hua_change", false)) {
            // The flag is cleared with a synchronous commit before the reload, so later refreshes
            // only redraw until the flag is set again.
            sp.edit().putBoolean("emoji_hua_change", false).commit();
            mAdapter = new EmojiPicAdapter(getContext(),
                    EmojiOperater.shareInstance(getContext()).getEmojiListByType("emoji_type_hua"), this);
            mGrid.setAdapter(mAdapter);
        } else {
            // Rebinds the existing cells without reading the table again.
            mAdapter.notifyDataSetChanged();
        }
    }

    public void input(String text) {
        mUpdateUI.commit(text);
    }

    /**
     * Draws the view, measured for its current text, into a new PNG in the app's files.
     */
    public static void saveViewBitmap(Context context, View view) {
        // UNSPECIFIED lets the view take its natural size for its text. The layout call then gives
        // it the width and height the bitmap is built from.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Named by the current millisecond, so each save makes a new file in the app's private
        // files directory.
        File file = new File(context.getFilesDir(), "emoji_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write is only printed, and the caller is not told.
            e.printStackTrace();
        }
    }
}
