package com.moengage.plugin.base.model

/**
 * The kinds of event handed to the framework through the EventEmitter.
 */
enum class EventType {
    /** The answer to a self-handled in-app request. */
    INAPP_SELF_HANDLED_AVAILABLE
}
