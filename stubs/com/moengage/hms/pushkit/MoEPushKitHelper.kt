// Stand-in for the analytics SDK's Push Kit helper, which can't be had: keeps the token.
package com.moengage.hms.pushkit

import android.content.Context

class MoEPushKitHelper private constructor() {

    var token: String? = null
        private set

    fun passPushToken(context: Context, token: String) {
        this.token = token
    }

    companion object {

        private val instance = MoEPushKitHelper()

        fun getInstance(): MoEPushKitHelper = instance
    }
}
