package com.dorraria.mudu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.dorraria.mudu.R;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.http.bean.WebPageBean;
import com.dorraria.mudu.widget.DialogProgress;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * In-app web page: the title in the title bar and the page in a WebView. The page is handed over
 * as the JSON of a {@link WebPageBean} in the extra "data". A payment page ends by navigating to a
 * page named {@link #PAY_SUCCESS_PAGE}; the screen then closes with RESULT_OK, which is what the
 * callers that start it for a result (the reader's pay button) wait for.
 */
@ContentView(R.layout.activity_web)
public class WebActivity extends BaseActivity {

    /** Last path segment of the page a successful payment ends on, e.g. ".../page/pay_success". */
    public static final String PAY_SUCCESS_PAGE = "pay_success";

    @ViewInject(R.id.webView)
    private WebView webView;

    private WebPageBean mBean;

    /**
     * The progress dialog is shown by default.
     */
    public static void launch(Context context, String title, String url) {
        launch(context, title, url, false);
    }

    /**
     * @param hideDialogProgress true to load the page without the progress dialog
     */
    public static void launch(Context context, String title, String url, boolean hideDialogProgress) {
        WebPageBean bean = new WebPageBean();
        bean.title = title;
        bean.url = url;
        bean.hideDialogProgress = hideDialogProgress;
        launch(context, bean);
    }

    public static void launch(Context context, WebPageBean bean) {
        Intent intent = new Intent();
        // The bean travels as a JSON string and is parsed again in onCreate.
        intent.putExtra("data", JSON.toJSONString(bean));
        intent.setClass(context, WebActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the "data" extra, mBean is null and the next line throws, so always start this
        // screen through launch.
        mBean = JSON.parseObject(getIntent().getStringExtra("data"), WebPageBean.class);
        setTitle(mBean.title);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // This is checked when the page starts loading, so the screen closes before the
                // success page is drawn. Only the last path segment counts, so
                // ".../page/pay_success?id=3" matches as well.
                if (url != null && PAY_SUCCESS_PAGE.equals(Uri.parse(url).getLastPathSegment())) {
                    // The payment went through: the caller reloads what was paid for.
                    DialogProgress.dismiss();
                    setResult(RESULT_OK);
                    finish();
                } else if (!mBean.hideDialogProgress) {
                    DialogProgress.show(WebActivity.this);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Dismissed whatever the flag says, because dismissing a dialog that is not shown
                // does no harm here.
                DialogProgress.dismiss();
            }
        });
        webView.loadUrl(mBean.url);
    }

    @Override
    protected void onDestroy() {
        // Dismissed in case a page was still loading when the screen closed.
        DialogProgress.dismiss();
        super.onDestroy();
    }
}
