/*
 * Connects a SwipyRefreshLayout to a RecyclerView adapter for paged lists. A pull from the top
 * resets the Pager and a pull from the bottom advances it. Either way the registered Callback is
 * asked to load data for that Pager. The caller then passes the result to onRefreshUI, which stops
 * the spinner and replaces or appends the adapter items according to the Pager's append flag. It
 * also removes the optional divider while the list is empty and adds it back when rows arrive.
 */
package com.dorraria.mudu.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.dorraria.mudu.baseelement.BaseRecyclerviewAdapter;

import java.util.ArrayList;

public class ListController<T> implements SwipyRefreshLayout.OnRefreshListener {

    protected SwipyRefreshLayout mSwipyRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected BaseRecyclerviewAdapter mAdapter;
    private RecycleViewDivider mItemDecoration;
    /**
     * True while the divider has been taken off the RecyclerView. It keeps removals and re-adds
     * paired, so the divider is never added twice.
     */
    private boolean hasRemoveItemDecoration;

    /**
     * Shared page state: the Callback reads it to build a request, and onRefreshUI reads
     * pageNumber and mAppend from it.
     */
    protected Pager mPager = new Pager();
    private Callback<T> mCallback;

    protected Context mContext;

    /**
     * Registers itself as the refresh listener, so swipes come to onRefresh without further setup.
     */
    public ListController(Context context, SwipyRefreshLayout swipyRefreshLayout, RecyclerView recyclerView, BaseRecyclerviewAdapter<T> adapter) {
        this.mContext = context;
        this.mSwipyRefreshLayout = swipyRefreshLayout;
        this.mRecyclerView = recyclerView;
        this.mAdapter = adapter;
        this.mSwipyRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Until a callback is set, loads requested by swipes or initData do nothing, and the spinner
     * is only stopped by onRefreshUI.
     */
    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Added to the RecyclerView at once and kept, so onRefreshUI can later remove and add back
     * this same instance.
     */
    public void setItemDecoration(RecycleViewDivider itemDecoration) {
        this.mItemDecoration = itemDecoration;
        mRecyclerView.addItemDecoration(mItemDecoration);
    }

    /**
     * First load, the same path as a pull from the top: reset the pager, then ask the callback for
     * data.
     */
    public void initData() {
        mPager.resetPage();
        onLoadData();
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
        // Top resets to the first page and bottom moves to the next; the Pager decides whether the
        // next result is appended.
        if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP) {
            mPager.resetPage();
            onLoadData();
        } else if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.BOTTOM) {
            mPager.nextPage();
            onLoadData();
        }
    }

    /**
     * Expects the result for the page the Pager currently describes. Null means no data, and an
     * empty list on page 1 means an empty list view.
     */
    public void onRefreshUI(ArrayList<T> result) {
        if (mItemDecoration != null) {
            // A null result on a non-append load counts as empty, so the divider is taken off.
            if (result == null && !mPager.mAppend && !hasRemoveItemDecoration) {
                hasRemoveItemDecoration = true;
                mRecyclerView.removeItemDecoration(mItemDecoration);
            }
            // Only page 1 decides between empty and non-empty, so an empty later page leaves the
            // divider as it is.
            if (mPager.pageNumber == 1 && result != null) {
                if (result.size() == 0) {
                    if (!hasRemoveItemDecoration) {
                        hasRemoveItemDecoration = true;
                        mRecyclerView.removeItemDecoration(mItemDecoration);
                    }
                } else if (hasRemoveItemDecoration) {
                    // Page 1 returned rows after an empty state, so the same divider instance goes
                    // back on.
                    mRecyclerView.addItemDecoration(mItemDecoration);
                    hasRemoveItemDecoration = false;
                }
            }
        }
        // Stops the spinner for both directions before the adapter is updated.
        mSwipyRefreshLayout.setRefreshing(false);
        // mAppend tells the adapter whether to add the result after the current items or to
        // replace them.
        mAdapter.refresh(result, mPager.mAppend);
        if (result != null) {
            if (mPager.mAppend && result.size() >0) {
                // Scrolls to the first newly added row, e.g. 20 old rows plus 10 new gives 30
                // items and position 20.
                mRecyclerView.scrollToPosition(mAdapter.getItemCount() - result.size());
            }
        }
    }

    public void onLoadData() {
        if (mCallback != null) {
            mCallback.onLoadData(mPager);
        }
    }

    /**
     * Implemented by the screen that owns the list: it fetches the page described by the Pager and
     * answers with onRefreshUI.
     */
    public interface Callback<T> {
        void onLoadData(Pager pager);
    }

}
