/*
 * Loads an image source into an ImageView with Glide, showing the img_placeholders mipmap until
 * the load finishes. The three Object-taking methods hand the source to Glide as is and differ
 * only in scaling: none, center crop or fit center. The corner and circle methods take a String
 * and pass it through PicProcess.picDetection, so a bare path gets the image host prefixed before
 * a bitmap transformation is applied.
 */
package com.norlenia.pricebook.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.norlenia.pricebook.R;

public class GlideUtil {


    /**
     * No scale transformation is requested here, so the ImageView's own scaleType decides how the
     * image is fitted.
     */
    public static void LoadNoCenterImage(Context mContext, Object url, ImageView imageview) {
        Glide.with(mContext)
                .load(url)
                .placeholder(R.mipmap.img_placeholders)
                .into(imageview);

    }
    public static void LoadCenterCropImage(Context mContext, Object url, ImageView imageview) {
        Glide.with(mContext)
                .load(url)
                .placeholder(R.mipmap.img_placeholders)
                .centerCrop()  //占位图和url用centercrop,居中
                .into(imageview);

    }

    public static void LoadFitImage(Context mContext, Object url, ImageView imageview) {
        Glide.with(mContext)
                .load(url)
                .placeholder(R.mipmap.img_placeholders)
                .fitCenter()
                .into(imageview);

    }
    private static RequestOptions options;
    private static RequestOptions optionsCenterCrop;

    /**
     * con is a corner radius in dp that goes through CrossoverTools.dip2px before RoundedCorners;
     * url must not be null because picDetection reads its length.
     */
    public static void LoadCornersImage(Context mContext, String url,int con,ImageView imageview) {

        Glide.with(mContext).load(PicProcess.picDetection(url)).apply(RequestOptions.bitmapTransform(new RoundedCorners(CrossoverTools.dip2px(mContext,con))).placeholder(R.mipmap.img_placeholders)).into(imageview);
    }


    public static void LoadCircleUnBorderImage(Context mContext, String url, ImageView imageview) {

        // CircleCrop goes through bitmapTransform, so the placeholder is set on that same
        // RequestOptions; applied after fitCenter, it is the transformation that stays. url must
        // not be null.
        Glide.with(mContext).load(PicProcess.picDetection(url)).fitCenter().apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(R.mipmap.img_placeholders)).into(imageview);

    }
}
