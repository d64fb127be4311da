/*
 * Shows a chapter list passed in as a JSON string in the launching intent, and returns the tapped
 * chapter to the caller through the result code. onCreate reads the isMuBook flag, the chapter
 * list and the current index from the intent, then wires a vertical RecyclerView to a chapter
 * adapter. When binding each row, the adapter reads isMuBook, mList and mCurrentIndex from the
 * outer activity to decide which row is hidden and which one is highlighted.
 */
package com.dorraria.mudu.activity.book;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorletec.jfk.utils.JLogUtils;
import com.dorraria.mudu.R;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.baseelement.BaseRecyclerviewAdapter;
import com.dorraria.mudu.http.bean.BookChapterBean;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.book_chapter_list_activity)
public class BookChapterListActivity extends BaseActivity {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    private boolean isMuBook;
    private BookChapterAdapter mAdapter;
    private ArrayList<BookChapterBean> mList;
    private int mCurrentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMuBook = getIntent().getBooleanExtra("isMuBook", false);
        JLogUtils.d("XXXXXX", isMuBook + "");
        mList = new ArrayList<>();
        mList.addAll(JSON.parseArray(getIntent().getStringExtra("list"), BookChapterBean.class));
        // The default of -1 matches no row position, so no title is highlighted when the caller
        // sends no index.
        mCurrentIndex = getIntent().getIntExtra("currentIndex", -1);

        LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new BookChapterAdapter(this, mList);
        mAdapter.setEmptyAndErrorLayoutId(R.layout.default_empty_data_adapter, R.layout.default_net_error_adapter);
        mAdapter.setOnRecyclerViewListener(new BaseRecyclerviewAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The result code is position plus one, so the first chapter returns 1 and no tap
                // ever yields 0, the platform's RESULT_CANCELED code that the caller gets when the
                // user backs out.
                setResult(position+1);
                finish();
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    public class BookChapterAdapter extends BaseRecyclerviewAdapter<BookChapterBean> {

        public BookChapterAdapter(Context mContext, ArrayList<BookChapterBean> mList) {
            super(mList, mContext);
            isAnim = false;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // A holder from the base class is used whenever it returns one; a chapter row is
            // inflated only when it returns null.
            if (super.onCreateViewHolder(parent, viewType) != null) {
                holder = super.onCreateViewHolder(parent, viewType);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_chapter_list_adapter, parent, false);
                holder = new BookChapterViewHolder(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            if (!isEmpty && !isNetError) {
                BookChapterBean bean = getItem(position);
                BookChapterViewHolder viewHolder = (BookChapterViewHolder) holder;
                // Rows are recycled, so visibility is reset before a row may be hidden; otherwise
                // a reused holder that was hidden earlier would stay hidden.
                viewHolder.container.setVisibility(View.VISIBLE);
                // Outside isMuBook mode the last list entry is never shown; for a list of five
                // chapters, position 4 collapses.
                if (!isMuBook && position == mList.size() - 1) {
                    viewHolder.container.setVisibility(View.GONE);
                } else {
                    // Chapter 0 shows the bare title; any other chapter gets a prefix built around
                    // chapterCN in front of the title.
                    viewHolder.tv_title.setText((bean.chapter == 0 ? "" : ("第" + bean.chapterCN + "章  ")) + bean.title);
                    // Only the row at mCurrentIndex is drawn green; every other row uses the grey
                    // colour.
                    viewHolder.tv_title.setTextColor(getResources().getColor(mCurrentIndex==position?R.color.color_green_72:R.color.color_grey_50));
                    // INVISIBLE keeps each icon's space in the row whether or not it is shown.
                    viewHolder.img_newest.setVisibility(bean.latest == 1 ? View.VISIBLE : View.INVISIBLE);
                    // The pay icon shows only when access is 0; any other value hides it.
                    viewHolder.img_pay.setVisibility(bean.access != 0 ? View.INVISIBLE : View.VISIBLE);
                }
            } else {

                if (isNetError) {
                    NetErrorViewHolder netErrorViewHolder = (NetErrorViewHolder) holder;
                    netErrorViewHolder.tv_refresh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
                if (isEmpty) {
                    EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                    // The empty state sets the first notice to a message string and clears the
                    // second one.
                    emptyViewHolder.tv_notice1.setText(R.string.system_message_empty);
                    emptyViewHolder.tv_notice2.setText("");
                }

            }

        }

        /**
         * Looks up the row's views once per holder, so binding only sets values on them.
         */
        public class BookChapterViewHolder extends RecyclerView.ViewHolder {

            public View container;
            public ImageView img_newest;
            public ImageView img_pay;
            public TextView tv_title;

            public BookChapterViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.container);
                img_newest = (ImageView) itemView.findViewById(R.id.img_newest);
                img_pay = (ImageView) itemView.findViewById(R.id.img_pay);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            }
        }

    }

}
