/*
 * Carries one row of the user dictionary between UserProcessor and the dictionary operator. It
 * only holds values and checks none of them.
 */
package com.quavoto.inputmethod.pinyin.bean;

/**
 * One row of the user dictionary: a word the user entered, or a contact (location 99999).
 */
public class UserItem {
    private int id;
    private String hanz;
    /**
     * The word's pinyin; pyCodes holds the key codes it was typed with, as UserProcessor fills
     * them.
     */
    private String py;
    private String pyCodes;
    /**
     * UserProcessor starts it at 1 for a new pick.
     */
    private int count;
    /**
     * Kept as text; UserProcessor writes it in the "yyyy-MM-dd HH:mm:ss" pattern.
     */
    private String inputDate;
    /**
     * The candidate's place in the bar when it was picked; UserProcessor gives oldlocation the
     * same value.
     */
    private int location;
    private int oldlocation;
    /**
     * Owner of the row; UserProcessor writes "local".
     */
    private String uid;
    private String phone;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHanz() {
        return hanz;
    }

    public void setHanz(String hanz) {
        this.hanz = hanz;
    }

    public String getPy() {
        return py;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public String getPyCodes() {
        return pyCodes;
    }

    public void setPyCodes(String pyCodes) {
        this.pyCodes = pyCodes;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getInputDate() {
        return inputDate;
    }

    public void setInputDate(String inputDate) {
        this.inputDate = inputDate;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public int getOldlocation() {
        return oldlocation;
    }

    public void setOldlocation(int oldlocation) {
        this.oldlocation = oldlocation;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
