/*
 * Input phases; PinyinIME itself only ever sets IDLE or INPUT.
 */
package com.quavoto.inputmethod.pinyin.enums;

public enum ImeState {
    STATE_IDLE, STATE_INPUT, STATE_COMPOSING, STATE_PREDICT
}
