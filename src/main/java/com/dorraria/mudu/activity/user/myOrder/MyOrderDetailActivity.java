/*
 * Loads one book order, identified by the "orderId" intent extra, with an HttpCore POST and fills
 * the cover, state, contact, logistics and payment views from the top, center and bottom sections
 * of the result. The loaded data is kept in mBean, which the click handler and the result handler
 * both read. The review button's look and target depend on bottom.ping: it opens the write-review
 * screen when ping is 0 and the review-detail screen otherwise. When a write-review screen returns
 * RESULT_OK, ping is set to 1 locally and pingByThisTime is raised, so that pressing back hands
 * RESULT_OK with the orderId to whoever opened this screen.
 */
package com.dorraria.mudu.activity.user.myOrder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorraria.mudu.Conf;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.WebActivity;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.result.GetBookOrderDetailResult;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.my_book_order_detail_activity)
public class MyOrderDetailActivity extends BaseActivity {

    /**
     * Marks results coming back from either review screen so onActivityResult can tell them apart.
     */
    private static final int REQUEST_FOR_REVIEW = 0x1002;
    private String orderId;
    /**
     * Stays null until a load succeeds; clickEvent checks this before opening a review screen.
     */
    private GetBookOrderDetailResult.ReturnData mBean;
    @ViewInject(R.id.sdv)
    SimpleDraweeView sdv;
    @ViewInject(R.id.tv_launch_man)
    TextView tv_launch_man;
    @ViewInject(R.id.tv_state)
    TextView tv_state;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_content)
    TextView tv_content;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.tv_link)
    TextView tv_link;
    @ViewInject(R.id.tv_address)
    TextView tv_address;
    @ViewInject(R.id.tv_remark)
    TextView tv_remark;
    @ViewInject(R.id.tv_logistics)
    TextView tv_logistics;
    @ViewInject(R.id.tv_copy_logistics)
    TextView tv_copy_logistics;
    @ViewInject(R.id.tv_payType)
    TextView tv_payType;
    @ViewInject(R.id.tv_orderTime)
    TextView tv_orderTime;
    @ViewInject(R.id.tv_orderNo)
    TextView tv_orderNo;
    @ViewInject(R.id.tv_pay)
    TextView tv_pay;
    @ViewInject(R.id.tv_review)
    TextView tv_review;
    @ViewInject(R.id.tv_paid_label)
    TextView tv_paid_label;
    /**
     * Set only when a review is written during this visit; onBackPressed reads it to decide
     * whether to report a result.
     */
    private boolean pingByThisTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.order_detail);
        orderId = getIntent().getStringExtra("orderId");
        // Hidden until showBottomPing chooses its state from the loaded ping value.
        tv_review.setVisibility(View.GONE);
        loadData();
    }

    private void loadData() {
        Map<String, Object> paras = new HashMap<>();
        paras.put("order_id", orderId);
        HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), "support_details", new Callback.CommonCallback<GetBookOrderDetailResult>() {
            @Override
            public void onSuccess(final GetBookOrderDetailResult result) {
                // The server signals success with the string "1", compared ignoring case; any
                // other value shows the server's message as a toast.
                if ("1".equalsIgnoreCase(result.result)) {
                    mBean = result.data;
                    // An empty image source falls back to the packaged default image.
                    sdv.setImageURI(Uri.parse(TextUtils.isEmpty(result.data.top.img_src) ? "res://com.dorraria.mudu/" + R.drawable.default_image : result.data.top.img_src));
                    tv_launch_man.setText(String.format(getString(R.string.launch_man), TextUtils.isEmpty(result.data.top.launch_user) ? "" : result.data.top.launch_user));
                    tv_title.setText(result.data.top.title_CN);
                    tv_content.setText(result.data.top.content);
                    String money = "￥" + result.data.top.price;
                    // Puts the decimal part inside a small tag, so a price of 12.50 becomes
                    // "￥12.<small>50</small>" and its cents render smaller; a price without a dot,
                    // such as 12, is shown unchanged.
                    if (money.contains(".")){
                        money = money.replace(".", ".<small>");
                        money += "</small>";
                    }
                    tv_price.setText(Html.fromHtml(money));
                    // Green is set first as the default colour; only the closed state (3) switches
                    // to red, and a state outside 0 to 3 keeps green and leaves the text as it
                    // was.
                    tv_state.setTextColor(getResources().getColor(R.color.color_green_72));
                    switch (result.data.top.state) {
                        case 0:
                            tv_state.setText(R.string.wait_for_paying_back);
                            break;
                        case 1:
                            tv_state.setText(R.string.has_paid_back);
                            break;
                        case 2:
                            tv_state.setText(R.string.trade_success);
                            break;
                        case 3:
                            tv_state.setText(R.string.trade_closed);
                            // INVISIBLE rather than GONE hides the amount and its label while
                            // keeping their layout space.
                            tv_pay.setVisibility(View.INVISIBLE);
                            tv_paid_label.setVisibility(View.INVISIBLE);
                            tv_state.setTextColor(getResources().getColor(R.color.color_light_red));
                            break;
                    }
                    tv_link.setText(result.data.center.contact + "  " + result.data.center.telephone);
                    tv_address.setText(result.data.center.address_all);
                    tv_remark.setText(result.data.center.note);
                    tv_payType.setText(result.data.bottom.pay_type);
                    tv_orderTime.setText(result.data.bottom.notify_time);
                    tv_orderNo.setText(result.data.bottom.order_nu);

                    // Both the carrier name and the tracking id are needed; if either is empty,
                    // the row, its icon and its divider are all hidden.
                    if (TextUtils.isEmpty(result.data.center.express_name) || TextUtils.isEmpty(result.data.center.logistics_id)){
                        tv_logistics.setVisibility(View.GONE);
                        findViewById(R.id.img_logistics).setVisibility(View.GONE);
                        findViewById(R.id.line2).setVisibility(View.GONE);
                    } else {
                        tv_logistics.setText(mBean.center.express_name + " " + mBean.center.logistics_id);
                        tv_logistics.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the tracking page in WebActivity, passing expressid and
                                // logistics_id as query parameters.
                                WebActivity.launch(MyOrderDetailActivity.this,
                                        getString(R.string.follow_logistics),
                                        Conf.Url.GetUrLPath(Conf.Url.HTTPURL_LOGISTICS) + "?expressid=" + mBean.center.expressid + "&logistics_id=" + mBean.center.logistics_id);
                            }
                        });
                        tv_logistics.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // Returning true consumes the long press, so the tap handler above
                                // does not also open the tracking page.
                                tv_copy_logistics.setVisibility(View.VISIBLE);
                                return true;
                            }
                        });
                    }

                    // Same small-decimals formatting as the price, applied to the order total.
                    money = "￥" + result.data.bottom.order_amount;
                    if (money.contains(".")){
                        money = money.replace(".", ".<small>");
                        money += "</small>";
                    }
                    tv_pay.setText(Html.fromHtml(money));

                    // Called last, once mBean is set, so that the button and the click handler
                    // work from the same data.
                    showBottomPing(result.data.bottom.ping);

                } else {
                    Toast.makeText(MyOrderDetailActivity.this, result.message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MyOrderDetailActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Ping 0 shows a green write-review button, 1 a grey view-review button, and 2 keeps the
     * button's space but hides it; any other value leaves the button in its previous state, which
     * on first load is GONE.
     */
    private void showBottomPing(int ping) {
        switch (ping) {
            //0未评分 1见评分
            case 0:
                tv_review.setVisibility(View.VISIBLE);
                tv_review.setText(R.string.write_book_review);
                tv_review.setBackgroundResource(R.color.color_green_72);
                tv_review.setTextColor(getResources().getColor(R.color.color_f));
                break;
            case 1:
                tv_review.setVisibility(View.VISIBLE);
                tv_review.setText(R.string.see_book_review);
                tv_review.setBackgroundResource(R.color.color_grey_fc);
                tv_review.setTextColor(getResources().getColor(R.color.color_green_72));
                break;
            case 2:
                tv_review.setVisibility(View.INVISIBLE);
                tv_review.setText(R.string.see_book_review);
                tv_review.setBackgroundResource(R.color.color_grey_fc);
                tv_review.setTextColor(getResources().getColor(R.color.color_green_72));
                break;
        }
    }

    /**
     * xUtils routes clicks from both the title bar back button and the review button to this
     * method.
     */
    @Event({R.id.titlebar_left_btn, R.id.tv_review})
    private void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.titlebar_left_btn:
                onBackPressed();
                break;
            case R.id.tv_review:
                if (mBean != null){
                    Intent intent = new Intent(MyOrderDetailActivity.this,
                            mBean.bottom.ping == 0 ? MyOrderReviewActivity.class : MyOrderReviewDetailActivity.class);
                    intent.putExtra("orderId", mBean.bottom.order_id);
                    startActivityForResult(intent, REQUEST_FOR_REVIEW);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is reported only if a review was written here, so the caller knows which
        // order to refresh.
        if (pingByThisTime) {
            setResult(RESULT_OK, new Intent().putExtra("orderId", orderId));
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FOR_REVIEW) {
            if (resultCode == RESULT_OK) {
                // Only a review written from the unreviewed state (ping 0) changes anything; an OK
                // returned from the detail screen, where ping is already 1, is ignored.
                if (mBean.bottom.ping == 0) {
                    mBean.bottom.ping = 1;
                    showBottomPing(mBean.bottom.ping);
                    pingByThisTime = true;
                }
            }
        }
    }
}
