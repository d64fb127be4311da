/*
 * Lists a book's comments page by page in a RecyclerView with pull-to-refresh. Users can praise a
 * comment, take the praise back, open a commenter's profile, or start a reply or a new comment.
 * ListController drives the paging: it calls onLoadData with a Pager, and the "allpin" response is
 * handed back through onRefreshUI. onResume reloads from the first load each time, so a comment
 * posted in CommentEditActivity appears on return. CommentAdapter draws the rows, shows the base
 * adapter's empty and error rows, and updates praise state in place from each server reply.
 */
package com.dorraria.mudu.activity.comment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorletec.jfk.utils.JToastUtils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.dorraria.mudu.Conf;
import com.dorraria.mudu.MApplication;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.loginRegist.LoginActivity;
import com.dorraria.mudu.activity.otherUser.OtherUserInfoActivity;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.baseelement.BaseRecyclerviewAdapter;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.bean.CommentBean;
import com.dorraria.mudu.http.result.GetCommentListResult;
import com.dorraria.mudu.http.result.PraiseResult;
import com.dorraria.mudu.utils.ListController;
import com.dorraria.mudu.utils.Pager;
import com.dorraria.mudu.widget.DialogProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.comment_list_activity)
public class CommentListActivity extends BaseActivity implements ListController.Callback<CommentBean> {
    @ViewInject(R.id.comment_list_refresh)
    private SwipyRefreshLayout listRefresh;
    @ViewInject(R.id.comment_list)
    private RecyclerView commentRecyclerView;
    @ViewInject(R.id.comment_publish_comment)
    private ImageButton publishComment;
    //书籍id
    private String bookId;
    //用户是否对评论点赞
    private boolean isPraise = false;
    private ListController<CommentBean> mListController;
    //是否是从赞频道进入的
    private Boolean isSupport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookId = getIntent().getStringExtra("bookId");
        isSupport=getIntent().getBooleanExtra("fromSupport",false);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return to the screen. This works only because onCreate
        // has already built mListController in initView.
        mListController.initData();
    }

    private void initView() {
        title.setText("全部评论");
        LinearLayoutManager linearLayout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        commentRecyclerView.setLayoutManager(linearLayout);
        commentRecyclerView.setItemAnimator(new DefaultItemAnimator());
        final CommentAdapter commentAdapter = new CommentAdapter(new ArrayList<CommentBean>(), this);
        commentRecyclerView.setAdapter(commentAdapter);
        commentAdapter.setEmptyAndErrorLayoutId(R.layout.default_empty_data_adapter, R.layout.default_net_error_adapter);
        listRefresh.setColorSchemeColors();
        listRefresh.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The controller receives the refresh layout, the list and the adapter. setCallback(this)
        // routes its page requests to onLoadData.
        mListController = new ListController<>(this, listRefresh, commentRecyclerView, commentAdapter);
        mListController.setCallback(this);
        commentAdapter.setOnRecyclerViewListener(new BaseRecyclerviewAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (null == MApplication.mApplication.mUserBean) {
                    JToastUtils.showShort(CommentListActivity.this,
                            getString(R.string.logo_please));
                    startActivity(new Intent(CommentListActivity.this, LoginActivity.class));
                } else {
                    startActivity(new Intent(CommentListActivity.this, CommentEditActivity.class).
                            putExtra("commentbean", JSON.toJSONString(commentAdapter.getItem(position))).
                            putExtra("bookId", bookId));
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The publish button opens the editor with only the book id, which is new-comment mode.
        publishComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == MApplication.mApplication.mUserBean) {
                    JToastUtils.showShort(CommentListActivity.this,
                            getString(R.string.logo_please));
                    startActivity(new Intent(CommentListActivity.this, LoginActivity.class));
                } else {
                    startActivity(new Intent(CommentListActivity.this, CommentEditActivity.class).putExtra("bookId", bookId));
                }

            }
        });

    }

    @Override
    public void onLoadData(Pager pager) {
        Map<String, Object> paras = new HashMap<>();
        paras.put("page", pager.pageNumber + "");
        paras.put("page_size", pager.pageSize + "");
        paras.put("ID", bookId);
        if(isSupport){
            paras.put("isSupport",isSupport?1:0);
        }
        HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), "allpin", new Callback.CommonCallback<GetCommentListResult>() {
            @Override
            public void onSuccess(GetCommentListResult result) {
                // Each callback stops the refresh spinner, so it stops whichever way the request
                // ends.
                listRefresh.setRefreshing(false);
                if ("1".equalsIgnoreCase(result.result)) {
                    mListController.onRefreshUI(result.data);
                } else {
                    // A non-"1" result only shows the server's message; the controller gets no
                    // data for this page.
                    Toast.makeText(CommentListActivity.this, result.message, Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                listRefresh.setRefreshing(false);
                mListController.onRefreshUI(null);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                listRefresh.setRefreshing(false);
            }

            @Override
            public void onFinished() {
                listRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * 评论列表adapter
     */
    public class CommentAdapter extends BaseRecyclerviewAdapter<CommentBean> {
        /**
         * The list handed to the base adapter at first; rows are read through getItem(), since a load may replace it there.
         */
        private ArrayList<CommentBean> list;
        private Context context;

        /**
         * The adapter starts with an empty list, and rows come from later loads. The base
         * adapter's animation flag is switched on, with ANIMATED_ITEMS_COUNT set to 7.
         */
        public CommentAdapter(final ArrayList<CommentBean> list, Context context) {
            super(list, context);
            this.isAnim = true;
            ANIMATED_ITEMS_COUNT = 7;
            this.list = list;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // If the base adapter returns a holder, that one is used. Otherwise a comment row is
            // inflated.
            if (super.onCreateViewHolder(parent, viewType) != null) {
                viewHolder = super.onCreateViewHolder(parent, viewType);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_comment_adapter, parent, false);
                viewHolder = new CommentViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // In the error or empty state the holder belongs to the base adapter, so it is cast to
            // that type. The comment fields are not bound.
            if (isNetError || isEmpty) {
                if (isNetError) {
                    NetErrorViewHolder netErrorViewHolder = (NetErrorViewHolder) holder;
                    //当点击刷新时，重新加载数据
                    netErrorViewHolder.tv_refresh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The error row's refresh button restarts loading through the
                            // controller, the same way onResume does.
                            mListController.initData();
                        }
                    });
                }
                if (isEmpty) {
                    EmptyViewHolder evh = (EmptyViewHolder) holder;
                }
            } else {
                final CommentBean bean = getItem(position);
                final CommentViewHolder commentHolder = (CommentViewHolder) holder;
                commentHolder.commLogo.setImageURI(Uri.parse(
                        TextUtils.isEmpty(bean.logourl) ?
                                "res://com.dorraria.mudu/" + R.mipmap.default_head :
                                bean.logourl));
                commentHolder.commNickname.setText(bean.nickname);
                // lou is the floor number shown with the 楼 suffix. The date string is shown as
                // received.
                commentHolder.commCount.setText(bean.lou + "楼");
                commentHolder.commTime.setText(bean.date);
                commentHolder.commContent.setText(bean.content);
                isPraise(bean.is_zan, commentHolder.commPraise, bean.zan, commentHolder.commPraiseCount);
                commentHolder.commPraise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null == MApplication.mApplication.mUserBean) {
                            JToastUtils.showShort(context,
                                    getString(R.string.logo_please));
                            startActivity(new Intent(context, LoginActivity.class));
                        } else {
                            // This comment's own is_zan decides between praising and taking it back.
                            if (!"1".equalsIgnoreCase(bean.is_zan)) {
                                setPraise(commentHolder.commPraise, "zan", bean, commentHolder.commPraiseCount);
                            } else {
                                setPraise(commentHolder.commPraise, "delzan", bean, commentHolder.commPraiseCount);
                            }
                        }

                    }
                });
                ((SimpleDraweeView) commentHolder.commLogo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OtherUserInfoActivity.launch(CommentListActivity.this, bean.userId, bean.nickname, bean.logourl);
                    }
                });
            }
        }


        /**
         * Posts the "zan" or "delzan" action for one comment, then redraws that row's icon and
         * count in place, without reloading the list.
         */
        public void setPraise(final ImageView commPraise, String rec, final CommentBean bean, final TextView commPraiseCount) {
            DialogProgress.show(context);
            Map<String, Object> paras = new HashMap<>();
            paras.put("comment_ID", bean.comment_ID);
            HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), rec, new Callback.CommonCallback<PraiseResult>() {
                @Override
                public void onSuccess(PraiseResult result) {
                    DialogProgress.dismiss();
                    // The bean is updated from the server data before the result code is checked,
                    // so both branches redraw from that data. The row's next tap then chooses its
                    // action from that state. For example, is_zan "0" sends "zan"; a reply of
                    // is_zan "1" with zan "5" shows the praised icon with 5, and the next tap
                    // sends "delzan".
                    bean.is_zan = result.data.is_zan;
                    bean.zan = result.data.zan;
                    if ("1".equalsIgnoreCase(result.result)) {
                        isPraise(result.data.is_zan, commPraise, result.data.zan, commPraiseCount);
                    } else {
                        Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
                        isPraise(result.data.is_zan, commPraise, result.data.zan, commPraiseCount);
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    DialogProgress.dismiss();
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                    DialogProgress.dismiss();
                }

                @Override
                public void onFinished() {
                    DialogProgress.dismiss();
                }
            });

        }

        /**
         * Only "1", compared ignoring case, counts as praised; any other value, null included,
         * shows the plain icon. The count text is set to zan exactly as received.
         */
        private boolean isPraise(String praiseStr, ImageView iv, String zan, TextView commPraiseCount) {
            if ("1".equalsIgnoreCase(praiseStr)) {
                iv.setImageResource(R.mipmap.praised);
                isPraise = true;
            } else {
                iv.setImageResource(R.mipmap.praise);
                isPraise = false;
            }
            commPraiseCount.setText(zan);
            return isPraise;
        }

        @Override
        public int getItemCount() {
            // The base adapter counts the comments, or the one empty or error row.
            return super.getItemCount();
        }

        /**
         * Holds the views of one comment row, looked up once from item_book_comment_adapter when
         * the holder is created.
         */
        public class CommentViewHolder extends RecyclerView.ViewHolder {
            public ImageView commLogo;
            public TextView commNickname;
            public ImageView commPraise;
            public TextView commPraiseCount;
            public TextView commCount;
            public TextView commTime;
            public TextView commContent;

            public CommentViewHolder(View itemView) {
                super(itemView);
                commLogo = (ImageView) itemView.findViewById(R.id.item_comm_logo);
                commNickname = (TextView) itemView.findViewById(R.id.item_comm_nickname);
                commPraise = (ImageView) itemView.findViewById(R.id.item_comm_praise);
                commPraiseCount = (TextView) itemView.findViewById(R.id.item_comm_praise_count);
                commCount = (TextView) itemView.findViewById(R.id.item_comm_count);
                commTime = (TextView) itemView.findViewById(R.id.item_comm_time);
                commContent = (TextView) itemView.findViewById(R.id.item_comm_content);
            }
        }
    }


}
