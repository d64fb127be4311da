/*
 * Lets the user submit a book by name, author and optional ISBN. The form fields and submit button
 * are bound by xUtils view injection, and the button triggers postBook. postBook checks the input,
 * sends a "launch" request, and on a result of "1" calls showDialog, which clears the form and
 * shows a confirmation. Any other result shows the server's message, and a network error shows a
 * generic error toast.
 */
package com.dorraria.mudu.activity.user;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

@ContentView(R.layout.my_launch_activity)
public class MyLaunchActivity extends BaseActivity  {

    @ViewInject(R.id.et_bookName)
    private EditText et_bookName;

    @ViewInject(R.id.et_author)
    private EditText et_author;

    @ViewInject(R.id.et_isbn)
    private EditText et_isbn;

    @ViewInject(R.id.btn_submit)
    private Button btn_submit;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_launch);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postBook();
            }
        });

    }


    /**
     * Values are trimmed, so input made only of spaces counts as empty. The name is checked before
     * the author, so only the first missing field is reported. The ISBN is never checked and may
     * be sent as an empty string.
     */
    private void postBook(){
        final String bookName = et_bookName.getText().toString().trim();
        final String author = et_author.getText().toString().trim();
        final String isbn = et_isbn.getText().toString().trim();

        if (bookName.equals("")){
            Toast.makeText(this, R.string.book_name_can_not_be_empty,Toast.LENGTH_SHORT).show();
        }else if (author.equals("")){
            Toast.makeText(this, R.string.book_author_can_not_be_empty,Toast.LENGTH_SHORT).show();

        }else{
            // The dialog is closed in both onSuccess and onError, so the spinner is closed
            // whenever either callback runs.
            DialogProgress.show(this);
            Map<String,Object> paramMap = new HashMap<>();
            // These parameter keys are what the "launch" action receives; renaming them changes
            // the request.
            paramMap.put("book_name", bookName);
            paramMap.put("book_author", author);
            paramMap.put("book_isbn", isbn);
            HttpCore.post(paramMap, Conf.Url.GetUrLOfProdouct(), "launch", new Callback.CommonCallback<BaseResult>() {
                @Override
                public void onSuccess(BaseResult result) {
                    // It is dismissed before checking the result, so it is gone whether the
                    // submission was accepted or rejected.
                    DialogProgress.dismiss();
                    if (result.result.equals("1")) {
                        showDialog();
                    } else {
                        Toast.makeText(MyLaunchActivity.this, result.message, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    DialogProgress.dismiss();
                    // A failed request leaves the form filled, so the user can resend without
                    // retyping.
                    Toast.makeText(MyLaunchActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }


    @SuppressWarnings("deprecation")
	private void showDialog(){
        // Fields are cleared only after a successful submission, so pressing submit again does not
        // send the same book twice.
        et_bookName.setText("");
        et_author.setText("");
        et_isbn.setText("");
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(R.layout.dialog_launch_book_result).show();
        // The button is looked up after show(), because the dialog's custom layout is inflated
        // only then; only tv_ok is wired, and it just closes the dialog.
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }




}
