/*
 * Lists the user's books in one of three modes chosen by the FLAG extra: collection (the default),
 * browsing history, or the my-launch list. onCreate joins a swipe layout, a RecyclerView and a
 * BookshelfAdapter under a ListController, which asks onLoadData for each Pager's page; onLoadData
 * posts a paged request whose method name depends on the mode and passes the list back through
 * onRefreshUI. Row actions (pin to top, details, delete) come from a dialog that the adapter
 * opens, and onClick copies the adapter's selected book, position and dialog before acting.
 * Pinning reloads the list, deleting removes one row locally, and the share button builds a
 * bookshelf link for the current user.
 */
package com.dorraria.mudu.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.lorletec.jfk.utils.JToastUtils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.dorraria.mudu.Conf;
import com.dorraria.mudu.MApplication;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.book.BookInfoActivity;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.bean.CollectionBean;
import com.dorraria.mudu.http.result.BaseResult;
import com.dorraria.mudu.http.result.GetMyCollectionResult;
import com.dorraria.mudu.utils.ListController;
import com.dorraria.mudu.utils.Pager;
import com.dorraria.mudu.utils.ShareSDKContr;
import com.dorraria.mudu.widget.DialogProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.my_collection_activity)
public class MyCollectionActivity extends BaseActivity implements View.OnClickListener, ListController.Callback<CollectionBean> {
    /**
     * Values of the FLAG extra; onCreate, onLoadData and share() branch on them.
     */
    public static final int FLAG_ACTIVITY_MY_COLLECTION = 0;
    public static final int FLAG_ACTIVITY_VIEW_HISTORY = 1;
    public static final int FLAG_ACTIVITY_MY_LAUNCH = 2;

    @ViewInject(R.id.swipyRefreshLayout)
    SwipyRefreshLayout swipyRefreshLayout;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(R.id.img_share)
    ImageView img_share;

    private BookshelfAdapter mAdapter;
    private ListController<CollectionBean> mListController;
    /**
     * Copied from the adapter on each click and then read by top(), delete() and the detail case;
     * they keep their values until the next click.
     */
    private CollectionBean mCollectionBean;
    private int mPosition;

    AlertDialog mDialog;  //底部对话框
    private int mFlag;  //标示是我的收藏还是浏览记录进入的
    private boolean pageLoad;

    /**
     * The launchers set FLAG themselves; a plain Intent with no FLAG opens collection mode,
     * because onCreate defaults to it.
     */
    public static void launchViewHistory(Context context) {
        Intent intent = new Intent();
        intent.putExtra("FLAG", FLAG_ACTIVITY_VIEW_HISTORY);
        intent.setClass(context, MyCollectionActivity.class);
        context.startActivity(intent);
    }

    public static void launchMyLaunch(Context context) {
        Intent intent = new Intent();
        intent.putExtra("FLAG", FLAG_ACTIVITY_MY_LAUNCH);
        intent.setClass(context, MyCollectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageLoad = true;
        mFlag = getIntent().getIntExtra("FLAG", FLAG_ACTIVITY_MY_COLLECTION);
        LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);

        swipyRefreshLayout.setColorSchemeColors();
        swipyRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // BOTH lets the user pull from either end; the history branch below narrows this to the
        // top.
        swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);

        // The adapter starts empty and gets this activity as its click listener, so onClick
        // handles both the dialog buttons and img_share.
        mAdapter = new BookshelfAdapter(new ArrayList<CollectionBean>(), this);
        mAdapter.setFlag(mFlag);
        // These are the layouts the adapter shows for an empty list and after a failed load.
        mAdapter.setEmptyAndErrorLayoutId(R.layout.my_collection_adapter, R.layout.default_net_error_adapter);
        mAdapter.setmOnClickListener(this);
        recyclerView.setAdapter(mAdapter);

        mListController = new ListController<>(this, swipyRefreshLayout, recyclerView, mAdapter);
        mListController.setCallback(this);
        // An empty refresh first draws the list with no data. initData is also what top() calls to
        // reload after pinning.
        mListController.onRefreshUI(new ArrayList<CollectionBean>());
        mListController.initData();

        // In history mode the share button is hidden and gets no listener; the other two modes
        // make it clickable.
        if (mFlag == MyCollectionActivity.FLAG_ACTIVITY_VIEW_HISTORY) {
            img_share.setVisibility(View.INVISIBLE);
            swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);  //只允许顶部刷新
        }else {
            img_share.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        // The dialog's book, position and dialog are kept by the adapter that opened it.
        mCollectionBean = mAdapter.mCollectionBean; mPosition = mAdapter.mPosition; mDialog = mAdapter.mDialog;
        switch (v.getId()) {
            // A pin request is sent only when the adapter has a selected book.
            case R.id.tv_top:
                if (mCollectionBean != null) {
                    top();
                }
                break;
            // Opens BookInfoActivity with the selected book under the key bookId, then closes the
            // row dialog.
            case R.id.tv_detail:
                Intent intent = new Intent();
                intent.setClass(this, BookInfoActivity.class);
                intent.putExtra("bookId", mCollectionBean.bookId);
                startActivity(intent);
                mDialog.dismiss();
                break;
            case R.id.tv_delete:
                delete();
                break;
            case R.id.img_share:
                share();
                break;
        }
    }

    @Override
    public void onLoadData(Pager pager) {
        // The page number comes from the Pager as an int, and the page size is the fixed string
        // 12, so the third page sends page=3 and page_size=12.
        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("page", pager.pageNumber);
        paras.put("page_size", "12");

        // Picks the server method: collection mode keeps view_collect, history uses browser and
        // the launch mode uses view_launch. All three go to the same product URL.
        String rec = "view_collect";
        switch (mFlag) {
            case FLAG_ACTIVITY_VIEW_HISTORY:
                rec = "browser";
                break;
            case FLAG_ACTIVITY_MY_LAUNCH:
                rec = "view_launch";
                break;
        }

        // Captured now because the callback runs later and must know whether this reply is for the
        // first page.
        final int pageNum = pager.pageNumber;

        HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), rec, new org.xutils.common.Callback.CommonCallback<GetMyCollectionResult>() {
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MyCollectionActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
                // Clears both the progress dialog and the swipe spinner, since a load may have
                // shown either one.
                DialogProgress.dismiss();
                swipyRefreshLayout.setRefreshing(false);
                // On failure a null list is passed so the controller leaves its refreshing state
                // and can show the error layout.
                mListController.onRefreshUI(null);
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(GetMyCollectionResult result) {
                DialogProgress.dismiss();
                swipyRefreshLayout.setRefreshing(false);
                // Only result "1" counts as success; any other value shows the server message and
                // leaves the list as it is.
                if (result.result.equals("1")) {
                    mListController.onRefreshUI(result.data);

                    // The share button follows the data. An empty first page hides it as GONE, any
                    // non-empty page shows it, and an empty later page leaves it as it was.
                    if (pageNum == 1 && result.data.size() == 0) {
                        img_share.setVisibility(View.GONE);
                    }
                    if (result.data.size() > 0) {
                        img_share.setVisibility(View.VISIBLE);
                    }

                } else {
                    Toast.makeText(MyCollectionActivity.this, result.message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Deletes by bookId and then, once the server agrees, removes the row at mPosition locally,
     * with no reload. mPosition must still match the row that opened the dialog.
     */
    private void delete() {
        // The progress dialog stays up until a reply arrives. The row dialog closes only on a
        // server reply, not on a network error.
        DialogProgress.show(this);

        Map<String, Object> paras = new HashMap<String, Object>();
        // The server gets the bookId under the key ID; top() sends it the same way.
        paras.put("ID", mCollectionBean.bookId);

        HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), "delcollect", new org.xutils.common.Callback.CommonCallback<BaseResult>() {
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MyCollectionActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
                DialogProgress.dismiss();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseResult result) {
                mDialog.dismiss();
                DialogProgress.dismiss();
                if (result.result.equals("1")) {
                    mAdapter.deleteBook(mPosition);
                } else {
                    Toast.makeText(MyCollectionActivity.this, result.message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Pins the selected book. Any server reply, whatever its result code, closes both dialogs and
     * reloads the whole list, so the new order comes from the server.
     */
    private void top() {
        DialogProgress.show(this);

        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("ID", mCollectionBean.bookId);

        HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), "settop", new org.xutils.common.Callback.CommonCallback<BaseResult>() {
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MyCollectionActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
                DialogProgress.dismiss();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseResult result) {
                mDialog.dismiss();
                DialogProgress.dismiss();
                // The spinner is turned on here because this reload does not start from a swipe;
                // onLoadData turns it off again.
                swipyRefreshLayout.setRefreshing(true);
                mListController.initData();
            }
        });
    }

    /**
     * Each mode's case fills the title, text and link. Both links use the bookshelf share URL with
     * the user's id and a type, 0 for the collection and 1 for launches; for userId 42 in
     * collection mode the link ends in ?userId=42&type=0.
     */
    private void share() {
        String title = "";
        String content = "";
        String url = "";
        // Every mode shares the app logo as its image.
        String imgUrl = Conf.Url.GetUrLPath(Conf.Url.HTTPURL_LOGO);

        switch (mFlag) {
            case FLAG_ACTIVITY_MY_COLLECTION:
                // An empty collection, judged by getRealBookCount, stops with a toast before
                // anything is shared.
                if (mAdapter.getRealBookCount() == 0) {
                    Toast.makeText(this, R.string.collection_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                title = getString(R.string.share_my_bookshelf_title);
                content = "募读，让阅读没有时差，分享你最喜欢的外文书。";
                url = Conf.Url.GetUrLPath(Conf.Url.HTTPURL_SHRE_BOOK_SHELF)
                        + "?userId=" + MApplication.mApplication.mUserBean.userId + "&type=0";
                break;
            case FLAG_ACTIVITY_MY_LAUNCH:
                title = getString(R.string.share_my_bookshelf_title);
                // In launch mode the share text is the book names from the adapter, not a fixed
                // sentence.
                content = mAdapter.getBookNames();
                url = Conf.Url.GetUrLPath(Conf.Url.HTTPURL_SHRE_BOOK_SHELF)
                        + "?userId=" + MApplication.mApplication.mUserBean.userId + "&type=1";
                break;

        }

        // Success and failure toasts are posted to the UI thread; a cancelled share shows nothing.
        ShareSDKContr.showShare(this, title, content, url, imgUrl, null, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                MyCollectionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JToastUtils.showShort(MyCollectionActivity.this, "分享成功");
                    }
                });
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                Log.d("ShareSDK", "onError：" + throwable);
                MyCollectionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JToastUtils.showShort(MyCollectionActivity.this, "分享失败");
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int action) {

            }
        });
    }

}
