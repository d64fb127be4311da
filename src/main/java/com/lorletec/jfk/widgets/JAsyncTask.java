/*
 * Wraps AsyncTask in a callback base class: subclasses implement onTask and may override the other
 * hooks, which MyTask forwards from the AsyncTask lifecycle. runOnQueue runs tasks one at a time
 * on a shared single thread, and runOnParallel uses a shared fixed pool.
 */
package com.lorletec.jfk.widgets;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 多线程 AsyncTask
 *
 */
public abstract class JAsyncTask<Params, Progress, Result> {
	
	private static Integer THREAD_NUM = 20; // 默认启用20个处理线程处理任务
	
	/** 并发线程数 */
	public static void setThreadPoolNum(int num) {
		THREAD_NUM = num;
	}
	
	/**
	 * Built once at class initialization with THREAD_NUM's value then, so a later setThreadPoolNum
	 * call does not resize it.
	 */
	public static ExecutorService fixedThreadPool = Executors.newFixedThreadPool(THREAD_NUM);
	public static ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
	
	private Activity activity;
	private MyTask myTask;
	
	public JAsyncTask(Activity activity) {
		this.activity = activity;
		// Each instance holds one MyTask, and an AsyncTask runs only once, so starting the same
		// instance again throws IllegalStateException.
		this.myTask = new MyTask();
	}
	
	public final void runOnQueue(Params... values) {
		myTask.executeOnExecutor(singleThreadPool, values);
	}
	
	public final void runOnParallel(Params... values) {
		myTask.executeOnExecutor(fixedThreadPool, values);
	}
	
	public void onBeforeTask() {}
	public abstract Result onTask(Params... values);
	public void onTaskUpdate(Progress... values) {}
	public void onAfterTask(Result result) {}
	
	class MyTask extends AsyncTask<Params, Progress, Result> {

		/** 开始任务 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			onBeforeTask();
		}
		
		/** 执行任务 */
		@Override
		protected Result doInBackground(Params... params) {
			return onTask(params);
		}

		/** 任务完成 */
		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// Skips the callback once the activity is finishing.
			if(!activity.isFinishing()) {
				onAfterTask(result);
			}
		}
		
		/** 任务更新 */
		@Override
		protected void onProgressUpdate(Progress... values) {
			super.onProgressUpdate(values);
			if(!activity.isFinishing()) {
				onTaskUpdate(values);
			}
		}
	}
}
