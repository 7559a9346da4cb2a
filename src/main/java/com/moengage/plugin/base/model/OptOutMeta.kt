/*
 * Which kind of tracking to switch, and the state to switch it to.
 */
package com.moengage.plugin.base.model

data class OptOutMeta(val optOutType: OptOutType, val state: Boolean)
