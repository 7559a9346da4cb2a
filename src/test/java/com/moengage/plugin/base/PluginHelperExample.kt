/*
 * Runs every PluginHelper job once with valid JSON, as a framework plugin would, then prints what
 * the SDK helpers recorded and the events the emitter got. It asserts nothing; its output is meant
 * for reading. Order matters: the emitter and initialize come before the campaign is added and
 * asked for, so the answer is emitted at once with the campaign. resetAppContext and logout come
 * after the printout, so the printout shows the state they clear.
 */
package com.moengage.plugin.base

import com.moe.pushlibrary.MoEHelper
import com.moengage.core.MoEngage
import com.moengage.firebase.MoEFireBaseHelper
import com.moengage.hms.pushkit.MoEPushKitHelper
import com.moengage.inapp.InAppCampaign
import com.moengage.inapp.MoEInAppHelper
import com.moengage.plugin.base.model.EventType
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/**
 * A framework plugin's part: it hands each job to PluginHelper as JSON, then prints what the SDK
 * stand-ins received. Not part of the test run: `mvn -q test -Dtest=PluginHelperExample`.
 */
@RunWith(RobolectricTestRunner::class)
class PluginHelperExample {

    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val pluginHelper = PluginHelper()
        val emitted = mutableListOf<String>()
        // Sends Robolectric's captured log lines to standard output, so the verbose lines enabled
        // next appear among the prints.
        ShadowLog.stream = System.out
        pluginHelper.enableSDKLogs()
        pluginHelper.setEventCallback(object : EventEmitter {
            override fun emit(eventType: EventType, payload: JSONObject) {
                println("emitted: $eventType $payload")
                emitted.add("$eventType $payload")
            }
        })
        pluginHelper.initialize()
        MoEInAppHelper.getInstance().selfHandledCampaigns.add(InAppCampaign("c1", "Sale", "{\"offer\":10}"))

        pluginHelper.getSelfHandledInApp(context)
        val campaign = """{"campaignId": "c1", "campaignName": "Sale", "payload": "{\"offer\":10}"}"""
        // Each report sends the same three campaign keys that campaignToJson writes, with the type
        // in lower case.
        pluginHelper.selfHandledCallback(context, """{"type": "impression", "campaign": $campaign}""")
        // Only the click carries a widgetId; the other reports leave it absent.
        pluginHelper.selfHandledCallback(context, """{"type": "click", "campaign": $campaign, "widgetId": 2}""")
        pluginHelper.selfHandledCallback(context, """{"type": "dismissed", "campaign": $campaign}""")
        pluginHelper.selfHandledCallback(context, """{"type": "primary_clicked", "campaign": $campaign}""")
        pluginHelper.showInApp(context)
        pluginHelper.trackEvent(context, """{"eventName": "Purchase", "properties": {"price": 10}}""")
        pluginHelper.setUserAttribute(context, """{"name": "age", "type": "general", "value": 31}""")
        pluginHelper.setUserAttribute(
            context, """{"name": "home", "type": "location", "value": {"latitude": 12.9, "longitude": 77.5}}"""
        )
        pluginHelper.setUserAttribute(context, """{"name": "joined", "type": "timestamp", "value": "2026-01-02T03:04:05Z"}""")
        pluginHelper.setAlias(context, """{"alias": "a@b.c"}""")
        pluginHelper.setAppContext(context, """{"contexts": ["home", "cart"]}""")
        pluginHelper.setAppStatus(context, """{"appStatus": "install"}""")
        pluginHelper.optOutTracking(context, """{"type": "push", "state": true}""")
        pluginHelper.passPushToken(context, """{"service": "fcm", "token": "t1"}""")
        // push_kit upper-cases to PUSH_KIT, so this token goes to the Push Kit helper rather than
        // the FCM helper.
        pluginHelper.passPushToken(context, """{"service": "push_kit", "token": "t2"}""")
        pluginHelper.passPushPayload(context, """{"service": "fcm", "payload": {"title": "Hi"}}""")
        // An empty string is not JSON, so this call is expected only to log an error and change
        // nothing.
        pluginHelper.trackEvent(context, "")

        val moEHelper = MoEHelper.getInstance(context)
        val inAppHelper = MoEInAppHelper.getInstance()
        // Printing each value's class shows the types the attributes kept, such as Integer for 31
        // and GeoLocation for the location.
        println("attributes: " + moEHelper.userAttributes.map { (name, value) -> "$name=$value (${value.javaClass.simpleName})" })
        println("alias: ${moEHelper.alias}, app context: ${moEHelper.appContext}, app status: ${moEHelper.appStatus}")
        println("tracked events: ${moEHelper.trackedEvents}")
        println("opted out: data ${MoEngage.isDataTrackingOptedOut}, in-app ${MoEngage.isInAppOptedOut}, push ${MoEngage.isPushOptedOut}")
        println("tokens: FCM ${MoEFireBaseHelper.getInstance().token}, Push Kit ${MoEPushKitHelper.getInstance().token}")
        println("push payloads: ${MoEFireBaseHelper.getInstance().payloads}")
        println("in-app: ${inAppHelper.showInAppRequests} show request(s), reports ${inAppHelper.selfHandledReports}")
        println("events emitted: $emitted")
        pluginHelper.resetAppContext(context)
        pluginHelper.logout(context)
        println("after resetAppContext and logout: app context ${moEHelper.appContext}, attributes ${moEHelper.userAttributes}, alias ${moEHelper.alias}")
        // Detaching last leaves the shared CallbackHelper holding events again, as a framework
        // teardown would.
        pluginHelper.onFrameworkDetached()
    }
}
