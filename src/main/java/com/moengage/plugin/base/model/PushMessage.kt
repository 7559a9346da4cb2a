/*
 * A push payload as text pairs, with the service its JSON names.
 */
package com.moengage.plugin.base.model

data class PushMessage(val payload: Map<String, String>, val pushService: PushService)
