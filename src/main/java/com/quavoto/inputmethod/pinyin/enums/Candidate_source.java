/*
 * Kinds of candidate source, each with the int that Word's source field holds.
 */
package com.quavoto.inputmethod.pinyin.enums;

/**
 * Where a candidate comes from; Word keeps the int value.
 */
public enum Candidate_source {
    BASE(0), USER(1), CONTACT(2), DATE(3), TIME(4);

    public final int value;

    Candidate_source(int value) {
        this.value = value;
    }
}
