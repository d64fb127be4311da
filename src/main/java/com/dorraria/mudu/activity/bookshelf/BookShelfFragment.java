/*
 * Builds the bookshelf screen from two BookShelfContentFragment pages, flagged as the collection
 * shelf and the crowdfunding shelf. They are shown in a ViewPager whose tabs come from a TabLayout
 * linked to it.
 */
package com.dorraria.mudu.activity.bookshelf;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorraria.mudu.R;
import com.dorraria.mudu.baseelement.BaseFragment;
import com.dorraria.mudu.baseelement.BaseFragmentAdapter;

import java.util.ArrayList;

/**
 * 书架: two shelves under tabs, the collected books and the crowdfunded (supported) books.
 */
public class BookShelfFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookshelf, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Position i in fragments pairs with position i in tabTitles, because BaseFragmentAdapter
        // reads both lists by the same index; a new page needs its title at the same place.
        ArrayList<Fragment> fragments = new ArrayList<>();
        BookShelfContentFragment collectionFragment = new BookShelfContentFragment();
        // The flag is set before the fragment is handed to the adapter, so it is in place when the
        // page is first created.
        collectionFragment.setFlag(BookShelfContentFragment.FLAG_COLLECTION);
        fragments.add(collectionFragment);
        BookShelfContentFragment muFragment = new BookShelfContentFragment();
        muFragment.setFlag(BookShelfContentFragment.FLAG_MU);
        fragments.add(muFragment);
        ArrayList<String> tabTitles = new ArrayList<>();
        tabTitles.add("收藏");
        tabTitles.add("众筹");

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        TabLayout tabs = (TabLayout) view.findViewById(R.id.tabs);
        // The child fragment manager is used because the pages live inside this fragment rather
        // than directly in the activity.
        viewPager.setAdapter(new BaseFragmentAdapter(getChildFragmentManager(), fragments, tabTitles));
        tabs.setupWithViewPager(viewPager);
    }
}
