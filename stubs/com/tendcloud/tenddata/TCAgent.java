/*
 * Stand-in for the TalkingData analytics client (com.tendcloud.tenddata.TCAgent): nothing is sent
 * anywhere; an event is only written to the log.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {

    public static void onEvent(Context context, String eventId) {
        Log.d("TCAgent", "event: " + eventId);
    }
}
