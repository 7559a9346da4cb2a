/*
 * A self-handled in-app report: its kind, its campaign and a widget id that is -1 when absent.
 */
package com.moengage.plugin.base.model

import com.moengage.inapp.InAppCampaign

data class InAppCallback(
    val callbackType: InAppCallbackType,
    val inAppCampaign: InAppCampaign,
    val widgetId: Int
)
