package com.dorraria.mudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorraria.mudu.activity.WebActivity;
import com.dorraria.mudu.activity.comment.CommentEditActivity;
import com.dorraria.mudu.activity.main.MainActivity;
import com.dorraria.mudu.activity.message.MessageActivity;
import com.dorraria.mudu.activity.message.PersonalMessageFragment;
import com.dorraria.mudu.activity.message.SystemMessageDetailActivity;
import com.dorraria.mudu.activity.message.SystemMessageFragment;
import com.dorraria.mudu.activity.otherUser.OtherUserInfoActivity;
import com.lorletec.jfk.utils.JSPUtils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** The message centre and the push messages that lead into the app. */
public class MessageTest extends AppTestBase {

    /** Opens the app's mine tab and taps one of its rows; returns the screen the row started. */
    static <T extends Activity> T fromMineTab(int rowId, Class<T> expected) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.rl_menu_mine));
        // Lets the tab switch finish before the row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tap(main.findViewById(rowId));
        waitFor("the row's screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main, expected);
    }

    static View row(RecyclerView list, int position) {
        // The list is measured and laid out at 1080x1920 so its rows get view holders. A position
        // outside that height has no holder, and itemView would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView list(MessageActivity screen, String tag) {
        // Each tab is a fragment found by its tag. Its list has the id recyclerView.
        return screen.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.recyclerView);
    }

    private static boolean shown(MessageActivity screen, String tag) {
        // The tabs switch by hide and show, so a visible tab is one that is added and not hidden.
        Fragment f = screen.getSupportFragmentManager().findFragmentByTag(tag);
        return f.isAdded() && !f.isHidden();
    }

    @Test
    public void interactionsAndNoticesListTheirMessagesAndOpenThem() {
        logIn("13800000001", "123456");
        Application app = RuntimeEnvironment.getApplication();
        // The unread flag's key is "hasUnreadMessage_" plus the user id. It is set here so the
        // wait below can see the list's load clear it.
        JSPUtils.put(app, "hasUnreadMessage_1", true);
        MessageActivity screen = fromMineTab(R.id.rv_message, MessageActivity.class);
        RecyclerView personal = list(screen, PersonalMessageFragment.TAG);
        // two replies and two praises on user 1's comments, newest first
        waitFor("the interactions", () -> personal.getAdapter().getItemCount() == 4
                && !(Boolean) JSPUtils.get(app, "hasUnreadMessage_1", true));
        List<String> first = texts(row(personal, 0));
        assertTrue(first.toString(), first.contains("夜读人") && first.contains("我也支持了这本！")
                && first.contains("钟表匠的故事太温暖了。"));
        assertTrue(texts(row(personal, 1)).contains("赞了你的评论"));

        // A tap on a row opens a reply to the comment the message is about. A tap on the header
        // opens the sender's profile.
        row(personal, 0).performClick();
        CommentEditActivity reply = next(screen, CommentEditActivity.class);
        assertEquals("回复夜读人", ((TextView) reply.findViewById(R.id.titlebar_title_tv)).getText().toString());
        assertEquals("3", reply.getIntent().getStringExtra("bookId"));
        assertTrue(reply.getIntent().getStringExtra("commentbean").contains("\"comment_ID\":\"105\""));
        row(personal, 0).findViewById(R.id.sdv_header).performClick();
        assertEquals("2", next(screen, OtherUserInfoActivity.class).getIntent().getStringExtra("userId"));

        assertTrue(shown(screen, PersonalMessageFragment.TAG) && !shown(screen, SystemMessageFragment.TAG));
        // tv_right shows the notices tab and tv_left the interactions tab.
        tap(screen.findViewById(R.id.tv_right));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(screen, SystemMessageFragment.TAG) && !shown(screen, PersonalMessageFragment.TAG));
        RecyclerView notices = list(screen, SystemMessageFragment.TAG);
        waitFor("the notices", () -> notices.getAdapter().getItemCount() == 4);
        assertTrue(texts(row(notices, 1)).contains("《第七种颜色》纸书已发货"));
        row(notices, 1).performClick();
        SystemMessageDetailActivity notice = next(screen, SystemMessageDetailActivity.class);
        assertTrue(texts(notice.getWindow().getDecorView()).contains("感谢支持，《第七种颜色》纸书已全部发出，请留意物流信息。"));
        tap(screen.findViewById(R.id.tv_left));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(screen, PersonalMessageFragment.TAG) && !shown(screen, SystemMessageFragment.TAG));
    }

    @Test
    public void aTurnedScreenKeepsOneListPerTabAndALeftOneTakesItsLateAnswer() {
        logIn("13800000001", "123456");
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).setup();
        waitFor("both lists", () -> list(c.get(), PersonalMessageFragment.TAG).getAdapter().getItemCount() == 4
                && list(c.get(), SystemMessageFragment.TAG).getAdapter().getItemCount() == 4);
        // recreate restores the fragments through the fragment manager. Exactly two children in
        // the container means onCreate added no second copy of either tab.
        MessageActivity screen = c.recreate().get(); // the device is turned
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.container)).getChildCount());
        tap(screen.findViewById(R.id.tv_right));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(screen, SystemMessageFragment.TAG) && !shown(screen, PersonalMessageFragment.TAG));

        // a message comes in: the user pulls for it and leaves before the answer, which still clears the dot
        tap(screen.findViewById(R.id.tv_left));
        // The flag is set just before the pull. The answer arrives after the screen is destroyed
        // and must still clear it.
        JSPUtils.put(screen, "hasUnreadMessage_1", true);
        pull((SwipyRefreshLayout) screen.getSupportFragmentManager().findFragmentByTag(PersonalMessageFragment.TAG)
                .getView().findViewById(R.id.swipyRefresh), SwipyRefreshLayoutDirection.TOP);
        c.pause().stop().destroy();
        waitFor("the answer", () -> !(Boolean) JSPUtils.get(screen, "hasUnreadMessage_1", true));
    }

    // ---- push ----

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** JPush hands a custom message to the app's receiver; returns the notification it posted, or null. */
    private static Notification push(String json) {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing first makes the only posted notification, if any, this push's own.
        notifications().cancelAll();
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, json));
        // The receiver runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(0);
    }

    /** The user opens the notification: the app starts MainActivity with its extras. */
    private static MainActivity open(Notification notification) throws Exception {
        // Sending the notification's PendingIntent starts the activity through the application, so
        // the started intent is looked up there.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The main screen is built with the started intent so it acts on the notification's
        // extras.
        return Robolectric.buildActivity(MainActivity.class, started).setup().get();
    }

    @Test
    public void webAndSystemPushesNotifyAndOpenTheirPageOrNotice() throws Exception {
        String base = Conf.Url.GetUrLPath("");
        // messageType 1 carries a page's title and url, 3 a system notice and 2 a personal
        // message.
        Notification web = push("{\"messageType\":1,\"title\":\"新书上架\",\"content\":\"去看看\","
                + "\"data\":{\"title\":\"关于募读\",\"url\":\"" + base + "page/about\"}}");
        assertEquals("新书上架", shadowOf(web).getContentTitle().toString());
        WebActivity page = next(open(web), WebActivity.class);
        assertTrue(page.getIntent().getStringExtra("data").contains(base + "page/about"));
        assertTrue(texts(page.getWindow().getDecorView()).contains("关于募读"));

        Notification system = push("{\"messageType\":3,\"title\":\"系统通知\",\"content\":\"维护\","
                + "\"data\":{\"messageId\":\"9\",\"title\":\"停机维护\",\"content\":\"今晚十点停机维护一小时。\"}}");
        assertEquals("维护", shadowOf(system).getContentText().toString());
        SystemMessageDetailActivity notice = next(open(system), SystemMessageDetailActivity.class);
        assertTrue(texts(notice.getWindow().getDecorView()).contains("今晚十点停机维护一小时。"));
    }

    @Test
    public void personalPushNotifiesOnlyWhenLoggedInAndOpensTheMessageCentre() throws Exception {
        String json = "{\"messageType\":2,\"title\":\"新回复\",\"content\":\"有人回复了你\"}";
        // With nobody logged in, a personal push posts no notification.
        assertEquals(null, push(json));
        logIn("13800000001", "123456");
        Application app = RuntimeEnvironment.getApplication();
        // The flag is false before the push and is set true by the push itself.
        assertFalse((Boolean) JSPUtils.get(app, "hasUnreadMessage_1", false));
        Notification personal = push(json);
        assertTrue((Boolean) JSPUtils.get(app, "hasUnreadMessage_1", false));
        next(open(personal), MessageActivity.class);
    }
}
