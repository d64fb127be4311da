/*
 * Tests the welcome guide's three pages and their links to the login, registration and main
 * screens. It checks that a phoneless QQ user logged in from the guide reaches binding only
 * through the main screen. A registration begun from the guide also ends in the main screen. On
 * the main screen, the bottom menu switches the library, bookshelf and mine tabs. shownOnPages
 * finds the visible copy of a view that several pager pages hold, and shown checks a tab fragment
 * by its tag.
 */
package com.dorraria.mudu;

import static com.dorraria.mudu.LoginTest.tapAndWait;
import static com.dorraria.mudu.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorraria.mudu.activity.WelcomeActivity;
import com.dorraria.mudu.activity.loginRegist.BindPhoneNumberActivity;
import com.dorraria.mudu.activity.loginRegist.LoginActivity;
import com.dorraria.mudu.activity.loginRegist.RegistrationActivity;
import com.dorraria.mudu.activity.loginRegist.RegistrationInfoActivity;
import com.dorraria.mudu.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The guide leads into the app, also through a login or a registration; the app's bottom menu
 * switches the three tabs.
 */
public class StartTest extends AppTestBase {

    private static View shownOnPages(ViewPager pager, int id) {
        // Every child page must contain the id, since findViewById returns null on a page without
        // it and the next line would throw.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i).findViewById(id);
            if (v.getVisibility() == View.VISIBLE) {
                return v;
            }
        }
        // No page shows the view, so the test fails here.
        throw new AssertionError("no page shows the view");
    }

    private static boolean shown(MainActivity main, String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        // A hidden fragment can still be found by its tag, so visibility decides.
        return f != null && f.isVisible();
    }

    @Test
    public void guideShowsThreePagesAndItsLinksOpenLoginAndTheApp() {
        WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_vp);
        // Three pages and one dot per page.
        assertEquals(3, pager.getAdapter().getCount());
        LinearLayout dots = guide.findViewById(R.id.guide_dots);
        assertEquals(3, dots.getChildCount());
        pager.setCurrentItem(1);
        // Moving to page 1 lights dot 1. The constant states are compared because getDrawable
        // returns a new drawable each time.
        assertEquals(guide.getResources().getDrawable(R.drawable.dot_light).getConstantState(),
                dots.getChildAt(1).getBackground().getConstantState());

        guide.findViewById(R.id.tv_guide_login).performClick();
        next(guide, LoginActivity.class);
        guide.findViewById(R.id.tv_guide_experience).performClick();
        next(guide, MainActivity.class);
    }

    @Test
    public void loginAndRegistrationFromTheGuideEndInTheAppWhichAloneSendsAPhonelessUserToBinding() {
        WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        tap(guide.findViewById(R.id.tv_guide_login));
        LoginActivity login = next(guide, LoginActivity.class);
        type(login, R.id.et_userName, "qqfan");   // a user without a phone
        type(login, R.id.et_pwd, "qqfan123");
        tapAndWait(login.findViewById(R.id.btn_login), "the login", login::isFinishing);
        // The first intent the login started is the main screen; there is no second, so the login
        // itself did not open binding.
        Intent started = shadowOf(login).getNextStartedActivity();
        assertNull(shadowOf(login).getNextStartedActivity());   // the app alone: it sends the user to binding
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The main screen, built with that intent, sends the user without a phone to binding.
        next(Robolectric.buildActivity(MainActivity.class, started).setup().get(), BindPhoneNumberActivity.class);

        guide = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        tap(guide.findViewById(R.id.tv_guide_login));
        login = next(guide, LoginActivity.class);
        tap(login.findViewById(R.id.btn_regist));
        RegistrationActivity reg = next(login, RegistrationActivity.class);
        type(reg, R.id.et_phone, "13912345678");
        // Waits for the server to hold the code rather than for the countdown.
        tapAndWait(reg.findViewById(R.id.btn_identify), "the code", () -> server.codeFor("13912345678") != null);
        type(reg, R.id.et_identify, server.codeFor("13912345678"));
        tapAndWait(reg.findViewById(R.id.btn_ok), "the check", reg::isFinishing);
        RegistrationInfoActivity info = next(reg, RegistrationInfoActivity.class);
        type(info, R.id.et_nickname, "新书友");
        type(info, R.id.et_password, "novel66");
        tapAndWait(info.findViewById(R.id.btn_ok), "the account", info::isFinishing);
        // The finished registration leads straight into the main screen.
        next(info, MainActivity.class);
    }

    @Test
    public void lastPageRegistersOrEntersTheAppWhoseMenuSwitchesTabs() {
        WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_vp);
        // Page 2 is the last of the three.
        pager.setCurrentItem(2);
        shownOnPages(pager, R.id.guide_item_register).performClick();
        next(guide, RegistrationActivity.class);

        guide = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        pager = guide.findViewById(R.id.guide_vp);
        pager.setCurrentItem(2);
        shownOnPages(pager, R.id.guide_item_custom).performClick();
        // Entering the app finishes the guide.
        assertTrue(guide.isFinishing());
        MainActivity main = next(guide, MainActivity.class);
        // The tab fragments are tagged with their class names.
        String lib = "com.dorraria.mudu.activity.main.MainFragment";
        String shelf = "com.dorraria.mudu.activity.main.BookShelfFragment";
        String mine = "com.dorraria.mudu.activity.user.MineFragment";
        assertTrue(shown(main, lib));
        assertTrue(main.findViewById(R.id.fl_search).isShown());

        // Each wait needs the new tab shown and the previous one hidden. By these waits,
        // rl_menu_lib opens the bookshelf and rl_menu_bookshelf the library.
        tap(main.findViewById(R.id.rl_menu_lib));
        waitFor("the bookshelf tab", () -> shown(main, shelf) && !shown(main, lib));
        tap(main.findViewById(R.id.rl_menu_mine));
        waitFor("the mine tab", () -> shown(main, mine) && !shown(main, shelf));
        tap(main.findViewById(R.id.rl_menu_bookshelf));
        waitFor("the library tab", () -> shown(main, lib) && !shown(main, mine));
    }
}
