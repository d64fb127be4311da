/*
 * Static shortcuts for network work. File download and multipart upload each run HttpCore on a
 * freshly started thread, while JSON, string and image requests are queued on the shared Volley
 * queue from VolleyQueue. The Volley-based methods throw IllegalStateException if that queue has
 * not been initialized, and they log the URL and request data under the JCALL tag before sending.
 * Download and upload listeners are called on the background thread, not the main thread.
 */
package com.lorletec.jfk.call;

import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.lorletec.jfk.VolleyQueue;
import com.lorletec.jfk.http.DownloadFileListener;
import com.lorletec.jfk.http.HttpCore;
import com.lorletec.jfk.http.HttpCoreErrorListener;
import com.lorletec.jfk.http.HttpCoreListener;
import com.lorletec.jfk.utils.JLogUtils;
import com.lorletec.jfk.utils.JStringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 网络请求快捷
 *
 */
public class JCall {

    private static final String TAG = "JCALL";

    private JCall() {
    }

    /**
     * 下载文件
     * @param url
     * @param filePath
     * @param fileName
     * @param downloadFileListener
     */
    public static void downloadFile(final String url, final String filePath, final String fileName, final DownloadFileListener downloadFileListener) {
        // A new thread is started for each download, with no pooling; the call returns at once and
        // the result comes only through the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JLogUtils.i(TAG, url+"==>"+url+" file==>"+filePath+"/"+fileName);
                HttpCore.downloadFile(url, filePath, fileName, downloadFileListener);
            }
        }).start();
    }

    /**
     * 上传多个文件
     *
     * @param url
     * @param textMap
     * @param fileMap
     * @param httpCoreListener
     * @param httpCoreErrorListener
     */
    public static void uploadFile(final String url, final Map<String, String> textMap, final Map<String, File> fileMap, final HttpCoreListener httpCoreListener, final HttpCoreErrorListener httpCoreErrorListener) {
        // HttpCore reports success and errors from this thread, so listeners that touch views must
        // post back to the main thread themselves.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JLogUtils.i(TAG, url+"==>"+JSON.toJSONString(textMap));
                // This only logs the local file paths; the map is passed on to HttpCore unchanged.
                if (fileMap != null && !fileMap.isEmpty()) {
                    for (String key : fileMap.keySet()) {
                        JLogUtils.i(TAG, "==>"+fileMap.get(key).getAbsolutePath());
                    }
                }
                HttpCore.uploadFile(url, textMap, fileMap, httpCoreListener, httpCoreErrorListener);
            }
        }).start();
    }

    /**
     * 网络请求-Json结果转换
     * @param method 请求方式
     * @param url 请求地址
     * @param requestBody 请求数据
     * @param jsonObjectClass 结果类型
     * @param listener 结果成功回调
     * @param errorListener 结果失败回调
     * @param <T>
     */
    public static <T> void JsonResultRequest(int method, final String url, final String requestBody, final Class<T> jsonObjectClass, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        JLogUtils.i(TAG, url+"==>"+requestBody);
        JsonRequest<T> jsonRequest =  new JsonRequest<T>(method, url, requestBody, listener, errorListener) {
            @SuppressWarnings("unchecked")
            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Decodes the body with the charset from the Content-Type header, which Volley
                    // takes as ISO-8859-1 when none is given, and maps it onto jsonObjectClass
                    // with fastjson; the result is cached according to the response's cache
                    // headers.
                    String parsered =
                            new String(
                                    response.data,
                                    HttpHeaderParser.parseCharset(response.headers));
                    JLogUtils.i(TAG, url+"<=="+parsered);
                    return Response.success(JSON.parseObject(parsered, jsonObjectClass), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    JLogUtils.i(TAG, url+"<== Exception");
                    // Only an unknown charset name is turned into a ParseError for the error
                    // listener here.
                    return Response.error(new ParseError(e));
                }
            }
        };
        // Uses a 10-second initial timeout and one retry; with the default multiplier of 1, the
        // retry's timeout grows to 10000 + 10000*1 = 20000 ms.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.getRequestQueue().add(jsonRequest);
    }

    /**
     * 网络请求
     * @param method 请求方式
     * @param url 请求地址
     * @param params 请求参数
     * @param listener 结果成功回调
     * @param errorListener 请求失败回调
     */
    public static void StringResultRequest(int method, final String url, final Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        JLogUtils.i(TAG, url+"==>"+JSON.toJSONString(params));
        // Volley reads getParams only when it builds a body, so params are sent form-encoded for
        // methods such as POST or PUT and ignored for GET; they are never appended to the URL.
        StringRequest stringRequest = new StringRequest(method, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.getRequestQueue().add(stringRequest);
    }

    /**
     * 快捷读取图片
     *
     * @param requestUrl
     * @param view
     * @param defaultImageResId
     * @param errorImageResId
     */
    public static void loadImage(String requestUrl, ImageView view, int defaultImageResId, int errorImageResId) {
        // An empty URL or a null view makes this a silent no-op and leaves the view unchanged.
        if (!JStringUtils.isEmpty(requestUrl) && view != null) {
            ImageLoader imageLoader = VolleyQueue.getImageLoader();
            // The listener shows defaultImageResId while loading and errorImageResId if the load
            // fails; Volley's ImageLoader must be called from the main thread.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(view, defaultImageResId, errorImageResId);
            imageLoader.get(requestUrl, listener);
        }
    }
}
