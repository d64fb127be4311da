package com.dorraria.mudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorraria.mudu.activity.WelcomeActivity;
import com.dorraria.mudu.activity.loginRegist.LoginActivity;
import com.dorraria.mudu.activity.loginRegist.RegistrationActivity;
import com.dorraria.mudu.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Issue 4: the guide leads into the app, whose bottom menu switches the three tabs. */
public class StartTest extends AppTestBase {

    private static View shownOnPages(ViewPager pager, int id) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i).findViewById(id);
            if (v.getVisibility() == View.VISIBLE) {
                return v;
            }
        }
        throw new AssertionError("no page shows the view");
    }

    private static boolean shown(MainActivity main, String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible();
    }

    @Test
    public void guideShowsThreePagesAndItsLinksOpenLoginAndTheApp() {
        WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_vp);
        assertEquals(3, pager.getAdapter().getCount());
        LinearLayout dots = guide.findViewById(R.id.guide_dots);
        assertEquals(3, dots.getChildCount());
        pager.setCurrentItem(1);
        assertEquals(guide.getResources().getDrawable(R.drawable.dot_light).getConstantState(),
                dots.getChildAt(1).getBackground().getConstantState());

        guide.findViewById(R.id.tv_guide_login).performClick();
        next(guide, LoginActivity.class);
        guide.findViewById(R.id.tv_guide_experience).performClick();
        next(guide, MainActivity.class);
    }

    @Test
    public void lastPageRegistersOrEntersTheAppWhoseMenuSwitchesTabs() {
        WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_vp);
        pager.setCurrentItem(2);
        shownOnPages(pager, R.id.guide_item_register).performClick();
        next(guide, RegistrationActivity.class);

        guide = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        pager = guide.findViewById(R.id.guide_vp);
        pager.setCurrentItem(2);
        shownOnPages(pager, R.id.guide_item_custom).performClick();
        assertTrue(guide.isFinishing());
        MainActivity main = next(guide, MainActivity.class);
        String lib = "com.dorraria.mudu.activity.main.MainFragment";
        String shelf = "com.dorraria.mudu.activity.main.BookShelfFragment";
        String mine = "com.dorraria.mudu.activity.user.MineFragment";
        assertTrue(shown(main, lib));
        assertTrue(main.findViewById(R.id.fl_search).isShown());

        tap(main.findViewById(R.id.rl_menu_lib));
        waitFor("the bookshelf tab", () -> shown(main, shelf) && !shown(main, lib));
        tap(main.findViewById(R.id.rl_menu_mine));
        waitFor("the mine tab", () -> shown(main, mine) && !shown(main, shelf));
        tap(main.findViewById(R.id.rl_menu_bookshelf));
        waitFor("the library tab", () -> shown(main, lib) && !shown(main, mine));
    }
}
