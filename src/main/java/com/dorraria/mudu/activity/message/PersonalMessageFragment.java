/*
 * Loads, pages and shows the list fetched with the "interact" action, and opens a reply editor
 * from a row. onViewCreated builds the swipe layout, the list and the adapter, then hands them to
 * a ListController and starts the first load. Through its Callback the controller gives onLoadData
 * a Pager; that page is posted to the server, and the result goes back to the controller through
 * onRefreshUI. A successful first page also clears this user's stored unread flag and scrolls to
 * the top. A RESULT_OK from the opened editor reloads the list.
 */
package com.dorraria.mudu.activity.message;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorletec.jfk.utils.JSPUtils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.dorraria.mudu.Conf;
import com.dorraria.mudu.MApplication;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.comment.CommentEditActivity;
import com.dorraria.mudu.activity.otherUser.OtherUserInfoActivity;
import com.dorraria.mudu.baseelement.BaseFragment;
import com.dorraria.mudu.baseelement.BaseRecyclerviewAdapter;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.bean.CommentBean;
import com.dorraria.mudu.http.bean.PersonalMsgBean;
import com.dorraria.mudu.http.result.GetPersonalMsgResult;
import com.dorraria.mudu.utils.ListController;
import com.dorraria.mudu.utils.Pager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;

public class PersonalMessageFragment extends BaseFragment implements ListController.Callback<PersonalMsgBean> {
    /**
     * The full class name, used by MessageActivity to add this fragment and to find it again after
     * a recreation.
     */
    public static final String TAG = "com.dorraria.mudu.activity.message.PersonalMessageFragment";
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    private SwipyRefreshLayout swipyRefresh;
    /**
     * Supplies the Pager for each load and receives each page's data, or null on failure, through
     * onRefreshUI.
     */
    private ListController<PersonalMsgBean> mListController;
    private PersonalMsgAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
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

        // Set from the inflated layout here, so the list belongs to this fragment's own view.
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layout);

        //Personal Msg
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts with an empty list; rows only arrive through the controller.
        mAdapter = new PersonalMsgAdapter(new ArrayList<PersonalMsgBean>());
        // These are the layouts the base adapter uses instead of rows when the list is empty or
        // the last load failed; onBindViewHolder fills in their texts.
        mAdapter.setEmptyAndErrorLayoutId(R.layout.default_empty_data_adapter, R.layout
                .default_net_error_adapter);
        recyclerView.setAdapter(mAdapter);


        mListController = new ListController<>(getActivity(), swipyRefresh, recyclerView, mAdapter);
        // setCallback runs before initData, so the first load already has this fragment as its
        // callback.
        mListController.setCallback(this);
        mListController.initData();

        mAdapter.setOnRecyclerViewListener(new BaseRecyclerviewAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clicks on the user's own messages do nothing. For example, author "12" with
                // signed-in user "7" opens the editor, while "7" against "7" does not.
                final PersonalMsgBean bean = mAdapter.getItem(position);
                if (!mAdapter.getItem(position).userId.equals
                        (MApplication.mApplication.mUserBean.userId)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CommentEditActivity.class);
                    // bookId carries comment_post_ID, the post that the answered comment belongs
                    // to.
                    intent.putExtra("bookId", bean
                            .comment_post_ID);
                    // The comment being answered goes to the editor as JSON, with its author's id
                    // and name (user_nicenametext is the name of the one quoted).
                    CommentBean commentBean = new CommentBean();
                    commentBean.comment_ID = bean.comment_ID;
                    commentBean.userId = bean.userId;
                    commentBean.nickname = bean.user_nicename;
                    intent.putExtra("commentbean", JSON
                            .toJSONString(commentBean));
                    // onActivityResult does not look at this request code; it reloads on any
                    // RESULT_OK.
                    startActivityForResult(intent, 4132);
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
        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("page", pager.pageNumber);
        paras.put("page_size", pager.pageSize);

        HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), "interact", new Callback.CommonCallback<GetPersonalMsgResult>() {
            @Override
            public void onSuccess(GetPersonalMsgResult result) {
                // The spinner is stopped on both success and error, so a pull does not leave it
                // turning.
                swipyRefresh.setRefreshing(false);
                // The server marks success with result "1". Any other value shows the server's
                // message as a long toast and leaves the list unchanged.
                if ("1".equalsIgnoreCase(result.result)) {
                    mListController.onRefreshUI(result.data);

                    // Only a page-1 answer clears the unread flag and moves the list to the top.
                    if (pager.pageNumber == 1) {
                        //消除RedPoint,滚动到顶部
                        // The application context: the user may have left the page before the answer.
                        JSPUtils.put(MApplication.mApplication, "hasUnreadMessage_" + MApplication.mApplication.mUserBean.userId, false);
                        // Scrolls only when rows came back.
                        if (result.data != null && result.data.size() > 0) {
                            recyclerView.scrollToPosition(0);
                        }
                    }
                } else {
                    Toast.makeText(MApplication.mApplication, result.message, Toast.LENGTH_LONG).show();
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from any activity started here reloads the list through the controller.
        if (resultCode == Activity.RESULT_OK) {
            mListController.onLoadData();
        }
    }

    /**
     * Adds this fragment's message rows to the base adapter, which provides the empty and
     * net-error rows.
     */
    public class PersonalMsgAdapter extends BaseRecyclerviewAdapter<PersonalMsgBean> {
        public PersonalMsgAdapter(ArrayList<PersonalMsgBean> list) {
            super(list, getActivity());
            // Turns on the base adapter's item animation and sets its animated-item count to 7;
            // the base class reads both fields.
            isAnim = true;
            ANIMATED_ITEMS_COUNT = 7;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // A non-null holder from the base is one of its own special rows. Null means an
            // ordinary message row, which gets the personal_message_adapter layout.
            if (super.onCreateViewHolder(parent, viewType) == null) {
                holder = new PersonalMessageViewHolder(LayoutInflater.from(parent
                        .getContext()).inflate(R.layout.personal_message_adapter, parent,
                        false));
            } else {
                holder = super.onCreateViewHolder(parent, viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // isEmpty and isNetError are base adapter flags. In those states the holder comes from
            // the base, so the casts below match it.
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
                    emptyViewHolder.tv_notice1.setText(R.string.personal_msg_empty);
                    // Only the first notice line is used.
                    emptyViewHolder.tv_notice2.setText("");
                }
            } else {
                final PersonalMsgBean bean = getItem(position);
                PersonalMessageViewHolder viewHolder = (PersonalMessageViewHolder) holder;
                viewHolder.sdv_header.setImageURI(Uri.parse(TextUtils.isEmpty(bean.logosrc) ? "res://com.dorraria.mudu/" + R.mipmap.default_head : bean.logosrc));
                //查看个人信息
                viewHolder.sdv_header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the avatar opens that user's page with the id, name and picture
                        // already known; this also works on the user's own rows.
                        OtherUserInfoActivity.launch(getActivity(),
                                bean.userId, bean.user_nicename,
                                bean.logosrc);
                    }
                });

                viewHolder.tv_time.setText(bean.comment_date);

                viewHolder.tv_11.setText(bean.user_nicename);
                // Both optional lines use GONE rather than INVISIBLE, so a row without a quoted
                // name or a reply closes up instead of keeping a blank gap.
                if (TextUtils.isEmpty(bean.user_nicenametext)) {
                    viewHolder.tv_1.setVisibility(View.GONE);
                } else {
                    viewHolder.tv_1.setVisibility(View.VISIBLE);
                    viewHolder.tv_1.setText(bean.user_nicenametext);
                }
                if (TextUtils.isEmpty(bean.reply)) {
                    viewHolder.tv_2.setVisibility(View.GONE);
                } else {
                    viewHolder.tv_2.setVisibility(View.VISIBLE);
                    viewHolder.tv_2.setText(bean.reply);
                }
                viewHolder.tv_3.setText(bean.comment_content);

                viewHolder.tv_3.setText(bean.comment_content);

                viewHolder.tv_4.setText(bean.post_title);
            }
        }

        /**
         * Looks up the row's views once, so that binding only sets texts, images and visibility.
         */
        public class PersonalMessageViewHolder extends RecyclerView.ViewHolder {
            //用户头像
            public SimpleDraweeView sdv_header;
            //消息时间
            public TextView tv_time;
            //用户昵称
            public TextView tv_11;
            /**
             * tv_1 shows user_nicenametext and tv_2 shows the reply; each is hidden when its text
             * is empty.
             */
            public TextView tv_1;
            public TextView tv_2;
            //当前消息内容
            public TextView tv_3;
            //标题
            public TextView tv_4;

            public PersonalMessageViewHolder(View itemView) {
                super(itemView);
                sdv_header = (SimpleDraweeView) itemView.findViewById(R.id.sdv_header);
                tv_1 = (TextView) itemView.findViewById(R.id.tv_1);
                tv_11 = (TextView) itemView.findViewById(R.id.tv_11);
                tv_time = (TextView) itemView.findViewById(R.id.tv_time);
                //回复
                tv_2 = (TextView) itemView.findViewById(R.id.tv_2);
                //点评
                tv_3 = (TextView) itemView.findViewById(R.id.tv_3);
                tv_4 = (TextView) itemView.findViewById(R.id.tv_4);

            }
        }
    }
}
