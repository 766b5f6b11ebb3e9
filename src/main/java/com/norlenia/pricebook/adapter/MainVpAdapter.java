package com.norlenia.pricebook.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * ViewPager2 pages of MainActivity, one per fragment of the given list. The host may hand the same
 * fragment instance to a new adapter; the old adapter removes it when its pages are recycled.
 */
public class MainVpAdapter extends FragmentStateAdapter {

    private List<Fragment> fragmentList;

    public MainVpAdapter(@NonNull FragmentActivity fragmentActivity, List<Fragment> fragmentList) {
        super(fragmentActivity);
        this.fragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getItemCount() {
        return fragmentList.size();
    }
}
