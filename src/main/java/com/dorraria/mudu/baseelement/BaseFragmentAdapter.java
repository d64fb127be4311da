/*
 * Maps pager positions to fragments and tab titles from two lists kept by reference; the page
 * count comes from the fragment list alone.
 */
package com.dorraria.mudu.baseelement;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Fragment 分页适配器，每页带标签标题（供 TabLayout.setupWithViewPager 使用）
 */
public class BaseFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> tabTitles;

    public BaseFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> tabTitles) {
        super(fm);
        this.fragments = fragments;
        this.tabTitles = tabTitles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Needs a title at every fragment position, or this lookup throws for the pages without
        // one.
        return tabTitles.get(position);
    }
}
