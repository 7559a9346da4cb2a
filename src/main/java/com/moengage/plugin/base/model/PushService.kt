/*
 * The services a token or payload can name; "push_kit" upper-cases to PUSH_KIT.
 */
package com.moengage.plugin.base.model

enum class PushService {
    FCM,
    PUSH_KIT
}
