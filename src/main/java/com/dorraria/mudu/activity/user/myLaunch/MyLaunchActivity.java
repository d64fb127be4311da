/*
 * Shows the user's launched books in five tabs, each backed by its own MyLaunchFragment, with the
 * tab titles and the fragment types in the same index order. The share button in the title bar
 * reads the current tab index and asks that tab's fragment for the comma-joined book IDs it has
 * loaded, and builds a share link from them. The fragments call back into showNoDataNotice and
 * showNoticeDialog, and they cast getActivity() to this class to do it.
 */
package com.dorraria.mudu.activity.user.myLaunch;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorraria.mudu.Conf;
import com.dorraria.mudu.MApplication;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.user.LaunchBookActivity;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.baseelement.BaseFragmentAdapter;
import com.dorraria.mudu.utils.ShareSDKContr;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.my_launch_book_activity)
public class MyLaunchActivity extends BaseActivity {

    @ViewInject(R.id.titlebar_right_btn2)
    ImageView titlebar_right_btn2;
    @ViewInject(R.id.tabs) TabLayout tabs;
    @ViewInject(R.id.viewPager) ViewPager viewPager;
    BaseFragmentAdapter fragmentAdapter;
    ArrayList<Fragment> fragments;
    ArrayList<String> tabTitles;
    @ViewInject(R.id.sv_empty) ScrollView sv_empty;
    @ViewInject(R.id.tv_i_got_it) TextView tv_i_got_it;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_launch_book);
        titlebar_right_btn2.setImageResource(R.mipmap.icon_share_2);

        fragments = new ArrayList<>();
        // Fragment i gets type i. The adapter pairs fragments with titles by list index, so this
        // order must match the titles added below.
        for (int i = 0; i < 5; i++) {
            MyLaunchFragment fragment = new MyLaunchFragment();
            fragment.setFragmentType(i);
            fragments.add(fragment);
        }

        tabTitles = new ArrayList<>();
        tabTitles.add("全部");
        tabTitles.add("审核中");
        tabTitles.add("新书上架");
        tabTitles.add("众筹中");
        tabTitles.add("众筹结束");
        for (int i = 0; i < tabTitles.size(); i++) {
            tabs.addTab(tabs.newTab().setText(tabTitles.get(i)));
        }

        fragmentAdapter = new BaseFragmentAdapter(
                getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(fragmentAdapter);
        // With five pages and a limit of five, the pager keeps every page's fragment alive, so
        // each tab keeps the data it has loaded when the user switches away and back.
        viewPager.setOffscreenPageLimit(5);
        tabs.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Tabs 0 and 1 hide the share button. This listener does not run for the page
                // shown at start, so the button's first visibility comes from the layout.
                titlebar_right_btn2.setVisibility(position > 1 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The fragment for the first tab calls this after it loads its first page, passing true when
     * that page came back empty.
     */
    public void showNoDataNotice(boolean isShown) {
        tv_i_got_it.setVisibility(isShown ? View.VISIBLE : View.INVISIBLE);
        sv_empty.setVisibility(isShown ? View.VISIBLE : View.INVISIBLE);
    }

    @Event({
            R.id.titlebar_right_btn2,
            R.id.tv_i_got_it, R.id.img_empty})
    private void clickEvent(View v) {
        // xUtils sends clicks on the three ids listed in @Event here.
        switch (v.getId()) {
            case R.id.titlebar_right_btn2:
                share();
                break;
            case R.id.tv_i_got_it:
                finish();
                break;
            case R.id.img_empty:
                startActivity(new Intent(this, LaunchBookActivity.class));
                break;
            default:
                break;
        }
    }

    private void share() {
        String shareUrl = Conf.Url.GetUrLPath(Conf.Url.HTTPURL_SHARE_MY_LAUNCH);
        shareUrl += "?type=";
        // The type sent is the tab index minus one, so it matches the server type codes the
        // fragments use. For example, tab 2 sends 1 and tab 4 sends 3, the same values onLoadData
        // posts for those tabs.
        shareUrl += (viewPager.getCurrentItem() - 1);
        shareUrl += "&userId=";
        shareUrl += MApplication.mApplication.mUserBean.userId;
        shareUrl += "&ID=";
        // This cast holds because onCreate fills fragments only with MyLaunchFragment instances.
        String bookIds = ((MyLaunchFragment) fragments.get(
                viewPager.getCurrentItem())).getBookIds();
        shareUrl += bookIds;

        // An empty ID list means the tab has no loaded books, so a toast is shown and nothing is
        // shared.
        if (TextUtils.isEmpty(bookIds)) {
            Toast.makeText(MyLaunchActivity.this, "暂无数据，无法分享", Toast.LENGTH_SHORT).show();
        } else {
            ShareSDKContr.share(this, getString(R.string.share_myLaunch_title),
                    getString(R.string.share_myLaunch_content),
                    shareUrl, Conf.Url.GetUrLPath(Conf.Url.HTTPURL_LOGO));
        }
    }

    /**
     * The book icon on type-0 rows opens this dialog. A tap anywhere on its inflated view closes
     * it.
     */
    public void showNoticeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_launch_notice, null);
        final AlertDialog dialog = new AlertDialog.Builder(
                this, R.style.NoBackGroundDialog).setView(view).create();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
