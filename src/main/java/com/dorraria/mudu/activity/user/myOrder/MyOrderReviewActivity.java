/*
 * Lets the user write a review of one order and send it to the server. The order ID arrives in the
 * launching intent under "orderId". Tapping the title bar's submit button posts the ID with the
 * review text. On success the screen closes with RESULT_OK and the same ID, so the caller can
 * update that order.
 */
package com.dorraria.mudu.activity.user.myOrder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorraria.mudu.Conf;
import com.dorraria.mudu.R;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.result.GetBookOrderDetailResult;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout and the annotated views are bound by xUtils; onCreate relies on them being ready once
 * super.onCreate returns.
 */
@ContentView(R.layout.my_book_order_review_activity)
public class MyOrderReviewActivity extends BaseActivity {
    @ViewInject(R.id.et_content)
    EditText et_content;
    @ViewInject(R.id.titlebar_right_btn2)
    ImageView titlebar_right_btn2;
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.discuss);
        titlebar_right_btn2.setImageResource(R.mipmap.icon_submit_confirm);
        titlebar_right_btn2.setVisibility(View.VISIBLE);
        orderId = getIntent().getStringExtra("orderId");
    }

    /**
     * xUtils sends clicks on the title bar's submit button here.
     */
    @Event(value = {
            R.id.titlebar_right_btn2
    })
    private void clickEvent(View v) {
        switch (v.getId()) {
            case R.id.titlebar_right_btn2:
                submitReview();
                break;
        }
    }

    private void submitReview() {
        String review = et_content.getText().toString();
        // Text that is empty or only whitespace is rejected with a prompt; otherwise the untrimmed
        // text is sent.
        if (review.trim().equals("")) {
            Toast.makeText(this, "请输入您的评价", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, Object> paras = new HashMap<>();
            paras.put("order_id", orderId);
            paras.put("content", review);
            paras.put("parent", "");
            HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), "order_comment", new Callback.CommonCallback<GetBookOrderDetailResult>() {
                @Override
                public void onSuccess(GetBookOrderDetailResult result) {
                    // Only the success flag and the message of the response are read.
                    if ("1".equalsIgnoreCase(result.result)) {
                        setResult(RESULT_OK, new Intent().putExtra("orderId", orderId));
                        finish();
                    } else {
                        Toast.makeText(MyOrderReviewActivity.this, result.message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // After a network error the screen stays open, so the same text can be
                    // submitted again.
                    Toast.makeText(MyOrderReviewActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }
}
