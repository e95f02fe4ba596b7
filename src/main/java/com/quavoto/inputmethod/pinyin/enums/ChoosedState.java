/*
 * The nine-key pick history, which PinyinIME keeps and hands back to the candidate handling on
 * request.
 */
package com.quavoto.inputmethod.pinyin.enums;

/**
 * What the last nine-key pick came from: nothing, a candidate, the side bar, or one after the
 * other.
 */
public enum ChoosedState {
    STATE_NONE, STATE_CANDI, STATE_SIDE, STATE_FROM_CANDI_TO_SIDE, STATE_FROM_SIDE_TO_CANDI
}
