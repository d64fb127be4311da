package com.dorraria.mudu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import com.dorraria.mudu.activity.loginRegist.LoginLogic;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The app under Robolectric against the stand-in server, which each test starts afresh from its seed. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;

    @Before
    public void startServer() throws ReflectiveOperationException {
        // Each test gets a fresh server started from its seed, at the app's base URL.
        server = StubServer.start(Conf.Url.GetUrLPath(""));
        // xUtils drops an @Event tap that comes within 300 ms (wall clock) of the one before, a guard against a
        // person's double tap that a test's quick taps would trip at random: the tests tap one at a time
        java.lang.reflect.Field guarded = Class.forName("org.xutils.view.EventListenerManager")
                .getDeclaredField("AVOID_QUICK_EVENT_SET");
        // get(null) reads a static field, so the set outlives each test and is emptied before the
        // next one.
        guarded.setAccessible(true);
        ((java.util.Set<?>) guarded.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs a seeded user in through the app's own login call, as the login screen makes it. */
    protected static void logIn(String phone, String password) {
        LoginLogic.login(Robolectric.buildActivity(Activity.class).setup().get(), "", phone, password, "", "", "", null);
        // Login replies arrive asynchronously, so the test goes on only once the app holds a user.
        waitFor("the login", () -> MApplication.mApplication.mUserBean != null);
    }

    /** Runs the main looper until the condition holds (answers come from the server on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The limit is real time, because answers come from other threads. idleFor runs
        // main-looper tasks due within 50 ms, and the sleep gives the server threads time to
        // answer.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever the last answer posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's tap, which a disabled view does not take. */
    protected static void tap(View view) {
        // performClick calls the listener even on a disabled view, hence this check.
        assertTrue("the view is disabled", view.isEnabled());
        view.performClick();
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Robolectric removes the intent it returns, so each start is taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The user pulls the list down (TOP) or up (BOTTOM), where the layout allows it: it tells its refresh listener. */
    protected static void pull(SwipyRefreshLayout layout, SwipyRefreshLayoutDirection direction) {
        // Allows only the pulls a real user could make. The listener is then called directly, with
        // no drag or spinner.
        assertTrue("the layout allows " + layout.getDirection() + ", not " + direction, layout.isEnabled()
                && (layout.getDirection() == direction || layout.getDirection() == SwipyRefreshLayoutDirection.BOTH));
        try {
            java.lang.reflect.Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipyRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh(direction);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown TextViews under the view. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Walks depth first in child order. EditTexts and Buttons count as TextViews too, and
        // views under a hidden parent are left out because their isShown is false.
        if (view.isShown() && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
