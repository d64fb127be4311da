/*
 * Lets the user type or pick a search keyword, stores each search in a local history table, and
 * opens the book list with that keyword. onCreate wires the input watcher and the history adapter
 * and fetches hot keywords once, laying them out two per row. onResume reloads the history from
 * the database, so searches saved before leaving for the results screen appear on return. search()
 * is the single path shared by typed input, hot keywords and history rows. It replaces any older
 * history entry with the same keyword, launches the results, and clears the input.
 */
package com.dorraria.mudu.activity.search;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorraria.mudu.Conf;
import com.dorraria.mudu.MApplication;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.book.BookListNewActivity;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.baseelement.BaseRecyclerviewAdapter;
import com.dorraria.mudu.db.MDbManager;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.bean.SearchBean;
import com.dorraria.mudu.http.result.StringArrayResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.search_activity)
public class SearchActivity extends BaseActivity {
    SearchHistoryAdapter mAdapter;

    @ViewInject(R.id.et_search)
    private EditText et_search;

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    @ViewInject(R.id.ll_hot_search)
    private LinearLayout ll_hot_search;

    @ViewInject(R.id.tv_clear)
    private TextView tv_clear;

    @ViewInject(R.id.tv_search)
    private TextView tv_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The same button acts as cancel while the box is empty and as confirm once text
                // is typed; clickEvent makes the matching decision from the same text.
                String value = et_search.getText().toString();
                tv_search.setText(TextUtils.isEmpty(value) ? R.string.cancel : R.string.confirm);
            }
        });

        LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layout);
        mAdapter = new SearchHistoryAdapter(new ArrayList<SearchBean>());
        mAdapter.setOnRecyclerViewListener(new BaseRecyclerviewAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(View view, int position) {
                search(mAdapter.getItem(position).paraValue);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(mAdapter);

        // Clears focus from the search box once setup is done.
        et_search.clearFocus();

        // Hot keywords are requested only here. Because rows are appended to ll_hot_search,
        // calling this again would add duplicate rows.
        getHotSearch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshHistory();
    }

    private void getHotSearch(){
        HttpCore.post(null, Conf.Url.GetUrLOfProdouct(), "search", new org.xutils.common.Callback.CommonCallback<StringArrayResult>() {
            @Override
            public void onSuccess(StringArrayResult result) {
                if(result.result.equals("1")){
                    // two keywords per row
                    int lines = (int)Math.ceil(result.data.size() / 2f);
                    for(int i = 0;i < lines;i ++){
                        View lineView = getLayoutInflater().inflate(R.layout.item_hot_search, null);
                        TextView tv1 = (TextView) lineView.findViewById(R.id.tv1);
                        TextView tv2 = (TextView) lineView.findViewById(R.id.tv2);

                        // Captured as finals so each click listener searches its own keyword. For
                        // row i = 2 with 5 keywords, pos1 = 4 is shown and pos2 = 5 is out of
                        // range.
                        final int pos1 = i * 2;
                        final int pos2 = i * 2 + 1;
                        tv1.setText(result.data.get(pos1));
                        tv1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                search(result.data.get(pos1));
                            }
                        });

                        if(pos2 < result.data.size()){
                            tv2.setVisibility(View.VISIBLE);
                            tv2.setText(result.data.get(pos2));
                            tv2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    search(result.data.get(pos2));
                                }
                            });
                        }else{
                            // INVISIBLE rather than GONE keeps the empty second slot's space, so a
                            // lone last keyword stays the same width as the others.
                            tv2.setVisibility(View.INVISIBLE);
                        }
                        ll_hot_search.addView(lineView);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Records the keyword with the current user id (empty when logged out) and a timestamp, then
     * opens the results. The history list itself is not refreshed here; onResume does that on
     * return.
     */
    private void search(String value) {
        SearchBean searchBean = new SearchBean();
        searchBean.paraValue = value;
        searchBean.userId = hasLogin() ? MApplication.mApplication.mUserBean.userId : "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        searchBean.searchTime = format.format(new Date());
        try {
            // Removing rows with the same paraValue before saving keeps each keyword once in the
            // history, and the new row moves it to the top on the next refresh.
            MDbManager.init().delete(SearchBean.class, WhereBuilder.b("paraValue","=",searchBean.paraValue));
            MDbManager.init().save(searchBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The results screen opens even when the database step threw, since the exception is only
        // printed.
        BookListNewActivity.launchSearch(SearchActivity.this, "4", "0", value);

        // Clearing the box makes the text watcher switch the button back to cancel.
        et_search.setText("");
    }

    @Event(value = {R.id.tv_search,
            R.id.tv_clear})
    private void clickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                String value = et_search.getText().toString().trim();
                // The raw text decides whether to close the screen, and the trimmed text decides
                // whether to search. So "   " neither closes the screen nor searches, and the tap
                // does nothing.
                if (TextUtils.isEmpty(et_search.getText().toString())) {
                    finish();
                    return;
                } else if (!TextUtils.isEmpty(value)) {
                    search(value);
                }
                break;
            case R.id.tv_clear:
                try {
                    // Deletes every saved search, then reloads so the list and the clear button
                    // reflect the empty table.
                    MDbManager.init().delete(SearchBean.class);
                    refreshHistory();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private void refreshHistory() {
        try {
            // Sorted by id descending, so newer saves come first as long as ids grow with each
            // save.
            List<SearchBean> list = MDbManager.init()
                    .selector(SearchBean.class)
                    .orderBy("id", true).findAll();
            ArrayList<SearchBean> arrayList = new ArrayList<>();
            // A null or empty result hides the clear button and gives the adapter an empty list.
            if (list != null && list.size() > 0) {
                for (SearchBean bean : list) {
                    arrayList.add(bean);
                }
                tv_clear.setVisibility(View.VISIBLE);
            } else {
                tv_clear.setVisibility(View.INVISIBLE);
            }
            mAdapter.refresh(arrayList);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public class SearchHistoryAdapter extends BaseRecyclerviewAdapter<SearchBean> {
        public SearchHistoryAdapter(ArrayList<SearchBean> list) {
            super(list, SearchActivity.this);
            this.isAnim = true;
            ANIMATED_ITEMS_COUNT = 7;
        }

        public class SearchHistoryViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_keyword;

            public SearchHistoryViewHolder(View itemView) {
                super(itemView);

                tv_keyword = (TextView) itemView.findViewById(R.id.tv_keyword);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // A non-null holder from the base class (used for its special states) is returned as
            // is. Otherwise a keyword row is inflated.
            if (super.onCreateViewHolder(parent, viewType) != null) {
                holder = super.onCreateViewHolder(parent, viewType);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_search_history_adapter, parent, false);
                holder = new SearchHistoryViewHolder(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            // In the empty state the holder is the base EmptyViewHolder, so it is cast and given
            // the empty-history notice. The second notice line is blanked.
            if (isEmpty || isNetError) {
                if (isNetError) {

                }
                if (isEmpty) {
                    EmptyViewHolder vh = (EmptyViewHolder) holder;
                    vh.tv_notice1.setText(R.string.search_history_is_empty);
                    vh.tv_notice2.setText("");
                }
            } else {
                final SearchBean bean = getItem(position);
                SearchHistoryViewHolder viewHolder = ((SearchHistoryViewHolder) holder);
                viewHolder.tv_keyword.setText(bean.paraValue);
            }
        }
    }
}
