/*
 * Shows another user's profile: a header with their nickname and avatar, and a paged list that is
 * either their collection (left tab) or their comment-category items (right tab). onCreate reads
 * the intent extras, builds the RecyclerView, BookshelfAdapter and ListController, and starts the
 * first load. ListController calls back onLoadData with a Pager, which posts to the "view_collect"
 * action and feeds each page back through onRefreshUI. The mFlag field is shared state: the tab
 * clicks set it, onLoadData uses it to choose the request category, and share uses it to choose
 * the link type.
 */
package com.dorraria.mudu.activity.otherUser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorletec.jfk.utils.JLogUtils;
import com.lorletec.jfk.utils.JToastUtils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.dorraria.mudu.Conf;
import com.dorraria.mudu.MApplication;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.user.BookshelfAdapter;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.bean.CollectionBean;
import com.dorraria.mudu.http.result.GetMyCollectionResult;
import com.dorraria.mudu.utils.ListController;
import com.dorraria.mudu.utils.Pager;
import com.dorraria.mudu.utils.ShareSDKContr;
import com.dorraria.mudu.widget.DialogProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.other_user_info_activity)
public class OtherUserInfoActivity extends BaseActivity implements ListController.Callback<CollectionBean> {
    /**
     * Drives paging and refresh for the list: it calls this activity's onLoadData with a Pager and
     * takes each page back through onRefreshUI.
     */
    private ListController<CollectionBean> mListController;
    private BookshelfAdapter mAdapter;
    /**
     * Id of the profile being viewed, taken from the userId extra; it is sent as check_user on
     * every load and put into the share URL.
     */
    private String otherUserId;
    private static final int FLAG_LEFT = 0;
    private static final int FLAG_RIGHT = 1;
    /**
     * Active tab. onLoadData reads it to add the comment category, and share reads it to pick
     * type=0 or type=2, so it must be set before initData is called.
     */
    private int mFlag = FLAG_LEFT;
    @ViewInject(R.id.sdv_header)
    private SimpleDraweeView sdv_header;

    @ViewInject(R.id.tv_nickName)
    private TextView tv_nickName;

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.swipyRefreshLayout)
    private SwipyRefreshLayout swipyRefreshLayout;

    @ViewInject(R.id.ll_head)
    private LinearLayout ll_head;

    @ViewInject(R.id.fl_left)
    private FrameLayout fl_left;

    @ViewInject(R.id.fl_right)
    private FrameLayout fl_right;

    /**
     * Only userId is required: onCreate closes the screen when it is missing or empty. A missing
     * nickName leaves the name blank, and a missing headUrl falls back to the default avatar.
     */
    public static void launch(Context context, String userId, String nickName, String headUrl) {
        Intent intent = new Intent();
        intent.putExtra("userId", userId);
        intent.putExtra("nickName", nickName);
        intent.putExtra("headUrl", headUrl);
        intent.setClass(context, OtherUserInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        otherUserId = getIntent().getStringExtra("userId");
        // Without a user id no request can be built, so the activity finishes and returns before
        // any view setup or load.
        if (TextUtils.isEmpty(otherUserId)) {
            finish();
            return;
        }
        String nickName = getIntent().getStringExtra("nickName");
        // When the viewed profile is the logged-in user, the locally stored nickname replaces the
        // one passed in. hasLogin() is tested first, so mUserBean is only read when logged in.
        if (hasLogin() && otherUserId.equals(MApplication.mApplication.mUserBean.userId)){
            nickName = MApplication.mApplication.mUserBean.nickName;
        }
        tv_nickName.setText(nickName);
        String headUrl = getIntent().getStringExtra("headUrl");
        sdv_header.setImageURI(Uri.parse(TextUtils.isEmpty(headUrl) ? "res://com.dorraria.mudu/" + R.mipmap.default_head : headUrl));

        LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);

        swipyRefreshLayout.setColorSchemeColors();
        swipyRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // BOTH lets the layout report pull-down and pull-up gestures; the layout is handed to
        // ListController below together with the adapter.
        swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);

        mAdapter = new BookshelfAdapter(new ArrayList<CollectionBean>(), this);
        // Layouts the adapter shows when the list is empty or when a load failed; onError's null
        // list leads to the latter.
        mAdapter.setEmptyAndErrorLayoutId(R.layout.my_collection_adapter, R.layout.default_net_error_adapter);
        mAdapter.setFlag(BookshelfAdapter.FLAG_ACTIVITY_OTHER_COLLECTION);
        recyclerView.setAdapter(mAdapter);

        mListController = new ListController<CollectionBean>(this, swipyRefreshLayout, recyclerView, mAdapter);
        mListController.setCallback(this);
        // Seeds the controller with an empty list before initData triggers the first onLoadData
        // call.
        mListController.onRefreshUI(new ArrayList<CollectionBean>());
        mListController.initData();
    }

    @Event(value = {R.id.img_share, R.id.fl_left, R.id.fl_right})
    private void clickEvent(View v) {
        switch (v.getId()) {
            case R.id.img_share:
                share();
                break;
            case R.id.fl_left:
                // Tapping the tab that is already active does nothing, so it does not start a
                // duplicate reload.
                if (mFlag != FLAG_LEFT) {
                    mFlag = FLAG_LEFT;
                    ll_head.setBackgroundResource(R.mipmap.bg_other_user_head_left);
                    // The spinner is shown at once; onSuccess and onError both turn it off when
                    // the request ends.
                    swipyRefreshLayout.setRefreshing(true);
                    mAdapter.setFlag(BookshelfAdapter.FLAG_ACTIVITY_OTHER_COLLECTION);
                    mListController.initData();
                }
                break;
            case R.id.fl_right:
                if (mFlag != FLAG_RIGHT) {
                    mFlag = FLAG_RIGHT;
                    ll_head.setBackgroundResource(R.mipmap.bg_other_user_head_right);
                    swipyRefreshLayout.setRefreshing(true);
                    mAdapter.setFlag(BookshelfAdapter.FLAG_ACTIVITY_DISCUSS);
                    mListController.initData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadData(Pager pager) {
        Map<String, Object> paras = new HashMap<>();
        paras.put("page", pager.pageNumber);
        paras.put("page_size", "12");
        paras.put("check_user", otherUserId);
        if(mFlag == FLAG_RIGHT){
            paras.put("category","comment");
        }
        // Copied into a final local so the asynchronous callback sees the page number this request
        // was made for.
        final int pageNum = pager.pageNumber;
        HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), "view_collect", new org.xutils.common.Callback.CommonCallback<GetMyCollectionResult>() {
            @Override
            public void onSuccess(GetMyCollectionResult result) {
                DialogProgress.dismiss();
                swipyRefreshLayout.setRefreshing(false);
                // "1" marks success. Any other result shows the server's message and leaves the
                // list unchanged; the spinner has already been stopped above.
                if (result.result.equals("1")) {
                    mListController.onRefreshUI(result.data);
                    // Share icon visibility: page 1 with 0 items hides it, and any page with items
                    // shows it. An empty later page (for example page 3 with 0 items) leaves it as
                    // it was.
                    if (pageNum == 1 && result.data.size() == 0) {
                        findViewById(R.id.img_share).setVisibility(View.GONE);
                    }
                    if(result.data.size() > 0){
                        findViewById(R.id.img_share).setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(OtherUserInfoActivity.this, result.message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(OtherUserInfoActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
                DialogProgress.dismiss();
                swipyRefreshLayout.setRefreshing(false);
                // A null list is handed over on error so the controller can leave its loading
                // state and show the error layout.
                mListController.onRefreshUI(null);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void share() {
        String title = "";
        String content = "";
        String url = "";
        String imgUrl = Conf.Url.GetUrLPath(Conf.Url.HTTPURL_LOGO);
        switch (mFlag) {
            case FLAG_LEFT:
                // Only the left tab refuses to share an empty shelf; it checks the adapter's real
                // book count and shows a toast instead.
                if(mAdapter.getRealBookCount() == 0){
                    Toast.makeText(this, R.string.collection_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                title = getString(R.string.share_my_bookshelf_title);
                content = mAdapter.getBookNames();
                // Both tabs build the same shelf link and differ only in the type parameter: 0 for
                // collections here, and 2 for the comment tab below.
                url = Conf.Url.GetUrLPath(Conf.Url.HTTPURL_SHRE_BOOK_SHELF) + "?userId=" + otherUserId +"&type=0";
                break;
            case FLAG_RIGHT:
                title = getString(R.string.share_my_bookshelf_title);
                content = mAdapter.getBookNames();
                url = Conf.Url.GetUrLPath(Conf.Url.HTTPURL_SHRE_BOOK_SHELF) + "?userId=" + otherUserId+"&type=2";
                break;
            default:
                break;
        }

        JLogUtils.d("XXXXXXX", "shareUrl:" + url);

        // The listener callbacks post their toasts through runOnUiThread, so the toast is shown on
        // the main thread whichever thread the share library calls back on.
        ShareSDKContr.showShare(OtherUserInfoActivity.this, title, content, url, imgUrl, null, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                OtherUserInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JToastUtils.showShort(OtherUserInfoActivity.this,"分享成功");
                    }
                });
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                Log.d("ShareSDK", "onError：" + throwable);

                OtherUserInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JToastUtils.showShort(OtherUserInfoActivity.this,"分享失败");
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });
    }
}
