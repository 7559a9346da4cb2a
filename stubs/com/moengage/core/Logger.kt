// Stand-in for the analytics SDK's Logger, which can't be had: writes through android.util.Log.
package com.moengage.core

import android.util.Log

object Logger {

    private const val TAG = "MoEngage"

    /** Verbose lines show only once the log level is 5. */
    fun v(message: String) {
        if (SdkConfig.getConfig().logConfig.level == 5) Log.v(TAG, message)
    }

    /** Errors always show. */
    fun e(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
    }
}
