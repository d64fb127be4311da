/*
 * Keeps one shared progress Dialog in a static field. Each show overload builds and shows a new
 * dialog only when none is showing, and dismiss hides it and clears the field so the next show
 * builds a fresh one. The back key cancels the dialog, but a touch outside it does not.
 */
package com.dorraria.mudu.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorraria.mudu.R;

public class DialogProgress {

	public static Dialog mProgressDialog;

	/**
	 * The listener runs when the dialog is cancelled with the back key; a null listener is
	 * allowed.
	 */
	public static void show(Context context,
			final OnDialogProgressCancel listener) {
		// While a dialog is already showing, the call does nothing at all, and the new listener is
		// not attached.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = new Dialog(context, R.style.progress_dialog);
			mProgressDialog.setContentView(R.layout.dialog_progressbar);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (listener != null) {
						listener.onCancel();
					}
				}
			});
			mProgressDialog.show();
		}
	}

	/**
	 * The same as the overload above, but cancelling runs no callback.
	 */
	public static void show(Context context) {
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = new Dialog(context, R.style.progress_dialog);
			mProgressDialog.setContentView(R.layout.dialog_progressbar);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}
	}

	/**
	 * Safe to call when no dialog exists or it is already hidden; the dialog, and with it its
	 * Activity, is let go.
	 */
	public static void dismiss() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	public interface OnDialogProgressCancel {
		public void onCancel();

	}
}
