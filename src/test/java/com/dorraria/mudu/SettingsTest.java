/*
 * Tests the settings screen, reached from the mine tab, together with the update check, feedback
 * and the about screen. The tap helper waits out the settings rows' 300 ms delay. shownDialog
 * waits for a showing dialog, and press clicks an AlertDialog button and runs the follow-up work.
 * The tests cover the cache size and clearing, the web pages, and the silent and manual update
 * checks. They also cover an optional update handed to the DownloadManager and a forced update
 * downloaded in-app with progress. Password changes are checked for validation and for keeping the
 * stored login replayable, followed by logout confirmation, feedback submission and the about
 * screen's version.
 */
package com.dorraria.mudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorraria.mudu.activity.WebActivity;
import com.dorraria.mudu.activity.loginRegist.LoginActivity;
import com.dorraria.mudu.activity.loginRegist.LoginLogic;
import com.dorraria.mudu.activity.main.MainActivity;
import com.dorraria.mudu.activity.systemsetting.AboutActivity;
import com.dorraria.mudu.activity.systemsetting.FeedbackActivity;
import com.dorraria.mudu.activity.systemsetting.SettingActivity;
import com.dorraria.mudu.utils.FileUtils;
import com.lorletec.jfk.utils.JSPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

/** Settings, the update check, feedback and the about screen. */
public class SettingsTest extends AppTestBase {

    /** Taps a settings row: the screen acts on it 300 ms later. */
    private static void tap(Activity screen, int id) {
        // The row's action runs 300 ms after the click, so the main looper is idled that long;
        // without it the action would still be queued when the caller asserts.
        tap(screen.findViewById(id));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Dialog shownDialog() {
        // Any dialog still showing also satisfies this wait, so call it right after the action
        // that opens the wanted one.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Runs the work the click posts, so the dialog's result is visible when the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loggedOutSettingsShowVersionCacheAndPagesAndCheckForUpdates() throws Exception {
        FileUtils.cleanDirectory(new File(Conf.sdCardCacheRootPath));  // what other tests cached
        File cache = new File(Conf.sdCardCacheRootPath, "book");
        cache.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "1.txt"))) {
            // 3000 bytes is about 2.9 KB. The screen is expected to show "2KB", whole kilobytes
            // rounded down.
            out.write(new byte[3000]);
        }
        SettingActivity settings = MessageTest.fromMineTab(R.id.rv_system_setting, SettingActivity.class);
        // Logged out, the password and logout rows are hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.rv_change_pwd).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.rv_login_out).getVisibility());
        assertEquals("1.0", text(settings, R.id.tv_settingactivity_version));
        waitFor("the cache size", () -> text(settings, R.id.tv_cacheSize).equals("2KB"));

        tap(settings, R.id.rv_cache_clear);
        waitFor("the cache cleared", () -> text(settings, R.id.tv_cacheSize).equals(settings.getString(R.string.empty_cache)));
        assertEquals(settings.getString(R.string.cache_clear_succeed), ShadowToast.getTextOfLatestToast());
        // Clearing empties the cache root itself, not only its "book" folder.
        assertEquals(0, new File(Conf.sdCardCacheRootPath).list().length);

        tap(settings, R.id.rv_about);
        // Each row opens a web screen whose "data" extra holds the page's address.
        assertTrue(next(settings, WebActivity.class).getIntent().getStringExtra("data").contains("page/about"));
        tap(settings, R.id.rv_service_rules);
        assertTrue(next(settings, WebActivity.class).getIntent().getStringExtra("data").contains("page/rules"));

        // the app's own version is the server's: the silent check at start said nothing, this one says so
        waitFor("the silent check", () -> MApplication.mApplication.mVersion != null);
        // The one toast so far is the cache-clear one, so the silent check at start added none.
        assertEquals(1, ShadowToast.shownToastCount());
        tap(settings, R.id.rv_check_update);
        // The manual check adds exactly one toast, saying the version is current.
        waitFor("the answer", () -> ShadowToast.shownToastCount() == 2);
        assertEquals(settings.getString(R.string.is_the_recent_version_now), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordRefusesBadInputSavesItForTheStoredLoginAndLogoutAsks() {
        logIn("13800000001", "123456");
        SettingActivity settings = MessageTest.fromMineTab(R.id.rv_system_setting, SettingActivity.class);
        tap(settings, R.id.rv_change_pwd);
        Dialog dialog = shownDialog();
        // Each row holds the new password, its repetition and the name of the expected toast
        // string: a mismatch, five characters and 21 characters. The name is turned into an id
        // with getIdentifier.
        String[][] refused = {{"abcdefg", "abcdefh", "password_compare_error"}, {"abc12", "abc12", "regist_pwd_too_short_notice"},
                {"abcdefghij0123456789x", "abcdefghij0123456789x", "regist_pwd_too_long_notice"}};
        for (String[] r : refused) {
            changePassword(dialog, "123456", r[0], r[1]);
            int id = settings.getResources().getIdentifier(r[2], "string", settings.getPackageName());
            // These are refused locally, so the toast is there at once and the dialog stays open
            // for the next row.
            assertEquals(settings.getString(id), ShadowToast.getTextOfLatestToast());
        }
        changePassword(dialog, "654321", "newpass1", "newpass1");   // a wrong old password
        waitFor("the refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The refused change left the server's stored password as it was.
        assertEquals("123456", server.table("users").getJSONObject(0).getString("user_pass"));
        changePassword(dialog, "123456", "newpass1", "newpass1");
        waitFor("the change", () -> !dialog.isShowing());
        assertEquals(settings.getString(R.string.password_changed_succeed), ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", server.table("users").getJSONObject(0).getString("user_pass"));
        // The phone user "1" is replayed from the stored login, which now carries the new
        // password.
        assertStoredLoginSignsIn("1");

        // a QQ login's stored form stays the one login replays (type and openid)
        LoginLogic.login(settings, "1", "", "", "QQ-OPENID-0004", "QQ读者", "", null);
        // The QQ login makes user "4" the current user.
        waitFor("the QQ login", () -> "4".equals(MApplication.mApplication.mUserBean.userId));
        tap(settings, R.id.rv_change_pwd);
        // The test reuses the dialog object it first found, so the screen is expected to show that
        // same instance again.
        changePassword(dialog, "qqfan123", "qqnew123", "qqnew123");
        waitFor("the change", () -> !dialog.isShowing());
        // After the change, the stored QQ login still signs in as user 4.
        assertStoredLoginSignsIn("4");

        tap(settings, R.id.rv_login_out);
        // The negative button dismisses the question and the user stays logged in.
        press(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(settings.hasLogin());
        tap(settings, R.id.rv_login_out);
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(settings.hasLogin());
        // The positive button clears the stored login and the push alias, opens the login screen
        // and finishes settings.
        assertEquals("", JSPUtils.get(settings, "loginparam", ""));
        assertEquals("", JPushInterface.currentAlias());
        next(settings, LoginActivity.class);
        assertTrue(settings.isFinishing());
    }

    private static void changePassword(Dialog dialog, String old, String password, String again) {
        ((EditText) dialog.findViewById(R.id.et_changepassword_oldpw)).setText(old);
        ((EditText) dialog.findViewById(R.id.et_changepassword_newpw)).setText(password);
        ((EditText) dialog.findViewById(R.id.et_changepassword_snewpw)).setText(again);
        // Refusals show a toast at once; callers wait for a server's answer themselves.
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    /** The app's next start signs in with what the login left stored. */
    private static void assertStoredLoginSignsIn(String userId) {
        // Clearing the user first means the wait below can only end on the replayed login's
        // result.
        MApplication.mApplication.mUserBean = null;
        // An empty string is passed when nothing is stored.
        LoginLogic.Autologin((String) JSPUtils.get(MApplication.mApplication, "loginparam", ""), null);
        waitFor("the stored login", () -> MApplication.mApplication.mUserBean != null);
        assertEquals(userId, MApplication.mApplication.mUserBean.userId);
    }

    @Test
    public void newerVersionOffersTheUpdateThroughTheDownloadManager() {
        // With these server values the start offers an update the user may cancel.
        server.setVersion(2, 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog offer = shownDialog();
        assertTrue(shadowOf(offer).isCancelable());
        press(offer, DialogInterface.BUTTON_POSITIVE);
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Accepting hands exactly one request for the download page's URL to the system
        // DownloadManager.
        assertEquals(Conf.Url.GetUrLPath("page/download"), shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void versionBelowAdapterForcesTheUpdateAndDownloadsItWithProgress() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);  // the SD card the file goes to
        server.setVersion(3, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog forced = shownDialog();
        // This offer cannot be cancelled, so the user must update.
        assertFalse(shadowOf(forced).isCancelable());
        press(forced, DialogInterface.BUTTON_POSITIVE);
        Dialog download = ShadowDialog.getLatestDialog();
        // The in-app download ends by finishing the main screen.
        waitFor("the download", main::isFinishing);
        ProgressBar bar = download.findViewById(R.id.update_progress);
        // Maximum and progress both equal the file's 262144 bytes (256 × 1024), shown as 100%.
        assertEquals(256 * 1024, bar.getMax());
        assertEquals(256 * 1024, bar.getProgress());
        assertEquals("100%", ((TextView) download.findViewById(R.id.tv_softupdate_percent)).getText().toString());
        // The file lands in a "MyEcho" folder on external storage, as the only file there and at
        // full size.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "MyEcho").listFiles();
        assertEquals(1, saved.length);
        assertEquals(256 * 1024, saved[0].length());
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsTheRest() {
        logIn("13800000001", "123456");
        FeedbackActivity feedback = MessageTest.fromMineTab(R.id.rv_feedback, FeedbackActivity.class);
        EditText box = feedback.findViewById(R.id.et_content);
        // Whitespace alone is refused locally with a toast.
        box.setText("  ");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals(feedback.getString(R.string.feedback_content_can_not_be_empty), ShadowToast.getTextOfLatestToast());
        box.setText("希望增加夜间模式");
        feedback.findViewById(R.id.btn_submit).performClick();
        // A successful submit clears the box. The server then holds one feedback row with the text
        // and the logged-in user's id "1", and a dialog confirms it.
        waitFor("the feedback's answer", () -> box.getText().length() == 0);
        assertEquals(1, server.table("feedback").size());
        assertEquals("希望增加夜间模式", server.table("feedback").getJSONObject(0).getString("content"));
        assertEquals("1", server.table("feedback").getJSONObject(0).getString("userId"));
        assertEquals("提交成功！感谢您的支持", ((TextView) shownDialog().findViewById(R.id.tv_msg)).getText().toString());
    }

    @Test
    public void aboutScreenStartedDirectlyShowsTheVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The label carries text before the app's version "1.0", so only its end is compared.
        assertTrue(text(about, R.id.tv_version).endsWith("1.0"));
        assertEquals(about.getString(R.string.about_mudu), text(about, R.id.titlebar_title_tv));
    }
}
