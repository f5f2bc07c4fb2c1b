// Stand-in for the Transsion push SDK (com.transsion.push.PushManager); only the members the app calls.
package com.transsion.push;

import android.util.Log;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Reports that the push message with this id was shown. */
    public void trackShow(long messageId) {
        Log.d("PushManager", "trackShow " + messageId);
    }

    /** Reports that the push message with this id was opened. */
    public void trackClick(long messageId) {
        Log.d("PushManager", "trackClick " + messageId);
    }
}
