/*
 * Robolectric tests of the library tab's two pager pages (crowdfunding and discover) in
 * MainActivity, checked against the seeded server. The class also provides static helpers,
 * `settle`, `row`, `shown`, `opened` and `title`, which the other test classes import. The
 * tall-screen qualifier makes each list lay out all its rows, so `row` can reach any position
 * without scrolling. Expected titles are read from the server's books table, never hard-coded, so
 * the tests follow the seed data.
 */
package com.dorraria.mudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorraria.mudu.activity.WebActivity;
import com.dorraria.mudu.activity.book.BookInfoActivity;
import com.dorraria.mudu.activity.book.BookListNewActivity;
import com.dorraria.mudu.activity.main.MainActivity;
import com.dorraria.mudu.activity.main.MainFragment;
import com.dorraria.mudu.http.bean.WebPageBean;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The library tab's two pages against the stand-in server (a tall screen shows every row). */
@Config(qualifiers = "w320dp-h5000dp")
public class LibraryTest extends AppTestBase {

    /** The list of the library tab's page i (0 crowdfunding, 1 discover). */
    static RecyclerView page(MainActivity main, int i) {
        // The library fragment is found by a tag equal to its class name, and it must already have
        // a view.
        MainFragment lib = (MainFragment) main.getSupportFragmentManager()
                .findFragmentByTag("com.dorraria.mudu.activity.main.MainFragment");
        ViewPager pager = lib.getView().findViewById(R.id.viewPager);
        // This needs getItem to return the page fragment already on screen, since its view is read
        // directly.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.recyclerView);
    }

    /** Lets pending layout passes and animations run. */
    static void settle() {
        // idleFor advances the main looper clock 500 ms and runs every task due in that time, such
        // as posted layout passes and delayed animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static View row(RecyclerView list, int position) {
        // There is no null check: the position must already be laid out, unlike BookshelfTest.row,
        // which forces a layout pass.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The page a pager shows. */
    static View shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the pager's horizontal scroll
            // offset; for example, at scrollX 640 with pages 320 wide, the child whose left edge
            // is 640 is shown.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** The intent of the activity that the given one started last, which must be of the class. */
    static Intent opened(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Titles of the seeded books in the server's order (newest first). */
    static List<String> titles(StubServer server) {
        List<String> out = new ArrayList<>();
        for (Object o : server.table("books")) {
            // Inserting at index 0 reverses the table, so the last seeded book comes first.
            out.add(0, ((JSONObject) o).getString("post_title"));
        }
        return out;
    }

    static String title(StubServer server, String id) {
        for (Object o : server.table("books")) {
            // IDs are compared as strings; a missing ID fails with that ID as the message.
            if (id.equals(((JSONObject) o).getString("ID"))) {
                return ((JSONObject) o).getString("post_title");
            }
        }
        throw new AssertionError(id);
    }

    /** The user drags the view leftwards and lets go. */
    static void dragLeft(View view, int dx) {
        long t = SystemClock.uptimeMillis();
        // The drag starts 10 px in from the right edge, halfway down the view.
        float x = view.getWidth() - 10;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 20 ms apart, each dx/10 further left; for example, dx 700 gives x - 70, x
            // - 140, and so on to x - 700.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x - dx * i / 10f, y, 0));
        }
        // The finger lifts at the full distance, 1000 ms after the touch began.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x - dx, y, 0));
    }

    static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void libraryTabListsBothPagesWithHotWordsAndPullUpAddsTheNextPage() {
        MainActivity main = startApp();
        RecyclerView mu = page(main, 0);
        RecyclerView find = page(main, 1);
        // banner, crowdfunding pager, finished list, 10 new books | banner, tags, favoured books, 4 images
        waitFor("both pages", () -> mu.getAdapter().getItemCount() == 13 && find.getAdapter().getItemCount() == 7);
        settle();
        assertEquals("热搜： 深海来信 科幻 东京", ((TextView) main.findViewById(R.id.tv_search)).getText().toString());
        List<String> all = titles(server);
        // The first page holds exactly the ten newest titles, so the eleventh must be missing.
        assertTrue(texts(mu).containsAll(all.subList(0, 10)));
        assertFalse(texts(mu).contains(all.get(10)));
        List<String> favoured = texts(find);
        // retainAll keeps only texts that are book titles, dropping the row's other labels.
        favoured.retainAll(all);
        assertTrue(favoured.size() >= 3);

        SwipyRefreshLayout refresh = (SwipyRefreshLayout) mu.getParent();
        pull(refresh, SwipyRefreshLayoutDirection.BOTTOM);
        // The second page adds the remaining all.size() - 10 books; for example, 12 seeded books
        // give 13 + 2 = 15 rows.
        waitFor("the second page", () -> mu.getAdapter().getItemCount() == 13 + all.size() - 10);
        settle();
        assertTrue(texts(mu).containsAll(all));
        // A top pull reloads page one, which brings the count back to 13.
        pull(refresh, SwipyRefreshLayoutDirection.TOP);
        waitFor("the first page again", () -> mu.getAdapter().getItemCount() == 13);
    }

    @Test
    public void crowdfundingPageOpensBannerLinksBooksAndTheFullLists() {
        MainActivity main = startApp();
        RecyclerView mu = page(main, 0);
        waitFor("the crowdfunding page", () -> mu.getAdapter().getItemCount() == 13);
        settle();
        ViewPager banner = row(mu, 0).findViewById(R.id.viewflow);
        // The current item is taken modulo 3, so the banner table must hold three images, in the
        // order the pager shows them.
        JSONObject image = server.table("banner").getJSONObject(banner.getCurrentItem() % 3);
        shown(banner).findViewById(R.id.sdv).performClick();
        WebPageBean web = JSON.parseObject(opened(main, WebActivity.class).getStringExtra("data"), WebPageBean.class);
        assertEquals(image.getString("title"), web.title);
        // The web page receives the banner's URL passed through GetUrLPath, not the raw table
        // value.
        assertEquals(Conf.Url.GetUrLPath(image.getString("url")), web.url);

        View card = shown((ViewPager) row(mu, 1).findViewById(R.id.viewPager));
        // the newest crowdfunding book first
        assertEquals(title(server, "3"), ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
        card.findViewById(R.id.rl_container).performClick();
        assertEquals("3", opened(main, BookInfoActivity.class).getStringExtra("bookId"));
        TextView seeAll = row(mu, 1).findViewById(R.id.btn_see_all);
        // The button's count, 3, is the number of crowdfunding books.
        assertEquals("查看全部3本", seeAll.getText().toString());
        seeAll.performClick();
        assertEquals(BookListNewActivity.MUING_BOOK_LIST, opened(main, BookListNewActivity.class).getIntExtra("type", 0));

        RecyclerView finished = row(mu, 2).findViewById(R.id.recyclerView);
        assertTrue(texts(finished).containsAll(Arrays.asList(title(server, "6"), title(server, "5"), title(server, "4"))));
        // The first finished book shows its state image.
        assertEquals(View.VISIBLE, row(finished, 0).findViewById(R.id.img_state).getVisibility());
        row(finished, 0).findViewById(R.id.sdv).performClick();
        assertEquals("6", opened(main, BookInfoActivity.class).getStringExtra("bookId"));
        row(mu, 2).findViewById(R.id.btn_see_all).performClick();
        assertEquals(BookListNewActivity.Mu_FINISHED_LIST, opened(main, BookListNewActivity.class).getIntExtra("type", 0));

        // Row 3 is the first new book, book "10".
        row(mu, 3).performClick();
        assertEquals("10", opened(main, BookInfoActivity.class).getStringExtra("bookId"));
    }

    @Test
    public void discoverPageSwapsItsTagsOpensTagListsAndKeepsTheFavouredRowScrolled() {
        MainActivity main = startApp();
        RecyclerView find = page(main, 1);
        waitFor("the discover page", () -> find.getAdapter().getItemCount() == 7);
        settle();
        List<String> tags = texts(row(find, 1).findViewById(R.id.recyclerView));
        assertTrue(tags.contains("悬疑"));
        row(find, 1).findViewById(R.id.img_change_a_lot).performClick();
        waitFor("other tags", () -> texts(row(find, 1).findViewById(R.id.recyclerView)).contains("科幻"));
        List<String> swapped = texts(row(find, 1).findViewById(R.id.recyclerView));
        // Whatever is left after retainAll was in both sets, so an empty list means every tag was
        // replaced.
        swapped.retainAll(tags);
        assertTrue(swapped.isEmpty());

        RecyclerView tagRow = row(find, 1).findViewById(R.id.recyclerView);
        row(tagRow, 0).findViewById(R.id.sdv).performClick();
        BookListNewActivity list = next(main, BookListNewActivity.class);
        RecyclerView books = list.findViewById(R.id.recommend_list);
        // The first tag's list holds 2 books, books "5" and "10".
        waitFor("the tag's books", () -> books.getAdapter().getItemCount() == 2);
        settle();
        assertTrue(texts(books).containsAll(Arrays.asList(title(server, "5"), title(server, "10"))));

        View favRow = row(find, 2);
        ((TextView) favRow.findViewById(R.id.btn_see_all)).performClick();
        assertEquals(BookListNewActivity.RECOMMEND_LIST, opened(main, BookListNewActivity.class).getIntExtra("type", 0));
        // Row 3's first image opens the web page of the first recommend banner.
        row(find, 3).findViewById(R.id.sdv).performClick();
        JSONObject image = server.table("banner_recommend").getJSONObject(0);
        assertEquals(image.getString("title"),
                JSON.parseObject(opened(main, WebActivity.class).getStringExtra("data"), WebPageBean.class).title);

        // the favoured row keeps where the user dragged it to when it is bound again
        RecyclerView fav = favRow.findViewById(R.id.recyclerView);
        // A 700 px drag moves the favoured row away from position 0.
        dragLeft(fav, 700);
        settle();
        int first = ((LinearLayoutManager) fav.getLayoutManager()).findFirstVisibleItemPosition();
        assertNotEquals(0, first);
        // Rebinding row 2 may give it a fresh view holder, so the scroll position has to be
        // restored from what the adapter kept.
        find.getAdapter().notifyItemChanged(2);
        settle();
        RecyclerView rebound = row(find, 2).findViewById(R.id.recyclerView);
        assertEquals(first, ((LinearLayoutManager) rebound.getLayoutManager()).findFirstVisibleItemPosition());
    }
}
