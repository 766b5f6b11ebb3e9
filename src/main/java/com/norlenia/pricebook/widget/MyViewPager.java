/*
 * PagerAdapter that gives a ViewPager a fixed list of views, one page each. instantiateItem adds
 * the view at a position to the pager and returns it as that page's key, and destroyItem detaches
 * it again.
 */
package com.norlenia.pricebook.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Not a view: the PagerAdapter of a ViewPager whose pages are ready-made views, one per item.
 */
public class MyViewPager extends PagerAdapter {

    private List<View> viewList;

    public MyViewPager(List<View> viewList) {
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page matches its key only when both are the same view object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = viewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
