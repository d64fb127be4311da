package com.dorraria.mudu.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.search.SearchActivity;
import com.dorraria.mudu.baseelement.BaseFragment;
import com.dorraria.mudu.baseelement.BaseFragmentAdapter;

import java.util.ArrayList;

/**
 * 书库: the search bar over two pages, the crowdfunding page and the discover page.
 * The pages write the hot words into this fragment's tv_search and watch fl_search's position,
 * both looked up in the activity's view tree.
 */
public class MainFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must keep tv_search and fl_search, because the pages find them through the
        // activity's view tree.
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tapping the bar opens a separate search screen; nothing is typed here.
        view.findViewById(R.id.fl_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });

        // Page i is the page type i: PAGE_TYPE_MU first, then PAGE_TYPE_FIND.
        ArrayList<Fragment> fragments = new ArrayList<>();
        MainViewPagerFragment muFragment = new MainViewPagerFragment();
        muFragment.setPageType(MainViewPagerFragment.PAGE_TYPE_MU);
        fragments.add(muFragment);
        MainViewPagerFragment findFragment = new MainViewPagerFragment();
        findFragment.setPageType(MainViewPagerFragment.PAGE_TYPE_FIND);
        fragments.add(findFragment);
        // Titles pair with the pages by index.
        ArrayList<String> tabTitles = new ArrayList<>();
        tabTitles.add("众筹");
        tabTitles.add("发现");

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        TabLayout tabs = (TabLayout) view.findViewById(R.id.tabs);
        // The child fragment manager is used because the pages are nested in this fragment.
        viewPager.setAdapter(new BaseFragmentAdapter(getChildFragmentManager(), fragments, tabTitles));
        // This runs after setAdapter, so the tab titles come from getPageTitle.
        tabs.setupWithViewPager(viewPager);
    }
}
