/*
 * Lets a logged-in user attach a phone number to the account. A verification code is requested for
 * the entered number, and the bind button is enabled only after that request succeeds. In
 * onCreate, the login parameters stored under "loginparam" decide whether the password row is
 * shown; the flag set there is read again by the bind handler to decide whether the 6 to 20 length
 * check applies. On a successful bind, the user bean's phone number is updated, the stored
 * parameters are rewritten so the next login uses that number, and the screen closes. The back key
 * is swallowed, so back does not leave this screen.
 */
package com.dorraria.mudu.activity.loginRegist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorletec.jfk.utils.JSPUtils;
import com.dorraria.mudu.MApplication;
import com.dorraria.mudu.R;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.http.result.BaseResult;
import com.dorraria.mudu.utils.VaildateUtils;

import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 绑定手机号码界面
 */
@ContentView(R.layout.bind_phone_activity)
public class BindPhoneNumberActivity extends BaseActivity {
    public static final String TAG = " com.dorraria.mudu.activity.loginRegis.BindPhoneNumberActivity";

    @ViewInject(R.id.btn_bind)
    private Button btn_bind;
    @ViewInject(R.id.btn_identify)
    private Button btn_identify;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_identify)
    private EditText et_identify;
    @ViewInject(R.id.et_pwd)
    private EditText et_pwd;

    /**
     * Login parameters parsed from the stored "loginparam" JSON. This stays null when nothing was
     * stored, and in that case a successful bind skips rewriting them.
     */
    Map<String, Object> paramMapLogin;
    /**
     * Stays true unless stored parameters exist and their "type" is null or empty. Only in that
     * case is the password row hidden and the length check skipped.
     */
    private boolean needPassword;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.bind_phone_number);
        findViewById(R.id.titlebar_left_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.titlebar_right_tv).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.titlebar_right_tv)).setText(R.string.change_user);
        // Bind starts disabled and is enabled only in the successDo of the code request, so
        // nothing can be submitted before a code has been sent.
        btn_bind.setEnabled(false);
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_identify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // A password is required by default. For example, stored {"type":"","username":"a"} has an
        // empty type, so the password row and its divider line are hidden and needPassword becomes
        // false. With no stored string, the row stays visible and the flag stays true.
        needPassword = true;
        String strLoginParams = (String) JSPUtils.get(this, "loginparam", "");
        if (!TextUtils.isEmpty(strLoginParams)) {
            // fastjson returns a JSONObject, which implements Map<String, Object>. The bind
            // success handler can therefore edit it in place and serialize it back.
            paramMapLogin = JSON.parseObject(strLoginParams);
            if (paramMapLogin.get("type") == null || paramMapLogin.get("type").toString().equals("")) {
                findViewById(R.id.ll_pwd).setVisibility(View.GONE);
                findViewById(R.id.line_pwd).setVisibility(View.GONE);
                needPassword = false;
            }
        }
    }

    /**
     * xUtils binds clicks on these view ids to this private method.
     */
    @Event({R.id.btn_bind, R.id.btn_identify, R.id.titlebar_right_tv})
    private void clickEvent(View v) {
        switch (v.getId()) {
            // Change user opens the login screen, clears the logged-in data through LoginLogic,
            // and closes this screen.
            case R.id.titlebar_right_tv:
                startActivity(new Intent(BindPhoneNumberActivity.this, LoginActivity.class));
                LoginLogic.logoutClearData(this);
                finish();
                break;
            case R.id.titlebar_left_btn:
                 this.setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_identify://点击了获取验证码的按钮

                if (!VaildateUtils.isMobileNO(et_phone.getText().toString().trim())) {
                    Toast.makeText(this, R.string.input_valid_phone_number, Toast.LENGTH_LONG).show();
                } else {
                    // Disabled before the request so repeated taps cannot send more codes. This
                    // class never re-enables it; the button is handed to getVerifyCode together
                    // with the trimmed number.
                    btn_identify.setEnabled(false);
                    LoginLogic.getVerifyCode(BindPhoneNumberActivity.this, "verifycode", et_phone.getText().toString().trim(), btn_identify, new LoginLogic.CallListener() {
                        @Override
                        public void successDo(BaseResult result) {
                            btn_bind.setEnabled(true);
                        }

                        @Override
                        public void errorDo(BaseResult result) {
                            Toast.makeText(BindPhoneNumberActivity.this, result.message, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void errorNetWork() {
                            Toast.makeText(BindPhoneNumberActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
                        }
                    });

                }

                break;
            case R.id.btn_bind://点击了绑定按钮
                // Captured before the request so the success callback stores exactly the submitted
                // values, even if the fields are edited while the request runs.
                String phoneNum = et_phone.getText().toString().trim();
                String pwd = et_pwd.getText().toString();
                if (!VaildateUtils.isMobileNO(phoneNum)) {
                    Toast.makeText(BindPhoneNumberActivity.this, R.string.input_valid_phone_number, Toast.LENGTH_LONG).show();
                } else {
                    // The length bounds apply only while the password row is shown. A 5-character
                    // password shows the too-short toast, and break leaves the switch without
                    // calling bindPhoneNum; lengths 6 through 20 pass.
                    if (needPassword) {
                        if (et_pwd.getText().toString().length() < 6) {
                            Toast.makeText(BindPhoneNumberActivity.this, R.string.regist_pwd_too_short_notice, Toast.LENGTH_LONG).show();
                            break;
                        } else if (et_pwd.getText().toString().length() > 20) {
                            Toast.makeText(BindPhoneNumberActivity.this, R.string.regist_pwd_too_long_notice, Toast.LENGTH_LONG).show();
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(et_identify.getText().toString().trim())) { //判断验证码是否为空
                        Toast.makeText(BindPhoneNumberActivity.this, R.string.input_check_code, Toast.LENGTH_LONG).show();
                        break;
                    }
                    // The password is sent untrimmed, the same text as pwd. When needPassword is
                    // false, whatever the hidden field holds is still passed along.
                    LoginLogic.bindPhoneNum(BindPhoneNumberActivity.this, et_identify.getText().toString().trim(), et_phone.getText().toString().trim(), et_pwd.getText().toString(), new LoginLogic.CallListener() {
                        @Override
                        public void successDo(BaseResult result) {//验证码 和 手机号码正确返回成功
                            MApplication.mApplication.mUserBean.phoneNumber = phoneNum;
                            Toast.makeText(BindPhoneNumberActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                            // Rewrites the stored login so later logins use the phone number.
                            // Blanking "type" also makes a later visit to this screen hide the
                            // password row. "password" is replaced only when one was typed,
                            // otherwise the stored one is kept.
                            if (paramMapLogin != null){
                                paramMapLogin.put("type", "");
                                paramMapLogin.put("username", phoneNum);
                                if (!TextUtils.isEmpty(pwd))
                                    paramMapLogin.put("password", pwd);
                                JSPUtils.put(BindPhoneNumberActivity.this, "loginparam", JSON.toJSONString(paramMapLogin));
                            }
                            finish();

                        }

                        @Override
                        public void errorDo(BaseResult result) {
                            Toast.makeText(BindPhoneNumberActivity.this, result.message, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void errorNetWork() {
                            Toast.makeText(BindPhoneNumberActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on request code 8195 with RESULT_OK, passing OK to the caller and closing. Any
        // other code or result is ignored.
        if (requestCode == 8195) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    //屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so it does nothing here. Other keys return false
        // without calling super, so they are reported as unhandled.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
