/*
 * Keeps the composing state of one nine-key input in a single shared instance that PinyinIME and
 * the candidate handling both change. The builders are handed out live, so callers append to them
 * and trim them in place. reset must run between inputs so that all of them empty together.
 */
package com.quavoto.inputmethod.pinyin.candidate;

/**
 * The state of one nine-key input: the codes entered, the pinyin fixed by the picks so far, the
 * side bar's choice, the flags and the sentence chosen so far.
 */
public class FlagProcessor {
    private static FlagProcessor mInstance;

    /**
     * Every code typed, in order; PinyinIME counts the fixed part of it by the letters of
     * mFinalComposing.
     */
    private final StringBuilder mKeyCodeEnter = new StringBuilder();
    /**
     * Pinyin fixed so far, with ' between syllables; PinyinIME strips the apostrophes before
     * counting.
     */
    private final StringBuilder mFinalComposing = new StringBuilder();
    private String mChoicePy = "";
    private boolean mChosen26;
    private boolean mComposing;
    /**
     * The nine-key sentence that the composing text shows ahead of the unfixed spelling.
     */
    private String mSelectedWord = "";

    public static FlagProcessor shareInstance() {
        if (mInstance == null) {
            mInstance = new FlagProcessor();
        }
        return mInstance;
    }

    public StringBuilder getKeyCodeEnter() {
        return mKeyCodeEnter;
    }

    public StringBuilder getFinalComposing() {
        return mFinalComposing;
    }

    /**
     * Returns the builder so that calls can be chained.
     */
    public StringBuilder appendComposing(String pinyin) {
        return mFinalComposing.append(pinyin);
    }

    public void resetFinalComposing() {
        mFinalComposing.setLength(0);
    }

    public String getChoicePy() {
        return mChoicePy;
    }

    public void resetChoicePy() {
        mChoicePy = "";
    }

    public boolean isChosen26() {
        return mChosen26;
    }

    public void setChosen26(boolean chosen26) {
        mChosen26 = chosen26;
    }

    public void setComposing(boolean composing) {
        mComposing = composing;
    }

    public String getSelectedWord() {
        return mSelectedWord;
    }

    public void setSelectedWord(String selectedWord) {
        mSelectedWord = selectedWord;
    }

    /** Back to no input. */
    public void reset() {
        mKeyCodeEnter.setLength(0);
        resetFinalComposing();
        resetChoicePy();
        mChosen26 = false;
        mComposing = false;
        mSelectedWord = "";
    }
}
