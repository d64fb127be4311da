package com.lorletec.jfk.http;

import java.io.File;

/**
 * 下载回调
 *
 */
public interface DownloadFileListener {
	/**
	 * 网络连接成功，开始下载
	 *
	 * @param totalBytes[]
	 *            需要下载的总数
	 */
	public void onStart(int totalBytes);

	/**
	 * 下载过程的状态
	 *
	 * @param progress
	 *            当前已经下载多少
	 * @param totalBytes[]
	 *            需要下载的总数
	 */
	public void onLoading(int progress, int totalBytes);

	/**
	 * 下载成功
	 */
	public void onSuccess(File file);

	/**
	 * 下载失败
	 *
	 * @param t
	 */
	public void onFailure(Exception t);
}
