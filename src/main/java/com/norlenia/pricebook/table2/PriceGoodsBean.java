package com.norlenia.pricebook.table2;

/**
 * One price cell of the price table. relation is the goods id behind the cell, -1 or 0 when there
 * is none; qrcode is an image URL and may be empty.
 */
public class PriceGoodsBean {
    private String qrcode;
    private String price;
    private int relation;
    private String parentName;

    public PriceGoodsBean(String qrcode, String price, int relation, String parentName) {
        this.qrcode = qrcode;
        this.price = price;
        this.relation = relation;
        this.parentName = parentName;
    }

    public String getQrcode() {
        return qrcode;
    }

    public String getPrice() {
        return price;
    }

    public int getRelation() {
        return relation;
    }
}
