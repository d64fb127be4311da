/*
 * Wraps the app's HTTP calls: a blocking GET parsed into a class with fastjson, async GET and POST
 * through xUtils, a blocking file download with progress callbacks and a multipart file upload.
 * post adds the shared device and user parameters of putDefaultParam plus a rec value to every
 * form. Both post and uploadFile record their URL and rec in MApplication before sending.
 * UploadManagerInit has to run before mUploadManager is used, as the field is null until then.
 */
package com.dorraria.mudu.http;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lorletec.jfk.utils.JLogUtils;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.dorraria.mudu.MApplication;
import com.dorraria.mudu.utils.DeviceInfoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpCore {
    public static void UploadManagerInit() {
        mUploadManager = new UploadManager(new Configuration.Builder().build());
    }

    public static UploadManager mUploadManager;

    /**
     * 增加每一个HTTP请求中的默认参数
     * <p>
     * 系统参数
     * appversion
     * udid
     * devicemodel
     * sysversion
     * system
     * userId
     * token
     *
     * @param params
     */
    public static void putDefaultParam(Map<String, Object> params) {
        // Writes into the caller's map, replacing keys of the same names. userId falls back to ""
        // with no user bean, and token to a fixed default string when the app token is empty.
        params.put("appversion", getVersionCode());
        params.put("udid", DeviceInfoUtil.getUniqueNumber(MApplication.mApplication));
        params.put("devicemodel", Build.MODEL);
        params.put("sysversion", Build.VERSION.RELEASE);
        params.put("system", "2");
        String userId = "";
        if (MApplication.mApplication.mUserBean != null) {
            userId = MApplication.mApplication.mUserBean.userId;
        }
        params.put("userId", userId);
        if (!TextUtils.isEmpty(MApplication.mApplication.token)) {
            params.put("token", MApplication.mApplication.token);
        } else {
            params.put("token", "YOUR_DEFAULT_TOKEN");
        }
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        try {
            PackageManager pm = x.app().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(x.app().getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /****************
     * get
     ***************/
    public static <T> T get(String URL, Class<T> clazz) {
        // Blocks the calling thread. Gives null for any status other than 200 and for any
        // exception, a JSON parse failure included, since all are caught here.
        T t = null;
        try {
            HttpGet request = new HttpGet(URL);
            HttpResponse response = new DefaultHttpClient().execute(request);
            Log.i("HttpCore", ">>  URL=" + URL);
            if (response.getStatusLine().getStatusCode() == 200) {
                String returnValue = EntityUtils.toString(response.getEntity());
                Log.i("HttpCore", "<<" + returnValue);
                t = JSON.parseObject(returnValue, clazz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * 把参数拼接到url后面发起异步GET请求
     */
    public static void get(Map<String, Object> params, String url, Callback.CommonCallback commonCallback) {
        // Example: url "a/b" with x=1 and y="p q" becomes "a/b?x=1&y=p%20q"; pair order follows
        // the map's order, and unlike post no default parameters are added.
        if (params != null) {
            Iterator iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                // Values are URL-encoded, so & = or spaces in them stay in their value; keys are
                // appended as they are. An existing '?' in url makes the first pair start with '&'.
                url += url.contains("?")? "&" :"?";
                url += entry.getKey();
                url += "=";
                url += Uri.encode(String.valueOf(entry.getValue()));
            }
        }
        RequestParams requestParams = new RequestParams(url);
        // One retry and a 10 s connect timeout; post uses 20 s and uploadFile 30 s.
        requestParams.setMaxRetryCount(1);
        requestParams.setConnectTimeout(10 * 1000);
        JLogUtils.d("HTTP", "===>>  " + url);
        x.http().get(requestParams, commonCallback);
    }

    public static void post(Map<String, Object> params, String URL, String rec, Callback.CommonCallback commonCallback) {
        RequestParams requestParams = new RequestParams(URL);
        requestParams.setMaxRetryCount(1);
        requestParams.setConnectTimeout(20 * 1000);
        requestParams.setHeader("Content-Type", "application/x-www-form-urlencoded");
        requestParams.setMultipart(true);

        // A null map is replaced by a new one; otherwise the caller's own map gains the default
        // parameters and rec.
        if (params == null) {
            params = new HashMap<>();
        }
        putDefaultParam(params);
        params.put("rec", rec);

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Keys and values must not be null, since each is sent through toString.
            requestParams.addBodyParameter(entry.getKey().toString(), entry.getValue().toString());
        }
        // These static fields keep only the latest request, overwritten by each post or upload.
        MApplication.realUrl = URL;
        MApplication.realRec = rec;
        // 日志中不输出token
        Map<String, Object> logParams = new HashMap<>(params);
        // Only the logged copy drops the token; the request body built above still carries it.
        logParams.remove("token");
        JLogUtils.d("HTTP", MApplication.realUrl + "&" + MApplication.realRec + "===>>   " + JSON.toJSONString(logParams));
        x.http().post(requestParams, commonCallback);
    }

    /********
     * 下载文件监听器 监听事件包含，
     * onStart 开始
     * onDowning 下载中，参数是下载进度比例，
     * onComplete 下载完成
     * onFailed 下载失败，参数是异常
     ********/
    public interface DownLoadFileListener {
        void onStart();

        void onDowning(int progress);

        void onComplete();

        void onFailed(Exception e);
    }

    /*****
     * 同步，所以要另起线程执行，否则会卡死
     * @param fileUrl :下载的链接
     * @param savePath :保存的路径
     * @param listener :下载的监听器
     ****/
    public static void downLoadFile(String fileUrl, String savePath, DownLoadFileListener listener) {
        URL url;
        try {
            // Callbacks run on the calling thread. onStart comes only after the connection and
            // response stream are open, so a failure before then reaches onFailed without onStart.
            url = new URL(fileUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5 * 1000);
            conn.setDoInput(true);
            conn.connect();
            // getContentLength gives -1 when the server sends no length; without a length above 0 no
            // progress is reported.
            int totalLength = conn.getContentLength();
            int len = 0;
            InputStream inputStream = conn.getInputStream();
            int current = 0;
            listener.onStart();
            FileOutputStream fileOutputStream = new FileOutputStream(savePath);
            byte[] buffer = new byte[1024];
            while ((len = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
                current += len;
                if (totalLength > 0) {
                    // Example: 2048 of 4096 bytes gives onDowning(50); the long multiply keeps
                    // current * 100 from overflowing int once more than about 21 MB has been read.
                    listener.onDowning((int) (current * 100L / totalLength));
                }
            }
            inputStream.close();
            fileOutputStream.close();
            listener.onComplete();
        } catch (MalformedURLException e) {
            listener.onFailed(e);
        } catch (IOException e) {
            // A failure while copying also ends here, and savePath keeps the bytes written up to
            // that point.
            listener.onFailed(e);
        }
    }

    public static void uploadFile(String filePath, String URL, Callback.CommonCallback commonCallback) {
        RequestParams requestParams = new RequestParams(URL);
        requestParams.setMaxRetryCount(1);
        requestParams.setConnectTimeout(30 * 1000);
        requestParams.setHeader("Content-Type", "post/multipart/form-data");
        requestParams.setMultipart(true);
        // Sends the file as the avatarphoto part with the current userId, or "" with no user bean;
        // no default parameters or rec field are added here.
        requestParams.addBodyParameter("avatarphoto", new File(filePath));
        requestParams.addBodyParameter("userId", MApplication.mApplication.mUserBean == null ? "" : MApplication.mApplication.mUserBean.userId);
        MApplication.realUrl = URL;
        MApplication.realRec = "UploadFile";
        JLogUtils.d("HTTP", MApplication.realUrl + "&" + MApplication.realRec + "===>>   " + filePath);
        x.http().post(requestParams, commonCallback);
    }

}
