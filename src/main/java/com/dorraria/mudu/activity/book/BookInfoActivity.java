/*
 * Shows one book's detail screen. onLoadData posts the bookId extra from the launching intent and
 * stores the reply's BookInfo in bookInfo. It then calls initView, which fills the header, the
 * crowdfunding progress, three tabs, the tags, the sponsor, up to three hot comments and up to
 * three recommendations. Every method after initView reads bookInfo, so none of them can work
 * before the load succeeds. A single onClickListener dispatches clicks by view id to tab
 * switching, login checks, navigation, sharing and the two network actions: storePublish (collect
 * or support) and setPraise (like or unlike a comment), which write the server's reply back into
 * bookInfo or the comment bean before redrawing.
 */
package com.dorraria.mudu.activity.book;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.dorraria.mudu.widget.RippleView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.blurry.Blurry;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.book_detail_activity)
public class BookInfoActivity extends BaseActivity {
    /**
     * Tags passed as storePublish's type to choose between the collect request and the support
     * request; the code only compares against these strings, so their values mean nothing else
     * here.
     */
    private static final String TYPE_STORE = "7777";
    private static final String TYPE_PUBLISH = "7778";

    @ViewInject(R.id.tv_title)
    private TextView bookTitle;//书名
    @ViewInject(R.id.book_type)
    private LinearLayout bookTypeLl;//书类型
    @ViewInject(R.id.sdv_top_bg)
    private SimpleDraweeView sdv_top_bg;
    @ViewInject(R.id.book_recommend)
    private LinearLayout recommendLl;//编辑部推荐
    @ViewInject(R.id.flowView)
    private FlowTagView flowView;//书的类别
    @ViewInject(R.id.publish_comment)
    private ImageButton publish_comment;
    @ViewInject(R.id.play_read_ll)
    private LinearLayout playReadLl;
    @ViewInject(R.id.desire_publish)
    private TextView desirePublic;
    @ViewInject(R.id.desire_publish_ll)
    private LinearLayout desirePublicLl;
    @ViewInject(R.id.read_publish)
    private LinearLayout readPublish;
    @ViewInject(R.id.read_publish_line)
    private View readPublishLine;
    @ViewInject(R.id.introduction_image_iv)
    private SimpleDraweeView image;
    @ViewInject(R.id.item_book_comment_0)
    private RelativeLayout comment0;//热评0
    @ViewInject(R.id.item_book_comment_1)
    private RelativeLayout comment1;//热评1
    @ViewInject(R.id.item_book_comment_2)
    private RelativeLayout comment2;//热评2
    @ViewInject(R.id.item_book_recommend0)
    private LinearLayout recommend0;//编辑部推荐
    @ViewInject(R.id.item_book_recommend1)
    private LinearLayout recommend1;//编辑部推荐
    @ViewInject(R.id.item_book_recommend2)
    private LinearLayout recommend2;//编辑部推荐
    @ViewInject(R.id.hot_comment_bt)
    private TextView hotComment;//点击更多热评
    @ViewInject(R.id.recommend_book_more)
    private TextView recommendMoreBt;//点击更多书记
    @ViewInject(R.id.hot_comment_empty)
    private TextView hotCommentEmpty;//暂无热评文字引导
    @ViewInject(R.id.tv_launcher)
    private TextView tv_launcher;
    @ViewInject(R.id.sdv_launcher)
    private SimpleDraweeView sdv_launcher;
    @ViewInject(R.id.rv_tab1)
    private RippleView rv_tab1;
    @ViewInject(R.id.rv_tab2)
    private RippleView rv_tab2;
    @ViewInject(R.id.rv_tab3)
    private RippleView rv_tab3;
    @ViewInject(R.id.tab_line1)
    private View tab_line1;
    @ViewInject(R.id.tab_line2)
    private View tab_line2;
    @ViewInject(R.id.tab_line3)
    private View tab_line3;
    @ViewInject(R.id.tv_tab1)
    private TextView tv_tab1;
    @ViewInject(R.id.tv_tab2)
    private TextView tv_tab2;
    @ViewInject(R.id.tv_tab3)
    private TextView tv_tab3;
    @ViewInject(R.id.tv_title_source)
    private TextView tv_title_source;
    @ViewInject(R.id.tv_author)
    private TextView tv_author;
    @ViewInject(R.id.tv_transner)
    private TextView tv_transner;
    @ViewInject(R.id.tv_story_title)
    private TextView tv_story_title;
    @ViewInject(R.id.tv_story_author)
    private TextView tv_story_author;
    @ViewInject(R.id.tv_story)
    private TextView tv_story;
    @ViewInject(R.id.tv_book_intro)
    private TextView tv_book_intro;
    @ViewInject(R.id.tv_book_review)
    private TextView tv_book_review;
    /**
     * The text views from here down to tvGot show the crowdfunding figures that initView fills
     * from muInfo.
     */
    @ViewInject(R.id.tv_progress)
    private TextView tvProgress;
    @ViewInject(R.id.tv_target)
    private TextView tvTarget;
    @ViewInject(R.id.tv_support)
    private TextView tvZCPeople;
    @ViewInject(R.id.tv_left_day)
    private TextView tvLeft;
    @ViewInject(R.id.tv_got)
    private TextView tvGot;
    /**
     * img_progress is the filled bar and img_progress_bg its track; initView sets the bar's width
     * to the progress share of the track's measured width.
     */
    @ViewInject(R.id.img_progress)
    private View img_progress;
    @ViewInject(R.id.img_progress_bg)
    private View img_progress_bg;
    /**
     * The three blocks are the tab bodies, and switchTab makes exactly one of them visible for
     * indexes 0 to 2.
     */
    @ViewInject(R.id.block_my_story)
    private View block_my_story;
    @ViewInject(R.id.block_book_info)
    private View block_book_info;
    @ViewInject(R.id.block_mu_progress)
    private View block_mu_progress;
    @ViewInject(R.id.tv_publish_company)
    private TextView tv_publish_company;
    @ViewInject(R.id.tv_publish_date)
    private TextView tv_publish_date;
    @ViewInject(R.id.tv_isbn)
    private TextView tv_isbn;
    @ViewInject(R.id.tv_mu_progress_info)
    private TextView tv_mu_progress_info;
    /**
     * The whole progress area, visible exactly when the book has muInfo.
     */
    @ViewInject(R.id.rl_progress)
    private RelativeLayout rl_progress;
    /**
     * Shown in place of the days-left text when the crowdfunding status is above 1.
     */
    @ViewInject(R.id.tv_progress_over)
    private TextView tv_progress_over;
    /**
     * Track width in pixels, cached from img_progress_bg on the first posted run that measures a
     * non-zero width; while it is still 0 the next run measures again.
     */
    private int muProgressTotalWidth;

    /**
     * Set only in onLoadData's success callback and null until then; every later method except
     * onBackPressed dereferences it without a check.
     */
    private BookInfo bookInfo;
    /**
     * The three expand flags are flipped by the matching click cases; isOpen is what turns a flag
     * into a line limit and an icon.
     */
    private boolean bookIntroFlag = false;//书籍简介展开标志
    private boolean authorIntroFlag = false;//作者简介展开标志
    private boolean bookCommentFlag = false;//书评展开标志

    private static final int SCORE_COUNT = 5;
    /**
     * Mirrors introduce.is_wanted == 1 at load time; later collect replies update
     * introduce.is_wanted directly instead of this field.
     */
    private Boolean isStore = false;//是否被收藏

    /**
     * Forwarded as the fromSupport extra to the comment screens; the code shown here only reads
     * it.
     */
    private boolean isSupport;//是否是支持我的列表跳转的详情

    /**
     * Holds the praise state of whichever comment isPraise drew last, not of any particular
     * comment.
     */
    private boolean isPraise = false;//评论是否被点赞

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the back button is wired here; the other listeners are attached in initView once
        // data has arrived.
        onLoadData();

        findViewById(R.id.titlebar_left_btn).setOnClickListener(onClickListener);
    }

    //网络获取数据
    public void onLoadData() {
        // Every callback dismisses the dialog, and onFinished repeats the dismiss so it closes
        // whichever path ran.
        DialogProgress.show(this);
        Map<String, Object> paras = new HashMap<>();
        // The id comes from the intent's bookId extra, the same extra that itemRecommend sets when
        // it opens another book.
        paras.put("ID", getIntent().getStringExtra("bookId"));

        // book_info_new names the server action, and HttpCore decodes the reply into
        // GetBookInfoResult.
        HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), "book_info_new", new Callback.CommonCallback<GetBookInfoResult>() {
            @Override
            public void onSuccess(GetBookInfoResult result) {
                DialogProgress.dismiss();
                // Only result "1" counts as success; any other value shows the server message and
                // leaves bookInfo null, so nothing is filled.
                if ("1".equalsIgnoreCase(result.result)) {
                    bookInfo = result.data;
                    initView(isSupport);
                } else {
                    Toast.makeText(BookInfoActivity.this, result.message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                DialogProgress.dismiss();
                // A transport failure shows the generic network error text for a long duration,
                // and bookInfo stays null.
                Toast.makeText(BookInfoActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                DialogProgress.dismiss();
            }

            @Override
            public void onFinished() {
                DialogProgress.dismiss();
            }
        });
    }

    //是否被收藏
    private void isStore(Boolean store) {
        // Picks the icon of the title bar's first right button from the collected flag; btn1Right
        // and btn2Right come from BaseActivity.
        if (!store) {
            btn1Right.setImageResource(R.mipmap.store);
        } else {
            btn1Right.setImageResource(R.mipmap.stored);
        }
    }

    private void initView(boolean isSupport) {
        // The title depends only on whether crowdfunding info exists.
        if (bookInfo.introduce.muInfo == null) {
            setTitle("支持新书");
        } else {
            setTitle("众筹详情");
        }
        // Both icon buttons are shown and the text button is hidden; the text button still gets a
        // label and listener below while staying gone.
        btn1Right.setVisibility(View.VISIBLE);
        btn2Right.setVisibility(View.VISIBLE);
        titleRight.setVisibility(View.GONE);
        readPublish.setVisibility(View.VISIBLE);//可见的
        recommendLl.setVisibility(View.VISIBLE);//可见的
        readPublishLine.setVisibility(View.VISIBLE);//可见的
        ((TextView) findViewById(R.id.play_read)).setText(bookInfo.introduce.hasPaidEbook == 1 ? "阅读" : "试读样章");
        titleRight.setText(">>本书详情");
        titleRight.setTextColor(getResources().getColor(R.color.color_green_72));
        titleRight.setOnClickListener(onClickListener);
        //众筹数据
        if (bookInfo.introduce.muInfo != null) {
            rl_progress.setVisibility(View.VISIBLE);
        } else {
            rl_progress.setVisibility(View.GONE);
        }
        if (bookInfo.introduce.muInfo != null) {
            JLogUtils.d("XXXXXXXX", "progress:" + bookInfo.introduce.muInfo.progress);
            tvZCPeople.setText(Html.fromHtml(String.format(getResources().getString(R.string.tv_people), bookInfo.introduce.muInfo.support)));
            //根据状态，改变背景色
            int muState = Integer.parseInt(bookInfo.introduce.muInfo.status);
            if (muState > 0) {
                if (muState == 1) {
                    img_progress_bg.setBackgroundColor(Color.parseColor("#4dffa082"));
                    img_progress.setBackgroundColor(Color.parseColor("#ff695a"));
                    tv_progress_over.setVisibility(View.GONE);
                } else {
                    img_progress_bg.setBackgroundColor(Color.parseColor("#dadce1"));
                    img_progress.setBackgroundColor(Color.parseColor("#757584"));
                    //如果失败或成功，显示成功或失败
                    tv_progress_over.setVisibility(View.VISIBLE);
                    tvLeft.setVisibility(View.INVISIBLE);
                }
            }
            //根据进度百分比，改变进度条长度 img_progress.setlayoutParams()
            img_progress.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) img_progress.getLayoutParams();
                    if (muProgressTotalWidth == 0) {
                        muProgressTotalWidth = img_progress_bg.getMeasuredWidth();
                    }
                    // progress is parsed as a float, capped at 100 and multiplied by 0.01 of the
                    // track width. For example, "45.5" on a 600 px track gives (int)(0.455*600) =
                    // 273 px, and "130" is capped and fills all 600 px. A non-numeric progress
                    // makes Float.valueOf throw.
                    layoutParams.width = (int) ((0.01 * (Float.valueOf(bookInfo.introduce.muInfo.progress) >= 100 ? 100 : Float.valueOf(bookInfo.introduce.muInfo.progress))) * muProgressTotalWidth);
                    img_progress.setLayoutParams(layoutParams);
                }
            });
            // Each figure passes through a format resource and Html.fromHtml, so the resource
            // strings can carry markup; tvTarget and tvZCPeople are set again below with the value
            // turned into a string, and those later calls give the final text.
            tvTarget.setText(Html.fromHtml(String.format(getResources().getString(R.string.tv_target), bookInfo.introduce.muInfo.target)));
            tvGot.setText(Html.fromHtml(String.format(getResources().getString(R.string.tv_got), bookInfo.introduce.muInfo.got + "")));
            tvLeft.setText(Html.fromHtml(String.format(getResources().getString(R.string.tv_Left), bookInfo.introduce.muInfo.dayLeft)));
            tvTarget.setText(Html.fromHtml(String.format(getResources().getString(R.string.tv_target), bookInfo.introduce.muInfo.target + "")));
            // A percent sign is appended before formatting, so progress "45.5" is shown as 45.5%.
            tvProgress.setText(Html.fromHtml(String.format(getResources().getString(R.string.tv_progress), bookInfo.introduce.muInfo.progress + "%")));
            tvZCPeople.setText(Html.fromHtml(String.format(getResources().getString(R.string.tv_people), bookInfo.introduce.muInfo.support + "")));
        }
        if (!(bookInfo.progressInfo == null || bookInfo.progressInfo.size() == 0)) {
            for (MuProgressDetailBean item : bookInfo.progressInfo) {
                if (item.finished == 1) {
                } else if (item.finished == 0) {
                    break;
                }
            }
        }
        // Only is_wanted 1 counts as collected here; any other value draws the uncollected icon.
        isStore = bookInfo.introduce.is_wanted == 1;

        isStore(isStore);

        btn2Right.setImageResource(R.mipmap.share);

        btn1Right.setOnClickListener(onClickListener);
        btn2Right.setOnClickListener(onClickListener);

        // Plain text fields from introduce are copied into the header; the author and translator
        // lines get fixed prefixes.
        bookTitle.setText(bookInfo.introduce.title);
        tv_title_source.setText(bookInfo.introduce.titleInter);
        tv_author.setText("作者 | " + bookInfo.introduce.author);
        tv_transner.setText("译者 | " + bookInfo.introduce.translator);
        rv_tab1.setOnClickListener(onClickListener);
        rv_tab2.setOnClickListener(onClickListener);
        rv_tab3.setOnClickListener(onClickListener);
        // Without a story the first tab is hidden and the book info tab opens; with a story the
        // story tab opens and its views are filled.
        if (bookInfo.story == null) {
            rv_tab1.setVisibility(View.GONE);
            switchTab(1);
        } else {
            switchTab(0);
            tv_story_title.setText(bookInfo.story.title);
            tv_story_title.setText(bookInfo.story.title);
            // The header line joins the story author and its update_time after a fixed prefix,
            // separated by two spaces.
            tv_story_author.setText("story | " + bookInfo.story.author + "  " + bookInfo.story.update_time);
            tv_story.setText(bookInfo.story.content);
        }
        tv_book_intro.setText(bookInfo.introduce.bookIntroContent);
        tv_book_review.setText(bookInfo.introduce.bookCommentContent);
        tv_publish_company.setText(bookInfo.introduce.publish);
        tv_publish_date.setText(bookInfo.introduce.post_date);
        tv_isbn.setText(bookInfo.introduce.book_isbn);
        // bookInfo.progress is a text field separate from muInfo.progress and fills the third
        // tab's body.
        tv_mu_progress_info.setText(bookInfo.progress);
        recommendMoreBt.setOnClickListener(onClickListener);
        playReadLl.setOnClickListener(onClickListener);
        desirePublicLl.setOnClickListener(onClickListener);
        publish_comment.setOnClickListener(onClickListener);
        desirePublic.setVisibility(View.VISIBLE);
        // The support button depends on status. "2" or "3" shows the ended label in grey, and "1"
        // shows the support label with the support count. "0" shows the desire label with the
        // desire count formatted by qianweifenge. Any other status string leaves the layout's
        // text.
        if (bookInfo.introduce.muInfo != null) {
            if ("2".equalsIgnoreCase(bookInfo.introduce.muInfo.status) || "3".equalsIgnoreCase(bookInfo.introduce.muInfo.status)) {
                desirePublic.setText("众筹结束");
                desirePublic.setTextColor(getResources().getColor(R.color.color_grey_9));
                desirePublicLl.setBackgroundColor(getResources().getColor(R.color.color_grey_dfe));
                getResources().getDrawable(R.mipmap.publish_over);
                desirePublicLl.setClickable(true);
            } else if ("1".equalsIgnoreCase(bookInfo.introduce.muInfo.status)) {
                desirePublic.setText(getResources().getString(R.string.support_publish) + " " + bookInfo.introduce.muInfo.support);
                desirePublic.setTextColor(getResources().getColor(R.color.color_f));
                desirePublic.setBackgroundColor(getResources().getColor(R.color.color_green_72));
                getResources().getDrawable(R.mipmap.publish_green);
                desirePublicLl.setClickable(true);
            } else if ("0".equalsIgnoreCase(bookInfo.introduce.muInfo.status)) {
                desirePublic.setTextColor(getResources().getColor(R.color.color_f));
                desirePublic.setBackgroundColor(getResources().getColor(R.color.color_green_72));
                // deisrePublishCount must be an integer string for Integer.valueOf; for example
                // "12345" is shown as 12,345.
                desirePublic.setText(getResources().getString(R.string.desire_publish) + " " + qianweifenge(Integer.valueOf(bookInfo.introduce.deisrePublishCount)));
                desirePublicLl.setClickable(true);
            }
        } else {//没有众筹信息时，只有想要出版的情况
            desirePublic.setTextColor(getResources().getColor(R.color.color_f));
            desirePublic.setBackgroundColor(getResources().getColor(R.color.color_green_72));
            desirePublic.setText(getResources().getString(R.string.desire_publish) + " " + qianweifenge(Integer.valueOf(bookInfo.introduce.deisrePublishCount)));
            desirePublicLl.setClickable(true);
        }
        image.setImageURI(Uri.parse(TextUtils.isEmpty(bookInfo.introduce.imageUrl) ? "res://com.dorraria.mudu/" + R.mipmap.default_book_cover : bookInfo.introduce.imageUrl));
        sdv_top_bg.setImageURI(Uri.parse(TextUtils.isEmpty(bookInfo.introduce.imageUrl) ? "res://com.dorraria.mudu/" + R.mipmap.default_book_cover : bookInfo.introduce.imageUrl));
        // Blurry renders a blurred copy of the fl_top_img_bg group's content with a sampling
        // factor of 2 and places it onto that group.
        Blurry.with(this).sampling(2).onto(((ViewGroup) findViewById(R.id.fl_top_img_bg)));
        // These four fill-ins run last and all read bookInfo; comment and recommend each handle
        // three fixed slots.
        comment();
        recommend();
        initTypeViews();
        initSponsor();
    }

    /**
     * Shows one of the three blocks and styles its tab as selected and the other two as
     * unselected: index 0 is the story, 1 the book info and 2 the progress. Any other index
     * changes nothing.
     */
    private void switchTab(int tab) {
        switch (tab) {
            case 0:
                block_my_story.setVisibility(View.VISIBLE);
                block_book_info.setVisibility(View.GONE);
                block_mu_progress.setVisibility(View.GONE);
                tab_line1.setVisibility(View.VISIBLE);
                tv_tab1.setTextColor(Color.parseColor("#ff695a"));
                // INVISIBLE rather than GONE keeps each unselected underline's space, so the tab
                // row does not shift when the selection changes.
                tab_line2.setVisibility(View.INVISIBLE);
                tv_tab2.setTextColor(Color.parseColor("#646464"));
                tab_line3.setVisibility(View.INVISIBLE);
                tv_tab3.setTextColor(Color.parseColor("#646464"));
                break;
            case 1:
                block_my_story.setVisibility(View.GONE);
                block_book_info.setVisibility(View.VISIBLE);
                block_mu_progress.setVisibility(View.GONE);
                tab_line2.setVisibility(View.VISIBLE);
                tv_tab2.setTextColor(Color.parseColor("#ff695a"));
                tab_line1.setVisibility(View.INVISIBLE);
                tv_tab1.setTextColor(Color.parseColor("#646464"));
                tab_line3.setVisibility(View.INVISIBLE);
                tv_tab3.setTextColor(Color.parseColor("#646464"));
                break;
            case 2:
                block_my_story.setVisibility(View.GONE);
                block_book_info.setVisibility(View.GONE);
                block_mu_progress.setVisibility(View.VISIBLE);
                tab_line3.setVisibility(View.VISIBLE);
                tv_tab3.setTextColor(Color.parseColor("#ff695a"));
                tab_line1.setVisibility(View.INVISIBLE);
                tv_tab1.setTextColor(Color.parseColor("#646464"));
                tab_line2.setVisibility(View.INVISIBLE);
                tv_tab2.setTextColor(Color.parseColor("#646464"));
                break;
            default:
                break;
        }
    }

    /**
     * The sponsor avatar and nickname are filled only when sponsor exists, and the avatar's click
     * listener is attached in the same branch, so a tap on sdv_launcher only reaches
     * onClickListener when sponsor is set.
     */
    private void initSponsor() {
        if (bookInfo.introduce.sponsor != null) {
            sdv_launcher.setImageURI(Uri.parse(TextUtils.isEmpty(bookInfo.introduce.sponsor.sponsorLogo) ? "res://com.dorraria.mudu/" + R.mipmap.default_head : bookInfo.introduce.sponsor.sponsorLogo));
            tv_launcher.setText(bookInfo.introduce.sponsor.sponsorNickname);
            sdv_launcher.setOnClickListener(onClickListener);
        }
    }

    private void initTypeViews() {
        // A null or empty tag list hides the whole type row.
        if (bookInfo.introduce.tag == null || (bookInfo.introduce.tag != null && bookInfo.introduce.tag.size() == 0)) {
            bookTypeLl.setVisibility(View.GONE);
        } else {
            // Clearing first keeps chips from piling up if initView runs again.
            flowView.removeAllViews();
            // One MarginLayoutParams object is shared by every chip: wrap-content wide, 28 dp
            // tall, 8 dp left and right margins and a 10 dp bottom margin, converted to pixels by
            // CommonUtils.dip2px.
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtils.dip2px(this, 28));
            lp.leftMargin = CommonUtils.dip2px(this, 8);
            lp.rightMargin = CommonUtils.dip2px(this, 8);
            lp.bottomMargin = CommonUtils.dip2px(this, 10);
            // Builds one small centred TextView chip per tag, in list order, showing its
            // term_name.
            for (int i = 0; i < bookInfo.introduce.tag.size(); i++) {
                TextView view = new TextView(this);
                view.setText(bookInfo.introduce.tag.get(i).term_name);
                view.setTextColor(Color.parseColor("#ffa082"));
                view.setGravity(Gravity.CENTER);
                view.setTextSize(10f);
                view.setPadding(CommonUtils.dip2px(this, 8), 0, CommonUtils.dip2px(this, 8), 0);
                view.setBackgroundResource(R.drawable.shape_s_bg_f_color_orange);
                flowView.addView(view, lp);
            }
        }
    }

    //热评
    private void itemComment(RelativeLayout comment, final int position) {
        // Fills one of three hot-comment slots, and a slot is shown only if the list has more than
        // position entries. With one comment slots 1 and 2 hide, with two comments slot 2 hides,
        // and with three or more all three show while later entries are ignored.
        if (bookInfo.commentList != null && bookInfo.commentList.size() != 0) {//有热评
            hotCommentEmpty.setVisibility(View.GONE);//状态隐藏
            if (bookInfo.commentList.size() == 1 && (position == 1 || position == 2)) {
                comment.setVisibility(View.GONE);
            } else if (bookInfo.commentList.size() == 2 && position == 2) {
                comment.setVisibility(View.GONE);
            } else {
                comment.setVisibility(View.VISIBLE);//可见的
                hotComment.setVisibility(View.VISIBLE);//可见的
                hotComment.setOnClickListener(onClickListener);
                //热评人头像
                SimpleDraweeView itemCommLogo = (SimpleDraweeView) comment.findViewById(R.id.item_comm_logo);
                itemCommLogo.setImageURI(Uri.parse(TextUtils.isEmpty(bookInfo.commentList.get(position).logourl) ? "res://com.dorraria.mudu/" + R.mipmap.default_head : bookInfo.commentList.get(position).logourl));
                //热评人姓名
                TextView itemCommNickname = (TextView) comment.findViewById(R.id.item_comm_nickname);
                itemCommNickname.setText(bookInfo.commentList.get(position).nickname);
                //热评人楼层
                TextView itemCommCount = (TextView) comment.findViewById(R.id.item_comm_count);
                itemCommCount.setText(bookInfo.commentList.get(position).lou + "楼");
                //热评时间
                TextView itemCommtime = (TextView) comment.findViewById(R.id.item_comm_time);
                itemCommtime.setText(bookInfo.commentList.get(position).date);
                //热评点赞
                TextView itemCommPraiseCount = (TextView) comment.findViewById(R.id.item_comm_praise_count);
                // The count text is set here and again by the isPraise call below, which also
                // picks the icon from is_zan before any click.
                itemCommPraiseCount.setText(bookInfo.commentList.get(position).zan);
                //热评内容
                TextView itemCommContent = (TextView) comment.findViewById(R.id.item_comm_content);
                itemCommContent.setText(bookInfo.commentList.get(position).content);

                //热评条目可点击
                comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a comment needs a logged-in user, otherwise the user gets a
                        // toast and the login screen. With a user, the comment is serialized with
                        // fastjson and passed to CommentEditActivity with the book id and the
                        // source extras.
                        if (MApplication.mApplication.mUserBean == null) {
                            JToastUtils.showShort(BookInfoActivity.this, getString(R.string.logo_please));
                            startActivity(new Intent(BookInfoActivity.this, LoginActivity.class));
                        } else {
                            startActivity(new Intent(BookInfoActivity.this, CommentEditActivity.class)
                                    .putExtra("commentbean", JSON.toJSONString(bookInfo.commentList.get(position)))
                                    .putExtra("bookId", bookInfo.introduce.ID)
                                    .putExtra("from", "BookInfoActivity")
                                    .putExtra("fromSupport", isSupport));
                        }
                    }
                });

                //热评点赞，能点击
                isPraise(bookInfo.commentList.get(position).is_zan, (ImageView) comment.findViewById(R.id.item_comm_praise), bookInfo.commentList.get(position).zan, (TextView) comment.findViewById(R.id.item_comm_praise_count));
                ((ImageView) comment.findViewById(R.id.item_comm_praise)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MApplication.mApplication.mUserBean == null) {
                            JToastUtils.showShort(BookInfoActivity.this, getString(R.string.logo_please));
                            startActivity(new Intent(BookInfoActivity.this, LoginActivity.class));
                        } else {
                            // The click picks "zan" or "delzan" from this comment's own is_zan, which
                            // setPraise refreshes from the reply.
                            if (!"1".equalsIgnoreCase(bookInfo.commentList.get(position).is_zan)) {
                                setPraise((ImageView) comment.findViewById(R.id.item_comm_praise), "zan", bookInfo.commentList.get(position), (TextView) comment.findViewById(R.id.item_comm_praise_count));
                            } else {
                                setPraise((ImageView) comment.findViewById(R.id.item_comm_praise), "delzan", bookInfo.commentList.get(position), (TextView) comment.findViewById(R.id.item_comm_praise_count));
                            }
                        }
                    }
                });

                //热评人头像可点击,进入个人主页
                ((SimpleDraweeView) comment.findViewById(R.id.item_comm_logo)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Avatar taps open the commenter's profile with id, nickname and avatar
                        // URL, with no login check.
                        OtherUserInfoActivity.launch(BookInfoActivity.this,
                                bookInfo.commentList.get(position).userId,
                                bookInfo.commentList.get(position).nickname,
                                bookInfo.commentList.get(position).logourl);
                    }
                });
            }
        } else {//没有热评的控制
            // With no comments each slot call hides its slot and the more-comments link and shows
            // the empty hint, so the three calls end in the same state.
            hotCommentEmpty.setVisibility(View.VISIBLE);//暂无热评文字出现
            comment.setVisibility(View.GONE);//热评隐藏
            hotComment.setVisibility(View.GONE);//更多热评隐藏
        }
    }

    //为热评点赞(点赞/取消赞)
    public void setPraise(final ImageView commPraise, final String rec, final CommentBean bean, final TextView tv) {
        DialogProgress.show(this);
        Map<String, Object> paras = new HashMap<>();
        paras.put("comment_ID", bean.comment_ID);

        HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), rec, new Callback.CommonCallback<PraiseResult>() {
            @Override
            public void onSuccess(PraiseResult result) {
                DialogProgress.dismiss();
                // This is written before the result check, so even a refused request syncs is_zan
                // and the next click picks its action from the server's state; zan on the bean is
                // not updated, only the count text.
                bean.is_zan = result.data.is_zan;
                if ("1".equalsIgnoreCase(result.result)) {
                    isPraise(result.data.is_zan, commPraise, result.data.zan, tv);
                } else {
                    Toast.makeText(BookInfoActivity.this, result.message, Toast.LENGTH_SHORT).show();
                    isPraise(result.data.is_zan, commPraise, result.data.zan, tv);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                DialogProgress.dismiss();
                Toast.makeText(BookInfoActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                DialogProgress.dismiss();
            }

            @Override
            public void onFinished() {
                DialogProgress.dismiss();
            }
        });
    }

    private void comment() {//热评（最多只显示三条）
        itemComment(comment0, 0);
        itemComment(comment1, 1);
        itemComment(comment2, 2);
    }

    private void recommend() {//编辑部推荐（最多只显示三条）
        itemRecommend(recommend0, 0);
        itemRecommend(recommend1, 1);
        itemRecommend(recommend2, 2);
    }

    //推荐（编辑部推荐）
    private void itemRecommend(LinearLayout recommend, final int position) {
        // A null or empty list hides the whole recommendation section rather than the slot, so all
        // three calls hide it; otherwise slots beyond the list size hide as in itemComment.
        if (bookInfo.bookIntroList == null || bookInfo.bookIntroList.size() == 0) {
            recommendLl.setVisibility(View.GONE);//隐藏起来
        } else if (bookInfo.bookIntroList.size() == 1 && (position == 1 || position == 2)) {
            recommend.setVisibility(View.GONE);
        } else if (bookInfo.bookIntroList.size() == 2 && position == 2) {
            recommend.setVisibility(View.GONE);
        } else {
            //编辑部推荐书封面图url
            SimpleDraweeView bookImageIv = (SimpleDraweeView) recommend.findViewById(R.id.book_image_iv);
            bookImageIv.setImageURI(Uri.parse(TextUtils.isEmpty(bookInfo.bookIntroList.get(position).imageUrl) ? "res://com.dorraria.mudu/" + R.mipmap.default_book_cover : bookInfo.bookIntroList.get(position).imageUrl));
            //编辑部推荐书书名
            TextView bookTitle = (TextView) recommend.findViewById(R.id.book_title);
            bookTitle.setText(bookInfo.bookIntroList.get(position).title);
            TextView recommendTransTitle = (TextView) recommend.findViewById(R.id.book_title_inter);
            // The book_title_inter view in each recommendation slot is given the recommended
            // book's author.
            recommendTransTitle.setText(bookInfo.bookIntroList.get(position).author);
            TextView recommendType = (TextView) recommend.findViewById(R.id.book_type);
            recommendType.setText(bookInfo.bookIntroList.get(position).term_name);
            //编辑部推荐可点击
            recommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the recommended ID as the bookId extra, which onLoadData of the new
                    // BookInfoActivity reads.
                    startActivity(new Intent(BookInfoActivity.this, BookInfoActivity.class)
                            .putExtra("bookId", bookInfo.bookIntroList.get(position).ID));
                }
            });
        }
    }


    //简介展开or折叠
    private void isOpen(ImageButton ib, TextView tv, boolean flag) {
        // A true flag raises the line limit to 10000 and shows the close icon; false limits the
        // text to 3 lines with the open icon.
        if (flag) {
            tv.setMaxLines(10000);
            ib.setImageResource(R.mipmap.close);
        } else {
            tv.setMaxLines(3);
            ib.setImageResource(R.mipmap.open);
        }
    }

    //点击热评点赞，点赞 or 取消点赞
    private boolean isPraise(String praiseStr, ImageView iv, String zan, TextView tv) {
        // Only "1", ignoring case, counts as praised, and anything else, including null, draws the
        // unpraised icon. zan is shown as given, so a null count leaves the text empty. The
        // returned value is also stored in the isPraise field.
        if ("1".equalsIgnoreCase(praiseStr)) {
            iv.setImageResource(R.mipmap.praised);
            isPraise = true;
        } else {
            iv.setImageResource(R.mipmap.praise);
            isPraise = false;
        }
        tv.setText(zan);
        return isPraise;
    }

    /**
     * Shared by every view registered with setOnClickListener(onClickListener); it dispatches by
     * view id, and an id with no case does nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rv_tab1:
                    switchTab(0);
                    break;
                case R.id.rv_tab2:
                    switchTab(1);
                    break;
                case R.id.rv_tab3:
                    switchTab(2);
                    break;
                case R.id.tv_myPaid://已购方案
                    // A user who is not logged in goes to login with request code 4099;
                    // onActivityResult only logs, so the plan page is not opened after login
                    // returns.
                    if (!hasLogin()) {
                        startActivityForResult(new Intent(BookInfoActivity.this, LoginActivity.class), 4099);
                        return;
                    }
                    WebActivity.launch(BookInfoActivity.this, "已购方案", Conf.Url.GetUrLPath(Conf.Url.HTTPURL_MY_PLAN) +
                            "?token=YOUR_API_TOKEN" + "&ID=" + bookInfo.introduce.ID);
                    break;
                case R.id.play_read_ll://试读样章 或者阅读
                    // The query always starts with system=2 and the token, adds userId only when
                    // logged in, and ends with the book ID. For example, a logged-in user 42 on
                    // book 7 gets the token followed by &userId=42&ID=7.
                    String payUrl = "system=2" + "&token=YOUR_API_TOKEN"
                            + (hasLogin() ? "&userId=" + MApplication.mApplication.mUserBean.userId : "") + "&ID="
                            + bookInfo.introduce.ID;
                    Intent intent = new Intent();
                    intent.putExtra("bookId", bookInfo.introduce.ID);
                    // Without muInfo the payUrl extra is an empty string; with it, the query is
                    // appended to muInfo.url after a question mark.
                    intent.putExtra("payUrl", bookInfo.introduce.muInfo == null ? ""
                            : bookInfo.introduce.muInfo.url + "?" + payUrl);
                    intent.putExtra("fromDetail", true);
                    intent.setClass(BookInfoActivity.this, BookFullActivity.class);
                    // Request code 17 comes back to onActivityResult, which only logs it.
                    startActivityForResult(intent, 17);
                    break;
                case R.id.desire_publish_ll://想要出版
                    if (MApplication.mApplication.mUserBean == null) {
                        JToastUtils.showShort(BookInfoActivity.this, getString(R.string.logo_please));
                        startActivity(new Intent(BookInfoActivity.this, LoginActivity.class));
                    } else {
                        // With muInfo, a logged-in tap opens muInfo.url in WebActivity with
                        // system, token, userId and ID. Without muInfo, the likes action is sent
                        // through storePublish as TYPE_PUBLISH.
                        if (bookInfo.introduce.muInfo != null) {
                            String desirePublicUrl = "system=2" + "&token=YOUR_API_TOKEN" + "&userId="
                                    + MApplication.mApplication.mUserBean.userId + "&ID="
                                    + bookInfo.introduce.ID;
                            WebActivity.launch(BookInfoActivity.this, getResources().getString(R.string.support_publish),
                                    (bookInfo.introduce.muInfo.url + "?" + desirePublicUrl));
                        } else {
                            storePublish(Conf.Url.GetUrLOfProdouct(), "likes", TYPE_PUBLISH);
                        }
                    }
                    break;
                case R.id.book_intro_content://书籍简介展开或折叠
                case R.id.book_intro_bt:
                    // Flips the flag only; isOpen is the method that turns a flag into a line
                    // limit and an icon.
                    bookIntroFlag = bookIntroFlag ? false : true;
                    break;
                case R.id.author_intro_content://作者简介展开或折叠
                case R.id.author_intro_bt:
                    authorIntroFlag = authorIntroFlag ? false : true;
                    break;
                case R.id.book_comment_content:
                case R.id.book_comment_bt://书籍评论展开或折叠
                    bookCommentFlag = bookCommentFlag ? false : true;
                    break;
                case R.id.recommend_book_more://更多推荐
                    // Opens the recommendation list using this book's ID and term_id.
                    BookListActivity.launchRecommend(BookInfoActivity.this, bookInfo.introduce.ID, bookInfo.introduce.term_id);
                    break;
                case R.id.sdv_launcher:
                case R.id.sponsor_head:
                    // sponsor is dereferenced without a check; the sdv_launcher listener is
                    // attached only when sponsor exists.
                    OtherUserInfoActivity.launch(BookInfoActivity.this, bookInfo.introduce.sponsor.sponsorId,
                            bookInfo.introduce.sponsor.sponsorNickname,
                            bookInfo.introduce.sponsor.sponsorLogo);
                    break;
                case R.id.titlebar_left_btn:
                    // Goes through onBackPressed so the collected-state result is set before
                    // finishing.
                    onBackPressed();
                    break;
                case R.id.titlebar_right_btn2://分享
                    // Share title, text, URL and image come from the book's share fields, and the
                    // null argument is passed on to ShareSDKContr as it is.
                    ShareSDKContr.showShare(BookInfoActivity.this, bookInfo.introduce.share_title, bookInfo.introduce.share_text,
                            bookInfo.introduce.share_url, bookInfo.introduce.share_imageUrl, null, new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                            Log.d("ShareSDK", "onComplete");
                            // Each share callback posts its toast with runOnUiThread, so the toast
                            // is shown on the UI thread whichever thread delivers the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    JToastUtils.showShort(BookInfoActivity.this, "分享成功");
                                }
                            });
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            Log.d("ShareSDK", "onError：" + throwable);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    JToastUtils.showShort(BookInfoActivity.this, "分享失败");
                                }
                            });
                        }

                        @Override
                        public void onCancel(Platform platform, int i) {
                            Log.d("ShareSDK", "onCancel");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    JToastUtils.showShort(BookInfoActivity.this, "分享取消");
                                }
                            });
                        }
                    });
                    break;
                case R.id.hot_comment_bt:
                    // Opens the full comment list for this book, no login needed, carrying the
                    // fromSupport extra.
                    startActivity(new Intent(BookInfoActivity.this, CommentListActivity.class)
                            .putExtra("bookId", bookInfo.introduce.ID)
                            .putExtra("fromSupport", isSupport));
                    break;
                case R.id.publish_comment:
                    if (MApplication.mApplication.mUserBean == null) {
                        JToastUtils.showShort(BookInfoActivity.this, getString(R.string.logo_please));
                        startActivity(new Intent(BookInfoActivity.this, LoginActivity.class));
                    } else {
                        startActivity(new Intent(BookInfoActivity.this, CommentEditActivity.class)
                                .putExtra("bookId", bookInfo.introduce.ID)
                                .putExtra("from", "BookInfoActivity")
                                .putExtra("fromSupport", isSupport));
                    }
                    break;
                case R.id.titlebar_right_btn1://点击状态栏收藏按钮，收藏/取消收藏
                    if (MApplication.mApplication.mUserBean == null) {
                        JToastUtils.showShort(BookInfoActivity.this, getString(R.string.logo_please));
                        startActivity(new Intent(BookInfoActivity.this, LoginActivity.class));
                    } else {
                        // The "collect" action is passed, but storePublish uses post_wants_act for
                        // TYPE_STORE, so only the type decides the request.
                        storePublish(Conf.Url.GetUrLOfProdouct(), "collect", TYPE_STORE);
                    }
                    break;
            }
        }
    };

    /**
     * 自动添加,分隔
     *
     * @param num 分隔的数字
     * @return 分隔后的字符串
     */
    public static String qianweifenge(int num) {
        /**
         * 使用DecimalFormat会自动添加,分隔
         */
        DecimalFormat df = new DecimalFormat("#,###");
        // The pattern #,### groups digits in threes with the locale's grouping separator and no
        // decimals: 1234567 becomes 1,234,567, 999 stays 999 and -1200 becomes -1,200.
        return df.format(num);
    }

    /**
     * type picks the request (collect or support), while action is used as the server action only
     * for TYPE_PUBLISH.
     */
    public void storePublish(String url, final String action, final String type) {
        // A support request is refused locally, before any dialog or request, when deisre is
        // already "1".
        if (TYPE_PUBLISH.equalsIgnoreCase(type) && "1".equalsIgnoreCase(bookInfo.introduce.deisre)) {
            JToastUtils.showShort(BookInfoActivity.this, "您已经支持过了");
            return;
        }
        DialogProgress.show(this);
        Map<String, Object> paras = new HashMap<>();
        String rec;
        // Collect posts post_id with the post_wants_act action; support posts ID with the given
        // action.
        if (TYPE_STORE.equalsIgnoreCase(type)) {
            paras.put("post_id", bookInfo.introduce.ID);
            rec = "post_wants_act";
        } else {
            paras.put("ID", bookInfo.introduce.ID);
            rec = action;
        }
        HttpCore.post(paras, url, rec, new Callback.CommonCallback<StoreResult>() {
            @Override
            public void onSuccess(StoreResult result) {
                // On success the dialog closes here; on a refusal it is closed by onFinished.
                if ("1".equalsIgnoreCase(result.result)) {
                    DialogProgress.dismiss();
                    if (TYPE_STORE.equalsIgnoreCase(type)) {
                        // The server's is_wanted replaces the local value and redraws the icon.
                        // Any non-zero value counts as collected for the icon, but only 1 and 0
                        // produce a toast.
                        bookInfo.introduce.is_wanted = result.data.is_wanted;
                        isStore(bookInfo.introduce.is_wanted != 0);
                        if (bookInfo.introduce.is_wanted == 1) {
                            Toast.makeText(BookInfoActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                        } else if (bookInfo.introduce.is_wanted == 0) {
                            Toast.makeText(BookInfoActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
                        }
                    } else if (TYPE_PUBLISH.equalsIgnoreCase(type)) {
                        // Support copies the count and the deisre flag from the reply, so once
                        // is_hope is "1" a second tap hits the early return at the top; meta_value
                        // "1001" is shown as 1,001.
                        bookInfo.introduce.deisrePublishCount = result.data.meta_value;
                        bookInfo.introduce.deisre = result.data.is_hope;
                        desirePublic.setText(getResources().getString(R.string.desire_publish) + " "
                                + qianweifenge(Integer.valueOf(bookInfo.introduce.deisrePublishCount)));
                        Toast.makeText(BookInfoActivity.this, "支持成功", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(BookInfoActivity.this, result.message, Toast.LENGTH_LONG).show();
                    // A refused collect still resyncs is_wanted and the icon from the reply; a
                    // refused support changes nothing locally.
                    if (TYPE_STORE.equalsIgnoreCase(type)) {
                        bookInfo.introduce.is_wanted = result.data.is_wanted;
                        isStore(bookInfo.introduce.is_wanted != 0 ? true : false);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                DialogProgress.dismiss();
                Toast.makeText(BookInfoActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                DialogProgress.dismiss();
            }

            @Override
            public void onFinished() {
                // The dismiss here also covers the refusal branch of onSuccess, which does not
                // dismiss the dialog itself.
                DialogProgress.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from login (4099) and the reader (17) are only logged, and nothing is reloaded.
        JLogUtils.d("XXXXXX", "resultCode:" + resultCode);
    }

    @Override
    public void onBackPressed() {
        // The checks on bookInfo and introduce let back work before data has loaded. Result code
        // 4099 with the book id is set only when is_wanted is 0; otherwise no result is set and
        // finish returns the default canceled result.
        if (bookInfo != null && bookInfo.introduce != null && bookInfo.introduce.is_wanted == 0) {
            setResult(4099, new Intent().putExtra("bookId", bookInfo.introduce.ID));
        }
        finish();
    }
}
