/*
 * Robolectric tests of UserDictOperater, obtained from shareInstance after
 * TestSupport.resetSingletons, working on the user_dict table. Each test stores words and contacts
 * through small helpers that build UserItems. It then checks either the operator's own queries or
 * the raw hanz column, which is read through a separate DBHelper on tomatosearchengine.db. join
 * flattens candidate lists into each hanzi followed by its source number, so "西安1" is the word 西安
 * with source 1.
 */
package com.quavoto.inputmethod.pinyin.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.DatabaseUtils;

import com.quavoto.inputmethod.pinyin.TestSupport;
import com.quavoto.inputmethod.pinyin.Word;
import com.quavoto.inputmethod.pinyin.bean.UserItem;
import com.quavoto.inputmethod.pinyin.db.operater.UserDictOperater;
import com.quavoto.inputmethod.pinyin.enums.Candidate_source;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserDictOperaterTest {
    private Context ctx;
    private UserDictOperater op;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        ctx = RuntimeEnvironment.getApplication();
        op = UserDictOperater.shareInstance(ctx);
    }

    /**
     * Every item gets uid "u". py is the pinyin with apostrophes between syllables, and code is
     * the digit string the word is stored under, such as 94664486, the nine-key digits of
     * zhongguo.
     */
    private static UserItem item(String hanz, String py, String code) {
        UserItem u = new UserItem();
        u.setUid("u");
        u.setHanz(hanz);
        u.setPy(py);
        u.setPyCodes(code);
        return u;
    }

    private void word(String hanz, String py, String code) {
        op.insertOrUpdateDictItem(item(hanz, py, code));
    }

    /**
     * Whatever the name, every contact has pinyin zhang'san, code 94264726 and location 99999. As
     * the contact tests below show, its stored hanz becomes name##phone.
     */
    private static UserItem contact(String name, String phone) {
        UserItem u = item(name, "zhang'san", "94264726");
        u.setPhone(phone);
        u.setLocation(99999);
        return u;
    }

    private void addContacts(UserItem... contacts) {
        op.addContactToUserDict(new ArrayList<>(Arrays.asList(contacts)));
    }

    /**
     * Reads every row's hanz joined by spaces straight from the table, so it also sees rows that
     * the operator's queries leave out, such as contacts.
     */
    private String hanz() {
        return DatabaseUtils.stringForQuery(new DBHelper(ctx, "tomatosearchengine.db", 3).getReadableDatabase(),
                "select group_concat(hanz, ' ') from user_dict", null);
    }

    private static List<Word> base() {
        List<Word> list = new ArrayList<>();
        for (String h : new String[] {"xi'an:西安", "xian:先", "xi:西"}) {
            Word w = new Word();
            w.setsPinyin(h.split(":")[0]);
            w.setsHanz(h.split(":")[1]);
            list.add(w);
        }
        return list;
    }

    /**
     * base() never sets a source, so its words show the default 0.
     */
    private static String join(List<Word> list) {
        StringBuilder out = new StringBuilder();
        for (Word w : list) {
            out.append(w.getsHanz()).append(w.getSource()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void wordStoredTwiceCountsTwoAndGetItemReturnsTheMostUsed() {
        // The second and third calls differ only in the case of the pinyin, yet the hanz check
        // shows they share one row. That row's count reaches 2, and getItem picks it over 忠国 under
        // the same code.
        word("忠国", "zhong'guo", "94664486");
        word("中国", "Zhong'guo", "94664486");
        word("中国", "zhong'guo", "94664486");
        UserItem got = op.getItem("94664486");
        assertEquals("中国", got.getHanz());
        assertEquals(2, got.getCount());
        assertEquals("忠国 中国", hanz());
    }

    @Test
    public void deleteItemRemovesTheRowsOfACode() {
        word("中国", "zhong'guo", "94664486");
        word("你", "ni", "64");
        op.deleteItem("94664486");
        // A code with no rows still gives a UserItem, with null hanz, rather than null.
        assertNull(op.getItem("94664486").getHanz());
        assertEquals("你", hanz());
    }

    @Test
    public void getUserItemsGivesAContactsName() {
        addContacts(contact("张三", "138"));
        // The contact is stored as 张三##138, but getUserItems returns only the name, with source 2.
        assertEquals("张三2", join(op.getUserItems("94264726", null)));
    }

    @Test
    public void userWordsGoFirstAndTheBaseDuplicateIsDropped() {
        word("西安", "xi'an", "9426");
        // delRepeatCandidate drops 西安 from the base list because the user dictionary already has
        // it, and it adds no user word itself.
        assertEquals("先0 西0", join(op.delRepeatCandidate("9426", null, base())));
        // getUserItemsByDelRepeatCandidate puts the user word, with source 1, ahead of what
        // delRepeatCandidate leaves.
        assertEquals("西安1 先0 西0", join(op.getUserItemsByDelRepeatCandidate("9426", null, base())));
        List<List<Word>> got = new ArrayList<>();
        // The callback form with pinyin "xi" hands the same merged list to its listener; only the
        // first list it delivers is checked.
        op.getUserItemsByDelRepeatCandidate("9426", "xi", base(), (updated, list) -> got.add(list));
        assertEquals("西安1 先0 西0", join(got.get(0)));
    }

    @Test
    public void getAllUserDataStartsAfterTheSavedCursorAndSkipsContacts() {
        word("你", "ni", "64");
        addContacts(contact("张三", "138"));
        word("好", "hao", "426");
        word("中", "zhong", "94664");
        List<UserItem> all = op.getAllUserData();
        // The contact row is left out, so three of the four rows come back.
        assertEquals(3, all.size());
        // Saving the id of 好 as user_cursor_position in the "config" preferences makes the next
        // call return only the rows after it, here just 中.
        ctx.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("user_cursor_position", all.get(1).getId()).commit();
        List<UserItem> rest = op.getAllUserData();
        assertEquals(1, rest.size());
        assertEquals("中", rest.get(0).getHanz());
    }

    @Test
    public void addContactInsertsThenUpdatesTheSameContact() {
        addContacts(contact("张三", "138"));
        // The same name with phone 139 updates the existing row, so one row, 张三##139, remains
        // rather than two.
        addContacts(contact("张三", "139"));
        assertEquals("张三##139", hanz());
    }

    @Test
    public void aWordThatBeginsAStoredContactIsStoredOnItsOwn() {
        UserItem zhangsan = contact("张三", "138");
        zhangsan.setCount(1);
        addContacts(zhangsan);
        // This word has the contact's pinyin and code, and its hanz begins the contact's, yet it
        // gets a row of its own instead of counting toward the contact.
        word("张三", "zhang'san", "94264726");
        assertEquals("张三##138 张三", hanz());
    }

    @Test
    public void aFailedContactBatchEndsItsTransaction() {
        try {
            // The null second element makes addContactToUserDict throw NullPointerException after
            // the first contact has been handled.
            addContacts(contact("张三", "138"), null);
            fail();
        } catch (NullPointerException expected) {
        }
        word("你", "ni", "64");
        // Only 你 remains. The first contact of the failed batch was not kept, and a later write
        // still succeeds, so the batch's transaction was ended.
        assertEquals("你", hanz());
    }

    @Test
    public void clearContactsRemovesAllContacts() {
        word("你", "ni", "64");
        addContacts(contact("张三", "138"), contact("李四", "139"));
        // Both contact rows go, and the plain word stays.
        op.clearContacts();
        assertEquals("你", hanz());
    }
}
