/*
 * Serves the given fragments as ViewPager pages by position. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the shown page reaches resumed, and the others stop
 * at started.
 */
package com.norlenia.pricebook.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager pages taken from a list of fragments, e.g. one ImageFragment per picture.
 */
public class PicPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;

    public PicPagerAdapter(List<Fragment> fragmentList, FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Hands back the list's own instance rather than a new one; the pager asks only for pages
        // it has not already added.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
