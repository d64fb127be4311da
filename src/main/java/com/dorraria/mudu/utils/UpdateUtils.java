/*
 * Downloads an APK from a given URL into a folder on external storage while a progress dialog is
 * shown, then installs it only if its signatures match the running app. showDownloadDialog builds
 * the dialog and starts a worker thread. That thread streams the file to disk and posts
 * DOWNLOAD_LENGH, DOWNLOAD and DOWNLOAD_FINISH messages to mHandler, which updates the bar, then
 * closes the dialog and calls installApk. The thread writes FileLength, progress, mSavePath and
 * FileName, and the handler and installApk read them afterwards. showDownloadDialog must run
 * before any message arrives, because the handler uses the views and mActivity it sets.
 */
package com.dorraria.mudu.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorraria.mudu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

public class UpdateUtils {
	/**
	 * Message codes sent from the download thread to mHandler; their values only need to differ
	 * from each other.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	/* 下载包大小 */
	private static final int DOWNLOAD_LENGH = 3;

	HashMap<String, String> mHashMap;
	/* 下载保存路径 */
	private String mSavePath;
	/* 记录进度条数量 */
	private int progress;
	/* 下载包大小 */
	private int FileLength;
	/* 下载包名称 */
	private String FileName;
	private ProgressBar mProgress;
	private TextView mTvPercent;
	private Dialog mDownloadDialog;
	private Context mContext;
	private String mUpdatePath;
	private Activity mActivity;

	/**
	 * Only stores the context and the download URL; nothing starts until showDownloadDialog is
	 * called.
	 */
	public UpdateUtils(Context context, String updatePath) {
		mContext = context;
		mUpdatePath = updatePath;
	}

	/**
	 * 显示软件下载对话框
	 * 
	 * @param activity
	 */
	public void showDownloadDialog(Activity activity) {
		mActivity = activity;
		// 构造软件下载对话框
		mDownloadDialog = new Dialog(mContext, R.style.alertView);
		// The dialog cannot be dismissed with the back key; the cancel button instead finishes
		// mActivity.
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.setContentView(R.layout.softupdate_progress);
		Button nBtCancel = (Button) mDownloadDialog
				.findViewById(R.id.btn_softupdate_cancel);
		nBtCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		mTvPercent = (TextView) mDownloadDialog
				.findViewById(R.id.tv_softupdate_percent);
		mProgress = (ProgressBar) mDownloadDialog
				.findViewById(R.id.update_progress);
		mDownloadDialog.show();
		// 下载文件
		downloadApk();
	}

	/**
	 * 下载apk文件
	 */
	private void downloadApk() {
		// 启动新线程下载软件
		new downloadApkThread().start();
	}

	/**
	 * 下载文件线程
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			// When external storage is not mounted, no message is posted at all, so the dialog
			// stays open at 0%.
			try {
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					mSavePath = sdpath + "MyEcho";
					URL url = new URL(mUpdatePath);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// Asks the server for no compression, so getContentLength counts the same
					// bytes that are read from the stream.
					conn.setRequestProperty("Accept-Encoding", "identity");
					conn.connect();
					// 获取文件大小
					FileLength = conn.getContentLength();
					mHandler.sendEmptyMessage(DOWNLOAD_LENGH);
					// 创建输入流
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						file.mkdirs();
					}
					// The name comes from the current time in milliseconds, so every download
					// makes a new file; installApk later rebuilds the path from mSavePath and
					// FileName.
					FileName = System.currentTimeMillis() + ".apk";
					File apkFile = new File(mSavePath, FileName);
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// cancelUpdate is never set to true, so the loop ends only through the break
					// on end of stream.
					boolean cancelUpdate = false;
					// 写入到文件中
					do {
						int numread = is.read(buf);
						// read returns -1 at end of stream; Math.max keeps that -1 from lowering
						// the running count.
						count += Math.max(numread, 0);
						// 计算进度条位置
						progress = count;
						System.out.println("progress = " + progress
								+ "    FileLength = " + FileLength);
						// 更新进度
						mHandler.sendEmptyMessage(DOWNLOAD);
						// A DOWNLOAD message is also sent for this last, empty read.
						// DOWNLOAD_FINISH is queued after it, so the handler shows the final
						// progress before it switches to 100%.
						if (numread <= 0) {
							Message msg = mHandler
									.obtainMessage(DOWNLOAD_FINISH);
							mHandler.sendMessage(msg);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// Returns without notice if the file is gone or its signatures do not match, and no
		// install screen opens.
		File apkfile = new File(mSavePath, FileName);
		if (!apkfile.exists()) {
			return;
		}
		if (!hasSameSignatures(apkfile)) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	/**
	 * 校验APK签名是否与当前应用一致
	 */
	private boolean hasSameSignatures(File apkFile) {
		// Returns false when the archive cannot be parsed, has no signatures, or this app's own
		// package cannot be found.
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(
				apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null
				|| archiveInfo.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo ownInfo = pm.getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signer arrays element by element in order, so both their
			// count and their order must match.
			return ownInfo.signatures != null
					&& Arrays.equals(ownInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Handler() with no Looper binds to the thread that constructs UpdateUtils, so the object must
	 * be built on the main thread for these view updates to run there.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("static-access")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 正在下载
			case DOWNLOAD:
				// 设置进度条位置
				mProgress.setProgress(progress);
				float count = (float) progress;
				// Float division keeps fractions, so the percent does not drop to 0. For example,
				// progress 512 of FileLength 2048 gives 0.25 * 100 = 25%.
				int nPercent = (int) ((count / (float) FileLength) * 100);
				mTvPercent.setText(nPercent + "%");
				break;
			// The dialog is dismissed and the activity finished before installApk runs; the
			// install intent starts from mContext.
			case DOWNLOAD_FINISH:
				mTvPercent.setText("100%");
				mDownloadDialog.dismiss();
				// 关闭当前Activity
				mActivity.finish();
				// 安装 APK 文件
				installApk();
				break;
			// Sent once before the first read, so the bar's maximum is the byte count and
			// setProgress can take raw byte counts.
			case DOWNLOAD_LENGH:
				// 设置进度条最大值
				mProgress.setMax(FileLength);
				break;
			default:
				break;
			}
		}
	};

}
