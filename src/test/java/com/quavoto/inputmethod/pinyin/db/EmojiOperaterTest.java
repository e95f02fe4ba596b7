/*
 * Tests EmojiOperater on a fresh singleton each time. saveEmoji takes a batch of JSON entries with
 * id, status, base64 content, ctime, tag and lock, plus a type. The tests read results back with
 * getEmojiListByType or getEmojiListByTypeAndTag and join one column with spaces. The reads show
 * which rows a batch added, updated or deleted, and in what order lists come back.
 */
package com.quavoto.inputmethod.pinyin.db;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.quavoto.inputmethod.pinyin.TestSupport;
import com.quavoto.inputmethod.pinyin.db.operater.EmojiOperater;
import com.quavoto.inputmethod.pinyin.db.table.EmojiTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmojiOperaterTest {
    private EmojiOperater op;

    @Before
    public void setUp() throws Exception {
        // Clears the singletons so shareInstance builds an operator on this test's application.
        TestSupport.resetSingletons();
        op = EmojiOperater.shareInstance(RuntimeEnvironment.getApplication());
    }

    private static JSONObject e(String id, String status, String text, String ctime) throws JSONException {
        // Content is the base64 of the text with NO_WRAP, and the tag is "t" plus ctime, so ctime
        // "8" gives tag "t8".
        return new JSONObject().put("id", id).put("status", status).put("desc", "d").put("lock", "1")
                .put("content", Base64.encodeToString(text.getBytes(), Base64.NO_WRAP))
                .put("ctime", ctime).put("tag", "t" + ctime);
    }

    private void save(String type, JSONObject... entries) {
        op.saveEmoji(new JSONArray(java.util.Arrays.asList(entries)), type);
    }

    private static String show(List<HashMap<String, String>> list, String key) {
        StringBuilder out = new StringBuilder();
        for (HashMap<String, String> m : list) {
            // A missing key appends "null". An empty list ends up as "" after trim.
            out.append(m.get(key)).append(' ');
        }
        return out.toString().trim();
    }

    private String contents(String type) {
        return show(op.getEmojiListByType(type), EmojiTable.EMOJI_TABLE_COLUMN_CONTENT);
    }

    @Test
    public void saveEmojiAddsUpdatesAndDeletes() throws Exception {
        save("hua", e("a", "add", ":)", "3"), e("b", "add", ":(", "2"), e("c", "add", ":|", "1"));
        // Status is matched without regard to case ("UPDATE" applies). delete removes b, and "add"
        // on an existing id replaces its content.
        save("hua", e("a", "UPDATE", ":D", "3"), e("b", "delete", "", "2"), e("c", "add", ":P", "1"));
        // a comes before c because lists run newest first, by ctime 3 then 1.
        assertEquals(":D :P", contents("hua"));
    }

    @Test
    public void aBatchWithAnUpdateWithoutIdRollsBackWhole() throws Exception {
        JSONObject noId = e("x", "update", ":D", "3");
        noId.remove("id");
        // One update without an id rolls back the whole batch, so even a's add is missing.
        save("hua", e("a", "add", ":)", "3"), noId);
        assertEquals("", contents("hua"));
    }

    @Test
    public void updateEmojiRewritesOneEmoji() throws Exception {
        save("hua", e("a", "add", ":)", "3"), e("b", "add", ":(", "2"));
        // Updates the content of the row with id b only; the empty status plays no part here.
        op.updateEmoji(e("b", "", ":D", "2"));
        assertEquals(":) :D", contents("hua"));
    }

    @Test
    public void updateEmojiLockUnlocksOneType() throws Exception {
        save("hua", e("a", "add", ":)", "3"));
        save("zi", e("b", "add", ":(", "2"));
        // Unlocks only the rows of the given type; the other type keeps the lock value it was
        // saved with.
        op.updateEmojiLock("hua");
        assertEquals(EmojiTable.EMOJI_UNLOCK, show(op.getEmojiListByType("hua"), EmojiTable.EMOJI_TABLE_COLUMN_LOCK));
        assertEquals(EmojiTable.EMOJI_LOCK, show(op.getEmojiListByType("zi"), EmojiTable.EMOJI_TABLE_COLUMN_LOCK));
    }

    @Test
    public void delEmojiAndDelEmojiByTypeRemoveTheirRows() throws Exception {
        save("hua", e("a", "add", ":)", "3"), e("b", "add", ":(", "2"));
        save("zi", e("c", "add", ":|", "1"));
        // Deletes by id whatever the type; delEmojiByType then clears one type and leaves the
        // others.
        op.delEmoji("a");
        assertEquals(":(", contents("hua"));
        op.delEmojiByType("hua");
        assertEquals("", contents("hua"));
        assertEquals(":|", contents("zi"));
    }

    @Test
    public void listsAreNewestFirstDecodedAndFilteredByTag() throws Exception {
        save("hua", e("a", "add", "a\\nb", "9"), e("b", "add", ":(", "10"), e("c", "add", ":|", "8"));
        // ctime is compared as a number: 10, then 9, then 8, whereas text order would put "9"
        // first. A stored backslash-n comes back as a real newline.
        assertEquals(":( a\nb :|", contents("hua"));
        // Only the entry whose tag is "t8" matches, so a single id is returned.
        assertEquals("c", show(op.getEmojiListByTypeAndTag("hua", "t8"), EmojiTable.EMOJI_TABLE_COLUMN_MY_ID));
    }
}
