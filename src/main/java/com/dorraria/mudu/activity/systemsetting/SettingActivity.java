/*
 * Drives the settings screen: login-only rows, version display, cache size and clearing, password
 * change, update check, logout and web pages for the about and service-terms entries. onCreate
 * must call initChangePw before any click arrives, because the change-password branch calls show
 * on the dialog built there. It also starts a background thread whose cache-size string is handed
 * back to the main thread through myHandler. Clicks on the listed rows reach clickEvent through
 * the @Event annotation and are acted on 300 ms later. The cache-size label is written by
 * myHandler and later overwritten by cacheClearUp once the cache directory is emptied.
 */
package com.dorraria.mudu.activity.systemsetting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorletec.jfk.utils.JAppManagerUtils;
import com.lorletec.jfk.utils.JSPUtils;
import com.dorraria.mudu.Conf;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.WebActivity;
import com.dorraria.mudu.activity.loginRegist.LoginActivity;
import com.dorraria.mudu.activity.loginRegist.LoginLogic;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.result.BaseResult;
import com.dorraria.mudu.utils.CheckApkUitls;
import com.dorraria.mudu.utils.FileUtils;
import com.dorraria.mudu.widget.DialogAlert;
import com.dorraria.mudu.widget.DialogProgress;
import com.dorraria.mudu.widget.RippleView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.setting_activity)
public class SettingActivity extends BaseActivity {

    @ViewInject(R.id.rv_change_pwd)
    private RippleView rv_change_pwd;
    @ViewInject(R.id.rv_login_out)
    private RippleView rv_login_out;
    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views; it treats msg.obj as the already formatted size text.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String cacheSize = msg.obj.toString();
            TextView tvCacheSize = (TextView) findViewById(R.id.tv_cacheSize);
            tvCacheSize.setText(cacheSize);


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.system_settings);
        // 判断是否登录
        if (hasLogin()) {
            rv_change_pwd.setVisibility(View.VISIBLE);
            rv_login_out.setVisibility(View.VISIBLE);
        } else {
            rv_change_pwd.setVisibility(View.GONE);
            rv_login_out.setVisibility(View.GONE);
        }

        TextView nTvVersion = (TextView) findViewById(R.id.tv_settingactivity_version);
        nTvVersion.setText(JAppManagerUtils.getVersionName(this));

        // Must come before any click can reach the change-password branch, since that branch shows
        // the mAlertDialog created here.
        initChangePw();
        // 取得cache的大小
        Thread getCacheSizeThread = new Thread(new Runnable() {

            @Override
            public void run() {
                String sSize = getCacheSize();
                Message msg = new Message();
                msg.what = 16;
                msg.obj = sSize;
                myHandler.sendMessage(msg);
            }
        });
        getCacheSizeThread.start();
    }


    @Event({R.id.rv_address, R.id.rv_cache_clear, R.id.rv_change_pwd, R.id.rv_check_update, R.id.rv_login_out, R.id.rv_about, R.id.rv_service_rules})
    private void clickEvent(View view) {
        // A new Handler per click, bound to the main thread, so the delayed Runnable can open
        // dialogs and activities.
        Handler handler = new Handler();
        final View v = view;
        // The chosen action runs 300 ms after the click rather than at once; view is copied into
        // the final v so the Runnable can read its id.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (v.getId()) {
                    case R.id.rv_about://关于木渎
                        WebActivity.launch(SettingActivity.this, getString(R.string.about_mudu), Conf.Url.GetUrLPath(Conf.Url.HTTPURL_ABOUT_MUDU));
                        break;

                    case R.id.rv_service_rules://服务规范
                        WebActivity.launch(SettingActivity.this, getString(R.string.service_terms), Conf.Url.GetUrLPath(Conf.Url.HTTPURL_RULES));
                        break;

                    case R.id.rv_cache_clear://清除缓存
                        cacheClearUp();
                        break;

                    case R.id.rv_check_update://检查更新
                        // 这是手动调用，不是自动调用
                        CheckApkUitls.getUpdate(SettingActivity.this, true);
                        break;
                    case R.id.rv_change_pwd://修改密码
                        mAlertDialog.show();
                        break;

                    case R.id.rv_login_out://退出登录
                        DialogAlert.Alert(SettingActivity.this, getString(R.string.sure_to_login_off), new DialogAlert.CallBack() {

                            @Override
                            public void OkClickListener() {
                                // Local login data is cleared before LoginActivity starts, and
                                // finish removes this screen so pressing back does not return to
                                // the settings.
                                LoginLogic.logoutClearData(SettingActivity.this);
                                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                                finish();

                            }

                            @Override
                            public void CancelClickListener() {


                            }
                        });
                        break;

                    default:
                        break;
                }
            }
        }, 300);
    }

    /**
     * Built once by initChangePw and reused on every opening; the three fields keep their text
     * between openings until a successful change clears them.
     */
    private AlertDialog mAlertDialog;
    private EditText mEt_OldPW;
    private EditText mEt_NewPW;
    private EditText mEt_SNewPW;

    /**
     * 初始化修改密码对话框
     */
    private void initChangePw() {
        View dialog = LayoutInflater.from(this).inflate(R.layout.dialog_change_password, null);
        mAlertDialog = new AlertDialog.Builder(this).setView(dialog).create();
        mEt_OldPW = (EditText) dialog.findViewById(R.id.et_changepassword_oldpw);
        mEt_NewPW = (EditText) dialog.findViewById(R.id.et_changepassword_newpw);
        mEt_SNewPW = (EditText) dialog.findViewById(R.id.et_changepassword_snewpw);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertDialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three values are trimmed first, so leading or trailing spaces are never part
                // of the password that is checked and sent.
                changePW(
                        mEt_OldPW.getText().toString().trim(),
                        mEt_NewPW.getText().toString().trim(),
                        mEt_SNewPW.getText().toString().trim()
                );
            }
        });


    }

    /**
     * 修改密码方法
     */
    private void changePW(final String oldpw, final String newpw, final String snewpw) {
        // Checks run in order: match first, then length 6 to 20. For example "abc12" typed twice
        // passes the match but fails as 5 characters, and a 21-character value is refused as too
        // long. The old password is not checked here and is left to the server.
        if (!newpw.equals(snewpw)) {
            Toast.makeText(this, R.string.password_compare_error, Toast.LENGTH_LONG).show();
        } else if (newpw.length() < 6) {
            Toast.makeText(this, R.string.regist_pwd_too_short_notice, Toast.LENGTH_LONG).show();
        } else if (newpw.length() > 20) {
            Toast.makeText(this, R.string.regist_pwd_too_long_notice, Toast.LENGTH_LONG).show();
        } else {
            DialogProgress.show(this);
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("password", newpw);
            paramMap.put("old_password", oldpw);

            // Same "user_edit" action as the feedback screen, here carrying the new and old
            // password fields.
            HttpCore.post(paramMap, Conf.Url.GetUrLPath(Conf.Url.HTTPURL_SERVER), "user_edit", new Callback.CommonCallback<BaseResult>() {
                @Override
                public void onSuccess(BaseResult response) {
                    DialogProgress.dismiss();
                    if ("1".equalsIgnoreCase(response.result)) {
                        // On success the stored "loginparam" JSON gets its password entry replaced
                        // with the new one, so the saved login data matches the changed password.
                        String json = (String) JSPUtils.get(SettingActivity.this,"loginparam","");
                        JSONObject loginParams= JSON.parseObject(json);
                        loginParams.put("password", newpw);
                        json=JSON.toJSONString(loginParams);

                        JSPUtils.put(SettingActivity.this,"loginparam",json);
                        Toast.makeText(SettingActivity.this,R.string.password_changed_succeed, Toast.LENGTH_LONG).show();
                        // The inputs are cleared only on success; after a server refusal they stay
                        // filled so the user can correct them.
                        mEt_OldPW.setText("");
                        mEt_NewPW.setText("");
                        mEt_SNewPW.setText("");
                        mAlertDialog.dismiss();
                    } else {
                        Toast.makeText(SettingActivity.this,response.message, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Progress is dismissed in both the success and error paths because onFinished
                    // does nothing.
                    DialogProgress.dismiss();
                    Toast.makeText(SettingActivity.this,R.string.net_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * 获取缓存方法
     */
    private String getCacheSize() {
        File cacheDir = new File(Conf.sdCardCacheRootPath);
        long lDirSize = FileUtils.sizeOfDirectory(cacheDir);

        String sLongSize;
        // The thresholds treat the size as bytes. Under 10 counts as empty and 10 to 1023 shows as
        // "1KB". Above that integer division truncates: 1536 shows "1KB", and 5,000,000 gives 4882
        // then 4, shown as "4MB".
        if (lDirSize < 10) {
            sLongSize = getString(R.string.empty_cache);
        } else if (lDirSize < 1024) {
            sLongSize = "1KB";
        } else if (lDirSize < 1024 * 1024) {
            sLongSize = (lDirSize / 1024) + "KB";
        } else {
            sLongSize = (lDirSize / 1024 / 1024) + "MB";
        }
        return sLongSize;
    }

    /**
     * 清除缓存方法
     */
    private void cacheClearUp() {
        // The progress dialog appears first and the delete runs 2 s later on the main thread,
        // which blocks that thread while the delete runs.
        DialogProgress.show(this);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {


                try {
                    FileUtils.cleanDirectory(new File(Conf.sdCardCacheRootPath));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                DialogProgress.dismiss();
                Toast.makeText(SettingActivity.this, R.string.cache_clear_succeed, Toast.LENGTH_SHORT).show();
                // Sets the empty-cache text directly instead of measuring the directory again.
                TextView mTvCacheSize = (TextView) findViewById(R.id.tv_cacheSize);
                mTvCacheSize.setText(R.string.empty_cache);
            }
        }, 2000);
    }


}
