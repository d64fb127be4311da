/*
 * Tests the book reader: paging, chapter HTML cached as files under Conf.sdCardCacheBookPath, the
 * chapter list, read history saved on pause, the like and collect requests, and the paywall.
 * Before each test, storage permission is granted and user 1 is logged in. read(title) starts the
 * reader from a book's detail page. open(intent) builds the reader and waits for the pager
 * adapter, whose arrival marks a loaded chapter list. chapterFile rebuilds a cache file's name
 * from the server's book row, so tests can inspect, overwrite or delete the same file the reader
 * uses.
 */
package com.dorraria.mudu;

import static com.dorraria.mudu.BookDetailTest.row;
import static com.dorraria.mudu.BookDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorraria.mudu.activity.WebActivity;
import com.dorraria.mudu.activity.book.BookChapterListActivity;
import com.dorraria.mudu.activity.book.BookFullActivity;
import com.dorraria.mudu.activity.book.BookInfoActivity;
import com.dorraria.mudu.db.Dao.BookReadHistoryDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The reader, its chapter list and read history, and the paywall. */
public class ReaderTest extends AppTestBase {

    @Before
    public void grantStorageAndLogIn() {
        // Chapters are cached as files in external storage, and the tests read and write those
        // files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // User 1 appears later as userId=1 in the plan URL and in the read history lookup.
        logIn("13800000001", "123456");
    }

    /** The detail's read button opens the reader, which loads the chapter list. */
    static ActivityController<BookFullActivity> read(String title) {
        BookInfoActivity detail = BookDetailTest.openFromLibrary(title);
        detail.findViewById(R.id.play_read_ll).performClick();
        // The reader is built from the intent the read button started, carrying the extras the
        // detail page put in.
        return open(shadowOf(detail).getNextStartedActivity());
    }

    static ActivityController<BookFullActivity> open(Intent intent) {
        ActivityController<BookFullActivity> c = Robolectric.buildActivity(BookFullActivity.class, intent).setup();
        // The adapter is set only once the chapter list arrives, so a non-null adapter is the sign
        // that loading is done.
        waitFor("the chapter list", () -> pager(c.get()).getAdapter() != null);
        return c;
    }

    static ViewPager pager(Activity reader) {
        return reader.findViewById(R.id.viewPager);
    }

    /** A tap on a reader button, which acts 400 ms later. */
    static void tap(Activity a, int id) {
        tap(a.findViewById(id));
        // Idling 450 ms covers the 400 ms delay with some margin; without it the page would not
        // have moved yet when the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
    }

    static List<String> shownUrls(ViewPager pager) {
        List<String> urls = new ArrayList<>();
        // Only pages the pager has created are its children, so this lists the URLs of those
        // pages, not of every chapter.
        for (int i = 0; i < pager.getChildCount(); i++) {
            urls.add(shadowOf((WebView) pager.getChildAt(i).findViewById(R.id.webView)).getLastLoadedUrl());
        }
        return urls;
    }

    JSONObject chapter(String bookId, int i) {
        // Chapter i is a zero-based index into the book row's "chapters" array.
        return row(server, "books", "ID", bookId).getJSONArray("chapters").getJSONObject(i);
    }

    /** The cache file of the book's chapter i, named as the reader names it. */
    File chapterFile(String bookId, int i) {
        // Spaces, colons and hyphens are stripped from update_time. Book 10's first chapter is
        // therefore named "10_0_" followed by those digits and ".html".
        String time = chapter(bookId, i).getString("update_time").replaceAll("[ :-]", "");
        return new File(Conf.sdCardCacheBookPath + bookId + "_" + i + "_" + time + ".html");
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void readerPagesCachedChaptersKeepsThePlaceAndItsLikeAndCollectReachTheServer() throws Exception {
        ActivityController<BookFullActivity> c = read("明日之外");
        BookFullActivity reader = c.get();
        ViewPager pager = pager(reader);
        assertEquals(4, pager.getAdapter().getCount()); // three chapters and the closing page
        File first = chapterFile("10", 0);
        File last = chapterFile("10", 2);
        // A page shows a cached chapter when its WebView's last URL is "file:" plus the file's
        // path.
        waitFor("the chapters", () -> shownUrls(pager).contains("file:" + first) && shownUrls(pager).contains("file:" + last));
        // The cached file holds the chapter text exactly as the server row has it.
        assertTrue(read(first).contains(chapter("10", 0).getString("text")));

        tap(reader, R.id.tv_prevPage);
        // On the first page, the previous button gives a toast instead of moving.
        assertEquals("已为第一章", ShadowToast.getTextOfLatestToast());
        // Three next taps reach indexes 1, 2 and 3; index 3 is the closing page.
        for (int i = 1; i <= 3; i++) {
            tap(reader, R.id.tv_nextPage);
            assertEquals(i, pager.getCurrentItem());
        }
        assertTrue(reader.findViewById(R.id.rl_pay).isShown());
        tap(reader, R.id.tv_nextPage);
        assertEquals("已为最后一章", ShadowToast.getTextOfLatestToast());

        // the chapter list (without the closing page) hands back the chosen chapter
        tap(reader, R.id.tv_list);
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        BookChapterListActivity list = Robolectric.buildActivity(BookChapterListActivity.class, chooser).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The fourth row, which would be the closing page, is not shown.
        assertFalse(row(rows, 3).findViewById(R.id.container).isShown());
        TextView heading = row(rows, 1).findViewById(R.id.tv_title);
        // The heading is the ordinal label, two spaces, and then the chapter title; index 1 is the
        // second chapter.
        assertEquals("第二章  " + chapter("10", 1).getString("title"), heading.getText().toString());
        row(rows, 1).performClick();
        // Robolectric does not pass results between activities, so the list's result code is
        // handed to the reader here.
        shadowOf(reader).receiveResult(chooser, shadowOf(list).getResultCode(), null);
        assertEquals(1, pager.getCurrentItem());
        c.pause();
        // Pausing saves the current index, 1, as the last position for book 10 and user 1.
        assertEquals(1, BookReadHistoryDao.getHistoryByBookIdAndUser("10", "1").lastPosition);

        // opened again: at the kept place, each chapter from its file, fetched only when it is missing
        Files.write(first.toPath(), "<p>cached</p>".getBytes(StandardCharsets.UTF_8));
        // The last chapter's file is deleted so that reopening must fetch it again.
        assertTrue(last.delete());
        BookFullActivity again = open(c.getIntent()).get();
        assertEquals(1, pager(again).getCurrentItem());
        waitFor("the missing chapter", () -> last.exists() && shownUrls(pager(again)).contains("file:" + last));
        // The overwritten first file is unchanged, so the reader used it and did not refetch that
        // chapter.
        assertEquals("<p>cached</p>", read(first));

        pager(again).setCurrentItem(3);
        // On the closing page the button shows the label and the like count: 64 before the tap,
        // and 65 on the server after it.
        assertEquals("我要出版 64", text(again, R.id.tv_goPay));
        tap(again, R.id.tv_goPay);
        waitFor("the like", () -> text(again, R.id.tv_goPay).equals(again.getString(R.string.we_will_do_better)));
        assertEquals(65, row(server, "books", "ID", "10").getIntValue("likes"));
        again.onBackPressed();
        // Back shows a dialog; OK ends the reader with result code 17 and adds book "10" to user
        // 1's collection.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(17, shadowOf(again).getResultCode());
        waitFor("the collect", () -> row(server, "users", "ID", "1").getJSONArray("collect").contains("10"));
    }

    @Test
    public void aChapterListThatCannotLoadEndsItsProgressWithTheNetworkNotice() {
        BookInfoActivity detail = BookDetailTest.openFromLibrary("明日之外");
        // The server is stopped after the detail page has loaded but before the reader asks for
        // the chapter list.
        server.stop();
        detail.findViewById(R.id.play_read_ll).performClick();
        Robolectric.buildActivity(BookFullActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        waitFor("the network notice", () -> detail.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        // The failed load must also close the progress indicator, not only show the toast.
        assertFalse(LoginTest.progressShown());
    }

    /** The pay button opens the plan page for a result; the user follows its link to the page a payment ends on. */
    void payThroughThePlanPage(BookFullActivity reader) throws Exception {
        tap(reader, R.id.tv_goPay);
        Intent pay = shadowOf(reader).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, pay).setup().get();
        WebView page = web.findViewById(R.id.webView);
        String url = shadowOf(page).getLastLoadedUrl();
        // The plan URL must carry user 1 and ID=2, the id of 候鸟的地图 in the paywall test.
        assertTrue(url, url.startsWith(Conf.Url.GetUrLPath(Conf.Url.HTTPURL_MU_PLAN) + "?") && url.endsWith("&userId=1&ID=2"));
        // The plan page's HTML is fetched directly so that its pay_success link can be found and
        // followed.
        Matcher link = Pattern.compile("href=\"([^\"]*/pay_success[^\"]*)\"")
                .matcher(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(link.find());
        // The page-load callbacks run before the link is loaded, as they would after a real page
        // load.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        page.loadUrl(link.group(1));
        waitFor("the plan page to close", web::isFinishing);
        // Paying reloads the chapter list into a new adapter, so the wait compares against the old
        // adapter.
        PagerAdapter before = pager(reader).getAdapter();
        shadowOf(reader).receiveResult(pay, shadowOf(web).getResultCode(), null);
        waitFor("the chapter list again", () -> pager(reader).getAdapter() != before);
    }

    @Test
    public void firstUnpaidChapterSnapsBackToThePayPanelUntilTheServerRecordsAPurchase() throws Exception {
        BookFullActivity reader = read("候鸟的地图").get();
        ViewPager pager = pager(reader);
        // Asking for index 4 lands on 2: the first unpaid chapter holds the reader there.
        pager.setCurrentItem(4);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(reader.findViewById(R.id.rl_pay).isShown());
        assertEquals(reader.getString(R.string.current_content_needs_to_pay), text(reader, R.id.tv_notice));

        payThroughThePlanPage(reader); // the stand-in takes no payment
        assertEquals(2, pager.getCurrentItem());
        assertTrue(reader.findViewById(R.id.rl_pay).isShown());
        // No cache file is written for an unpaid chapter.
        assertFalse(chapterFile("2", 2).exists());

        // The server now records user 1 as having paid for book 2, so the next reload unlocks
        // chapter index 2.
        server.markPaid("1", "2");
        payThroughThePlanPage(reader);
        assertEquals(2, pager.getCurrentItem());
        // Once the purchase is recorded, the pay panel is hidden on the same index.
        assertFalse(reader.findViewById(R.id.rl_pay).isShown());
        waitFor("the paid chapter", () -> shownUrls(pager).contains("file:" + chapterFile("2", 2)));
        assertTrue(read(chapterFile("2", 2)).contains(chapter("2", 2).getString("text")));
    }
}
