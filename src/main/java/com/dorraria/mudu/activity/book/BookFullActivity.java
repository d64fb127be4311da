/*
 * A chapter-by-chapter book reader. getChapterList posts "chapter_list" and stores the chapters,
 * collect, crowdfunding and likes state, then initViewPager builds one WebView page per chapter.
 * Each page's HTML is fetched with "chapter_detail" and cached as a file on storage, or read
 * straight from that file. Paging onto or past the first chapter with access 0 snaps back and
 * shows a pay or support panel. Reading position is saved on pause and restored on the next load,
 * and the list is reloaded after payment, login or a storage permission grant, since every flag
 * and the locked index come from it.
 */
package com.dorraria.mudu.activity.book;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorletec.jfk.utils.JLogUtils;
import com.lorletec.jfk.utils.JSPUtils;
import com.dorraria.mudu.Conf;
import com.dorraria.mudu.MApplication;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.WebActivity;
import com.dorraria.mudu.activity.loginRegist.LoginActivity;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.db.Dao.BookReadHistoryDao;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.bean.BookChapterBean;
import com.dorraria.mudu.http.bean.BookReadHistoryBean;
import com.dorraria.mudu.http.bean.WebPageBean;
import com.dorraria.mudu.http.result.BaseResult;
import com.dorraria.mudu.http.result.GetBookChapterDetailResult;
import com.dorraria.mudu.http.result.GetBookChapterListResult;
import com.dorraria.mudu.utils.DeviceInfoUtil;
import com.dorraria.mudu.utils.FileUtils;
import com.dorraria.mudu.widget.DialogProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout is bound through the xUtils ContentView annotation. The injected views below are used
 * right after super.onCreate, so they must be bound by then.
 */
@ContentView(R.layout.book_full_activity)
public class BookFullActivity extends BaseActivity {

    @ViewInject(R.id.tv_goPay)
    private TextView tv_goPay;
    @ViewInject(R.id.fl_notice)
    private FrameLayout fl_notice;
    @ViewInject(R.id.tv_nextPage)
    private TextView tv_nextPage;
    @ViewInject(R.id.tv_list)
    private TextView tv_list;
    @ViewInject(R.id.tv_prevPage)
    private TextView tv_prevPage;
    @ViewInject(R.id.titlebar_right_tv)
    private TextView tv_gotoDetail;

    @ViewInject(R.id.tv_notice2_2)
    private TextView tv_notice2_2;
    @ViewInject(R.id.tv_notice2_1)
    private TextView tv_notice2_1;
    @ViewInject(R.id.tv_notice)
    private TextView tv_notice;

    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    @ViewInject(R.id.rl_pay)
    private RelativeLayout rl_pay;
    /**
     * Once this is true, later list reloads skip reading the preference and leave the notice
     * alone.
     */
    private boolean hasShownNotice;//已经显示过滚动阅读的提示

    private boolean isFromDetail;//是否来自书籍详情页面
    /**
     * Used as the pager's offscreen limit, so up to 10 pages on each side stay alive, and each of
     * them loads its chapter.
     */
    private int pageLoadSize = 10;
    /**
     * Index in this list equals pager position. For non-crowdfunding books a placeholder chapter
     * with access 0 is appended, so the last page is always the "hope to publish" panel.
     */
    private ArrayList<BookChapterBean> mBookChapterList;

    /**
     * Index of the first chapter with access 0, or -1 when every chapter is readable. Pages at or
     * after it are never loaded.
     */
    private int mFirstNotPayIndex = -1;
    /**
     * Null is replaced by "" in onCreate. The userId parameter is appended once, before the pay
     * page is opened.
     */
    private String mPayUrl;
    private String mBookId;
    private boolean isMuBook;
    private boolean hasSupported;
    private int likesNum;
    /**
     * Only computed for crowdfunding books. It is true when invest_status equals the
     * finished-succeeded or finished-failed constant.
     */
    private boolean hasFinishedInvert;
    private boolean hasCollected;
    @ViewInject(R.id.header)
    private View header;
    @ViewInject(R.id.bottom)
    private View bottom;
    /**
     * Set when landing on the locked page shows the bars. The next selection of an earlier page
     * clears it and hides the bars again.
     */
    private boolean scrollFromNoticePage;
    private static final int REQUEST_CHOOSE_CHAPTER = 4099;
    private static final int REQUEST_PAY = 4100;
    private static final int REQUEST_LOGIN = 4101;
    /**
     * Set only when the pay page returns RESULT_OK. It lets the following reload jump to the
     * chapter that was locked before payment.
     */
    private boolean paySuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The book id is sent with every request and is part of each cache file name.
        mBookId = getIntent().getStringExtra("bookId");
        mPayUrl = getIntent().getStringExtra("payUrl");
        isFromDetail = getIntent().getBooleanExtra("fromDetail", false);
        // An empty string keeps the equals and contains calls in the pay click path from failing
        // on a missing extra.
        if (mPayUrl == null) {
            mPayUrl = "";
        }
        // Bars and the scroll notice start hidden. The notice is shown, if at all, only after the
        // chapter list arrives.
        setTopLayoutVisiable(false);
        fl_notice.setVisibility(View.INVISIBLE);
        findViewById(R.id.titlebar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The first load. onResume may start another one if storage permission is missing, because
        // chapter caching writes to storage.
        getChapterList();
        tv_gotoDetail.setText(">>" + getString(R.string.goto_book_detail));
        tv_gotoDetail.setVisibility(View.VISIBLE);
    }

    /**
     * -1 means not checked yet, 0 means permission was missing on some resume, and 1 means
     * granted. The change from 0 to 1 triggers a reload.
     */
    private int writePermission = -1;

    @Override
    protected void onResume() {
        if (!DeviceInfoUtil.hasWriteStoragePermission(this, false)) {
            writePermission = 0;
            // When permission is missing, a dialog asks for it on every resume.
            new AlertDialog.Builder(this).setTitle("提示").setMessage("本应用需要获取读取存储权限用于缓存书籍内容，请开启权限！").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DeviceInfoUtil.requestWriteStoragePermission(BookFullActivity.this);
                    // The reload starts right after the request is made, without waiting for the
                    // user's answer.
                    getChapterList();
                }
            }).show();
        } else {
            // Permission is now present after having been missing, so the list is loaded again.
            if (writePermission == 0) {
                getChapterList();
            }
            writePermission = 1;
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Progress is saved only after a list has loaded. lastPosition is the pager index, which
        // is restored in initViewPager.
        if (mBookChapterList != null) {
            BookReadHistoryBean historyBean = new BookReadHistoryBean();
            historyBean.bookId = mBookId;
            historyBean.lastPosition = viewPager.getCurrentItem();
            if (mBookChapterList.size() > 0) {
                // The appended placeholder is not counted. For example, 20 server chapters plus
                // the placeholder give size 21, and 20 is stored.
                historyBean.chapterCount = isMuBook ? mBookChapterList.size() : mBookChapterList.size() - 1;
            }
            // Guests are stored under an empty userId, the same key initViewPager uses when it
            // reads the history back.
            historyBean.userId = hasLogin() ? MApplication.mApplication.mUserBean.userId : "";
            historyBean.bookName = "";
            BookReadHistoryDao.update(historyBean);
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        JLogUtils.d("XXXXXX", "onBackPressed");
        // Leaving an uncollected book goes through the collect prompt. Both of its buttons finish
        // the activity, except when it is sent to login.
        if (!hasCollected) {
            showDialog();
        } else {
            // RESULT_OK is set only once a list has loaded. Otherwise the super call alone closes
            // the screen.
            if (mBookChapterList != null) {
                setResult(RESULT_OK);
                finish();
            }
            super.onBackPressed();
        }
    }

    /**
     * Cancel just finishes. OK either sends the user to login and keeps the screen, or toasts when
     * already collected, or posts "collect".
     */
    private void showDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(R.layout.dialog_common_confirm).show();
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(R.string.do_you_want_to_collect_this_book);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!hasLogin()) {
                    startActivityForResult(new Intent(BookFullActivity.this, LoginActivity.class), REQUEST_LOGIN);
                } else if (hasCollected) {
                    Toast.makeText(BookFullActivity.this, R.string.collect_succeed, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Map<String, Object> paras = new HashMap<>();
                    paras.put("ID", mBookId);
                    paras.put("is_collect", "0");
                    // is_collect "0" is sent with the book id. The reply only triggers a toast.
                    HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), "collect", new CommonCallback<BaseResult>() {
                        @Override
                        public void onSuccess(BaseResult result) {
                            // The toast uses the application context because the activity has
                            // usually finished before the reply arrives.
                            Toast.makeText(MApplication.mApplication, R.string.collect_succeed, Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            Toast.makeText(MApplication.mApplication, R.string.net_error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                    // Result code 17 and finish happen at once, without waiting for the collect
                    // request to finish.
                    setResult(17);
                    finish();
                }
            }
        });
    }


    private void initViewPager() {
        // The adapter's page count equals the list size, including the placeholder for
        // non-crowdfunding books.
        BookReaderPagerAdapter adapter = new BookReaderPagerAdapter(this, mBookChapterList.size());
        viewPager.setOffscreenPageLimit(pageLoadSize);
        viewPager.setAdapter(adapter);
        // initViewPager runs on every reload, so old listeners are dropped to avoid stacking
        // duplicates.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                rl_pay.setVisibility(View.GONE);
                // Any selection at or beyond the locked index snaps back to it and shows the pay
                // panel. Its text depends on the book type and on whether crowdfunding has
                // finished.
                if (mFirstNotPayIndex >= 0 && position >= mFirstNotPayIndex) {
                    viewPager.setCurrentItem(mFirstNotPayIndex);
                    rl_pay.setVisibility(View.VISIBLE);
                    if (isMuBook) {
                        tv_notice.setText(R.string.current_content_needs_to_pay);
                        if (hasFinishedInvert) {
                            tv_goPay.setText(R.string.over_publish);
                            tv_goPay.setBackgroundResource(R.drawable.shape_r16_bg_grey_c8);
                            tv_notice2_1.setVisibility(View.INVISIBLE);
                            tv_notice2_2.setVisibility(View.INVISIBLE);
                        } else {
                            tv_goPay.setText(R.string.go_to_pay);
                            tv_notice2_1.setVisibility(View.VISIBLE);
                            tv_notice2_2.setVisibility(View.VISIBLE);
                            tv_notice2_2.setText(Html.fromHtml(getString(R.string.pay_money_notice_1) + "<font color='#af8787'>" + getString(R.string.pay_money_notice_2) + "</font>"));
                        }
                    } else {
                        tv_notice.setText(R.string.hope_this_book_can_publish);
                        // A book that is not yet supported shows the desire text followed by the
                        // current like count.
                        tv_goPay.setText(hasSupported ? getString(R.string.we_will_do_better) : (getString(R.string.desire_publish) + " " + likesNum));
                        tv_notice2_1.setVisibility(View.INVISIBLE);
                        tv_notice2_2.setVisibility(View.INVISIBLE);
                    }
                    scrollFromNoticePage = true;
                    setTopLayoutVisiable(true);
                    // The header is shown over the panel while the bottom bar stays hidden.
                    bottom.setVisibility(View.GONE);
                } else if (scrollFromNoticePage) {
                    scrollFromNoticePage = false;
                    setTopLayoutVisiable(false);
                }
            }
        });
        // The saved position is restored only if it still fits the list. If it points at or past
        // the locked page, the listener snaps it back.
        BookReadHistoryBean historyBean = BookReadHistoryDao.getHistoryByBookIdAndUser(mBookId, hasLogin() ? MApplication.mApplication.mUserBean.userId : "");
        if (historyBean != null && historyBean.lastPosition < mBookChapterList.size()) {
            viewPager.setCurrentItem(historyBean.lastPosition);
        }
    }

    /**
     * xUtils routes clicks on all six views here. Each action runs 400 ms after the tap, through a
     * Handler on the calling thread's looper.
     */
    @Event(value = {R.id.tv_goPay, R.id.tv_list, R.id.tv_nextPage, R.id.tv_prevPage, R.id.fl_notice, R.id.titlebar_right_tv})
    private void clickEvent(final View v) {


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (v.getId()) {
                    case R.id.tv_prevPage:
                        if (viewPager.getCurrentItem() > 0) {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                        } else {
                            Toast.makeText(BookFullActivity.this, "已为第一章", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.tv_nextPage:
                        // The limit is the adapter count, so the placeholder page is reachable.
                        // Moving onto a locked page is pulled back by the page listener.
                        if (viewPager.getCurrentItem() < (viewPager.getAdapter().getCount() - 1)) {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                        } else {
                            Toast.makeText(BookFullActivity.this, "已为最后一章", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.tv_list:
                        Intent intent = new Intent();
                        intent.setClass(BookFullActivity.this, BookChapterListActivity.class);
                        intent.putExtra("isMuBook", isMuBook);
                        JLogUtils.d("XXXXXX", isMuBook + "");
                        // The chooser gets the whole list as JSON together with the current index.
                        // It reports the choice as resultCode index + 1, which onActivityResult
                        // decodes.
                        intent.putExtra("list", JSON.toJSONString(mBookChapterList));
                        intent.putExtra("currentIndex", viewPager.getCurrentItem());
                        startActivityForResult(intent, REQUEST_CHOOSE_CHAPTER);
                        break;

                    case R.id.tv_goPay:
                        // A guest on a crowdfunding book with an empty pay URL gets no action.
                        // Every other guest is sent to login.
                        if (!hasLogin()) {
                            if (!isMuBook || !mPayUrl.equals("")) {
                                startActivityForResult(new Intent(BookFullActivity.this, LoginActivity.class), REQUEST_LOGIN);
                            }
                        } else if (isMuBook) {
                            if (hasFinishedInvert) {
                                // Crowdfunding has ended, so the plan page for this book opens
                                // instead of the pay page.
                                WebActivity.launch(BookFullActivity.this, "众筹方案", Conf.Url.GetUrLPath(Conf.Url.HTTPURL_MU_PLAN) + "?ID=" + mBookId);
                            } else {
                                WebPageBean bean = new WebPageBean();
                                bean.title = getResources().getString(R.string.support_publish);
                                // The contains check keeps userId from being appended twice when
                                // the user pays again.
                                if (!mPayUrl.contains("&userId")) {
                                    mPayUrl += "&userId=" + MApplication.mApplication.mUserBean.userId;
                                }
                                bean.url = mPayUrl;
                                Intent webIntent = new Intent();
                                webIntent.putExtra("data", JSON.toJSONString(bean));
                                webIntent.setClass(BookFullActivity.this, WebActivity.class);
                                startActivityForResult(webIntent, REQUEST_PAY);
                            }
                        } else {
                            // A book already supported ignores further taps. The like count is
                            // only raised after the server accepts.
                            if (!hasSupported) {
                                supportPublish();
                            }
                        }
                        break;
                    case R.id.fl_notice:
                        fl_notice.setVisibility(View.INVISIBLE);
                        // Saving the flag keeps the notice hidden on later loads, including in new
                        // sessions.
                        JSPUtils.put(BookFullActivity.this, "readScrollNotice", true);
                        break;
                    case R.id.titlebar_right_tv:
                        // Opened from the detail page, finishing returns there instead of stacking
                        // another detail screen.
                        if (isFromDetail) {
                            finish();
                        } else {
                            Intent detailIntent = new Intent();
                            detailIntent.putExtra("bookId", mBookId);
                            detailIntent.setClass(BookFullActivity.this, BookInfoActivity.class);
                            startActivity(detailIntent);
                        }
                        break;
                }
            }
        }, 400);
    }

    /**
     * Posts "likes" for this book. On success the local count goes up by one and the button
     * switches to the thank-you text, and the server's count replaces it on the next reload.
     */
    private void supportPublish() {
        Map<String, Object> params = new HashMap<>();
        params.put("ID", mBookId);
        HttpCore.post(params, Conf.Url.GetUrLOfProdouct(), "likes", new CommonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                likesNum++;
                tv_goPay.setText(R.string.we_will_do_better);
                hasSupported = true;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MApplication.mApplication, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        JLogUtils.d("XXXXXX", "requestCode:" + requestCode + "  resultCode:" + resultCode);
        if (requestCode == REQUEST_CHOOSE_CHAPTER) {
            JLogUtils.d("XXXXXX", "resultCode  : " + resultCode);
            // resultCode carries the chosen index plus one. For example, 5 opens page 4, while 0
            // (RESULT_CANCELED) and -1 (RESULT_OK) fail the > 0 test and are ignored.
            if (resultCode > 0 && (resultCode - 1) != viewPager.getCurrentItem()) {
                viewPager.setCurrentItem(resultCode - 1);
            }
        }
        // After payment, the access flags change on the server, so the list is fetched again.
        if (requestCode == REQUEST_PAY && resultCode == RESULT_OK) {
            paySuccess = true;
            getChapterList();
        }

        // Login reports success with 8193. The reload picks up the user's collect and support
        // state.
        if (requestCode == REQUEST_LOGIN && resultCode == 8193) {
            getChapterList();
        }
    }


    /**
     * Shows a progress dialog and loads the chapter list, with collect, crowdfunding and likes
     * state, then rebuilds the pager. The dialog is dismissed when the request ends, whatever
     * its outcome.
     */
    public void getChapterList() {
        DialogProgress.show(this);
        JLogUtils.d("XXXXXXX", "getChapterList");
        Map<String, Object> params = new HashMap<>();
        params.put("ID", mBookId);
        HttpCore.post(params, Conf.Url.GetUrLOfProdouct(), "chapter_list", new CommonCallback<GetBookChapterListResult>() {
            @Override
            public void onSuccess(GetBookChapterListResult result) {
                // A result of "1" marks success. Anything else only toasts the message and leaves
                // the current pager as it is.
                if ("1".equalsIgnoreCase(result.result)) {
                    // The old locked index is kept before it is reset. For example, if chapter 7
                    // was locked and has been paid, the reload unlocks it and then jumps to 7.
                    int firstNotPayIndex = mFirstNotPayIndex;
                    mFirstNotPayIndex = -1;
                    mBookChapterList = result.data.list;
                    hasCollected = (result.data.collect == 1);
                    isMuBook = (result.data.invest == 1);
                    hasSupported = (result.data.hope_publish == 1);
                    likesNum = result.data.likes;
                    // The placeholder with access 0 always becomes the locked page of a
                    // non-crowdfunding book, which gives the support panel its place.
                    if (!isMuBook) {
                        BookChapterBean lastChapter = new BookChapterBean();
                        lastChapter.access = 0;
                        mBookChapterList.add(lastChapter);
                    } else {
                        hasFinishedInvert = result.data.invest_status != null && (result.data.invest_status.equals(GetBookChapterListResult.INVEST_STATE_FINISHED_SUCCEED) || result.data.invest_status.equals(GetBookChapterListResult.INVEST_STATE_FINISHED_FAILED));
                    }

                    // The scan stops at the first chapter with access 0. Later readable chapters
                    // stay behind the lock.
                    for (int i = 0; i < mBookChapterList.size(); i++) {
                        if (mBookChapterList.get(i).access == 0) {
                            mFirstNotPayIndex = i;
                            break;
                        }
                    }
                    // The pager is rebuilt with the new list and the new locked index, and the
                    // saved position is restored inside.
                    initViewPager();

                    if (firstNotPayIndex >= 0 && paySuccess) {
                        viewPager.setCurrentItem(firstNotPayIndex);
                    }
                    DialogProgress.dismiss();
                    // The preference is read only until the notice has once been found dismissed.
                    // After that, reloads do not touch fl_notice.
                    if (!hasShownNotice) {
                        hasShownNotice = (boolean) JSPUtils.get(BookFullActivity.this, "readScrollNotice", false);
                        fl_notice.setVisibility(hasShownNotice ? View.INVISIBLE : View.VISIBLE);
                    }
                } else {
                    Toast.makeText(BookFullActivity.this, result.message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(BookFullActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                DialogProgress.dismiss();
            }

        });
    }

    /**
     * Header and bottom bar always show or hide together. onPageSelected hides the bottom bar
     * again separately when it shows the pay panel.
     */
    private void  setTopLayoutVisiable(boolean visiable) {
        if (visiable) {
            header.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
        }
    }

    public class BookReaderPagerAdapter extends PagerAdapter {
        /**
         * The constructor overwrites this with the chapter count, so the default of 10 is never
         * used.
         */
        int MAX_PAGE_SIZE = 10;
        Context mContext;
        /**
         * Shared by every page's touch listener. It holds the Y position of the latest
         * ACTION_DOWN.
         */
        float moveY = 0;  //  用于粗略区分上下滑动与点击

        public BookReaderPagerAdapter(Context context, int maxPageSize) {
            MAX_PAGE_SIZE = maxPageSize;
            mContext = context;
        }

        @Override
        public int getCount() {
            return MAX_PAGE_SIZE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions never reach the count, so the modulo leaves them unchanged. For example,
            // with 21 pages, position 5 gives page 5.
            final int page = position % MAX_PAGE_SIZE;
            View view = View.inflate(MApplication.mApplication.getApplicationContext(), R.layout.book_reader_pager_adapter, null);
            final WebView webView = (WebView) view.findViewById(R.id.webView);
            final View rl_loadFailed = view.findViewById(R.id.rl_loadFailed);

            // The retry button on the failure panel loads the same chapter into the same WebView
            // again.
            view.findViewById(R.id.tv_refresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadChapter(page, webView, rl_loadFailed);
                }
            });

            rl_loadFailed.setVisibility(View.GONE);
            // A locked page is never loaded and never added to the container, so the pager shows
            // nothing in that slot.
            if (mFirstNotPayIndex < 0 || page < mFirstNotPayIndex) {
                loadChapter(page, webView, rl_loadFailed);
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                // A release within 30 px of the press counts as a tap and toggles
                                // the bars. Returning false still lets the WebView scroll.
                                if (Math.abs(event.getY() - moveY) < 30) {
                                    setTopLayoutVisiable(header.getVisibility() != View.VISIBLE);
                                }
                                break;
                            case MotionEvent.ACTION_DOWN:
                                moveY = event.getY();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // A drag of more than 200 px hides the bars while reading.
                                if (Math.abs(event.getY() - moveY) > 200) {
                                    if (header.getVisibility() == View.VISIBLE) {
                                        setTopLayoutVisiable(false);
                                    }
                                }
                                break;
                        }
                        return false;
                    }
                });
                // Consuming long presses stops the WebView's default long-press handling.
                webView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
                container.addView(view);
            }
            return view;
        }

        private void loadChapter(final int page, final WebView webView, final View rl_loadFailed) {
            // update_time is stripped of spaces, colons and dashes. For example, book "b1", page 3
            // and update_time "12-34 56:78" give the file "b1_3_12345678.html", and a new
            // update_time gives a new file, so the stale one is skipped.
            String updateTime = TextUtils.isEmpty(mBookChapterList.get(page).update_time) ? "" : mBookChapterList.get(page).update_time.replace(" ", "").replace(":", "").replace("-", "");
            final String chapterName = mBookId + "_" + page + "_" + updateTime + ".html";
            final String filePath = Conf.sdCardCacheBookPath + chapterName;
            File cache = new File(filePath);
            // A cached file is shown without any network request.
            if (cache.exists()) {
                webView.loadUrl("file:" + filePath);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("ID", mBookId);
                // The chapter field of the list item, not the page index, identifies the chapter
                // to the server.
                params.put("chapter", mBookChapterList.get(page).chapter);
                HttpCore.post(params, Conf.Url.GetUrLOfProdouct(), "chapter_detail", new CommonCallback<GetBookChapterDetailResult>() {
                    @Override
                    public void onSuccess(GetBookChapterDetailResult result) {
                        if ("1".equalsIgnoreCase(result.result)) {
                            rl_loadFailed.setVisibility(View.GONE);
                            // The first item's content is written as UTF-8 to the cache path and
                            // then loaded from that file, so later visits hit the cache.
                            FileUtils.saveStringToFile(result.data.get(0).content, "utf-8", filePath);
                            webView.loadUrl("file:" + filePath);
                        } else {
                            // A server-side failure only toasts. The retry panel appears only on a
                            // network error.
                            Toast.makeText(BookFullActivity.this, result.message, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        rl_loadFailed.setVisibility(View.VISIBLE);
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

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
