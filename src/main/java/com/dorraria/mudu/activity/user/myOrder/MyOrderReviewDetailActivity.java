/*
 * Shows one order's review detail: onCreate reads the "orderId" extra, and loadData posts it as
 * "order_id" to the "view_order_comment" action. On a "1" result the reply fills the cover image,
 * title, content, price, state label and first review. Any other result only shows the server
 * message, and a network error shows the generic error text.
 */
package com.dorraria.mudu.activity.user.myOrder;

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
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.result.GetBookOrderCommentResult;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.my_book_order_review_detail_activity)
public class MyOrderReviewDetailActivity extends
		BaseActivity {
	@ViewInject(R.id.sdv)
	SimpleDraweeView sdv;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.tv_state)
	TextView tv_state;
	@ViewInject(R.id.tv_content)
	TextView tv_content;
	@ViewInject(R.id.tv_price)
	TextView tv_price;
	@ViewInject(R.id.tv_review)
	TextView tv_review;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.see_book_review);
		// Read once here; loadData puts this value straight into the request map, so a missing
		// extra becomes a null order_id.
		orderId = getIntent().getStringExtra("orderId");
		loadData();
	}

	private void loadData() {
		Map<String,Object> paras=new HashMap<>();
		paras.put("order_id",orderId);
		HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), "view_order_comment",new Callback.CommonCallback<GetBookOrderCommentResult>() {
			@Override
			public void onSuccess(GetBookOrderCommentResult result) {
				if("1".equalsIgnoreCase(result.result)){
					sdv.setImageURI(Uri.parse(TextUtils.isEmpty(result.data.img_src)?"res://com.dorraria.mudu/" + R.drawable.default_image:result.data.img_src));
					tv_title.setText(result.data.title_CN);
					tv_content.setText(result.data.content);
					String full_price = result.data.price;
					// show the decimal part in a smaller font
					if(full_price.contains(".")){
						// For example "12.50" becomes "12.<small>50</small>", which Html.fromHtml
						// renders with the decimals smaller; a price without a dot is shown
						// unchanged.
						String temp = full_price.replace(".",".<small>");
						full_price = temp+"</small>";
					}
					tv_price.setText(Html.fromHtml(full_price));
					// State 0 also hides the logistics image and its divider; a state other than
					// 0, 1 or 2 leaves the state text as the layout set it.
					switch (result.data.state){
						case 0:
							tv_state.setText(R.string.wait_for_paying_back);
							findViewById(R.id.img_logistics).setVisibility(View.GONE);
							findViewById(R.id.line2).setVisibility(View.GONE);
							break;
						case 1:
							tv_state.setText(R.string.has_paid_back);
							break;
						case 2:
							tv_state.setText(R.string.trade_success);
							break;
					}
					// Only the first review is shown; with none, the review text stays as the
					// layout set it.
					if(result.data.comment!=null&&result.data.comment.size()>0){
						tv_review.setText(result.data.comment.get(0).content);
					}
				}else{
					Toast.makeText(MyOrderReviewDetailActivity.this,result.message,Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(MyOrderReviewDetailActivity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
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
