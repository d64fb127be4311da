/*
 * Shows the signed-in user's avatar, nickname and unread-message badge, and turns taps on the
 * profile rows into navigation. onViewCreated binds the views and sets this fragment as the click
 * listener for every row, then initUserInfo fills the header and badges. onResume and
 * onHiddenChanged call initUserInfo again, so the page follows login changes and the per-user
 * unread flag. Each click is delayed through one shared Handler, and most rows check hasLogin only
 * when the delayed Runnable runs, sending a signed-out user to LoginActivity instead. The share
 * row opens the share panel with the app's download link and logo, and reports the outcome as a
 * toast.
 */
package com.dorraria.mudu.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorletec.jfk.utils.JSPUtils;
import com.lorletec.jfk.utils.JToastUtils;
import com.tendcloud.tenddata.TCAgent;
import com.dorraria.mudu.Conf;
import com.dorraria.mudu.MApplication;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.WebActivity;
import com.dorraria.mudu.activity.loginRegist.LoginActivity;
import com.dorraria.mudu.activity.main.MainActivity;
import com.dorraria.mudu.activity.message.MessageActivity;
import com.dorraria.mudu.activity.systemsetting.FeedbackActivity;
import com.dorraria.mudu.activity.systemsetting.SettingActivity;
import com.dorraria.mudu.activity.user.myLaunch.MyLaunchActivity;
import com.dorraria.mudu.activity.user.myOrder.MyOrderActivity;
import com.dorraria.mudu.activity.user.wantToRead.WantReadActivity;
import com.dorraria.mudu.baseelement.BaseFragment;
import com.dorraria.mudu.utils.ShareSDKContr;

import java.util.HashMap;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = MineFragment.class.getName();

    private SimpleDraweeView sdv_header;
    private TextView tv_nickName;
    /**
     * Both dots are set only in initUserInfo: the message dot follows the stored unread flag, and
     * the coupon dot shows only while signed out.
     */
    private View red_dot_msg, red_dot_coupon;
    /**
     * onClick clears every pending callback on this Handler, so anything else posted here is
     * dropped by the next tap.
     */
    private final Handler handler = new Handler();

    public MineFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // false leaves the inflated view unattached, because the fragment framework adds it to
        // container itself.
        return inflater.inflate(R.layout.mine_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sdv_header = (SimpleDraweeView) view.findViewById(R.id.sdv_header);
        // The header is the only clickable view kept as a field, because initUserInfo also redraws
        // its image.
        sdv_header.setOnClickListener(this);

        tv_nickName = (TextView) view.findViewById(R.id.tv_nickName);

        red_dot_msg = view.findViewById(R.id.red_dot_msg);
        red_dot_coupon = view.findViewById(R.id.red_dot_coupon);

        // All rows share this fragment as their listener, and onClick tells them apart by view id,
        // so a new row needs a listener here and a case in the switch there.
        view.findViewById(R.id.rv_want_to_read).setOnClickListener(this);
        view.findViewById(R.id.rv_message).setOnClickListener(this);
        view.findViewById(R.id.rv_gift).setOnClickListener(this);
        view.findViewById(R.id.rv_my_order).setOnClickListener(this);
        view.findViewById(R.id.rv_launch).setOnClickListener(this);
        view.findViewById(R.id.rv_feedback).setOnClickListener(this);
        view.findViewById(R.id.rv_share).setOnClickListener(this);
        view.findViewById(R.id.rv_system_setting).setOnClickListener(this);
        view.findViewById(R.id.rv_help).setOnClickListener(this);
        view.findViewById(R.id.rv_about).setOnClickListener(this);

        // The first fill runs once the fields exist. onResume runs after this and fills the page
        // again.
        initUserInfo();

        // Logs an analytics event with this fixed label each time the view is built, not each time
        // the user returns to the page.
        TCAgent.onEvent(getActivity(), "我的页面加载");
    }

    @Override
    public void onClick(final View v) {
        // Every click is deferred by 350 ms on the page's Handler; the target screen is chosen
        // when the Runnable runs, not when the tap lands.
        Runnable runnable = new Runnable() { // 跳转到下一页方法
            @Override
            public void run() {
                // hasLogin is evaluated here, 350 ms after the tap, so a login state that changes
                // in between decides the target.
                switch (v.getId()) {
                    case R.id.sdv_header:
                        startActivity(new Intent(getActivity(), hasLogin() ? PersonalInfoActivity.class : LoginActivity.class));
                        break;
                    case R.id.rv_want_to_read:
                        startActivity(new Intent(getActivity(), hasLogin() ? WantReadActivity.class : LoginActivity.class));
                        break;
                    case R.id.rv_message:
                        startActivity(new Intent(getActivity(), hasLogin() ? MessageActivity.class : LoginActivity.class));
                        break;
                    // Coupons, help and about open in WebActivity without a login check; each URL
                    // is built by Conf.Url.GetUrLPath from a path constant.
                    case R.id.rv_gift:
                        WebActivity.launch(getActivity(), "优惠券", Conf.Url.GetUrLPath(Conf.Url.HTTPURL_MY_COUPON));
                        break;
                    case R.id.rv_my_order:
                        startActivity(new Intent(getActivity(), hasLogin() ? MyOrderActivity.class : LoginActivity.class));
                        break;
                    case R.id.rv_launch:
                        startActivity(new Intent(getActivity(), hasLogin() ? MyLaunchActivity.class : LoginActivity.class));
                        break;
                    case R.id.rv_feedback:
                        startActivity(new Intent(getActivity(), hasLogin() ? FeedbackActivity.class : LoginActivity.class));
                        break;
                    case R.id.rv_share:
                        share();
                        break;
                    // Settings is the one native screen reachable while signed out.
                    case R.id.rv_system_setting:
                        startActivity(new Intent(getActivity(), SettingActivity.class));
                        break;
                    case R.id.rv_help:
                        WebActivity.launch(getActivity(), getString(R.string.help_center), Conf.Url.GetUrLPath(Conf.Url.HTTPURL_HELP_CENTER));
                        break;
                    case R.id.rv_about:
                        WebActivity.launch(getActivity(), getString(R.string.about_mudu), Conf.Url.GetUrLPath(Conf.Url.HTTPURL_ABOUT_MUDU));
                        break;
                    default:
                        break;
                }
            }
        };
        // A second tap within 350 ms replaces the Runnable of the first, so one screen is started.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(runnable, 350);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading on every resume means returning from LoginActivity shows the new user at
        // once.
        initUserInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initUserInfo();
        }
    }

    /**
     * Reads the user from MApplication.mApplication.mUserBean and needs the views bound in
     * onViewCreated. It casts the host to MainActivity, so this fragment works only inside that
     * activity.
     */
    private void initUserInfo() {
        if (hasLogin()) {
            sdv_header.setImageURI(Uri.parse(TextUtils.isEmpty(MApplication.mApplication.mUserBean.headUrl)
                    ? "res://com.dorraria.mudu/" + R.mipmap.default_head : MApplication.mApplication.mUserBean.headUrl));
            tv_nickName.setText(MApplication.mApplication.mUserBean.nickName);
            // The unread flag is stored per user under hasUnreadMessage_ plus the userId,
            // defaulting to false; for userId 42 the key is hasUnreadMessage_42.
            boolean hasUnreadMsg = (boolean) JSPUtils.get(getActivity(),
                    "hasUnreadMessage_" + MApplication.mApplication.mUserBean.userId, false);
            // The tab badge on MainActivity mirrors this message dot while signed in.
            red_dot_msg.setVisibility(hasUnreadMsg ? View.VISIBLE : View.INVISIBLE);
            red_dot_coupon.setVisibility(View.INVISIBLE);

            ((MainActivity) getActivity()).setMineRedDotVisibility(hasUnreadMsg);
        } else {
            sdv_header.setImageURI(Uri.parse("res://com.dorraria.mudu/" + R.mipmap.default_head));
            tv_nickName.setText(R.string.immediately_login);
            red_dot_msg.setVisibility(View.INVISIBLE);
            // Signed out, the tab badge is always shown, matching the visible coupon dot.
            red_dot_coupon.setVisibility(View.VISIBLE);

            ((MainActivity) getActivity()).setMineRedDotVisibility(true);
        }
    }

    private void share() {
        // The callbacks keep the activity, since getActivity() is null once the user has left it.
        final Activity activity = getActivity();
        ShareSDKContr.showShare(getActivity(), getString(R.string.app_share_title), getString(R.string.app_share_content),
                Conf.Url.GetUrLPath(Conf.Url.HTTPURL_DOWNLOAD), Conf.Url.GetUrLPath(Conf.Url.HTTPURL_LOGO), null, new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                        // The toast goes through runOnUiThread because the listener is not assumed
                        // to run on the main thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JToastUtils.showShort(activity, "分享成功");
                            }
                        });
                    }

                    @Override
                    public void onError(Platform platform, int action, Throwable throwable) {
                        Log.d("ShareSDK", "onError：" + throwable);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JToastUtils.showShort(activity, "分享失败");
                            }
                        });
                    }

                    @Override
                    public void onCancel(Platform platform, int action) {

                    }
                });
    }

}
