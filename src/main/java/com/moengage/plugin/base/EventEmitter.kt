/*
 * The one call CallbackHelper makes to pass an event and its JSON payload to the framework.
 */
package com.moengage.plugin.base

import com.moengage.plugin.base.model.EventType

import org.json.JSONObject

/**
 * Implemented by the framework plugin; CallbackHelper hands it each event for the framework.
 */
interface EventEmitter {

    fun emit(eventType: EventType, payload: JSONObject)
}
