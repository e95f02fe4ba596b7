/*
 * Lets the merge of user words hand its result to a listener instead of returning it.
 */
package com.quavoto.inputmethod.pinyin.user;

import com.quavoto.inputmethod.pinyin.Word;

import java.util.List;

/**
 * Receives the candidates with the user words put first; false and null when there were none.
 */
public interface OnUpdateCandidateListener {
    void doUpdate(boolean updated, List<Word> candidates);
}
