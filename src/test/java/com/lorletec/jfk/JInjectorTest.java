package com.lorletec.jfk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletec.jfk.annotation.JUIView;
import com.lorletec.jfk.annotation.JWindowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** View injection into a JActivity and a JFragment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JApplication.class)
public class JInjectorTest {

    /** Annotated field in a superclass below JActivity: the injector walks up to JActivity. */
    public abstract static class BaseActivity extends JActivity {
        @JUIView(id = android.R.id.text1)
        TextView inherited;
    }

    @JWindowView(noTitle = true, fullScreen = true)
    public static class TestActivity extends BaseActivity {
        @JUIView(id = android.R.id.text2, onClickListener = true)
        TextView clickable;
        @JUIView(id = android.R.id.button1)
        Button absent;
        View clicked;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(android.R.layout.simple_list_item_2);
        }

        @Override
        public void viewOnClickListener(View v) {
            clicked = v;
        }
    }

    @Test
    public void activityGetsWindowFlagsViewsAndClicks() {
        TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertTrue(a.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNotNull(a.inherited);
        assertNotNull(a.clickable);
        assertSame(a.findViewById(android.R.id.text1), a.inherited);
        assertSame(a.findViewById(android.R.id.text2), a.clickable);
        assertNull(a.absent);
        a.inherited.performClick();
        assertNull(a.clicked);  // no onClickListener flag, no delivery
        a.clickable.performClick();
        assertSame(a.clickable, a.clicked);
    }

    public static class HostActivity extends Activity implements JFragment.OnFragmentActionListener {
        @Override
        public void onFragmentAction(int actionCode, Bundle childArgs) {
        }
    }

    public static class TestFragment extends JFragment {
        @JUIView(id = android.R.id.button1, onClickListener = true)
        Button button;
        @JUIView(id = android.R.id.text1)
        TextView text;
        View clicked;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout root = new LinearLayout(getActivity());
            Button b = new Button(getActivity());
            b.setId(android.R.id.button1);
            TextView t = new TextView(getActivity());
            t.setId(android.R.id.text1);
            root.addView(b);
            root.addView(t);
            initFragmentInjector(root);
            return root;
        }

        @Override
        public void viewOnClickListener(View v) {
            clicked = v;
        }
    }

    @Test
    public void fragmentGetsViewsAndClicks() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        TestFragment f = new TestFragment();
        host.getFragmentManager().beginTransaction().add(container.getId(), f).commitNow();
        assertNotNull(f.button);
        assertNotNull(f.text);
        assertSame(f.getView().findViewById(android.R.id.button1), f.button);
        assertSame(f.getView().findViewById(android.R.id.text1), f.text);
        f.text.performClick();
        assertNull(f.clicked);
        f.button.performClick();
        assertSame(f.button, f.clicked);
        // back from the back stack its view is made anew, with no new onAttach
        host.getFragmentManager().beginTransaction().replace(container.getId(), new TestFragment()).addToBackStack(null).commit();
        host.getFragmentManager().executePendingTransactions();
        host.getFragmentManager().popBackStackImmediate();
        assertSame(host, f.getParentActivity());
    }
}
