// Stand-in for the swipe-menu RecyclerView (com.yanzhenjie.recyclerview.swipe), served only on the old
// support library: only the members this app calls, written from its call sites, on AndroidX.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

/**
 * One menu button: background colour, image, and size in px (or MATCH_PARENT / WRAP_CONTENT).
 */
public class SwipeMenuItem {
    private final Context mContext;
    private int mBackgroundColor = Color.TRANSPARENT;
    private Drawable mImage;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setImage(int resId) {
        mImage = mContext.getDrawable(resId);
    }

    Drawable getImage() {
        return mImage;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }
}
