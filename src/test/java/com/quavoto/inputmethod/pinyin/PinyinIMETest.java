/*
 * Runs the IME end to end under Robolectric. Each test starts a fresh IME through TestSupport,
 * types key codes and draws the candidate bar. It then taps cells or fires raw touches, and checks
 * three things: the editor text, the candidate list and the user dictionary entry learned under
 * the typed code. Candidate strings leave out list item 0, the composing text, so in "你好 你 泥" the
 * words sit at page indices 0 to 2. Popup checks read whichever popup window the application
 * created last.
 */
package com.quavoto.inputmethod.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.quavoto.inputmethod.pinyin.bean.UserItem;
import com.quavoto.inputmethod.pinyin.db.operater.UserDictOperater;
import com.quavoto.inputmethod.pinyin.enums.Candidate_source;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The start: PinyinIME created as the host creates it, bound to an editor, driven by keys and
 * taps on the candidate bar.
 */
@RunWith(RobolectricTestRunner.class)
public class PinyinIMETest {

    /**
     * The application shadow keeps the most recently created popup, so after a later tap opens a
     * new popup this returns that newer window.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Looks the id up only inside that popup's content view. If the popup holds no such view, the
     * cast sees null and the caller gets null.
     */
    private static Button button(int id) {
        return (Button) popup().getContentView().findViewById(id);
    }

    @Test
    public void nineKeyCodesShowTheWordsFirstAndSkipTheComposingItem() throws Exception {
        // With nothing typed yet, only the composing item would be in the list, so each asserted
        // word comes from the typed code.
        TestSupport s = TestSupport.start();
        s.type("64426");
        assertEquals("你好 你 泥", s.candidates());
        s.drawBar();
        assertEquals(3, s.cells().size());
        // The first rect starts left of the bar's x = 0 and the second starts to its right, which
        // pins the rects to candidate order with no cell for the composing text.
        assertTrue(s.cell(0).left < 0 && s.cell(1).left > 0);
    }

    @Test
    public void tappingAWholeWordCommitsAndLearnsIt() throws Exception {
        TestSupport s = TestSupport.start();
        s.type("64426");
        // Page index 0 is the whole word, so a single tap commits both hanzi and stores one user
        // entry under the digit code with count 1. The empty list afterwards shows that the
        // composition ended.
        s.tap(0);
        assertEquals("你好", s.edit.getText().toString());
        UserItem item = TestSupport.stored("64426");
        assertEquals("你好", item.getHanz());
        assertEquals("ni'hao", item.getPy());
        assertEquals(1, item.getCount());
        assertEquals("", s.candidates());
    }

    @Test
    public void tappingSyllableBySyllableCommitsTheSentence() throws Exception {
        TestSupport s = TestSupport.start();
        s.type("64426");
        // Page index 1 covers only the first syllable, so nothing is committed yet and the list
        // switches to candidates for the remaining syllable.
        s.tap(1);
        assertEquals("", s.edit.getText().toString());
        assertEquals("好 号", s.candidates());
        s.tap(0);
        assertEquals("你好", s.edit.getText().toString());
        // The learned entry is keyed by the full typed code and holds the sentence's full pinyin,
        // not just the last piece picked.
        assertEquals("ni'hao", TestSupport.stored("64426").getPy());
    }

    @Test
    public void aLearnedWordComesFirstWithoutItsBaseDuplicate() throws Exception {
        TestSupport s = TestSupport.start();
        s.type("64426");
        s.tap(0);
        s.type("64426");
        // The list matches the fresh one even though the learned word now comes from the user
        // dictionary, because the base copy of the same word is not shown a second time.
        assertEquals("你好 你 泥", s.candidates());
        assertEquals(Candidate_source.USER.value, s.candidate(0).getSource());
        s.tap(0);
        assertEquals("你好你好", s.edit.getText().toString());
        // Picking the learned word again raises its count from 1 to 2 instead of adding a second
        // entry.
        assertEquals(2, TestSupport.stored("64426").getCount());
    }

    @Test
    public void deleteFollowsAndNoCandidatesIgnoreTaps() throws Exception {
        TestSupport s = TestSupport.start();
        // '<' removes the last digit, so four digits are left and only one-syllable candidates
        // remain.
        s.type("64426<");
        assertEquals("你 泥", s.candidates());
        s.drawBar();
        // The position is captured while a cell still exists there, so the later tap hits where a
        // candidate used to be.
        float x = s.cell(0).centerX();
        s.type("<<<");
        assertEquals("", s.candidates());
        s.drawBar();
        s.touch(MotionEvent.ACTION_DOWN, x, 50);
        s.touch(MotionEvent.ACTION_UP, x, 50);
        TestSupport.idle();
        // With the list empty and the bar redrawn, a tap at the old cell position must commit
        // nothing.
        assertEquals("", s.edit.getText().toString());
    }

    @Test
    public void fullKeyboardSpacePicksTheActiveCandidate() throws Exception {
        TestSupport s = TestSupport.start();
        // Space with no touch commits the active candidate, which is the first one by default.
        s.type("nihao ");
        TestSupport.idle();
        assertEquals("你好", s.edit.getText().toString());
        s.type("nihao");
        s.drawBar();
        // DOWN on rect 1 makes that cell active, and CANCEL ends the touch without committing it.
        s.touch(MotionEvent.ACTION_DOWN, s.cell(1).centerX(), 50);
        TestSupport.idle();
        s.touch(MotionEvent.ACTION_CANCEL, s.cell(1).centerX(), 50);
        // This space commits the active page index 1, a single hanzi, so only the rest of the
        // pinyin stays to pick.
        s.type(" ");
        assertEquals("好 号", s.candidates());
        // The second space takes the first remaining candidate and finishes the sentence.
        s.type(" ");
        TestSupport.idle();
        assertEquals("你好你好", s.edit.getText().toString());
        // Letter input is learned under the letter string itself as the code.
        UserItem item = TestSupport.stored("nihao");
        assertEquals("你好", item.getHanz());
        assertEquals("ni'hao", item.getPy());
    }

    @Test
    public void aContactOpensItsPhonesAndCommitsOne() throws Exception {
        TestSupport s = TestSupport.start();
        UserItem contact = new UserItem();
        contact.setHanz("张三");
        contact.setPy("zhang'san");
        contact.setPyCodes("94264726");
        contact.setPhone("13800000000,13900000000");
        contact.setLocation(99999);
        ArrayList<UserItem> contacts = new ArrayList<UserItem>();
        contacts.add(contact);
        // The contact goes into the user dictionary with two comma-separated phones, so typing its
        // code gives one CONTACT candidate.
        UserDictOperater.shareInstance(s.ime).addContactToUserDict(contacts);
        s.type("94264726");
        assertEquals("张三", s.candidates());
        assertEquals(Candidate_source.CONTACT.value, s.candidate(0).getSource());
        s.tap(0);
        // Tapping a contact opens the popup instead of committing. Button 1 shows the name, button
        // 3 shows name:second phone, and button 4 is hidden because there are only two phones.
        assertTrue(popup().isShowing());
        assertEquals("张三", button(R.id.date_popup_btn1).getText().toString());
        assertEquals("张三:13900000000", button(R.id.date_popup_btn3).getText().toString());
        assertEquals(View.GONE, button(R.id.date_popup_btn4).getVisibility());
        // Button 2 holds name:first phone; clicking it commits that text and dismisses the popup.
        button(R.id.date_popup_btn2).performClick();
        assertEquals("张三:13800000000", s.edit.getText().toString());
        assertFalse(popup().isShowing());
        s.type("94264726");
        s.tap(0);
        // The close button dismisses the popup without committing, so the editor keeps the earlier
        // text only.
        popup().getContentView().findViewById(R.id.date_popup_close_ib).performClick();
        assertFalse(popup().isShowing());
        assertEquals("张三:13800000000", s.edit.getText().toString());
    }

    @Test
    public void dateAndTimeWordsOfferTodayAndNow() throws Exception {
        TestSupport s = TestSupport.start();
        s.type("7474");
        s.tap(0);
        // The expected string is formatted separately from the IME's own, so both must fall in the
        // same minute or day.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, button(R.id.date_popup_btn2).getText().toString());
        button(R.id.date_popup_btn2).performClick();
        assertEquals(today, s.edit.getText().toString());

        // The setting is changed before typing, so the popup opened by the next tap uses 24-hour
        // time.
        ShadowSettings.set24HourTimeFormat(true);
        s.type("7445426");
        s.tap(0);
        assertEquals(new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date()),
                button(R.id.date_popup_btn3).getText().toString());
        // Ending input also dismisses an open popup.
        s.ime.onFinishInput();
        assertFalse(popup().isShowing());

        ShadowSettings.set24HourTimeFormat(false);
        s.type("7445426");
        s.tap(0);
        // In 12-hour mode, button 1 shows the time alone as hh:mm.
        assertEquals(new SimpleDateFormat("hh:mm").format(new Date()),
                button(R.id.date_popup_btn1).getText().toString());
    }
}
