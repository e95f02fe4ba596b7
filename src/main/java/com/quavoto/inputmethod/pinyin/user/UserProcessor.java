/*
 * Turns a picked candidate into a user-dictionary row and hands it to the dictionary operator.
 */
package com.quavoto.inputmethod.pinyin.user;

import android.content.Context;

import com.quavoto.inputmethod.pinyin.Utils;
import com.quavoto.inputmethod.pinyin.bean.UserItem;
import com.quavoto.inputmethod.pinyin.db.operater.UserDictOperater;

/**
 * Stores the words the user picks in the user dictionary.
 */
public class UserProcessor {
    /** No account: the words belong to this device. */
    private static final String LOCAL_UID = "local";

    /**
     * One shared instance. setContext must be called before addUserCandidateToDb, which passes
     * mContext to the operator.
     */
    private static UserProcessor mInstance;
    private Context mContext;

    public static UserProcessor shareInstance() {
        if (mInstance == null) {
            mInstance = new UserProcessor();
        }
        return mInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /** no is the picked candidate's place in the bar. */
    public void addUserCandidateToDb(int no, String code, String pinyin, String hanzi) {
        UserItem item = new UserItem();
        item.setHanz(hanzi);
        item.setPy(pinyin);
        item.setPyCodes(code);
        // A new row starts with one use.
        item.setCount(1);
        // Local time to the second, in the device's time zone.
        item.setInputDate(Utils.generateTimeWord("yyyy-MM-dd HH:mm:ss"));
        // The current place and the old place start equal.
        item.setLocation(no);
        item.setOldlocation(no);
        item.setUid(LOCAL_UID);
        UserDictOperater.shareInstance(mContext).insertOrUpdateDictItem(item);
    }
}
