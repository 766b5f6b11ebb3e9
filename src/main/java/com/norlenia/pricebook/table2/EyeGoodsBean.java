/*
 * Describes one lens product with a name, three optical values stored as text, a list of
 * PriceGoodsBean prices, an image string and a Boolean isDz flag. The constructor fills every
 * field except id. Built products are held in CatListBean's goods list, which Goods2Item1Adapter
 * hands to GoodsAdapter for display. Because the class extends LitePalSupport, a product can be
 * saved with the LitePal ORM.
 */
package com.norlenia.pricebook.table2;

import java.util.ArrayList;

import org.litepal.crud.LitePalSupport;

/*
商品实体类
 */
public class EyeGoodsBean extends LitePalSupport {
    /**
     * id is not set by the constructor and stays 0 until setId is called.
     */
    private int id;
    private String goodsName;
    /**
     * The optical values are kept as plain strings, and nothing here parses them or checks them as
     * numbers.
     */
    private String abbe;//阿贝数
    private String transmittance;//透过率
    private String refractive;//折射
    /**
     * The getter returns this same list object, so changes a caller makes to it change the
     * product's prices.
     */
    private ArrayList<PriceGoodsBean> priceList;
    private String img;
    /**
     * A boxed Boolean can hold null, so code that unboxes getDz() in a condition throws
     * NullPointerException when no flag was given.
     */
    private Boolean isDz;

    public EyeGoodsBean(String goodsName, String abbe, String transmittance, String refractive, ArrayList<PriceGoodsBean> priceList, String img, Boolean isDz) {
        this.goodsName = goodsName;
        this.abbe = abbe;
        this.transmittance = transmittance;
        this.refractive = refractive;
        this.priceList = priceList;
        this.img = img;
        this.isDz = isDz;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getAbbe() {
        return abbe;
    }

    public void setAbbe(String abbe) {
        this.abbe = abbe;
    }

    public String getTransmittance() {
        return transmittance;
    }

    public void setTransmittance(String transmittance) {
        this.transmittance = transmittance;
    }

    public String getRefractive() {
        return refractive;
    }

    public void setRefractive(String refractive) {
        this.refractive = refractive;
    }

    public ArrayList<PriceGoodsBean> getPriceList() {
        return priceList;
    }

    public void setPriceList(ArrayList<PriceGoodsBean> priceList) {
        this.priceList = priceList;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public Boolean getDz() {
        return isDz;
    }

    public void setDz(Boolean dz) {
        isDz = dz;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
