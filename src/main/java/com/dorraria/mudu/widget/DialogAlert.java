/*
 * Shows an alert dialog with the given message and two buttons, whose labels come from the confirm
 * and cancel string resources. Each button calls the matching method of the caller's CallBack, so
 * the caller learns the choice only through that callback.
 */
package com.dorraria.mudu.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.dorraria.mudu.R;

/**
 * Confirm dialog: shows the message with a confirm and a cancel button and reports which one was
 * pressed.
 */
public class DialogAlert {

    /**
     * Returns at once, before the user answers. Closing the dialog without a button, for example
     * with the back key, calls neither callback method.
     */
    public static void Alert(Context context, String message, final CallBack callBack) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.OkClickListener();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.CancelClickListener();
                    }
                })
                .show();
    }

    public interface CallBack {
        void OkClickListener();

        void CancelClickListener();
    }
}
