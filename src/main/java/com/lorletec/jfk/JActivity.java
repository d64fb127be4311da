/*
 * Base activity that runs the application's injector around every setContentView overload, once
 * before the content view is installed and once after, and offers toast shortcuts. The application
 * object must be a JApplication, because each injection pass casts getApplication() to it.
 */
package com.lorletec.jfk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lorletec.jfk.injector.JInjector;
import com.lorletec.jfk.utils.JToastUtils;

/**
 * BaseActivity
 */
public abstract class JActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		initInjector(JInjector.InjectWhere.BEFORE_SET_CONTENT);
		super.setContentView(layoutResID);
		initInjector(JInjector.InjectWhere.AFTER_SET_CONTENT);
	}

	/**
	 * 快捷显示消息
	 *
	 * @param message
	 */
	public void showShortToast(String message) {
		JToastUtils.showShort(this, message);
	}

	/**
	 * 快捷显示消息
	 *
	 * @param message
	 */
	public void showShortToast(int message) {
		JToastUtils.showShort(this, message);
	}

	@Override
	public void setContentView(View view) {
		initInjector(JInjector.InjectWhere.BEFORE_SET_CONTENT);
		super.setContentView(view);
		initInjector(JInjector.InjectWhere.AFTER_SET_CONTENT);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		initInjector(JInjector.InjectWhere.BEFORE_SET_CONTENT);
		super.setContentView(view, params);
		initInjector(JInjector.InjectWhere.AFTER_SET_CONTENT);
	}

	/**
	 * The injector is fetched from the application on every pass, so a non-JApplication
	 * application fails here with a ClassCastException.
	 */
	private void initInjector(JInjector.InjectWhere injectWhere) {
		JInjector injector = ((JApplication) getApplication()).getInjector();
		injector.inJect(this, injectWhere);
	}

	/**
	 * Does nothing unless a subclass overrides it.
	 */
	public void viewOnClickListener(View v) {

	}
}
