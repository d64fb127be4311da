/*
 * Tests the search screen against the server. Hot words load into the search screen. A keyword
 * opens a result list, from which the keyboard's search key searches again. Searches are kept as a
 * local history, newest first, which can be reopened and cleared. A blank keyword closes the
 * screen, and an empty result offers a book recommendation that requires a login. The search
 * helper fills the box, taps the button and returns the result list once its rows are laid out.
 * Rows, opened screens and settling come from LibraryTest.
 */
package com.dorraria.mudu;

import static com.dorraria.mudu.LibraryTest.opened;
import static com.dorraria.mudu.LibraryTest.row;
import static com.dorraria.mudu.LibraryTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorraria.mudu.activity.book.BookListNewActivity;
import com.dorraria.mudu.activity.loginRegist.LoginActivity;
import com.dorraria.mudu.activity.main.MainActivity;
import com.dorraria.mudu.activity.search.SearchActivity;
import com.dorraria.mudu.activity.user.LaunchBookActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Search with hot words, results and the local search history. */
public class SearchTest extends AppTestBase {

    /** Types the keyword into the search screen and taps its button: the result list opens. */
    static BookListNewActivity search(SearchActivity search, String keyword) {
        ((EditText) search.findViewById(R.id.et_search)).setText(keyword);
        // The button's label follows the box: with text it reads "确定" and searches; with an empty
        // box it reads "取消" and closes the screen, as the second test shows.
        assertEquals("确定", ((TextView) search.findViewById(R.id.tv_search)).getText().toString());
        search.findViewById(R.id.tv_search).performClick();
        // Once the search starts the box is cleared, so returning to this screen shows an empty
        // box.
        assertEquals("", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
        BookListNewActivity list = next(search, BookListNewActivity.class);
        RecyclerView books = list.findViewById(R.id.recommend_list);
        // Results arrive asynchronously. An empty result still yields one row, the notice row, so
        // this wait also ends for a keyword with no books.
        waitFor("the search result", () -> books.getAdapter().getItemCount() > 0);
        settle();
        return list;
    }

    @Test
    public void searchBarOpensHotWordsAndAKeywordListsItsBooksAndStaysInTheHistory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fl_search).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        LinearLayout hot = search.findViewById(R.id.ll_hot_search);
        waitFor("the hot words", () -> hot.getChildCount() > 0);
        // One child view per hot word, in the server's order.
        assertEquals(server.table("hotwords").toJavaList(String.class), texts(hot));

        BookListNewActivity list = search(search, "科幻");
        RecyclerView books = list.findViewById(R.id.recommend_list);
        // Exactly the two books matching this keyword.
        assertEquals(2, books.getAdapter().getItemCount());
        assertTrue(texts(books).containsAll(Arrays.asList("星际邮差", "明日之外")));
        // the keyboard's search key searches again from the result list; with an empty box it sends nothing
        // (the server would refuse it with a toast)
        EditText box = list.findViewById(R.id.et_search);
        assertEquals("科幻", box.getText().toString());
        shadowOf(list).setCurrentFocus(box);
        box.setText("");
        // With an empty box the action sends no request; the missing toast checked below shows the
        // server was never asked.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        box.setText("女性");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The second keyword refills the same list in place rather than opening another screen.
        waitFor("the second search", () -> texts(books).contains("她们的厨房"));
        assertFalse(texts(books).contains("星际邮差"));
        assertNull(ShadowToast.getLatestToast());

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView history = again.findViewById(R.id.recyclerView);
        settle();
        // The history is newest first: "女性" was searched after "科幻". Only the two most recent
        // entries are checked.
        assertEquals(Arrays.asList("女性", "科幻"), texts(history).subList(0, 2));
        // Row 1 is "科幻"; tapping it opens a result list with that keyword as its "keywords" extra.
        row(history, 1).performClick();
        assertEquals("科幻", opened(again, BookListNewActivity.class).getStringExtra("keywords"));
        again.findViewById(R.id.tv_clear).performClick();
        settle();
        assertEquals(0, history.getAdapter().getItemCount());
        // With the history empty the clear link is hidden but keeps its space (INVISIBLE, not
        // GONE).
        assertEquals(View.INVISIBLE, again.findViewById(R.id.tv_clear).getVisibility());
    }

    @Test
    public void anEmptyKeywordSendsNothingAndAnEmptyResultLeadsToRecommendingABook() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("  ");
        // Whitespace alone counts as no keyword: nothing is searched and the screen stays.
        search.findViewById(R.id.tv_search).performClick();
        assertFalse(search.isFinishing());
        ((EditText) search.findViewById(R.id.et_search)).setText("");
        assertEquals("取消", ((TextView) search.findViewById(R.id.tv_search)).getText().toString());
        search.findViewById(R.id.tv_search).performClick();
        // With an empty box the tap only closes the screen, starting nothing.
        assertTrue(search.isFinishing());
        assertNull(shadowOf(search).getNextStartedActivity());
        settle();

        BookListNewActivity list = search(Robolectric.buildActivity(SearchActivity.class).setup().get(), "没有这本书");
        RecyclerView books = list.findViewById(R.id.recommend_list);
        // No match gives a single notice row in place of books.
        assertEquals("没有找到相关的书", ((TextView) row(books, 0).findViewById(R.id.tv_notice1)).getText().toString());
        row(books, 0).findViewById(R.id.img_error).performClick();
        // Logged out, tapping the notice's image asks for a login first; after logging in, the
        // same tap opens the screen for launching a book.
        opened(list, LoginActivity.class);
        logIn("13800000001", "123456");
        row(books, 0).findViewById(R.id.img_error).performClick();
        opened(list, LaunchBookActivity.class);
    }
}
