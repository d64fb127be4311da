/*
 * Shows one of two library tabs as a vertical RecyclerView of mixed rows: single books, an image
 * banner, a paged book carousel, horizontal book strips, a tag strip and image cards. Each row is
 * a BookIntroduce whose viewType picks its layout. ListController drives paging: it calls
 * onLoadData with a Pager, the fragment posts page and limit with an action chosen by mPageType,
 * and it passes the built rows, or null on error, back through onRefreshUI. On page one the
 * reply's header sections are wrapped in synthetic rows and put in front. The nested adapters
 * write scroll and page positions back into the row beans, and the carousel and book strip rows
 * restore them when rebound.
 */
package com.dorraria.mudu.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorletec.jfk.utils.JLogUtils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.tendcloud.tenddata.TCAgent;
import com.dorraria.mudu.Conf;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.WebActivity;
import com.dorraria.mudu.activity.book.BookInfoActivity;
import com.dorraria.mudu.activity.book.BookListNewActivity;
import com.dorraria.mudu.baseelement.BaseFragment;
import com.dorraria.mudu.baseelement.BaseRecyclerviewAdapter;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.bean.BookIntroduce;
import com.dorraria.mudu.http.bean.ImageBean;
import com.dorraria.mudu.http.bean.TypeTag;
import com.dorraria.mudu.http.result.GetMainFragmentMuResult;
import com.dorraria.mudu.http.result.GetTagListResult;
import com.dorraria.mudu.utils.CommonUtils;
import com.dorraria.mudu.utils.DeviceInfoUtil;
import com.dorraria.mudu.utils.ListController;
import com.dorraria.mudu.utils.Pager;
import com.dorraria.mudu.utils.TextUtil;
import com.dorraria.mudu.widget.BannerView.CircleFlowIndicator;
import com.dorraria.mudu.widget.BannerView.ViewFlow;
import com.dorraria.mudu.widget.CustomRecyclerView;
import com.dorraria.mudu.widget.FlowTagView;
import com.dorraria.mudu.widget.SimpleIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

/**
 * 主界面书库
 */
public class MainViewPagerFragment extends BaseFragment implements ListController.Callback<BookIntroduce> {

    /**
     * Main list adapter, also handed to ListController. refreshTags edits its tag row in place.
     */
    private MainRecycleAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * Assigned in onViewCreated only after the delayed spinner runnable is posted. The runnable
     * depends on the field being set by the time it runs.
     */
    private SwipyRefreshLayout swipyRefreshLayout;
    /**
     * initData starts a load, and the controller then calls back into onLoadData. The
     * network-error row's retry button calls initData again.
     */
    private ListController<BookIntroduce> mListController;
    /**
     * Values for mPageType. 0 requests the index_invest action and 1 the index_explore action. The
     * value also decides which header rows are built, which see-all text is shown and which list
     * screen opens.
     */
    public static final int PAGE_TYPE_MU = 0;
    public static final int PAGE_TYPE_FIND = 1;
    /**
     * Defaults to PAGE_TYPE_MU. It is saved and restored under the key PageType, so a recreated
     * fragment keeps its tab.
     */
    private int mPageType;
    /**
     * Status bar height in pixels. The touch listener compares the search bar's on-screen y with
     * this value to decide whether pull-to-refresh is allowed.
     */
    public int imgDefaultY;


    /**
     * Call this before the first load, because onLoadData and every bind read mPageType. A later
     * change only affects later requests and binds.
     */
    public void setPageType(int pageType) {
        mPageType = pageType;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored so onViewCreated can take the tab back after the fragment is recreated.
        outState.putInt("PageType", mPageType);
        super.onSaveInstanceState(outState);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the shared list layout. The recycler view and the swipe layout inside it are
        // looked up in onViewCreated.
        return inflater.inflate(R.layout.common_list_fragment, container, false);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Logs an analytics event each time the view is built.
        TCAgent.onEvent(getActivity(), "书库页面加载");

        // A restored fragment only reads back its page type. A fresh one also shows the refresh
        // spinner while the first page loads.
        if (savedInstanceState != null) {
            mPageType = savedInstanceState.getInt("PageType");
        } else {
            // The 50 ms delay makes the runnable run after onViewCreated has returned. By then
            // swipyRefreshLayout, which is assigned further down, is no longer null.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    swipyRefreshLayout.setRefreshing(true);
                }
            }, 50);
        }

        // Measured once per view creation. The touch listener below uses it as the threshold.
        imgDefaultY = DeviceInfoUtil.getStatusHeight(getActivity());

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        final LinearLayoutManager layout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(layout);

        // Starts with an empty list. The empty and network-error layouts must be set before the
        // adapter is attached, because the base adapter draws them in place of rows.
        mAdapter = new MainRecycleAdapter(new ArrayList<BookIntroduce>());

        mAdapter.setEmptyAndErrorLayoutId(R.layout.default_empty_data_adapter, R.layout.default_net_error_adapter);
        mAdapter.setOnRecyclerViewListener(new BaseRecyclerviewAdapter.OnRecyclerViewListener() {

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }

            @Override
            public void onItemClick(View view, int position) {
                JLogUtils.d("XXXXXXX", "onItemClick:" + position);
                // The bean at the tapped position, read before either switch. Type 0 opens the
                // book detail screen with the bean's ID. Type 5 opens its ImageBean in
                // WebActivity. Other types ignore whole-row taps and react through their own inner
                // views.
                BookIntroduce bean = mAdapter.getItem(position);
                switch (mAdapter.getItemViewType(position)) {
                    case 0:
                        startActivity(new Intent(getActivity(), BookInfoActivity.class).putExtra("bookId",
                                bean.ID));
                        break;

                }

                switch (mAdapter.getItemViewType(position)) {
                    case 5:
                        // Type 5 rows carry their ImageBean in obj, set when the reply is parsed
                        // in onLoadData.
                        ImageBean imgBean = (ImageBean) bean.obj;
                        WebActivity.launch(getActivity(), imgBean.title, imgBean.url);
                        break;
                }

            }

        });

        // Attached before the swipe layout is set up and before ListController takes the adapter.
        recyclerView.setAdapter(mAdapter);

        swipyRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyRefresh);

        // Both the top and the bottom direction only stop the spinner. This listener starts no
        // load itself.
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP) {
                    swipyRefreshLayout.setRefreshing(false);
                } else if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.BOTTOM) {
                    swipyRefreshLayout.setRefreshing(false);
                }

            }
        });

        //仅在列表滚动到顶部时允许下拉刷新
        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Past the third row, pull-to-refresh stays enabled. While row 0, 1 or 2 is the
                // first visible row, the activity's search bar position decides instead.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int currentPosition = linearLayoutManager.findFirstVisibleItemPosition();
                if (currentPosition > 2) {
                    swipyRefreshLayout.setEnabled(true);
                } else {
                    FrameLayout topImg = (FrameLayout) getActivity().findViewById(R.id.fl_search);
                    int[] location = new int[2];
                    topImg.getLocationOnScreen(location);
                    // Enabled only while the bar's top is at or below the status bar height.
                    // Example: status height 72 and bar y 40 gives disabled, because the header
                    // has been pushed up. Bar y 72 gives enabled.
                    swipyRefreshLayout.setEnabled(location[1] < imgDefaultY ? false : true);
                }
                // Returning false leaves every touch for the list to scroll normally.
                return false;
            }
        });


        // Created last, after the adapter and the swipe layout exist, since it takes both.
        // initData triggers the first onLoadData.
        mListController = new ListController<BookIntroduce>(getActivity(), swipyRefreshLayout, recyclerView, mAdapter);
        mListController.setCallback(this);
        mListController.initData();

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadData(final Pager pager) {
        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("page", pager.pageNumber);
        paras.put("limit", pager.pageSize);

        // Both tabs post to the same product URL. Only the action string differs, chosen by
        // mPageType.
        HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), mPageType == PAGE_TYPE_MU ? "index_invest" : "index_explore",
                new Callback.CommonCallback<GetMainFragmentMuResult>() {

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                        // A cancelled request only clears the spinner and does not call
                        // onRefreshUI.
                        swipyRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        JLogUtils.d("XXXXXXX", "onError  => " + ex.getMessage());
                        // Passes null to onRefreshUI in place of a list after stopping the
                        // spinner.
                        swipyRefreshLayout.setRefreshing(false);
                        mListController.onRefreshUI(null);
                    }

                    @Override
                    public void onFinished() {
                        // Runs after success or failure, so the spinner is cleared on every
                        // completion path.
                        swipyRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(GetMainFragmentMuResult result) {

                        swipyRefreshLayout.setRefreshing(false);
                        // A fragment that left its activity before the reply has no search bar
                        // or context for a toast.
                        if (getActivity() == null) return;
                        // A result of "1", compared case-insensitively, means success. Any other
                        // value shows the server message in a long toast, and onRefreshUI is not
                        // called.
                        if ("1".equalsIgnoreCase(result.result)) {

                            ArrayList<BookIntroduce> list;
                            if (mPageType == PAGE_TYPE_MU) {
                                // The MU tab's plain rows are the new-book list from the reply.
                                // Header rows are added to that same list object.
                                list = result.data.invest_new_book.list;

                                // On page 1 the activity's search bar text becomes the hot_search
                                // string, a space and the hot words, or nothing when hotwords is
                                // empty. Each header row is inserted at index 0, so the last one
                                // inserted comes first. The final order is banner (1), ongoing
                                // carousel (2), finished strip (3), then the new books. A null or
                                // empty section is skipped; with no banner the list starts at the
                                // carousel.
                                if (pager.pageNumber == 1) {

                                    ((TextView) getActivity().findViewById(R.id.tv_search)).setText(getString(R.string
                                            .hot_search) + " " + (TextUtils
                                            .isEmpty(result.data.hotwords) ? "" : result.data.hotwords));

                                    if (result.data.invest_over != null && result.data.invest_over.list.size() > 0) {
                                        // A synthetic row: viewType 3 draws list as a horizontal
                                        // strip, and bookCount fills its see-all button.
                                        BookIntroduce bookIntroduce = new BookIntroduce();
                                        bookIntroduce.viewType = 3;
                                        bookIntroduce.list = result.data.invest_over.list;
                                        bookIntroduce.bookCount = result.data.invest_over.count;
                                        for (BookIntroduce intro : bookIntroduce.list) {
                                            // The finished badge is drawn by HorizontalBookAdapter
                                            // as the state icon. Books without it keep
                                            // muStateResId 0, which hides the icon.
                                            intro.muStateResId = R.mipmap.icon_mu_finished;
                                        }
                                        list.add(0, bookIntroduce);
                                    }

                                    if (result.data.invest_on != null && result.data.invest_on.list.size() > 0) {
                                        BookIntroduce bookViewPager = new BookIntroduce();
                                        // viewType 2 becomes the paged carousel. The case 2 bind
                                        // reads list for the pages and bookCount for its button.
                                        bookViewPager.viewType = 2;
                                        bookViewPager.list = result.data.invest_on.list;
                                        bookViewPager.bookCount = result.data.invest_on.count;
                                        list.add(0, bookViewPager);
                                    }

                                    if (result.data.banner != null && result.data.banner.size() > 0) {
                                        BookIntroduce imgBanner = new BookIntroduce();
                                        // viewType 1 is the auto-scrolling banner. Only imgList is
                                        // filled for this row.
                                        imgBanner.viewType = 1;
                                        imgBanner.imgList = result.data.banner;
                                        list.add(0, imgBanner);
                                    }


                                }
                            } else {
                                // In the FIND tab, each banner_recommend image becomes its own
                                // viewType 5 row. This happens on every page, so these image cards
                                // are the tab's plain rows.
                                ArrayList<BookIntroduce> recommendList = new ArrayList<BookIntroduce>();
                                if (result.data.banner_recommend != null) {
                                    for (ImageBean imgBean : result.data.banner_recommend) {
                                        BookIntroduce bookInfo = new BookIntroduce();
                                        bookInfo.obj = imgBean;
                                        bookInfo.viewType = 5;
                                        recommendList.add(bookInfo);
                                    }
                                }
                                list = recommendList;
                                // FIND header order after the inserts at index 0: banner (1), tag
                                // strip (4), favourites strip (3), then the image cards. Each
                                // section is skipped when null or empty.
                                if (pager.pageNumber == 1) {
                                    if (list == null) list = new ArrayList<BookIntroduce>();

                                    if (result.data.book_fav.list != null && result.data.book_fav.list.size() > 0) {
                                        BookIntroduce bookIntroduce = new BookIntroduce();
                                        bookIntroduce.viewType = 3;
                                        bookIntroduce.list = result.data.book_fav.list;
                                        bookIntroduce.bookCount = result.data.book_fav.count;
                                        // Gives this strip a title image in place of the layout's
                                        // default. MU strips leave it at 0, and the bind then
                                        // leaves the image view untouched.
                                        bookIntroduce.titleImgResId = R.mipmap.icon_title_all_want_see;
                                        list.add(0, bookIntroduce);
                                    }

                                    if (result.data.tag != null && result.data.tag.size() > 0) {
                                        BookIntroduce bookViewPager = new BookIntroduce();
                                        // viewType 4 is the tag strip. refreshTags later swaps its
                                        // tag list in place.
                                        bookViewPager.viewType = 4;
                                        bookViewPager.tag = result.data.tag;
                                        list.add(0, bookViewPager);
                                    }

                                    if (result.data.banner != null && result.data.banner.size() > 0) {
                                        BookIntroduce imgBanner = new BookIntroduce();
                                        imgBanner.viewType = 1;
                                        imgBanner.imgList = result.data.banner;
                                        list.add(0, imgBanner);
                                    }

                                }
                            }

                            // Hands this page's rows to ListController. On page 1 these include
                            // the header rows built above.
                            mListController.onRefreshUI(list);
                        } else {
                            Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Asks for a new set of tags and passes the ids now on screen as except, for example "3,7,9".
     * An empty id string sends no except key. On success it replaces the tag list of the first
     * viewType 4 row and rebinds only that row.
     */
    private void refreshTags(String currentIds) {
        Map<String, Object> paras = new HashMap<>();
        paras.put("action", "post_tag_refresh");
        if (!TextUtils.isEmpty(currentIds)) {
            paras.put("except", currentIds);
        }

        HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), "index_explore", new Callback.CommonCallback<GetTagListResult>() {

            @Override
            public void onSuccess(GetTagListResult result) {
                if ("1".equalsIgnoreCase(result.result)) {
                    // A reply with no tags, or an adapter with no items, leaves the list as it is.
                    if (result.data.tag != null && result.data.tag.size() > 0 && mAdapter.getItemCount() > 0) {
                        int tagBeanIndex = -1;
                        // Linear scan for the first tag row. The FIND tab builds at most one per
                        // page-one load.
                        for (int i = 0; i < mAdapter.getItemCount(); i++) {
                            if (mAdapter.getItem(i).viewType == 4) {
                                tagBeanIndex = i;
                                break;
                            }
                        }

                        if (tagBeanIndex >= 0) {
                            mAdapter.getItem(tagBeanIndex).tag = result.data.tag;
                            // notifyItemChanged re-runs case 4 of onBindViewHolder, which builds a
                            // new HorizontalTagAdapter from the replaced list.
                            mAdapter.notifyItemChanged(tagBeanIndex);
                        }

                    }
                } else {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged, so the tag row keeps its old tags.
                JLogUtils.d("XXXXXXX", "refreshTags onError  => " + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Adapter for the main list. Negative view types belong to the base adapter's empty and error
     * rows, and non-negative ones come from each bean's viewType field.
     */
    private class MainRecycleAdapter extends BaseRecyclerviewAdapter<BookIntroduce> {

        public MainRecycleAdapter(ArrayList<BookIntroduce> list) {
            super(list, getActivity());
            // Sets the base class list field, which onBindViewHolder and getItemViewType below
            // read.
            mList = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // The base adapter is asked first and returns a holder for its own special types. Only
            // when it returns null does the switch pick a layout by viewType, and an unknown value
            // gets a blank item_unknown row.
            if (super.onCreateViewHolder(parent, viewType) != null)
                holder = super.onCreateViewHolder(parent, viewType);
            else
                switch (viewType) {
                    case 0:
                        View bookView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                                .item_main_fragment_single_book_adapter, parent, false);
                        holder = new BookViewHolder(bookView);
                        break;
                    case 1:
                        View viewBanner = LayoutInflater.from(parent.getContext()).inflate(R.layout
                                .item_main_fragment_image_pager_adapter, parent, false);
                        holder = new ImageBannerViewHolder(viewBanner);
                        break;
                    case 2:
                        View viewBookPager = LayoutInflater.from(parent.getContext()).inflate(R.layout
                                .item_main_fragment_book_pager_adapter, parent, false);
                        holder = new BookViewPagerViewHolder(viewBookPager);
                        break;
                    case 3:
                        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                                .item_main_fragment_horizontal_list_adapter, parent, false);
                        holder = new ListViewHolder(view);
                        break;

                    case 4:
                        View tagsview = LayoutInflater.from(parent.getContext()).inflate(R.layout
                                .item_main_fragment_horizontal_tag_list_adapter, parent, false);
                        holder = new TagsListViewHolder(tagsview);
                        break;

                    case 5:
                        View imgView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                                .item_main_fragment_single_image_adapter, parent, false);
                        holder = new ImageViewHolder(imgView);
                        break;

                    default:
                        View unknownView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                                .item_unknown, parent, false);
                        holder = new UnknownViewHolder(unknownView);
                        break;
                }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The base bind runs first. When it flags a network error or an empty state, the
            // position holds that special row and no bean is read.
            super.onBindViewHolder(holder, position);

            if (isNetError || isEmpty) {
                if (isNetError) {
                    NetErrorViewHolder netErrorViewHolder = (NetErrorViewHolder) holder;
                    netErrorViewHolder.tv_refresh.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Retry reloads through ListController from the start, the same entry
                            // point as the first load.
                            if (mListController != null)
                                mListController.initData();
                        }
                    });
                }

                if (isEmpty) {
                    ((EmptyViewHolder) holder).tv_notice1.setText(R.string.empty_data);
                }

            } else {

                // The row bean. Listeners created below capture it, so they write positions back
                // to the bean this holder shows now.
                final BookIntroduce bean = mList.get(position);
                switch (getItemViewType(position)) {
                    case 0: {
                        final BookViewHolder singleBook = (BookViewHolder) holder;

                        // The section title shows only on a book that follows a row of another
                        // type. Example: [banner, carousel, strip, book, book] shows it at index 3
                        // only. A book at index 0 never shows it.
                        singleBook.fl_title.setVisibility(position > 0 && mList.get(position - 1).viewType != 0 ? View.VISIBLE : View.GONE);
                        singleBook.image.setImageURI(Uri.parse(TextUtils.isEmpty(bean.imageUrl) ? "res://com.dorraria.mudu/" + R.mipmap.default_book_cover : bean.imageUrl));

                        // Prefixes the author with the first letter of the source language in
                        // brackets. For example, "French" gives "[F]". An empty language adds
                        // nothing.
                        String language = TextUtils.isEmpty(bean.Source_language) ? "" : "[" + bean.Source_language.substring(0, 1) + "]";
                        singleBook.author.setText(language + bean.author);

                        //约定显示的长度，多余的自动打点显示
                        singleBook.title.setText(TextUtil.truncate2(bean.title, 10, "..."));
                        if (TextUtils.isEmpty(bean.term_name)) {
                            singleBook.type.setVisibility(View.GONE);
                        } else {
                            singleBook.type.setVisibility(View.VISIBLE);
                            singleBook.type.setText(bean.term_name);
                        }
                        singleBook.content.setText(bean.bookIntroContent);

                        // INVISIBLE rather than GONE keeps the tag area's space, so rows with and
                        // without tags stay the same height.
                        if (bean.tag == null || bean.tag.size() == 0) {
                            singleBook.flowView.setVisibility(View.INVISIBLE);
                        } else {
                            singleBook.flowView.setVisibility(View.VISIBLE);
                            // Old tag views are removed because a recycled holder may still show
                            // another book's tags.
                            singleBook.flowView.removeAllViews();
                            // One shared params object is used for every tag view: 15 dp tall,
                            // with a 7.5 dp right margin.
                            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(LinearLayout
                                    .LayoutParams.WRAP_CONTENT, CommonUtils.dip2px(getActivity(), 15));
                            lp.rightMargin = CommonUtils.dip2px(getActivity(), 7.5f);
                            // Shows at most three tags. With five tags, only indexes 0, 1 and 2
                            // are added.
                            for (int i = 0; i < bean.tag.size() && i <= 2; i++) {
                                TextView view = new TextView(getActivity());
                                view.setText(bean.tag.get(i).term_name);
                                view.setTextColor(Color.parseColor("#867d78"));
                                view.setGravity(Gravity.CENTER);
                                view.setTextSize(10.0f);
                                view.getPaint().setFakeBoldText(true);
                                view.setPadding(CommonUtils.dip2px(getActivity(), 6), 0, CommonUtils.dip2px(getActivity(),
                                        6), 0);
                                view.setBackgroundResource(R.drawable.shape_sr1_bg_white_867);
                                singleBook.flowView.addView(view, lp);
                            }
                        }

                        break;
                    }

                    case 4: {
                        final TagsListViewHolder tagViewHolder = (TagsListViewHolder) holder;
                        // A new horizontal layout manager is created on every bind. The scroll
                        // listener below captures this manager.
                        final LinearLayoutManager tagLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager
                                .HORIZONTAL, false);

                        tagViewHolder.recyclerView.setLayoutManager(tagLayout);

                        tagViewHolder.adapter = new HorizontalTagAdapter(mList.get(position).tag);
                        tagViewHolder.recyclerView.setAdapter(tagViewHolder.adapter);

                        // The listener of an earlier bind is removed first, so a recycled holder
                        // writes only to the bean it shows now.
                        tagViewHolder.recyclerView.clearOnScrollListeners();
                        // When the scroll state changes, stores the first visible tag's index and
                        // left edge in the bean.
                        tagViewHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);

                                int position = tagLayout.findFirstVisibleItemPosition();
                                View firstView = tagLayout.findViewByPosition(position);
                                if (firstView != null) {
                                    // getLeft is negative when the first item is partly scrolled
                                    // off, for example -40.
                                    bean.lastOffset = firstView.getLeft();
                                    bean.lastPosition = tagLayout.getPosition(firstView);
                                }
                            }

                        });


                        tagViewHolder.recyclerView.setDispatchTouchListener(new CustomRecyclerView.DispatchTouchListener() {

                            @Override
                            public boolean dispatchTouchEvent(MotionEvent event) {
                                // Vertical distance since the previous touch event. locationOldY
                                // lives in the holder, so it persists between events.
                                int uy = (int) Math.abs(event.getY() - tagViewHolder.locationOldY);
                                tagViewHolder.locationOldY = (int) event.getY();
                                // Passing false lets the parents, such as the outer list,
                                // intercept the gesture again.
                                tagViewHolder.recyclerView.requestDisallowInterceptTouchEvent(false);
                                // True while each vertical step is at most 70 px. For example, y
                                // 300 to 350 is 50 and gives true, while 300 to 400 is 100 and
                                // gives false. CustomRecyclerView decides what the return value
                                // does.
                                return uy <= 70;
                            }
                        });

                        tagViewHolder.img_change_a_lot.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Joins the shown term ids with commas and drops the trailing
                                // comma. Tags 3, 7 and 9 give "3,7,9". No tags give "".
                                String tagIds = "";
                                for (TypeTag tag : bean.tag) {
                                    tagIds += tag.term_id;
                                    tagIds += ",";
                                }
                                if (tagIds.endsWith(",")) {
                                    tagIds = tagIds.substring(0, tagIds.length() - 1);
                                }
                                refreshTags(tagIds);
                            }
                        });
                        break;
                    }

                    case 1: {
                        final ImageBannerViewHolder viewHolder = (ImageBannerViewHolder) holder;

                        // The banner is set to loop without end over the row's images.
                        viewHolder.viewFlow.setAdapter(new MainImagePagerAdapter(getActivity(), mList.get
                                (position).imgList).setInfiniteLoop(true));
                        // The side buffer is set to the image count of this row.
                        viewHolder.viewFlow.setmSideBuffer(mList.get(position).imgList.size());
                        viewHolder.viewFlow.setFlowIndicator(viewHolder.viewflowindic);
                        viewHolder.viewFlow.setTimeSpan(3000);
                        // The start index is the image count times 1000, so a looping adapter can
                        // scroll far in both directions. Four images give 4000.
                        viewHolder.viewFlow.setSelection(mList.get(position).imgList.size() * 1000); // 设置初始位置
                        viewHolder.viewFlow.startAutoFlowTimer(); // 启动自动播放

                        //设置高度
                        FrameLayout.LayoutParams layoutPars = (FrameLayout.LayoutParams) viewHolder.viewFlow.getLayoutParams();
                        // Height follows screen width at a fixed ratio. A 1080 px wide screen
                        // gives 345 px.
                        layoutPars.height = (int) (DeviceInfoUtil.getScreenWidth(getActivity()) * 0.31944445f);
                        viewHolder.viewFlow.setLayoutParams(layoutPars);


                        break;
                    }

                    case 2: {
                        final BookViewPagerViewHolder bookViewPagerViewHolder = (BookViewPagerViewHolder) holder;

                        // The carousel pages are the row's list from the reply's invest_on
                        // section.
                        bookViewPagerViewHolder.viewPager.setAdapter(new MainBookPagerAdapter(getActivity(), mList
                                .get
                                        (position).list));

                        // Indicator dots are created to match the page count.
                        bookViewPagerViewHolder.simpleIndicator.initView(mList.get(position).list.size());

                        // 设置选中页面的监听
                        bookViewPagerViewHolder.viewPager.clearOnPageChangeListeners();
                        // Earlier listeners were cleared just above, so only this bean receives
                        // page changes. lastPosition is what setCurrentItem below restores.
                        bookViewPagerViewHolder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                            @Override
                            public void onPageSelected(int page) {
                                bookViewPagerViewHolder.simpleIndicator.onChange(page);
                                bean.lastPosition = page;
                            }

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }

                        });

                        // Restores the saved page only when it is past 0 and still inside the
                        // list. Page 0 is the pager's own start, and a shorter list after a reload
                        // is never indexed past its end.
                        if (bean.lastPosition > 0 && bean.lastPosition < bean.list.size()) {
                            bookViewPagerViewHolder.viewPager.setCurrentItem(bean.lastPosition);
                        }

                        // The see_all_books format is filled with the section's total count as
                        // text.
                        bookViewPagerViewHolder.btn_see_all.setText(String.format(getString(R.string
                                        .see_all_books),
                                mList.get(position).bookCount + ""));

                        bookViewPagerViewHolder.btn_see_all.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Opens the list of ongoing books.
                                BookListNewActivity.launchMuing(getActivity());
                            }
                        });

                        break;
                    }

                    case 3: {
                        final ListViewHolder listViewHolder = (ListViewHolder) holder;
                        final LinearLayoutManager layout = new LinearLayoutManager(getActivity(), LinearLayoutManager
                                .HORIZONTAL, false);

                        // Only a positive resource id replaces the image. 0 leaves whatever the
                        // view already shows.
                        if (bean.titleImgResId > 0) {
                            listViewHolder.img_title.setImageResource(bean.titleImgResId);
                        }

                        listViewHolder.recyclerView.setLayoutManager(layout);

                        // Each bind gets a new HorizontalBookAdapter over this row's list.
                        listViewHolder.adapter = new HorizontalBookAdapter(mList.get(position).list);
                        listViewHolder.recyclerView.setAdapter(listViewHolder.adapter);

                        // Clears the scroll listener of any earlier bind, so a recycled holder
                        // does not write to the bean it showed before.
                        listViewHolder.recyclerView.clearOnScrollListeners();
                        listViewHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);

                                int position = layout.findFirstVisibleItemPosition();
                                View firstView = layout.findViewByPosition(position);
                                if (firstView != null) {
                                    bean.lastOffset = firstView.getLeft();
                                    bean.lastPosition = layout.getPosition(firstView);
                                }
                            }

                        });


                        listViewHolder.recyclerView.setDispatchTouchListener(new CustomRecyclerView
                                .DispatchTouchListener() {

                            @Override
                            public boolean dispatchTouchEvent(MotionEvent event) {
                                // Horizontal and vertical distances since the previous event. The
                                // holder keeps the last coordinates.
                                int ux = (int) Math.abs(event.getX() - listViewHolder.locationOldX);
                                int uy = (int) Math.abs(event.getY() - listViewHolder.locationOldY);
                                listViewHolder.locationOldX = (int) event.getX();
                                listViewHolder.locationOldY = (int) event.getY();
                                listViewHolder.recyclerView.requestDisallowInterceptTouchEvent(false);
                                // True when the move is mostly horizontal or the vertical step is
                                // small. For example, ux 20 and uy 90 gives false, while ux 100
                                // and uy 90 gives true.
                                return uy <= ux || uy <= 70;
                            }
                        });

                        // The MU tab uses see_all_books; the FIND tab uses see_all_books_2. Both
                        // are filled with the section count.
                        listViewHolder.btn_see_all.setText(String.format(getString(mPageType == PAGE_TYPE_MU ? R
                                        .string.see_all_books : R.string.see_all_books_2),
                                mList.get(position).bookCount + ""));

                        listViewHolder.btn_see_all.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The MU strip opens finished books, and the FIND strip opens
                                // recommendations.
                                if (mPageType == PAGE_TYPE_MU)
                                    BookListNewActivity.launchMuFinished(getActivity());
                                else
                                    BookListNewActivity.launchRecommend(getActivity());
                            }
                        });

                        // Scrolls back to the saved first item and offset. A bean still at 0 and 0
                        // keeps the default start.
                        if (bean.lastPosition != 0 || bean.lastOffset != 0) {
                            layout.scrollToPositionWithOffset(bean.lastPosition, bean.lastOffset);
                        }

                        break;
                    }

                    case 5: {
                        final ImageViewHolder imgViewHolder = (ImageViewHolder) holder;
                        final ImageBean imgBean = (ImageBean) bean.obj;
                        // The section title shows on the first image card after a row of another
                        // type, for example right after the favourites strip.
                        imgViewHolder.fl_title.setVisibility(position > 0 && mList.get(position - 1).viewType != 5 ? View.VISIBLE : View.GONE);

                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgViewHolder.sdv
                                .getLayoutParams();

                        int width = DeviceInfoUtil.getScreenWidth(getActivity());

                        // The card is full screen width at 28:72. A width of 1080 px gives a
                        // height of 420 px.
                        int height = (int) (width * 28f / 72f);

                        layoutParams.width = width;
                        layoutParams.height = height;
                        imgViewHolder.sdv.setLayoutParams(layoutParams);
                        // An empty img falls back to the bundled default image.
                        imgViewHolder.sdv.setImageURI(Uri.parse(TextUtils.isEmpty(imgBean.img) ? "res://com.dorraria.mudu/" + R.drawable.default_image : imgBean.img));

                        imgViewHolder.sdv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Only image type 0 opens a web page from the picture itself.
                                if (imgBean.type == 0) {
                                    //点击跳转h5 网页
                                    WebActivity.launch(getActivity(), imgBean.title, imgBean.url);
                                }

                            }
                        });
                        break;
                    }
                }
            }
        }


        @Override
        public int getItemViewType(int position) {
            // A negative base type, meaning an empty or error row, wins. Otherwise the type is the
            // bean's viewType, for example 3 for a strip.
            return super.getItemViewType(position) < 0 ? super.getItemViewType(position) : mList.get(position).viewType;
        }

        /**
         * Holds the views of a single-book row. ll_item is looked up but not used by the bind.
         */
        private class BookViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout ll_item;
            private FrameLayout fl_title;
            private SimpleDraweeView image;
            private TextView title;
            private TextView type;
            private TextView author;
            private TextView content;
            private FlowTagView flowView;

            public BookViewHolder(View itemView) {
                super(itemView);
                ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
                fl_title = (FrameLayout) itemView.findViewById(R.id.fl_title);
                image = (SimpleDraweeView) itemView.findViewById(R.id.sdv);
                title = (TextView) itemView.findViewById(R.id.tv_title);
                type = (TextView) itemView.findViewById(R.id.tv_type);
                author = (TextView) itemView.findViewById(R.id.tv_author);
                content = (TextView) itemView.findViewById(R.id.tv_content);
                flowView = (FlowTagView) itemView.findViewById(R.id.flowView);
            }
        }

        public class ImageBannerViewHolder extends RecyclerView.ViewHolder {
            /**
             * The auto-scrolling image strip and its circle indicator. Both are configured on
             * every bind of case 1.
             */
            public ViewFlow viewFlow;
            public CircleFlowIndicator viewflowindic;

            public ImageBannerViewHolder(View itemView) {
                super(itemView);
                viewFlow = (ViewFlow) itemView.findViewById(R.id.viewflow);
                viewflowindic = (CircleFlowIndicator) itemView.findViewById(R.id.viewflowindic);
            }
        }

        public class BookViewPagerViewHolder extends RecyclerView.ViewHolder {
            public ViewPager viewPager;
            public int locationOldX;
            public int locationOldY;
            public SimpleIndicator simpleIndicator;
            public Button btn_see_all;

            public BookViewPagerViewHolder(View itemView) {
                super(itemView);
                viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
                simpleIndicator = (SimpleIndicator) itemView.findViewById(R.id.simpleIndicator);
                btn_see_all = (Button) itemView.findViewById(R.id.btn_see_all);
            }
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {
            public CustomRecyclerView recyclerView;
            /**
             * Last touch coordinates, kept between events so the dispatch listener can measure
             * each step.
             */
            public int locationOldX;
            public int locationOldY;
            public HorizontalBookAdapter adapter;
            public Button btn_see_all;
            public ImageView img_title;

            public ListViewHolder(View itemView) {
                super(itemView);
                img_title = (ImageView) itemView.findViewById(R.id.img_title);
                recyclerView = (CustomRecyclerView) itemView.findViewById(R.id.recyclerView);
                btn_see_all = (Button) itemView.findViewById(R.id.btn_see_all);
            }
        }

        public class TagsListViewHolder extends RecyclerView.ViewHolder {
            public CustomRecyclerView recyclerView;
            /**
             * Last touch y, kept between events for the 70 px vertical check.
             */
            public int locationOldY;
            public HorizontalTagAdapter adapter;
            public ImageView img_change_a_lot;

            public TagsListViewHolder(View itemView) {
                super(itemView);
                img_change_a_lot = (ImageView) itemView.findViewById(R.id.img_change_a_lot);
                recyclerView = (CustomRecyclerView) itemView.findViewById(R.id.recyclerView);
            }
        }

        /**
         * Blank row for view types that onCreateViewHolder does not know. It binds nothing.
         */
        public class UnknownViewHolder extends RecyclerView.ViewHolder {
            public UnknownViewHolder(View itemView) {
                super(itemView);
            }
        }

        private class ImageViewHolder extends RecyclerView.ViewHolder {
            private FrameLayout fl_title;
            private SimpleDraweeView sdv;

            public ImageViewHolder(View itemView) {
                super(itemView);
                fl_title = (FrameLayout) itemView.findViewById(R.id.fl_title);
                sdv = (SimpleDraweeView) itemView.findViewById(R.id.sdv);
            }
        }
    }

    /**
     * Draws the books inside one horizontal strip. Every item uses the same detail layout and
     * opens that book's detail screen when tapped.
     */
    private class HorizontalBookAdapter extends BaseRecyclerviewAdapter<BookIntroduce> {

        public class HorBookViewHolder extends RecyclerView.ViewHolder {
            public SimpleDraweeView sdv;
            public TextView tv_title;
            public TextView tv_author;
            public ImageView img_state;

            public HorBookViewHolder(View itemView) {
                super(itemView);
                img_state = (ImageView) itemView.findViewById(R.id.img_state);
                sdv = (SimpleDraweeView) itemView.findViewById(R.id.sdv);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                tv_author = (TextView) itemView.findViewById(R.id.tv_author);
            }
        }

        /**
         * This class declares its own list field. The bind and count below read this one, which
         * holds the same list passed to super.
         */
        public ArrayList<BookIntroduce> mList;

        public HorizontalBookAdapter(ArrayList<BookIntroduce> list) {
            super(list, getActivity());
            mList = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_main_fragment_horizontal_list_detail_adapter, parent, false);
            return new HorBookViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // Does not call the base bind. Every holder is cast to HorBookViewHolder, the only
            // type onCreateViewHolder makes.
            final HorBookViewHolder bookViewHolder = (HorBookViewHolder) holder;
            final BookIntroduce bean = mList.get(position);


            // 0 hides the state icon but keeps its space. The finished strip sets icon_mu_finished
            // here.
            if (bean.muStateResId == 0) {
                bookViewHolder.img_state.setVisibility(View.INVISIBLE);
            } else {
                bookViewHolder.img_state.setVisibility(View.VISIBLE);
                bookViewHolder.img_state.setImageResource(bean.muStateResId);
            }

            bookViewHolder.sdv.setImageURI(Uri.parse(TextUtils.isEmpty(bean.imageUrl) ? "res://com.dorraria.mudu/" + R.mipmap.default_book_cover : bean.imageUrl));

            // The strip shows the full title. Only the single-book row truncates it.
            bookViewHolder.tv_title.setText(bean.title);

            // Same language prefix as the single-book row, for example "[F]" for "French".
            String s = TextUtils.isEmpty(bean.Source_language) ? "" : "[" + bean.Source_language.substring(0, 1) +
                    "]";
            bookViewHolder.tv_author.setText(s + bean.author);

            // Only the cover is clickable. It opens the book detail screen with the bean's ID.
            bookViewHolder.sdv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), BookInfoActivity.class).putExtra("bookId",
                            bean.ID));

                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts only this strip's books, without any base special rows.
            return mList.size();
        }
    }

    /**
     * Plain adapter for the tag strip. Its list is replaced as a whole when refreshTags rebinds
     * the row.
     */
    private class HorizontalTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public class TagViewHolder extends RecyclerView.ViewHolder {
            public SimpleDraweeView sdv;
            public TextView tv;

            public TagViewHolder(View itemView) {
                super(itemView);
                sdv = (SimpleDraweeView) itemView.findViewById(R.id.sdv);
                tv = (TextView) itemView.findViewById(R.id.tv);

            }
        }

        public ArrayList<TypeTag> mList;

        public HorizontalTagAdapter(ArrayList<TypeTag> list) {
            mList = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_main_fragment_horizontal_tag_list_detail_adapter, parent, false);
            return new TagViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            TagViewHolder bookViewHolder = (TagViewHolder) holder;
            final TypeTag bean = mList.get(position);

            // An empty img_src falls back to the default book cover.
            bookViewHolder.sdv.setImageURI(Uri.parse(TextUtils.isEmpty(bean.img_src) ? "res://com.dorraria.mudu/" + R.mipmap.default_book_cover : bean.img_src));

            bookViewHolder.tv.setText(bean.name);

            bookViewHolder.sdv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping a tag opens the book list search with the fixed mode "2" and the
                    // tag's id and name.
                    BookListNewActivity.launchSearch(getActivity(), "2", bean.term_id, bean.name);
                }
            });

        }

        @Override
        public int getItemCount() {
            // One item for each tag in the list given at construction.
            return mList.size();
        }
    }
}
