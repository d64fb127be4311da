/*
 * Robolectric tests drive login, phone binding, third-party login, password reset and logout
 * against the test server and helpers inherited from AppTestBase, such as tap, waitFor, next and
 * logIn. Each test taps real views, waits for an asynchronous condition, then checks
 * MApplication.mApplication.mUserBean, the latest toast, the server's users table and the stored
 * preferences. restart builds a second MApplication on the same storage, so a test can check what
 * a later start of the app replays from what an earlier flow stored. After each test the QQ, Weibo
 * and WeChat test users are cleared, so no sign-in carries into the next test.
 */
package com.dorraria.mudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorraria.mudu.activity.loginRegist.BindPhoneNumberActivity;
import com.dorraria.mudu.activity.loginRegist.FindPasswordActivity;
import com.dorraria.mudu.activity.loginRegist.LoginActivity;
import com.dorraria.mudu.activity.main.MainActivity;
import com.dorraria.mudu.widget.DialogProgress;
import com.lorletec.jfk.utils.JSPUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/** Login, phone binding, third-party login, auto-login on a new start, logout. */
public class LoginTest extends AppTestBase {

    /**
     * Runs after every test and clears the three platforms' test users, so a platform icon tapped
     * in a later test has nobody to authorise unless that test sets a user first.
     */
    @After
    public void signPlatformsOut() {
        // The loop covers only these three platforms, which are the ones the login screen's icons
        // use in these tests.
        for (String p : new String[]{QQ.NAME, SinaWeibo.NAME, Wechat.NAME}) {
            ShareSDK.setTestUser(p, null, null, null);
        }
    }

    /**
     * A new start of the app: a new MApplication (fresh fields, as in a new process) on the same storage,
     * attached and created as the system does; its onCreate replays the stored login.
     */
    static void restart() {
        // A new instance starts with empty fields, while its storage comes from the running
        // application's base context, so only what was written to preferences survives.
        MApplication app = new MApplication();
        // attach is not public API, so it is called by reflection; it gives the new instance the
        // base context that its storage reads go through.
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        app.onCreate();
    }

    /**
     * The auto-login answers asynchronously, so this waits until a user appears and then checks
     * that it is the expected one.
     */
    static void restartAndWaitFor(String userId) {
        restart();
        // Polls mUserBean on the static mApplication, so it relies on the restarted application's
        // login landing there.
        waitFor("the auto-login", () -> MApplication.mApplication.mUserBean != null);
        assertEquals(userId, MApplication.mApplication.mUserBean.userId);
    }

    /**
     * setText still fires the field's text watchers, which is how the login button's enabled state
     * follows the typing in the first test.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Taps and then waits on the given condition; the description only names the wait.
     */
    static void tapAndWait(View v, String what, java.util.function.BooleanSupplier done) {
        tap(v);
        waitFor(what, done);
    }

    static String toast() {
        // The latest toast's text, as recorded by Robolectric.
        return ShadowToast.getTextOfLatestToast();
    }

    static String stored(String key) {
        // Reads through JSPUtils with "" as the default, so an absent key also reads as ""; the
        // logout test compares with "" for this reason. The cast assumes the stored value is a
        // string.
        return (String) JSPUtils.get(MApplication.mApplication, key, "");
    }

    private JSONObject serverUser(String key, String value) {
        // A linear scan of the server's users table that returns the first row whose field equals
        // the value. Calling equals on the value means a row without that field simply does not
        // match, but the value itself must not be null.
        for (Object o : server.table("users")) {
            if (value.equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        // No matching row; callers that then read a field would fail.
        return null;
    }

    static boolean progressShown() {
        // The progress dialog is a static field, so null means none has been shown yet.
        return DialogProgress.mProgressDialog != null && DialogProgress.mProgressDialog.isShowing();
    }

    @Test
    public void loginFromTheMineTabRefusesAWrongPasswordAndRemembersThePhone() {
        // Starts logged out. The mine tab's avatar is the way into the login screen.
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        tap(main.findViewById(R.id.rl_menu_mine));
        // Switching tabs is asynchronous, so the test waits until the nickname view exists and is
        // shown before keeping a reference to it.
        waitFor("the mine tab", () -> main.findViewById(R.id.tv_nickName) != null && main.findViewById(R.id.tv_nickName).isShown());
        TextView nick = main.findViewById(R.id.tv_nickName);
        // A logged-out avatar tap starts the login screen rather than personal info; the wait ends
        // once an activity start is recorded.
        tapAndWait(main.findViewById(R.id.sdv_header), "the login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        LoginActivity login = next(main, LoginActivity.class);

        // Both fields are empty here, so the login button starts disabled.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_userName, "13800000001");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());   // no password: the button is off

        type(login, R.id.et_pwd, "wrong1");
        // With a wrong password the server's refusal arrives as a toast, no user is set and the
        // login screen stays open.
        tapAndWait(login.findViewById(R.id.btn_login), "the server's refusal", () -> "用户名或密码错误".equals(toast()));
        assertNull(MApplication.mApplication.mUserBean);
        assertFalse(login.isFinishing());

        type(login, R.id.et_pwd, "123456");
        // A correct password finishes the login screen, which is the condition waited on.
        tapAndWait(login.findViewById(R.id.btn_login), "the login", login::isFinishing);
        assertEquals(login.getString(R.string.login_succeed), toast());
        assertEquals("1", MApplication.mApplication.mUserBean.userId);
        // The screen sets this result code for its caller; the change-user logout test expects the
        // same code.
        assertEquals(8193, shadowOf(login).getResultCode());
        // The nickname is refreshed only when the main screen resumes, hence pause and resume
        // before reading it.
        mc.pause().resume();
        assertEquals("书虫小麦", nick.getText().toString());

        // A fresh login screen pre-fills the phone from the last login, read from storage.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000001", ((EditText) again.findViewById(R.id.et_userName)).getText().toString());
        // A new start must replay the stored login and end with user "1".
        restartAndWaitFor("1");   // the stored login, as login() wrote it
    }

    @Test
    public void aUserWithoutPhoneIsSentToBindingWhereChangeUserLogsOut() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This account has no phone number, so a successful login leads to binding instead of
        // finishing.
        type(login, R.id.et_userName, "qqfan");
        type(login, R.id.et_pwd, "qqfan123");
        tapAndWait(login.findViewById(R.id.btn_login), "the binding", () -> shadowOf(login).peekNextStartedActivity() != null);
        // The user is already set before binding, so binding is not needed to be logged in.
        assertEquals("4", MApplication.mApplication.mUserBean.userId);
        // The for-result intent is kept so that the binding screen's result can be delivered back
        // to login later.
        Intent forResult = shadowOf(login).getNextStartedActivityForResult().intent;
        BindPhoneNumberActivity bind = next(login, BindPhoneNumberActivity.class);
        assertFalse(login.isFinishing());   // it waits for the binding's answer
        assertFalse(bind.findViewById(R.id.ll_pwd).isShown());   // a password login keeps its password
        // The push alias is set to the user id asynchronously after login.
        waitFor("the alias", () -> "4".equals(JPushInterface.currentAlias()));
        tap(bind.findViewById(R.id.titlebar_right_tv));   // logs out as settings' logout does
        next(bind, LoginActivity.class);
        // Robolectric does not deliver activity results by itself, so the binding's result code is
        // handed to login here; login then finishes with the same result code as a normal login.
        shadowOf(login).receiveResult(forResult, shadowOf(bind).getResultCode(), null);
        assertTrue(login.isFinishing());
        assertEquals(8193, shadowOf(login).getResultCode());
        // Logout clears the push alias to "" asynchronously.
        waitFor("the alias cleared", () -> "".equals(JPushInterface.currentAlias()));
        assertNull(MApplication.mApplication.mUserBean);
        // Both stored login keys read as the empty default after logout.
        assertEquals("", stored("loginparam"));
        assertEquals("", stored("userId"));
        restart();   // nothing stored: the start stays logged out
        assertNull(MApplication.mApplication.mUserBean);
    }

    @Test
    public void thirdPartyLoginSendsThePlatformsUserAndMakesTheAccountOnce() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No QQ test user is set yet, so authorisation fails. The progress dialog appears at once
        // and is hidden when the failure comes back.
        tap(login.findViewById(R.id.img_qq));   // nobody to authorise
        assertTrue(progressShown());
        waitFor("the failed authorising", () -> !progressShown());
        assertNull(MApplication.mApplication.mUserBean);

        // Each platform paired with the type value the server stores for accounts it creates.
        String[][] platforms = {{QQ.NAME, "1"}, {SinaWeibo.NAME, "2"}, {Wechat.NAME, "3"}};
        int[] icons = {R.id.img_qq, R.id.img_weibo, R.id.img_wx};
        for (int i = 0; i < 3; i++) {
            // Openids are new on each pass, so each login creates an account that serverUser can
            // find by openid.
            String openid = "NEW-" + platforms[i][1];
            // Nickname and avatar differ per platform, so the checks below prove the platform's
            // user data reached the server.
            ShareSDK.setTestUser(platforms[i][0], openid, "新读者" + i, "http://img.example/" + i + ".png");
            // A fresh login screen on each pass, since a successful login finishes the previous
            // one.
            login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Success is judged only by the progress dialog going away; the assertions then check
            // the created account and the logged-in user.
            tapAndWait(login.findViewById(icons[i]), "the login", () -> !progressShown());
            JSONObject made = serverUser("openid", openid);
            assertEquals(platforms[i][1], made.getString("type"));
            assertEquals("新读者" + i, made.getString("user_nicename"));
            assertEquals("http://img.example/" + i + ".png", made.getString("logourl"));
            assertEquals(made.getString("ID"), MApplication.mApplication.mUserBean.userId);
            assertEquals("新读者" + i, MApplication.mApplication.mUserBean.nickName);
        }
        // The account count after the three new logins; the returning login below must not change
        // it.
        int accounts = server.table("users").size();
        ShareSDK.setTestUser(QQ.NAME, null, null, null);   // signs QQ's NEW-1 out
        // This openid already belongs to account "4", so the login reuses that account and adds no
        // row.
        ShareSDK.setTestUser(QQ.NAME, "QQ-OPENID-0004", "QQ读者", "");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapAndWait(login.findViewById(R.id.img_qq), "the login", () -> !progressShown());
        assertEquals("4", MApplication.mApplication.mUserBean.userId);
        assertEquals(accounts, server.table("users").size());
    }

    @Test
    public void bindingFromMainSetsThePhoneAndPasswordWhichTheNextStartReplays() {
        // Account "4" has no phone, so the QQ login ends on the binding screen.
        ShareSDK.setTestUser(QQ.NAME, "QQ-OPENID-0004", "QQ读者", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapAndWait(login.findViewById(R.id.img_qq), "the login", () -> shadowOf(login).peekNextStartedActivity() != null);
        // Consumes login's started intent; binding is then reached from the main screen instead.
        assertEquals(BindPhoneNumberActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        // A main screen started while the logged-in user has no phone starts binding by itself.
        BindPhoneNumberActivity bind = next(mc.get(), BindPhoneNumberActivity.class);
        // After a third-party login the binding screen also asks for a password, unlike after a
        // password login.
        assertTrue(bind.findViewById(R.id.ll_pwd).isShown());   // a third-party login sets a password
        type(bind, R.id.et_phone, "13900000004");
        // Requesting a code is what enables the bind button, so the test waits for that before
        // filling the form.
        tapAndWait(bind.findViewById(R.id.btn_identify), "the code", () -> bind.findViewById(R.id.btn_bind).isEnabled());
        // The server helper returns the code it issued for this phone.
        type(bind, R.id.et_identify, server.codeFor("13900000004"));
        type(bind, R.id.et_pwd, "bound44");
        // Binding finishes the screen, and then the phone is checked both on the server row and on
        // the user in memory.
        tapAndWait(bind.findViewById(R.id.btn_bind), "the binding", bind::isFinishing);
        assertEquals("13900000004", serverUser("ID", "4").getString("user_telphone"));
        assertEquals("13900000004", MApplication.mApplication.mUserBean.phoneNumber);
        // On resume the main screen starts nothing more, since the user now has a phone.
        mc.pause().resume();
        assertNull(shadowOf(mc.get()).getNextStartedActivity());

        // A new start replays the login with the new phone and password.
        restartAndWaitFor("4");
        assertEquals("13900000004", MApplication.mApplication.mUserBean.phoneNumber);
    }

    @Test
    public void forgottenPasswordIsResetByCodeAndTheOldStoredLoginNoLongerStarts() {
        // Stores a login for user "3" with the password that is about to be replaced.
        logIn("13800000003", "654321");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.tv_find_pwd));
        FindPasswordActivity find = next(login, FindPasswordActivity.class);
        type(find, R.id.et_phone, "13800000003");
        tapAndWait(find.findViewById(R.id.btn_get_identify_code), "the code",
                () -> find.getString(R.string.get_identify_code_succeed).equals(toast()));
        type(find, R.id.et_identify, server.codeFor("13800000003"));
        type(find, R.id.et_password, "reset33");
        // With phone, code and password all filled, the confirm button is enabled.
        assertTrue(find.findViewById(R.id.btn_confirm).isEnabled());
        tapAndWait(find.findViewById(R.id.btn_confirm), "the reset", find::isFinishing);
        assertEquals(find.getString(R.string.password_changed_succeed), toast());

        // The stored login still has the old password, so this start does not log in.
        restart();   // the stored login has the old password
        // The earlier login screen is reused to show that the old password is now refused.
        type(login, R.id.et_userName, "13800000003");
        type(login, R.id.et_pwd, "654321");
        tapAndWait(login.findViewById(R.id.btn_login), "the refusal", () -> "用户名或密码错误".equals(toast()));
        assertNull(MApplication.mApplication.mUserBean);
        type(login, R.id.et_pwd, "reset33");
        tapAndWait(login.findViewById(R.id.btn_login), "the login", login::isFinishing);
        // Only the reset password logs user "3" in.
        assertEquals("3", MApplication.mApplication.mUserBean.userId);
    }
}
