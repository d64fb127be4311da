/*
 * Form screen for recommending a book. It reads the name, author, ISBN, reason and contact fields
 * and requires each to be non-blank, then posts them to the server behind a progress dialog. A
 * success result clears most fields and shows a dialog whose OK button closes the screen; any
 * other result shows the server's message, and a request error shows a network-error toast. Two
 * text views open an in-app web page for ISBN lookup.
 */
package com.dorraria.mudu.activity.user;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorraria.mudu.Conf;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.WebActivity;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.result.BaseResult;
import com.dorraria.mudu.widget.DialogProgress;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.launch_book_activity)
public class LaunchBookActivity extends BaseActivity {

    @ViewInject(R.id.et_bookName)
    private EditText et_bookName;
    @ViewInject(R.id.et_author)
    private EditText et_author;
    @ViewInject(R.id.et_isbn)
    private EditText et_isbn;
    @ViewInject(R.id.tv_isbn_link)
    private TextView tv_isbn_link;
    @ViewInject(R.id.tv_notice)
    private TextView tv_notice;
    @ViewInject(R.id.et_reason)
    private EditText et_reason;
    @ViewInject(R.id.et_link)
    private EditText et_link;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.recommend_book);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postBook();
            }
        });
        String notice = "*我们将在5~7个工作日内审核您的推荐书籍版权是否售出，"
                + "\n关注募读公众号【examplebooks】，每周五公布推荐结果";
        // Html.fromHtml treats the "\n" in the notice as ordinary whitespace, so it does not
        // produce a visible line break.
        tv_notice.setText(Html.fromHtml(notice));
        // The notice and the ISBN link both open the same lookup page.
        tv_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.launch(LaunchBookActivity.this, "ISBN查询", "http://www.isbnsearch.org", true);
            }
        });
        tv_isbn_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.launch(LaunchBookActivity.this, "ISBN查询", "http://www.isbnsearch.org", true);
            }
        });
    }

    /**
     * Fields are checked in form order and only the first blank one is reported. Trimming means a
     * field that holds only spaces counts as blank.
     */
    private void postBook() {
        String bookName = et_bookName.getText().toString().trim();
        String author = et_author.getText().toString().trim();
        String isbn = et_isbn.getText().toString().trim();
        String reason = et_reason.getText().toString().trim();
        String link = et_link.getText().toString().trim();
        if (bookName.equals("")) {
            Toast.makeText(this, R.string.book_name_can_not_be_empty, Toast.LENGTH_SHORT).show();
        } else if (author.equals("")) {
            Toast.makeText(this, "请填写作者", Toast.LENGTH_SHORT).show();
        } else if (isbn.equals("")) {
            Toast.makeText(this, R.string.isbn_can_not_be_empty, Toast.LENGTH_SHORT).show();
        } else if (reason.equals("")) {
            Toast.makeText(this, "请填写推荐理由", Toast.LENGTH_SHORT).show();
        } else if (link.equals("")) {
            Toast.makeText(this, "请填写联系方式", Toast.LENGTH_SHORT).show();
        } else {
            // The progress dialog is dismissed in onSuccess and onError.
            DialogProgress.show(this);
            // The keys are the server's parameter names; the values are the trimmed field texts.
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("book_name", bookName);
            paramMap.put("book_author", author);
            paramMap.put("book_isbn", isbn);
            paramMap.put("reason", reason);
            paramMap.put("contact", link);
            HttpCore.post(paramMap, Conf.Url.GetUrLOfProdouct(), "launch", new Callback.CommonCallback<BaseResult>() {
                @Override
                public void onSuccess(BaseResult result) {
                    DialogProgress.dismiss();
                    // A result of "1" means the recommendation was accepted; any other value shows
                    // the server's message and leaves the form filled.
                    if (result.result.equals("1")) {
                        showDialog();
                    } else {
                        Toast.makeText(LaunchBookActivity.this, result.message, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    DialogProgress.dismiss();
                    Toast.makeText(LaunchBookActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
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

    /**
     * Clears four of the five fields; the contact field keeps its text. The dialog's OK button
     * finishes the activity.
     */
    private void showDialog() {
        et_bookName.setText("");
        et_author.setText("");
        et_isbn.setText("");
        et_reason.setText("");
        AlertDialog dialog = new AlertDialog.Builder(this).setView(R.layout.dialog_launch_book_result).show();
        View tv_ok = dialog.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
