/*
 * First step of registration: the user enters a phone number, requests a verification code and
 * types that code in. The confirm button is enabled only while the phone passes
 * VaildateUtils.isMobileNO and the trimmed code has at least four characters. When the code is
 * confirmed, the screen opens RegistrationInfoActivity with the phone as "username" and the
 * incoming "isGuide" flag, then finishes.
 */
package com.dorraria.mudu.activity.loginRegist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorraria.mudu.R;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.http.result.BaseResult;
import com.dorraria.mudu.utils.VaildateUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.regist_activity)
public class RegistrationActivity extends BaseActivity {

	public static final String TAG = " com.dorraria.mudu.activity.loginRegis.RegistrationActivity";
	@ViewInject(R.id.et_identify)
	private EditText et_identify;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.btn_ok)
	private Button btn_ok;
	@ViewInject(R.id.btn_identify)
	private Button btn_identify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.register);
		btn_identify.setText(R.string.get_identify_code);
		// Both fields run isNext after every edit, so the confirm button always reflects the
		// current text.
		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				isNext();
			}
		});
		et_identify.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				isNext();
			}
		});
	}

	/**
	 * For example, with a valid phone and the code "123" the button stays disabled; typing a
	 * fourth character enables it.
	 */
	private void isNext() {
		String phone = et_phone.getText().toString().trim();
		String code = et_identify.getText().toString().trim();
		if (TextUtils.isEmpty(phone) || !VaildateUtils.isMobileNO(phone) || TextUtils.isEmpty(code) || code.length() < 4) {
			btn_ok.setEnabled(false);
		} else {
			btn_ok.setEnabled(true);
		}
	}

	/**
	 * Five view ids are bound here, but only the title back button, the code button and the
	 * confirm button have cases, so clicks on the other two ids do nothing.
	 */
	@Event({ R.id.btn_identify, R.id.btn_ok, R.id.appupdate_bottom_bt, R.id.titlebar_left_btn, R.id.appupdate_right_btn })
	private void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_btn:
			finish();
			break;
		case R.id.btn_identify:
			if (!VaildateUtils.isMobileNO(et_phone.getText().toString().trim())) {
				Toast.makeText(RegistrationActivity.this, R.string.input_valid_phone_number, Toast.LENGTH_LONG).show();
			} else {
				// getVerifyCode re-enables this button on failure, or when its countdown ends.
				btn_identify.setEnabled(false);
				// The "register" action goes to the server path, because getVerifyCode sends only
				// "verifycode" to the product URL.
				LoginLogic.getVerifyCode(this, "register", et_phone.getText().toString().trim(), btn_identify, new LoginLogic.CallListener() {

					@Override
					public void successDo(BaseResult result) {
						Toast.makeText(RegistrationActivity.this, R.string.get_identify_code_succeed, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void errorDo(BaseResult result) {
						Toast.makeText(RegistrationActivity.this, result.message, Toast.LENGTH_LONG).show();
					}

					@Override
					public void errorNetWork() {
						Toast.makeText(RegistrationActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
					}
				});
			}
			break;
		case R.id.btn_ok:
			// The input is not checked again here; this relies on isNext having enabled the
			// button.
			LoginLogic.isVerifyCode(this, et_identify.getText().toString().trim(), new LoginLogic.CallListener() {

				@Override
				public void successDo(BaseResult result) {
					Intent intent = new Intent(RegistrationActivity.this, RegistrationInfoActivity.class);
					intent.putExtra("username", et_phone.getText().toString().trim());
					// The guide flag is passed along unchanged so the next screen receives the
					// same value this one was started with.
					intent.putExtra("isGuide", getIntent().getBooleanExtra("isGuide", false));
					startActivity(intent);
					finish();
				}

				@Override
				public void errorDo(BaseResult result) {
					Toast.makeText(RegistrationActivity.this, result.message, Toast.LENGTH_LONG).show();

				}

				@Override
				public void errorNetWork() {
					Toast.makeText(RegistrationActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
				}
			});
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 8195 with RESULT_OK passes the success on to this screen's caller and
		// closes this screen.
		if (requestCode == 8195 && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			this.finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, LoginActivity is opened with the same "isGuide" flag.
		startActivity(new Intent(this, LoginActivity.class).putExtra("isGuide", getIntent().getBooleanExtra("isGuide", false)));

	}

}
