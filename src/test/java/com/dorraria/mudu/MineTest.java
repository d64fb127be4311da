/*
 * Robolectric tests cover the mine tab and the screens it opens: personal info, orders, launched
 * books, want-to-read and the proposal forms, both logged out and logged in. Helpers open the tab
 * or one of its rows, select a page of a tabbed screen and wait until its list has items, lay out
 * a list so that its rows exist, and read the listed ids from the adapter's data. Checks compare
 * started intents, toasts, dialogs, OnekeyShare's last share and the server's users, orders and
 * launches tables. Two tests destroy a screen while a share or a submission is still in progress
 * and then wait for its answer.
 */
package com.dorraria.mudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorraria.mudu.activity.WebActivity;
import com.dorraria.mudu.activity.book.BookInfoActivity;
import com.dorraria.mudu.activity.loginRegist.LoginActivity;
import com.dorraria.mudu.activity.main.MainActivity;
import com.dorraria.mudu.activity.message.MessageActivity;
import com.dorraria.mudu.activity.systemsetting.FeedbackActivity;
import com.dorraria.mudu.activity.systemsetting.SettingActivity;
import com.dorraria.mudu.activity.user.LaunchBookActivity;
import com.dorraria.mudu.activity.user.MyLaunchFragment;
import com.dorraria.mudu.activity.user.PersonalInfoActivity;
import com.dorraria.mudu.activity.user.myLaunch.MyLaunchActivity;
import com.dorraria.mudu.activity.user.myOrder.MyOrderActivity;
import com.dorraria.mudu.activity.user.myOrder.MyOrderDetailActivity;
import com.dorraria.mudu.activity.user.myOrder.MyOrderReviewActivity;
import com.dorraria.mudu.activity.user.myOrder.MyOrderReviewDetailActivity;
import com.dorraria.mudu.activity.user.wantToRead.WantReadActivity;
import com.dorraria.mudu.baseelement.BaseFragmentAdapter;
import com.dorraria.mudu.baseelement.BaseRecyclerviewAdapter;
import com.dorraria.mudu.http.bean.BookIntroduce;
import com.dorraria.mudu.http.bean.BookOrderInfo;
import com.dorraria.mudu.utils.SPManage;
import com.dorraria.mudu.utils.SelectThePictureUitl;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorletec.jfk.utils.JSPUtils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** The mine tab and the screens it opens (personal info, orders, launched books, want-to-read, the proposal forms). */
public class MineTest extends AppTestBase {

    private static MainActivity showMine(MainActivity main) {
        // Tab switching is followed by a wait until the launch row is shown, so callers can tap
        // the tab's rows at once.
        tapAndIdle(main.findViewById(R.id.rl_menu_mine));
        waitFor("the mine tab", () -> main.findViewById(R.id.rv_launch) != null && main.findViewById(R.id.rv_launch).isShown());
        return main;
    }

    private static <T extends Activity> T open(int row, Class<T> screen) {
        // A fresh main screen for each call; the row's target screen is what is returned.
        MainActivity main = showMine(Robolectric.buildActivity(MainActivity.class).setup().get());
        tapAndIdle(main.findViewById(row));
        return next(main, screen);
    }

    /** A user's tap; some screens act 400 ms later. */
    private static void tapAndIdle(View v) {
        tap(v);
        // Idling 500 ms on the main looper lets a 400 ms delayed action run before the caller
        // checks what started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static Intent started(Activity host, Class<?> expected) {
        // Pops the next started intent, so each call checks a different start.
        Intent intent = shadowOf(host).getNextStartedActivity();
        // A missing intent is compared as a null class name, so the assertion fails with a message
        // instead of a null dereference.
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    private static boolean opensPage(Activity host, String url) {
        // contains, not equals, because the page URL sits inside the "data" extra and may carry a
        // query.
        return started(host, WebActivity.class).getStringExtra("data").contains(url);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static Dialog dialogAfterTap(View row) {
        tapAndIdle(row);
        // The dialog the tap opened, taken as the latest one Robolectric recorded.
        return ShadowDialog.getLatestDialog();
    }

    /** The list of the given page of a tabbed screen, once loaded. */
    private static RecyclerView page(Activity host, int i) {
        ViewPager pager = host.findViewById(R.id.viewPager);
        // Selecting the page makes its fragment load; the fragment comes from the adapter's
        // getItem for the same index.
        pager.setCurrentItem(i);
        Fragment f = ((BaseFragmentAdapter) pager.getAdapter()).getItem(i);
        // Waits for both the view and at least one item, so this cannot be used on a page whose
        // list stays empty.
        waitFor("page " + i, () -> f.getView() != null
                && ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
        return f.getView().findViewById(R.id.recyclerView);
    }

    private static View row(RecyclerView list, int i) {
        // A RecyclerView creates view holders only after layout, so it is measured and laid out at
        // a fixed 1080 by 8000 size before the holder is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        // findViewHolderForAdapterPosition gives null for a row outside the laid-out area.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The ids of the listed orders or books (an order list's footer row has none). */
    private static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        // Reads the adapter's data, not its views, so rows need no layout.
        for (Object o : ((BaseRecyclerviewAdapter<?>) list.getAdapter()).getData()) {
            // Anything that is not an order is taken as a book; an order list's footer gives a
            // null id, as the expected lists show.
            ids.add(o instanceof BookOrderInfo ? ((BookOrderInfo) o).order_id : ((BookIntroduce) o).ID);
        }
        return ids;
    }

    private String user(String field) {
        // Assumes the logged-in user is the first row of the users table.
        return server.table("users").getJSONObject(0).getString(field);
    }

    private JSONObject lastLaunch() {
        JSONArray all = server.table("launches");
        // The newest saved proposal is the table's last row; an empty table would throw.
        return all.getJSONObject(all.size() - 1);
    }

    private static String submitAndToast(View button) {
        // Clearing the toasts first means a message left from an earlier step cannot pass as this
        // click's answer.
        ShadowToast.reset();
        button.performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The "recommendation received" dialog, once the server has answered. */
    private static Dialog resultDialog() {
        // The result dialog is recognised by its OK view, which keeps other dialogs from
        // satisfying the wait.
        waitFor("the result dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok) != null);
        return ShadowDialog.getLatestDialog();
    }

    // ---- 1. the mine tab ----

    @Test
    public void loggedOutMineTabPromptsLoginAndOpensThePublicPages() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = showMine(home.get());
        // Logged out, the nickname line shows the login prompt.
        assertEquals(main.getString(R.string.immediately_login), text(main.findViewById(R.id.container), R.id.tv_nickName));
        // The tab's red dot is shown while logged out.
        assertTrue(main.findViewById(R.id.img_mine_red_dot).isShown());
        // Each of these rows needs a login, so each tap starts the login screen.
        for (int id : new int[]{R.id.sdv_header, R.id.rv_want_to_read, R.id.rv_message, R.id.rv_my_order, R.id.rv_launch, R.id.rv_feedback}) {
            tapAndIdle(main.findViewById(id));
            started(main, LoginActivity.class);
        }
        int[] rows = {R.id.rv_gift, R.id.rv_help, R.id.rv_about};
        // These pages open without a login; each row's WebActivity must carry the full path of its
        // page.
        String[] pages = {Conf.Url.HTTPURL_MY_COUPON, Conf.Url.HTTPURL_HELP_CENTER, Conf.Url.HTTPURL_ABOUT_MUDU};
        for (int i = 0; i < rows.length; i++) {
            tapAndIdle(main.findViewById(rows[i]));
            assertTrue(opensPage(main, Conf.Url.GetUrLPath(pages[i])));
        }
        tapAndIdle(main.findViewById(R.id.rv_share));
        // The share carries the download page's URL; its success toast arrives asynchronously.
        assertEquals(Conf.Url.GetUrLPath(Conf.Url.HTTPURL_DOWNLOAD), OnekeyShare.lastShared().getUrl());
        waitFor("the share's report", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // the user leaves the app while a share is under way: its answer comes once the page has gone
        Object shared = OnekeyShare.lastShared();
        int toasts = ShadowToast.shownToastCount();
        // A plain tap without idling, so only the share's start runs before the screen goes.
        tap(main.findViewById(R.id.rv_share));
        // Runs single main-looper tasks until a new share object appears, stopping before its
        // report is handled.
        while (OnekeyShare.lastShared() == shared) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The main screen is destroyed while the share is still in progress.
        home.pause().stop().destroy();
        // The late answer still shows exactly one toast after the screen has gone.
        waitFor("the second share's report", () -> ShadowToast.shownToastCount() == toasts + 1);
    }

    @Test
    public void loggedInMineTabShowsTheUserItsRowsAndTheUnreadDot() {
        logIn("13800000001", "123456");
        MainActivity main = showMine(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Logged in, the tab shows the user's nickname and hides the red dot.
        assertEquals("书虫小麦", text(main.findViewById(R.id.container), R.id.tv_nickName));
        assertFalse(main.findViewById(R.id.img_mine_red_dot).isShown());
        Class<?>[] targets = {PersonalInfoActivity.class, WantReadActivity.class, MessageActivity.class,
                MyOrderActivity.class, MyLaunchActivity.class, FeedbackActivity.class, SettingActivity.class};
        int[] rows = {R.id.sdv_header, R.id.rv_want_to_read, R.id.rv_message, R.id.rv_my_order, R.id.rv_launch,
                R.id.rv_feedback, R.id.rv_system_setting};
        // Each row opens its own screen now that a user is logged in.
        for (int i = 0; i < rows.length; i++) {
            tapAndIdle(main.findViewById(rows[i]));
            started(main, targets[i]);
        }
        // a personal message came in: the row and the tab show the dot when the page shows again
        JSPUtils.put(main, SPManage.KEY_UNREAD_MESSAGE + "1", true);
        // Leaving the tab and coming back makes it read the unread flag again.
        tapAndIdle(main.findViewById(R.id.rl_menu_lib));
        tapAndIdle(main.findViewById(R.id.rl_menu_mine));
        assertTrue(main.findViewById(R.id.red_dot_msg).isShown());
        assertTrue(main.findViewById(R.id.img_mine_red_dot).isShown());
    }

    // ---- 2. personal info ----

    @Test
    public void personalInfoEditsNicknameSexAndBirthday() {
        logIn("13800000001", "123456");
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        View root = info.getWindow().getDecorView();
        Dialog d = dialogAfterTap(info.findViewById(R.id.rv_nickName));
        // A nickname of spaces only is refused with a toast.
        type(d.getWindow().getDecorView(), R.id.edit, "  ");
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals(info.getString(R.string.nickname_can_not_be_empty), ShadowToast.getTextOfLatestToast());
        d = dialogAfterTap(info.findViewById(R.id.rv_nickName));
        // The same nickname sent unchanged does not use up the single allowed change.
        d.findViewById(R.id.btn_ok).performClick(); // unchanged: nothing is sent, so the one change is left
        d = dialogAfterTap(info.findViewById(R.id.rv_nickName));
        type(d.getWindow().getDecorView(), R.id.edit, "小麦");
        d.findViewById(R.id.btn_ok).performClick();
        waitFor("the new nickname", () -> "小麦".equals(text(root, R.id.tv_nickName)));
        // The server records the new nickname and marks the one allowed change as used.
        assertEquals(Arrays.asList("小麦", "1"), Arrays.asList(user("user_nicename"), user("name_changed")));
        // After that change the nickname field in the dialog is disabled.
        assertFalse(dialogAfterTap(info.findViewById(R.id.rv_nickName)).findViewById(R.id.edit).isEnabled());

        dialogAfterTap(info.findViewById(R.id.rv_sex)).findViewById(R.id.rv_boy).performClick();
        waitFor("the sex", () -> "男".equals(user("user_sex")));
        assertEquals("男", text(root, R.id.tv_sex));

        d = dialogAfterTap(info.findViewById(R.id.rv_birthday));
        DatePicker picker = d.findViewById(R.id.date_picker);
        // The picker opens on the stored birthday, whose year is 1992.
        assertEquals(1992, picker.getYear()); // opens on the stored birthday
        // The month argument is zero-based, so 2 becomes "-03-" in the saved date.
        picker.updateDate(1990, 2, 7);
        d.findViewById(R.id.btn_ok).performClick();
        waitFor("the birthday", () -> "1990-03-07".equals(text(root, R.id.tv_birthday)));
        assertEquals("1990-03-07", user("user_birthday"));

        tapAndIdle(info.findViewById(R.id.rv_address));
        // The address page gets the user id as a query parameter.
        assertTrue(opensPage(info, Conf.Url.GetUrLPath(Conf.Url.HTTPURL_ADDRESS_SETTING) + "?userId=1"));
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndShownOnTheMineTab() throws IOException {
        logIn("13800000001", "123456");
        // Reading storage is granted so the picture picker can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        tapAndIdle(showMine(home.get()).findViewById(R.id.sdv_header));
        PersonalInfoActivity info = next(home.get(), PersonalInfoActivity.class);
        // The main screen is put into the background while personal info is in front and restarted
        // later.
        home.pause().stop();

        tapAndIdle(info.findViewById(R.id.rv_head));
        // Tapping the avatar row starts the multi-image picker.
        Intent pick = started(info, MultiImageSelectorActivity.class);
        String chosen = File.createTempFile("photo", ".jpg").getPath();
        // The picker answers with a list holding one chosen path.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Collections.singletonList(chosen))));
        // the crop app writes the cropped picture where it was asked to and answers RESULT_OK
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request names its output file through EXTRA_OUTPUT, which must be the app's
        // fixed picture path.
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(SelectThePictureUitl.PictureFilePath, out.getPath());
        // Some bytes are written to that path so there is a file to upload.
        try (FileOutputStream w = new FileOutputStream(out)) {
            w.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
        }
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The upload is done when the user's head URL points under the server's upload folder for
        // user "1".
        waitFor("the upload", () -> MApplication.mApplication.mUserBean.headUrl.contains("/static/upload/1_"));
        // The server stores a relative path, and the user in memory keeps its full URL.
        String head = Conf.Url.GetUrLPath(user("logourl"));
        assertEquals(head, MApplication.mApplication.mUserBean.headUrl);
        info.finish();
        // Restarting the main screen rebinds the mine tab's header with the new picture.
        home.restart().start().resume();
        for (SimpleDraweeView v : new SimpleDraweeView[]{info.findViewById(R.id.sdv_head), home.get().findViewById(R.id.sdv_header)}) {
            assertTrue(String.valueOf(v.getController()).contains("uri=" + head + ",")); // Fresco's controller names its request
        }
    }

    // ---- 3. orders ----

    @Test
    public void eachOrderTabListsItsOrdersPagesAndDeletes() {
        logIn("13800000001", "123456");
        MyOrderActivity orders = open(R.id.rv_my_order, MyOrderActivity.class);
        // The first tab lists all five orders, newest first, followed by the footer row.
        assertEquals(Arrays.asList("201705050005", "201705010001", "201703010003", "201702100002", "201701150004", null),
                ids(page(orders, 0)));
        // Each of the other three tabs holds a single order plus its footer.
        assertEquals(Arrays.asList("201705050005", null), ids(page(orders, 1)));
        assertEquals(Arrays.asList("201701150004", null), ids(page(orders, 2)));
        assertEquals(Arrays.asList("201703010003", null), ids(page(orders, 3)));
        RecyclerView all = page(orders, 0);
        assertEquals("待回报", text(row(all, 0), R.id.tv_state));
        // Pulling from the bottom asks for the next page; the server has no more, so a toast says
        // so and the count stays 6.
        pull((SwipyRefreshLayout) ((View) all.getParent()).findViewById(R.id.swipyRefresh), SwipyRefreshLayoutDirection.BOTTOM);
        waitFor("the second page", () -> orders.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, all.getAdapter().getItemCount());
        assertFalse(row(all, 0).findViewById(R.id.btn_delete).isShown()); // only finished orders can go

        RecyclerView toReview = page(orders, 3);
        // The to-review tab's only order is finished, so it has a delete button.
        row(toReview, 0).findViewById(R.id.btn_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否删除该订单?", text(ask.getWindow().getDecorView(), android.R.id.message));
        // Confirming the dialog sends the deletion.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is confirmed once the order is gone from the list and from the server's orders
        // table.
        waitFor("the removal", () -> !ids(toReview).contains("201703010003"));
        assertEquals(0, ids(toReview).size()); // the empty notice, not a lone footer
        assertFalse(server.table("orders").toJSONString().contains("201703010003"));
    }

    @Test
    public void anOrderOpensItsDetailLogisticsAndReview() {
        logIn("13800000001", "123456");
        MyOrderActivity orders = open(R.id.rv_my_order, MyOrderActivity.class);
        RecyclerView all = page(orders, 0);
        // Row 3 of the full list is the order whose logistics query names this express id.
        row(all, 3).findViewById(R.id.btn_logistics).performClick();
        assertTrue(opensPage(orders, Conf.Url.GetUrLPath(Conf.Url.HTTPURL_LOGISTICS) + "?expressid=SF1000000002&logistics_id=2"));
        row(all, 3).performClick();
        MyOrderDetailActivity detail = next(orders, MyOrderDetailActivity.class);
        waitFor("the detail", () -> detail.findViewById(R.id.tv_review).isShown());
        View logistics = detail.findViewById(R.id.tv_logistics); // a long press shows the copy button and opens nothing
        // Down at 0 ms and up at 1000 ms, with one second idled between them, makes a long press.
        logistics.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        logistics.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.findViewById(R.id.tv_copy_logistics).isShown());
        // The long press only reveals the copy button and starts nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList(
                "星际邮差", "交易成功", "P201702100002", "顺丰速运 2", detail.getString(R.string.see_book_review))));
        // The detail screen's review link opens the saved review of this order.
        tapAndIdle(detail.findViewById(R.id.tv_review));
        MyOrderReviewDetailActivity seen = next(detail, MyOrderReviewDetailActivity.class);
        waitFor("the review", () -> "印刷精美，物流很快。".equals(text(seen.getWindow().getDecorView(), R.id.tv_review)));
    }

    @Test
    public void aWrittenReviewMarksTheOrderAndShowsTheSuccessDialog() {
        logIn("13800000001", "123456");
        MyOrderActivity orders = open(R.id.rv_my_order, MyOrderActivity.class);
        RecyclerView toReview = page(orders, 3);
        row(toReview, 0).findViewById(R.id.btn_review).performClick();
        // Peeking keeps the for-result intent in place for next, and the copy is used to return
        // the editor's result later.
        Intent request = shadowOf(orders).peekNextStartedActivityForResult().intent;
        MyOrderReviewActivity editor = next(orders, MyOrderReviewActivity.class);
        // Sending an empty review is refused with a toast.
        tapAndIdle(editor.findViewById(R.id.titlebar_right_btn2));
        assertEquals("请输入您的评价", ShadowToast.getTextOfLatestToast());
        type(editor.getWindow().getDecorView(), R.id.et_content, "装帧很好");
        tapAndIdle(editor.findViewById(R.id.titlebar_right_btn2));
        waitFor("the review to be sent", editor::isFinishing);
        // Row 2 of the orders table is the reviewed order; it now holds the text and a "ping" of
        // 1.
        JSONObject order = server.table("orders").getJSONObject(2);
        assertEquals(Arrays.asList("装帧很好", 1), Arrays.asList(order.getString("review"), order.getIntValue("ping")));
        // The editor's result is delivered by hand, since Robolectric does not deliver it by
        // itself.
        shadowOf(orders).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The reviewed order leaves the to-review list.
        assertEquals(0, ids(toReview).size()); // it no longer waits for a review
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        done.findViewById(R.id.tv_close_dialog).performClick();
        assertFalse(done.isShowing());
    }

    // ---- 4-5. launched books and the recommend form ----

    @Test
    public void launchedBooksAreListedByStateOpenTheirBookAndShare() {
        logIn("13800000001", "123456");
        MyLaunchActivity launched = open(R.id.rv_launch, MyLaunchActivity.class);
        // The first page lists all four launched books, including the one still under review.
        assertEquals(Arrays.asList("301", "7", "1", "4"), ids(page(launched, 0)));
        assertFalse(launched.findViewById(R.id.sv_empty).isShown());
        RecyclerView reviewing = page(launched, 1);
        assertEquals(Arrays.asList("301"), ids(reviewing));
        // A proposal under review has no book page, so tapping it starts nothing.
        row(reviewing, 0).performClick(); // a proposal under review has no book page yet
        assertNull(shadowOf(launched).getNextStartedActivity());
        // The share button is hidden on the under-review page.
        assertFalse(launched.findViewById(R.id.titlebar_right_btn2).isShown());
        RecyclerView newBooks = page(launched, 2);
        assertEquals(Arrays.asList("7"), ids(newBooks));
        row(newBooks, 0).performClick();
        // A launched book that exists opens its book page with its id.
        assertEquals("7", started(launched, BookInfoActivity.class).getStringExtra("bookId"));
        assertEquals(Arrays.asList("4"), ids(page(launched, 4)));
        assertEquals(Arrays.asList("1"), ids(page(launched, 3)));
        // Sharing from the page selected last, index 3, gives a URL with type 2 and that page's
        // single book.
        tapAndIdle(launched.findViewById(R.id.titlebar_right_btn2));
        assertEquals(Conf.Url.GetUrLPath(Conf.Url.HTTPURL_SHARE_MY_LAUNCH) + "?type=2&userId=1&ID=1", OnekeyShare.lastShared().getUrl());
    }

    @Test
    public void noLaunchesLeadToTheRecommendFormWhoseBookThenShows() {
        // User "3" has no launches, so the empty notice shows and leads to the recommend form.
        logIn("13800000003", "654321");
        MyLaunchActivity launched = open(R.id.rv_launch, MyLaunchActivity.class);
        waitFor("the empty notice", () -> launched.findViewById(R.id.sv_empty).isShown());
        tapAndIdle(launched.findViewById(R.id.img_empty));
        LaunchBookActivity form = next(launched, LaunchBookActivity.class);
        tapAndIdle(form.findViewById(R.id.tv_isbn_link));
        assertTrue(opensPage(form, "http://www.isbnsearch.org"));

        View root = form.getWindow().getDecorView();
        View submit = form.findViewById(R.id.btn_submit);
        // Fields, their values and their refusals share an index, so the order here must match the
        // form's check order.
        int[] fields = {R.id.et_bookName, R.id.et_author, R.id.et_isbn, R.id.et_reason, R.id.et_link};
        String[] values = {"静海", "A. Reed", "9780000000300", "安静的好书", "13800000003"};
        String[] refusals = {form.getString(R.string.book_name_can_not_be_empty), "请填写作者",
                form.getString(R.string.isbn_can_not_be_empty), "请填写推荐理由", "请填写联系方式"};
        // Each submit is refused for the first field still empty; filling that field moves the
        // refusal to the next one.
        for (int i = 0; i < fields.length; i++) {
            assertEquals(refusals[i], submitAndToast(submit));
            type(root, fields[i], values[i]);
        }
        // With all five fields filled, the submit succeeds.
        submit.performClick();
        Dialog done = resultDialog();
        JSONObject saved = lastLaunch();
        String[] keys = {"post_title", "book_author", "book_isbn", "reason", "contact"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(values[i], saved.getString(keys[i]));
            // After success every field is cleared except the contact, at index 4.
            assertEquals(i == 4 ? values[i] : "", text(root, fields[i])); // the contact is kept
        }
        done.findViewById(R.id.tv_ok).performClick();
        assertTrue(form.isFinishing());

        // A fresh launch list shows only the proposal just saved.
        MyLaunchActivity again = Robolectric.buildActivity(MyLaunchActivity.class).setup().get();
        assertEquals(Arrays.asList(saved.getString("ID")), ids(page(again, 0)));
        assertFalse(again.findViewById(R.id.sv_empty).isShown());
    }

    // ---- 6. want to read ----

    @Test
    public void wantToReadListsBothKindsTakesABookOffSwitchesSharesAndCloses() {
        logIn("13800000001", "123456");
        WantReadActivity want = open(R.id.rv_want_to_read, WantReadActivity.class);
        // The two lists live in fragments tagged "Left" and "Right" in the same activity.
        Fragment left = want.getSupportFragmentManager().findFragmentByTag("Left");
        Fragment right = want.getSupportFragmentManager().findFragmentByTag("Right");
        RecyclerView mu = left.getView().findViewById(R.id.recyclerView);
        RecyclerView fresh = right.getView().findViewById(R.id.recyclerView);
        // The left list has two books and the right list one; both load together.
        waitFor("both lists", () -> ids(mu).size() == 2 && ids(fresh).size() == 1);
        assertEquals(Arrays.asList("3", "1", "7"), Arrays.asList(ids(mu).get(0), ids(mu).get(1), ids(fresh).get(0)));
        // Loading the left list's next page finds nothing more.
        pull((SwipyRefreshLayout) left.getView().findViewById(R.id.swipyRefresh), SwipyRefreshLayoutDirection.BOTTOM);
        waitFor("the next page", () -> want.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));

        String share = Conf.Url.GetUrLPath(Conf.Url.HTTPURL_SHARE_WANT_TO_READ);
        tapAndIdle(want.findViewById(R.id.titlebar_right_btn2));
        // Sharing from the left tab sends all of its ids with type 0.
        assertEquals(share + "?type=0&userId=1&ID=3,1", OnekeyShare.lastShared().getUrl());
        waitFor("the share's report", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // Cancelling the first book removes it from the list and from the user's "collect" on the
        // server.
        row(mu, 0).findViewById(R.id.tv_cancel).performClick();
        waitFor("the book taken off", () -> ids(mu).equals(Arrays.asList("1")));
        assertFalse(server.table("users").getJSONObject(0).getJSONArray("collect").contains("3"));

        // Switching to the right tab hides the left fragment and colours the right tab's label
        // green.
        tapAndIdle(want.findViewById(R.id.tv_right));
        assertTrue(right.isVisible() && !left.isVisible());
        assertEquals(want.getResources().getColor(R.color.color_green_72), ((TextView) want.findViewById(R.id.tv_right)).getCurrentTextColor());
        tapAndIdle(want.findViewById(R.id.titlebar_right_btn2));
        // Sharing from the right tab sends its id with type 1.
        assertEquals(share + "?type=1&userId=1&ID=7", OnekeyShare.lastShared().getUrl());
        tapAndIdle(want.findViewById(R.id.tv_left));
        assertTrue(left.isVisible() && !right.isVisible());
        tapAndIdle(want.findViewById(R.id.titlebar_left_btn));
        assertTrue(want.isFinishing());
    }

    @Test
    public void aTurnedWantToReadScreenKeepsOneListPerTab() {
        logIn("13800000001", "123456");
        // recreate rebuilds the activity as a rotation would.
        WantReadActivity want = Robolectric.buildActivity(WantReadActivity.class).setup().recreate().get(); // the device is turned
        Fragment left = want.getSupportFragmentManager().findFragmentByTag("Left");
        RecyclerView mu = left.getView().findViewById(R.id.recyclerView);
        waitFor("the list", () -> ids(mu).size() > 0);
        assertEquals(Arrays.asList("3", "1"), ids(mu));
        // The container still holds exactly two children after rebuilding, so no list is added
        // twice.
        assertEquals(2, ((ViewGroup) want.findViewById(R.id.container)).getChildCount());
        tapAndIdle(want.findViewById(R.id.tv_right));
        assertTrue(want.getSupportFragmentManager().findFragmentByTag("Right").isVisible() && !left.isVisible());
    }

    // ---- 7. the older proposal forms, which nothing reaches ----

    @Test
    public void theOlderProposalFormsWorkWhenStartedDirectly() {
        logIn("13800000002", "abcdef");
        // A second class named MyLaunchActivity in the user package, hence the full name.
        View root = Robolectric.buildActivity(com.dorraria.mudu.activity.user.MyLaunchActivity.class).setup().get()
                .getWindow().getDecorView();
        View submit = root.findViewById(R.id.btn_submit);
        // This form checks the title, then the author.
        assertEquals("书名不能为空", submitAndToast(submit));
        type(root, R.id.et_bookName, "Old Roads");
        assertEquals("作者不能为空", submitAndToast(submit));
        type(root, R.id.et_author, "J. Doe");
        submit.performClick(); // the ISBN may stay empty
        // Confirming the result dialog closes it and clears the title field, as checked below.
        resultDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(Arrays.asList("2", "Old Roads", "J. Doe", ""), Arrays.asList(lastLaunch().getString("userId"),
                lastLaunch().getString("post_title"), lastLaunch().getString("book_author"), lastLaunch().getString("book_isbn")));
        assertEquals("", text(root, R.id.et_bookName));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The fragment form is hosted in a plain FragmentActivity, where its header is hidden.
        ActivityController<FragmentActivity> hosting = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = hosting.get();
        MyLaunchFragment fragment = new MyLaunchFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        root = fragment.getView();
        assertFalse(root.findViewById(R.id.header).isShown());
        submit = root.findViewById(R.id.btn_submit);
        type(root, R.id.et_bookName, "New Roads");
        // This form checks the title, then the ISBN.
        assertEquals("ISBN不能为空", submitAndToast(submit));
        type(root, R.id.et_isbn, "9780000000400");
        type(root, R.id.et_reason, "续作");
        submit.performClick(); // the author may stay empty
        resultDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(Arrays.asList("New Roads", "", "9780000000400", "续作"), Arrays.asList(lastLaunch().getString("post_title"),
                lastLaunch().getString("book_author"), lastLaunch().getString("book_isbn"), lastLaunch().getString("reason")));
        // the user leaves while a proposal is being sent: its answer comes once the form has gone
        type(root, R.id.et_bookName, "Last Roads");
        type(root, R.id.et_isbn, "9780000000500");
        // The submission starts, and then its host is destroyed before the answer is handled.
        submit.performClick();
        hosting.pause().stop().destroy();
        // The late answer must still leave no result dialog showing.
        waitFor("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
