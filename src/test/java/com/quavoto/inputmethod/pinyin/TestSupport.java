/*
 * Builds and drives a PinyinIME for the tests. start() clears static singletons, creates the
 * service through Robolectric's lifecycle, waits for the emoji init flag and inflates the input
 * view. It then starts input on a new EditText, so commits land in that editor. The instance
 * methods send key-downs, lay out and draw the bar, dispatch touches and read private fields by
 * reflection. Order matters: the hit rects exist only after drawBar, so tap draws first. Work the
 * IME posts runs only when idle() drains the main looper.
 */
package com.quavoto.inputmethod.pinyin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quavoto.inputmethod.pinyin.candidate.FlagProcessor;
import com.quavoto.inputmethod.pinyin.candidate.NineCandidateView;
import com.quavoto.inputmethod.pinyin.db.operater.EmojiOperater;
import com.quavoto.inputmethod.pinyin.db.operater.UserDictOperater;
import com.quavoto.inputmethod.pinyin.emoji.EmojiTask;
import com.quavoto.inputmethod.pinyin.emoji.layout.EmojiPagerLayout;
import com.quavoto.inputmethod.pinyin.user.UserProcessor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Vector;

/**
 * Starts PinyinIME as the host does, bound to an EditText, and drives it with key and touch
 * events. The app's singletons outlive Robolectric's per-test application, so each test starts
 * from none.
 */
public class TestSupport {
    public PinyinIME ime;
    public EditText edit;
    public NineCandidateView bar;
    public EmojiPagerLayout emojiPage;
    /**
     * The same EditorInfo is passed to onCreateInputConnection and startInput.
     */
    public EditorInfo info = new EditorInfo();

    /**
     * Each field name must match the declared static exactly, or getDeclaredField throws
     * NoSuchFieldException and the test fails. Nulling the fields makes the next shareInstance
     * call build a new instance against the current test's application. The three EmojiTask flags
     * are cleared together as well.
     */
    public static void resetSingletons() throws Exception {
        setStatic(UserDictOperater.class, "_instance", null);
        setStatic(EmojiOperater.class, "_instance", null);
        setStatic(FlagProcessor.class, "mInstance", null);
        setStatic(Environment.class, "mInstance", null);
        setStatic(UserProcessor.class, "mInstance", null);
        EmojiTask.emojiHuaTask = EmojiTask.emojiChuanTask = EmojiTask.emojiZiTask = false;
    }

    /**
     * getDeclaredField sees only fields declared on that class, not inherited ones. A null target
     * is used because the fields are static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Creates the IME (whose onCreate starts the emoji sync), its input view and an editor. */
    public static TestSupport start() throws Exception {
        // Singletons are cleared before the service is built, so its onCreate never reuses an
        // instance from an earlier test.
        resetSingletons();
        TestSupport s = new TestSupport();
        s.ime = Robolectric.buildService(PinyinIME.class).create().get();
        waitForEmojiInit(s.ime);
        LinearLayout root = (LinearLayout) s.ime.onCreateInputView();
        // The casts depend on child order in the input view: index 1 must be the bar and index 2
        // the emoji page, or a ClassCastException follows.
        s.bar = (NineCandidateView) root.getChildAt(1);
        s.emojiPage = (EmojiPagerLayout) root.getChildAt(2);
        s.edit = new EditText(RuntimeEnvironment.getApplication());
        InputMethodService.InputMethodImpl impl =
                (InputMethodService.InputMethodImpl) s.ime.onCreateInputMethodInterface();
        // Without startInput the IME has no input connection, so picks would have no editor to
        // commit into.
        impl.startInput(s.edit.onCreateInputConnection(s.info), s.info);
        return s;
    }

    /** Waits for the first start's load of the bundled emoji. */
    public static void waitForEmojiInit(Context context) throws InterruptedException {
        // Polls the preference at most 200 times, 50 ms apart, which is about 10 seconds. When
        // time runs out it returns without failing, so a slow init shows up later as missing data.
        for (int i = 0; i < 200 && !context.getSharedPreferences("emoji_sp", Context.MODE_PRIVATE)
                .getBoolean("has_init_emoij", false); i++) {
            Thread.sleep(50);
        }
    }

    /** Sends each char as a key: digits, letters, '<' for DEL and ' ' for SPACE. */
    public void type(String keys) {
        for (char c : keys.toCharArray()) {
            // Relies on KEYCODE_0 to KEYCODE_9 and KEYCODE_A to KEYCODE_Z being consecutive: '6'
            // gives KEYCODE_0 + 6 = KEYCODE_6, and 'n' gives KEYCODE_A + 13 = KEYCODE_N. Uppercase
            // letters and other chars produce codes outside those ranges.
            int code = c == '<' ? KeyEvent.KEYCODE_DEL : c == ' ' ? KeyEvent.KEYCODE_SPACE
                    : Character.isDigit(c) ? KeyEvent.KEYCODE_0 + (c - '0') : KeyEvent.KEYCODE_A + (c - 'a');
            // Only key-down events are sent; no key-up follows.
            ime.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
    }

    /** Lays out and draws the bar, which builds its hit rects. */
    public void drawBar() {
        // The width is left UNSPECIFIED so the bar chooses it, while the height is fixed at 100.
        // That puts the touches at y = 50 in the vertical middle.
        bar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, bar.getMeasuredWidth(), 100);
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getMeasuredWidth(), 100, Bitmap.Config.ARGB_8888)));
    }

    /** The bar's hit rects; rect k is the candidate at page index k (list item k + 1). */
    @SuppressWarnings("unchecked")
    public Vector<RectF> cells() throws Exception {
        // Reflection returns the bar's own Vector, not a copy, so a later draw can change what an
        // earlier caller holds.
        return (Vector<RectF>) field(bar, "mCandRects");
    }

    public RectF cell(int k) throws Exception {
        return cells().get(k);
    }

    public static Object field(Object owner, String name) throws Exception {
        // Looks only at the runtime class's own fields, so a field declared in a superclass is not
        // found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Draws the bar, taps the candidate at page index k, and runs the posted work. */
    public void tap(int k) throws Exception {
        drawBar();
        RectF r = cell(k);
        // Down and up at the same point on the rect's centre count as one tap on that cell.
        touch(MotionEvent.ACTION_DOWN, r.centerX(), 50);
        touch(MotionEvent.ACTION_UP, r.centerX(), 50);
        // Commits posted during the tap happen only once the looper is drained.
        idle();
    }

    public void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** The user dictionary's most used entry for a code. */
    public static com.quavoto.inputmethod.pinyin.bean.UserItem stored(String code) {
        return UserDictOperater.shareInstance(RuntimeEnvironment.getApplication()).getItem(code);
    }

    public static void idle() {
        // Runs every task already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private java.util.List<Word> list() throws Exception {
        // Item 0 of this list is the composing text, so candidate page index k is list item k + 1.
        return ((PinyinIME.DecodingInfo) field(ime, "mDecInfo")).mCandidatesList;
    }

    /** The candidate at page index k (list item k + 1). */
    public Word candidate(int k) throws Exception {
        return list().get(k + 1);
    }

    /** The hanzi of the candidates, item 0 (the composing text) left out, joined by spaces. */
    public String candidates() throws Exception {
        StringBuilder out = new StringBuilder();
        // Starts at 1 to skip the composing text, so a list holding only that item, or nothing,
        // gives an empty string.
        for (int i = 1; i < list().size(); i++) {
            out.append(i > 1 ? " " : "").append(list().get(i).getsHanz());
        }
        return out.toString();
    }
}
