/*
 * Checks the emoji work that starts with the IME under Robolectric. The first start loads the
 * bundled emoji, a later start syncs them from a stub service reached through an HTTP proxy, and
 * the emoji page commits, saves and unlocks emoji. TestSupport resets the shared singletons and
 * gives a started IME with its emoji page and edit field. The proxy properties are system-wide, so
 * they are cleared after every test.
 */
package com.quavoto.inputmethod.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;

import com.quavoto.inputmethod.pinyin.db.operater.EmojiOperater;
import com.quavoto.inputmethod.pinyin.emoji.EmojiTask;
import com.quavoto.inputmethod.pinyin.share.ShareActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The emoji jobs of the start: bundled load, later sync, and the emoji page. */
@RunWith(RobolectricTestRunner.class)
public class PinyinIMEEmojiTest {
    /**
     * The four emoji types, whose rows are listed in this order.
     */
    private static final String[] TYPES = {"emoji_type_hua", "emoji_type_chuan", "emoji_type_zi_top", "emoji_type_zi_bottom"};

    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Ids of each type (newest first), then the hua_1 text. */
    public static String rows(Context c) {
        StringBuilder out = new StringBuilder();
        for (String t : TYPES) {
            ArrayList<HashMap<String, String>> list = EmojiOperater.shareInstance(c).getEmojiListByType(t);
            // Drops the 11-character "emoji_type_" prefix, so "emoji_type_hua" prints as hua.
            out.append(t.substring(11)).append('=');
            for (HashMap<String, String> row : list) {
                out.append(row.get("my_id")).append(',');
                // Only hua_1's content is printed; this is how the sync's change to its text shows
                // up: (^_^) as bundled, (^o^) after a sync.
                if ("hua_1".equals(row.get("my_id"))) out.append(row.get("content")).append(',');
            }
            out.append(' ');
        }
        return out.toString();
    }

    /** The service stub (default package, so reached by reflection) on a free loopback port. */
    public static HttpServer stub(Path dir) throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        return (HttpServer) Class.forName("EmojiServiceStub").getMethod("start", int.class, Path.class).invoke(null, 0, dir);
    }

    /**
     * The expected rows when nothing has synced, shared by the first-start test and the
     * service-down test.
     */
    public static final String BUNDLED = "hua=hua_3,hua_2,hua_1,(^_^), chuan=chuan_2,chuan_1, zi_top=zi_1, zi_bottom=zi_2, ";

    @Test
    public void firstStartLoadsBundledEmoji() throws Exception {
        TestSupport.resetSingletons();
        PinyinIME ime = Robolectric.buildService(PinyinIME.class).create().get();
        // The load runs in the background, so the rows are read only after it ends.
        TestSupport.waitForEmojiInit(ime);
        SharedPreferences sp = ime.getSharedPreferences("emoji_sp", Context.MODE_PRIVATE);
        assertTrue(sp.getBoolean("has_init_emoij", false));
        assertEquals(BUNDLED, rows(ime));
        for (String set : new String[] {"hua", "chuan", "zi"}) {
            // Each set gets a change flag, so its page reloads on its next refresh.
            assertTrue(set, sp.getBoolean("emoji_" + set + "_change", false));
        }
    }

    /** After the first start's load, starts a second PinyinIME through the proxy port; waits for its fetches. */
    static PinyinIME laterStart(int port) throws Exception {
        // Runs a first start so that the bundled rows exist before the second start.
        TestSupport.start();
        // Routes the IME's HTTP requests to the given loopback port, where either the stub listens
        // or nothing does.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        PinyinIME ime = Robolectric.buildService(PinyinIME.class).create().get();
        waitForFetches();
        return ime;
    }

    /** Waits up to 10 s for the three fetches to end, then checks that their flags cleared. */
    public static void waitForFetches() throws InterruptedException {
        // 200 waits of 50 ms each, 10 s in all.
        for (int i = 0; i < 200 && (EmojiTask.emojiHuaTask || EmojiTask.emojiChuanTask || EmojiTask.emojiZiTask); i++) {
            Thread.sleep(50);
        }
        assertTrue(!EmojiTask.emojiHuaTask && !EmojiTask.emojiChuanTask && !EmojiTask.emojiZiTask);
    }

    @Test
    public void laterStartSyncsFromService() throws Exception {
        HttpServer stub = stub(Paths.get("stubs/emoji-service"));
        try {
            PinyinIME ime = laterStart(stub.getAddress().getPort());
            // hua gains hua_5 and hua_4 and loses hua_2, while hua_1 gets the text (^o^) and moves
            // to the front. chuan swaps chuan_2 for chuan_3, and each zi list gets a new id.
            assertEquals("hua=hua_1,(^o^),hua_5,hua_4,hua_3, chuan=chuan_3,chuan_1, zi_top=zi_3, zi_bottom=zi_4, ", rows(ime));
            SharedPreferences sp = ime.getSharedPreferences("emoji_sp", Context.MODE_PRIVATE);
            for (String set : new String[] {"hua", "chuan"}) {
                long since = Long.parseLong(sp.getString("emoji_" + set + "_since", "0"));
                // The since stamps must have been written within the last minute, that is, by this
                // sync.
                assertTrue(set, System.currentTimeMillis() - since < 60000);
            }
        } finally {
            stub.stop(0);
        }
    }

    @Test
    public void laterStartWithServiceDownChangesNothing() throws Exception {
        int port;
        // Binding a port and closing it again gives a port nothing listens on, so every fetch
        // fails quickly.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        PinyinIME ime = laterStart(port);
        assertEquals(BUNDLED, rows(ime));
        // A failed fetch must leave the since stamp unset.
        assertEquals("0", ime.getSharedPreferences("emoji_sp", Context.MODE_PRIVATE).getString("emoji_hua_since", "0"));
    }

    private static View cell(TestSupport s, int i) {
        GridView grid = (GridView) s.emojiPage.getChildAt(0);
        // Builds a fresh cell view from the adapter, as the grid itself would.
        return grid.getAdapter().getView(i, null, grid);
    }

    @Test
    public void tapCommitsEmojiText() throws Exception {
        TestSupport s = TestSupport.start();
        // Position 2 is hua_1, the oldest of the three bundled hua rows.
        View hua1 = cell(s, 2).findViewById(R.id.emojicon_icon);
        assertEquals("(^_^)", ((android.widget.TextView) hua1).getText().toString());
        hua1.performClick();
        // The edit field receives the emoji text followed by a newline.
        assertEquals("(^_^)\n", s.edit.getText().toString());
    }

    @Test
    public void longPressSavesPng() throws Exception {
        TestSupport s = TestSupport.start();
        cell(s, 2).findViewById(R.id.emojicon_icon).performLongClick();
        File[] files = s.ime.getFilesDir().listFiles((d, n) -> n.endsWith(".png"));
        // A long press makes exactly one PNG, and it is not empty.
        assertEquals(1, files.length);
        assertTrue(files[0].length() > 0);
    }

    @Test
    public void shareUnlocksLockedEmoji() throws Exception {
        TestSupport s = TestSupport.start();
        // Position 0, hua_3, starts locked.
        View lock = cell(s, 0).findViewById(R.id.emoji_lock);
        assertEquals(View.VISIBLE, lock.getVisibility());
        lock.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("emoji_hua_shared", intent.getStringExtra("share_type"));
        // The activity must run for the shared flag to be written.
        Robolectric.buildActivity(ShareActivity.class, intent).create();
        assertTrue(s.ime.getSharedPreferences("emoji_sp", Context.MODE_PRIVATE).getBoolean("emoji_hua_shared", false));
        // A new input start refreshes the page, and the refresh hides the lock.
        s.ime.onStartInputView(s.info, false);
        assertEquals(View.GONE, cell(s, 0).findViewById(R.id.emoji_lock).getVisibility());
    }
}
