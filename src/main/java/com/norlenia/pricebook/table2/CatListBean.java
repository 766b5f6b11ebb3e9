/*
 * Groups one category block: an optional title, a list of ChileBean labels and the EyeGoodsBean
 * goods shown under them. Goods2Item1Adapter hides the title when it is null or empty and draws
 * one label per cats entry. It also passes the goods list to a horizontal GoodsAdapter. Because
 * the class extends LitePalSupport, it can be stored through LitePal.
 */
package com.norlenia.pricebook.table2;

import java.util.ArrayList;

import org.litepal.crud.LitePalSupport;

/*
商品一级分页面实体类
 */
public class CatListBean extends LitePalSupport {
    /**
     * The constructor does not set id, so it stays 0 until setId is called.
     */
    private int id;
    private String title;
    private ArrayList<ChileBean> cats;
    private ArrayList<EyeGoodsBean> goods;

    public CatListBean(String title, ArrayList<ChileBean> cats, ArrayList<EyeGoodsBean> goods) {
        this.title = title;
        this.cats = cats;
        this.goods = goods;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<ChileBean> getCats() {
        return cats;
    }

    public void setCats(ArrayList<ChileBean> cats) {
        this.cats = cats;
    }

    /**
     * Only title and cats are printed; id and goods are left out.
     */
    @Override
    public String toString() {
        return "CatListBean{" +
                "title='" + title + '\'' +
                ", cats=" + cats +
                '}';
    }

    public ArrayList<EyeGoodsBean> getGoods() {
        return goods;
    }

    public void setGoods(ArrayList<EyeGoodsBean> goods) {
        this.goods = goods;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
