/*
 * Signs the user in with an account and password, or through a third-party platform via ShareSDK.
 * Text watchers keep the login button enabled only while both trimmed fields are non-empty. Both a
 * login click and a completed platform authorization end in login(), which shows a progress dialog
 * and calls LoginLogic.login. The logintype field carries the chosen platform from threePartLogin
 * into the asynchronous authorization callback. After success the screen either opens the main
 * screen (guide entry), starts phone binding under request 4097 when the user has no phone number,
 * or closes with result 8193; back closes with 8194.
 */
package com.dorraria.mudu.activity.loginRegist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.lorletec.jfk.utils.JLogUtils;
import com.lorletec.jfk.utils.JSPUtils;
import com.lorletec.jfk.utils.JToastUtils;
import com.dorraria.mudu.MApplication;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.main.MainActivity;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.http.result.BaseResult;
import com.dorraria.mudu.widget.DialogProgress;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;

/**
 * 登陆界面
 */
@ContentView(R.layout.login_activity)
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "com.dorraria.mudu.loginRegist.LoginActivity";
    private Button btn_login;//登录按钮
    private Button btn_regist;//注册按钮
    private EditText et_userName;//输入用户名
    private EditText et_pwd;//输入用户的密码
    /**
     * Login type sent with the request. It starts as the system type and is overwritten in
     * threePartLogin before authorization, so the onComplete callback uses the platform chosen
     * last.
     */
    private String logintype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // title and back are inherited from BaseActivity; back's clicks are routed to onClick
        // here.
        title.setText(R.string.login);
        back.setOnClickListener(this);

        logintype = LoginLogic.LOGIN_TYPE_SYSTEM;
        et_userName = (EditText) findViewById(R.id.et_userName);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        findViewById(R.id.tv_find_pwd).setOnClickListener(this);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        btn_regist = (Button) findViewById(R.id.btn_regist);
        btn_regist.setOnClickListener(this);
        // Prefills the user name from the value stored under "userName", or leaves it empty when
        // none is stored.
        String username = (String) JSPUtils.get(this, "userName", "");
        et_userName.setText(username);

        //微博、QQ、微信第三方登录
        findViewById(R.id.img_weibo).setOnClickListener(this);
        findViewById(R.id.img_qq).setOnClickListener(this);
        findViewById(R.id.img_wx).setOnClickListener(this);

        //下面是监控用户名或者密码是否存在的方法
        et_userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                initWidgetForCanLogin();
            }
        });
        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                initWidgetForCanLogin();
            }
        });
        // Runs once so the initial button state matches the prefilled fields before any edit
        // happens.
        initWidgetForCanLogin();
    }

    /**
     * 判断当前输入是否可以登录
     **/
    private boolean canLogin() {
        // Both values are trimmed, so a field holding only spaces counts as empty and keeps login
        // disabled.
        String username = et_userName.getText().toString().trim();
        String password = et_pwd.getText().toString().trim();
        //用户名或者密码为空返回false，填写完整则返回true
        return !(TextUtils.isEmpty(username) || username.length() < 1 ||
                TextUtils.isEmpty(password) || password.length() < 1);
    }

    private void initWidgetForCanLogin() {
        btn_login.setEnabled(canLogin());
    }

    /**
     * 第三方登录 qq，微信，微博
     *
     * @param plat
     */
    public void threePartLogin(Platform plat) {
        // A null platform is ignored. Only the WeChat client is checked for installation; when it
        // is missing, a toast is shown and no progress dialog is opened.
        if (plat != null) {
            if (plat.getName().equalsIgnoreCase(Wechat.NAME)) {//微信
                if (!plat.isClientValid()) {
                    JToastUtils.showShort(this, "未安装微信客户端");
                    return;
                }
            }
            // Shown before authorization. Every path below either dismisses it or reaches login(),
            // which shows it again and dismisses it in each of its callbacks.
            DialogProgress.show(this);
            if (plat.getName().equalsIgnoreCase(QQ.NAME)) {//qq
                logintype = LoginLogic.LOGIN_TYPE_QQ;
            } else if (plat.getName().equalsIgnoreCase(SinaWeibo.NAME)) {//微博
                logintype = LoginLogic.LOGIN_TYPE_WEIBO;
            } else if (plat.getName().equalsIgnoreCase(Wechat.NAME)) {//微信
                logintype = LoginLogic.LOGIN_TYPE_WX;
            }


            //判断指定平台是否已经完成授权
            if (plat.isValid()) {
                String userId = plat.getDb().getUserId();
                String username = plat.getDb().getUserName();
                String usericon = plat.getDb().getUserIcon();
                Log.d("Login=====userId", userId);
                if (!TextUtils.isEmpty(userId)) {
                    login(logintype, "", "", userId, username, usericon);
                } else {
                    DialogProgress.dismiss();
                }

            } else {
                //如果未授权，则发起授权
                plat.setPlatformActionListener(new PlatformActionListener() {
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Log.d("Login", "threePartLogin onComplete->" + JSON.toJSONString(hashMap));
                        final String userId = platform.getDb().getUserId();
                        final String username = platform.getDb().getUserName();
                        final String usericon = platform.getDb().getUserIcon();


                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                login(logintype, "", "", userId, username, usericon);
                            }
                        });
                    }

                    public void onError(Platform platform, int i, Throwable throwable) {
                        Log.d("Login", "threePartLogin onError->" + throwable);
                        DialogProgress.dismiss();
                    }

                    public void onCancel(Platform platform, int i) {
                        Log.d("Login", "threePartLogin onCancel->");
                        DialogProgress.dismiss();
                    }
                });
                // Starts the authorization; its outcome arrives in the listener set above.
                plat.showUser(null);

            }

        }
    }

    /**
     * 登录
     *
     * @param logintype
     * @param username
     * @param password
     * @param threeUserId
     * @param threeNickName
     * @param Photo
     */
    private void login(String logintype, String username, String password, String threeUserId, String threeNickName, String Photo) {
        // For platform logins, username and password are empty strings and the platform id,
        // nickname and icon are filled. A system login passes the reverse.
        DialogProgress.show(this);
        LoginLogic.login(this, logintype, username, password, threeUserId, threeNickName, Photo, new LoginLogic.CallListener() {
            @Override
            public void successDo(BaseResult result) {
                DialogProgress.dismiss();
                Toast.makeText(LoginActivity.this, R.string.login_succeed, Toast.LENGTH_SHORT).show();
                // There are three outcomes. Guide entry opens the main screen and then closes with
                // 8193. A user with no phone number goes to binding under request 4097 and this
                // screen stays open. Any other case closes with 8193.
                if (getIntent().getBooleanExtra("isGuide", false)) {//从引导页登录：进入主界面（没有手机号时主界面会去绑定）
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                } else if (TextUtils.isEmpty(MApplication.mApplication.mUserBean.phoneNumber)) {
                    startActivityForResult(new Intent(LoginActivity.this, BindPhoneNumberActivity.class), 4097);
                    return;//绑定结束后在 onActivityResult 里关闭
                }
                setResult(8193);
                LoginActivity.this.finish();
            }

            @Override
            public void errorDo(BaseResult result) {
                DialogProgress.dismiss();
                Toast.makeText(LoginActivity.this, result.message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void errorNetWork() {
                DialogProgress.dismiss();
                Toast.makeText(LoginActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.titlebar_left_btn:
                setResult(8194);
                finish();
                break;
            case R.id.tv_find_pwd://点击了 忘记密码
                startActivity(new Intent(this, FindPasswordActivity.class));

                break;
            case R.id.btn_login://点击了登录
                String username = et_userName.getText().toString().trim();
                // The password is sent untrimmed, although canLogin judged its trimmed form.
                String password = et_pwd.getText().toString();
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    break;
                } else {
                    login(LoginLogic.LOGIN_TYPE_SYSTEM, username, password, "", "", "");
                }
                break;
            case R.id.btn_regist://点击了注册按钮
                // Forwards the isGuide flag to registration and closes login, so registration
                // takes this screen's place.
                startActivity(new Intent(this, RegistrationActivity.class).putExtra("isGuide", getIntent().getBooleanExtra("isGuide", false)));
                finish();

                break;
            case R.id.img_weibo:
                threePartLogin(ShareSDK.getPlatform(SinaWeibo.NAME));
                break;
            case R.id.img_qq:
                threePartLogin(ShareSDK.getPlatform(QQ.NAME));
                break;
            case R.id.img_wx:
                threePartLogin(ShareSDK.getPlatform(Wechat.NAME));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        JLogUtils.d("XXXXXXXX", "onActivityResult" + requestCode);
        // Request 8195 with RESULT_OK passes OK up and closes. Any return from 4097, whatever its
        // result, closes with 8193 and completes the login that successDo left open for binding.
        if (requestCode == 8195) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
        if (requestCode == 4097) {
            setResult(8193);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super finishes the screen, so the caller gets the same 8194 as the title bar
        // button. Dismissing the dialog keeps it from outliving the screen.
        setResult(8194);

        DialogProgress.dismiss();
        super.onBackPressed();

    }

}
