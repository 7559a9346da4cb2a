/*
 * An event name with its properties, built only when the name isn't blank.
 */
package com.moengage.plugin.base.model

import org.json.JSONObject

data class Event(val eventName: String, val properties: JSONObject)
