// Stand-in for the analytics SDK's MoEHelper, which can't be had: keeps what it is given, readable to a caller.
package com.moe.pushlibrary

import android.content.Context
import com.moengage.core.AppStatus
import org.json.JSONObject

class MoEHelper private constructor() {

    /** The user's attributes by name; a value keeps the type it was set with. */
    val userAttributes = mutableMapOf<String, Any>()
    var alias: String? = null
        private set
    var appContext: List<String> = emptyList()
        private set
    var appStatus: AppStatus? = null
        private set
    val trackedEvents = mutableListOf<Pair<String, JSONObject>>()

    /** Takes a String, Int, Long, Double, Float, Boolean or GeoLocation value. */
    fun setUserAttribute(name: String, value: Any) {
        userAttributes[name] = value
    }

    fun setUserAttributeISODate(name: String, date: String) {
        userAttributes[name] = date
    }

    fun setAlias(alias: String?) {
        this.alias = alias
    }

    fun setAppContext(appContext: List<String>) {
        this.appContext = appContext
    }

    fun resetAppContext() {
        appContext = emptyList()
    }

    fun setAppStatus(appStatus: AppStatus) {
        this.appStatus = appStatus
    }

    fun trackEvent(eventName: String, properties: JSONObject) {
        // This stub only appends to a list, whereas the SDK itself records the event for sending
        // to its server.
        trackedEvents.add(eventName to properties)
    }

    /** Clears the user's data: attributes and alias. */
    fun logoutUser() {
        userAttributes.clear()
        alias = null
    }

    companion object {

        private val instance = MoEHelper()

        fun getInstance(context: Context): MoEHelper = instance
    }
}
