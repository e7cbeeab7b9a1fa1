/*
 * Backs a ViewPager with a fragment list supplied by the caller: page i is the list's i-th
 * fragment and the page count is the list size. The list is kept by reference, so the caller must
 * not change it without notifying the adapter.
 */
package com.garretor.citicfuturecity.activitys;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页三个标签页的 ViewPager 适配器
 */
public class HomeFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;

    public HomeFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
