/*
 * Base fragment that requires its host activity to implement OnFragmentActionListener and keeps
 * that activity as the listener while the fragment is attached. Views are bound through the
 * application's injector only when a subclass calls initFragmentInjector with its root view.
 */
package com.lorletec.jfk;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.lorletec.jfk.injector.JInjector;

/**
 * JFk 框架 BaseFragment
 */
public abstract class JFragment extends Fragment {

	public interface OnFragmentActionListener {
		public void onFragmentAction(int actionCode, Bundle childArgs);
	}

	private OnFragmentActionListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host activity does not implement the interface, attaching fails with a
			// ClassCastException that names the activity.
			mListener = (OnFragmentActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentActionListener");
		}
	}

	public OnFragmentActionListener getParentActivity() {
		return mListener;
	}

	/**
	 * 初始化绑定view
	 *
	 * @param view
	 */
	public void initFragmentInjector(View view) {
		// The fragment must already be attached, since getActivity() is used here, and the
		// application must be a JApplication.
		JInjector injector = ((JApplication) getActivity().getApplication()).getInjector();
		injector.inJectFragment(this, view);
	}

	public void viewOnClickListener(View v) {

	}

	/**
	 * Drops the listener when the fragment is detached, so getParentActivity() returns null from
	 * then on.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
}
