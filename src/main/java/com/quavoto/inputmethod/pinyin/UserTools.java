/*
 * Splits the "name##phone" form of contact candidates, both for the label in the bar and for the
 * committed text.
 */
package com.quavoto.inputmethod.pinyin;

/**
 * A contact is stored as "name##phone".
 */
public class UserTools {

    /** The name of a contact candidate; any other candidate as it is. */
    public static String cutContactCandidate(String cand) {
        return cand.contains("##") ? cand.split("##")[0] : cand;
    }

    /** The text a user candidate commits: "name:phone" for a contact, else the word. */
    public static String assembleContactCandidate(String hanzi) {
        if (!hanzi.contains("##")) {
            return hanzi;
        }
        // split drops trailing empty parts, so "name##123" gives "name:123" and "name##" gives
        // just "name".
        String[] parts = hanzi.split("##");
        return parts.length > 1 ? parts[0] + ":" + parts[1] : parts[0];
    }
}
