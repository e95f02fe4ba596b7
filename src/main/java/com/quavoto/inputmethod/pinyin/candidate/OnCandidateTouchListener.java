/*
 * Callbacks for a tapped candidate, one for each kind of source. Base and user picks pass the bar
 * position, while contact and date picks pass a parent view instead.
 */
package com.quavoto.inputmethod.pinyin.candidate;

import android.view.View;

import com.quavoto.inputmethod.pinyin.Word;

/**
 * What the candidate bar calls for a tapped candidate, by the candidate's source.
 */
public interface OnCandidateTouchListener {
    /**
     * PinyinIME's space key calls a method of this name with nineSoftKeyboard false.
     */
    void onTouchFromBaseWord(int activeCandNo, Word mWord, boolean nineSoftKeyboard);

    void onTouchFromUserWord(int activeCandNo, Word mWord);

    void onTouchFromContactWord(View parentView, Word mWord, boolean nineSoftKeyboard);

    void onTouchFromDateWord(View parentView, Word mWord, boolean nineSoftKeyboard);
}
