/*
 * Shows one of five book lists in a single screen: new books, books in progress, finished books,
 * recommended books, or search results. The integer "type" extra chooses which list, and the
 * static launch helpers set it. onCreate sets up the header (a search box or a title, plus an
 * optional share button) and the RecyclerView with its BookInfoAdapter. It then hands paging to a
 * ListController, which asks this activity for each page through onLoadData and gets the fetched
 * list back through onRefreshUI. In search mode the query lives in the Intent extras: the search
 * box rewrites them and onLoadData reads them, so they are state shared between the editor and the
 * loader.
 */
package com.dorraria.mudu.activity.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.dorraria.mudu.Conf;
import com.dorraria.mudu.MApplication;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.loginRegist.LoginActivity;
import com.dorraria.mudu.activity.user.LaunchBookActivity;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.baseelement.BaseRecyclerviewAdapter;
import com.dorraria.mudu.db.MDbManager;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.bean.BookIntroduce;
import com.dorraria.mudu.http.bean.PersonalMsgBean;
import com.dorraria.mudu.http.bean.SearchBean;
import com.dorraria.mudu.http.result.GetBookRecommendListResult;
import com.dorraria.mudu.http.result.GetMainFragmentMuResult;
import com.dorraria.mudu.utils.ListController;
import com.dorraria.mudu.utils.Pager;
import com.dorraria.mudu.utils.ShareSDKContr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout is injected through the xUtils ContentView annotation, and the ViewInject fields
 * below are bound by id; onCreate uses them right after super.onCreate, so they must be bound by
 * then.
 */
@ContentView(R.layout.book_recommend_activity)
public class BookListNewActivity extends BaseActivity implements ListController.Callback<PersonalMsgBean> {

    @ViewInject(R.id.recommend_list)
    private RecyclerView recyclerView;
    @ViewInject(R.id.recommend_list_refresh)
    private SwipyRefreshLayout listRefresh;
    //搜索输入框
    @ViewInject(R.id.et_search)
    private EditText et_search;
    @ViewInject(R.id.ll_search_title)
    private LinearLayout ll_search_title;
    // 本身activity的用途
    private int mActivityType;
    // 上拉刷新、下拉加载控制器
    private ListController<BookIntroduce> mListController;
/****************************可激活Activity的方法**********************************************************/
    /**
     * 进入一起引进外文书
     */
    public static final int NEW_BOOK_LIST = 2000;

    /**
     * Passes the localized title as the "title" extra, which onCreate copies into the header. No
     * FLAG_ACTIVITY_NEW_TASK is set, so the caller's context is expected to be an Activity.
     */
    public static void launchNewBooks(Context context) {
        Intent intent = new Intent();
        intent.putExtra("type", NEW_BOOK_LIST);
        intent.putExtra("title", context.getString(R.string.new_book_taste));
        intent.setClass(context, BookListNewActivity.class);
        context.startActivity(intent);
    }

    /**
     * 进入搜索列表
     */
    public static final int SEARCH_RESULT_LIST = 2003;

    /**
     * Sends no "title" extra. The three strings are forwarded unchanged and later become the
     * request parameters type, term_id and keywords in onLoadData.
     */
    public static void launchSearch(Context context, String searchType, String term_id, String keyWords) {
        Intent intent = new Intent();
        intent.putExtra("type", SEARCH_RESULT_LIST);
        intent.putExtra("searchType", searchType);
        intent.putExtra("termId", term_id);
        intent.putExtra("keywords", keyWords);
        intent.setClass(context, BookListNewActivity.class);
        context.startActivity(intent);
    }

    /**
     * 进入正在译的书列表
     */
    public static final int MUING_BOOK_LIST = 2001;

    /**
     * MUING_BOOK_LIST (2001) is the base for the share link: share() sends type minus 2001, so
     * in-progress gives 0 and finished (2002) gives 1, the same values onLoadData sends as "type".
     */
    public static void launchMuing(Context context) {
        Intent intent = new Intent();
        intent.putExtra("type", MUING_BOOK_LIST);
        intent.putExtra("title", context.getString(R.string.muing_book));
        intent.setClass(context, BookListNewActivity.class);
        context.startActivity(intent);
    }

    /**
     * 进入译完的书列表
     */
    public static final int Mu_FINISHED_LIST = 2002;

    public static void launchMuFinished(Context context) {
        Intent intent = new Intent();
        intent.putExtra("type", Mu_FINISHED_LIST);
        intent.putExtra("title", context.getString(R.string.over_publish));
        intent.setClass(context, BookListNewActivity.class);
        context.startActivity(intent);
    }

    /**
     * 进入精选推荐
     */
    public static final int RECOMMEND_LIST = 2004;

    /**
     * The recommended list is the only mode that uses the index_explore action, with the extra
     * parameter action=book_favor.
     */
    public static void launchRecommend(Context context) {
        Intent intent = new Intent();
        intent.putExtra("type", RECOMMEND_LIST);
        intent.putExtra("title", context.getString(R.string.we_all_want_to_read));
        intent.setClass(context, BookListNewActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int emptyId = R.layout.default_empty_data_adapter;
        // When the extra is missing, the default -1 makes the activity finish, and the else branch
        // means none of the views or loaders below are set up.
        mActivityType = getIntent().getIntExtra("type", -1);

        if (mActivityType == -1)
            finish();
        else {
            // Every mode except search hides the search header. Only the in-progress and finished
            // lists get the share icon, which matters because share() builds its URL offset from
            // those two type values.
            if (mActivityType != SEARCH_RESULT_LIST) {
                findViewById(R.id.ll_search_title).setVisibility(View.GONE);

                if ((mActivityType == MUING_BOOK_LIST) || (mActivityType == Mu_FINISHED_LIST)) {

                    initRightImg(R.mipmap.icon_share_in_list, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            share();
                        }
                    });

                }
            } else {
                // Pre-fills the box with the launch keywords and puts the cursor after the last
                // character.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("keywords"))) {
                    et_search.setText(getIntent().getStringExtra("keywords"));
                    et_search.setSelection(et_search.getText().length());
                }

                // Search uses its own empty-result layout and swaps the normal title bar for the
                // search header, which has its own back button.
                emptyId = R.layout.item_empty_search;
                findViewById(R.id.recommend_list_bar).setVisibility(View.GONE);
                findViewById(R.id.ll_search_title).setVisibility(View.VISIBLE);
                findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                et_search.clearFocus();
                et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // A search runs only on the keyboard's search action with non-empty text;
                        // other actions, and a search on an empty box, fall through to return
                        // false.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH && //判断是否是搜索键
                                !TextUtils.isEmpty(et_search.getText().toString())

                                ) {
                            SearchBean searchBean = new SearchBean();
                            searchBean.paraValue = et_search.getText().toString();
                            // Anonymous searches are saved with an empty userId instead of null.
                            searchBean.userId = hasLogin() ? MApplication.mApplication.mUserBean.userId : "";

                            // Timestamps the history entry with local time in the pattern shown,
                            // for example 2/3/2021 at 9:05:07 becomes "2021/02/03 09:05:07".
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                            searchBean.searchTime = formatter.format(curDate);
                            try {
                                // Deletes any earlier rows with the same text before saving, so
                                // each term appears once in the history with the latest time. A
                                // DbException is only printed, and the search still runs.
                                MDbManager.init().delete(SearchBean.class, WhereBuilder.b("paraValue", "=", searchBean.paraValue));
                                MDbManager.init().save(searchBean);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(BookListNewActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            // Rewrites the extras that onLoadData reads, so the reload uses the
                            // typed text. Searches from the box always send searchType "4" and
                            // termId "0", whatever values the screen was launched with.
                            getIntent().putExtra("keywords", et_search.getText().toString());
                            getIntent().putExtra("searchType", "4");
                            getIntent().putExtra("termId", "0");
                            // Restarts the controller's loading, the same call onCreate uses for
                            // the first load, so the list is refetched for the new query.
                            mListController.initData();
                        }
                        // Returning false leaves the event unconsumed, so the editor's default
                        // handling still runs.
                        return false;
                    }
                });

            }

            // A vertical, non-reversed list.
            LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layout);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // The adapter starts with an empty list; rows come only through the controller's
            // onRefreshUI calls.
            final BookInfoAdapter recommendAdapter = new BookInfoAdapter(new ArrayList<BookIntroduce>(), this);
            // The first id is chosen above per mode; the network-error layout is the same for
            // every mode.
            recommendAdapter.setEmptyAndErrorLayoutId(emptyId, R.layout.default_net_error_adapter);
            recommendAdapter.setOnRecyclerViewListener(new BaseRecyclerviewAdapter.OnRecyclerViewListener() {
                @Override
                public void onItemClick(View view, int position) {
                    startActivity(
                            new Intent(BookListNewActivity.this, BookInfoActivity.class).
                                    putExtra("bookId", recommendAdapter.getItem(position).ID));
                }

                @Override
                public boolean onItemLongClick(View view, int position) {
                    return false;
                }
            });

            listRefresh.setColorSchemeColors();
            listRefresh.setColorSchemeResources(
                    android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            recyclerView.setAdapter(recommendAdapter);

            mListController = new ListController<BookIntroduce>(this, listRefresh, recyclerView, recommendAdapter);
            mListController.setCallback(this);
            // Turns on the refresh spinner 30 ms after this point instead of immediately. The
            // request started by initData runs alongside it, and each HTTP callback turns the
            // spinner off again.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listRefresh.setRefreshing(true);
                }
            }, 30);
            // The first page is requested during onCreate, before the adapter is given the
            // controller.
            mListController.initData();
            recommendAdapter.setListController(mListController);


            // Only in search mode, tapping the empty-result view goes to login (with a toast) when
            // no user is stored, and otherwise goes to the screen for proposing a book.
            if (mActivityType == SEARCH_RESULT_LIST) {
                recommendAdapter.setEmptyDataOnClickListenner(new BookInfoAdapter.EmptyDataOnClickListenner() {
                    @Override
                    public void onClick() {
                        if (MApplication.mApplication.mUserBean == null) {
                            Toast.makeText(BookListNewActivity.this, R.string.logo_please, Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(BookListNewActivity.this, LoginActivity.class));

                        } else {
                            startActivity(new Intent(BookListNewActivity.this, LaunchBookActivity.class));
                        }
                    }
                });

            }
            // This listener replaces the one set earlier on the same adapter. It opens
            // BookInfoActivity with both the book's ID and its term_id.
            recommendAdapter.setOnRecyclerViewListener(new BaseRecyclerviewAdapter.OnRecyclerViewListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent();
                    intent.putExtra("bookId", recommendAdapter.getItem(position).ID);
                    intent.putExtra("term_id", recommendAdapter.getItem(position).term_id);
                    intent.setClass(BookListNewActivity.this, BookInfoActivity.class);
                    startActivity(intent);
                }

                @Override
                public boolean onItemLongClick(final View view, final int position) {
                    return false;
                }
            });
            // Search launches carry no "title" extra, so this sets null there; the title bar is
            // hidden in that mode anyway.
            title.setText(getIntent().getStringExtra("title"));
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });


        }

    }

    /**
     * Builds one page request from the Pager. Search and the four browse lists use different
     * actions, parameter names and result types, and the search branch returns early so the two
     * never mix.
     */
    @Override
    public void onLoadData(Pager pager) {
        // Search pages use "page_size", while the browse lists use "limit". For example, a Pager
        // at page 2 with size 10 sends page=2 and page_size=10 with action book_search.
        if (mActivityType == SEARCH_RESULT_LIST) {
            Map<String, Object> paras = new HashMap<>();
            paras.put("page", pager.pageNumber);
            paras.put("page_size", pager.pageSize);
            paras.put("type", getIntent().getStringExtra("searchType"));
            paras.put("term_id", getIntent().getStringExtra("termId"));
            paras.put("keywords", getIntent().getStringExtra("keywords"));
            HttpCore.post(
                    paras,
                    Conf.Url.GetUrLOfProdouct(),
                    "book_search",
                    new Callback.CommonCallback<GetBookRecommendListResult>() {
                        @Override
                        public void onSuccess(GetBookRecommendListResult result) {
                            listRefresh.setRefreshing(false);
                            // The server reports success as the string "1", compared
                            // case-insensitively. On any other value the server message is shown
                            // as a toast and the controller gets no callback.
                            if ("1".equalsIgnoreCase(result.result))
                                mListController.onRefreshUI(result.data);
                            else
                                Toast.makeText(BookListNewActivity.this, result.message, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            listRefresh.setRefreshing(false);
                            // A failed search passes null to the controller silently, while the
                            // browse lists also show the error message in a toast.
                            mListController.onRefreshUI(null);
                        }

                        @Override
                        public void onCancelled(CancelledException e) {
                            listRefresh.setRefreshing(false);
                        }

                        @Override
                        public void onFinished() {
                            listRefresh.setRefreshing(false);
                        }
                    }
            );
            return;
        }
        // index_invest is the default action. It serves the new, in-progress and finished lists,
        // which differ only in the optional "type" parameter; NEW_BOOK_LIST sends no type.
        String rec = "index_invest";
        Map<String, Object> paras = new HashMap<>();
        paras.put("page", pager.pageNumber);
        paras.put("limit", pager.pageSize);

        switch (mActivityType) {
            case NEW_BOOK_LIST:
                break;
            case MUING_BOOK_LIST:
                //正在译 0：译中  1：译完
                paras.put("type", "0");
                break;
            case Mu_FINISHED_LIST:
                paras.put("type", "1");
                break;
            case RECOMMEND_LIST:
                rec = "index_explore";
                paras.put("action", "book_favor");
                break;
        }
        HttpCore.post(
                paras,
                Conf.Url.GetUrLOfProdouct(),
                rec,
                new Callback.CommonCallback<GetMainFragmentMuResult>() {
                    @Override
                    public void onSuccess(GetMainFragmentMuResult result) {
                        listRefresh.setRefreshing(false);
                        // Every browse action returns the same result class, and each mode reads
                        // its own section of it: invest_new_book, invest_on, invest_over or
                        // book_fav.
                        if ("1".equalsIgnoreCase(result.result)) {
                            switch (mActivityType) {
                                case NEW_BOOK_LIST:
                                    mListController.onRefreshUI(result.data.invest_new_book.list);
                                    break;
                                case MUING_BOOK_LIST:
                                    // Marks in-progress items with type 1 so the adapter can tell
                                    // them apart. A null list skips the loop but is still passed
                                    // on.
                                    if (result.data.invest_on.list != null)
                                        for (BookIntroduce bookInfoModel :result.data.invest_on.list) {
                                            bookInfoModel.type=1;
                                        }
                                    mListController.onRefreshUI(result.data.invest_on.list);
                                    break;
                                case Mu_FINISHED_LIST:
                                    // Finished items are marked with type 2 before the list is
                                    // handed to the controller.
                                    if (result.data.invest_over.list != null)
                                        for (BookIntroduce bookInfoModel :result.data.invest_over.list) {
                                            bookInfoModel.type=2;
                                        }
                                    mListController.onRefreshUI(result.data.invest_over.list);
                                    break;
                                case RECOMMEND_LIST:
                                    mListController.onRefreshUI(result.data.book_fav.list);
                                    break;
                            }
                        } else
                            Toast.makeText(BookListNewActivity.this, result.message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        // Shows the throwable's message for a long toast, then hands null to the
                        // controller.
                        Toast.makeText(BookListNewActivity.this, throwable.getMessage(), Toast.LENGTH_LONG).show();
                        listRefresh.setRefreshing(false);
                        mListController.onRefreshUI(null);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                        listRefresh.setRefreshing(false);
                    }

                    // Every path ends here, so the spinner is always cleared even after success or
                    // cancellation.
                    @Override
                    public void onFinished() {
                        listRefresh.setRefreshing(false);
                    }
                }
        );
    }

    /**
     * Only reachable from the share icon, which exists only for the in-progress and finished
     * lists. Finished lists get different title and text, and the URL's type is the activity type
     * minus 2001, so 2001 gives type=0 and 2002 gives type=1.
     */
    private void share() {
        String title = "一起引进外文好书";
        String content = "募读想在这里，找到更多爱书的你们，分享最喜欢的外文书，期待你的加入。";// 分享内容
        if (mActivityType == Mu_FINISHED_LIST) {
            title = "分享未知的国外好书";
            content = "募读始终相信，爱书的你，都有分享并讲述关于自己与书的故事，期待你的加入。";
        }
        ShareSDKContr.showShare(this, title, content,
                Conf.Url.GetUrLPath(Conf.Url.HTTPURL_SHARE_BOOK_LIST) + "?type=" + (mActivityType - MUING_BOOK_LIST),
                Conf.Url.GetUrLPath(Conf.Url.HTTPURL_LOGO), null,null);
    }
}
