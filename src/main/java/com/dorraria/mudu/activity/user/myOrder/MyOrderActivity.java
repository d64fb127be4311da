/*
 * Shows the user's book orders as four swipeable tabs, each page a MyOrderFragment given a type
 * index from 0 to 3. Fragments and titles are built as parallel lists and handed together to
 * BaseFragmentAdapter, so the fragment and title at the same position form one tab. Activity
 * results arriving here are passed on to the fragment of the page currently shown. A separate
 * method pops up a dialog confirming a successful review.
 */
package com.dorraria.mudu.activity.user.myOrder;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.dorraria.mudu.R;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.baseelement.BaseFragmentAdapter;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 书籍订单
 */
@ContentView(R.layout.my_launch_book_activity)
public class MyOrderActivity extends BaseActivity {
    @ViewInject(R.id.tabs)
    TabLayout tabs;
    @ViewInject(R.id.viewPager)
    ViewPager viewPager;

    ArrayList<Fragment> fragments;
    ArrayList<String> tabTitles;
    BaseFragmentAdapter fragmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_order);
        fragments = new ArrayList<>();
        // 每个标签页对应一个 fragment 类型
        for (int i = 0; i < 4; i++){
            MyOrderFragment myOrderFragment = new MyOrderFragment();
            // The type index equals the list position, so type 0 pairs with the first title added
            // below; adding or reordering tabs means keeping both lists in the same order.
            myOrderFragment.setFragmentType(i);
            fragments.add(myOrderFragment);
        }
        tabTitles = new ArrayList<>();
        tabTitles.add("全部");
        tabTitles.add("待回报");
        tabTitles.add("已回报");
        tabTitles.add("待书评");
        for (int i = 0; i < tabTitles.size(); i++){
            tabs.addTab(tabs.newTab().setText(tabTitles.get(i)));
        }
        fragmentAdapter = new BaseFragmentAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(fragmentAdapter);
        // Runs after setAdapter so the TabLayout follows the pager's adapter and selection.
        tabs.setupWithViewPager(viewPager);
    }

    public void showReviewSucceedDialog() {
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View view = LayoutInflater.from(MyOrderActivity.this).inflate(R.layout.dialog_book_review_succeed, null);
        // Declared final so the close listener below can dismiss this same dialog.
        final AlertDialog dialog = new AlertDialog.Builder(MyOrderActivity.this)
                .setView(view)
                .create();
        view.findViewById(R.id.tv_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the fragment on the visible page gets the result; for example, a result arriving
        // while the third tab (type 2) is shown goes to that fragment alone.
        Fragment fragment = fragmentAdapter.getItem(viewPager.getCurrentItem());
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
