package com.norlenia.pricebook.table2;

/**
 * One header cell of the price table: a category name spanning count columns.
 */
public class ChileBean {
    private String cat;
    private int count;

    public ChileBean(String cat, int count) {
        this.cat = cat;
        this.count = count;
    }

    public String getCat() {
        return cat;
    }

    public int getCount() {
        return count;
    }
}
