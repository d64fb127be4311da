/*
 * Lists a user's want-to-read books in a refreshable RecyclerView, paged through a ListController
 * that calls back into onLoadData. That method posts to the "view_post_wants" action with the
 * page, page size and fragment type. The inner adapter picks one of two row layouts by view type
 * and gives each row a cancel button that runs deleteBook. deleteBook posts "post_wants_act" and,
 * on success, drops the book from the list by ID. getBookIds joins the loaded IDs for sharing, and
 * onActivityResult removes a book reported back by the host activity.
 */
package com.dorraria.mudu.activity.user.wantToRead;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.dorraria.mudu.http.result.StoreResult;
import com.dorraria.mudu.utils.DeviceInfoUtil;
import com.dorraria.mudu.utils.ListController;
import com.dorraria.mudu.utils.Pager;
import com.dorraria.mudu.widget.DialogProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

public class WantReadFragment extends BaseFragment implements ListController.Callback<BookIntroduce>{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_list_fragment,container,false);
    }
    /**
     * Values for mFragmentType, sent as the "type" parameter of every list request.
     */
    public static final int FRAGMENT_NEW_BOOK = 0;
    public static final int FRAGMENT_MU_BOOK = 1;
    private SwipyRefreshLayout swipyRefresh;
    private RecyclerView recyclerView;
    private WantReadAdapter mAdapter;
    private ListController<BookIntroduce> mListController;
    private int mFragmentType;

    /**
     * Takes effect on the next request built in onLoadData; without a call the type stays 0,
     * FRAGMENT_NEW_BOOK.
     */
    public void setFragmentType(int fragmentType){
        mFragmentType = fragmentType;
    }
    /**
     * Builds the list, adapter and controller once the view exists. The controller gets the
     * refresh layout, list and adapter, with this fragment as its callback, so paging requests
     * arrive in onLoadData.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        view.findViewById(R.id.fl_container).setBackgroundColor(Color.parseColor("#f5f5f5"));
        swipyRefresh = (SwipyRefreshLayout) view.findViewById(R.id.swipyRefresh);
        swipyRefresh.setColorSchemeColors();
        swipyRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new WantReadAdapter(new ArrayList<BookIntroduce>(), getActivity());
        mAdapter.setEmptyAndErrorLayoutId(R.layout.default_empty_data_adapter,R.layout.default_net_error_adapter);
        recyclerView.setAdapter(mAdapter);
        mListController = new ListController<>(getActivity(), swipyRefresh, recyclerView, mAdapter);
        mListController.setCallback(this);
        // Item clicks open the book detail with the row's "bookId" under request code 4099.
        mListController.initData();
        //Item Event
        mAdapter.setOnRecyclerViewListener(new BaseRecyclerviewAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(View view, final int position) {
                Intent intent = new Intent(getActivity(),BookInfoActivity.class);
                intent.putExtra("bookId",mAdapter.getItem(position).ID);
                startActivityForResult(intent,4099);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
    }

    @Override
    public void onLoadData(final Pager pager) {
        Map<String,Object> paras=new HashMap<>();
        paras.put("page",pager.pageNumber);
        paras.put("page_size",pager.pageSize);
        paras.put("type",mFragmentType);
        // Page 1 sends only page, page size and type. Later pages also send the ID of the last
        // loaded row as wants_id; for example, page 2 after 20 rows sends the 20th row's ID.
        if(pager.pageNumber>1 && mAdapter.getData()!=null && mAdapter.getData().size()>0){
            paras.put("wants_id",mAdapter.getData().get(mAdapter.getData().size()-1).ID);
        }
        HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), "view_post_wants", new Callback.CommonCallback<GetBookRecommendListResult>() {
            @Override
            public void onSuccess(GetBookRecommendListResult result) {
                swipyRefresh.setRefreshing(false);
                if("1".equalsIgnoreCase(result.result)){
                    // A successful reply's list goes to the controller; a non-"1" result only
                    // shows the server message and leaves the list as it was.
                    mListController.onRefreshUI(result.data);
                }else{
                    Toast.makeText(getActivity(),result.message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                swipyRefresh.setRefreshing(false);
                // A network failure passes null to the controller instead of a list.
                mListController.onRefreshUI(null);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                swipyRefresh.setRefreshing(false);
            }

            @Override
            public void onFinished() {
                swipyRefresh.setRefreshing(false);
            }
        });

    }
    /**
     * Joins the IDs of every loaded row with commas, so rows 7 and 9 give "7,9"; an empty or
     * missing list gives "".
     */
    public String getBookIds(){
        String ids="";
        if(mAdapter.getData()!=null){
            for(BookIntroduce bean : mAdapter.getData()){
                ids += bean.ID;
                ids += ",";
            }
            // Drops only the trailing comma added after the last ID.
            if(ids.endsWith(","))ids=ids.substring(0,ids.length()-1);
        }
        return ids;
    }

    /**
     * Called by the host activity, not the framework. When the result code is 4099, the "bookId"
     * extra names a book to remove from this list.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode==4099){
            String bookId = data.getStringExtra("bookId");
            mAdapter.deleteBookById(bookId);
        }
    }

    /**
     * Extends the shared book adapter with two row layouts that carry a cancel button, and with
     * removal by ID.
     */
    private class WantReadAdapter extends BookInfoAdapter {
        public WantReadAdapter(ArrayList<BookIntroduce> elements, Context context) {
            super(elements, context);
        }

        /**
         * Scans the whole list and removes the last row whose ID matches, so with duplicates one
         * copy stays; no match or an empty list changes nothing.
         */
        public void deleteBookById(String bookId){
            if(mList!=null&&mList.size()>0){
                int index=-1;
                for (int i=0;i<mList.size();i++) {
                    if(mList.get(i).ID.equals(bookId)){
                        index=i;
                    }
                }
                if(index>=0){
                    mList.remove(index);
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // Type 0 inflates the new-book row and positive types the other row; negative types
            // fall through to the base adapter's holders.
            if (viewType == 0) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_wan_to_read_new_adapter, parent, false);
                viewHolder = new BookNewViewHolder(view);
            }else if(viewType > 0){
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_wan_to_read_mu_adapter, parent, false);
                viewHolder = new BookMuViewHolder(view);
            }else {
                viewHolder = super.onCreateViewHolder(parent, viewType);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);
            // The base class binds first; item rows are adjusted only when the adapter is in
            // neither its error state nor its empty state.
            if(!isNetError&&!isEmpty){
                BookIntroduce item = getItem(position);
                if (getItemViewType(position) == 0) {
                    final BookNewViewHolder newHolder = (BookNewViewHolder) holder;
                    // New-book rows get 10dp top padding, 15dp side padding on the book info, and
                    // a divider with no left margin.
                    newHolder.ll_item.setPadding(0, DeviceInfoUtil.dip2px(getActivity(),10),0,0);
                    newHolder.ll_bookInfo.setPadding(DeviceInfoUtil.dip2px(getActivity(),15),0,DeviceInfoUtil.dip2px(getActivity(),15),0);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) newHolder.line.getLayoutParams();
                    layoutParams.leftMargin=0;
                    newHolder.line.setLayoutParams(layoutParams);
                    // The listener captures the position at bind time and passes it to deleteBook.
                    newHolder.tv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteBook(position);
                        }
                    });
                } else {
                    final BookMuViewHolder muHolder = (BookMuViewHolder) holder;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) muHolder.line.getLayoutParams();
                    layoutParams.leftMargin=0;
                    muHolder.tv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteBook(position);
                        }
                    });
                }
            }else{
                if(isNetError){
                    NetErrorViewHolder netErrorViewHolder = (NetErrorViewHolder) holder;
                    // In the error state, the refresh text restarts loading through the
                    // controller's initData.
                    netErrorViewHolder.tv_refresh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mListController!=null)mListController.initData();
                        }
                    });
                }
            }

        }
        /**
         * Adds the row container, book-info block, divider and cancel button to the base new-book
         * holder so binding can adjust them.
         */
        private class BookNewViewHolder extends NewBookViewHolder{
            private LinearLayout ll_item;
            private LinearLayout ll_bookInfo;
            private View line;
            private TextView tv_cancel;

            public BookNewViewHolder(View itemView) {
                super(itemView);
                ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
                ll_bookInfo=(LinearLayout)itemView.findViewById(R.id.ll_bookInfo);
                line = itemView.findViewById(R.id.line);
                tv_cancel = (TextView) itemView.findViewById(R.id.tv_cancel);
            }
        }
        /**
         * Adds only the divider and cancel button for the other row type.
         */
        private class BookMuViewHolder extends MuBookViewHolder{
            private View line;
            private TextView tv_cancel;

            public BookMuViewHolder(View itemView) {
                super(itemView);
                line = itemView.findViewById(R.id.line);
                tv_cancel = (TextView) itemView.findViewById(R.id.tv_cancel);
            }
        }
    }
    /**
     * Shows a progress dialog while "post_wants_act" is sent with the row's ID as post_id.
     * Success, error and cancel each dismiss the dialog, and only a "1" result removes the row.
     */
    private void deleteBook(final int position){
        DialogProgress.show(getActivity());
        final BookIntroduce book = mAdapter.getItem(position);
        Map<String,Object> paras=new HashMap<>();
        paras.put("post_id",book.ID);
        HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), "post_wants_act", new Callback.CommonCallback<StoreResult>() {
            @Override
            public void onSuccess(StoreResult result) {
                DialogProgress.dismiss();
                if("1".equalsIgnoreCase(result.result)){
                    // By its ID, since the list may have changed while the request ran.
                    mAdapter.deleteBookById(book.ID);
                }else{
                    Toast.makeText(getActivity(),result.message,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DialogProgress.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                DialogProgress.dismiss();
            }

            @Override
            public void onFinished() {

            }
        });
    }

}
