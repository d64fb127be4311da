/*
 * Resets a forgotten password using a phone verification code. Three text watchers call isLogin
 * after every edit, and isLogin enables the confirm button only while the phone, code and password
 * fields all pass their checks. The get-code button validates the number and asks LoginLogic for a
 * "password_reset" code. Confirm re-checks the password length, submits code, phone and new
 * password through LoginLogic.findPassWord, and closes the screen on success. Leaving with back
 * brings the login screen to the front.
 */
package com.dorraria.mudu.activity.loginRegist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorraria.mudu.R;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.http.result.BaseResult;
import com.dorraria.mudu.utils.VaildateUtils;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 找回密码界面
 */
@ContentView(R.layout.find_password_activity)
public class FindPasswordActivity extends BaseActivity {
    public static final String TAG = "com.dorraria.ykcs.loginregistration.FindPasswordActivity";
    @ViewInject(R.id.titlebar_title_tv)
    private TextView titlebar_title_tv;
    @ViewInject(R.id.btn_get_identify_code)
    private Button btn_get_identify_code;
    @ViewInject(R.id.btn_confirm)
    private Button btn_confirm;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_password)
    private EditText et_password;
    @ViewInject(R.id.et_identify)
    private EditText et_identify;
    private String findType = "phone";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields and hooks the @Event handler. initView reads those fields,
        // so it must run after this.
        x.view().inject(this);
        initView();
    }

    /**
     * 初始化界面显示
     */
    private void initView() {
        titlebar_title_tv.setText(R.string.find_pwd_by_phone);
        btn_get_identify_code.setText(R.string.get_identify_code);
        //下面是监控用户名或者密码是否存在的方法
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isLogin();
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
                isLogin();
            }
        });
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isLogin();
            }
        });
    }


    @Event({R.id.btn_get_identify_code, R.id.btn_confirm})
    private void clickEvent(View v) {
        HashMap<String, Object> params;
        switch (v.getId()) {
            case R.id.btn_get_identify_code:
                // An invalid number shows a toast and breaks before the button is disabled, so the
                // user can correct it and try again.
                if (!VaildateUtils.isMobileNO(et_phone.getText().toString().trim())) {
                    Toast.makeText(this, R.string.input_valid_phone_number, Toast.LENGTH_LONG).show();
                    break;
                } else {
                    params = new HashMap<>();
                    params.put("telphone", et_phone.getText().toString().trim());
                }
                // Disabled so repeated taps send no more requests. This class never re-enables it;
                // the button is handed to getVerifyCode.
                btn_get_identify_code.setEnabled(false);
                LoginLogic.getVerifyCode(FindPasswordActivity.this, "password_reset", et_phone.getText().toString().trim(), btn_get_identify_code, new LoginLogic.CallListener() {
                    @Override
                    public void successDo(BaseResult result) {
                        Toast.makeText(FindPasswordActivity.this, R.string.get_identify_code_succeed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void errorDo(BaseResult result) {
                        Toast.makeText(FindPasswordActivity.this, result.message, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void errorNetWork() {
                        Toast.makeText(FindPasswordActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
                    }
                });

                break;
            case R.id.btn_confirm:
                // Measures the raw text, spaces included. The password is trimmed only when it is
                // sent below.
                if (et_password.getText().toString().length() < 6) {
                    Toast.makeText(FindPasswordActivity.this, R.string.regist_pwd_too_short_notice, Toast.LENGTH_SHORT).show();
                    break;
                } else if (et_password.getText().toString().length() > 20) {
                    Toast.makeText(FindPasswordActivity.this, R.string.regist_pwd_too_long_notice, Toast.LENGTH_SHORT).show();
                    break;
                }
                // The code is not checked here; isLogin already keeps this button disabled for
                // codes shorter than four characters.
                String code = et_identify.getText().toString().trim();
                LoginLogic.findPassWord(FindPasswordActivity.this, code, et_phone.getText().toString().trim(), et_password.getText().toString().trim(), new LoginLogic.CallListener() {
                    @Override
                    public void successDo(BaseResult result) {
                        Toast.makeText(FindPasswordActivity.this, R.string.password_changed_succeed, Toast.LENGTH_LONG).show();
                        FindPasswordActivity.this.finish();
                    }

                    @Override
                    public void errorDo(BaseResult result) {
                        Toast.makeText(FindPasswordActivity.this, result.message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void errorNetWork() {
                        Toast.makeText(FindPasswordActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                });

                break;
        }
    }

    //判断用户密码已经存在的方法体
    private void isLogin() {
        String phone = et_phone.getText().toString().trim();
        String code = et_identify.getText().toString().trim();
        String pw = et_password.getText().toString().trim();
        // Enables confirm only when the phone field holds a mobile number or an email, the code
        // has at least 4 characters, and the trimmed password has 6 to 20. For example, a valid
        // number with code "123" and password "abcdef" stays disabled because the code is too
        // short.
        if (TextUtils.isEmpty(phone)
                || (!VaildateUtils.isMobileNO(phone) && !VaildateUtils.isEmail(phone))
                || TextUtils.isEmpty(code) || code.length() < 4
                || TextUtils.isEmpty(pw) || pw.length() < 6
                || pw.length() > 20)
            //按钮的状态变成false
            btn_confirm.setEnabled(false);
        else
            //按钮的状态改为true
            btn_confirm.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first. The flags then bring an existing login screen to the
        // front, clearing anything above it and reusing that instance instead of stacking a new
        // copy; if none exists, a new one is started.
        super.onBackPressed();
        startActivity(new Intent(this,LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }
}
