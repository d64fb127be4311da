/*
 * Robolectric tests of MainActivity's bookshelf tab, checked against the seeded server and the
 * local read history. `openShelfTab` switches to the tab and waits for its fragment and view.
 * `shelf` then reaches one of the tab's child pages. `row` forces a layout pass when a view holder
 * is not yet bound, and `press` long-presses a cover in the first row to get its dialog. `read`
 * writes history records before the tab opens, which drives the update badges. Some tests check
 * the server's users table to tell whether a move or delete reached the server.
 */
package com.dorraria.mudu;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorraria.mudu.activity.book.BookFullActivity;
import com.dorraria.mudu.activity.book.BookInfoActivity;
import com.dorraria.mudu.activity.loginRegist.LoginActivity;
import com.dorraria.mudu.activity.loginRegist.LoginLogic;
import com.dorraria.mudu.activity.main.MainActivity;
import com.dorraria.mudu.db.Dao.BookReadHistoryDao;
import com.dorraria.mudu.http.bean.BookReadHistoryBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bookshelf tab of MainActivity with its two shelves and the long-press dialog. */
public class BookshelfTest extends AppTestBase {

    /**
     * The shelf fragment is found by a tag equal to its fully qualified class name.
     */
    private static final String SHELF_TAB = "com.dorraria.mudu.activity.main.BookShelfFragment";

    private static ActivityController<MainActivity> openShelfTab() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Clicking R.id.rl_menu_lib is what brings up the shelf fragment here.
        c.get().findViewById(R.id.rl_menu_lib).performClick();
        // The fragment can be added before its view is created, so both are awaited.
        waitFor("the bookshelf tab", () -> tab(c.get()) != null && tab(c.get()).getView() != null);
        return c;
    }

    private static Fragment tab(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag(SHELF_TAB);
    }

    /** The list of the shelf page (0 collected, 1 supported). */
    private static RecyclerView shelf(MainActivity main, int page) {
        Fragment tab = tab(main);
        // Waits until the tab has more than page child fragments and the requested one has a view,
        // since page 1 may be created later than page 0.
        waitFor("the shelf page", () -> tab.getChildFragmentManager().getFragments().size() > page
                && tab.getChildFragmentManager().getFragments().get(page).getView() != null);
        return tab.getChildFragmentManager().getFragments().get(page).getView().findViewById(R.id.recyclerView);
    }

    static View row(RecyclerView rv, int i) {
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
        // A holder is null until a layout pass binds it, so the list is measured and laid out at
        // an exact 1080 by 4000 size; a position still outside that area throws
        // NullPointerException.
        if (h == null) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 4000);
            h = rv.findViewHolderForAdapterPosition(i);
        }
        return h.itemView;
    }

    /** Long-presses the cover in the first shelf row and returns the dialog it opens. */
    static Dialog press(RecyclerView rv, int cover) {
        // One adapter row holds several books, so the cover id picks the book, for example sdv3 is
        // the row's third title.
        row(rv, 0).findViewById(cover).performLongClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Records a read by user "1" at the given chapter count; the shelf compares it with the book's
     * current count to decide the update badge.
     */
    private static void read(String bookId, int chapters) {
        BookReadHistoryBean h = new BookReadHistoryBean();
        h.bookId = bookId;
        h.userId = "1";
        h.bookName = "";
        h.chapterCount = chapters;
        BookReadHistoryDao.update(h);
    }

    @Test
    public void shelvesListCollectedAndSupportedBooksWithTheUpdateBadgeAndACoverOpensTheReader() {
        logIn("13800000001", "123456");
        read("3", 5);   // read when it had its 5 chapters
        read("7", 2);   // it has 3 now
        MainActivity main = openShelfTab().get();
        RecyclerView collected = shelf(main, 0);
        waitFor("the collection", () -> texts(collected).equals(asList("雪国的钟表匠", "森林的低语", "深海来信")));
        View row = row(collected, 0);
        // Only the second book shows the badge: book "7" was read at 2 chapters and now has 3,
        // book "3" still has the 5 it was read at, and the third book has no record.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.img_update_1).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_update_2).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.img_update_3).getVisibility());   // never read
        RecyclerView supported = shelf(main, 1);
        waitFor("the supported books", () -> texts(supported).equals(asList("雪国的钟表匠", "深海来信", "第七种颜色", "星际邮差", "战壕里的书信")));
        // The five supported titles fill 2 adapter rows.
        assertEquals(2, supported.getAdapter().getItemCount());

        row.findViewById(R.id.sdv1).performClick();
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(BookFullActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("3", reader.getStringExtra("bookId"));
        // The pay URL is the mu_plan page built from the logged-in user "1" and the book's ID "3".
        assertEquals(Conf.Url.GetUrLPath("page/mu_plan?system=2&userId=1&ID=3"), reader.getStringExtra("payUrl"));
    }

    @Test
    public void longPressMovesToTopOpensTheDetailOrDeletesAndLoggedOutAsksForALogin() {
        logIn("13800000001", "123456");
        ActivityController<MainActivity> c = openShelfTab();
        MainActivity main = c.get();
        RecyclerView collected = shelf(main, 0);
        waitFor("the collection", () -> texts(collected).equals(asList("雪国的钟表匠", "森林的低语", "深海来信")));

        // Moving the third book (深海来信) to the top shifts the other two down one place.
        press(collected, R.id.sdv3).findViewById(R.id.tv_top).performClick();
        waitFor("the new order", () -> texts(collected).equals(asList("深海来信", "雪国的钟表匠", "森林的低语")));
        // After the move, the second cover is 雪国的钟表匠, book "3".
        press(collected, R.id.sdv2).findViewById(R.id.tv_detail).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(BookInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("bookId"));
        // After the move, the third cover is 森林的低语; deleting it leaves the server's collect list
        // for the first user as "1" and "3".
        press(collected, R.id.sdv3).findViewById(R.id.tv_delete).performClick();
        waitFor("the deletion", () -> texts(collected).equals(asList("深海来信", "雪国的钟表匠")));
        assertEquals(asList("1", "3"), server.table("users").getJSONObject(0).getJSONArray("collect"));

        // logged out (as the settings screen does), the reload asks for a login and so do top and delete
        LoginLogic.logoutClearData(main);
        c.pause().resume();
        waitFor("the request to log in", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog still opens when logged out; top and delete each start LoginActivity instead
        // of acting.
        Dialog dialog = press(collected, R.id.sdv1);
        dialog.findViewById(R.id.tv_top).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.tv_delete).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The server's collection is unchanged, so neither logged-out action reached it.
        assertEquals(asList("1", "3"), server.table("users").getJSONObject(0).getJSONArray("collect"));
    }

    @Test
    public void anEmptyShelfLinksToTheLibraryTab() {
        // This user has no supported books, so the supported page shows the empty row, with its
        // library link at position 1.
        logIn("13800000003", "654321");
        MainActivity main = openShelfTab().get();
        RecyclerView supported = shelf(main, 1);
        waitFor("the empty row", () -> texts(supported).contains(main.getString(R.string.bookshelf_mu_empty)));
        row(supported, 1).findViewById(R.id.tv2).performClick();
        // The link must show MainFragment and hide the shelf tab.
        waitFor("the library tab", () -> main.getSupportFragmentManager()
                .findFragmentByTag("com.dorraria.mudu.activity.main.MainFragment").isVisible() && !tab(main).isVisible());
        // the library's menu item (rl_menu_bookshelf) is the highlighted one
        int green = main.getResources().getColor(R.color.color_green_72);
        assertEquals(green, ((TextView) main.findViewById(R.id.tv_bookshelf)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.color_grey_ae), ((TextView) main.findViewById(R.id.tv_lib)).getCurrentTextColor());
    }
}
