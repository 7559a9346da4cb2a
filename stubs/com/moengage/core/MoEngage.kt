// Stand-in for the analytics SDK's MoEngage, which can't be had: keeps the three opt-out switches.
package com.moengage.core

import android.content.Context

object MoEngage {

    var isDataTrackingOptedOut = false
        private set
    var isInAppOptedOut = false
        private set
    var isPushOptedOut = false
        private set

    fun optOutDataTracking(context: Context, state: Boolean) {
        isDataTrackingOptedOut = state
    }

    fun optOutInAppNotification(context: Context, state: Boolean) {
        isInAppOptedOut = state
    }

    fun optOutPushNotification(context: Context, state: Boolean) {
        isPushOptedOut = state
    }
}
