/*
 * Robolectric tests of the book-list, category and search screens, run against the seeded HTTP
 * server that the base class keeps in `server`. `listed` and `pullUp` are shared by every list
 * test. `listed` waits for a row count, checks row 0's title against the server's books table and
 * confirms that clicking the row opens that book. `pullUp` drags the list's refresh layout from
 * the bottom and waits for the new count. `open` and `host` start a screen or fragment from a bare
 * host activity. Some tests stop and restart `server` mid-test to check failed loads and cached
 * data. ShadowToast is static across calls, so it is reset before any wait that depends on a
 * toast.
 */
package com.dorraria.mudu;

import static com.dorraria.mudu.LibraryTest.opened;
import static com.dorraria.mudu.LibraryTest.row;
import static com.dorraria.mudu.LibraryTest.settle;
import static com.dorraria.mudu.LibraryTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorraria.mudu.activity.book.BookInfoActivity;
import com.dorraria.mudu.activity.book.BookListActivity;
import com.dorraria.mudu.activity.book.BookListNewActivity;
import com.dorraria.mudu.activity.category.CategoryActivity;
import com.dorraria.mudu.activity.category.CategoryFragment;
import com.dorraria.mudu.activity.main.LibFragment;
import com.dorraria.mudu.activity.search.SearchActivity;
import com.dorraria.mudu.activity.search.SearchResultActivity;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import cn.sharesdk.onekeyshare.OnekeyShare;
import fi.iki.elonen.NanoHTTPD;

/** The book lists, the categories and the screens that nothing in this version reaches. */
public class BookListTest extends AppTestBase {

    /** Waits for the list to show count rows and checks that its first row is the book and opens it. */
    RecyclerView listed(Activity screen, int listId, int count, String firstId) {
        RecyclerView list = screen.findViewById(listId);
        waitFor("the list", () -> list.getAdapter().getItemCount() == count);
        // LibraryTest.row does not null-check the view holder, so layout must run first or row 0
        // can be missing.
        settle();
        // The expected title is looked up by ID in the server's books table, so the check follows
        // the seeded data rather than a hard-coded string.
        assertTrue(texts(row(list, 0)).contains(LibraryTest.title(server, firstId)));
        row(list, 0).performClick();
        // opened takes the next queued start intent, so each click must be checked before the next
        // click queues another one.
        assertEquals(firstId, opened(screen, BookInfoActivity.class).getStringExtra("bookId"));
        return list;
    }

    /** Pulls the list up: the next page adds count rows, or none (and the app says so). */
    static void pullUp(RecyclerView list, int before, int added) {
        // Clearing the latest toast makes sure the empty-page wait is satisfied only by a toast
        // raised by this pull, not by an earlier one with the same text.
        ShadowToast.reset();
        // The cast requires the list's direct parent to be a SwipyRefreshLayout; any other parent
        // throws ClassCastException.
        pull((SwipyRefreshLayout) list.getParent(), SwipyRefreshLayoutDirection.BOTTOM);
        // With nothing added, the count check below would pass at once, so the toast is awaited
        // first to be sure the page request has finished.
        if (added == 0) {
            waitFor("the empty page", () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        }
        // For example, the recommend mode passes before 10 and added 2, so this waits for 12 rows.
        waitFor("the next page", () -> list.getAdapter().getItemCount() == before + added);
    }

    /**
     * A bare Activity is built only to call launch helpers that need an Activity; the started
     * screen of the given type is then fetched from that host.
     */
    static <T extends Activity> T open(Class<T> type, Consumer<Activity> launch) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        launch.accept(host);
        return next(host, type);
    }

    static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously into the root content container, so its
        // views can be found as soon as this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void eachListModeListsItsBooksPagesOnPullUpOpensABookAndSharesItsLink() {
        // Each mode's page-2 growth is column 4 minus column 3; for example, recommend gives 12 -
        // 10 = 2, and the first two modes give 0 and so expect the no-more-data toast. A null
        // share type means the share button must be hidden.
        Object[][] modes = {
                // launch, first book, rows on page 1, rows after pull-up, share type
                {(Consumer<Activity>) BookListNewActivity::launchMuing, "3", 3, 3, "0"},
                {(Consumer<Activity>) BookListNewActivity::launchMuFinished, "6", 3, 3, "1"},
                {(Consumer<Activity>) BookListNewActivity::launchRecommend, "5", 10, 12, null},
                {(Consumer<Activity>) a -> BookListNewActivity.launchSearch(a, "1", "11", "文学小说"), "8", 4, 4, null},
        };
        for (Object[] mode : modes) {
            // The warning is suppressed because mode[0] is an Object cast to a generic Consumer.
            @SuppressWarnings("unchecked")
            BookListNewActivity screen = open(BookListNewActivity.class, (Consumer<Activity>) mode[0]);
            RecyclerView list = listed(screen, R.id.recommend_list, (int) mode[2], (String) mode[1]);
            pullUp(list, (int) mode[2], (int) mode[3] - (int) mode[2]);
            View share = screen.findViewById(R.id.titlebar_right_btn2);
            // The share button must be shown exactly when the mode has a share type.
            assertEquals(mode[4] != null, share.isShown());
            if (mode[4] != null) {
                share.performClick();
                // The expected link is the share-book-list path plus "?type=" and the mode's type,
                // for example "?type=1" for the finished list.
                assertEquals(Conf.Url.GetUrLPath(Conf.Url.HTTPURL_SHARE_BOOK_LIST) + "?type=" + mode[4],
                        OnekeyShare.lastShared().getUrl());
            }
        }
    }

    @Test
    public void aBooksMoreRecommendationsOpenTheOlderListWhichOpensItsBooks() {
        BookInfoActivity info = open(BookInfoActivity.class,
                a -> a.startActivity(new Intent(a, BookInfoActivity.class).putExtra("bookId", "1")));
        View more = info.findViewById(R.id.recommend_book_more);
        // The more button gets its click listener only once the book has loaded, so clicking
        // earlier would do nothing.
        waitFor("the book", more::hasOnClickListeners);
        more.performClick();
        BookListActivity list = next(info, BookListActivity.class);
        // books of the same category (文学小说) come first
        RecyclerView books = listed(list, R.id.recommend_list, 10, "8");
        // After this pull the adapter holds 10 + 2 = 12 rows, which the failure check below must
        // keep.
        pullUp(books, 10, 2);
        // The server is stopped only after two good pages have loaded, so the next pull is the one
        // that fails.
        server.stop();   // a next page that fails keeps the books shown
        // A one-element array lets the anonymous observer set a flag that the lambda below reads.
        boolean[] failed = {false};
        // The observer is registered after the successful pages, so only a data change caused by
        // the failing pull sets the flag.
        books.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() {
                failed[0] = true;
            }
        });
        pull((SwipyRefreshLayout) books.getParent(), SwipyRefreshLayoutDirection.BOTTOM);
        waitFor("the failed page", () -> failed[0]);
        // The failed page still notifies the adapter but leaves all 12 rows in place.
        assertEquals(12, books.getAdapter().getItemCount());
    }

    @Test
    public void categoriesOpenTheirListsAndSearchAndAreShownFromTheCacheBeforeTheAnswer() throws Exception {
        // A fresh CategoryActivity with no server and no cache must end with the net-error toast
        // and no progress dialog.
        server.stop();   // offline, with nothing cached: the progress dialog goes and the app says so
        CategoryActivity offline = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        waitFor("the error", () -> offline.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginTest.progressShown());
        // NanoHTTPD's start(timeout, daemon) restarts the server with the default socket read
        // timeout on a daemon thread.
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        LinearLayout grid = categories.findViewById(R.id.ll_content);
        waitFor("the categories", () -> grid.getChildCount() > 0);
        List<String> cells = texts(grid);
        // The grid's text cells are compared in layout order: a heading, five category names, an
        // empty cell and the next heading.
        assertEquals(Arrays.asList("分类", "文学小说", "历史传记", "科普新知", "艺术设计", "游记往事", "", "语种"),
                cells.subList(0, 8));
        // tv2 in the grid's second child is the 历史传记 cell, which opens the new list in search type
        // "1" with term "12" and its name as keywords.
        grid.getChildAt(1).findViewById(R.id.tv2).performClick();
        Intent list = opened(categories, BookListNewActivity.class);
        assertEquals(Arrays.asList("1", "12", "历史传记"), Arrays.asList(list.getStringExtra("searchType"),
                list.getStringExtra("termId"), list.getStringExtra("keywords")));
        categories.findViewById(R.id.tv_search).performClick();
        opened(categories, SearchActivity.class);

        // With the server stopped after a successful load, the new screen can only take its cells
        // from what that load cached.
        server.stop();
        CategoryActivity again = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        // The texts are read straight after setup without waiting, so the cached grid must already
        // be built when setup returns.
        assertEquals(cells, texts(again.findViewById(R.id.ll_content)));
    }

    @Test
    public void libFragmentListsNewBooksUnderItsBannerWhoseButtonIsTheWayToCategories() {
        FragmentActivity host = host(new LibFragment());
        RecyclerView list = host.findViewById(R.id.recyclerView);
        // the banner of recommended (crowdfunding) books, the title row, the first page of new books
        waitFor("the library", () -> list.getAdapter().getItemCount() == 12);
        settle();
        ViewPager banner = row(list, 0).findViewById(R.id.viewPager);
        assertEquals(3, banner.getAdapter().getCount());
        assertTrue(texts(shown(banner)).contains(LibraryTest.title(server, "3")));
        shown(banner).performClick();
        assertEquals("3", opened(host, BookInfoActivity.class).getStringExtra("bookId"));
        assertEquals("新书上架", ((TextView) row(list, 1).findViewById(R.id.tv_title)).getText().toString());
        // The category button sits inside the banner row (row 0), not in its own row.
        row(list, 0).findViewById(R.id.img_search).performClick();
        opened(host, CategoryActivity.class);
        row(list, 2).performClick();
        // The book opens only after a delay; peekNextStartedActivity does not consume the intent,
        // so opened can still take it below.
        waitFor("the delayed opening", () -> shadowOf(host).peekNextStartedActivity() != null);
        Intent book = opened(host, BookInfoActivity.class);
        // Row 2 is the first new book, so its intent carries book "10" and term "13".
        assertEquals(Arrays.asList("10", "13"), Arrays.asList(book.getStringExtra("bookId"), book.getStringExtra("term_id")));
    }

    @Test
    public void otherUnreachedScreensWorkWhenStartedDirectly() {
        // CategoryFragment opens the older list of a category
        FragmentActivity host = host(new CategoryFragment());
        LinearLayout grid = host.findViewById(R.id.ll_content);
        waitFor("the categories", () -> grid.getChildCount() > 0);
        // tv1 of the second grid child opens the older BookListActivity, which must list 4 books
        // starting with book "8".
        grid.getChildAt(1).findViewById(R.id.tv1).performClick();
        listed(next(host, BookListActivity.class), R.id.recommend_list, 4, "8");

        // the older list's search and supported-books modes
        listed(open(BookListActivity.class, a -> BookListActivity.launchSearch(a, "钟表匠")), R.id.recommend_list, 1, "3");
        // Supported books belong to a user, so a login must come before that mode is launched.
        logIn("13800000001", "123456");
        BookListActivity mine = open(BookListActivity.class, BookListActivity::launchMyMuBooks);
        listed(mine, R.id.recommend_list, 5, "3");

        // SearchResultActivity shows its screen; its launch opens the search
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent(host, SearchResultActivity.class).putExtra("data", "钟表匠")).setup().get();
        // The activity must still be running after setup when it is given its "data" extra.
        assertFalse(result.isFinishing());
        SearchResultActivity.launch(result, "钟表匠");
        opened(result, SearchActivity.class);
    }
}
