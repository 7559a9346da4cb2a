/*
 * The tracking kinds an opt-out can switch; "inapp" upper-cases to INAPP.
 */
package com.moengage.plugin.base.model

enum class OptOutType {
    DATA,
    INAPP,
    PUSH
}
