// Stand-in for the analytics SDK's InAppCampaign, which can't be had.
package com.moengage.inapp

data class InAppCampaign(val campaignId: String, val campaignName: String, val payload: String)
