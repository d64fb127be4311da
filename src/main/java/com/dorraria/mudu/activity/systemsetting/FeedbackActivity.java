/*
 * Collects free-text feedback and posts it to the server. onCreate sets the submit button's
 * listener. feedback() checks that the text is not blank, shows a progress dialog and posts the
 * text under the "user_edit" action. The callback hides the progress dialog, then either shows a
 * thank-you dialog through showDialog or a toast with the server's message.
 */
package com.dorraria.mudu.activity.systemsetting;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorraria.mudu.Conf;
import com.dorraria.mudu.R;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.result.BaseResult;
import com.dorraria.mudu.widget.DialogProgress;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.feedback_activity)
public class FeedbackActivity extends BaseActivity {
    @ViewInject(R.id.et_content)
    private EditText et_content;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields, so it has to run before btn_submit is used on the
        // following lines.
        x.view().inject(this);
        setTitle(R.string.suggestion);
        btn_submit.setOnClickListener((view)-> feedback());
    }

    private void feedback() {
        // Trimming means input made only of spaces or newlines counts as empty and is refused,
        // while the text actually posted below is the untrimmed original.
        if(TextUtils.isEmpty(et_content.getText().toString().trim())){
            Toast.makeText(this,R.string.feedback_content_can_not_be_empty, Toast.LENGTH_LONG).show();
        }else {
            DialogProgress.show(this);
            Map<String,Object> paramMap=new HashMap<>();
            paramMap.put("user_option",et_content.getText().toString());
            HttpCore.post(paramMap, Conf.Url.GetUrLPath(Conf.Url.HTTPURL_SERVER), "user_edit", new Callback.CommonCallback<BaseResult>() {
                @Override
                public void onSuccess(BaseResult response) {
                    DialogProgress.dismiss();
                    // A result of "1" (compared case-insensitively) counts as success; any other
                    // value shows the server's own message text.
                    if("1".equalsIgnoreCase(response.result)){
                        showDialog();
                    }else {
                        Toast.makeText(FeedbackActivity.this,response.message, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Both the success and error paths dismiss the progress dialog themselves,
                    // because onFinished is left empty.
                    DialogProgress.dismiss();
                    Toast.makeText(FeedbackActivity.this,R.string.net_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    private void showDialog() {
        // Clearing the text first means a second tap on submit meets the empty-content check
        // instead of posting the same feedback again.
        et_content.setText("");
        AlertDialog  dialog = new AlertDialog.Builder(this).setView(R.layout.dialog_launch_book_result).show();
        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);
        tv_msg.setText("提交成功！感谢您的支持");
        // The dialog local is effectively final, which lets this anonymous listener capture it and
        // close that same dialog.
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
