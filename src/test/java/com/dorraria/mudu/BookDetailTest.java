/*
 * Drives the book detail screens through their UI under Robolectric, against the StubServer that
 * AppTestBase starts. Helpers open a book from the library list, wait until a detail screen has
 * its data, read texts, lay out list rows and find server table rows. Each test taps views and
 * checks both what the screens show and the server tables they changed: collecting, supporting,
 * sharing, the older detail screen, the paged comment list and writing comments.
 */
package com.dorraria.mudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorraria.mudu.activity.WebActivity;
import com.dorraria.mudu.activity.book.BookDetailActivity;
import com.dorraria.mudu.activity.book.BookInfoActivity;
import com.dorraria.mudu.activity.book.BookListActivity;
import com.dorraria.mudu.activity.comment.CommentEditActivity;
import com.dorraria.mudu.activity.comment.CommentListActivity;
import com.dorraria.mudu.activity.loginRegist.LoginActivity;
import com.dorraria.mudu.activity.main.MainActivity;
import com.dorraria.mudu.activity.main.MainFragment;
import com.dorraria.mudu.activity.otherUser.OtherUserInfoActivity;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import cn.sharesdk.onekeyshare.OnekeyShare;
import fi.iki.elonen.NanoHTTPD;
import stubserver.StubServer;

/** The book detail screens and the comments (the helpers serve ReaderTest too). */
public class BookDetailTest extends AppTestBase {

    /** Opens the book's detail as the user does: from its row on the library tab. */
    static BookInfoActivity openFromLibrary(String title) {
        // setup runs create, start and resume, so MainFragment and its pager exist before they are
        // looked up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = ((MainFragment) main.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName()))
                .getView().findViewById(R.id.viewPager);
        // The library list is page 0 of the pager and fills from the server on other threads,
        // hence the wait for more than three items.
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.recyclerView);
        waitFor("the library", () -> list.getAdapter().getItemCount() > 3);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only rows of view type 0 are searched for the title.
            if (list.getAdapter().getItemViewType(i) == 0 && texts(row(list, i)).contains(title)) {
                row(list, i).performClick();
                // The row's click makes MainActivity start BookInfoActivity; next builds it from
                // that intent and loaded waits for its data.
                return loaded(next(main, BookInfoActivity.class));
            }
        }
        throw new AssertionError("no library row " + title);
    }

    static <T extends Activity> T loaded(T detail) {
        // Loaded means either title view has text. Both ids are looked up, so the screen's layout
        // must contain both.
        waitFor("the detail", () -> text(detail, R.id.tv_title).length() + text(detail, R.id.introduction_title).length() > 0);
        return detail;
    }

    /** Row i of the list, laid out in full. */
    static View row(RecyclerView list, int i) {
        // RecyclerView binds only the rows that fit, so the list is given an exact 720×40000 px
        // size and laid out again. This creates every row before the holder lookup, which gives
        // null for a row that was not bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 40000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(Activity a, int id) {
        // Searches the whole window, starting at the decor view.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The server's row of the table whose key has the value. */
    static JSONObject row(StubServer server, String table, String key, String value) {
        // Compares string forms, so a numeric column such as ID matches "1". The first matching
        // row is returned.
        for (Object o : server.table(table)) {
            if (value.equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        throw new AssertionError(table + " has no " + value);
    }

    static int collectIcon(Activity a) {
        // Robolectric's shadow tells which drawable resource the title bar's right icon came from,
        // so the collect state can be compared with R.mipmap ids.
        return shadowOf(((ImageView) a.findViewById(R.id.titlebar_right_btn1)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void detailShowsTheBookItsSponsorTabsThreeCommentsAndRecommendationsThatOpen() {
        BookInfoActivity d = openFromLibrary("深海来信");
        JSONObject book = row(server, "books", "ID", "1");
        assertEquals("作者 | Ellen Harper", text(d, R.id.tv_author));
        tap(d.findViewById(R.id.sdv_launcher));
        // The sponsor's avatar opens the page of user 2.
        assertEquals("2", next(d, OtherUserInfoActivity.class).getIntent().getStringExtra("userId"));
        assertEquals(Arrays.asList("悬疑", "成长"), texts(d.findViewById(R.id.flowView)));
        assertEquals(book.getString("post_content"), text(d, R.id.tv_book_intro));
        assertTrue(text(d, R.id.tv_progress).contains("68.0%"));
        // The blurred cover is found by its "Blurry" tag inside the top frame; a BitmapDrawable
        // background means a bitmap was set on it.
        assertTrue(d.findViewById(R.id.fl_top_img_bg).findViewWithTag("Blurry").getBackground() instanceof BitmapDrawable);

        // The first tab's block is shown at start, and each tab click shows its own block and
        // hides the one before.
        assertTrue(d.findViewById(R.id.block_my_story).isShown());
        d.findViewById(R.id.rv_tab2).performClick();
        assertTrue(d.findViewById(R.id.block_book_info).isShown() && !d.findViewById(R.id.block_my_story).isShown());
        d.findViewById(R.id.rv_tab3).performClick();
        assertTrue(d.findViewById(R.id.block_mu_progress).isShown() && !d.findViewById(R.id.block_book_info).isShown());

        // the newest three of its four comments
        assertTrue(texts(d.findViewById(R.id.item_book_comment_0)).contains("希望早日出版纸书。"));
        assertTrue(texts(d.findViewById(R.id.item_book_comment_2)).contains("翻译的语感很好。"));
        String other = text(d.findViewById(R.id.item_book_recommend2), R.id.book_title);
        // A recommendation opens another BookInfoActivity, whose title must be the one shown on
        // the recommendation.
        d.findViewById(R.id.item_book_recommend2).performClick();
        assertEquals(other, text(loaded(next(d, BookInfoActivity.class)), R.id.tv_title));
        d.findViewById(R.id.recommend_book_more).performClick();
        // The "more" button is checked only by its intent: BookListActivity with the book's
        // term_id.
        Intent more = shadowOf(d).getNextStartedActivity();
        assertEquals(BookListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(book.getString("term_id"), more.getStringExtra("term_id"));
    }

    @Test
    public void collectAsksForLoginThenTogglesTheBookOnTheServerAndTheIcon() {
        BookInfoActivity d = openFromLibrary("候鸟的地图");
        // With no user logged in, collecting sends the user to LoginActivity.
        d.findViewById(R.id.titlebar_right_btn1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        // The same activity is tapped again after logging in, so the login state must be read when
        // the tap happens.
        logIn("13800000001", "123456");
        d.findViewById(R.id.titlebar_right_btn1).performClick();
        // The icon turns to stored when the server answers, and user 1's collect list then holds
        // book 2. A second tap removes it and turns the icon back to store.
        waitFor("collected", () -> collectIcon(d) == R.mipmap.stored);
        assertTrue(row(server, "users", "ID", "1").getJSONArray("collect").contains("2"));
        d.findViewById(R.id.titlebar_right_btn1).performClick();
        waitFor("taken back", () -> collectIcon(d) == R.mipmap.store);
        assertFalse(row(server, "users", "ID", "1").getJSONArray("collect").contains("2"));
    }

    @Test
    public void supportCountsOnceAndACrowdfundingBookOpensItsPlanPage() {
        logIn("13800000001", "123456");
        BookInfoActivity d = openFromLibrary("她们的厨房");
        d.findViewById(R.id.desire_publish_ll).performClick();
        // The first support raises the shown count to 78. The second tap only shows a toast, and
        // the server's likes stays at 78.
        waitFor("the support", () -> text(d, R.id.desire_publish).equals("我要出版 78"));
        d.findViewById(R.id.desire_publish_ll).performClick();
        assertEquals("您已经支持过了", ShadowToast.getTextOfLatestToast());
        assertEquals(78, row(server, "books", "ID", "9").getIntValue("likes"));

        // For 深海来信 (book 1) the same button opens the plan page in WebActivity instead. The URL
        // ends with the user and book ids, and that book's likes stays at 356.
        BookInfoActivity mu = openFromLibrary("深海来信");
        mu.findViewById(R.id.desire_publish_ll).performClick();
        WebActivity web = next(mu, WebActivity.class);
        String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Conf.Url.GetUrLPath(Conf.Url.HTTPURL_MU_PLAN) + "?") && url.endsWith("&userId=1&ID=1"));
        assertEquals(356, row(server, "books", "ID", "1").getIntValue("likes"));
    }

    @Test
    public void sharingHandsTheBooksShareContentToShareSdk() {
        BookInfoActivity d = openFromLibrary("星际邮差");
        d.findViewById(R.id.titlebar_right_btn2).performClick();
        assertEquals("星际邮差", OnekeyShare.lastShared().getTitle());
        String text = OnekeyShare.lastShared().getText();
        // The shared text must be longer than 10 characters and, without its ellipsis, a prefix of
        // the book's post_content.
        assertTrue(text, text.length() > 10 && row(server, "books", "ID", "5").getString("post_content").startsWith(text.replace("…", "")));
        assertEquals(Conf.Url.GetUrLPath("share/book?ID=5"), OnekeyShare.lastShared().getUrl());
        // The success toast comes later, from the share's callback.
        waitFor("the share's report", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void olderDetailStartedDirectlyShowsTheBookAndItsCrowdfundingPlan() {
        // Started directly with only a bookId extra, not from a list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bookId", "1");
        BookDetailActivity d = loaded(Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get());
        assertEquals("深海来信", text(d, R.id.introduction_title));
        assertEquals(5, ((ViewGroup) d.findViewById(R.id.introduction_score)).getChildCount());
        assertEquals(Arrays.asList("悬疑", "成长"), texts(d.findViewById(R.id.flowView)));
        // Without fromSupport the normal intro is shown and the paid section hidden. With
        // fromSupport set it is the other way round, and the title bar's right text switches the
        // screen back after a load.
        assertTrue(d.findViewById(R.id.book_other_intro).isShown() && !d.findViewById(R.id.tv_myPaid).isShown());

        BookDetailActivity plan = loaded(Robolectric.buildActivity(BookDetailActivity.class, intent.putExtra("fromSupport", true)).setup().get());
        assertTrue(plan.findViewById(R.id.tv_myPaid).isShown() && !plan.findViewById(R.id.book_other_intro).isShown());
        assertEquals("选书", text(plan, R.id.tv_process_book_name));
        assertEquals("夜读人", text(plan, R.id.sponsor_nickname));
        plan.findViewById(R.id.titlebar_right_tv).performClick();
        waitFor("the normal detail", () -> plan.findViewById(R.id.book_other_intro).isShown() && !plan.findViewById(R.id.tv_myPaid).isShown());
    }

    /** Another reader comments on the book (straight to the server). */
    static void comment(String userId, String bookId, String text) throws Exception {
        // Posts form fields straight to the product URL with HttpURLConnection, bypassing the app.
        // The text is URL-encoded as UTF-8, and a reply containing result "1" counts as success.
        HttpURLConnection c = (HttpURLConnection) new URL(Conf.Url.GetUrLOfProdouct()).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("rec=commented&userId=" + userId + "&ID=" + bookId + "&content=" + URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8"));
        }
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"result\":\"1\""));
    }

    boolean praisedByMe(String commentId) {
        // True when user 1's id is in the comment's praised array.
        return row(server, "comments", "comment_ID", commentId).getJSONArray("praised").contains("1");
    }

    @Test
    public void commentListRetriesAFailedLoadPagesAndPraiseFollowsEachCommentsOwnState() throws Exception {
        // Eight more comments by user 2 on book 1, so the list needs a second page: 10 items at
        // first, 12 after the bottom pull.
        for (int i = 1; i <= 8; i++) {
            comment("2", "1", "第" + i + "条");
        }
        logIn("13800000001", "123456");
        BookInfoActivity d = openFromLibrary("深海来信");
        // The server is stopped before the list opens, so the first load fails and the list shows
        // only the net_error text and a reload button.
        server.stop();
        d.findViewById(R.id.hot_comment_bt).performClick();
        CommentListActivity screen = next(d, CommentListActivity.class);
        RecyclerView list = screen.findViewById(R.id.comment_list);
        waitFor("the error row", () -> texts(list).equals(Arrays.asList(screen.getString(R.string.net_error), "重新加载")));
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        // Reload runs only after the server is running again.
        tap(row(list, 0).findViewById(R.id.tv_refresh));
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 10);
        pull((SwipyRefreshLayout) screen.findViewById(R.id.comment_list_refresh), SwipyRefreshLayoutDirection.BOTTOM);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 12);

        // neither 103 nor 102 is praised by this reader: each tap must follow its own comment's state
        View c103 = row(list, 9);
        View c102 = row(list, 10);
        assertTrue(texts(c102).contains("2楼"));
        // Praising 102 gives it 2, praising 103 gives it 1, and tapping 102 again takes its praise
        // back to 1. A tap on one comment must not be decided by another comment's state.
        c102.findViewById(R.id.item_comm_praise).performClick();
        waitFor("the praise", () -> "2".equals(text(c102, R.id.item_comm_praise_count)));
        c103.findViewById(R.id.item_comm_praise).performClick();
        waitFor("the second comment's praise", () -> "1".equals(text(c103, R.id.item_comm_praise_count)));
        c102.findViewById(R.id.item_comm_praise).performClick();
        waitFor("the praise taken back", () -> "1".equals(text(c102, R.id.item_comm_praise_count)));
        assertTrue(!praisedByMe("102") && praisedByMe("103"));

        // The avatar of comment 103 opens the page of user 3.
        c103.findViewById(R.id.item_comm_logo).performClick();
        assertEquals("3", next(screen, OtherUserInfoActivity.class).getIntent().getStringExtra("userId"));
    }

    static void save(CommentEditActivity edit, String text) {
        ((EditText) edit.findViewById(R.id.edit_comment)).setText(text);
        // The title bar's right text submits the comment.
        edit.findViewById(R.id.titlebar_right_tv).performClick();
    }

    @Test
    public void commentWritingRefusesAnEmptyTextThenPostsACommentAndAReplyThatTheOpenerShows() {
        logIn("13800000001", "123456");
        BookInfoActivity d = openFromLibrary("雪国的钟表匠");
        d.findViewById(R.id.publish_comment).performClick();
        CommentEditActivity edit = next(d, CommentEditActivity.class);
        assertEquals("发表评论", text(edit, R.id.titlebar_title_tv));
        int before = server.table("comments").size();
        // An empty text gives only a toast; no comment row is added on the server.
        save(edit, "");
        assertEquals("评论内容为空~", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.table("comments").size());

        save(edit, "钟表匠的故事很动人");
        // The editor finishes once the server has saved the comment, and the new row belongs to
        // user 1.
        waitFor("the comment", edit::isFinishing);
        assertEquals("1", row(server, "comments", "content", "钟表匠的故事很动人").getString("userId"));
        // On finishing, the editor started CommentListActivity, which is built from that intent.
        // It shows 3 items with the new comment first.
        ActivityController<CommentListActivity> shown = Robolectric.buildActivity(CommentListActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup();
        RecyclerView list = shown.get().findViewById(R.id.comment_list);
        waitFor("the list", () -> list.getAdapter().getItemCount() == 3);
        assertTrue(texts(row(list, 0)).contains("钟表匠的故事很动人"));

        // a reply to 夜读人's comment, from its row in the list
        row(list, 1).performClick();
        // Tapping row 1 opens the editor in reply mode, titled with that comment author's name.
        CommentEditActivity reply = next(shown.get(), CommentEditActivity.class);
        assertEquals("回复夜读人", text(reply, R.id.titlebar_title_tv));
        save(reply, "同感");
        waitFor("the reply", reply::isFinishing);
        // The reply ends with RESULT_OK, and its parent_id of 105 shows that row 1 was comment
        // 105.
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        assertEquals("105", row(server, "comments", "content", "同感").getString("parent_id"));
        // Pause and resume are driven so the list loads again and shows the reply as its first of
        // 4 items.
        shown.pause().resume();
        waitFor("the reply in the list", () -> list.getAdapter().getItemCount() == 4 && texts(row(list, 0)).contains("同感"));
    }
}
