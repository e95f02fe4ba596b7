/*
 * Runs the pinyin keyboard service. Each digit or letter key adds a code to both the nine-key
 * flags and the shared entered codes, then decode rebuilds the candidate list from the codes not
 * yet fixed and the bar redraws it. Picks come back through the UpdateUIListener, which fixes
 * hanzi, commits text or resets to idle. The codes and flags live in the FlagProcessor and
 * Environment singletons, so every reset clears both together. onCreate must run before
 * onCreateInputView, which reads the sizes onCreate sets and needs the candidate handler it
 * builds.
 */
package com.quavoto.inputmethod.pinyin;

import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavoto.inputmethod.pinyin.candidate.CandidateTouchImpl;
import com.quavoto.inputmethod.pinyin.candidate.FlagProcessor;
import com.quavoto.inputmethod.pinyin.candidate.NineCandidateView;
import com.quavoto.inputmethod.pinyin.db.operater.UserDictOperater;
import com.quavoto.inputmethod.pinyin.decoder.PinyinDecoder;
import com.quavoto.inputmethod.pinyin.emoji.EmojiTask;
import com.quavoto.inputmethod.pinyin.emoji.layout.EmojiPagerLayout;
import com.quavoto.inputmethod.pinyin.enums.ChoosedState;
import com.quavoto.inputmethod.pinyin.enums.ImeState;

import java.util.ArrayList;
import java.util.List;

/**
 * The input method. Digits 2-9 type nine-key codes and letters full-keyboard codes; the candidate
 * bar shows what the codes not yet fixed decode to, and CandidateTouchImpl handles the picks.
 */
public class PinyinIME extends InputMethodService {

    /**
     * The candidates. Item 0 is the composing text, which the bar does not draw.
     */
    public static class DecodingInfo {
        /**
         * After decode, index 0 is the composing Word, so bar position p is list index p + 1.
         * After a reset the list is empty.
         */
        public final List<Word> mCandidatesList = new ArrayList<Word>();

        public boolean isCandidatesListEmpty() {
            // A single item is only the composing text, so that counts as empty too.
            return mCandidatesList.size() <= 1;
        }
    }

    /**
     * What the candidate handling asks of the IME.
     */
    public interface UpdateUIListener {
        void commit(String text);

        /** 1: the display, 2: the whole spelling, 3: the sentence chosen so far. */
        String onCallbackComposing(int type);

        /** Fixes candidate n (full keyboard), or with -1 decodes again what is not fixed. */
        void chooseAndUpdateCandidate(int activeCandNo);

        boolean candoCommit();

        void onResetToIdleState(boolean resetInlineText);

        void onCallbackResetQwertyKeyboard();

        void onCallbackUpdateState();

        void onCallbackUpdateClickState(ChoosedState state);

        ChoosedState onCallbackClickState();

        void onShowSlidBar();

        void showSoftKeyboard();

        void updateComposingView(boolean show);
    }

    private final DecodingInfo mDecInfo = new DecodingInfo();
    private final PinyinDecoder mDecoder = new PinyinDecoder();
    private final FlagProcessor mFlags = FlagProcessor.shareInstance();
    private final UpdateUIListener mUpdateUI = new UpdateUI();
    /** The hanzi fixed by full-keyboard picks. */
    private final StringBuilder mFixedHanzi = new StringBuilder();
    private CandidateTouchImpl mCandidateTouch;
    private NineCandidateView mCandidateView;
    private TextView mComposingView;
    private EmojiPagerLayout mEmojiPage;
    /**
     * Only stored here and handed back; the candidate handling sets it and reads it through the
     * listener.
     */
    private ChoosedState mClickState = ChoosedState.STATE_NONE;
    /**
     * True when the last code typed was a digit. It picks the nine-key or full-keyboard path in
     * decoding, in spelling and for the space key, so the mode can switch with every key.
     */
    private boolean mNineKey;

    @Override
    public void onCreate() {
        super.onCreate();
        Environment.getInstance().initFromDisplay(this);
        // The candidate handler must exist before resetToIdle, which calls into it. The candidate
        // view is still null, so this first reset draws nothing.
        mCandidateTouch = new CandidateTouchImpl();
        mCandidateTouch.init(mUpdateUI, this);
        resetToIdle();
        EmojiTask.getNewData(this);
    }

    @Override
    public View onCreateInputView() {
        Environment env = Environment.getInstance();
        LinearLayout view = new LinearLayout(this);
        view.setOrientation(LinearLayout.VERTICAL);
        mComposingView = new TextView(this);
        mCandidateView = new NineCandidateView(this, null);
        mCandidateView.initialize(mCandidateTouch);
        mEmojiPage = new EmojiPagerLayout(this, mUpdateUI);
        view.addView(mComposingView);
        // The bar is a quarter of the full keyboard's height and the emoji page the full height,
        // both from the sizes set in onCreate.
        view.addView(mCandidateView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, env.getSkbHeight() / 4));
        view.addView(mEmojiPage, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, env.getSkbHeight()));
        // The views exist only from here on, so this draws whatever state the earlier resets left.
        showCandidates();
        return view;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // Reloads or redraws the emoji grid on every start, which is how an emoji unlocked by a
        // share since the last start shows up.
        mEmojiPage.refresh();
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        // Drops every code and candidate when the field closes, so the next field starts idle.
        resetToIdle();
        mCandidateTouch.hideDatePopupWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 0 marks a key that is neither 2-9 nor a-z; digits 0 and 1 and all other keys fall
        // through to the checks below.
        char code = 0;
        if (keyCode >= KeyEvent.KEYCODE_2 && keyCode <= KeyEvent.KEYCODE_9) {
            // For example, KEYCODE_5 gives '2' + 3 = '5'.
            code = (char) ('2' + keyCode - KeyEvent.KEYCODE_2);
        } else if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            code = (char) ('a' + keyCode - KeyEvent.KEYCODE_A);
        }
        StringBuilder codes = mFlags.getKeyCodeEnter();
        StringBuilder enterCodes = Environment.getInstance().getEnterCodes();
        if (code != 0) {
            // The mode follows the latest key and is set before decode reads it.
            mNineKey = Character.isDigit(code);
            codes.append(code);
            // Both builders grow here and shrink under DEL by one character each, so they stay the
            // same length.
            enterCodes.append(code);
            decode();
            return true;
        }
        // With nothing being composed, DEL, space and any other key go to the system as usual.
        if (codes.length() == 0) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            codes.setLength(codes.length() - 1);
            enterCodes.setLength(enterCodes.length() - 1);
            if (codes.length() == 0) {
                // Deleting the last code ends the input through the same full reset a commit uses.
                resetToIdle();
            } else {
                decode();
            }
            return true;
        }
        // Space picks the highlighted candidate only on the full keyboard, and only when there is
        // one besides the composing text. The bar position is one less than the list index, hence
        // the + 1.
        if (keyCode == KeyEvent.KEYCODE_SPACE && !mNineKey && !mDecInfo.isCandidatesListEmpty()) {
            int activeCandNo = mCandidateView.getActiveCandidatePosInPage();
            mCandidateTouch.onTouchFromBaseWord(activeCandNo,
                    mDecInfo.mCandidatesList.get(activeCandNo + 1), false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The codes not yet fixed: the nine-key keeps every code and fixes as many as the fixed
     * pinyin has letters; the full keyboard drops the letters of each pick.
     */
    private String unfixedCodes() {
        String codes = mFlags.getKeyCodeEnter().toString();
        // Apostrophes separate syllables and stand for no code. For example, codes "64426" with
        // fixed pinyin "ni'" give fixed = 2, so "426" is returned. The min keeps the substring in
        // range when the fixed pinyin has more letters than there are codes.
        int fixed = mFlags.getFinalComposing().toString().replace("'", "").length();
        return codes.substring(Math.min(fixed, codes.length()));
    }

    /**
     * The decoder's candidates for the codes not yet fixed, with the user words and contacts put
     * first, after the composing text.
     */
    private void decode() {
        // Sets idle or input from the entered codes first, so the candidate handler has the
        // current state before the new list arrives.
        updateState();
        String codes = unfixedCodes();
        // A null result is allowed and leaves only the composing item in the list.
        List<Word> candidates = UserDictOperater.shareInstance(this)
                .getUserItemsByDelRepeatCandidate(codes, null, mDecoder.decode(codes, mNineKey));
        mDecInfo.mCandidatesList.clear();
        // Item 0 carries the display text (type 1) as its hanzi and the whole spelling (type 2) as
        // its pinyin; the composing view shows its hanzi.
        Word composing = new Word();
        composing.setsHanz(mUpdateUI.onCallbackComposing(1));
        composing.setsPinyin(mUpdateUI.onCallbackComposing(2));
        mDecInfo.mCandidatesList.add(composing);
        if (candidates != null) {
            mDecInfo.mCandidatesList.addAll(candidates);
        }
        showCandidates();
    }

    /**
     * Draws the list into the composing text and the first page of the bar. Before
     * onCreateInputView the views are null and this returns at once; the view's creation then
     * draws the state.
     */
    private void showCandidates() {
        if (mCandidateView == null) {
            return;
        }
        List<Word> list = mDecInfo.mCandidatesList;
        mComposingView.setText(list.isEmpty() ? "" : list.get(0).getsHanz());
        mCandidateView.setDecodingInfo(mDecInfo);
        mCandidateView.showPage(0, true);
    }

    private void updateState() {
        // Only two states are set here: idle when no codes are entered, input otherwise.
        boolean idle = Environment.getInstance().getEnterCodes().length() == 0;
        mCandidateTouch.setImeState(idle ? ImeState.STATE_IDLE : ImeState.STATE_INPUT);
    }

    private void resetToIdle() {
        // Clears together the flags, the entered codes, the fixed hanzi, the handler's result word
        // and the list, since each of them feeds decode and the composing text.
        mFlags.reset();
        Environment.getInstance().setEnterCodes("");
        mFixedHanzi.setLength(0);
        mCandidateTouch.resetResultWord();
        mDecInfo.mCandidatesList.clear();
        updateState();
        showCandidates();
    }

    private class UpdateUI implements UpdateUIListener {

        /**
         * Does nothing when no field is bound. The 1 puts the cursor after the committed text.
         */
        @Override
        public void commit(String text) {
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.commitText(text, 1);
            }
        }

        /**
         * Type 2 spells every entered code. Otherwise the chosen part is the selected sentence on
         * the nine-key, or the fixed hanzi on the full keyboard. Type 3 returns that part alone.
         * Any other type appends the spelling of the unfixed codes, so fixed "你" with "hao"
         * unfixed gives "你" followed by the spelling of "hao".
         */
        @Override
        public String onCallbackComposing(int type) {
            if (type == 2) {
                return mDecoder.spell(Environment.getInstance().getEnterCodes().toString(), mNineKey);
            }
            String chosen = mNineKey ? mFlags.getSelectedWord() : mFixedHanzi.toString();
            return type == 3 ? chosen : chosen + mDecoder.spell(unfixedCodes(), mNineKey);
        }

        @Override
        public void chooseAndUpdateCandidate(int activeCandNo) {
            // A non-negative value is a bar position, so the hanzi is read from list index
            // activeCandNo + 1. It must be read before decode rebuilds the list.
            if (activeCandNo >= 0) {
                mFixedHanzi.append(mDecInfo.mCandidatesList.get(activeCandNo + 1).getsHanz());
            }
            decode();
        }

        @Override
        public boolean candoCommit() {
            // True once fixed pinyin covers every code, so nothing is left to decode.
            return unfixedCodes().isEmpty();
        }

        /** Every reset ends the input the same way, after a stored word or not. */
        @Override
        public void onResetToIdleState(boolean resetInlineText) {
            resetToIdle();
        }

        @Override
        public void onCallbackResetQwertyKeyboard() {
            // The same full reset as onResetToIdleState.
            resetToIdle();
        }

        @Override
        public void onCallbackUpdateState() {
            updateState();
        }

        @Override
        public void onCallbackUpdateClickState(ChoosedState state) {
            mClickState = state;
        }

        @Override
        public ChoosedState onCallbackClickState() {
            return mClickState;
        }

        /** This keyboard has no side bar: the composing text shows the pinyin. */
        @Override
        public void onShowSlidBar() {
        }

        @Override
        public void showSoftKeyboard() {
            // Asks the service to check again whether the input view should be shown.
            updateInputViewShown();
        }

        @Override
        public void updateComposingView(boolean show) {
            // Null until onCreateInputView runs.
            if (mComposingView != null) {
                mComposingView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }
}
