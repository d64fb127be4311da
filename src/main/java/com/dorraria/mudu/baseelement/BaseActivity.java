/*
 * Subclasses get their layout, views and click handlers only through the injection in onCreate, so
 * they must call super.onCreate before touching any injected field. setTitle, initRightImg and
 * hasLogin then work on the bound title bar and on the shared application state.
 */
package com.dorraria.mudu.baseelement;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraria.mudu.MApplication;
import com.dorraria.mudu.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 所有页面的基类：xUtils 注入（@ContentView/@ViewInject/@Event）和公共标题栏。
 * 标题栏控件由注入绑定，页面没有标题栏时保持 null；子类再次注入时会重新绑定。
 */
public class BaseActivity extends FragmentActivity {

    @ViewInject(R.id.titlebar_left_btn)
    protected View back;
    @ViewInject(R.id.titlebar_title_tv)
    protected TextView title;
    @ViewInject(R.id.titlebar_right_tv)
    protected TextView titleRight;
    @ViewInject(R.id.titlebar_right_btn1)
    protected ImageView btn1Right;
    @ViewInject(R.id.titlebar_right_btn2)
    protected ImageView btn2Right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the platform's onCreate; the injection works on this object's runtime class,
        // so a subclass's @ContentView and annotated fields are handled here too.
        x.view().inject(this);
    }

    /** 标题栏返回键：关闭页面（子类自己设置的监听会替换它） */
    @Event(R.id.titlebar_left_btn)
    private void onBackClick(View v) {
        finish();
    }

    /** 标题同时显示在标题栏中 */
    @Override
    public void setTitle(CharSequence text) {
        super.setTitle(text);
        if (title != null) {
            title.setText(text);
        }
    }

    /** 在标题栏右侧显示图片按钮 */
    protected void initRightImg(int resId, View.OnClickListener listener) {
        // Assumes the layout contains titlebar_right_btn2; otherwise the field is null and this
        // call throws.
        btn2Right.setImageResource(resId);
        btn2Right.setVisibility(View.VISIBLE);
        btn2Right.setOnClickListener(listener);
    }

    public boolean hasLogin() {
        // Logged in means the application holds a user bean, the same test as
        // BaseFragment.hasLogin.
        return MApplication.mApplication.mUserBean != null;
    }
}
