/*
 * Shows a swipe-refreshable, paged vertical list of books and opens a book's detail screen when
 * one of its rows is tapped. onViewCreated builds the adapter and a ListController, then calls
 * initData after 200 ms. The controller calls back into onLoadData with a Pager, and a successful
 * response goes back to the controller through onRefreshUI. The inner adapter turns each
 * BookIntroduce's viewType into one of three row layouts. Only the first page also gets a banner
 * row and a title row placed in front of the books.
 */
package com.dorraria.mudu.activity.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorletec.jfk.utils.JLogUtils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.tendcloud.tenddata.TCAgent;
import com.dorraria.mudu.Conf;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.book.BookInfoActivity;
import com.dorraria.mudu.activity.category.CategoryActivity;
import com.dorraria.mudu.baseelement.BaseFragment;
import com.dorraria.mudu.baseelement.BaseRecyclerviewAdapter;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.bean.BookIntroduce;
import com.dorraria.mudu.http.bean.TopBannerBean;
import com.dorraria.mudu.http.result.MainListResult;
import com.dorraria.mudu.utils.CommonUtils;
import com.dorraria.mudu.utils.DeviceInfoUtil;
import com.dorraria.mudu.utils.ListController;
import com.dorraria.mudu.utils.Pager;
import com.dorraria.mudu.utils.TextUtil;
import com.dorraria.mudu.widget.FlowTagView;
import com.dorraria.mudu.widget.NumberIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

/**
 * Implementing ListController.Callback lets the controller ask this fragment for each page through
 * onLoadData.
 */
public class LibFragment extends BaseFragment implements ListController.Callback<BookIntroduce> {
    public final static String TAG = "com.dorraria.mudu.activity.main.LibFragment";
    private SwipyRefreshLayout swipyRefresh;
    private RecyclerView recyclerView;

    /**
     * The adapter is shared by the list, the controller and the click listener, which reads the
     * tapped row from it.
     */
    private MainRecyclerViewAdapter mAdapter;
    private ListController<BookIntroduce> mListController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain the swipyRefresh and recyclerView ids that onViewCreated looks
        // up. attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        return inflater.inflate(R.layout.common_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipyRefresh = (SwipyRefreshLayout) view.findViewById(R.id.swipyRefresh);
        swipyRefresh.setColorSchemeColors();
        // The four colours are given to the refresh spinner.
        swipyRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        LinearLayoutManager layout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter starts with an empty list; rows arrive later through the controller.
        mAdapter = new MainRecyclerViewAdapter(new ArrayList<BookIntroduce>(), getActivity());
        // These are the layouts for the base adapter's empty and network-error states, which
        // onBindViewHolder skips through the isEmpty and isNetError flags.
        mAdapter.setEmptyAndErrorLayoutId(R.layout.default_empty_data_adapter, R.layout.default_net_error_adapter);

        mAdapter.setOnRecyclerViewListener(new BaseRecyclerviewAdapter.OnRecyclerViewListener() {

            @Override
            public void onItemClick(View view, final int position) {

                // Opening the book is delayed by 300 ms. The row is read at the tap, so a list
                // refresh within that window does not change the book that opens.
                final BookIntroduce bean = mAdapter.getItem(position);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A fragment that left its activity in the meantime opens nothing.
                        if (getActivity() == null) return;
                        // Only recommend rows open a screen. A banner tap falls into an empty
                        // case, and title rows match no case at all.
                        switch (bean.viewType) {
                            case MainRecyclerViewAdapter.ITEM_TYPE_RECOMMEND:
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookInfoActivity.class);
                                // The book is identified to the detail screen by the extras
                                // "bookId" and "term_id".
                                intent.putExtra("bookId", bean.ID);
                                intent.putExtra("term_id", bean.term_id);
                                startActivity(intent);
                                break;
                            case MainRecyclerViewAdapter.ITEM_TYPE_TOP_BANNER:

                                break;
                        }
                    }
                }, 300);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        recyclerView.setAdapter(mAdapter);

        // The controller gets the refresh layout, the list and the adapter. Its callback is set
        // here, before the delayed initData below runs, so onLoadData can be reached.
        mListController = new ListController<>(getActivity(), swipyRefresh, recyclerView, mAdapter);
        mListController.setCallback(this);

        /**
         * 自动刷新
         */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The spinner is switched on by hand because this load is started from code, not
                // by a pull gesture; onFinished switches it off again.
                swipyRefresh.setRefreshing(true);
                mListController.initData();
            }
        }, 200);

        // Records an analytics event each time this view is created.
        TCAgent.onEvent(getActivity(), "书库页面加载");
    }

    @Override
    public void onLoadData(final Pager pager) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", "" + pager.getPageNumber());
        params.put("page_size", "" + pager.getPageSize());
        params.put("action", "new");
        // The response is parsed into MainListResult and delivered to the callbacks below.
        HttpCore.post(params, Conf.Url.GetUrLOfProdouct(), "book_list", new Callback.CommonCallback<MainListResult>() {

            @Override
            public void onSuccess(MainListResult result) {
                // A result of "1" means success. Any other value only shows the server's message,
                // and the controller is not updated.
                if (result.result.equals("1")) {
                    // Header rows are added only to page 1 and only when recommendations exist, so
                    // later pages add books alone. For example, page 1 with 10 books and 3
                    // recommendations gives 12 rows: banner at 0, title at 1, books at 2 to 11.
                    if (pager.pageNumber == 1 && result.data.recommend != null && result.data.recommend.size() > 0) {
                        BookIntroduce top = new BookIntroduce();
                        top.viewType = MainRecyclerViewAdapter.ITEM_TYPE_TOP_BANNER;
                        // obj carries the whole recommendation list; onBindViewHolder casts it
                        // back to ArrayList<TopBannerBean>.
                        top.obj = result.data.recommend;

                        if(result.data.recommend==null){
                            result.data.recommend=new ArrayList<>();
                        }

                        result.data.content.add(0, top);

                        BookIntroduce title = new BookIntroduce();
                        title.title = "新书上架";
                        title.viewType = MainRecyclerViewAdapter.ITEM_TYPE_TITLE;
                        result.data.content.add(1, title);
                    }
                    // The page's items, including any header rows, are handed to the controller.
                    mListController.onRefreshUI(result.data.content);
                } else {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure shows a toast and leaves the controller's list untouched.
                Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancellation, so the spinner
                // stops in every case.
                swipyRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * The adapter is a non-static inner class so it can use the fragment's getActivity,
     * getResources and startActivity.
     */
    public class MainRecyclerViewAdapter extends BaseRecyclerviewAdapter<BookIntroduce> {
        /**
         * These values are the ones compared against BookIntroduce.viewType in the click handler
         * and in all three adapter methods.
         */
        public static final int ITEM_TYPE_RECOMMEND = 0;
        public static final int ITEM_TYPE_TOP_BANNER = 1;
        public static final int ITEM_TYPE_TITLE = 2;

        public MainRecyclerViewAdapter(ArrayList<BookIntroduce> list, Context context) {
            super(list, context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            // A non-null holder from the base adapter, used for its own state rows, takes
            // priority. The three row types here are built only when the base adapter returns
            // null.
            if (super.onCreateViewHolder(parent, viewType) != null) {
                holder = super.onCreateViewHolder(parent, viewType);
            } else {
                View view;
                switch (viewType) {
                    case ITEM_TYPE_RECOMMEND:
                        view = LayoutInflater.from(getActivity()).inflate(R.layout.item_recommend_adapter, parent, false);
                        holder = new BookViewHolder(view);
                        break;
                    case ITEM_TYPE_TOP_BANNER:
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_activity_top_banner, parent, false);
                        holder = new TopBannerViewHolder(view);
                        break;
                    case ITEM_TYPE_TITLE:
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_activity_title, parent, false);
                        holder = new TitleViewHolder(view);
                        break;
                    default:
                        // Any viewType not handled above gets a placeholder layout, so an
                        // unexpected value still yields a holder.
                        holder = new UnknownViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_unknown, parent, false));
                }
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // A negative value from the base adapter marks one of its own state rows and is passed
            // through unchanged. Otherwise the row's item decides, for example a title item gives
            // 2.
            return (super.getItemViewType(position) < 0) ? super.getItemViewType(position) : getItem(position).viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // State rows have no backing item, so nothing is bound for them.
            if (!isEmpty && !isNetError) {
                switch (getItem(position).viewType) {
                    case ITEM_TYPE_RECOMMEND:
                        final BookViewHolder viewHolder = (BookViewHolder) holder;
                        final BookIntroduce bean = getItem(position);
                        bindBookHolder(viewHolder, bean);
                        break;
                    case ITEM_TYPE_TOP_BANNER:
                        // The banner's data comes from obj, which the page-1 branch of onLoadData
                        // filled with the recommendation list.
                        bindTopBannerHolder((TopBannerViewHolder) holder, (ArrayList<TopBannerBean>) getItem(position).obj);
                        break;
                    case ITEM_TYPE_TITLE:
                        TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                        BookIntroduce titleBean = getItem(position);
                        titleViewHolder.tv_title.setText(titleBean.title);
                        break;
                    default:

                        break;
                }
            }
        }

        private void bindBookHolder(final BookViewHolder holder, final BookIntroduce bean) {
            holder.image.setImageURI(Uri.parse(TextUtils.isEmpty(bean.imageUrl) ? "res://com.dorraria.mudu/" + R.mipmap.default_book_cover : bean.imageUrl));
            // truncate2 is given a limit of 14 and the suffix "..".
            holder.title.setText(TextUtil.truncate2(bean.title, 14, ".."));
            holder.type.setText(bean.term_name);
            holder.content.setText(bean.bookIntroContent);
            holder.author.setText(bean.Source_language + " | " + bean.author);
            // The score source text is followed by the score in bold teal.
            holder.score.setText(Html.fromHtml(bean.scoreSource + "<B><font font-weight='bold' color='#72c0b2'>" + bean.score + "</font><B>"));
            holder.type.setText(bean.term_name);

            // Both views are hidden first, so a recycled holder that showed progress for an
            // earlier book hides it when this book has no muInfo.
            holder.fl_progress.setVisibility(View.GONE);
            holder.tv_people.setVisibility(View.GONE);

            if (bean.muInfo != null) {
                holder.fl_progress.setVisibility(View.VISIBLE);
                holder.tv_people.setVisibility(View.VISIBLE);
                // The supporter count is formatted into the tv_people string resource and rendered
                // as HTML.
                holder.tv_people.setText(Html.fromHtml(String.format(getResources().getString(R.string.tv_people), bean.muInfo.support)));
                // Posting delays the work until the frame has been laid out, so getMeasuredWidth
                // returns the real width.
                holder.fl_progress.post(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is capped at 100 before the grey cover is sized. Progress "40"
                        // makes the grey view 0.6 of the frame's width, and "150" is capped to
                        // 100, giving width 0.
                        float f = Float.valueOf(bean.muInfo.progress) >= 100 ? 100 : Float.valueOf(bean.muInfo.progress);

                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.view_grey.getLayoutParams();
                        int totalWidth = holder.fl_progress.getMeasuredWidth();

                        layoutParams.width = (int) ((1 - f * 0.01) * totalWidth);
                        holder.view_grey.setLayoutParams(layoutParams);
                    }
                });

            }
            // Tags are rebuilt on every bind, because the holder may be showing another book's
            // tags.
            initTypeViews(getActivity(), holder.flowView, bean);
        }

        /**
         * Every bind replaces the pager adapter and the page change listener, so a recycled banner
         * holder updates its indicator once per page change.
         */
        private void bindTopBannerHolder(final TopBannerViewHolder holder, final ArrayList<TopBannerBean> list) {
            // The search icon opens the category screen.
            holder.img_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), CategoryActivity.class));
                }
            });

            // The indicator is sized to the number of banner entries.
            holder.numberIndicator.initView(list.size());

            // A fresh pager adapter is built for the current list on every bind.
            TopBannerPagerAdapter pagerAdapter = new TopBannerPagerAdapter(getActivity(), list);
            holder.viewPager.setAdapter(pagerAdapter);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.viewPager.getLayoutParams();
            // The banner's height is the screen height less the pixel value that dip2px returns
            // for 130.
            lp.height = DeviceInfoUtil.getScreenHeight(getActivity()) - DeviceInfoUtil.dip2px(getActivity(), 130);
            holder.viewPager.setLayoutParams(lp);
            // This listener returns false, so the ViewPager still handles every event itself. It
            // also changes page when a release ends at least 20 px sideways from the stored
            // position.
            holder.viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    float x = event.getX();
                    float y = event.getY();

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            JLogUtils.i("XXXXX", "ACTION_DOWN");
                            // The down position is kept on the holder, so it persists until the
                            // next event of the gesture.
                            holder.lastX = x;
                            holder.lastY = y;
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            // A release 20 px or more to the right of the stored x goes back one
                            // page unless the first page is showing. For example, stored x 100 and
                            // release x 130 give 30, so the pager moves back one page.
                            if (x - holder.lastX >= 20 && holder.viewPager.getCurrentItem() != 0) {
                                holder.viewPager.setCurrentItem(holder.viewPager.getCurrentItem() - 1);
                            }

                            // A release 20 px or more to the left goes forward one page unless the
                            // last page is showing.
                            if (x - holder.lastX <= -20 && holder.viewPager.getCurrentItem() < holder.viewPager.getAdapter().getCount() - 1) {
                                holder.viewPager.setCurrentItem(holder.viewPager.getCurrentItem() + 1);
                            }
                            break;
                        }

                        case MotionEvent.ACTION_MOVE: {
                            // The stored position follows each move, so the release check measures
                            // distance from the last move event rather than from the down event.
                            holder.lastX = x;
                            holder.lastY = y;

                            if (x - holder.lastX >= 20 && holder.viewPager.getCurrentItem() != 0) {
                                holder.viewPager.setCurrentItem(holder.viewPager.getCurrentItem() - 1);
                            }

                            if (x - holder.lastX <= -20 && holder.viewPager.getCurrentItem() < holder.viewPager.getAdapter().getCount() - 1) {
                                holder.viewPager.setCurrentItem(holder.viewPager.getCurrentItem() + 1);
                            }
                            break;
                        }

                        // A cancelled gesture applies the same page checks as a release.
                        case MotionEvent.ACTION_CANCEL:
                            if (x - holder.lastX >= 20 && holder.viewPager.getCurrentItem() != 0) {
                                holder.viewPager.setCurrentItem(holder.viewPager.getCurrentItem() - 1);
                            }

                            if (x - holder.lastX <= -20 && holder.viewPager.getCurrentItem() < holder.viewPager.getAdapter().getCount() - 1) {
                                holder.viewPager.setCurrentItem(holder.viewPager.getCurrentItem() + 1);
                            }
                            break;
                    }
                    return false;
                }
            });

            // Clearing first keeps a recycled holder at a single listener, so the indicator does
            // not get one update for each past bind.
            holder.viewPager.clearOnPageChangeListeners();
            holder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The indicator is kept in step with the selected page.
                    holder.numberIndicator.onChange(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        /**
         * Fills the flow view with up to five tag labels of the book.
         */
        private void initTypeViews(Context context, FlowTagView flowView, BookIntroduce bookInfo) {
            // Old tag views are removed first, because the holder may be recycled from another
            // book.
            flowView.removeAllViews();
            // One layout-params object, 14 in height with 2.5 margins from CommonUtils.dip2px, is
            // shared by every tag view.
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    CommonUtils.dip2px(context, 14));
            lp.leftMargin = CommonUtils.dip2px(context, 2.5f);
            lp.rightMargin = CommonUtils.dip2px(context, 2.5f);
            lp.bottomMargin = CommonUtils.dip2px(context, 2.5f);

            // The loop ends at whichever is smaller, the tag count or index 4. Seven tags show
            // indices 0 to 4, and two tags show both.
            for (int i = 0; i < bookInfo.tag.size() && i <= 4; i++) {
                TextView view = new TextView(context);
                view.setText(bookInfo.tag.get(i).term_name);
                view.setTextColor(getResources().getColor(R.color.color_grey_c8));
                view.setGravity(Gravity.CENTER);
                view.setTextSize(10f);
                view.getPaint().setFakeBoldText(true);
                view.setPadding(CommonUtils.dip2px(context, 8), 0, CommonUtils.dip2px(context, 8), 0);
                view.setBackgroundResource(R.drawable.shape_list_type_bg_color);
                flowView.addView(view, lp);
            }
        }

        /**
         * Placeholder holder for unknown view types; onBindViewHolder binds nothing to it.
         */
        private class UnknownViewHolder extends RecyclerView.ViewHolder {
            public UnknownViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Holder for the section heading row; only tv_title is set during binding.
         */
        private class TitleViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_title;
            public ImageView img;

            public TitleViewHolder(View itemView) {
                super(itemView);

                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                img = (ImageView) itemView.findViewById(R.id.img);
            }
        }

        /**
         * Holder for the banner row. lastX and lastY keep touch coordinates between the events of
         * one gesture.
         */
        private class TopBannerViewHolder extends RecyclerView.ViewHolder {
            private ViewPager viewPager;
            private NumberIndicator numberIndicator;
            private ImageView img_search;
            private float lastX;
            private float lastY;

            public TopBannerViewHolder(View itemView) {
                super(itemView);
                viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
                numberIndicator = (NumberIndicator) itemView.findViewById(R.id.numberIndicator);
                img_search = (ImageView) itemView.findViewById(R.id.img_search);
            }
        }

        /**
         * Holder for a book row; the progress frame, grey cover and supporter count are shown only
         * when the book has muInfo.
         */
        private class BookViewHolder extends RecyclerView.ViewHolder {

            private SimpleDraweeView image;
            private TextView title;
            private TextView type;
            private TextView content;
            private TextView author;
            private TextView score;
            private FrameLayout fl_progress;
            private View view_grey;
            private TextView tv_people;

            private FlowTagView flowView;


            public BookViewHolder(View itemView) {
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
