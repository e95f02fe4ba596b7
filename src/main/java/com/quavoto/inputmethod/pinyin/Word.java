/*
 * Plain holder for one candidate as the decoder, the user dictionary and the bar pass it around.
 * Hanzi and pinyin start empty, not null.
 */
package com.quavoto.inputmethod.pinyin;

/**
 * One candidate: its hanzi, its pinyin (syllables joined by '), where it comes from
 * (Candidate_source value) and, for a contact, the phones.
 */
public class Word {
    private int id;
    private String sHanz = "";
    private String sPinyin = "";
    /**
     * Holds a Candidate_source value, for example 1 for USER; it is 0, BASE, when never set.
     */
    private int source;
    /**
     * Null unless set.
     */
    private String phone;
    private int nNewLocation;

    public void setId(int id) {
        this.id = id;
    }

    public String getsHanz() {
        return sHanz;
    }

    public void setsHanz(String sHanz) {
        this.sHanz = sHanz;
    }

    public String getsPinyin() {
        return sPinyin;
    }

    public void setsPinyin(String sPinyin) {
        this.sPinyin = sPinyin;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setnNewLocation(int nNewLocation) {
        this.nNewLocation = nNewLocation;
    }
}
