/*
 * Shows one book's detail screen in one of two modes: a normal mode with cover, score stars,
 * publishing data, expandable texts, tags, hot comments and recommended books, or a
 * crowdfunding-plan mode with a funding progress bar, a five-step production timeline and a
 * sponsor. onCreate picks the mode from the fromSupport extra and posts either "book" or
 * "book_invest" with the bookId extra. Each response is cached in its own field and assigned to
 * bookInfo, which initView and every click handler read. changeScence flips the mode, and
 * onBackPressed can undo a switch before finishing. Actions that need a user open LoginActivity
 * while MApplication's user bean is null.
 */
package com.dorraria.mudu.activity.book;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorletec.jfk.utils.JLogUtils;
import com.lorletec.jfk.utils.JToastUtils;
import com.dorraria.mudu.Conf;
import com.dorraria.mudu.MApplication;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.WebActivity;
import com.dorraria.mudu.activity.comment.CommentEditActivity;
import com.dorraria.mudu.activity.comment.CommentListActivity;
import com.dorraria.mudu.activity.loginRegist.LoginActivity;
import com.dorraria.mudu.activity.otherUser.OtherUserInfoActivity;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.bean.BookInfo;
import com.dorraria.mudu.http.bean.CommentBean;
import com.dorraria.mudu.http.bean.MuProgressDetailBean;
import com.dorraria.mudu.http.result.GetBookInfoResult;
import com.dorraria.mudu.http.result.PraiseResult;
import com.dorraria.mudu.http.result.StoreResult;
import com.dorraria.mudu.utils.CommonUtils;
import com.dorraria.mudu.utils.ShareSDKContr;
import com.dorraria.mudu.widget.DialogProgress;
import com.dorraria.mudu.widget.FlowTagView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The isSupport flag, not the Intent extra, decides which sections initView shows after the first
 * load, because changeScence and onBackPressed flip it at run time.
 */
@ContentView(R.layout.book_detail_activity)
public class BookDetailActivity extends BaseActivity {

	/**
	 * Both type tags are only compared against each other by storePublish to choose the request
	 * parameters and how the response is applied.
	 */
	private static final String TYPE_PUBLISH = "7778";
	private static final String TYPE_STORE = "7777";
	/**
	 * Number of star units the full score is split into; setScoreView divides scoreFull by it to
	 * get the value of one star.
	 */
	private static final int SCORE_COUNT = 5;

	@ViewInject(R.id.introduction_image_iv)
	private SimpleDraweeView image;

	@ViewInject(R.id.introduction_title)
	private TextView bookTitle;
	@ViewInject(R.id.introduction_title_inter)
	private TextView bookTitleInter;
	@ViewInject(R.id.introduction_type)
	private TextView bookType;
	@ViewInject(R.id.introduction_author)
	private TextView bookAuthor;
	@ViewInject(R.id.introduction_score)
	private LinearLayout bookScore;
	@ViewInject(R.id.introduction_score_text)
	private TextView bookScoreText;
	@ViewInject(R.id.publish_company)
	private TextView bookComany;
	@ViewInject(R.id.publish_date)
	private TextView bookDate;
	@ViewInject(R.id.publish_id)
	private TextView bookId;

	@ViewInject(R.id.book_intro_bt)
	private ImageButton bookIntroBt;
	@ViewInject(R.id.book_intro_content)
	private TextView bookIntroContent;

	@ViewInject(R.id.author_intro_bt)
	private ImageButton authorIntroBt;
	@ViewInject(R.id.author_intro_content)
	private TextView authorIntroContent;

	@ViewInject(R.id.book_comment_bt)
	private ImageButton bookCommentBt;
	@ViewInject(R.id.book_comment_content)
	private TextView bookCommentContent;
	@ViewInject(R.id.book_comment)
	private TextView bookComment;

	@ViewInject(R.id.play_read_ll)
	private LinearLayout playReadLl;
	@ViewInject(R.id.desire_publish_ll)
	private LinearLayout desirePublicLl;
	@ViewInject(R.id.desire_publish)
	private TextView desirePublic;
	@ViewInject(R.id.publish_comment)
	private ImageButton publishComment;
	@ViewInject(R.id.hot_comment_bt)
	private TextView hotComment; // 热门评论
	@ViewInject(R.id.recommend_book_more)
	private TextView recommendMoreBt; // 推荐更多
	@ViewInject(R.id.read_publish)
	private LinearLayout readPublish; // 在线阅读+众筹出版模块
	@ViewInject(R.id.read_publish_line)
	private View readPublishLine;

	@ViewInject(R.id.book_recommend)
	private LinearLayout recommendLl; // 推荐书籍模块
	@ViewInject(R.id.item_book_recommend0)
	private LinearLayout recommend0;
	@ViewInject(R.id.item_book_recommend1)
	private LinearLayout recommend1;
	@ViewInject(R.id.item_book_recommend2)
	private LinearLayout recommend2;

	@ViewInject(R.id.item_book_comment_0)
	private RelativeLayout comment0;
	@ViewInject(R.id.item_book_comment_1)
	private RelativeLayout comment1;
	@ViewInject(R.id.item_book_comment_2)
	private RelativeLayout comment2;
	@ViewInject(R.id.hot_comment_empty)
	private TextView hotCommentEmpty;

	@ViewInject(R.id.flowView)
	private FlowTagView flowView; // 流式布局

	@ViewInject(R.id.book_other_intro)
	private LinearLayout bookOtherIntro; // 编辑推荐、作者介绍、评论模块
	@ViewInject(R.id.book_type)
	private LinearLayout bookTypeLl;
	@ViewInject(R.id.book_parag_comment)
	private RelativeLayout bookParagComment;

	@ViewInject(R.id.block_detail_progress)
	private LinearLayout blockDetailProgress;
	@ViewInject(R.id.block_progress)
	private LinearLayout blockProgress;



	// 众筹方案
	@ViewInject(R.id.sponsor_head)
	private SimpleDraweeView sponsorHead;
	@ViewInject(R.id.sponsor_nickname)
	private TextView sponsorNickname;
	@ViewInject(R.id.process_detail_ll)
	private LinearLayout processDetailLl;
	@ViewInject(R.id.process_detail_null_ll)
	private LinearLayout processDetailNullLl;
	@ViewInject(R.id.img_process_book)
	private ImageView imgProcessBook;
	@ViewInject(R.id.img_process_cover)
	private ImageView imgProcessCover;
	@ViewInject(R.id.img_process_translate)
	private ImageView imgProcessTranslate;
	@ViewInject(R.id.img_process_publish)
	private ImageView imgProcessPublish;
	@ViewInject(R.id.img_process_price)
	private ImageView imgProcessPrice;
	@ViewInject(R.id.tv_process_text)
	private TextView tvProcessText;
	@ViewInject(R.id.tv_process_author)
	private TextView tvProcessAuthor;
	@ViewInject(R.id.tv_process_book_name)
	private TextView processBookName;
	@ViewInject(R.id.tv_process_book_time)
	private TextView processBookTime;
	@ViewInject(R.id.tv_process_cover_name)
	private TextView processCoverName;
	@ViewInject(R.id.tv_process_cover_time)
	private TextView processCoverTime;
	@ViewInject(R.id.tv_process_translate_name)
	private TextView processTranslateName;
	@ViewInject(R.id.tv_process_translate_time)
	private TextView processTranslateTime;
	@ViewInject(R.id.tv_process_publish_name)
	private TextView processPublishName;
	@ViewInject(R.id.tv_process_publish_time)
	private TextView processPublishTime;
	@ViewInject(R.id.tv_process_price_name)
	private TextView processPriceName;
	@ViewInject(R.id.tv_process_price_time)
	private TextView processPriceTime;
	@ViewInject(R.id.line_book)
	private View lineBook;
	@ViewInject(R.id.line_cover)
	private View lineCover;
	@ViewInject(R.id.line_translate)
	private View lineTranslate;
	@ViewInject(R.id.line_publish)
	private View linePublish;
	@ViewInject(R.id.line_price)
	private View linePrice;

	@ViewInject(R.id.view_progress_bg)
	private View view_progress_bg;
	@ViewInject(R.id.view_progress)
	private View view_progress;
	@ViewInject(R.id.tv_zcPeople)
	private TextView tvZCPeople;
	@ViewInject(R.id.tv_left)
	private TextView tvLeft;
	@ViewInject(R.id.tv_got)
	private TextView tvGot;
	@ViewInject(R.id.tv_target)
	private TextView tvTarget;
	@ViewInject(R.id.tv_progress)
	private TextView tvProgress;
	@ViewInject(R.id.processList_text)
	private TextView processListText;
	@ViewInject(R.id.processList_text_line)
	private View processListLine;
	@ViewInject(R.id.tv_myPaid)
	private TextView tv_myPaid;

	/**
	 * Points at the dataset of the mode being shown, either bookNormalInfo or bookProcessInfo. It
	 * starts as an empty BookInfo so the field is never null before the first response arrives.
	 */
	private BookInfo bookInfo = new BookInfo();
	/**
	 * Expand states of the three text blocks. They survive mode switches, because initView
	 * reapplies them through isOpen instead of resetting them.
	 */
	private boolean bookIntroFlag = false;
	private boolean authorIntroFlag = false;
	private boolean bookCommentFlag = false;
	/**
	 * Mirrors introduce.is_wanted == 1 and selects the store or stored icon through
	 * isStore(Boolean).
	 */
	private Boolean isStore = false;
	/**
	 * Measured width of the progress background, stored on the first nonzero measure and reused on
	 * later redraws so the bar scales against the same track width.
	 */
	private int muProgressTotalWidth;
	/**
	 * Overwritten by the isPraise method on every call, so it holds the state of the comment drawn
	 * or updated most recently, not of a particular comment.
	 */
	private boolean isPraise = false;
	private boolean isSupport;
	/**
	 * Per-mode caches. A null cache makes changeScence load that mode again, and onBackPressed
	 * clears one of them to end the back-navigation between modes.
	 */
	private BookInfo bookNormalInfo;
	private BookInfo bookProcessInfo;

	/**
	 * One listener serves every clickable view on the screen and dispatches on the view id. Most
	 * branches read bookInfo.introduce, so they assume data has already loaded. Most listeners are
	 * attached in initView, which runs only after a response.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titlebar_left_btn: // 返回
				onBackPressed();
				break;
			case R.id.recommend_book_more: // 推荐更多
				// Passes the current book's ID and term_id so the list can recommend books related
				// to this one.
				BookListActivity.launchRecommend(BookDetailActivity.this,
						bookInfo.introduce.ID,
						bookInfo.introduce.term_id);
				break;

			// Storing needs a logged-in user; without one the user is sent to login and no request
			// is made.
			case R.id.titlebar_right_btn1: // 纸书收藏
				if (MApplication.mApplication.mUserBean == null) {
					JToastUtils.showShort(BookDetailActivity.this,
							getString(R.string.logo_please));
					startActivity(new Intent(BookDetailActivity.this,
							LoginActivity.class));
				} else {
					// The "collect" method name given here is replaced by storePublish, which
					// always sends "post_wants_act" for TYPE_STORE.
					storePublish(Conf.Url.GetUrLOfProdouct(), "collect",
							TYPE_STORE);
				}
				break;

			case R.id.titlebar_right_tv: // 本书详情
				// Same toggle as the processList_text branch: both switch between plan mode and
				// book-detail mode.
				changeScence(isSupport);
				break;

			case R.id.titlebar_right_btn2: // 分享
				// Each ShareSDK callback shows its toast inside runOnUiThread, so the toast is
				// posted to the main thread whichever thread the callback arrives on.
				ShareSDKContr.showShare(BookDetailActivity.this,
						bookInfo.introduce.share_title,
						bookInfo.introduce.share_text,
						bookInfo.introduce.share_url,
						bookInfo.introduce.share_imageUrl, null,
						new PlatformActionListener() {

							@Override
							public void onError(Platform platform, int action,
									Throwable throwable) {
								Log.d("ShareSDK", "onError：" + throwable);

								BookDetailActivity.this
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												JToastUtils.showShort(
														BookDetailActivity.this,
														"分享失败");
											}
										});
							}

							@Override
							public void onComplete(Platform platform, int action,
									HashMap<String, Object> res) {
								Log.d("ShareSDK", "onComplete");

								BookDetailActivity.this
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												JToastUtils.showShort(
														BookDetailActivity.this,
														"分享成功");
											}
										});

							}

							@Override
							public void onCancel(Platform platform, int action) {
								Log.d("ShareSDK", "onCancel");

								BookDetailActivity.this
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												JToastUtils.showShort(
														BookDetailActivity.this,
														"分享取消");
											}
										});
							}
						});
				break;

			case R.id.book_intro_bt: // 展开、收起简介
				// The button and the text body both toggle the same flag, so tapping either
				// expands or collapses the block. isOpen then applies the new state.
				bookIntroFlag = (!bookIntroFlag);
				isOpen(bookIntroBt, bookIntroContent, bookIntroFlag);
				break;
			case R.id.book_intro_content:
				bookIntroFlag = (!bookIntroFlag);
				isOpen(bookIntroBt, bookIntroContent, bookIntroFlag);
				break;

			case R.id.author_intro_bt: // 展开、收起作者介绍
				authorIntroFlag = (!authorIntroFlag);
				isOpen(authorIntroBt, authorIntroContent, authorIntroFlag);
				break;
			case R.id.author_intro_content:
				authorIntroFlag = (!authorIntroFlag);
				isOpen(authorIntroBt, authorIntroContent, authorIntroFlag);
				break;

			case R.id.book_comment_bt: // 展开、收起段落评论
				bookCommentFlag = (!bookCommentFlag);
				isOpen(bookCommentBt, bookCommentContent, bookCommentFlag);
				break;
			case R.id.book_comment_content:
				bookCommentFlag = (!bookCommentFlag);
				isOpen(bookCommentBt, bookCommentContent, bookCommentFlag);
				break;

			case R.id.play_read_ll: // 在线阅读
				// Builds the reader's query string. userId is inserted only when hasLogin() is
				// true, and ID always comes last, so a logged-out user gets the same string
				// without the userId pair.
				String muParamUrl = "system=2&token=YOUR_TOKEN" + (hasLogin() ? ("&userId=" + MApplication.mApplication.mUserBean.userId) : "") + "&ID=" + bookInfo.introduce.ID;
				Intent intent = new Intent();
				intent.putExtra("bookId", bookInfo.introduce.ID);
				// With no muInfo an empty payUrl is passed. Otherwise the query string is appended
				// to muInfo.url after a "?".
				intent.putExtra("payUrl", bookInfo.introduce.muInfo == null ? "" : bookInfo.introduce.muInfo.url + "?" + muParamUrl);
				intent.putExtra("fromDetail", true);
				intent.setClass(BookDetailActivity.this, BookFullActivity.class);
				// Request code 17 reaches onActivityResult, which only logs the result code.
				startActivityForResult(intent, 17);
				break;
			case R.id.desire_publish_ll: // 我要出版
				if (MApplication.mApplication.mUserBean == null) {
					JToastUtils.showShort(BookDetailActivity.this,
							getString(R.string.logo_please));
					startActivity(new Intent(BookDetailActivity.this,
							LoginActivity.class));
				} else {
					// With a crowdfunding plan present, the plan's web page opens with the user's
					// ID. Without one, the tap registers a desire-to-publish vote through
					// storePublish.
					if (bookInfo.introduce.muInfo != null) {
						WebActivity
								.launch(BookDetailActivity.this,
										getResources().getString(
												R.string.support_publish),
										bookInfo.introduce.muInfo.url
												+ "?"
												+ "system=2&token=YOUR_TOKEN"
												+ "&userId="
												+ MApplication.mApplication.mUserBean.userId
												+ "&ID="
												+ bookInfo.introduce.ID);
					} else {
						storePublish(Conf.Url.GetUrLOfProdouct(), "likes",
								TYPE_PUBLISH);
					}
				}

				break;
			case R.id.hot_comment_bt: // 热门评论
				// Passes the current mode so the comment list matches the dataset being shown.
				startActivity(new Intent(BookDetailActivity.this,
						CommentListActivity.class).putExtra("bookId",bookInfo.introduce.ID).putExtra("fromSupport",isSupport));
				break;
			case R.id.publish_comment: // 发表评论
				if (MApplication.mApplication.mUserBean == null) {
					JToastUtils.showShort(BookDetailActivity.this,
							getString(R.string.logo_please));
					startActivity(new Intent(BookDetailActivity.this,
							LoginActivity.class));
				} else {
					startActivity(new Intent(BookDetailActivity.this,
							CommentEditActivity.class).putExtra("bookId",bookInfo.introduce.ID).putExtra("from",
									"BookInfoActivity").putExtra("fromSupport",isSupport));
				}
				break;
			case R.id.processList_text:	//进度列表
				changeScence(isSupport);
				break;
			case R.id.sponsor_head:	//赞助者头像
				// This listener is attached only by initSponsor when sponsor is non-null, so the
				// sponsor fields read here exist whenever this branch runs.
				OtherUserInfoActivity.launch(BookDetailActivity.this, bookInfo.introduce.sponsor.sponsorId,  bookInfo.introduce.sponsor.sponsorNickname, bookInfo.introduce.sponsor.sponsorLogo);
				break;
			case R.id.tv_myPaid://已购方案
				if (hasLogin()) {
					WebActivity.launch(BookDetailActivity.this, "已购方案", Conf.Url.GetUrLPath(Conf.Url.HTTPURL_MY_PLAN) + "?token=YOUR_TOKEN&ID=" + bookInfo.introduce.ID);
				} else {
					// Logged-out users go to login with request code 4099 instead of opening the
					// purchased-plans page.
					startActivityForResult(new Intent(BookDetailActivity.this, LoginActivity.class), 4099);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 是否以众筹方案模式打开
		isSupport = getIntent().getBooleanExtra("fromSupport",false);

		// Only one dataset is fetched at startup. The other is loaded lazily by changeScence when
		// the user switches mode.
		if(isSupport){
            onLoadProcessData();
        }else{
            onLoadData();
        }

		// These two listeners are set before any data arrives. All other listeners wait for
		// initView, so most taps before a response do nothing.
		findViewById(R.id.titlebar_left_btn).setOnClickListener(onClickListener);
		tv_myPaid.setOnClickListener(onClickListener);
	}

	/**
	 * Fetches the normal book view. The progress dialog is dismissed in every callback, and
	 * onFinished closes it again after success or error. A result other than "1" shows the server
	 * message and leaves bookInfo and the views unchanged.
	 */
	public void onLoadData() {
		DialogProgress.show(this);

		Map<String, Object> paras = new HashMap<String, Object>();
		paras.put("ID", getIntent().getStringExtra("bookId"));

		HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), "book",
				new Callback.CommonCallback<GetBookInfoResult>() {

			@Override
			public void onSuccess(GetBookInfoResult result) {
				DialogProgress.dismiss();
				if ("1".equalsIgnoreCase(result.result)) {
                    // The response object becomes both the normal-mode cache and the current
                    // dataset before initView renders it.
                    bookNormalInfo = new BookInfo();
                    bookNormalInfo = result.data;
                    bookInfo = bookNormalInfo;
					initView(isSupport);
				} else {
					Toast.makeText(BookDetailActivity.this, result.message, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				DialogProgress.dismiss();
				Toast.makeText(BookDetailActivity.this, R.string.net_error,Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancelled(CancelledException e) {
				DialogProgress.dismiss();
			}

			@Override
			public void onFinished() {
				DialogProgress.dismiss();
			}
				});
	}
	
	/**
	 * Same flow as onLoadData but with the "book_invest" method. The result is cached in
	 * bookProcessInfo, so plan mode keeps its own copy apart from the normal data.
	 */
	public void onLoadProcessData() {
        DialogProgress.show(this);

        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("ID", getIntent().getStringExtra("bookId"));

        HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), "book_invest",
                new Callback.CommonCallback<GetBookInfoResult>() {

                    @Override
                    public void onSuccess(GetBookInfoResult result) {
                        DialogProgress.dismiss();
                        if ("1".equalsIgnoreCase(result.result)) {
                            bookProcessInfo = result.data;
                            bookInfo = bookProcessInfo;
                            initView(isSupport);
                        } else {
                            Toast.makeText(BookDetailActivity.this, result.message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        DialogProgress.dismiss();
                        Toast.makeText(BookDetailActivity.this, R.string.net_error,Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                        DialogProgress.dismiss();
                    }

                    @Override
                    public void onFinished() {
                        DialogProgress.dismiss();
                    }
                });
    }


	/**
	 * Picks the title-bar store icon: store when false, stored when true. Passing null would throw
	 * when the Boolean is unboxed.
	 */
	private void isStore(Boolean is) {
		if (!is) {
			btn1Right.setImageResource(R.mipmap.store);
		} else {
			btn1Right.setImageResource(R.mipmap.stored);
		}
	}

	/**
	 * Renders bookInfo for the given mode. It runs after every successful load and on every mode
	 * switch, so each section sets its visibility in both directions instead of relying on the
	 * layout defaults.
	 */
	private void initView(boolean isSup) {

		// Plan mode shows the details link and progress blocks and hides the store and share
		// buttons, the paragraph comment, read/publish, other intros and recommendations. Normal
		// mode reverses each of these.
		if (isSup) {
			titleRight.setVisibility(View.VISIBLE);
			btn1Right.setVisibility(View.GONE);
			btn2Right.setVisibility(View.GONE);
			processListText.setVisibility(View.GONE);
			processListLine.setVisibility(View.GONE);
			blockDetailProgress.setVisibility(View.VISIBLE);
			bookParagComment.setVisibility(View.GONE);
			readPublish.setVisibility(View.GONE);
			bookOtherIntro.setVisibility(View.GONE);
			recommendLl.setVisibility(View.GONE);
			readPublishLine.setVisibility(View.GONE);
		} else {
			btn1Right.setVisibility(View.VISIBLE);
			btn2Right.setVisibility(View.VISIBLE);
			titleRight.setVisibility(View.GONE);
			processListText.setVisibility(View.VISIBLE);
			processListLine.setVisibility(View.VISIBLE);
			blockDetailProgress.setVisibility(View.GONE);
			bookParagComment.setVisibility(View.VISIBLE);
			readPublish.setVisibility(View.VISIBLE);
			bookOtherIntro.setVisibility(View.VISIBLE);
			recommendLl.setVisibility(View.VISIBLE);
			readPublishLine.setVisibility(View.VISIBLE);
		}

		// The purchased-plans link is visible only in plan mode.
		tv_myPaid.setVisibility(isSup ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.play_read)).setText(bookInfo.introduce.hasPaidEbook == 1 ? "阅读" : "免费试读");

		titleRight.setText(">>本书详情");
		titleRight.setTextColor(getResources().getColor(R.color.color_green_72));

		titleRight.setOnClickListener(onClickListener);

		//方案详情
		if(bookInfo.introduce.muInfo != null){
			blockProgress.setVisibility(View.VISIBLE);
		}else{
			blockProgress.setVisibility(View.GONE);
		}

		processListText.setOnClickListener(onClickListener);

		if (bookInfo.introduce.muInfo != null) {
			JLogUtils.d("XXXXXXXX", "progress:" + bookInfo.introduce.muInfo.progress);

			tvZCPeople.setText(Html.fromHtml(String.format(getResources().getString(R.string.tv_people),bookInfo.introduce.muInfo.support)));
			// status must parse as an integer, or parseInt throws NumberFormatException. 1 gives
			// red bar backgrounds, above 1 gives grey ones, and 0 or below leaves the current
			// backgrounds unchanged.
			int muState = Integer.parseInt(bookInfo.introduce.muInfo.status);
			if(muState > 0){
				if(muState == 1){
					view_progress_bg.setBackgroundResource(R.drawable.shape_sr3_red_color);
					// At 99 or more the full-bar shape is used instead of its _left variant, so a
					// nearly full bar takes the complete shape.
					view_progress.setBackgroundResource(Float.valueOf(bookInfo.introduce.muInfo.progress) >= 99 ? R.drawable.shape_r3_bg_color_red : R.drawable.shape_r3_bg_color_red_left);
				}else{
					view_progress_bg.setBackgroundResource(R.drawable.shape_sr3_bg_fc_border_e6);
					view_progress.setBackgroundResource(Float.valueOf(bookInfo.introduce.muInfo.progress) >= 99 ? R.drawable.shape_r3_bg_color_e6 : R.drawable.shape_r3_bg_color_e6_left);
				}
			}
			// Posted to the view's queue so the width is read after layout. Run directly on the
			// first render, getMeasuredWidth could still return 0.
			view_progress.post(new Runnable() {
				@Override
				public void run() {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view_progress.getLayoutParams();

					if (muProgressTotalWidth == 0) {
						muProgressTotalWidth = view_progress_bg.getMeasuredWidth();
					}
					// progress is clamped at 100 and scaled to the track width. For example,
					// progress "45.5" on a 400 px track gives 0.455 × 400 = 182 px, and "130"
					// gives the full 400 px. A non-numeric progress string makes Float.valueOf
					// throw.
					params.width = (int) (((Float.valueOf(bookInfo.introduce.muInfo.progress) >= 100 ? 100 : Float.valueOf(bookInfo.introduce.muInfo.progress)) * 0.01) * muProgressTotalWidth);

                    view_progress.setLayoutParams(params);
                }
            });

            tvTarget.setText(Html.fromHtml(String.format(getResources().getString(R.string.tv_target),bookInfo.introduce.muInfo.target)));
            tvGot.setText(Html.fromHtml(String.format(getResources().getString(R.string.tv_got),bookInfo.introduce.muInfo.got+"")));
            tvLeft.setText(Html.fromHtml(String.format(getResources().getString(R.string.tv_Left),bookInfo.introduce.muInfo.dayLeft)));
            tvTarget.setText(getString(R.string.target_money) + bookInfo.introduce.muInfo.target);
            tvGot.setText(getString(R.string.got_money) + bookInfo.introduce.muInfo.progress + "%");
            tvZCPeople.setText(bookInfo.introduce.muInfo.support + getString(R.string.support_count));
            tvLeft.setText(getString(R.string.left) + bookInfo.introduce.muInfo.dayLeft + getString(R.string.day));
        }

		// With no progress steps the empty-state layout replaces the timeline.
		if(bookInfo.progressInfo != null && bookInfo.progressInfo.size() != 0) {
			processDetailLl.setVisibility(View.VISIBLE);
			processDetailNullLl.setVisibility(View.GONE);
		}else{
			processDetailLl.setVisibility(View.GONE);
			processDetailNullLl.setVisibility(View.VISIBLE);
		}
		if(bookInfo.progressInfo != null && bookInfo.progressInfo.size() != 0){
			// Walks the steps in list order. Every finished step overwrites the caption, so the
			// last finished one in the list is shown. For flags [1,1,0,0,0] the caption is step
			// 1's, cover turns green, and the other three turn grey. Steps are matched to icons by
			// reference against entries 1 to 4; entry 0 is styled separately below.
			for (MuProgressDetailBean bean: bookInfo.progressInfo) {
				if(bean.finished == 1){
					tvProcessText.setText(bean.content);
					tvProcessAuthor.setText(bean.updateUser);
					if(bean == bookInfo.progressInfo.get(1)){
						lineCover.setBackgroundColor(getResources().getColor(R.color.color_green_72));
						imgProcessCover.setImageResource(R.mipmap.icon_process_2_finish);
					}else if(bean == bookInfo.progressInfo.get(2)){
						lineTranslate.setBackgroundColor(getResources().getColor(R.color.color_green_72));
						imgProcessTranslate.setImageResource(R.mipmap.icon_process_3_finish);
					}else if(bean == bookInfo.progressInfo.get(3)){
						linePublish.setBackgroundColor(getResources().getColor(R.color.color_green_72));
						imgProcessPublish.setImageResource(R.mipmap.icon_process_4_finish);
					}else if(bean == bookInfo.progressInfo.get(4)){
						linePrice.setBackgroundColor(getResources().getColor(R.color.color_green_72));
						imgProcessPrice.setImageResource(R.mipmap.icon_process_5_finish);
					}
				}else if(bean.finished == 0){
					// An unfinished step sets the caption only when it is the first entry. This
					// covers a list where nothing is finished yet and no finished step will
					// overwrite the text.
					if(bookInfo.progressInfo.indexOf(bean) == 0){
						tvProcessText.setText(bean.content);
						tvProcessAuthor.setText(bean.updateUser);
					}
					if(bean == bookInfo.progressInfo.get(1)){
						lineCover.setBackgroundColor(getResources().getColor(R.color.color_grey_d0d));
						imgProcessCover.setImageResource(R.mipmap.icon_process_2);
					}else if(bean == bookInfo.progressInfo.get(2)){
						lineTranslate.setBackgroundColor(getResources().getColor(R.color.color_grey_d0d));
						imgProcessTranslate.setImageResource(R.mipmap.icon_process_3);
					}else if(bean == bookInfo.progressInfo.get(3)){
						linePublish.setBackgroundColor(getResources().getColor(R.color.color_grey_d0d));
						imgProcessPublish.setImageResource(R.mipmap.icon_process_4);
					}else if(bean == bookInfo.progressInfo.get(4)){
						linePrice.setBackgroundColor(getResources().getColor(R.color.color_grey_d0d));
						imgProcessPrice.setImageResource(R.mipmap.icon_process_5);
					}
				}
			}
			// Tapping a step icon shows that step's content and updater in the shared caption,
			// replacing whatever the loop left there.
			imgProcessBook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tvProcessText.setText(bookInfo.progressInfo.get(0).content);
					tvProcessAuthor.setText(bookInfo.progressInfo.get(0).updateUser);
				}
			});
			imgProcessCover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tvProcessText.setText(bookInfo.progressInfo.get(1).content);
					tvProcessAuthor.setText(bookInfo.progressInfo.get(1).updateUser);
				}
			});
			imgProcessTranslate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tvProcessText.setText(bookInfo.progressInfo.get(2).content);
					tvProcessAuthor.setText(bookInfo.progressInfo.get(2).updateUser);
				}
			});
			imgProcessPublish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tvProcessText.setText(bookInfo.progressInfo.get(3).content);
					tvProcessAuthor.setText(bookInfo.progressInfo.get(3).updateUser);
				}
			});
			imgProcessPrice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tvProcessText.setText(bookInfo.progressInfo.get(4).content);
					tvProcessAuthor.setText(bookInfo.progressInfo.get(4).updateUser);
				}
			});
			// The first step is always drawn as finished, whatever its finished flag.
			lineBook.setBackgroundColor(getResources().getColor(R.color.color_green_72));
			imgProcessBook.setBackgroundResource(R.mipmap.icon_process_1_finish);
			// Indices 0 to 4 are read unconditionally, so this block expects at least five steps.
			// A shorter non-empty list throws IndexOutOfBoundsException.
			processBookName.setText(bookInfo.progressInfo.get(0).name);
			processBookTime.setText(bookInfo.progressInfo.get(0).finishDate);
			processCoverName.setText(bookInfo.progressInfo.get(1).name);
			processCoverTime.setText(bookInfo.progressInfo.get(1).finishDate);
			processTranslateName.setText(bookInfo.progressInfo.get(2).name);
			processTranslateTime.setText(bookInfo.progressInfo.get(2).finishDate);
			processPublishName.setText(bookInfo.progressInfo.get(3).name);
			processPublishTime.setText(bookInfo.progressInfo.get(3).finishDate);
			processPriceName.setText(bookInfo.progressInfo.get(4).name);
			processPriceTime.setText(bookInfo.progressInfo.get(4).finishDate);
		}


		// Only is_wanted == 1 counts as stored; any other value shows the unstored icon.
		isStore = bookInfo.introduce.is_wanted == 1 ? true : false;

		isStore(isStore);

		btn2Right.setImageResource(R.mipmap.share);

		btn1Right.setOnClickListener(onClickListener);
		btn2Right.setOnClickListener(onClickListener);

		bookTitle.setText(bookInfo.introduce.title);
		bookTitleInter.setText(bookInfo.introduce.titleInter);
		bookType.setText(bookInfo.introduce.term_name);
		bookAuthor.setText(bookInfo.introduce.author);

		// Rebuilds the stars from scratch on every render; setScoreView clears the container
		// first.
		setScoreView();

		bookScoreText.setText(bookInfo.introduce.scoreSource);
		// The null checks are already covered by TextUtils.isEmpty. An empty field hides its view,
		// and a filled one shows it again, as a mode switch may bring either.
		if (bookInfo.introduce.publish == null
				|| TextUtils.isEmpty(bookInfo.introduce.publish)) {
			bookComany.setVisibility(View.GONE);
		} else {
			bookComany.setVisibility(View.VISIBLE);
			bookComany.setText(bookInfo.introduce.publish);
		}
		if (bookInfo.introduce.post_date == null
				|| TextUtils.isEmpty(bookInfo.introduce.post_date)) {
			bookDate.setVisibility(View.GONE);
		} else {
			bookDate.setVisibility(View.VISIBLE);
			bookDate.setText(bookInfo.introduce.post_date);
		}
		if (bookInfo.introduce.book_isbn == null
				|| TextUtils.isEmpty(bookInfo.introduce.book_isbn)) {
			bookId.setVisibility(View.GONE);
		} else {
			bookId.setVisibility(View.VISIBLE);
			bookId.setText(bookInfo.introduce.book_isbn);
		}

		bookIntroContent.setText(bookInfo.introduce.bookIntroContent);
		authorIntroContent.setText(bookInfo.introduce.authorIntroContent);
		bookCommentContent.setText(bookInfo.introduce.bookCommentContent);

		// The paragraph comment title, text and toggle are shown or hidden together depending on
		// whether the text is empty.
		if (!TextUtils.isEmpty(bookInfo.introduce.bookCommentContent)) {
			bookCommentContent.setVisibility(View.VISIBLE);
			bookCommentBt.setVisibility(View.VISIBLE);
			bookComment.setVisibility(View.VISIBLE);
		} else {
			bookCommentContent.setVisibility(View.GONE);
			bookCommentBt.setVisibility(View.GONE);
			bookComment.setVisibility(View.GONE);
		}

		bookIntroBt.setOnClickListener(onClickListener);
		authorIntroBt.setOnClickListener(onClickListener);
		bookCommentBt.setOnClickListener(onClickListener);

		bookIntroContent.setOnClickListener(onClickListener);
		authorIntroContent.setOnClickListener(onClickListener);
		bookCommentContent.setOnClickListener(onClickListener);

		hotComment.setOnClickListener(onClickListener);

		// Reapplies the current expand flags so the texts keep the user's choice after a re-render
		// or mode switch.
		isOpen(bookIntroBt, bookIntroContent, bookIntroFlag);
		isOpen(authorIntroBt, authorIntroContent, authorIntroFlag);
		isOpen(bookCommentBt, bookCommentContent, bookCommentFlag);

		recommendMoreBt.setOnClickListener(onClickListener);

		playReadLl.setOnClickListener(onClickListener);
		desirePublicLl.setOnClickListener(onClickListener);
		publishComment.setOnClickListener(onClickListener);

		desirePublic.setVisibility(View.VISIBLE);

		Drawable drawable = null;
		// The publish button's text, colours and icon follow muInfo.status: "2" or "3" means
		// funding ended (grey), "1" means support with the supporter count, "0" means
		// desire-to-publish with the vote count. Without muInfo the desire-to-publish form is
		// always used.
		if (bookInfo.introduce.muInfo != null) {
			if ("2".equalsIgnoreCase(bookInfo.introduce.muInfo.status)
					|| "3".equalsIgnoreCase(bookInfo.introduce.muInfo.status)) { // 众筹结束
				desirePublic.setText("众筹结束");
				desirePublic.setTextColor(getResources().getColor(R.color.color_grey_9));
				desirePublicLl.setBackgroundColor(getResources().getColor(
						R.color.color_grey_dfe));
				drawable = getResources().getDrawable(R.mipmap.publish_over);

				desirePublicLl.setClickable(true);
			} else if ("1".equalsIgnoreCase(bookInfo.introduce.muInfo.status)) { // 立即支持
				desirePublic.setText(getResources().getString(
						R.string.support_publish)
						+ " "
						+ bookInfo.introduce.muInfo.support);
				desirePublic.setTextColor(getResources().getColor(R.color.color_green_72));
				desirePublic.setBackgroundColor(getResources().getColor(R.color.color_f));
				drawable = getResources().getDrawable(
						R.mipmap.publish_green);
				desirePublicLl.setClickable(true);
			} else if ("0".equalsIgnoreCase(bookInfo.introduce.muInfo.status)) { // 我要出版
				desirePublic.setTextColor(getResources().getColor(R.color.color_green_72));
				desirePublic.setBackgroundColor(getResources().getColor(R.color.color_f));
				drawable = getResources().getDrawable(
                        R.mipmap.publish_desire);
                // deisrePublishCount must be an integer string, or Integer.valueOf throws. It is
                // shown with thousands separators, so 12345 appears as "12,345".
                desirePublic.setText(getResources().getString(
                        R.string.desire_publish)
                        + " "
                        + qianweifenge(Integer
                        .valueOf(bookInfo.introduce.deisrePublishCount)));
				desirePublicLl.setClickable(true);
			}
			// setCompoundDrawables draws only within the drawable's bounds, so the bounds are set
			// to its minimum size first. Without them the icon would not appear.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			desirePublic.setCompoundDrawables(drawable, null, null, null);
		} else {
			desirePublic.setTextColor(getResources().getColor(R.color.color_green_72));
			desirePublic.setBackgroundColor(getResources().getColor(R.color.color_f));
			drawable = getResources().getDrawable(
					R.mipmap.publish_desire);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			desirePublic.setCompoundDrawables(drawable, null, null, null);
			desirePublic
					.setText(getResources().getString(R.string.desire_publish)
							+ " "
							+ qianweifenge(Integer
									.valueOf(bookInfo.introduce.deisrePublishCount)));
			desirePublicLl.setClickable(true);
		}

		image.setImageURI(Uri
				.parse(TextUtils.isEmpty(bookInfo.introduce.imageUrl) ? "res://com.dorraria.mudu/" + R.mipmap.default_book_cover
						: bookInfo.introduce.imageUrl));

		// Comments, recommendations, tags and sponsor are rendered last, each reading the same
		// bookInfo.
		comment();
		recommend();
		initTypeViews();
		initSponsor();
	}

	/**
	 * Fills the sponsor avatar and name only when a sponsor exists. Otherwise the views keep their
	 * earlier content and the avatar gets no click listener.
	 */
	private void initSponsor() {
		//赞助者
		if(bookInfo.introduce.sponsor != null){
			sponsorHead.setImageURI(Uri.parse(TextUtils.isEmpty(bookInfo.introduce.sponsor.sponsorLogo) ? "res://com.dorraria.mudu/" + R.mipmap.default_head
					: bookInfo.introduce.sponsor.sponsorLogo));
			sponsorNickname.setText(bookInfo.introduce.sponsor.sponsorNickname);
			sponsorHead.setOnClickListener(onClickListener);
		}

	}

	/**
	 * Hides the tag row when tag is null or empty; the null test makes the second null check
	 * redundant. Otherwise it rebuilds one coloured chip per tag.
	 */
	private void initTypeViews() {
		if (bookInfo.introduce.tag == null||(bookInfo.introduce.tag != null&&bookInfo.introduce.tag.size() == 0)) {
			bookTypeLl.setVisibility(View.GONE);
		} else {
			bookTypeLl.setVisibility(View.VISIBLE);

			// Cleared first because initView runs on every load and mode switch; without it, chips
			// would pile up.
			flowView.removeAllViews();
			// One MarginLayoutParams instance is shared by all chips: 28 dp high, 8 dp side
			// margins and 10 dp bottom margin, converted to pixels by CommonUtils.dip2px.
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtils.dip2px(
					BookDetailActivity.this, 28));
			lp.leftMargin = CommonUtils.dip2px(BookDetailActivity.this, 8);
			lp.rightMargin = CommonUtils.dip2px(BookDetailActivity.this, 8);
			lp.bottomMargin = CommonUtils.dip2px(BookDetailActivity.this, 10);
			for (int i = 0; i < bookInfo.introduce.tag.size(); i++) {
				TextView view = new TextView(BookDetailActivity.this);
				view.setText(bookInfo.introduce.tag.get(i).term_name);
				view.setTextColor(BookDetailActivity.this.getResources().getColor(R.color.color_f));
                view.setGravity(Gravity.CENTER);
                view.setTextSize(14);
				view.setPadding(CommonUtils.dip2px(BookDetailActivity.this, 12), 0, CommonUtils.dip2px(BookDetailActivity.this, 12), 0);
				view.setBackgroundResource(R.drawable.shape_type_bg_color);
				// The shape background is cast to GradientDrawable so each chip's fill can be
				// recoloured.
				GradientDrawable drawable = (GradientDrawable) view.getBackground();
				// Tag colours arrive without "#", so it is prefixed here. A value Color.parseColor
				// cannot read throws IllegalArgumentException.
				drawable.setColor(Color.parseColor("#" + bookInfo.introduce.tag.get(i).color));
				flowView.addView(view, lp);
			}

		}
	}

	/**
	 * Draws five score icons from the string fields scoreFull and score. A whole number of star
	 * units gives only full and empty icons, and any remainder adds one half icon.
	 */
	private void setScoreView() {
		bookScore.removeAllViews();
		Float full = Float.valueOf(bookInfo.introduce.scoreFull);
		Float score = Float.valueOf(bookInfo.introduce.score);
		// Value of one star. For example, scoreFull "10" gives 2 per star.
		Float perScore = full / SCORE_COUNT;
		boolean flag = false;
		// flag marks scores that are an exact multiple of one star. Score 8 of 10 gives 8 % 2 ==
		// 0, while 7 gives a remainder of 1.
		if (score % perScore == 0) {
			flag = true;
		} else {
			flag = false;
		}
		// percent counts star units. With score 7 of 10, percent is 3.5 and percent − 1 is 2.5, so
		// icons 0 to 2 are full, icon 3 is half (2.5 lies between 2 and 3) and icon 4 is empty.
		// Score 8 gives 4, so icons 0 to 3 are full and icon 4 is empty.
		Float percent = score / perScore;
		for (int i = 0; i < 5; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// These margins are raw pixels, not dp, unlike the tag chips.
			params.setMargins(3, 0, 3, 0);
			View view = LayoutInflater.from(this).inflate(
					R.layout.book_score_layout, null);
			view.setLayoutParams(params);
			ImageView scoreView = (ImageView) view
					.findViewById(R.id.item_book_score);
			if (flag) {
				if (percent - 1 >= i) {
					scoreView.setImageResource(R.mipmap.score_full);
				} else if (percent - 1 < i) {
					scoreView.setImageResource(R.mipmap.score_empty);
				}
			} else {
				if (percent - 1 > i) {
					scoreView.setImageResource(R.mipmap.score_full);
				} else if (percent - 1 < i && percent - 1 > i - 1) {
					scoreView.setImageResource(R.mipmap.score_half);
				} else {
					scoreView.setImageResource(R.mipmap.score_empty);
				}
			}
			bookScore.addView(view);

		}
	}

	/**
	 * Fills one of three fixed comment slots from commentList[position]. A slot is hidden when the
	 * list has no entry at its position: one comment hides slots 1 and 2, two comments hide slot
	 * 2. An empty or null list shows the empty message and hides the more-comments link.
	 */
	private void itemComment(RelativeLayout comment, final int position) {
		if (bookInfo.commentList == null || bookInfo.commentList.size() == 0) {
			hotCommentEmpty.setVisibility(View.VISIBLE);
			comment.setVisibility(View.GONE);
			hotComment.setVisibility(View.GONE);
		} else {
			hotCommentEmpty.setVisibility(View.GONE);
			// These early returns leave hotComment as earlier slots set it, so the more-comments
			// link stays visible whenever slot 0 was filled.
			if(bookInfo.commentList.size() == 1 && (position == 1 || position == 2)){
				comment.setVisibility(View.GONE);
				return;
			}else if(bookInfo.commentList.size() == 2 && position == 2){
				comment.setVisibility(View.GONE);
				return;
			}
			comment.setVisibility(View.VISIBLE);
			hotComment.setVisibility(View.VISIBLE);
			SimpleDraweeView commHead = (SimpleDraweeView) comment.findViewById(R.id.item_comm_logo);
			TextView commNickname = (TextView) comment
					.findViewById(R.id.item_comm_nickname);
			TextView commCount = (TextView) comment
					.findViewById(R.id.item_comm_count);
			TextView commTime = (TextView) comment
					.findViewById(R.id.item_comm_time);
			final TextView commPraiseCount = (TextView) comment
					.findViewById(R.id.item_comm_praise_count);
			TextView commContent = (TextView) comment
					.findViewById(R.id.item_comm_content);
			final ImageView commPraise = (ImageView) comment
					.findViewById(R.id.item_comm_praise);


			commHead.setImageURI(Uri
					.parse(TextUtils
							.isEmpty(bookInfo.commentList.get(position).logourl) ? "res://com.dorraria.mudu/" + R.mipmap.default_head
							: bookInfo.commentList.get(position).logourl));

			commNickname
					.setText(bookInfo.commentList.get(position).nickname);
			commCount.setText(bookInfo.commentList.get(position).lou + "楼");
			commTime.setText(bookInfo.commentList.get(position).date);

			commPraiseCount
					.setText(bookInfo.commentList.get(position).zan);
			commContent
					.setText(bookInfo.commentList.get(position).content);

			// Tapping a comment row opens the editor with that comment serialized as JSON through
			// fastjson, together with the book ID and the current mode.
			comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (MApplication.mApplication.mUserBean == null) {
						JToastUtils.showShort(BookDetailActivity.this,
								getString(R.string.logo_please));
						startActivity(new Intent(BookDetailActivity.this,
								LoginActivity.class));
					} else {
						startActivity(new Intent(BookDetailActivity.this,
								CommentEditActivity.class).putExtra("commentbean",
								JSON.toJSONString(bookInfo.commentList.get(position)))
								.putExtra("bookId",bookInfo.introduce.ID).putExtra("from",
										"BookInfoActivity").putExtra("fromSupport",isSupport));
					}
				}
			});

			// Draws the praise icon and count from the comment's stored state before any tap.
			isPraise(bookInfo.commentList.get(position).is_zan,commPraise,bookInfo.commentList.get(position).zan,commPraiseCount);
			commPraise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (MApplication.mApplication.mUserBean == null) {
						JToastUtils.showShort(BookDetailActivity.this,
								getString(R.string.logo_please));
						startActivity(new Intent(BookDetailActivity.this,
								LoginActivity.class));
					} else {
						// This comment's own is_zan decides between "zan" and "delzan".
						if(!"1".equalsIgnoreCase(bookInfo.commentList.get(position).is_zan)){
							setPraise((ImageView) comment.findViewById(R.id.item_comm_praise),"zan",bookInfo.commentList.get(position),(TextView) comment.findViewById(R.id.item_comm_praise_count));
						}else{
							setPraise((ImageView) comment.findViewById(R.id.item_comm_praise),"delzan",bookInfo.commentList.get(position),(TextView) comment.findViewById(R.id.item_comm_praise_count));
						}
					}
				}
			});

			// The avatar opens the commenter's profile and needs no login, unlike the row and
			// praise taps.
			commHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OtherUserInfoActivity.launch(BookDetailActivity.this, bookInfo.commentList.get(position).userId, bookInfo.commentList.get(position).nickname,bookInfo.commentList.get(position).logourl);

				}
			});
		}


	}

	/**
	 * Posts comment_ID with "zan" or "delzan" as the method. The server's is_zan is stored back on
	 * the bean before the result is checked, so the next tap picks the opposite action. Both
	 * outcomes redraw the icon and count from the response, and a non-success result also shows
	 * its message.
	 */
	public void setPraise(final ImageView commPraise,String action, final CommentBean bean,final TextView textView) {
		DialogProgress.show(this);

		Map<String, Object> paras = new HashMap<String, Object>();
		paras.put("comment_ID", bean.comment_ID);

		HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), action,
				new Callback.CommonCallback<PraiseResult>() {
					@Override
					public void onSuccess(PraiseResult result) {
						DialogProgress.dismiss();
						bean.is_zan = result.data.is_zan;
						if ("1".equalsIgnoreCase(result.result)) {
							isPraise(result.data.is_zan,commPraise,result.data.zan,textView);
						} else {
							Toast.makeText(BookDetailActivity.this, result.message,
									Toast.LENGTH_SHORT).show();
							isPraise(result.data.is_zan,commPraise,result.data.zan,textView);
						}
					}

					@Override
					public void onError(Throwable throwable, boolean isOnCallback) {
						DialogProgress.dismiss();
						Toast.makeText(BookDetailActivity.this, R.string.net_error,
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onCancelled(CancelledException e) {
						DialogProgress.dismiss();
					}

					@Override
					public void onFinished() {
						DialogProgress.dismiss();
					}
				});
	}

	/**
	 * Always fills exactly three comment slots; entries after the third are not shown here.
	 */
	private void comment() {
		itemComment(comment0, 0);
		itemComment(comment1, 1);
		itemComment(comment2, 2);
	}

	/**
	 * Always fills three recommendation slots, with the same hiding rule as the comments.
	 */
	private void recommend() {
		itemRecommend(recommend0, 0);
		itemRecommend(recommend1, 1);
		itemRecommend(recommend2, 2);
	}

	/**
	 * An empty or null list hides the whole recommendation section. A filled list never makes it
	 * visible again, so in plan mode, where initView hid it, it stays hidden.
	 */
	private void itemRecommend(LinearLayout recommend, final int position) {
		if (bookInfo.bookIntroList == null || bookInfo.bookIntroList.size() == 0) {
			recommendLl.setVisibility(View.GONE);
		} else {
			if(bookInfo.bookIntroList.size() == 1 && (position == 1 || position == 2)){
				recommend.setVisibility(View.GONE);
				return;
			}else if(bookInfo.bookIntroList.size() == 2 && position == 2){
				recommend.setVisibility(View.GONE);
				return;
			}
			recommend.setVisibility(View.VISIBLE);
			SimpleDraweeView bookImage = (SimpleDraweeView) recommend
					.findViewById(R.id.book_image_iv);
			TextView bookTitle = (TextView) recommend
					.findViewById(R.id.book_title);
			TextView bookTitleInter = (TextView) recommend
					.findViewById(R.id.book_title_inter);
			TextView bookType = (TextView) recommend
					.findViewById(R.id.book_type);

			bookImage.setImageURI(Uri
					.parse(TextUtils.isEmpty(bookInfo.bookIntroList
							.get(position).imageUrl) ? "res://com.dorraria.mudu/" + R.mipmap.default_book_cover
							: bookInfo.bookIntroList.get(position).imageUrl));
			bookTitle.setText(bookInfo.bookIntroList.get(position).title);
			bookTitleInter
					.setText(bookInfo.bookIntroList.get(position).author);
			bookType.setText(bookInfo.bookIntroList.get(position).term_name);

			recommend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens another instance of this activity for the recommended book, with no
					// fromSupport extra, so it starts in normal mode.
					startActivity(new Intent(BookDetailActivity.this,
							BookDetailActivity.class).putExtra("bookId",
							bookInfo.bookIntroList.get(position).ID));
				}
			});
		}
	}

	private void isOpen(ImageButton bt, final TextView content, boolean open) {
		if (open) {
			// 10000 lines serves as no limit when expanded; collapsed text is cut to three lines.
			content.setMaxLines(10000);
			bt.setImageResource(R.mipmap.close);
		} else {
			content.setMaxLines(3);
			bt.setImageResource(R.mipmap.open);
		}
	}

	/**
	 * Updates the icon and count, and also overwrites the shared isPraise field.
	 */
	private boolean isPraise(String isPraise,ImageView commPraise,String zan,TextView textView) {
		if ("1".equalsIgnoreCase(isPraise)) {
			commPraise.setImageResource(R.mipmap.praised);
			this.isPraise = true;
		} else {
			commPraise.setImageResource(R.mipmap.praise);
			this.isPraise = false;
		}
		textView.setText(zan);
		return this.isPraise;
	}

	/**
	 * Flips the mode, then uses that mode's cached dataset or starts loading it. initView runs at
	 * once with whatever bookInfo holds. When a load was started, its onSuccess calls initView
	 * again with the fetched data.
	 */
	private void changeScence(boolean isSup){
		this.isSupport = (!isSup);

		if(this.isSupport){
			if (bookProcessInfo == null) {
				onLoadProcessData();
			}else{
				bookInfo = bookProcessInfo;
			}
		}else if(!this.isSupport){
			if (bookNormalInfo == null) {
				onLoadData();
			}else{
				bookInfo = bookNormalInfo;
			}
		}

		initView(this.isSupport);
	}

	@Override
	public void onBackPressed() {
		// With both datasets cached, back undoes the last mode switch instead of closing. It
		// clears the cache of the mode being left, so the next back press reaches the else branch
		// and finishes. Example: open normal, tap details (both cached), back returns to normal
		// with bookProcessInfo null, back again finishes.
		if(isSupport && bookNormalInfo != null){
			bookProcessInfo = null;
			changeScence(isSupport);
		}else if(!isSupport && bookProcessInfo != null){
			bookNormalInfo = null;
			changeScence(isSupport);
		}else{
			// 未收藏时把书籍ID回传给上一页
			if(bookInfo.introduce !=  null){
				if(bookInfo.introduce.is_wanted == 0){
					// Result code 4099 carries the book ID only when the book ends unstored.
					setResult(4099, new Intent()
							.putExtra("bookId", bookInfo.introduce.ID));
				}
			}
			finish();
		}
	}

	/**
	 * Formats with grouping separators from the default locale, so 1234567 becomes "1,234,567"
	 * under an English locale.
	 */
	public static String qianweifenge(int i) {
		DecimalFormat df = new DecimalFormat("#,###");
		return df.format(i);
	}

	/**
	 * Sends either a store toggle or a desire-to-publish vote. A vote by a user whose deisre is
	 * already "1" stops at a toast and makes no request.
	 */
	public void storePublish(String path, String method, final String type) {
		if (TYPE_PUBLISH.equalsIgnoreCase(type)
				&& "1".equalsIgnoreCase(bookInfo.introduce.deisre)) {
			JToastUtils.showShort(this, "您已经支持过了");
		} else {
			DialogProgress.show(this);

			Map<String, Object> paras = new HashMap<String, Object>();
			// A store request sends post_id and always uses the "post_wants_act" method, whatever
			// method the caller passed. A vote sends ID with the caller's method.
			if (TYPE_STORE.equalsIgnoreCase(type)) {
				paras.put("post_id", bookInfo.introduce.ID);
				method = "post_wants_act";
			} else {
				paras.put("ID", bookInfo.introduce.ID);
			}

			HttpCore.post(paras, path, method, new Callback.CommonCallback<StoreResult>() {

						@Override
						public void onSuccess(StoreResult result) {
							if ("1".equalsIgnoreCase(result.result)) {
								// The dialog is dismissed here only on success; on the failure
								// path onFinished dismisses it.
								DialogProgress.dismiss();

								if (TYPE_STORE.equalsIgnoreCase(type)) {

									// The server's is_wanted becomes the new state, so each tap
									// toggles between stored (1) and unstored (0), and the icon
									// and toast follow it.
									bookInfo.introduce.is_wanted = result.data.is_wanted;

                                    BookDetailActivity.this.isStore(bookInfo.introduce.is_wanted != 0);

									if (bookInfo.introduce.is_wanted == 1) {
										Toast.makeText(BookDetailActivity.this,
												"收藏成功", Toast.LENGTH_SHORT)
												.show();
									} else if (bookInfo.introduce.is_wanted == 0) {
										Toast.makeText(BookDetailActivity.this,
												"取消成功", Toast.LENGTH_SHORT)
												.show();
									}
								} else if (TYPE_PUBLISH.equalsIgnoreCase(type)) {

									// Vote count and hope state come from the response, and the
									// button text is rebuilt with the new formatted count.
									bookInfo.introduce.deisrePublishCount = result.data.meta_value;
									bookInfo.introduce.deisre = result.data.is_hope;
									desirePublic
											.setText(getResources().getString(
													R.string.desire_publish)
													+ " "
													+ qianweifenge(Integer
															.valueOf(bookInfo.introduce.deisrePublishCount)));

									Toast.makeText(BookDetailActivity.this,
											"支持成功", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(BookDetailActivity.this, result.message,
										Toast.LENGTH_LONG).show();

								// After a failed store request the icon is still resynced to the
								// is_wanted in the response, so the screen shows the server's
								// state.
								if (TYPE_STORE.equalsIgnoreCase(type)) {

									bookInfo.introduce.is_wanted = result.data.is_wanted;

                                    BookDetailActivity.this.isStore(bookInfo.introduce.is_wanted != 0);

								}
							}
						}

						@Override
						public void onError(Throwable throwable, boolean isOnCallback) {
							DialogProgress.dismiss();
							Toast.makeText(BookDetailActivity.this, R.string.net_error,
									Toast.LENGTH_LONG).show();
						}

						@Override
						public void onCancelled(CancelledException e) {
							DialogProgress.dismiss();
						}

						@Override
						public void onFinished() {
							DialogProgress.dismiss();
						}
							});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only logs the result code after the superclass call; request codes 17 and 4099 get no
		// branch of their own here.
		JLogUtils.d("XXXXXX", "resultCode:" + resultCode);
	}

}
