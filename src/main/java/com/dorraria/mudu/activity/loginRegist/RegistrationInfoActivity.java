/*
 * Second registration screen. It reads the phone number passed in the "username" extra and checks
 * the entered nickname and password on tap before handing them to LoginLogic.register. The
 * callback reports the outcome with toasts. On success it closes the screen with RESULT_OK,
 * opening MainActivity first when the "isGuide" extra is true.
 */
package com.dorraria.mudu.activity.loginRegist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.main.MainActivity;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.http.result.BaseResult;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Second step of registration: the phone checked in RegistrationActivity comes in "username";
 * a nickname and a password of 6 to 20 characters create the account, which is then logged in.
 * From the guide ("isGuide"), the main screen opens after it.
 */
@ContentView(R.layout.activity_registration_info)
public class RegistrationInfoActivity extends BaseActivity {
    @ViewInject(R.id.et_nickname)
    private EditText et_nickname;
    @ViewInject(R.id.et_password)
    private EditText et_password;

    private String mUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.register);
        // Null when the starter passed no "username" extra; it is forwarded to register unchanged.
        mUserName = getIntent().getStringExtra("username");
    }

    @Event(R.id.btn_ok)
    private void clickEvent(View v) {
        String nickname = et_nickname.getText().toString().trim();
        // Trimmed before the length checks, so surrounding spaces neither count nor get sent: "
        // abc123 " becomes "abc123", six characters, and passes.
        String password = et_password.getText().toString().trim();
        // The checks run in order and stop at the first failure, so an empty nickname is reported
        // even when the password is also wrong.
        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(this, R.string.nickname_can_not_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Allowed lengths are 6 to 20 inclusive: 5 characters fails here, 21 fails the next check.
        if (password.length() < 6) {
            Toast.makeText(this, R.string.regist_pwd_too_short_notice, Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.length() > 20) {
            Toast.makeText(this, R.string.regist_pwd_too_long_notice, Toast.LENGTH_SHORT).show();
            return;
        }
        // On success LoginLogic has already set the user and stored the login for the next start.
        LoginLogic.register(this, mUserName, password, nickname, new LoginLogic.CallListener() {

            @Override
            public void successDo(BaseResult result) {
                Toast.makeText(RegistrationInfoActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                if (getIntent().getBooleanExtra("isGuide", false)) {
                    startActivity(new Intent(RegistrationInfoActivity.this, MainActivity.class));
                }
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void errorDo(BaseResult result) {
                // Shows the message text carried by the server's result.
                Toast.makeText(RegistrationInfoActivity.this, result.message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void errorNetWork() {
                Toast.makeText(RegistrationInfoActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
            }
        });
    }
}
