/*
 * String helpers for image URLs, plus a network probe that returns an image's width-to-height
 * ratio.
 */
package com.norlenia.pricebook.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PicProcess {
    /**
     *图片审核接口
     */
    public static String picAudit(String url){
        // Null and any string containing "http" both give an empty string; only a value without
        // "http" comes back unchanged.
        if (url!=null){
            if (url.contains("http")){
                return "";
            }else {
                return url;
            }
        }else {
            return "";
        }
    }

    /**
     * 图片处理接口
     */
    public static String picDetection(String Url){
        // An empty string is returned as is rather than becoming the bare host prefix; a null Url
        // throws here.
        if (Url.length()==0){
            return Url;
        }else {
            if (Url.contains("http")){
                return Url;
            }else {
                return "http://img.pricebook.example/" + Url;
            }
        }
    }

    /**
     * 获取图片的宽高比
     */
    public static  int getImgWH(String Url) throws Exception{
            // Downloads the whole image on the calling thread, so call it off the main thread.
            URL url = new URL(Url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            Bitmap image = BitmapFactory.decodeStream(is);
            int srcWidth = image.getWidth();
            int srcHeight = image.getHeight();
            image.recycle();
            is.close();
            conn.disconnect();
            // Integer division: 1920x1080 gives 1 and 3000x1000 gives 3, while any
            // taller-than-wide image gives 0, which the check below turns into 1.
            int ratio = srcWidth / srcHeight;
        LogUtil.d("图片宽高"+srcWidth+"-"+srcHeight+"--比例"+ratio);
            if (ratio>0){
                return ratio;
            }else {
                return 1;
            }

    }
}
