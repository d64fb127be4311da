/*
 * Loads one tab's list of the user's launched books, page by page, through a ListController that
 * holds the swipe refresh, the RecyclerView and the adapter. Before the view is created, the
 * activity sets the tab index with setFragmentType. onLoadData turns that index into an optional
 * server type code, posts the page request, and hands the result list back to the controller. The
 * nested adapter maps book types to view types and adjusts the row clicks. getBookIds lets the
 * activity collect the loaded IDs for sharing.
 */
package com.dorraria.mudu.activity.user.myLaunch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.dorraria.mudu.Conf;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.book.BookInfoActivity;
import com.dorraria.mudu.activity.book.BookInfoAdapter;
import com.dorraria.mudu.baseelement.BaseFragment;
import com.dorraria.mudu.baseelement.BaseRecyclerviewAdapter;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.bean.BookIntroduce;
import com.dorraria.mudu.http.result.GetBookRecommendListResult;
import com.dorraria.mudu.utils.DeviceInfoUtil;
import com.dorraria.mudu.utils.ListController;
import com.dorraria.mudu.utils.Pager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

public class MyLaunchFragment extends BaseFragment
        implements ListController.Callback<BookIntroduce> {

    /**
     * These values equal the tab indices in MyLaunchActivity. onLoadData maps each one to a server
     * type code one lower, and FRAGMENT_ALL sends no code.
     */
    public static final int FRAGMENT_ALL = 0;
    public static final int FRAGMENT_REVIEWING = 1;
    public static final int FRAGMENT_NEW_PUB = 2;
    public static final int FRAGMENT_MUING = 3;
    public static final int FRAGMENT_FINISHED = 4;

    /**
     * Java starts this field at 0, so an instance whose type is never set loads as FRAGMENT_ALL.
     */
    private int mFragmentType;

    private SwipyRefreshLayout swipyRefresh;
    private RecyclerView recyclerView;
    /**
     * Holds the status bar height. The touch listener compares the title bar's screen Y with it to
     * decide whether pull-to-refresh is allowed.
     */
    private int imgDefaultY;

    private MyLaunchAdapter mAdapter;
    private ListController<BookIntroduce> mListController;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_list_fragment, container, false);
    }

    public void setFragmentType(int type) {
        mFragmentType = type;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imgDefaultY = DeviceInfoUtil.getStatusHeight(getActivity());

        swipyRefresh = (SwipyRefreshLayout) view.findViewById(R.id.swipyRefresh);
        swipyRefresh.setColorSchemeColors();
        swipyRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        final LinearLayoutManager layout = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new MyLaunchFragment.MyLaunchAdapter(new ArrayList<BookIntroduce>(),
                getActivity());
        // The adapter shows these layouts in place of book rows when it has no data or when a load
        // failed.
        mAdapter.setEmptyAndErrorLayoutId(R.layout.default_empty_data_adapter,
                R.layout.default_net_error_adapter);
        recyclerView.setAdapter(mAdapter);

        mListController = new ListController<>(getActivity(), swipyRefresh,
                recyclerView, mAdapter);
        // The callback is registered before initData, so the first load can reach this fragment's
        // onLoadData.
        mListController.setCallback(this);
        mListController.initData();

        mAdapter.setOnRecyclerViewListener(new BaseRecyclerviewAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(View view, int position) {
                BookIntroduce bean = mAdapter.getItem(position);
                // Rows with type 4 open no detail page. Their image click is also cleared in
                // onBindViewHolder.
                if (bean.type != 4) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), BookInfoActivity.class);
                    intent.putExtra("bookId", bean.ID);
                    getActivity().startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });

        // Pull-to-refresh is allowed only when the list is scrolled past the top
        // or the title bar has not moved above the status bar.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int currentPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible,
                // so both 0 and -1 fall through to the title position check.
                if (currentPosition > 0) {
                    swipyRefresh.setEnabled(true);
                } else {
                    RelativeLayout title = (RelativeLayout) getActivity().findViewById(R.id.rl_title);
                    int location[] = new int[2];
                    title.getLocationOnScreen(location);
                    // For example, with a status bar height of 72 px and the title bar's top at 40
                    // px, refresh is disabled. At 72 px or lower on the screen, it is enabled.
                    swipyRefresh.setEnabled(location[1] < imgDefaultY ? false : true);
                }
                // Returning false leaves the touch for the RecyclerView, so scrolling still works.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload happens only when the adapter holds no rows. A tab that already has data keeps
        // its pages when the fragment resumes.
        if (mAdapter.getData() == null || mAdapter.getData().size() == 0) {
            mListController.initData();
        }
    }

    @Override
    public void onLoadData(final Pager pager) {
        Map<String, Object> paras = new HashMap<>();
        paras.put("page", pager.pageNumber);
        paras.put("page_size", pager.pageSize);
        // type stays empty for FRAGMENT_ALL and for any value outside 0–4, so no type parameter is
        // posted for those.
        String type = "";
        switch (mFragmentType) {
            case FRAGMENT_ALL:
                break;
            case FRAGMENT_REVIEWING:
                type = "0";
                break;
            case FRAGMENT_NEW_PUB:
                type = "1";
                break;
            case FRAGMENT_MUING:
                type = "2";
                break;
            case FRAGMENT_FINISHED:
                type = "3";
                break;
        }
        if (!TextUtils.isEmpty(type)) {
            paras.put("type", type);
        }
        HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), "view_launch",
                new Callback.CommonCallback<GetBookRecommendListResult>() {
                    @Override
                    public void onSuccess(final GetBookRecommendListResult result) {
                        swipyRefresh.setRefreshing(false);
                        // Only a result of "1" (any case) counts as success. Anything else shows
                        // the server's message and leaves the list unchanged.
                        if ("1".equalsIgnoreCase(result.result)) {
                            mListController.onRefreshUI(result.data);
                            // Only the first page of the all tab decides the activity's empty
                            // notice. Other tabs show the adapter's empty layout instead.
                            if (mFragmentType == FRAGMENT_ALL && pager.pageNumber == 1) {
                                ((MyLaunchActivity) getActivity()).showNoDataNotice(
                                        result.data == null || result.data.size() == 0);
                            }
                        } else {
                            Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        swipyRefresh.setRefreshing(false);
                        // On a network error, the controller gets null instead of a list. The
                        // net-error row's refresh button, bound below, calls initData again.
                        mListController.onRefreshUI(null);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        swipyRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onFinished() {
                        swipyRefresh.setRefreshing(false);
                    }
                });
    }

    /**
     * Extends BookInfoAdapter to fold type-4 books into view type 0 and to attach the notice
     * dialog to the type-0 icon.
     */
    private class MyLaunchAdapter extends BookInfoAdapter {

        public MyLaunchAdapter(ArrayList<BookIntroduce> list, Context context) {
            super(list, context);
        }

        @Override
        public int getItemViewType(int position) {
            int type;
            // Negative view types from the base adapter pass through unchanged. Other rows use the
            // book's type, with 4 folded into 0 so both share one holder. For example, type 4
            // becomes 0 and type 2 stays 2.
            if (super.getItemViewType(position) < 0) {
                type = super.getItemViewType(position);
            } else {
                BookIntroduce bean = getItem(position);
                type = bean.type;
                if (type == 0 || type == 4) {
                    type = 0;
                }
            }
            return type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return super.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // In the empty or error state the rows are placeholders, so no book binding is done
            // after the base class.
            if (isNetError || isEmpty) {
                if (isNetError) {
                    NetErrorViewHolder netErrorViewHolder = (NetErrorViewHolder) holder;
                    netErrorViewHolder.tv_refresh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mListController != null) {
                                mListController.initData();
                            }
                        }
                    });
                }
                return;
            }

            BookIntroduce bean = getItem(position);

            // Only view type 0 gets extra binding. Other types keep what the base adapter bound.
            switch (getItemViewType(position)) {
                case 0:
                    NewBookViewHolder newBookViewHolder = (NewBookViewHolder) holder;
                    // Rows folded from type 4 also reach this case, so the icon is checked against
                    // the book's own type and hidden for type 4.
                    newBookViewHolder.img_icon.setVisibility(
                            bean.type == 0 ? View.VISIBLE : View.INVISIBLE);
                    newBookViewHolder.img_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((MyLaunchActivity) getActivity()).showNoticeDialog();
                        }
                    });
                    if (bean.type == 4) {
                        newBookViewHolder.image.setOnClickListener(null);
                    }
                    break;
            }
        }
    }

    /**
     * Joins the IDs of every loaded book with commas in adapter order. IDs 5 and 8 give "5,8", and
     * an empty or null list gives "".
     */
    public String getBookIds() {
        String bookIds = "";
        if (mAdapter.getData() != null) {
            for (BookIntroduce bean : mAdapter.getData()) {
                bookIds += bean.ID;
                bookIds += ",";
            }
            // Each ID is followed by a comma, so only the last one is removed here. An empty
            // string has none to remove.
            if (bookIds.endsWith(",")) {
                bookIds = bookIds.substring(0, bookIds.length() - 1);
            }
        }
        return bookIds;
    }
}
