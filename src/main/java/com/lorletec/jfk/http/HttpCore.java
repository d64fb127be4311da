/*
 * Blocking HTTP helpers. downloadFile streams a URL into a file through HttpURLConnection, and
 * uploadFile posts text fields and files as one multipart request through Apache HttpClient.
 * Failures, including argument checks, are caught and passed to the supplied listener rather than
 * thrown, and null listeners are skipped.
 */
package com.lorletec.jfk.http;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Http 请求核心包，封装所有的Http请求
 *
 */
public class HttpCore {
	/**
	 * Connection timeout in milliseconds for uploads; TIMEOUT_SOCKET is the read timeout, so a
	 * stalled response can hold the thread for up to 90 seconds.
	 */
	public static final int TIMEOUT_CONNECTION = 15000;
	public static final int TIMEOUT_SOCKET = 90000;

	private HttpCore() {
	}

	/**
	 * 下载文件
	 *
	 * @param url
	 * 		 	请求URL
	 * @param filePath
	 * 			文件保存地址
	 * @param fileName
	 * 			文件保存名称
	 * @param downloadFileListener
	 * 			下载回调
	 */
	public static void downloadFile(String url, String filePath, String fileName ,DownloadFileListener downloadFileListener) {
		InputStream input = null;
		FileOutputStream output = null;
		try {
			// The checks run in this order, so missing external storage is reported before any
			// argument problem; each failure reaches onFailure as a plain Exception.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				throw new Exception("SD 卡不存在");// 判断sd卡是否存在
			}
			if (url == null || url.length() == 0) {
				throw new Exception("url 参数不能为空");// 判断下载地址
			}
			if (filePath == null || filePath.length() == 0) {
				throw new Exception("filePath 参数不能为空");// 判断定位
			}
			if (fileName == null || fileName.length() == 0) {
				throw new Exception("fileName 参数不能为空");// 判断文件名
			}
			URL mUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
			// Asking for identity encoding stops the server from compressing, so getContentLength
			// matches the bytes written; it is still -1 when no length is sent, and that -1 is
			// passed on as totalBytes.
			connection.setRequestProperty("Accept-Encoding", "identity");
			connection.connect();
			int fileLength = connection.getContentLength();
			// 开始下载
			if (downloadFileListener != null) {
				downloadFileListener.onStart(fileLength);
			}
			// 下载文件
			input = connection.getInputStream();
			// Missing directories are created, and an existing file with the same name is
			// overwritten by the FileOutputStream.
			File path = new File(filePath);
			if (!path.exists()) {
				path.mkdirs();
			}
			File file = new File(filePath, fileName);
			output = new FileOutputStream(file);
			byte data[] = new byte[1024 * 4];
			int total = 0;
			int count = 0;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
				// total is cumulative, so for a 10000-byte file read in full 4096-byte chunks
				// onLoading sees 4096, 8192 and then 10000; shorter reads lead to more calls.
				total += count;
				if (downloadFileListener != null) {
					downloadFileListener.onLoading(total, fileLength);
				}
			}
			output.flush();
			// 下载完成
			if (downloadFileListener != null) {
				// onSuccess runs after the flush but before the stream is closed in finally.
				downloadFileListener.onSuccess(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (downloadFileListener != null) {
				downloadFileListener.onFailure(e);
			}
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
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
	@SuppressWarnings("deprecation")
	public static void uploadFile(String url, Map<String, String> textMap, Map<String, File> fileMap, HttpCoreListener httpCoreListener, HttpCoreErrorListener httpCoreErrorListener) {
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(url);
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			builder.setCharset(Charset.forName(HTTP.UTF_8));
			// Text fields go as UTF-8 text/plain parts; each file goes as an octet-stream part
			// named by its map key, with the file's own name as the filename.
			ContentType contentType = ContentType.create("text/plain", HTTP.UTF_8);
			if (textMap != null && !textMap.isEmpty()) {
				for (String key : textMap.keySet()) {
					builder.addTextBody(key, textMap.get(key), contentType);
				}
			}
			if (fileMap != null && !fileMap.isEmpty()) {
				for (String key : fileMap.keySet()) {
					builder.addBinaryBody(key, fileMap.get(key));
				}
			}
			HttpEntity reqEntity = builder.build();
			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);
			// Only status 200 counts as success; any other status, such as 201, calls the error
			// listener with a null exception, which lets callers tell a status failure from a
			// thrown one.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				if (httpCoreListener != null) {
					httpCoreListener.onResponse(EntityUtils.toString(response.getEntity()));
				}
			} else if (httpCoreErrorListener != null) {
				httpCoreErrorListener.onErrorResponse(null);
			}
			// Each call has its own client, so its connections are closed here, read or not.
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			// This also catches exceptions thrown from httpCoreListener.onResponse, so a failing
			// success handler still ends in a call to the error listener.
			if (httpCoreErrorListener != null) {
				httpCoreErrorListener.onErrorResponse(e);
			}
		}
	}

}
