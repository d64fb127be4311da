package com.dorraria.mudu.pushnotif;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives JPush's broadcasts: a custom message is turned into a local notification by
 * ProcessingPushMessage, and opening a notification opens the app on its message.
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other JPush action is ignored.
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            ProcessingPushMessage.getInstance().doMessage(context, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // Opening a notification passes the extras JSON, while a received message passes the
            // message body.
            ProcessingPushMessage.getInstance().opendMessage(context, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
        }
    }
}
