/*
 * Shows a paged, pull-to-refresh list of books in one of four modes (recommended, search results,
 * category, or the user's supported books), chosen by the "type" extra that one of the static
 * launch methods writes. onCreate turns the intent extras into a mode-specific request key and
 * query map, then wires a RecyclerView, a SwipyRefreshLayout and a ListController, which calls
 * back into onLoadData for each page. onLoadData merges the page numbers with the stored query
 * map, posts the request, derives each book's display type from its muInfo status and hands the
 * rows back to the controller. The inner RecommendAdapter binds BookIntroduce rows, including a
 * support-progress bar and up to five tag chips, and handles the empty and network-error rows its
 * base class provides.
 */
package com.dorraria.mudu.activity.book;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.dorraria.mudu.Conf;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.loginRegist.LoginActivity;
import com.dorraria.mudu.activity.user.LaunchBookActivity;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.baseelement.BaseRecyclerviewAdapter;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.bean.BookIntroduce;
import com.dorraria.mudu.http.bean.PersonalMsgBean;
import com.dorraria.mudu.http.result.GetBookRecommendListResult;
import com.dorraria.mudu.utils.CommonUtils;
import com.dorraria.mudu.utils.ListController;
import com.dorraria.mudu.utils.Pager;
import com.dorraria.mudu.widget.FlowTagView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.book_recommend_activity)
public class BookListActivity extends BaseActivity implements ListController.Callback<PersonalMsgBean> {

    /**
     * Mode codes are written under the "type" extra by the launch methods and read back in
     * onCreate; any other value, including the -1 default, matches no setup branch.
     */
    public static final int RECOMMEND_BOOK_LIST = 1000;    //推荐的书籍列表
    public static final int SEARCH_BOOK_LIST = 1001;    //搜素结果列表
    public static final int CATEGORY_LIST = 1002;    //图书类型分类列表
    public static final int MY_MU_LIST = 1003;    //我要母语列表（前支持的图书列表）

    @ViewInject(R.id.recommend_list)
    private RecyclerView recyclerView;
    @ViewInject(R.id.recommend_list_refresh)
    private SwipyRefreshLayout listRefresh;

    /**
     * Holds one of the four mode codes above; it is also read later by the item-click handler and
     * the adapter's empty view, so it must be set before the list loads.
     */
    private int mActivityType;    //活动类型，是从哪个页面过来的（推荐的书籍列表，搜素结果列表，图书类型分类列表）
    private ListController<BookIntroduce> mListController;
    /**
     * Set in onCreate for every known mode and passed to HttpCore.post together with the product
     * URL on every page request.
     */
    private String rec;
    /**
     * Extra request fields merged into every page request; it stays null in MY_MU_LIST mode, so
     * that mode sends only the page fields.
     */
    private Map<String, Object> queryParams = null;

    /**
     * termId is optional: when it is null no "term_id" extra is written, and onCreate then stores
     * a null "term_id" in the query map.
     */
    public static void launchRecommend(Context context, String ID,String termId) {
        Intent intent = new Intent();
        intent.putExtra("type", RECOMMEND_BOOK_LIST);
        intent.putExtra("title", context.getString(R.string.book_recommend));
        intent.putExtra("ID", ID);
        if(termId != null){
            intent.putExtra("term_id", termId);
        }
        intent.setClass(context, BookListActivity.class);
        context.startActivity(intent);
    }

    /**
     * The search text travels under "searchPara" and is sent as the "s" request field.
     */
    public static void launchSearch(Context context, String searchParas) {
        Intent intent = new Intent();
        intent.putExtra("type", SEARCH_BOOK_LIST);
        intent.putExtra("title", "搜索结果");
        intent.putExtra("searchPara", searchParas);
        intent.setClass(context, BookListActivity.class);
        context.startActivity(intent);
    }

    /**
     * The category name becomes the screen title, while categoryId and categoryType become the
     * "term_id" and "type" request fields.
     */
    public static void launchCategory(Context context, String categoryType, String category, String categoryId) {
        Intent intent = new Intent();
        intent.putExtra("type", CATEGORY_LIST);
        intent.putExtra("categoryType", categoryType);
        intent.putExtra("title", category);
        intent.putExtra("categoryId", categoryId);
        intent.setClass(context, BookListActivity.class);
        context.startActivity(intent);
    }

    /**
     * No title extra is written, so the title text is set to null in onCreate.
     */
    public static void launchMyMuBooks(Context context) {
        Intent intent = new Intent();
        intent.putExtra("type", MY_MU_LIST);
        intent.setClass(context, BookListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default empty-list layout; only search mode swaps it for the search-specific empty
        // view, whose image opens login or book-launch.
        int emptyLayoutId = R.layout.default_empty_data_adapter;
        mActivityType = getIntent().getIntExtra("type", -1);
        switch (mActivityType) {
            // Reached when the activity was started without a "type" extra; finish() only
            // schedules closing, so the setup below still runs.
            case -1:
                finish();
                break;
            case RECOMMEND_BOOK_LIST:
                rec = "book_list";
                queryParams = new HashMap<>();
                queryParams.put("type", "book_rec");
                queryParams.put("term_id", getIntent().getStringExtra("term_id"));
                break;
            case SEARCH_BOOK_LIST:
                rec = "s";
                queryParams = new HashMap<>();
                queryParams.put("s", getIntent().getStringExtra("searchPara"));
                emptyLayoutId = R.layout.item_empty_search;
                break;
            case CATEGORY_LIST:
                rec = "book_list";
                queryParams = new HashMap<>();
                queryParams.put("term_id", getIntent().getStringExtra("categoryId"));
                queryParams.put("type", getIntent().getStringExtra("categoryType"));

                break;
            case MY_MU_LIST:
                rec = "book_order";
                break;
        }

        LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with an empty list; rows arrive only through
        // ListController.onRefreshUI once onLoadData gets a response.
        BookInfoAdapter recommendAdapter = new BookInfoAdapter(new ArrayList<BookIntroduce>(), this);
        recommendAdapter.setEmptyAndErrorLayoutId(emptyLayoutId, R.layout.default_net_error_adapter);    //搜索没内容时与正常列表显示的图不同
        recommendAdapter.setOnRecyclerViewListener(new BaseRecyclerviewAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(View view, int position) {
                startActivity(new Intent(BookListActivity.this, BookInfoActivity.class).putExtra("bookId", recommendAdapter.getItem(position).ID));
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        listRefresh.setColorSchemeColors();
        listRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        recyclerView.setAdapter(recommendAdapter);
        // The controller is created after the adapter is attached and the callback is registered
        // before initData, because initData starts the first load through onLoadData.
        mListController = new ListController<>(this, listRefresh, recyclerView, recommendAdapter);
        mListController.setCallback(this);
        mListController.initData();
        recommendAdapter.setListController(mListController);
        // Opens the book detail page with the tapped book's ID and term_id; in MY_MU_LIST mode it
        // also marks the launch as coming from the supported-books list.
        recommendAdapter.setOnRecyclerViewListener(new BaseRecyclerviewAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                intent.putExtra("bookId", recommendAdapter.getItem(position).ID);
                intent.putExtra("term_id", recommendAdapter.getItem(position).term_id);
                if (mActivityType == MY_MU_LIST) {
                    intent.putExtra("fromSupport", true);
                }
                intent.setClass(BookListActivity.this, BookInfoActivity.class);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });

        title.setText(getIntent().getStringExtra("title"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onLoadData(final Pager pager) {
        Map<String, Object> paras = new HashMap<>();
        paras.put("page", "" + pager.pageNumber);
        paras.put("page_size", "" + pager.pageSize);
        if (queryParams != null) {
            paras.putAll(queryParams);
        }

        HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), rec, new org.xutils.common.Callback.CommonCallback<GetBookRecommendListResult>() {
            @Override
            public void onSuccess(GetBookRecommendListResult result) {
                // The spinner is stopped in every callback, so it clears whether the request
                // succeeds, fails or is cancelled.
                listRefresh.setRefreshing(false);
                // Only a result code of "1" (any letter case) counts as success; otherwise the
                // server message is toasted and the controller gets no new rows.
                if ("1".equalsIgnoreCase(result.result)) {
                    // A missing data array becomes an empty list, so the loop below is safe and
                    // the controller receives an empty page rather than null.
                    if (result.data == null) {
                        result.data = new ArrayList<BookIntroduce>();
                    }
                    // Derives each row's type from its support info: no muInfo gives 0, status "1"
                    // gives 1, and any other non-empty status except "0" gives 2, e.g. status "3"
                    // gives 2.
                    for (BookIntroduce bean : result.data) {
                        if (bean.muInfo == null) {
                            bean.type = 0;
                        } else {
                            // An empty or "0" status leaves the type untouched
                            if (!TextUtils.isEmpty(bean.muInfo.status) && !bean.muInfo.status.equals("0")) {
                                if (bean.muInfo.status.equals("1")) {
                                    bean.type = 1;
                                } else {
                                    bean.type = 2;
                                }
                            }
                        }
                    }
                    mListController.onRefreshUI(result.data);
                } else {
                    Toast.makeText(BookListActivity.this, result.message, Toast.LENGTH_SHORT).show();

                }


            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                listRefresh.setRefreshing(false);
                // Passing null lets the controller handle the failure; the adapter then has its
                // isNetError state for the retry row.
                mListController.onRefreshUI(null);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
                listRefresh.setRefreshing(false);
            }

            @Override
            public void onFinished() {
                listRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * List adapter for book rows, built on BaseRecyclerviewAdapter, which supplies the empty and
     * network-error rows and the isEmpty and isNetError flags checked below.
     */
    public class RecommendAdapter extends BaseRecyclerviewAdapter<BookIntroduce> {

        private Context context;

        public RecommendAdapter(ArrayList<BookIntroduce> list, Context context) {
            super(list, context);
            // Turns on the base class's entry animation and sets ANIMATED_ITEMS_COUNT to 7.
            isAnim = true;
            ANIMATED_ITEMS_COUNT = 7;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // The base class is asked first; a non-null holder (such as an empty or error row) is
            // used as is, otherwise a normal book row is inflated.
            if (super.onCreateViewHolder(parent, viewType) != null) {
                holder = super.onCreateViewHolder(parent, viewType);
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.item_recommend_adapter, parent, false);
                holder = new RecommendViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The base bind runs first for every row; book data is bound only when the list is
            // neither empty nor in the error state.
            super.onBindViewHolder(holder, position);
            if (!isNetError && !isEmpty) {
                final BookIntroduce bookInfo = getItem(position);
                final RecommendViewHolder viewHolder = (RecommendViewHolder) holder;
                viewHolder.image.setImageURI(Uri.parse(TextUtils.isEmpty(bookInfo.imageUrl) ? "res://com.dorraria.mudu/" + R.mipmap.default_book_cover : bookInfo.imageUrl));
                // Titles longer than 30 characters are cut to their first 30 and given "...", so a
                // 35-character title shows as 33 characters.
                if (bookInfo.title.length() > 30) {
                    viewHolder.title.setText(bookInfo.title.substring(0, 30) + "...");
                } else {
                    viewHolder.title.setText(bookInfo.title);
                }
                viewHolder.type.setText(bookInfo.term_name);
                viewHolder.content.setText(bookInfo.bookIntroContent);
                viewHolder.author.setText(bookInfo.author);
                // The score source text is followed by the score in bold teal, rendered from the
                // HTML string.
                viewHolder.score.setText(Html.fromHtml(bookInfo.scoreSource + "<B><font font-weight='bold' color='#72c0b2'>" + bookInfo.score + "</font><B>"));

                // Both support views are hidden first because holders are reused; they are shown
                // again only for books that carry muInfo.
                viewHolder.fl_progress.setVisibility(View.GONE); //隐藏支持进度条
                viewHolder.tv_people.setVisibility(View.GONE); //隐藏支持人数
                if (bookInfo.muInfo != null) {
                    viewHolder.fl_progress.setVisibility(View.VISIBLE); //显示支持进度条
                    viewHolder.tv_people.setVisibility(View.VISIBLE); //显示支持人数
                    viewHolder.tv_people.setText(Html.fromHtml(String.format(getResources().getString(R.string.tv_people), bookInfo.muInfo.support)));
                    // The resize is posted so it runs after layout, when the grey view has a
                    // measured width to scale from.
                    viewHolder.view_grey.post(new Runnable() {
                        @Override
                        public void run() {
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.view_grey.getLayoutParams();
                            int measuredWidth = viewHolder.view_grey.getMeasuredWidth();
                            // The grey overlay keeps the share of the width that is not yet
                            // supported: a measured width of 200 px at progress 40 becomes 200 ×
                            // (1 − 0.40) = 120 px.
                            layoutParams.width = (int) (measuredWidth * (1 - Float.valueOf(bookInfo.muInfo.progress) * 0.01));
                            viewHolder.view_grey.setLayoutParams(layoutParams);
                        }
                    });
                }
                initTypeViews(context, viewHolder.flowView, bookInfo);
            } else {
                // The retry row restarts loading from the first page through the controller.
                if (isNetError) {
                    NetErrorViewHolder netErrorViewHolder = (NetErrorViewHolder) holder;
                    netErrorViewHolder.tv_refresh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListController.initData();
                        }
                    });
                }
                if (isEmpty) {
                    EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                    // In search mode the empty image sends logged-out users to login with a toast
                    // and logged-in users to the book-launch screen; other modes only show the
                    // generic empty-data text.
                    if (mActivityType == BookListActivity.SEARCH_BOOK_LIST) {
                        emptyViewHolder.img_error.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!hasLogin()) {
                                    Toast.makeText(BookListActivity.this, R.string.logo_please, Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(BookListActivity.this, LoginActivity.class));
                                } else {
                                    startActivity(new Intent(BookListActivity.this, LaunchBookActivity.class));
                                }
                            }
                        });
                    } else {
                        emptyViewHolder.tv_notice1.setText(R.string.empty_data);
                    }
                }
            }

        }

        /**
         * Rebuilds the tag chips from scratch, since the FlowTagView may still hold chips from the
         * book it showed before.
         */
        private void initTypeViews(Context context, FlowTagView flowView, BookIntroduce bookInfo) {
            flowView.removeAllViews();
            // Each chip is 14 dp high with 2.5 dp left, right and bottom margins, converted to
            // pixels for this screen's density.
            FlowTagView.MarginLayoutParams lp = new FlowTagView.MarginLayoutParams(FlowTagView.LayoutParams.WRAP_CONTENT, CommonUtils.dip2px(context, 14f));
            lp.leftMargin = CommonUtils.dip2px(context, 2.5f);
            lp.rightMargin = CommonUtils.dip2px(context, 2.5f);
            lp.bottomMargin = CommonUtils.dip2px(context, 2.5f);
            // Stops after index 4, so at most five tags are shown; a book with eight tags shows
            // only its first five.
            for (int i = 0; i < bookInfo.tag.size(); i++) {
                if (i > 4) {
                    break;
                }
                TextView view = new TextView(context);
                view.setText(bookInfo.tag.get(i).term_name);
                view.setTextColor(getResources().getColor(R.color.color_grey_c8));
                view.setGravity(Gravity.CENTER);
                view.setTextSize(10);
                view.getPaint().setFakeBoldText(true);
                view.setPadding(CommonUtils.dip2px(context, 8), 0, CommonUtils.dip2px(context, 8), 0);
                view.setBackgroundResource(R.drawable.shape_list_type_bg_color);
                flowView.addView(view, lp);
            }
        }

        /**
         * Caches the child views of one book row so binding does not repeat findViewById calls.
         */
        private class RecommendViewHolder extends RecyclerView.ViewHolder {

            private SimpleDraweeView image;
            private TextView title;
            private TextView type;
            private TextView content;
            private TextView author;
            private TextView score;
            private FlowTagView flowView;
            private FrameLayout fl_progress;
            private View view_grey;
            private TextView tv_people;

            public RecommendViewHolder(View itemView) {
                super(itemView);
                image = (SimpleDraweeView) itemView.findViewById(R.id.recommend_image_iv);
                title = (TextView) itemView.findViewById(R.id.recommend_book_title);
                type = (TextView) itemView.findViewById(R.id.recommend_book_type);
                content = (TextView) itemView.findViewById(R.id.recommend_book_content);
                author = (TextView) itemView.findViewById(R.id.recommend_book_author);
                score = (TextView) itemView.findViewById(R.id.recommend_book_score_text);

                fl_progress = (FrameLayout) itemView.findViewById(R.id.fl_progress);
                view_grey = itemView.findViewById(R.id.view_grey);
                tv_people = (TextView) itemView.findViewById(R.id.tv_people);

                flowView = (FlowTagView) itemView.findViewById(R.id.recommend_book_flowView);
            }
        }
    }
}
