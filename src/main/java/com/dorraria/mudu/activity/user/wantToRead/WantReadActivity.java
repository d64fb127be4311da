/*
 * Hosts two want-to-read lists as tabs. Both WantReadFragment instances share one container, and
 * clicking a tab shows one and hides the other, while currentPage records which is visible. The
 * share button builds a link from currentPage, the user's ID and the visible fragment's book IDs.
 * Activity results are passed on to both fragments.
 */
package com.dorraria.mudu.activity.user.wantToRead;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorraria.mudu.Conf;
import com.dorraria.mudu.MApplication;
import com.dorraria.mudu.R;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.utils.ShareSDKContr;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.want_to_read_activity)
public class WantReadActivity extends BaseActivity{
    @ViewInject(R.id.titlebar_right_btn2)ImageView titlebar_right_btn2;
    @ViewInject(R.id.tv_left)TextView tv_left;
    @ViewInject(R.id.tv_right)TextView tv_right;
    /**
     * The left list is given FRAGMENT_MU_BOOK in onCreate; the right one is never given a type, so
     * it keeps the field's default 0, FRAGMENT_NEW_BOOK.
     */
    WantReadFragment leftFragment, rightFragment;
    /**
     * 0 for the left tab, 1 for the right; share sends it as the type parameter and uses it to
     * pick which fragment's book IDs to send.
     */
    int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.book_i_want_to_read);
        titlebar_right_btn2.setVisibility(View.VISIBLE);
        titlebar_right_btn2.setImageResource(R.mipmap.icon_share_2);
        if (savedInstanceState == null) {
            leftFragment = new WantReadFragment();
            rightFragment = new WantReadFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, leftFragment, "Left")
                    .add(R.id.container, rightFragment, "Right")
                    .commit();
        } else {
            // A recreated screen gets both back from the manager, which restored them but not
            // their type.
            leftFragment = (WantReadFragment) getSupportFragmentManager().findFragmentByTag("Left");
            rightFragment = (WantReadFragment) getSupportFragmentManager().findFragmentByTag("Right");
        }
        // In time for the first load, which comes once the fragment gets its view.
        leftFragment.setFragmentType(WantReadFragment.FRAGMENT_MU_BOOK);
        // Both fragments are added to the same container, so one must be hidden or the two lists
        // would overlap. A recreated screen opens on the left tab again, as currentPage says.
        getSupportFragmentManager().beginTransaction().show(leftFragment).hide(rightFragment).commit();
    }
    /**
     * Each tab click updates currentPage, swaps which fragment is shown, and recolors the two tab
     * labels: green for the active one, grey for the other.
     */
    @Event({R.id.tv_left, R.id.tv_right, R.id.titlebar_right_btn2})
    private void clickEvent(View v){
        switch (v.getId()){
            case R.id.img_back:{
                finish();
            }break;
            case R.id.tv_left:{
                currentPage = 0;
                getSupportFragmentManager().beginTransaction().show(leftFragment).hide(rightFragment).commit();
                tv_left.setTextColor(getResources().getColor(R.color.color_green_72));
                tv_right.setTextColor(getResources().getColor(R.color.color_grey_9b));
            }break;
            case R.id.tv_right:{
                currentPage = 1;
                getSupportFragmentManager().beginTransaction().show(rightFragment).hide(leftFragment).commit();
                tv_right.setTextColor(getResources().getColor(R.color.color_green_72));
                tv_left.setTextColor(getResources().getColor(R.color.color_grey_9b));
            }break;
            case R.id.titlebar_right_btn2:{
                share();
            }break;
        }
    }

    private void share() {
        // With the right tab open and books 12 and 15 listed, the base share address gets
        // ?type=1&userId=<user>&ID=12,15 appended.
        String url = Conf.Url.GetUrLPath(Conf.Url.HTTPURL_SHARE_WANT_TO_READ);
        url += "?type=";
        url += currentPage;
        url += "&userId=";
        url += MApplication.mApplication.mUserBean.userId;
        url += "&ID=";
        String bookIds;
        if(currentPage==0){
            bookIds = leftFragment.getBookIds();
        }else{
            bookIds = rightFragment.getBookIds();
        }
        url+=bookIds;
        // The link is built first but shared only when the visible list has at least one book;
        // otherwise a short toast is shown instead.
        if(TextUtils.isEmpty(bookIds)){
            Toast.makeText(this, "暂无数据，无法分享", Toast.LENGTH_SHORT).show();
        }else{
            ShareSDKContr.share(this, getString(R.string.share_wantRead_title),
                    getString(R.string.share_wantRead_content),
                    url,
                    Conf.Url.GetUrLPath(Conf.Url.HTTPURL_LOGO));
        }
    }

    /**
     * Both fragments receive every result, whichever tab is visible, and each decides from the
     * result code whether to act.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        leftFragment.onActivityResult(requestCode,resultCode,data);
        rightFragment.onActivityResult(requestCode,resultCode,data);
    }
}
