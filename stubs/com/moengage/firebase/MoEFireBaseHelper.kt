// Stand-in for the analytics SDK's FCM helper, which can't be had: keeps the token and the payloads.
package com.moengage.firebase

import android.content.Context

class MoEFireBaseHelper private constructor() {

    var token: String? = null
        private set
    val payloads = mutableListOf<Map<String, String>>()

    fun passPushToken(context: Context, token: String) {
        this.token = token
    }

    fun passPushPayload(context: Context, payload: Map<String, String>) {
        // Only records it; the SDK's helper shows the notification.
        payloads.add(payload)
    }

    companion object {

        private val instance = MoEFireBaseHelper()

        fun getInstance(): MoEFireBaseHelper = instance
    }
}
