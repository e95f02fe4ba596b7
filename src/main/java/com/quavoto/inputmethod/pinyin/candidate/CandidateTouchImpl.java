/*
 * Handles taps on candidate words in a pinyin input method: base dictionary words, user words,
 * contact words and date or time words. For base words on the full keyboard, a pick is committed
 * straight away or chosen, then committed once candoCommit reports true. On the nine-key keyboard,
 * each pick adds its pinyin to the fixed spelling in FlagProcessor and its hanzi to preStr, and
 * the whole sentence is committed once the fixed spelling covers every entered key. Every stored
 * user word goes through addUserWord and the Handler, whose message writes the word to the
 * database and then resets input to idle. Contact and date picks share one lazily built popup
 * whose buttons commit their own label text. init must run first, and setImeState supplies the
 * state that the base-word path branches on.
 */
package com.quavoto.inputmethod.pinyin.candidate;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.quavoto.inputmethod.pinyin.Environment;
import com.quavoto.inputmethod.pinyin.Log;
import com.quavoto.inputmethod.pinyin.PinyinIME;
import com.quavoto.inputmethod.pinyin.R;
import com.quavoto.inputmethod.pinyin.UserTools;
import com.quavoto.inputmethod.pinyin.Utils;
import com.quavoto.inputmethod.pinyin.Word;
import com.quavoto.inputmethod.pinyin.enums.Candidate_source;
import com.quavoto.inputmethod.pinyin.enums.ChoosedState;
import com.quavoto.inputmethod.pinyin.enums.ImeState;
import com.quavoto.inputmethod.pinyin.user.UserProcessor;

public class CandidateTouchImpl implements OnCandidateTouchListener {
    /**
     * UI callback used for commits, state changes and composing queries; onCallbackComposing(1),
     * (2) and (3) each return a different composing string (display, spelling, sentence to
     * commit).
     */
    private PinyinIME.UpdateUIListener mUpdateUI;
    /**
     * One popup shared by contact and date picks; built once in initPopupDialog and then reused,
     * with its height set on every show.
     */
    private PopupWindow mDialog;
    /**
     * btn1 holds the contact name or the short date or time form; btn2 to btn4 hold phone entries
     * or longer formats.
     */
    private Button btn1, btn2, btn3, btn4;
    private ImageView line1,line2,line3;
    /**
     * Cleared after every full-keyboard pick and by resetResultWord; on the nine-key path it grows
     * with each pick until the sentence is committed.
     */
    private String preStr = "";//为点完当前句子前面汉字的整个汉字
    private Context mContext;
    private FlagProcessor mFlagProcessor;
    private UserProcessor mUserProcessor;
    /**
     * Set only through setImeState; while it is null, nine-key taps do nothing and full-keyboard
     * taps take the non-composing branch.
     */
    private ImeState imeState;

    /**
     * Chooses between direct commit, partial choice and sentence commit from the keyboard type,
     * imeState and how much of the entered keys the picked word's pinyin covers.
     */
    @Override
    public void onTouchFromBaseWord(int activeCandNo, Word mWord,
                                    boolean nineSoftKeyboard) {
        if (!nineSoftKeyboard) {
            // In the composing state the word's hanzi is committed as it is and input goes back to
            // idle; no user word is stored on this path.
            if (imeState == ImeState.STATE_COMPOSING) {
                mUpdateUI.commit(mWord.getsHanz());
                mUpdateUI.onResetToIdleState(false);
                resetResultWord();
            } else {
                mUpdateUI.onCallbackComposing(2);
                // The displayed composing text is saved to Environment only on the first pick; the
                // chosen26 flag keeps later picks from overwriting it, so the stored user word
                // gets the sentence's full spelling.
                String composingDis = mUpdateUI.onCallbackComposing(1);
                if (!mFlagProcessor.isChosen26()) {
                    mFlagProcessor.setChosen26(true);
                    Environment.getInstance().setPinyin26(composingDis);
                }

                String pinyin = mWord.getsPinyin();
                // Apostrophes are removed before counting, so each letter matches one entered key
                // code; for example "ni'hao" becomes "nihao" and the first 5 key codes are
                // dropped.
                if (!TextUtils.isEmpty(pinyin)) {
                    pinyin = pinyin.replaceAll("'", "");
                    mFlagProcessor.getKeyCodeEnter().delete(0, pinyin.length());
                }

                mUpdateUI.chooseAndUpdateCandidate(activeCandNo);

                // A negative index never commits; otherwise the committed text is the UI's
                // sentence string, and it is stored as a user word only when entered key codes
                // remain in Environment.
                if (activeCandNo >= 0 && mUpdateUI.candoCommit()) {
                    preStr = mUpdateUI.onCallbackComposing(3);
                    String keyCode = Environment.getInstance().getEnterCodes().toString();
                    if (!TextUtils.isEmpty(keyCode)) {
                        addUserWord(activeCandNo, Environment.getInstance().getPinyin26(), keyCode, preStr);
                    }
                    mUpdateUI.commit(preStr);
                    mUpdateUI.onCallbackResetQwertyKeyboard();
                } else {
                    mUpdateUI.onCallbackUpdateState();
                }

                // Cleared whether or not anything was committed, so a full-keyboard pick never
                // leaves a prefix for the nine-key path.
                preStr = "";

                mFlagProcessor.setComposing(false);
                mFlagProcessor.resetChoicePy();
                mFlagProcessor.setSelectedWord(preStr);
                String composing = mUpdateUI.onCallbackComposing(2);
                composingDis = mUpdateUI.onCallbackComposing(1);
                // The spelling left after the displayed part is checked. For example, with
                // spelling "zhangu" and display "zhang", endStr is "u", and a remainder starting
                // with i, u or v cannot begin a syllable, so the display is committed and input
                // resets.
                if (!TextUtils.isEmpty(composing)
                        && !TextUtils.isEmpty(composingDis)
                        && composing.length() > composingDis.length()) {
                    //检查是否有错误拼音
                    String endStr = composing.substring(composingDis.length());
                    if (isErrorComposing(endStr)) {
                        mUpdateUI.commit(composingDis);//上屏
                        mUpdateUI.onResetToIdleState(false);
                    }
                }
            }

        } else {//九键键盘
            // With nothing typed there is nothing to choose; states other than input and predict
            // are also ignored.
            if (imeState == ImeState.STATE_IDLE) return;
            if (imeState == ImeState.STATE_INPUT
                    || imeState == ImeState.STATE_PREDICT) {
                // pylength is the word's syllable count, for example 2 for "ni'hao". Only a word
                // without an apostrophe falls back to the side-bar choice's count, and only when
                // that count is larger.
                int pylength = 1;
                String chosenSidePy = mFlagProcessor.getChoicePy();
                if (mWord.getsPinyin().contains("'")) {
                    pylength = mWord.getsPinyin().split("'").length;
                } else if (chosenSidePy != null && chosenSidePy.length() > 0) {
                    if (pylength < chosenSidePy.split("'").length) {
                        pylength = chosenSidePy.split("'").length;
                    }
                }

                boolean flag = false;//候选词的拼音编码与测边栏的拼音编码是否一致
                String finalComposing = mFlagProcessor.getFinalComposing().toString();
                String keycodeEntered = mFlagProcessor.getKeyCodeEnter().toString();
                // Nothing fixed yet: the word's letter count (or the side-bar choice's) must reach
                // the number of keys entered. For example, keys 64426 with word "nihao" give 5 >=
                // 5, so flag is true.
                if (finalComposing.replaceAll("'", "").length() <= 0) {
                    int wLength = mWord.getsPinyin().replaceAll("'", "").length();
                    if (wLength == 0 && chosenSidePy != null && chosenSidePy.length() > 0) {
                        wLength = chosenSidePy.replaceAll("'", "").length();
                    }
                    if (wLength >= keycodeEntered.length()) {
                        flag = true;
                    }
                } else if (keycodeEntered != null && keycodeEntered.length() > finalComposing.replaceAll("'", "").length()) {
                    int kLength = keycodeEntered.substring(finalComposing.replaceAll("'", "").length()).length();
                    int wLength = mWord.getsPinyin().replaceAll("'", "").length();
                    if (wLength == 0 && chosenSidePy != null && chosenSidePy.length() > 0) {
                        wLength = chosenSidePy.length();
                    }
                    if (kLength <= wLength) {
                        flag = true;
                    }
                } else {
                    flag = true;
                }

                String strDisplay = mUpdateUI.onCallbackComposing(1);
                Log.d("hesong", "flag:" + flag + "strDisplay:" + strDisplay + "keycodeEntered:" + keycodeEntered + "pylength:" + pylength + "finalComposing:" + finalComposing + "preStr:" + preStr);
                boolean commitNow = false;

                if (pylength >= strDisplay.split("'").length) {//选字词的拼音数目大于等于输入总拼音数，就上屏
                    commitNow = true;
                    // A long entry (more than 6 keys) is not committed when the word has fewer
                    // hanzi than its syllable count; for example, a 2-syllable pinyin tied to a
                    // 1-hanzi word keeps input open.
                    if (keycodeEntered.length() > 6 && mWord.getsHanz().length() < pylength) {
                        commitNow = false;
                    }
                } else {//选字词的拼音音数目小于输入总拼音数 且编码为单字拼音的 也上屏
                    if (mWord.getsPinyin().replaceAll("'", "").length() == keycodeEntered.length() && pylength == 1) {
                        commitNow = true;
                    }
                }
                Log.d("hesong", "flag:" + flag + "word.getsPinyin():" + mWord.getsPinyin() + "preStr:" + preStr + "commitNow:" + commitNow);
                // Both checks passed: the word's pinyin is appended to the fixed spelling, and the
                // sentence is committed if the hanzi and syllable counts now agree.
                if (flag && commitNow) {
                    // The prefix from before this pick is kept so it can be cut off the front of
                    // the display when the syllables are re-split further down.
                    String lastHanzi = preStr;
                    preStr += mWord.getsHanz();
                    int hanzLength = preStr.length();
                    // A word with no pinyin of its own takes the side-bar choice; an apostrophe
                    // goes first only when something is already fixed.
                    if (mWord.getsPinyin().length() == 0 && chosenSidePy != null && chosenSidePy.length() > 0) {
                        if (finalComposing.length() > 0) {
                            mFlagProcessor.appendComposing("'");
                        }
                        mFlagProcessor.appendComposing(chosenSidePy);
                    } else {//追加组合字符
                        if (finalComposing.length() > 0) {
                            mFlagProcessor.appendComposing("'");
                        }
                        // With neither word pinyin nor a side-bar choice, the whole composing
                        // spelling is appended.
                        if (mWord.getsPinyin().length() <= 0)
                            mFlagProcessor.appendComposing(mUpdateUI.onCallbackComposing(2));
                        else
                            mFlagProcessor.appendComposing(mWord.getsPinyin());

                    }

                    finalComposing = mFlagProcessor.getFinalComposing().toString();

                    // Joins can produce doubled separators, for example "ni''hao"; the buffer is
                    // rebuilt as "ni'hao" so that split counts stay one per syllable.
                    if (finalComposing.contains("''")) {
                        String collapsed = finalComposing.replaceAll("''", "'");
                        mFlagProcessor.resetFinalComposing();
                        mFlagProcessor.appendComposing(collapsed);
                        finalComposing = collapsed;
                    }


                    Log.d("zhangtao", "finalComposing:" + finalComposing + "hanzLength:" + hanzLength);
                    // For example, preStr "你好" against fixed "ni'hao" gives 2 == 2, so the
                    // sentence is stored and committed; the Handler resets the fixed spelling
                    // later.
                    if (hanzLength == finalComposing.split("'").length) {//组合字符的音数等于每个汉字的音数
                        addUserWord(activeCandNo, finalComposing, mFlagProcessor.getKeyCodeEnter().toString(), preStr);
                        mUpdateUI.commit(preStr);//上屏
                        mUpdateUI.onCallbackUpdateClickState(ChoosedState.STATE_NONE);
                        mFlagProcessor.setComposing(false);
                    } else {
                        mFlagProcessor.setComposing(true);
                        //恢复输入码
                        mUpdateUI.onCallbackUpdateClickState(ChoosedState.STATE_CANDI);
                        String composingStr = mUpdateUI.onCallbackComposing(2);

                        // The part of the spelling past the fixed part becomes the pending pinyin;
                        // for example, "ni'hao'ma" past "ni'hao" gives "'ma".
                        if (composingStr.length() > finalComposing.length()) {
                            String enterPinyin = composingStr.substring(finalComposing.length());
                            Environment.getInstance().setEnterPinyin(enterPinyin);
                        }

                        Log.d("zhangtao", "----=====lastHanzi:" + lastHanzi + "strDisplay:" + strDisplay);

                        String[] strs;
                        // The display starts with hanzi already chosen, so the old prefix is
                        // removed before splitting the remaining syllables.
                        if (strDisplay.contains(lastHanzi) && lastHanzi.length() > 0) {
                            strs = strDisplay.substring(lastHanzi.length()).split("'");
                        } else {
                            strs = strDisplay.split("'");
                        }

                        // When more syllables were fixed than hanzi chosen, the pinyin appended
                        // above (the word's, else the side-bar choice, else the whole spelling) is
                        // cut back off the end.
                        if (finalComposing.split("'").length > hanzLength) {
                            String appendedPy = mWord.getsPinyin().length() > 0 ? mWord.getsPinyin()
                                    : chosenSidePy != null && chosenSidePy.length() > 0 ? chosenSidePy : mUpdateUI.onCallbackComposing(2);
                            // For example, "ni'hao" with appended "hao" trims to "ni'".
                            String trimmed = finalComposing.substring(0, finalComposing.length() - appendedPy.length());
                            mFlagProcessor.resetFinalComposing();
                            mFlagProcessor.appendComposing(trimmed);
                            finalComposing = trimmed;
                        }

                        Log.d("zhangtao", "----=====preStr:" + preStr + "strDisplay:" + strDisplay + "finalComposing:" + finalComposing);
                        // The first min(hanzi count, syllables left) display syllables are
                        // rejoined with apostrophes; for example, ["ni","hao","ma"] with a 2-hanzi
                        // word gives "ni'hao".
                        String tempstr = "";
                        int length = mWord.getsHanz().length();
                        if (length > strs.length)
                            length = strs.length;

                        for (int i = 0; i < length; i++) {
                            if (i != 0) {
                                tempstr += "'" + strs[i];
                            } else {
                                tempstr += strs[i];
                            }
                        }

                        mFlagProcessor.appendComposing(tempstr);

                        finalComposing = mFlagProcessor.getFinalComposing().toString();

                        if (finalComposing.contains("''")) {
                            String collapsed = finalComposing.replaceAll("''", "'");
                            mFlagProcessor.resetFinalComposing();
                            mFlagProcessor.appendComposing(collapsed);
                        }

                        Log.d("zhangtao", "----=====tempstr:" + tempstr + "finalComposing:" + finalComposing);
                        // The side-bar choice is cleared, the prefix is recorded as the selected
                        // word, and the candidates are refreshed with -1, meaning no pick, for the
                        // remaining syllables.
                        mFlagProcessor.resetChoicePy();
                        mFlagProcessor.setSelectedWord(preStr);
                        mUpdateUI.chooseAndUpdateCandidate(-1);
                        mUpdateUI.onShowSlidBar();
                    }
                } else {
                    // Checks failed: the pinyin is still fixed for this word, but a commit only
                    // happens when the fixed letters match the keys entered.
                    int hanzLength = mWord.getsHanz().length();

                    if (finalComposing.length() <= 0) {
                        // With a single-syllable display there is nothing to split, so the word's
                        // pinyin is appended as it is.
                        if (!strDisplay.contains("'")) {
                            mFlagProcessor.appendComposing(mWord.getsPinyin());
                        } else {
                            String[] strs = strDisplay.split("'");
                            String tempstr = "";
                            // The word has more hanzi than the display has syllables, so the fixed
                            // spelling is replaced by the word's pinyin and a closing apostrophe.
                            if (hanzLength > strs.length) {
                                mFlagProcessor.resetFinalComposing();
                                mFlagProcessor.appendComposing(mWord.getsPinyin()).append("'");
                            } else {
                                for (int i = 0; i < hanzLength; i++) {

                                    if (i != 0) {
                                        tempstr += "'" + strs[i];
                                    } else {
                                        tempstr += strs[i];
                                    }
                                }

                                Log.d("zhangtao", "tempstr finalComposing.toString()1:" + tempstr);
                                // The word's own pinyin is appended when it has one, else the
                                // display syllables are; the trailing apostrophe marks the end of
                                // the fixed part.
                                if (tempstr.length() != mWord.getsPinyin().length() && mWord.getsPinyin().replaceAll("'", "").length() > tempstr.length()) {
                                    if (mWord.getsPinyin().length() <= 0) {
                                        mFlagProcessor.appendComposing(tempstr).append("'");
                                    } else {
                                        mFlagProcessor.appendComposing(mWord.getsPinyin()).append("'");
                                    }
                                } else {
                                    if (mWord.getsPinyin().length() <= 0) {
                                        mFlagProcessor.appendComposing(tempstr).append("'");
                                    } else {
                                        mFlagProcessor.appendComposing(mWord.getsPinyin()).append("'");
                                    }
                                }
                            }
                            Log.d("zhangtao", "finalComposing.toString()0:" + mFlagProcessor.getFinalComposing().toString());
                            finalComposing = mFlagProcessor.getFinalComposing().toString();
                            if (finalComposing.contains("''")) {
                                String collapsed = finalComposing.replaceAll("''", "'");
                                mFlagProcessor.resetFinalComposing();
                                mFlagProcessor.appendComposing(collapsed);
                            }
                        }
                        Log.d("zhangtao", "finalComposing.toString()1:" + finalComposing);
                    } else {
                        mFlagProcessor.appendComposing("'");//先加一个分隔符
                        // Expects the display to be at least as long as preStr; a shorter display
                        // makes substring throw StringIndexOutOfBoundsException.
                        strDisplay = strDisplay.substring(preStr.length());
                        String[] strs = strDisplay.split("'");//剩下的拼音
                        Log.d("zhangtao", "strs:" + strs.length + "hanzLength:" + hanzLength);
                        String tempstr = "";

                        // Bounded by strs.length, as above, when the word has more hanzi than
                        // syllables remain.
                        for (int i = 0; i < hanzLength && i < strs.length; i++) {
                            if (i != 0) {
                                tempstr += "'" + strs[i];
                            } else {
                                tempstr += strs[i];
                            }
                        }

                        Log.d("zhangtao", "strs:" + strs.length + "hanzLength:" + hanzLength + "tempstr:" + tempstr + "word.getsPinyin():" + mWord.getsPinyin()
                                + "final com:" + mFlagProcessor.getFinalComposing());

                        // Same choice as the branch above: the word's pinyin when present, else
                        // the display syllables, then a closing apostrophe; doubled separators are
                        // collapsed afterwards.
                        if (tempstr.replaceAll("''", "'").length() != mWord.getsPinyin().length() && mWord.getsPinyin().replaceAll("'", "").length() > tempstr.replaceAll("''", "'").length()) {
                            if (mWord.getsPinyin().length() <= 0) {
                                mFlagProcessor.appendComposing(tempstr).append("'");
                            } else {
                                mFlagProcessor.appendComposing(mWord.getsPinyin()).append("'");
                            }
                        } else {
                            if (mWord.getsPinyin().length() <= 0) {
                                mFlagProcessor.appendComposing(tempstr).append("'");
                            } else {
                                mFlagProcessor.appendComposing(mWord.getsPinyin()).append("'");
                            }
                        }

                        finalComposing = mFlagProcessor.getFinalComposing().toString();

                        if (finalComposing.contains("''")) {
                            String collapsed = finalComposing.replaceAll("''", "'");
                            mFlagProcessor.resetFinalComposing();
                            mFlagProcessor.appendComposing(collapsed);
                        }
                    }
                    finalComposing = mFlagProcessor.getFinalComposing().toString();
                    Log.d("zhangtao", "finalComposing.toString()2:" + finalComposing);
                    // For example, fixed "ni'hao'" has 5 letters against 5 keys, so the full
                    // sentence (prefix plus this word) is stored and committed.
                    if (finalComposing.replaceAll("'", "").length() == keycodeEntered.length()) {
                        mFlagProcessor.setComposing(false);
                        preStr = preStr + mWord.getsHanz();
                        addUserWord(activeCandNo, finalComposing, mFlagProcessor.getKeyCodeEnter().toString(), preStr);
                        mUpdateUI.commit(preStr);//上屏

                        mUpdateUI.onCallbackUpdateClickState(ChoosedState.STATE_NONE);
                        // Clearing preStr here is fine because the queued message has already
                        // captured the committed hanzi string.
                        resetResultWord();
                    } else {
                        mFlagProcessor.setComposing(true);
                        preStr = preStr + mWord.getsHanz();
                        mFlagProcessor.setSelectedWord(preStr);

                        ChoosedState clickState = mUpdateUI.onCallbackClickState();

                        // A pick that follows a side-bar choice moves to the side-to-candidate
                        // state and drops that choice; otherwise the state becomes a plain
                        // candidate pick.
                        if (clickState == ChoosedState.STATE_SIDE || clickState == ChoosedState.STATE_FROM_CANDI_TO_SIDE) {
                            mUpdateUI.onCallbackUpdateClickState(ChoosedState.STATE_FROM_SIDE_TO_CANDI);
                            mFlagProcessor.resetChoicePy();
                        } else {
                            mUpdateUI.onCallbackUpdateClickState(ChoosedState.STATE_CANDI);
                        }

                        String composingStr = mUpdateUI.onCallbackComposing(2);

                        if (composingStr.length() > finalComposing.length()) {
                            String enterPinyin = composingStr.substring(finalComposing.length());
                            Environment.getInstance().setEnterPinyin(enterPinyin);
                        }

                        mUpdateUI.chooseAndUpdateCandidate(-1);
                        mUpdateUI.onShowSlidBar();
                    }
                }

                // Cleared after every nine-key pick in input or predict state, so the next
                // full-keyboard pick records a new spelling.
                mFlagProcessor.setChosen26(false);
            }
        }
    }

    /**
     * Created on the thread that constructs this object, so its messages run there after the
     * current touch handler returns; the database write and the idle reset therefore follow the
     * commit.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            // The bundle keys match those written by addUserWord, and arg1 carries the picked
            // candidate index.
            mUserProcessor.addUserCandidateToDb(msg.arg1, data.getString("pinyinCode"), data.getString("pinyin"), data.getString("hanzi"));
            // After storing, the composing flag, fixed spelling, side-bar choice and entered codes
            // are cleared and the UI is reset to idle, so any user-word store also ends the
            // current input.
            mFlagProcessor.setComposing(false);
            mFlagProcessor.resetFinalComposing();
            mFlagProcessor.resetChoicePy();
            Environment.getInstance().setEnterCodes("");
            mUpdateUI.onResetToIdleState(true);
        }
    };

    /**
     * Only route to the Handler; the finalComposing argument is stored as the word's pinyin, and
     * pinyinCode is the raw key-code string.
     */
    private void addUserWord(int activeCandNo, String finalComposing, String pinyinCode, String hanzi) {
        Message msg = new Message();
        msg.arg1 = activeCandNo;
        Bundle data = new Bundle();
        data.putString("pinyinCode", pinyinCode);
        data.putString("pinyin", finalComposing);
        data.putString("hanzi", hanzi);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * A user-word pick always ends input. With a sentence prefix, the stored pinyin is the fixed
     * pinyin plus the word's pinyin, and the stored hanzi is the prefix and then the raw hanzi.
     */
    @Override
    public void onTouchFromUserWord(int activeCandNo, Word mWord) {
        String hanzi = mWord.getsHanz();
        String pinyinCode = mFlagProcessor.getKeyCodeEnter().toString();
        // The committed text uses this label, while the stored hanzi stays raw.
        String label = UserTools.assembleContactCandidate(hanzi);
        String pys = mWord.getsPinyin();
        if (preStr != null && preStr.length() > 0) {
            pys = mFlagProcessor.getFinalComposing().toString() + pys;
            addUserWord(activeCandNo, pys, pinyinCode, preStr + hanzi);
            preStr += label;
        } else {
            preStr = label;
            addUserWord(activeCandNo, pys, pinyinCode, hanzi);
        }
        mUpdateUI.commit(preStr);
        mUpdateUI.onResetToIdleState(false);
        mUpdateUI.showSoftKeyboard();
    }

    /**
     * Builds the popup and its buttons only once, full screen width; callers set the height before
     * each show.
     */
    private void initPopupDialog() {
        if (mDialog == null) {
            mDialog = new PopupWindow(mContext);
            mDialog.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.skb_container_bg));
            mDialog.setWidth(Environment.getInstance().getScreenWidth());
            RelativeLayout contentLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.date_popup_container, null);
            mDialog.setContentView(contentLayout);
            /*
             * close button
             */
            ImageButton closeIb = contentLayout.findViewById(R.id.date_popup_close_ib);
            // Closing restores the composing view that both popup callers hide before showing it.
            closeIb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    mUpdateUI.updateComposingView(true);
                }
            });


            btn1 = contentLayout.findViewById(R.id.date_popup_btn1);
            btn2 = contentLayout.findViewById(R.id.date_popup_btn2);
            btn3 = contentLayout.findViewById(R.id.date_popup_btn3);
            btn4 = contentLayout.findViewById(R.id.date_popup_btn4);

            line1 = contentLayout.findViewById(R.id.date_popup_lineiv1);
            line2 = contentLayout.findViewById(R.id.date_popup_lineiv2);
            line3 = contentLayout.findViewById(R.id.date_popup_lineiv3);

            // All four buttons share one listener that commits the button's text.
            btn1.setOnClickListener(popupBtnListener);
            btn2.setOnClickListener(popupBtnListener);
            btn3.setOnClickListener(popupBtnListener);
            btn4.setOnClickListener(popupBtnListener);

        }
    }

    /**
     * Commits the label exactly as shown, so a contact phone button inserts "name:phone", then
     * returns input to idle and closes the popup.
     */
    View.OnClickListener popupBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String hanzi = ((Button) v).getText().toString();
            mUpdateUI.commit(hanzi);
            mUpdateUI.onResetToIdleState(false);
            mDialog.dismiss();
        }
    };

    /**
     * Shows the contact name and up to three phone entries in the popup, sized to the active
     * keyboard's height.
     */
    @Override
    public void onTouchFromContactWord(View parentView, Word mWord, boolean nineSoftKeyboard) {
        mUpdateUI.updateComposingView(false);
        initPopupDialog();
        if (nineSoftKeyboard) {
            mDialog.setHeight(Environment.getInstance().get9SkbHeight());
        } else {
            mDialog.setHeight(Environment.getInstance().getSkbHeight());
        }
        String hanzi = mWord.getsHanz();
        String phones = mWord.getPhone();
        btn1.setText(hanzi);
        // A null, empty or at most 2-character phone value shows the name button only; btn1 is
        // never hidden by either popup path.
        if (TextUtils.isEmpty(phones) || phones.length() <= 2) {
            btn2.setVisibility(View.GONE);
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
        } else {
            // The first separator is shown whenever at least one phone button is.
            line1.setVisibility(View.VISIBLE);
            // A value without commas is taken as one phone entry.
            if (!phones.contains(",")) {
                btn2.setText(hanzi + ":" + phones);
                btn2.setVisibility(View.VISIBLE);
                btn3.setVisibility(View.GONE);
                btn4.setVisibility(View.GONE);

                line2.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
            } else {
                String[] phone = phones.split(",");
                // String.split drops trailing empty entries, so "a," counts as 1. Four or more
                // entries show the first three, as there are three phone buttons.
                switch (phone.length) {
                    // Reached by values such as "123,", where split drops the trailing empty
                    // entry.
                    case 1:
                        btn2.setText(hanzi + ":" + phone[0]);
                        btn2.setVisibility(View.VISIBLE);
                        btn3.setVisibility(View.GONE);
                        btn4.setVisibility(View.GONE);

                        line2.setVisibility(View.GONE);
                        line3.setVisibility(View.GONE);
                        break;
                    case 2:
                        btn2.setText(hanzi + ":" + phone[0]);
                        btn3.setText(hanzi + ":" + phone[1]);
                        btn2.setVisibility(View.VISIBLE);
                        btn3.setVisibility(View.VISIBLE);
                        btn4.setVisibility(View.GONE);

                        line2.setVisibility(View.VISIBLE);
                        line3.setVisibility(View.GONE);
                        break;
                    case 3:
                    default:
                        btn2.setText(hanzi + ":" + phone[0]);
                        btn3.setText(hanzi + ":" + phone[1]);
                        btn4.setText(hanzi + ":" + phone[2]);
                        btn2.setVisibility(View.VISIBLE);
                        btn3.setVisibility(View.VISIBLE);
                        btn4.setVisibility(View.VISIBLE);

                        line2.setVisibility(View.VISIBLE);
                        line3.setVisibility(View.VISIBLE);
                        break;
                }
            }

        }
        mDialog.showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Must be kept current by the caller; the base-word handler reads it on every tap.
     */
    public void setImeState(ImeState imeState) {
        this.imeState = imeState;
    }

    /**
     * Must run before any touch callback; every handler uses mUpdateUI and mFlagProcessor set
     * here.
     */
    public void init(PinyinIME.UpdateUIListener mUpdateUI, Context mContext) {
        this.mUpdateUI = mUpdateUI;
        this.mContext = mContext;
        // Both processors are shared instances, so the flags and fixed spelling changed here are
        // also seen by any other users of them.
        mFlagProcessor = FlagProcessor.shareInstance();
        mUserProcessor = UserProcessor.shareInstance();
        mUserProcessor.setContext(mContext);
    }

    /**
     * Drops the hanzi prefix of the current nine-key sentence.
     */
    public void resetResultWord() {
        preStr = "";
    }

    /**
     * Returns the hanzi chosen so far, which is empty after any commit through this class's own
     * reset paths.
     */
    public String getResultWord() {
        return preStr;
    }

    /**
     * True only for a non-empty remainder starting with i, u or v; for example, "ian" gives true,
     * and empty or null gives false.
     */
    private boolean isErrorComposing(String splStr) {
        return !TextUtils.isEmpty(splStr)
                && (splStr.startsWith("i") || splStr.startsWith("u") || splStr.startsWith("v"));
    }

    /**
     * Fills the shared popup with four date forms for date candidates, or four time forms
     * otherwise, and shows every button and separator.
     */
    @Override
    public void onTouchFromDateWord(View parentView, Word mWord, boolean nineSoftKeyboard) {
        mUpdateUI.updateComposingView(false);
        initPopupDialog();
        if (nineSoftKeyboard) {
            mDialog.setHeight(Environment.getInstance().get9SkbHeight());
        } else {
            mDialog.setHeight(Environment.getInstance().getSkbHeight());
        }
        int source = mWord.getSource();
        // Any source other than DATE is treated as a time candidate.
        if (source == Candidate_source.DATE.value) {
            btn1.setText(Utils.makeDateWord(false));//短格式
            btn2.setText(Utils.generateTimeWord("yyyy-MM-dd"));
            btn3.setText(Utils.generateTimeWord("yyyy.MM.dd"));
            btn4.setText(Utils.makeDateWord(true));
        } else {
            // Time patterns follow the device's 24-hour clock setting, with HH used for 24-hour
            // and hh for 12-hour.
            if (DateFormat.is24HourFormat(mContext)) {
                btn1.setText(Utils.generateTimeWord("HH:mm"));//短格式
                btn2.setText(Utils.generateTimeWord("yyyy-MM-dd HH:mm"));
                btn3.setText(Utils.generateTimeWord("yyyy.MM.dd HH:mm"));
                btn4.setText(Utils.generateTimeWord("yyyy年MM月dd日 HH:mm"));
            } else {
                btn1.setText(Utils.generateTimeWord("hh:mm"));//短格式
                btn2.setText(Utils.generateTimeWord("yyyy-MM-dd hh:mm"));
                btn3.setText(Utils.generateTimeWord("yyyy.MM.dd hh:mm"));
                btn4.setText(Utils.generateTimeWord("yyyy年MM月dd日 hh:mm"));
            }
        }
        // The contact popup may have hidden these, so all are made visible again.
        btn1.setVisibility(View.VISIBLE);
        btn2.setVisibility(View.VISIBLE);
        btn3.setVisibility(View.VISIBLE);
        btn4.setVisibility(View.VISIBLE);
        line1.setVisibility(View.VISIBLE);
        line2.setVisibility(View.VISIBLE);
        line3.setVisibility(View.VISIBLE);
        mDialog.showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Dismisses the shared popup whichever type it shows; does nothing if it was never built or is
     * closed.
     */
    public void hideDatePopupWindow() {
        if ((mDialog != null) && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
