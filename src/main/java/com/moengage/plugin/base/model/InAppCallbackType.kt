/*
 * The kinds of self-handled report, matched by the upper-cased type in the payload.
 */
package com.moengage.plugin.base.model

enum class InAppCallbackType {
    CLICK,
    DISMISSED,
    IMPRESSION,
    PRIMARY_CLICKED
}
