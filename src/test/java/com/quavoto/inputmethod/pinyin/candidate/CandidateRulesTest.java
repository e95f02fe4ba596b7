/*
 * Tests the rules behind picks with TestSupport. Nine-key taps are checked through FlagProcessor's
 * final composing text and the committed editor text. Hand-built Words are fed straight to the
 * CandidateTouchImpl read from the IME's mCandidateTouch field. Successive contact and date picks
 * must reconfigure the one popup each time, and raw touches must map to the right cells. Each
 * start() resets the singletons, so a second start inside one test begins clean.
 */
package com.quavoto.inputmethod.pinyin.candidate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.quavoto.inputmethod.pinyin.R;
import com.quavoto.inputmethod.pinyin.TestSupport;
import com.quavoto.inputmethod.pinyin.Word;
import com.quavoto.inputmethod.pinyin.bean.UserItem;
import com.quavoto.inputmethod.pinyin.db.operater.UserDictOperater;
import com.quavoto.inputmethod.pinyin.enums.Candidate_source;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules under the picks: when a nine-key pick commits or goes on, the shared popup, and the
 * bar's hit mapping.
 */
@RunWith(RobolectricTestRunner.class)
public class CandidateRulesTest {

    /**
     * Reads the view from the latest popup, which each pick below reuses or replaces.
     */
    private static View popupView(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(id);
    }

    @Test
    public void twoWordsMakeOneSentence() throws Exception {
        TestSupport s = TestSupport.start();
        s.type("9663694664486");
        s.tap(0);
        // The first tap picks the first two syllables. Nothing is committed, and the picked pinyin
        // stays in the composing text with a trailing apostrophe.
        assertEquals("", s.edit.getText().toString());
        assertEquals("wo'men'", FlagProcessor.shareInstance().getFinalComposing().toString());
        assertEquals("中国 中", s.candidates());
        s.tap(0);
        assertEquals("我们中国", s.edit.getText().toString());
        // The second tap commits both pieces and stores the whole four-syllable pinyin under the
        // full digit code.
        assertEquals("wo'men'zhong'guo", TestSupport.stored("9663694664486").getPy());
    }

    /** Nine-key picks of words whose syllables or hanzi outnumber what the display has left. */
    @Test
    public void aPickBeyondTheDisplayStillLeavesTheRestToPick() throws Exception {
        TestSupport s = TestSupport.start();
        CandidateTouchImpl touch = (CandidateTouchImpl) TestSupport.field(s.ime, "mCandidateTouch");
        s.type("64426");
        Word ni = new Word();
        ni.setsHanz("你");
        ni.setsPinyin("ni'hao");
        // The word carries two syllables but only one hanzi, so the pick uses up one syllable and
        // leaves the second one's candidates.
        touch.onTouchFromBaseWord(0, ni, true);
        assertEquals("ni", FlagProcessor.shareInstance().getFinalComposing().toString());
        assertEquals("好 号", s.candidates());
        s.tap(0);
        assertEquals("你好", s.edit.getText().toString());

        s = TestSupport.start();
        touch = (CandidateTouchImpl) TestSupport.field(s.ime, "mCandidateTouch");
        s.type("9663694664486");
        s.tap(0);
        Word zhongguoren = new Word();
        zhongguoren.setsHanz("中国人");
        // After the first two syllables are picked, a three-hanzi word with empty pinyin still
        // ends the sentence: the pending text and the word are committed together.
        zhongguoren.setsPinyin("");
        touch.onTouchFromBaseWord(0, zhongguoren, true);
        assertEquals("我们中国人", s.edit.getText().toString());
    }

    @Test
    public void aUserWordAfterAPickEndsTheSentence() throws Exception {
        TestSupport s = TestSupport.start();
        UserItem hao = new UserItem();
        hao.setHanz("好");
        hao.setPy("hao");
        hao.setPyCodes("426");
        hao.setUid("local");
        // Stores a one-hanzi user word under the second syllable's code, so it is offered after
        // the first pick.
        UserDictOperater.shareInstance(s.ime).insertOrUpdateDictItem(hao);
        s.type("64426");
        s.tap(1);
        assertEquals("好 号", s.candidates());
        // Picking the user word still commits the full sentence. The entry stored under the whole
        // code is the sentence and its pinyin, not the single user word.
        s.tap(0);
        assertEquals("你好", s.edit.getText().toString());
        UserItem item = TestSupport.stored("64426");
        assertEquals("你好", item.getHanz());
        assertEquals("ni'hao", item.getPy());
    }

    @Test
    public void theSharedPopupShowsWhatEachPickSets() throws Exception {
        TestSupport s = TestSupport.start();
        CandidateTouchImpl touch = (CandidateTouchImpl) TestSupport.field(s.ime, "mCandidateTouch");
        Word contact = new Word();
        contact.setsHanz("李四");
        contact.setSource(Candidate_source.CONTACT.value);
        // Each onTouchFromContactWord call reshows the same popup. With no phone, button 2 is
        // hidden.
        touch.onTouchFromContactWord(s.bar, contact, true);
        assertEquals(View.GONE, popupView(R.id.date_popup_btn2).getVisibility());
        contact.setPhone("13700000000");
        // With one phone, button 2 shows and button 3 stays hidden.
        touch.onTouchFromContactWord(s.bar, contact, true);
        assertEquals(View.VISIBLE, popupView(R.id.date_popup_btn2).getVisibility());
        assertEquals(View.GONE, popupView(R.id.date_popup_btn3).getVisibility());
        contact.setPhone("1,2,3");
        // With three phones, button 4 is shown as well.
        touch.onTouchFromContactWord(s.bar, contact, true);
        assertEquals(View.VISIBLE, popupView(R.id.date_popup_btn4).getVisibility());
        // This empty-phone pick has no check of its own; the four-phone pick after it must still
        // lay out fully.
        contact.setPhone("");
        touch.onTouchFromContactWord(s.bar, contact, true);
        contact.setPhone("4,5,6,7");
        touch.onTouchFromContactWord(s.bar, contact, true);
        assertEquals(View.VISIBLE, popupView(R.id.date_popup_lineiv1).getVisibility());
        assertEquals(View.VISIBLE, popupView(R.id.date_popup_btn4).getVisibility());
        // With four phones, button 4 shows name:third phone, so the fourth phone gets no button.
        assertEquals("李四:6", ((Button) popupView(R.id.date_popup_btn4)).getText().toString());
        Word date = new Word();
        date.setsHanz("日期");
        date.setSource(Candidate_source.DATE.value);
        // A date pick after the contact picks must still show button 4 and separator 3.
        touch.onTouchFromDateWord(s.bar, date, false);
        assertEquals(View.VISIBLE, popupView(R.id.date_popup_btn4).getVisibility());
        assertEquals(View.VISIBLE, popupView(R.id.date_popup_lineiv3).getVisibility());
    }

    @Test
    public void theBarMapsTouchesToCells() throws Exception {
        TestSupport s = TestSupport.start();
        s.type("64426");
        s.drawBar();
        // A DOWN on rect 2's centre makes page index 2 active.
        s.touch(MotionEvent.ACTION_DOWN, s.cell(2).centerX(), 50);
        TestSupport.idle();
        assertEquals(2, s.bar.getActiveCandidatePosInPage());
        // A point one pixel inside rect 1's left edge still counts as page index 0.
        s.touch(MotionEvent.ACTION_MOVE, s.cell(1).left + 1, 50);
        TestSupport.idle();
        assertEquals(0, s.bar.getActiveCandidatePosInPage());
        // An UP at y = 0 commits nothing and leaves the list unchanged.
        s.touch(MotionEvent.ACTION_UP, s.cell(1).centerX(), 0);
        TestSupport.idle();
        assertEquals("", s.edit.getText().toString());
        assertEquals("你好 你 泥", s.candidates());
        // An UP at x equal to the measured width still picks a candidate: the list then shows the
        // second syllable's candidates, as after a one-hanzi pick.
        s.touch(MotionEvent.ACTION_UP, s.bar.getMeasuredWidth(), 50);
        TestSupport.idle();
        assertEquals("好 号", s.candidates());
    }
}
