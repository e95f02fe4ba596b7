package com.quavoto.inputmethod.pinyin.candidate;

/**
 * The state of one nine-key input: the codes entered, the pinyin fixed by the picks so far, the
 * side bar's choice, the flags and the sentence chosen so far.
 */
public class FlagProcessor {
    private static FlagProcessor mInstance;

    private final StringBuilder mKeyCodeEnter = new StringBuilder();
    private final StringBuilder mFinalCompsins = new StringBuilder();
    private String mChoicePy = "";
    private boolean mChooesed26;
    private boolean mComposing;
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

    public StringBuilder getFinalCompsins() {
        return mFinalCompsins;
    }

    public StringBuilder appendComposing(String pinyin) {
        return mFinalCompsins.append(pinyin);
    }

    public void resetFinalComposing() {
        mFinalCompsins.setLength(0);
    }

    public String getChoicePy() {
        return mChoicePy;
    }

    public void resetChoicePy() {
        mChoicePy = "";
    }

    public boolean isChooesed26() {
        return mChooesed26;
    }

    public void setChooesed26(boolean chooesed26) {
        mChooesed26 = chooesed26;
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
        mChooesed26 = false;
        mComposing = false;
        mSelectedWord = "";
    }
}
