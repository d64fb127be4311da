/*
 * Shows two message lists as the tabs of one screen. Both fragments sit in the same container and
 * neither is ever removed. A tab switch only shows one and hides the other, so each keeps its
 * loaded pages and scroll place. The fragments are created and tagged once on a fresh start, and
 * found again by tag after a recreation, before any show or hide runs. Tab clicks also swap the
 * tab strip's background image and the colors of the two labels.
 */
package com.dorraria.mudu.activity.message;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorraria.mudu.R;
import com.dorraria.mudu.baseelement.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.common_tab_list_activity)
public class MessageActivity extends BaseActivity {
    @ViewInject(R.id.tv_left)
    private TextView tv_left;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    @ViewInject(R.id.ll_tabs)
    private LinearLayout ll_tabs;
    /**
     * Kept so that onCreate and the tab clicks can show one fragment and hide the other.
     */
    SystemMessageFragment systemMsgFragment;
    PersonalMessageFragment personalMsgFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the injected views and the @Event click method below to this activity; the label
        // calls at the end of onCreate use those views.
        x.view().inject(this);
        if (savedInstanceState == null) {
            systemMsgFragment = new SystemMessageFragment();
            personalMsgFragment = new PersonalMessageFragment();
            // Both fragments share R.id.container, so their views overlap until the next
            // transaction hides one of them.
            getSupportFragmentManager().beginTransaction().add(R.id.container, personalMsgFragment, PersonalMessageFragment.TAG)
                    .add(R.id.container, systemMsgFragment, SystemMessageFragment.TAG)
                    .commit();
        } else {
            // A recreated screen gets both back from the manager, which restored them.
            systemMsgFragment = (SystemMessageFragment) getSupportFragmentManager().findFragmentByTag(SystemMessageFragment.TAG);
            personalMsgFragment = (PersonalMessageFragment) getSupportFragmentManager().findFragmentByTag(PersonalMessageFragment.TAG);
        }
        // The second transaction makes the personal tab the visible one at start, and again after
        // a recreation. This matches the left tab, whose labels are set next.
        getSupportFragmentManager().beginTransaction().show(personalMsgFragment)
                .hide(systemMsgFragment).commit();
        tv_left.setText(R.string.interaction);
        tv_right.setText(R.string.notice);
    }

    /**
     * All three ids send their clicks here. The left and right labels repeat the show/hide pair in
     * either direction, and the back image closes the screen.
     */
    @Event(value = {R.id.tv_left, R.id.img_back, R.id.tv_right})
    private void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                getSupportFragmentManager().beginTransaction().show(personalMsgFragment)
                        .hide(systemMsgFragment).commit();

                ll_tabs.setBackgroundResource(R.mipmap.bg_tab_left);
                tv_left.setTextColor(getResources().getColor(R.color.color_f));
                tv_right.setTextColor(getResources().getColor(R.color.color_0));
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_right:
                getSupportFragmentManager().beginTransaction().show(systemMsgFragment)
                        .hide(personalMsgFragment).commit();
                ll_tabs.setBackgroundResource(R.mipmap.bg_tab_right);
                tv_right.setTextColor(getResources().getColor(R.color.color_f));
                tv_left.setTextColor(getResources().getColor(R.color.color_0));
                break;
            default:
                break;
        }
    }
}
