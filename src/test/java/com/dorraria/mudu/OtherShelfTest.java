/*
 * Tests another reader's shelf reached from a book comment, how that shelf behaves when the server
 * is down or refuses requests, and MyCollectionActivity in each of its FLAG modes. All of this
 * runs under Robolectric against a local HTTP server. shelfFromComment goes from a book page to
 * the commenter's shelf, and bookOpenedBy turns a cover click into the bookId it opened.
 * refusing() and back() swap the shared server field for a NanoHTTPD on the same port that refuses
 * every request, then swap it back, so they must be called in that order. The @After hook stops
 * the refusing server even when a test fails before back().
 */
package com.dorraria.mudu;

import static com.dorraria.mudu.BookshelfTest.press;
import static com.dorraria.mudu.BookshelfTest.row;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import com.dorraria.mudu.activity.book.BookInfoActivity;
import com.dorraria.mudu.activity.otherUser.OtherUserInfoActivity;
import com.dorraria.mudu.activity.user.MyCollectionActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;

import cn.sharesdk.onekeyshare.OnekeyShare;
import fi.iki.elonen.NanoHTTPD;

/** Another reader's shelf, a shelf whose request fails, and MyCollectionActivity by its FLAG. */
public class OtherShelfTest extends AppTestBase {

    /** The book page of 深海来信, whose newest comment is by 译者阿兰 (user 3): its avatar opens his shelf. */
    private static OtherUserInfoActivity shelfFromComment() {
        // The bookId goes in as a String extra, so "1" here is text and not an int.
        Intent book = new Intent().putExtra("bookId", "1");
        BookInfoActivity info = Robolectric.buildActivity(BookInfoActivity.class, book).setup().get();
        // The first comment row is not there when setup() returns, so the click waits until it is
        // shown.
        waitFor("the comments", () -> info.findViewById(R.id.item_book_comment_0).isShown());
        info.findViewById(R.id.item_book_comment_0).findViewById(R.id.item_comm_logo).performClick();
        return next(info, OtherUserInfoActivity.class);
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call sees only
     * what its own click started. If the click started nothing, i is null and the test fails on
     * getComponent.
     */
    private static String bookOpenedBy(Activity shelf, View cover) {
        cover.performClick();
        Intent i = shadowOf(shelf).getNextStartedActivity();
        assertEquals(BookInfoActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("bookId");
    }

    /**
     * Null until refusing() first runs; after back() it still holds the stopped server.
     */
    private NanoHTTPD busy;

    /** Stops the stand-in server and puts one in its place that refuses every request, until back(). */
    private void refusing() throws IOException {
        // The regular server must be stopped first, because the replacement binds the same port.
        server.stop();
        // The port comes from the app's own base URL, so the app's requests reach this server
        // without any change to the app.
        busy = new NanoHTTPD("127.0.0.1", new URL(Conf.Url.GetUrLPath("")).getPort()) {
            @Override
            public Response serve(IHTTPSession session) {
                try {
                    // Every request body is read before the reply is sent; a read failure becomes
                    // an AssertionError that fails the test.
                    session.parseBody(new java.util.HashMap<String, String>()); // the request is read through
                } catch (IOException | ResponseException e) {
                    throw new AssertionError(e);
                }
                // The reply is a well-formed 200 with result "0", so the app takes the refusal
                // path and not the network-error path. Tests wait for its message as a toast.
                return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", "{\"result\":\"0\",\"message\":\"稍后再试\"}");
            }
        };
        // The second argument runs the server on daemon threads.
        busy.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    private void back() throws IOException {
        busy.stop();
        // The original server object is started again after stop().
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    @After
    public void stopRefusing() {
        // Only tests that called refusing() set busy; stopping it again after back() is harmless
        // here.
        if (busy != null) {
            busy.stop();
        }
    }

    @Test
    public void aCommentersShelfSwitchesBetweenCollectedAndCommentedBooksOpensThemAndSharesItsLink() throws Exception {
        OtherUserInfoActivity other = shelfFromComment();
        RecyclerView rv = other.findViewById(R.id.recyclerView);
        waitFor("his collection", () -> texts(rv).equals(asList("候鸟的地图")));
        tap(other.findViewById(R.id.img_share));
        // type=0 in the share link marks the collection tab; the commented tab below uses type=2.
        assertEquals(Conf.Url.GetUrLPath("share/book_shelf?userId=3&type=0"), OnekeyShare.lastShared().getUrl());
        // The share text wraps each title in book-title marks and follows it with a comma, so even
        // a one-book shelf ends in a comma.
        assertEquals("《候鸟的地图》,", OnekeyShare.lastShared().getText());

        tap(other.findViewById(R.id.fl_right));
        waitFor("the books he commented on", () -> texts(rv).equals(asList("深海来信", "第七种颜色")));
        // Row 0 holds covers side by side; its second cover, sdv2, is the second listed book,
        // which has id "4".
        assertEquals("4", bookOpenedBy(other, row(rv, 0).findViewById(R.id.sdv2)));
        tap(other.findViewById(R.id.img_share));
        assertEquals(Conf.Url.GetUrLPath("share/book_shelf?userId=3&type=2"), OnekeyShare.lastShared().getUrl());
        tap(other.findViewById(R.id.fl_left));
        waitFor("his collection again", () -> texts(rv).equals(asList("候鸟的地图")));
    }

    @Test
    public void aShelfWhoseRequestFailsShowsTheErrorRowRefusesToShareAndReloadsOnPull() throws Exception {
        OtherUserInfoActivity other = shelfFromComment();
        RecyclerView rv = other.findViewById(R.id.recyclerView);
        waitFor("his collection", () -> texts(rv).equals(asList("候鸟的地图")));
        // With the server stopped, the pull meets a connection failure rather than a reply.
        server.stop();
        pull(other.findViewById(R.id.swipyRefreshLayout), SwipyRefreshLayoutDirection.TOP);
        // On failure the list holds a single error row, made of the network error text and the
        // reload label.
        waitFor("the error row", () -> texts(rv).equals(asList(other.getString(R.string.net_error), "重新加载")));
        tap(other.findViewById(R.id.img_share));
        // With no books loaded, sharing shows the collection_empty toast instead.
        assertEquals(other.getString(R.string.collection_empty), ShadowToast.getTextOfLatestToast());

        refusing(); // the server is back but refuses: the spinner stops all the same
        tap(other.findViewById(R.id.fl_right));
        waitFor("the refusal", () -> "稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((SwipyRefreshLayout) other.findViewById(R.id.swipyRefreshLayout)).isRefreshing());
        back();
        // The pull reloads the tab picked last, which is still the commented tab chosen at
        // fl_right.
        pull(other.findViewById(R.id.swipyRefreshLayout), SwipyRefreshLayoutDirection.TOP);
        waitFor("the books he commented on, after the outage", () -> texts(rv).equals(asList("深海来信", "第七种颜色")));
    }

    @Test
    public void myCollectionListsByItsFlagAndItsMenuActsOnThePressedBook() throws Exception {
        // User 1 is the one whose id appears later in the share links as userId=1.
        logIn("13800000001", "123456");
        MyCollectionActivity mine = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        RecyclerView rv = mine.findViewById(R.id.recyclerView);
        waitFor("the collection", () -> texts(rv).equals(asList("雪国的钟表匠", "森林的低语", "深海来信")));
        // press long-presses a cover and returns its menu. tv_top moves the third book, 深海来信, to
        // the front.
        press(rv, R.id.sdv3).findViewById(R.id.tv_top).performClick();
        waitFor("the new order", () -> texts(rv).equals(asList("深海来信", "雪国的钟表匠", "森林的低语")));
        // After the move, the second cover is 雪国的钟表匠, and its detail intent carries bookId "3".
        press(rv, R.id.sdv2).findViewById(R.id.tv_detail).performClick();
        Intent detail = shadowOf(mine).getNextStartedActivity();
        assertEquals("3", detail.getStringExtra("bookId"));
        refusing(); // a refused deletion keeps the book
        press(rv, R.id.sdv3).findViewById(R.id.tv_delete).performClick();
        waitFor("the refusal", () -> "稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // A refused deletion leaves the list exactly as it was.
        assertEquals(asList("深海来信", "雪国的钟表匠", "森林的低语"), texts(rv));
        back();
        press(rv, R.id.sdv3).findViewById(R.id.tv_delete).performClick();
        waitFor("the deletion", () -> texts(rv).equals(asList("深海来信", "雪国的钟表匠")));
        // The server's list follows the display order: the top move put "1" before "3", and the
        // deleted book is gone.
        assertEquals(asList("1", "3"), server.table("users").getJSONObject(0).getJSONArray("collect"));
        assertEquals("1", bookOpenedBy(mine, row(rv, 0).findViewById(R.id.sdv1)));
        mine.findViewById(R.id.img_share).performClick();
        assertEquals(Conf.Url.GetUrLPath("share/book_shelf?userId=1&type=0"), OnekeyShare.lastShared().getUrl());

        // The FLAG extra chooses what the same activity lists: with no extra it lists the
        // collection, and here it lists the view history.
        Intent history = new Intent().putExtra("FLAG", MyCollectionActivity.FLAG_ACTIVITY_VIEW_HISTORY);
        MyCollectionActivity viewed = Robolectric.buildActivity(MyCollectionActivity.class, history).setup().get();
        RecyclerView viewedRv = viewed.findViewById(R.id.recyclerView);
        waitFor("the view history", () -> texts(viewedRv).equals(asList("深海来信", "第七种颜色")));

        Intent launched = new Intent().putExtra("FLAG", MyCollectionActivity.FLAG_ACTIVITY_MY_LAUNCH);
        MyCollectionActivity mu = Robolectric.buildActivity(MyCollectionActivity.class, launched).setup().get();
        RecyclerView muRv = mu.findViewById(R.id.recyclerView);
        waitFor("the launched books", () -> texts(muRv).equals(asList("The Silent Lighthouse", "森林的低语", "深海来信", "第七种颜色")));
        // Only the first launched book's img1 is asserted visible; img2 stays INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, row(muRv, 0).findViewById(R.id.img1).getVisibility());   // under review
        assertEquals(View.INVISIBLE, row(muRv, 0).findViewById(R.id.img2).getVisibility());
        mu.findViewById(R.id.img_share).performClick();
        // type=1 marks the launched books, next to 0 for the collection and 2 for commented books.
        assertEquals(Conf.Url.GetUrLPath("share/book_shelf?userId=1&type=1"), OnekeyShare.lastShared().getUrl());
        // Four titles yield four book-title-and-comma pieces run together, in list order.
        assertEquals("《The Silent Lighthouse》,《森林的低语》,《深海来信》,《第七种颜色》,", OnekeyShare.lastShared().getText());
        server.stop();   // a failed load shows the error row here too
        pull(mu.findViewById(R.id.swipyRefreshLayout), SwipyRefreshLayoutDirection.TOP);
        waitFor("the error row", () -> texts(muRv).contains("重新加载"));
    }
}
