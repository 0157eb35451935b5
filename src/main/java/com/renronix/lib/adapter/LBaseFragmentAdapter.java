/*
 * Feeds a ViewPager from a fragment list and a parallel title array. The page count comes from the
 * list alone, and getPageTitle indexes the array with the same position, so the array needs at
 * least as many entries as the list. Both are held by reference.
 */
package com.renronix.lib.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的Fragment适配器，titles与fragments一一对应
 */
public class LBaseFragmentAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;
    private final CharSequence[] mTitles;

    public LBaseFragmentAdapter(FragmentManager fm, List<Fragment> fragments, CharSequence[] titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
