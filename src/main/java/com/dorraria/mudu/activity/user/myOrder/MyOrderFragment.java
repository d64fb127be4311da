/*
 * Shows one filtered, paged list of the user's book orders and keeps its rows in step with delete
 * and review actions. ListController drives paging and pull-to-refresh and calls back into
 * onLoadData. onLoadData picks the request name and type filter from mFragmentType and hands each
 * page to onRefreshUI. Each non-empty page gets an extra order whose state is VIEWTYPE_BOTTOM; the
 * adapter draws it as a help-center footer, and loading a later page first drops the previous
 * footer. Deleting an order, or a review reported back through onActivityResult, changes the
 * adapter's list in place, looking the row up by order ID.
 */
package com.dorraria.mudu.activity.user.myOrder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.dorraria.mudu.Conf;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.WebActivity;
import com.dorraria.mudu.baseelement.BaseFragment;
import com.dorraria.mudu.baseelement.BaseRecyclerviewAdapter;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.bean.BookOrderInfo;
import com.dorraria.mudu.http.result.BaseResult;
import com.dorraria.mudu.http.result.GetBookOrderListResult;
import com.dorraria.mudu.utils.DeviceInfoUtil;
import com.dorraria.mudu.utils.ListController;
import com.dorraria.mudu.utils.Pager;
import com.dorraria.mudu.utils.TextUtil;
import com.dorraria.mudu.widget.DialogAlert;
import com.dorraria.mudu.widget.DialogProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

/**
 * Implements ListController.Callback so the controller can ask this fragment for each page through
 * onLoadData.
 */
public class MyOrderFragment extends BaseFragment implements ListController.Callback<BookOrderInfo> {
    /**
     * Request code used both for the order detail screen and for the review screen;
     * onActivityResult reacts to it only together with RESULT_OK.
     */
    private static final int REQUEST_CODE_REVIEW = 0x2001;

    /**
     * Values for setFragmentType. Each one selects a request and a type filter in onLoadData.
     * FRAGMENT_TO_BE_COMMENTED_ON also makes a finished review remove its row instead of marking
     * it as reviewed.
     */
    public static final int FRAGMENT_ALL = 0;
    public static final int FRAGMENT_TO_BE_REWARDED = 1;
    public static final int FRAGMENT_ALREADY_RETURN = 2;
    public static final int FRAGMENT_TO_BE_COMMENTED_ON = 3;

    private int mFragmentType;//fragment的id，全部、待打赏、已返现、待点评
    private SwipyRefreshLayout swipyRefresh;
    private RecyclerView recyclerView;
    private BookOrderAdapter mAdapter;
    private ListController<BookOrderInfo> mListController;
    /**
     * Status bar height in pixels. The touch listener compares the title bar's on-screen Y against
     * it to decide whether pull-to-refresh is allowed.
     */
    private int imgDefaultY;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the tab type under "PageType" so onViewCreated can restore it when the fragment
        // is recreated without setFragmentType being called again.
        outState.putInt("PageType", mFragmentType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_list_fragment, container, false);
    }

    /**
     * 设置Fragment类型
     */
    public void setFragmentType(int type) {
        // onLoadData reads this value to choose the request, so it has to be set before any page
        // is loaded.
        mFragmentType = type;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With saved state the type comes back from the bundle and no spinner is started. On a
        // first creation the spinner is switched on after a 50 ms delay; the posted runnable runs
        // only after this method has assigned swipyRefresh below.
        if (savedInstanceState != null) {
            mFragmentType = savedInstanceState.getInt("PageType");
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipyRefresh.setRefreshing(true);
                }
            }, 50);
        }
        imgDefaultY = DeviceInfoUtil.getStatusHeight(getActivity());
        swipyRefresh = (SwipyRefreshLayout) view.findViewById(R.id.swipyRefresh);
        swipyRefresh.setColorSchemeColors();
        swipyRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.color_grey_f5));
        LinearLayoutManager layout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts with an empty list; ListController fills it through onRefreshUI.
        mAdapter = new BookOrderAdapter(new ArrayList<BookOrderInfo>(), getActivity());
        mAdapter.setEmptyAndErrorLayoutId(R.layout.default_empty_data_adapter, R.layout.default_net_error_adapter);
        recyclerView.setAdapter(mAdapter);
        // The controller ties the refresh layout, list and adapter together. setCallback comes
        // before initData so this fragment is already the callback when loading starts.
        mListController = new ListController<>(getActivity(), swipyRefresh, recyclerView, mAdapter);
        mListController.setCallback(this);
        mListController.initData();
        // Pull-to-refresh is enabled whenever the first visible row is past index 2, for example
        // when row 3 is at the top. Nearer the top it is enabled only while the title bar sits at
        // or below the status bar. Returning false lets the list handle the touch as usual.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int currentPosition = layoutManager.findFirstVisibleItemPosition();
                if (currentPosition > 2) {
                    swipyRefresh.setEnabled(true);
                } else {
                    // rl_title is looked up in the host activity's layout, not in this fragment's
                    // view.
                    RelativeLayout rl_title = (RelativeLayout) (getActivity().findViewById(R.id.rl_title));
                    int loc[] = new int[2];
                    rl_title.getLocationOnScreen(loc);
                    swipyRefresh.setEnabled(loc[1] >= imgDefaultY);
                }
                return false;
            }
        });
        mAdapter.setOnRecyclerViewListener(new BaseRecyclerviewAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Footer rows ignore clicks. Other rows open the detail screen, which can report a
                // finished review back through onActivityResult.
                BookOrderInfo bean = mAdapter.getItem(position);
                if (bean.state != BookOrderAdapter.VIEWTYPE_BOTTOM) {
                    Intent intent = new Intent(getActivity(), MyOrderDetailActivity.class);
                    intent.putExtra("orderId", bean.order_id);
                    startActivityForResult(intent, REQUEST_CODE_REVIEW);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
    }

    @Override
    public void onLoadData(final Pager pager) {
        Map<String, Object> paras = new HashMap<>();
        paras.put("page", pager.pageNumber);
        paras.put("page_size", pager.pageSize);
        // Later pages also send the ID of the last real order. The final element is the footer
        // added by the previous page, so the real order sits at size - 2; with 10 orders plus the
        // footer, 11 items, index 9 is used.
        if (pager.pageNumber > 1 && mAdapter.getData() != null && mAdapter.getData().size() > 1) {
            paras.put("last_order_id", mAdapter.getData().get(mAdapter.getData().size() - 2).order_id);
        }
        // FRAGMENT_ALL uses "order_list_all" with no type. The other three tabs use "order_list"
        // with type "2", "1" or "3". An unknown tab value falls back to "order_list" with no
        // filter.
        String rec = "order_list";
        switch (mFragmentType) {
            case FRAGMENT_ALL:
                rec = "order_list_all";
                break;
            case FRAGMENT_TO_BE_REWARDED:
                paras.put("type", "2");
                break;
            case FRAGMENT_ALREADY_RETURN:
                paras.put("type", "1");
                break;
            case FRAGMENT_TO_BE_COMMENTED_ON:
                paras.put("type", "3");
                break;
        }
        HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), rec, new Callback.CommonCallback<GetBookOrderListResult>() {
            @Override
            public void onSuccess(GetBookOrderListResult result) {
                swipyRefresh.setRefreshing(false);
                // Success is a result of "1", compared without case; any other result shows the
                // server's message and leaves the list untouched.
                if ("1".equalsIgnoreCase(result.result)) {
                    // Only a non-empty page gets a footer. On pages after the first, the old
                    // footer is removed first, so the new one follows the newest rows. An empty or
                    // null page is passed through unchanged, and any existing footer stays in
                    // place.
                    if (result.data != null && result.data.size() > 0) {
                        if (pager.pageNumber > 1) {
                            mAdapter.removeBottom();
                        }
                        BookOrderInfo orderInfo = new BookOrderInfo();
                        orderInfo.state = BookOrderAdapter.VIEWTYPE_BOTTOM;
                        result.data.add(orderInfo);
                    }
                    mListController.onRefreshUI(result.data);
                } else {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                swipyRefresh.setRefreshing(false);
                // Passes null as the page on a failed request; how that is shown is up to
                // ListController.
                mListController.onRefreshUI(null);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                // Whatever the outcome of the request, the spinner is stopped.
                swipyRefresh.setRefreshing(false);
            }

            @Override
            public void onFinished() {
                swipyRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_REVIEW && resultCode == Activity.RESULT_OK) {
            // The returning screen has to put the order ID under "orderId".
            String orderId = data.getStringExtra("orderId");
            // In the to-be-commented tab a reviewed order no longer belongs, so its row is
            // removed. Other tabs keep the row and set ping to 1, which hides its review button
            // the next time it is bound.
            if (mFragmentType == FRAGMENT_TO_BE_COMMENTED_ON) {
                mAdapter.deleteItemByOrderId(orderId);
            } else {
                mAdapter.setOrderAsPingFinishedByOrderId(orderId);
            }
            ((MyOrderActivity) getActivity()).showReviewSucceedDialog();
        }
    }

    /**
     * The list holds the orders plus one footer item, and each item's state field also serves as
     * its row's view type.
     */
    private class BookOrderAdapter extends BaseRecyclerviewAdapter<BookOrderInfo> {
        /**
         * State value that marks the footer item; it lies outside the order states 0–3 handled in
         * onBindViewHolder.
         */
        public static final int VIEWTYPE_BOTTOM = 4105;

        public BookOrderAdapter(ArrayList<BookOrderInfo> list, Context context) {
            super(list, context);
        }

        @Override
        public int getItemViewType(int position) {
            // A negative type from the base class (its own empty or error rows) is kept. Otherwise
            // the item's state becomes the view type, so the footer yields 4105 and an order
            // yields its state.
            return super.getItemViewType(position) < 0 ? super.getItemViewType(position) : getItem(position).state;
        }

        public void removeBottom() {
            // Drops the last item, which callers treat as the footer. A list of one item or fewer
            // is left as it is.
            if (mList != null && mList.size() > 1) {
                mList.remove(mList.size() - 1);
            }
        }

        public void deleteItemByOrderId(String orderId) {
            if (mList != null && mList.size() > 0) {
                int index = -1;
                // Only the first row whose order ID matches is removed. Rows with a null ID never
                // match, and an unknown ID leaves both the list and the view unchanged.
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).order_id != null && mList.get(i).order_id.equals(orderId)) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    mList.remove(index);
                    if (mList.size() == 1) {
                        mList = new ArrayList<BookOrderInfo>();
                    }
                    notifyDataSetChanged();
                }
            }
        }

        public void setOrderAsPingFinishedByOrderId(String orderId) {
            if (mList != null && mList.size() > 0) {
                // Marks the first matching order as reviewed, and redraws only when a match was
                // found.
                boolean refresh = false;
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).order_id != null && mList.get(i).order_id.equals(orderId)) {
                        mList.get(i).ping = 1;
                        refresh = true;
                        break;
                    }
                }
                if (refresh) {
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // Holders for the base class's own view types come from the base class. Of the
            // remaining types, 4105 gets the footer layout and every other type gets the order
            // row.
            if (super.onCreateViewHolder(parent, viewType) != null) {
                viewHolder = super.onCreateViewHolder(parent, viewType);
            } else if (viewType == VIEWTYPE_BOTTOM) {
                View viewNew = LayoutInflater.from(getActivity()).inflate(R.layout.item_book_order_bottom_adapter, parent, false);
                viewHolder = new BottomViewHolder(viewNew);
            } else {
                View viewNew = LayoutInflater.from(getActivity()).inflate(R.layout.item_book_order_adapter, parent, false);
                viewHolder = new OrderViewHolder(viewNew);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);
            // Order and footer rows are bound only while the base class is showing neither its
            // error row nor its empty row. On a network error, the retry text starts loading again
            // through initData.
            if (!isNetError && !isEmpty) {
                final BookOrderInfo bean = getItem(position);
                if (getItemViewType(position) == VIEWTYPE_BOTTOM) {
                    BottomViewHolder bottomViewHolder = (BottomViewHolder) holder;
                    bottomViewHolder.tv_helpCenter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebActivity.launch(getActivity(), getString(R.string.help_center),
                                    Conf.Url.GetUrLPath(Conf.Url.HTTPURL_HELP_CENTER));
                        }
                    });
                } else {
                    OrderViewHolder orderViewHolder = (OrderViewHolder) holder;
                    orderViewHolder.sdv.setImageURI(Uri.parse(TextUtils.isEmpty(bean.img_src)
                            ? "res://com.dorraria.mudu/" + R.drawable.default_image : bean.img_src));
                    orderViewHolder.tv_title.setText(TextUtil.truncate2(bean.title_CN, 12, ".."));
                    orderViewHolder.tv_content.setText(bean.content);

                    // Digits after the decimal point are drawn small: a price of 12.50 becomes
                    // "￥12.<small>50</small>" before Html.fromHtml renders it.
                    String price = "￥" + bean.price;
                    if (price.contains(".")) {
                        price = price.replace(".", ".<small>");
                        price += "</small>";
                    }
                    orderViewHolder.tv_price.setText(Html.fromHtml(price));
                    // Holders are recycled, so on every bind the notice and review button are
                    // hidden again and the state colour is set back to red. The switch below turns
                    // on only what the current order needs.
                    orderViewHolder.tv_notice.setVisibility(View.GONE);
                    orderViewHolder.btn_delete.setVisibility(bean.delete == 1 ? View.VISIBLE : View.GONE);
                    orderViewHolder.btn_logistics.setVisibility(bean.is_logistics == 1 ? View.VISIBLE : View.GONE);
                    orderViewHolder.btn_review.setVisibility(View.GONE);
                    orderViewHolder.tv_state.setTextColor(getResources().getColor(R.color.color_light_red));
                    // State 0 shows the notice together with the waiting text. State 2 shows the
                    // review button only while ping is 0. States 1 and 3 set only their text.
                    switch (bean.state) {
                        case 0:
                            orderViewHolder.tv_notice.setVisibility(View.VISIBLE);
                            orderViewHolder.tv_state.setText(R.string.wait_for_paying_back);
                            break;
                        case 1:
                            orderViewHolder.tv_state.setText(R.string.has_paid_back);
                            break;
                        case 2:
                            if (bean.ping == 0) {
                                orderViewHolder.btn_review.setVisibility(View.VISIBLE);
                            }
                            orderViewHolder.tv_state.setText(R.string.trade_success);
                            break;
                        case 3:
                            orderViewHolder.tv_state.setText(R.string.trade_closed);
                            orderViewHolder.tv_state.setTextColor(getResources().getColor(R.color.color_light_red));
                            break;
                    }
                    // Opens the logistics page with the order's expressid and logistics_id as
                    // query parameters.
                    orderViewHolder.btn_logistics.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebActivity.launch(getActivity(), getString(R.string.follow_logistics),
                                    Conf.Url.GetUrLPath(Conf.Url.HTTPURL_LOGISTICS) + "?expressid=" + bean.expressid +
                                            "&logistics_id=" + bean.logistics_id);
                        }
                    });
                    // The review screen is started from the host activity, with the same request
                    // code that onActivityResult checks.
                    orderViewHolder.btn_review.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), MyOrderReviewActivity.class);
                            intent.putExtra("orderId", bean.order_id);
                            getActivity().startActivityForResult(intent, REQUEST_CODE_REVIEW);
                        }
                    });
                    orderViewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The order is deleted only after the user confirms. position is the
                            // value captured when the row was bound, and delete reads the order ID
                            // from that position.
                            DialogAlert.Alert(getActivity(), "是否删除该订单?", new DialogAlert.CallBack() {
                                @Override
                                public void OkClickListener() {
                                    delete(position);
                                }

                                @Override
                                public void CancelClickListener() {

                                }
                            });
                        }
                    });
                }
            } else if (isNetError) {
                NetErrorViewHolder netErrorViewHolder = (NetErrorViewHolder) holder;
                netErrorViewHolder.tv_refresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListController != null) {
                            mListController.initData();
                        }
                    }
                });
            }
        }

        /**
         * Deletes the order on the server, then removes its row if it is still listed.
         */
        private void delete(final int position) {
            // The progress dialog is dismissed in onSuccess and in onError.
            DialogProgress.show(getActivity());
            // The ID is read before the request is sent, so the callback can still find the row
            // after positions have shifted.
            final String orderId = mList.get(position).order_id;
            Map<String, Object> paras = new HashMap<>();
            paras.put("order_id", orderId);
            HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), "del_order", new Callback.CommonCallback<BaseResult>() {
                @Override
                public void onSuccess(BaseResult result) {
                    DialogProgress.dismiss();
                    if ("1".equalsIgnoreCase(result.result)) {
                        // By the order's ID, since the list may have shrunk or been reloaded while
                        // the request ran; only the footer left empties it so the empty layout shows.
                        deleteItemByOrderId(orderId);
                    } else {
                        Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    DialogProgress.dismiss();
                    Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                }

                @Override
                public void onFinished() {
                }
            });
        }

        /**
         * Holds the views of one order row; each lookup runs once per holder, not once per bind.
         */
        private class OrderViewHolder extends RecyclerView.ViewHolder {
            private SimpleDraweeView sdv;
            private TextView tv_title;
            private TextView tv_content;
            private TextView tv_price;
            private TextView tv_notice;
            private TextView tv_state;
            private ImageView btn_delete;
            private ImageView btn_logistics;
            private ImageView btn_review;

            public OrderViewHolder(View itemView) {
                super(itemView);
                sdv = (SimpleDraweeView) itemView.findViewById(R.id.sdv);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                tv_state = (TextView) itemView.findViewById(R.id.tv_state);
                tv_content = (TextView) itemView.findViewById(R.id.tv_content);
                tv_price = (TextView) itemView.findViewById(R.id.tv_price);
                btn_delete = (ImageView) itemView.findViewById(R.id.btn_delete);
                btn_logistics = (ImageView) itemView.findViewById(R.id.btn_logistics);
                btn_review = (ImageView) itemView.findViewById(R.id.btn_review);
                tv_notice = (TextView) itemView.findViewById(R.id.tv_notice);
            }
        }

        /**
         * Holds the footer's help-center link.
         */
        private class BottomViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_helpCenter;

            public BottomViewHolder(View itemView) {
                super(itemView);
                tv_helpCenter = (TextView) itemView.findViewById(R.id.tv_helpCenter);
            }
        }
    }
}
