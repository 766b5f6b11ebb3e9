/*
 * Holds one series of a brand: name, image, ids, a chosen flag, a type, a description, two string
 * lists and a linked brand bean. Extending LitePalSupport lets LitePal store it, and Parcelable
 * lets it pass between components. Only the name, image, series id, chosen flag and type go into a
 * Parcel, so every other field comes back at its default after unparcelling.
 */
package com.norlenia.pricebook.brand;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlenia.pricebook.bean.BrandsBean;

import java.util.ArrayList;

import org.litepal.crud.LitePalSupport;

public class SeriesListBean extends LitePalSupport implements Parcelable {

    private String SeriesName;
    private String SeriesImg;
    private int SeriesId;
    private int BrandId;
    private Boolean isChoose;
    private String SeriesInfo;
    private int type;
    private int Id;
    private ArrayList<String> heng;
    private ArrayList<String> shu;

    private BrandsBean brandsBean;


    /**
     * Reads fields in the exact order that writeToParcel writes them, so a change to either method
     * must be mirrored in the other.
     */
    protected SeriesListBean(Parcel in) {
        SeriesName = in.readString();
        SeriesImg = in.readString();
        SeriesId = in.readInt();
        byte tmpIsChoose = in.readByte();
        // Decodes the three-state byte: 0 becomes null, 1 becomes true, and any other value
        // becomes false.
        isChoose = tmpIsChoose == 0 ? null : tmpIsChoose == 1;
        type = in.readInt();
    }

    public static final Creator<SeriesListBean> CREATOR = new Creator<SeriesListBean>() {
        @Override
        public SeriesListBean createFromParcel(Parcel in) {
            return new SeriesListBean(in);
        }

        @Override
        public SeriesListBean[] newArray(int size) {
            return new SeriesListBean[size];
        }
    };

    public SeriesListBean(String seriesName, String seriesImg, int seriesId, int brandId,Boolean isChoose, int type) {
        SeriesName = seriesName;
        SeriesImg = seriesImg;
        SeriesId = seriesId;
        BrandId = brandId;
        this.isChoose = isChoose;
        this.type = type;
    }

    public SeriesListBean() {
    }

    public String getSeriesName() {
        return SeriesName;
    }

    public void setSeriesName(String seriesName) {
        SeriesName = seriesName;
    }

    public int getSeriesId() {
        return SeriesId;
    }

    public void setSeriesId(int seriesId) {
        SeriesId = seriesId;
    }

    /**
     * getChoose and isChoose return the same nullable field, and a null value is kept as is,
     * including across a Parcel.
     */
    public Boolean getChoose() {
        return isChoose;
    }

    public Boolean isChoose() {
        return isChoose;
    }

    public void setChoose(Boolean choose) {
        isChoose = choose;
    }

    public String getSeriesImg() {
        return SeriesImg;
    }

    public void setSeriesImg(String seriesImg) {
        SeriesImg = seriesImg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(SeriesName);
        dest.writeString(SeriesImg);
        dest.writeInt(SeriesId);
        // Packs the nullable flag into one byte (null as 0, true as 1, false as 2), so null
        // survives the round trip.
        dest.writeByte((byte) (isChoose == null ? 0 : isChoose ? 1 : 2));
        dest.writeInt(type);
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getSeriesInfo() {
        return SeriesInfo;
    }

    public void setSeriesInfo(String seriesInfo) {
        SeriesInfo = seriesInfo;
    }

    public ArrayList<String> getHeng() {
        return heng;
    }

    public void setHeng(ArrayList<String> heng) {
        this.heng = heng;
    }

    public ArrayList<String> getShu() {
        return shu;
    }

    public void setShu(ArrayList<String> shu) {
        this.shu = shu;
    }
}
