/*
 * Relays self-handled in-app answers to the framework: the in-app module calls
 * onSelfHandledAvailable, PayloadTransformer turns the campaign into JSON, and emit either passes
 * it to the EventEmitter or appends it to pendingEvents. Delivery needs both setEventEmitter and
 * onFrameworkInitialised. After onFrameworkDetached, events queue again until the next initialise
 * flushes them oldest first.
 */
package com.moengage.plugin.base

import com.moengage.core.Logger
import com.moengage.inapp.InAppCampaign
import com.moengage.inapp.MoEInAppHelper
import com.moengage.inapp.SelfHandledListener
import com.moengage.plugin.base.model.EventType

import org.json.JSONObject

/**
 * Carries the SDK's answers on to the framework through its EventEmitter. Events are held until the
 * framework is initialised, and again after it detaches; held events are handed over in order.
 */
object CallbackHelper : SelfHandledListener {

    private val tag = "MoEPluginBase_1.1.04_CallbackHelper"

    private val payloadTransformer = PayloadTransformer()

    private var eventEmitter: EventEmitter? = null

    private var isFrameworkInitialised = false

    private val pendingEvents = mutableListOf<Pair<EventType, JSONObject>>()

    init {
        // Kotlin runs this on first access to the object, so the in-app module reaches this
        // listener only once something has touched CallbackHelper.
        MoEInAppHelper.getInstance().setSelfHandledListener(this)
    }

    fun setEventEmitter(eventEmitter: EventEmitter) {
        this.eventEmitter = eventEmitter
    }

    fun onFrameworkInitialised() {
        Logger.v("$tag onFrameworkInitialised() : Pending events: ${pendingEvents.size}")
        isFrameworkInitialised = true
        // The queue is copied and then cleared before emitting. If no emitter is set, emit queues
        // each event again during the flush; working from the copy keeps those events for the next
        // flush instead of losing them or iterating them twice.
        val events = pendingEvents.toList()
        pendingEvents.clear()
        events.forEach { emit(it.first, it.second) }
    }

    fun onFrameworkDetached() {
        Logger.v("$tag onFrameworkDetached() : ")
        isFrameworkInitialised = false
    }

    override fun onSelfHandledAvailable(campaign: InAppCampaign?) {
        try {
            Logger.v("$tag onSelfHandledAvailable() : campaign: $campaign")
            emit(EventType.INAPP_SELF_HANDLED_AVAILABLE, payloadTransformer.campaignToJson(campaign))
        } catch (e: Exception) {
            Logger.e("$tag onSelfHandledAvailable() : ", e)
        }
    }

    /**
     * Emits the event when the framework is initialised and an emitter is set; else holds it.
     */
    private fun emit(eventType: EventType, payload: JSONObject) {
        val emitter = eventEmitter
        if (!isFrameworkInitialised || emitter == null) {
            Logger.v("$tag emit() : Framework not ready, holding $eventType")
            pendingEvents.add(eventType to payload)
            return
        }
        emitter.emit(eventType, payload)
    }
}
