/*
 * Loads and pages the system message list with the "get_system_message" action, and opens a detail
 * screen for a tapped row. onViewCreated sets up a swipe layout, a vertical list and an adapter
 * with empty and net-error layouts. It then creates a ListController, which gets a divider and
 * this fragment as its callback before its first load. Each page request goes out from onLoadData,
 * and its answer returns to the controller through onRefreshUI, or as null on failure. Rows show
 * the title, content and send time, with the red dot kept invisible.
 */
package com.dorraria.mudu.activity.message;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.dorraria.mudu.Conf;
import com.dorraria.mudu.R;
import com.dorraria.mudu.baseelement.BaseFragment;
import com.dorraria.mudu.baseelement.BaseRecyclerviewAdapter;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.bean.SystemMsgBean;
import com.dorraria.mudu.http.result.GetSystemMsgResult;
import com.dorraria.mudu.utils.ListController;
import com.dorraria.mudu.utils.Pager;
import com.dorraria.mudu.utils.RecycleViewDivider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

public class SystemMessageFragment extends BaseFragment implements ListController.Callback<SystemMsgBean> {
    /**
     * The full class name, used by MessageActivity to add this fragment and to find it again after
     * a recreation.
     */
    public static final String TAG = "com.dorraria.mudu.activity.message.SystemMessageFragment";

    private RecyclerView recyclerView;
    private SwipyRefreshLayout swipyRefresh;
    /**
     * Supplies the Pager for each load and receives each page's data, or null on failure.
     */
    private ListController<SystemMsgBean> mListController;
    private SystemMessageAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.common_list_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipyRefresh = (SwipyRefreshLayout) view.findViewById(R.id.swipyRefresh);
        swipyRefresh.setColorSchemeColors();
        swipyRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layout);

        //System Msg
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts with an empty list; rows only arrive through the controller.
        mAdapter = new SystemMessageAdapter(new ArrayList<SystemMsgBean>());
        // These are the layouts the base adapter uses instead of rows when the list is empty or
        // the last load failed.
        mAdapter.setEmptyAndErrorLayoutId(R.layout.default_empty_data_adapter, R.layout
                .default_net_error_adapter);
        mAdapter.setOnRecyclerViewListener(new BaseRecyclerviewAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap passes the row's whole bean to the detail screen. The long-press handler
                // returns false, so long presses are not consumed.
                SystemMessageDetailActivity.launch(getActivity(), mAdapter.getItem(position));
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(mAdapter);


        mListController = new ListController<>(getActivity(), swipyRefresh, recyclerView, mAdapter);
        // A light grey (#e6e6e6) divider is given to the controller; the personal list sets none.
        mListController.setItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL, 2, Color.parseColor("#e6e6e6")));
        // setCallback runs before initData, so the first load already reaches onLoadData.
        mListController.setCallback(this);
        mListController.initData();

    }

    @Override
    public void onLoadData(final Pager pager) {
        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("page", pager.pageNumber);
        paras.put("page_size", pager.pageSize);

        HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), "get_system_message",
                          new Callback.CommonCallback<GetSystemMsgResult>() {
                    @Override
                    public void onSuccess(GetSystemMsgResult result) {
                        // The spinner is stopped on both success and error.
                        swipyRefresh.setRefreshing(false);
                        // Result "1" means success. Any other value shows the server's message as
                        // a long toast, with the activity as its context, and leaves the list
                        // unchanged.
                        if ("1".equalsIgnoreCase(result.result)) {
                            mListController.onRefreshUI(result.data);
                        } else {
                            Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        swipyRefresh.setRefreshing(false);
                        // On a network or parse failure, the controller gets null instead of data.
                        mListController.onRefreshUI(null);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }

                });
    }

    public class SystemMessageAdapter extends BaseRecyclerviewAdapter<SystemMsgBean> {

        public SystemMessageAdapter(ArrayList<SystemMsgBean> list) {
            super(list, getActivity());
            // Turns on the base adapter's item animation and sets its animated-item count to 7.
            isAnim = true;
            ANIMATED_ITEMS_COUNT = 7;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // A non-null holder from the base is one of its empty or error rows. Null means an
            // ordinary row, which gets the system_message_adapter layout.
            if (super.onCreateViewHolder(parent, viewType) == null) {
                holder = new SystemMessageViewHolder(LayoutInflater.from(parent
                        .getContext()).inflate(R.layout.system_message_adapter, parent,
                        false));
            } else {
                holder = super.onCreateViewHolder(parent, viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // In the empty and error states the holder comes from the base, so the casts below
            // match it.
            if (isEmpty || isNetError) {
                if (isNetError) {
                    NetErrorViewHolder netErrorViewHolder = (NetErrorViewHolder) holder;
                    netErrorViewHolder.tv_refresh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry calls initData, the same start that onViewCreated makes.
                            mListController.initData();
                        }
                    });
                }
                if (isEmpty) {
                    EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                    // Only the first notice line is used.
                    emptyViewHolder.tv_notice1.setText(R.string.system_message_empty);
                    emptyViewHolder.tv_notice2.setText("");
                }
            } else {
                SystemMsgBean bean = getItem(position);
                SystemMessageViewHolder viewHolder = (SystemMessageViewHolder) holder;
                //标题
                viewHolder.tv_title.setText(bean.title);
                viewHolder.tv_content.setText(bean.content);
                viewHolder.tv_time.setText(bean.sent_time);
                // INVISIBLE rather than GONE keeps the dot's space, so every row lines up the
                // same; no field of the bean changes it.
                viewHolder.red_dot.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Looks up the row's views once, so that binding only sets texts and the dot's visibility.
         */
        public class SystemMessageViewHolder extends RecyclerView.ViewHolder {

            //系统消息小红点
            public ImageView red_dot;
            //消息时间
            public TextView tv_time;
            //消息标题
            public TextView tv_title;
            //消息内容
            public TextView tv_content;

            public SystemMessageViewHolder(View itemView) {
                super(itemView);
                red_dot = (ImageView) itemView.findViewById(R.id.red_dot);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                tv_time = (TextView) itemView.findViewById(R.id.tv_time);
                tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            }
        }
    }


}
