/*
 * Hosts three tab fragments in R.id.container and switches among them with hide/show, so each
 * fragment stays alive after its first add and keeps its state across tab changes. onCreate either
 * builds the fragments fresh or, after recreation, recovers them from the fragment manager by the
 * same tag strings that clickEvent passes to switchContent, so those strings must stay identical
 * in both places. mCurrentFragment tracks the visible fragment and is the "from" side of every
 * switch. onCreate also routes a push payload from the launching intent, and onBackPressed needs
 * two presses within a second to exit.
 */
package com.dorraria.mudu.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.lorletec.jfk.utils.JLogUtils;
import com.lorletec.jfk.utils.JToastUtils;
import com.dorraria.mudu.MApplication;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.WebActivity;
import com.dorraria.mudu.activity.bookshelf.BookShelfFragment;
import com.dorraria.mudu.activity.loginRegist.BindPhoneNumberActivity;
import com.dorraria.mudu.activity.loginRegist.LoginActivity;
import com.dorraria.mudu.activity.message.MessageActivity;
import com.dorraria.mudu.activity.message.SystemMessageDetailActivity;
import com.dorraria.mudu.activity.user.LaunchBookActivity;
import com.dorraria.mudu.activity.user.MineFragment;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.pushnotif.PushData.BasePushBean;
import com.dorraria.mudu.pushnotif.PushData.PushOfWebBean;
import com.dorraria.mudu.pushnotif.PushData.PushOfSystemMsgBean;
import com.dorraria.mudu.utils.CheckApkUitls;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    @ViewInject(R.id.img_mine)
    private ImageView img_mine;

    @ViewInject(R.id.img_bookshelf)
    private ImageView img_bookshelf;

    @ViewInject(R.id.tv_mine)
    private TextView tv_mine;

    @ViewInject(R.id.tv_bookshelf)
    private TextView tv_bookshelf;

    @ViewInject(R.id.img_lib)
    private ImageView img_lib;

    @ViewInject(R.id.tv_lib)
    private TextView tv_lib;

    @ViewInject(R.id.tv_recommend_book)
    private TextView tv_recommend_book;

    private MineFragment mineFragment;
    private MainFragment mainFragment;
    private BookShelfFragment mBookshelfFragment;
    /**
     * The fragment currently shown; switchContent compares against it to skip redundant switches
     * and hides it when moving to another tab.
     */
    private Fragment mCurrentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start, so only MainFragment is added; the other two are
        // created here but only added by switchContent on their first tab click.
        if (savedInstanceState == null) {
            mBookshelfFragment = new BookShelfFragment();
            mainFragment = new MainFragment();
            mineFragment = new MineFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, mainFragment, "com.dorraria.mudu.activity.main.MainFragment").commit();
            mCurrentFragment = mainFragment;
        } else {
            // On recreation the fragment manager has already re-added the fragments it held, so
            // each is looked up by tag and reused rather than duplicated; the ones found are
            // hidden and MainFragment is shown, leaving the home tab visible.
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            if (getSupportFragmentManager().findFragmentByTag("com.dorraria.mudu.activity.main.BookShelfFragment") != null) {
                mBookshelfFragment = (BookShelfFragment) getSupportFragmentManager().findFragmentByTag("com.dorraria.mudu.activity.main.BookShelfFragment");
                t.hide(mBookshelfFragment);
            } else {
                mBookshelfFragment = new BookShelfFragment();
            }
            if (getSupportFragmentManager().findFragmentByTag("com.dorraria.mudu.activity.user.MineFragment") != null) {
                mineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag("com.dorraria.mudu.activity.user.MineFragment");
                t.hide(mineFragment);
            } else {
                mineFragment = new MineFragment();
            }
            if (getSupportFragmentManager().findFragmentByTag("com.dorraria.mudu.activity.main.MainFragment") != null) {
                mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("com.dorraria.mudu.activity.main.MainFragment");
            } else {
                // MainFragment was not restored, so it is added here in the same transaction that
                // shows it.
                mainFragment = new MainFragment();
                t.add(R.id.container, mainFragment, "com.dorraria.mudu.activity.main.MainFragment");
            }
            t.show(mainFragment);
            t.commit();
            mCurrentFragment = mainFragment;
        }
        // Runs on each creation, including recreation, with whatever intent started the activity.
        openMessage();
        //检查新版本
        CheckApkUitls.getUpdate(MainActivity.this, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // Checked on every resume, so while a logged-in user has an empty phone number the bind
        // screen opens again each time this activity returns to the front.
        if (hasLogin() && TextUtils.isEmpty(MApplication.mApplication.mUserBean.phoneNumber)) {
            startActivity(new Intent(this,BindPhoneNumberActivity.class));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Each tab click creates its fragment if needed, switches to it under its tag, then passes
     * refreshTabIcons the index it expects: rl_menu_bookshelf shows MainFragment with index 0,
     * rl_menu_lib shows BookShelfFragment with index 1, and rl_menu_mine shows MineFragment with
     * index 2.
     */
    @Event(value = {R.id.rl_menu_mine, R.id.rl_menu_bookshelf, R.id.rl_menu_lib, R.id.tv_recommend_book})
    private void clickEvent(View v) {
        switch (v.getId()) {
            case R.id.rl_menu_mine:
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                }
                switchContent(mCurrentFragment, mineFragment, "com.dorraria.mudu.activity.user.MineFragment");
                refreshTabIcons(2);
                break;

            case R.id.rl_menu_lib:
                if (mBookshelfFragment == null) {
                    mBookshelfFragment = new BookShelfFragment();
                }
                switchContent(mCurrentFragment, mBookshelfFragment, "com.dorraria.mudu.activity.main.BookShelfFragment");
                refreshTabIcons(1);
                break;
            case R.id.rl_menu_bookshelf:
                if (mainFragment == null) {
                    mainFragment = new MainFragment();
                }
                switchContent(mCurrentFragment, mainFragment, "com.dorraria.mudu.activity.main.MainFragment");
                refreshTabIcons(0);
                break;
            case R.id.tv_recommend_book:
                // Users who are not logged in are sent to the login screen instead of the
                // launch-book screen.
                startActivity(new Intent(this, hasLogin() ? LaunchBookActivity.class : LoginActivity.class));
                break;
            default:
                break;
        }

    }

    /**
     * The index picks one selected tab: 0 highlights the bookshelf icon and text, 1 the lib pair,
     * 2 the mine pair. Every other pair gets its unselected icon and grey text, so any other value
     * leaves all three unselected.
     */
    private void refreshTabIcons(int index) {
        img_bookshelf.setImageResource(index == 0 ? R.mipmap.icon_main_menu_bookshelf_selected : R.mipmap.icon_main_menu_bookshelf);
        tv_bookshelf.setTextColor(getResources().getColor(index == 0 ? R.color.color_green_72 : R.color.color_grey_ae));

        img_lib.setImageResource(index == 1 ? R.mipmap.icon_main_menu_lib_selected : R.mipmap.icon_main_menu_lib);
        tv_lib.setTextColor(getResources().getColor(index == 1 ? R.color.color_green_72 : R.color.color_grey_ae));

        img_mine.setImageResource(index == 2 ? R.mipmap.icon_main_menu_mine_selected : R.mipmap.icon_main_menu_mine);
        tv_mine.setTextColor(getResources().getColor(index == 2 ? R.color.color_green_72 : R.color.color_grey_ae));
    }

    public void swithcToLib() {
        // Shows MainFragment with its icon index 0, as clickEvent pairs them.
        switchContent(mCurrentFragment, mainFragment, "com.dorraria.mudu.activity.main.MainFragment");
        refreshTabIcons(0);
    }

    /**
     * Does nothing when to is already current. Otherwise from is hidden rather than removed. On
     * its first show, to is added under newTag, which is what lets onCreate find it by tag later;
     * if it was already added it is simply shown. Every caller here passes mCurrentFragment as
     * from.
     */
    public void switchContent(Fragment from, Fragment to, String newTag) {
        if (mCurrentFragment != to) {
            mCurrentFragment = to;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            if (!to.isAdded()) {    // 先判断是否被add过
                // 隐藏当前的fragment，add下一个到Activity中
                transaction.hide(from).add(R.id.container, to, newTag).commit();
            } else {
                // 隐藏当前的fragment，显示下一个
                transaction.hide(from).show(to).commit();
            }
        }
    }

    /**
     * Time of the last back press in milliseconds; zero means no press has been recorded yet.
     */
    private long lastClickTime = 0;

    @Override
    public void onBackPressed() {
        // Exit needs two presses less than 1000 ms apart. For example, a press at 5000 then 5600
        // gives 600 and exits, while 5000 then 6500 gives 1500, shows the hint again and restarts
        // the window from 6500.
        if (lastClickTime <= 0) {
            JToastUtils.showShort(this, "再按一次后退键退出应用");
            lastClickTime = System.currentTimeMillis();
        } else {
            long currentClickTime = System.currentTimeMillis();
            if (currentClickTime - lastClickTime < 1000) {
                // finish closes the activity, then System.exit ends the whole process.
                finish();
                System.exit(0);
            } else {
                JToastUtils.showShort(this, "再按一次后退键退出应用");
                lastClickTime = currentClickTime;
            }
        }
    }

    /**
     * Reads a JSON string from the "Extras" intent extra; an absent or empty value does nothing.
     */
    private void openMessage() {
        String extras = getIntent().getStringExtra("Extras");
        JLogUtils.d("xxx", "openMessage:" + extras);
        if (!TextUtils.isEmpty(extras)) {
            // The payload is parsed once as the base bean only to read messageType, then parsed
            // again as the concrete bean for the chosen type. Types other than 1, 2 and 3 are
            // ignored.
            BasePushBean nPushBean = JSON.parseObject(extras, BasePushBean.class);
            if (nPushBean != null) {
                switch (nPushBean.messageType) {
                    case 1: {
                        // Type 1 opens the payload's data in WebActivity.
                        WebActivity.launch(this, JSON.parseObject(extras, PushOfWebBean.class).data);
                    }
                    break;
                    case 2: {
                        Intent intent = new Intent(this, MessageActivity.class);
                        startActivity(intent);
                    }
                    break;
                    case 3: {
                        PushOfSystemMsgBean msgBean = JSON.parseObject(extras, PushOfSystemMsgBean.class);
                        // Type 3 opens the detail screen only when the parsed bean and its data
                        // are present.
                        if (msgBean != null && msgBean.data != null) {
                            SystemMessageDetailActivity.launch(this, msgBean.data);
                        }
                    }
                    break;
                }
            }
        }
    }



    /**
     * Shows the red dot on the mine tab, or sets it to GONE; the view is looked up by id on each
     * call.
     */
    public void setMineRedDotVisibility(boolean b) {
        findViewById(R.id.img_mine_red_dot).setVisibility(b ? View.VISIBLE : View.GONE);
    }
}
