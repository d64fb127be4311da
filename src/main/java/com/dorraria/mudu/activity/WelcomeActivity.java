/*
 * Shows a swipeable guide of full-screen pages with a row of indicator dots, then sends the user
 * to registration, login or the main screen. onCreate first builds every page view and dot in
 * initViewsList. It then attaches a pager adapter that serves those prebuilt views, and a page
 * listener that relights the dots. The page views, the dots and the listener all loop over the
 * same pics array, so its length sets both the page count and the dot count. A single shared click
 * listener handles the buttons on the pages and the two text links.
 */
package com.dorraria.mudu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorraria.mudu.MApplication;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.loginRegist.LoginActivity;
import com.dorraria.mudu.activity.loginRegist.RegistrationActivity;
import com.dorraria.mudu.activity.main.MainActivity;
import com.dorraria.mudu.baseelement.BaseActivity;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.welcome_activity)
public class WelcomeActivity extends BaseActivity {

    @ViewInject(R.id.guide_vp)
    private ViewPager guildViewPager;
    @ViewInject(R.id.guide_dots)
    private LinearLayout dotsLayout;
    @ViewInject(R.id.view_guide)
    private View mView;
    @ViewInject(R.id.tv_guide_login)
    private TextView mTvLogin;
    @ViewInject(R.id.tv_guide_experience)
    private TextView mTvExperience;

    /**
     * Three entries give three pages and three dots; the last index is the only page whose action
     * buttons can stay visible.
     */
    private int[] pics = {R.mipmap.splash, R.mipmap.splash, R.mipmap.splash};
    private ArrayList<View> mGuideViews = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages and dots are built before the adapter is attached, so getCount already sees every
        // view and the dot tags exist before the first page change arrives.
        initViewsList();
        mTvLogin.setOnClickListener(clickListener);
        mTvExperience.setOnClickListener(clickListener);

        guildViewPager.setAdapter(new GuideAdapter());
        guildViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                // Lights only the dot whose index equals the selected page and darkens the rest;
                // for example, selecting page 2 of 3 lights dotTag2 and darkens dotTag0 and
                // dotTag1. The lookup depends on the tags set in initViewsList covering the same
                // range as this loop.
                for (int i = 0; i < pics.length; i++) {
                    if (i == position) {
                        dotsLayout.findViewWithTag("dotTag" + i).setBackgroundResource(R.drawable.dot_light);
                    } else {
                        dotsLayout.findViewWithTag("dotTag" + i).setBackgroundResource(R.drawable.dot_dark);
                    }
                }
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Assigned when the activity object is constructed, so it is already set when onCreate and
     * initViewsList hand it to the page buttons and text links.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.guide_item_register://注册
                    // Registration and login are told they were opened from the guide through the
                    // isGuide extra; the experience path sends no extra.
                    Intent intent = new Intent();
                    intent.putExtra("isGuide", true);
                    intent.setClass(WelcomeActivity.this, RegistrationActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.guide_item_custom://立即体验
                case R.id.tv_guide_experience://立即体验
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    finish();
                    break;
                case R.id.tv_guide_login://登录
                    Intent intent1 = new Intent();
                    intent1.putExtra("isGuide", true);
                    intent1.setClass(WelcomeActivity.this, LoginActivity.class);
                    startActivity(intent1);
                    // Unlike the other two paths, this one closes the activity one second after
                    // the login screen is started rather than at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                    break;
            }
        }
    };

    public class GuideAdapter extends PagerAdapter {

        public int getCount() {
            return mGuideViews.size();
        }

        public void startUpdate(View container) {

        }

        /**
         * The views are prebuilt and reused, so each page view is added here and removed again in
         * destroyItem. Returning the view itself as the page key lets isViewFromObject match by
         * identity.
         */
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mGuideViews.get(position), 0);
            return mGuideViews.get(position);
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public Parcelable saveState() {
            return super.saveState();
        }

        public void finishUpdate(View container) {

        }

        public void restoreState(Parcelable state, ClassLoader loader) {
            super.restoreState(state, loader);
        }

        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mGuideViews.get(position));
        }
    }

    /**
     * 初始化视图
     */
    private void initViewsList() {
        for (int i = 0; i < pics.length; i++) {
            View view = getLayoutInflater().inflate(R.layout.guide_item_layout, null);
            ImageView iv = (ImageView) view.findViewById(R.id.guide_item_iv);
            Button register = (Button) view.findViewById(R.id.guide_item_register);
            Button custom = (Button) view.findViewById(R.id.guide_item_custom);
            ImageView present =(ImageView) view.findViewById(R.id.guide_item_present);
            iv.setImageResource(pics[i]);
            // Pages 0 and 1 show only the image; only the last page keeps the register button, the
            // second action button and the present image.
            if (i == 0||i == 1) {
                register.setVisibility(View.GONE);
                custom.setVisibility(View.GONE);
                present.setVisibility(View.GONE);
            }
            register.setOnClickListener(clickListener);
            custom.setOnClickListener(clickListener);
            // When a user bean is already set, registration is hidden on every page and the label
            // of the remaining button is replaced.
            if (MApplication.mApplication.mUserBean != null) {
                register.setVisibility(View.GONE);
                custom.setText(R.string.immediately_experience);
            }
            mGuideViews.add(view);
        }

        // Dot i is tagged dotTag plus i so onPageSelected can find it; dot 0 starts lit because
        // the pager opens on the first page.
        for (int i = 0; i < pics.length; i++) {
            ImageView dotImgView = new ImageView(this);
            dotImgView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // The cast holds because LinearLayout.LayoutParams extends MarginLayoutParams; the
            // margins are raw pixels, not dp.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) dotImgView.getLayoutParams();
            layoutParams.setMargins(5, 0, 5, 0);
            dotImgView.setLayoutParams(layoutParams);
            if (i == 0) {
                dotImgView.setBackgroundResource(R.drawable.dot_light);
            } else {
                dotImgView.setBackgroundResource(R.drawable.dot_dark);
            }

            dotImgView.setTag("dotTag" + i);
            dotsLayout.addView(dotImgView);
        }

    }
}
