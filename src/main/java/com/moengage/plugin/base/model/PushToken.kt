/*
 * A push token and its service, built only when both keys are non-null.
 */
package com.moengage.plugin.base.model

data class PushToken(val token: String, val pushService: PushService)
