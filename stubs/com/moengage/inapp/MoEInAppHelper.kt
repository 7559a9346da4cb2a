// Stand-in for the analytics SDK's in-app module, which can't be had: records the requests and
// reports it gets, and answers self-handled requests from the campaigns its caller puts in.
package com.moengage.inapp

import android.content.Context

/** Takes the answer to a self-handled in-app request: a campaign, or null when there is none. */
interface SelfHandledListener {
    fun onSelfHandledAvailable(campaign: InAppCampaign?)
}

class MoEInAppHelper private constructor() {

    /** Stands for the self-handled campaigns a server would have synced; the caller fills it. */
    val selfHandledCampaigns = mutableListOf<InAppCampaign>()
    var showInAppRequests = 0
        private set
    /** Each report with its campaign: shown, clicked with its widget id, dismissed, primary clicked. */
    val selfHandledReports = mutableListOf<Pair<String, InAppCampaign>>()
    private var selfHandledListener: SelfHandledListener? = null

    fun setSelfHandledListener(listener: SelfHandledListener) {
        selfHandledListener = listener
    }

    fun showInApp(context: Context) {
        // Only counts here; the SDK's module displays an eligible in-app.
        showInAppRequests++
    }

    fun getSelfHandledInApp(context: Context) {
        // Answers at once with the first campaign put in, whereas the SDK's module picks one from
        // the campaigns it synced.
        selfHandledListener?.onSelfHandledAvailable(selfHandledCampaigns.firstOrNull())
    }

    fun selfHandledShown(context: Context, campaign: InAppCampaign) {
        selfHandledReports.add("shown" to campaign)
    }

    fun selfHandledClicked(context: Context, campaign: InAppCampaign, widgetId: Int) {
        selfHandledReports.add("clicked $widgetId" to campaign)
    }

    fun selfHandledDismissed(context: Context, campaign: InAppCampaign) {
        selfHandledReports.add("dismissed" to campaign)
    }

    fun selfHandledPrimaryClicked(context: Context, campaign: InAppCampaign) {
        selfHandledReports.add("primary clicked" to campaign)
    }

    companion object {

        private val instance = MoEInAppHelper()

        fun getInstance(): MoEInAppHelper = instance
    }
}
