/*
 * Sends a book suggestion (name, author, ISBN and reason) to the server's launch method.
 * onViewCreated binds the fields, hides the layout's header view and wires the submit button to
 * postBook. postBook checks the required fields, shows a progress dialog and posts the form. On
 * success, showDialog clears the form and shows a confirmation with an OK button.
 */
package com.dorraria.mudu.activity.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorraria.mudu.Conf;
import com.dorraria.mudu.R;
import com.dorraria.mudu.baseelement.BaseFragment;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.result.BaseResult;
import com.dorraria.mudu.widget.DialogProgress;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

public class MyLaunchFragment extends BaseFragment {
    public static final String TAG = MyLaunchFragment.class.getName();

    private EditText et_bookName, et_author, et_isbn, et_reason;
    private Button btn_submit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the launch_book_activity layout as the fragment's view; the header it contains is
        // hidden in onViewCreated.
        return inflater.inflate(R.layout.launch_book_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        et_bookName = (EditText) view.findViewById(R.id.et_bookName);
        et_author = (EditText) view.findViewById(R.id.et_author);
        et_isbn = (EditText) view.findViewById(R.id.et_isbn);
        et_reason = (EditText) view.findViewById(R.id.et_reason);

        btn_submit = (Button) view.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postBook();
            }
        });

        view.findViewById(R.id.header).setVisibility(View.GONE);
    }

    //发送书籍信息post请求
    private void postBook() {
        // All values are trimmed, so a name of only spaces counts as empty.
        String bookName = et_bookName.getText().toString().trim();
        String author = et_author.getText().toString().trim();
        String isbn = et_isbn.getText().toString().trim();
        String reason = et_reason.getText().toString().trim();

        // Only the name and ISBN are required. They are checked in that order, so only the first
        // missing one is reported, and the author and reason may be sent as empty strings.
        if (bookName.equals("")) {
            Toast.makeText(getActivity(), R.string.book_name_can_not_be_empty, Toast.LENGTH_SHORT).show();
        } else if (isbn.equals("")) {
            Toast.makeText(getActivity(), R.string.isbn_can_not_be_empty, Toast.LENGTH_SHORT).show();
        } else {
            DialogProgress.show(getActivity());  //等待框

            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("book_name", bookName);
            paramMap.put("book_author", author);
            paramMap.put("book_isbn", isbn);
            paramMap.put("reason", reason);

            HttpCore.post(paramMap, Conf.Url.GetUrLOfProdouct(), "launch", new Callback.CommonCallback<BaseResult>() {
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    DialogProgress.dismiss();
                    // A user who has left the form (getActivity() is null then) is told nothing.
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(BaseResult result) {
                    // Dismissed before the activity check, so the early return below cannot leave
                    // the progress dialog up.
                    DialogProgress.dismiss();
                    if (getActivity() == null) {
                        return;
                    }
                    // Only result "1" counts as accepted; any other value shows the server's
                    // message and keeps the form as typed.
                    if (result.result.equals("1")) {
                        showDialog();
                    } else {
                        Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    //对话框
    private void showDialog() {
        // The fields are cleared only after a successful reply, which readies the form for another
        // suggestion; a failed submit keeps the typed text.
        et_bookName.setText("");
        et_author.setText("");
        et_isbn.setText("");
        et_reason.setText("");
        // The OK button is looked up on the dialog that show() has already put on screen, and it
        // only closes the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(R.layout.dialog_launch_book_result).show();
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
