/*
 * Screen for writing a new comment on a book, or a reply to an existing comment. Reply mode is
 * used when a comment arrives as JSON in the "commentbean" extra. Saving first checks login and
 * non-empty text, then submitComment posts either the "reply" or "commented" action. On success
 * the screen either returns RESULT_OK to its caller or, when a "from" extra was given, opens
 * CommentListActivity for the book. The keyboard is raised shortly after creation and hidden
 * before leaving or saving.
 */
package com.dorraria.mudu.activity.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lorletec.jfk.utils.JToastUtils;
import com.dorraria.mudu.Conf;
import com.dorraria.mudu.MApplication;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.loginRegist.LoginActivity;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.bean.CommentBean;
import com.dorraria.mudu.http.result.BaseResult;
import com.dorraria.mudu.widget.DialogProgress;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.comment_edit_activity)
public class CommentEditActivity extends BaseActivity {
    @ViewInject(R.id.edit_comment)
    private EditText commentEdit;
    /**
     * Sent as "ID" on every submit, and passed to CommentListActivity after a successful post.
     */
    private String bookId;//书籍id
    /**
     * A non-null bean means reply mode: it sets the title to the commenter's name and supplies the
     * parent ids for the reply.
     */
    private CommentBean bean;//回复的评论对象
    /**
     * Any non-empty value makes a successful post open the comment list instead of returning a
     * result.
     */
    private String from;//从哪里来

    //是否是从赞频道
    private Boolean isSupport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookId = getIntent().getStringExtra("bookId");
        // True when the screen was opened from a book's crowdfunding (support) view. Requests
        // then carry an isSupport flag.
        isSupport=getIntent().getBooleanExtra("fromSupport",false);
        bean = JSONObject.parseObject(getIntent().getStringExtra("commentbean"), CommentBean.class);
        if (bean != null) {
            title.setText("回复" + bean.nickname);
        } else {
            title.setText("发表评论");
        }
        from = getIntent().getStringExtra("from");
        titleRight.setVisibility(View.VISIBLE);
        titleRight.setText("保存");
        back.setOnClickListener(onClickListener);
        titleRight.setOnClickListener(onClickListener);
        // The keyboard is requested 100 ms later, on the timer's own thread. The timer cancels
        // itself after this single run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
                timer.cancel();
            }
        }, 100);

    }

    /**
     * Handles both title buttons. Back hides the keyboard and leaves. Save hides the keyboard,
     * then checks login before it looks at the text.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.titlebar_left_btn:
                    hideInput(commentEdit);
                    onBackPressed();
                    break;
                case R.id.titlebar_right_tv:
                    hideInput(commentEdit);
                    // A user who is not logged in is sent to LoginActivity, and nothing is posted.
                    if (null == MApplication.mApplication.mUserBean) {
                        JToastUtils.showShort(CommentEditActivity.this,
                                getString(R.string.logo_please));
                        startActivity(new Intent(CommentEditActivity.this, LoginActivity.class));
                    } else {
                        // Only zero-length text is rejected; text made only of spaces passes this
                        // check.
                        if (TextUtils.isEmpty(commentEdit.getText().toString())) {
                            Toast.makeText(CommentEditActivity.this,"评论内容为空~",Toast.LENGTH_SHORT).show();

                        } else {
                            if (bean != null) {//回复评论
                                // A reply names the original comment and its author as the parent.
                                // A new comment sends empty strings for both parent fields.
                                submitComment("reply", bean.userId, bean.comment_ID);
                            } else {//发表评论
                                submitComment("commented", "", "");
                            }
                        }
                    }
                    break;
            }

        }
    };


    private void hideInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only while the input method is active, using the token of the window
        // that holds the given view.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0); //隐藏键盘
        }
    }


    /**
     * 发表评论
     */
    public void submitComment(String rec, String userId, String commentID) {
        DialogProgress.show(this);
        Map<String, Object> paras = new HashMap<>();
        // The flag is added only when isSupport is true, so whenever it is sent its value is 1.
        if(isSupport){
            paras.put("isSupport",isSupport?1:0);
        }
        paras.put("ID", bookId);
        paras.put("content", commentEdit.getText().toString());
        paras.put("parent_id", commentID);
        paras.put("parent_userId", userId);
        HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), rec, new Callback.CommonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                DialogProgress.dismiss();
                // The result is compared ignoring case against "1". Any other result shows the
                // server's message and keeps the screen open, so the text can be sent again.
                if ("1".equalsIgnoreCase(result.result)) {
                    if (bean != null) {
                        Toast.makeText(CommentEditActivity.this, "回复评论成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CommentEditActivity.this, "发表评论成功", Toast.LENGTH_SHORT).show();
                    }
                    if (TextUtils.isEmpty(from)) {
                        // RESULT_OK lets an opener that used startActivityForResult know a comment
                        // was posted.
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        startActivity(new Intent(CommentEditActivity.this, CommentListActivity.class).putExtra("bookId", bookId));
                        finish();
                    }

                } else {
                    Toast.makeText(CommentEditActivity.this, result.message, Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                DialogProgress.dismiss();
                Toast.makeText(CommentEditActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                DialogProgress.dismiss();
            }

            @Override
            public void onFinished() {
                // onFinished also dismisses the dialog, so it closes after every outcome,
                // including a failure with a message.
                DialogProgress.dismiss();
            }
        });
    }
}
