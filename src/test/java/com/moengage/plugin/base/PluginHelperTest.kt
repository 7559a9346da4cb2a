/*
 * Exercises each PluginHelper job through its String entry point and reads the result from the SDK
 * helpers, which are singletons that record what they receive. Since those singletons keep their
 * state, tests compare against a snapshot from sdkState, clear the list they read, or read only
 * the last entry, so they do not depend on what earlier calls left. A rejected payload shows up as
 * an ERROR log line rather than an exception, which errorCount counts.
 */
package com.moengage.plugin.base

import android.util.Log
import com.moe.pushlibrary.MoEHelper
import com.moe.pushlibrary.models.GeoLocation
import com.moengage.core.AppStatus
import com.moengage.core.MoEngage
import com.moengage.core.SdkConfig
import com.moengage.firebase.MoEFireBaseHelper
import com.moengage.hms.pushkit.MoEPushKitHelper
import com.moengage.inapp.InAppCampaign
import com.moengage.inapp.MoEInAppHelper
import com.moengage.plugin.base.model.PushService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/**
 * Each job as a framework makes it, through PluginHelper's String calls, read off the SDK stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class PluginHelperTest {

    private val context = RuntimeEnvironment.getApplication()
    private val pluginHelper = PluginHelper()
    private val moEHelper = MoEHelper.getInstance(context)
    private val inAppHelper = MoEInAppHelper.getInstance()

    /**
     * Counts the ERROR lines in Robolectric's captured log.
     */
    private fun errorCount() = ShadowLog.getLogs().count { it.type == Log.ERROR }

    /** Everything the stand-ins keep, to show that a call changed nothing. */
    private fun sdkState() = listOf(
        moEHelper.userAttributes.toMap(), moEHelper.alias, moEHelper.appContext, moEHelper.appStatus,
        moEHelper.trackedEvents.size, MoEngage.isDataTrackingOptedOut, MoEngage.isInAppOptedOut,
        MoEngage.isPushOptedOut, MoEFireBaseHelper.getInstance().token,
        MoEFireBaseHelper.getInstance().payloads.size, MoEPushKitHelper.getInstance().token,
        inAppHelper.selfHandledReports.size
    ).toString()

    @Test
    fun verboseLinesShowOnlyAfterEnableSDKLogs() {
        // SdkConfig is shared, so setting level 3 undoes any earlier enableSDKLogs. Logger.v
        // writes only at level 5, so the second half passes only if enableSDKLogs sets the level
        // to 5.
        SdkConfig.getConfig().logConfig.level = 3
        pluginHelper.showInApp(context)
        assertTrue(ShadowLog.getLogs().none { it.type == Log.VERBOSE })

        pluginHelper.enableSDKLogs()
        pluginHelper.showInApp(context)
        assertTrue(ShadowLog.getLogs().any { it.type == Log.VERBOSE && it.msg.contains("showInApp()") })
    }

    @Test
    fun selfHandledCallbacksAreReportedForTheirCampaign() {
        val campaign = InAppCampaign("c1", "Sale", "{\"offer\":10}")
        val campaignJson = """{"campaignId": "c1", "campaignName": "Sale", "payload": "{\"offer\":10}"}"""
        // Cleared first so the expected list holds only this test's four reports.
        inAppHelper.selfHandledReports.clear()
        // The lower-case names upper-case to the four InAppCallbackType values. Each one maps to
        // its own report, and only the click records widgetId 2.
        for (type in listOf("impression", "click", "dismissed", "primary_clicked")) {
            pluginHelper.selfHandledCallback(
                context, """{"type": "$type", "campaign": $campaignJson, "widgetId": 2}"""
            )
        }
        assertEquals(
            listOf("shown", "clicked 2", "dismissed", "primary clicked").map { it to campaign },
            inAppHelper.selfHandledReports
        )
    }

    @Test
    fun showInAppAsksTheInAppModule() {
        val requests = inAppHelper.showInAppRequests
        pluginHelper.showInApp(context)
        // Compared with the count before the call, since the counter is shared and only grows.
        assertEquals(requests + 1, inAppHelper.showInAppRequests)
    }

    @Test
    fun trackEventPassesNameAndProperties() {
        pluginHelper.trackEvent(context, """{"eventName": "Purchase", "properties": {"price": 10}}""")
        // last() reads the event just tracked, whatever earlier tests left in the list.
        val (eventName, properties) = moEHelper.trackedEvents.last()
        assertEquals("Purchase", eventName)
        assertEquals(10, properties.getInt("price"))
    }

    @Test
    fun setUserAttributeKeepsEachTypeLocationAndTimestamp() {
        // With no type key, the value is read as general.
        pluginHelper.setUserAttribute(context, """{"name": "city", "value": "Pune"}""")
        // These texts go into the JSON unquoted, so org.json parses them as numbers and a boolean;
        // 4102444800000 exceeds Int and is read as Long.
        for (value in listOf("31", "4102444800000", "1.5", "true")) {
            pluginHelper.setUserAttribute(context, """{"name": "v$value", "type": "general", "value": $value}""")
        }
        pluginHelper.setUserAttribute(
            context,
            """{"name": "home", "type": "location", "value": {"latitude": 12.9, "longitude": 77.5}}"""
        )
        pluginHelper.setUserAttribute(
            context, """{"name": "joined", "type": "timestamp", "value": "2026-01-02T03:04:05Z"}"""
        )
        val attributes = moEHelper.userAttributes
        assertEquals("Pune", attributes["city"])
        assertEquals(31, attributes["v31"])
        assertEquals(4102444800000L, attributes["v4102444800000"])
        assertEquals(1.5, attributes["v1.5"])
        assertEquals(true, attributes["vtrue"])
        // GeoLocation is a data class, so equality compares the latitude and longitude.
        assertEquals(GeoLocation(12.9, 77.5), attributes["home"])
        assertEquals("2026-01-02T03:04:05Z", attributes["joined"])
    }

    @Test
    fun setAliasSetsTheAlias() {
        pluginHelper.setAlias(context, """{"alias": "a@b.c"}""")
        assertEquals("a@b.c", moEHelper.alias)
    }

    @Test
    fun setAppContextAndResetAppContext() {
        pluginHelper.setAppContext(context, """{"contexts": ["home", "cart"]}""")
        assertEquals(listOf("home", "cart"), moEHelper.appContext)
        pluginHelper.resetAppContext(context)
        // resetAppContext is expected to leave an empty list, not null.
        assertEquals(emptyList<String>(), moEHelper.appContext)
    }

    @Test
    fun setAppStatusSetsTheStatus() {
        pluginHelper.setAppStatus(context, """{"appStatus": "update"}""")
        assertEquals(AppStatus.UPDATE, moEHelper.appStatus)
    }

    @Test
    fun logoutClearsTheUsersData() {
        // Both values are set first, so the assertions show that logout cleared them rather than
        // that they were never set.
        pluginHelper.setAlias(context, """{"alias": "a@b.c"}""")
        pluginHelper.setUserAttribute(context, """{"name": "age", "value": 31}""")
        pluginHelper.logout(context)
        assertNull(moEHelper.alias)
        assertTrue(moEHelper.userAttributes.isEmpty())
    }

    @Test
    fun optOutTrackingSwitchesEachType() {
        pluginHelper.optOutTracking(context, """{"type": "data", "state": true}""")
        pluginHelper.optOutTracking(context, """{"type": "inapp", "state": true}""")
        // A false push state checks that a flag can be set to false as well as to true.
        pluginHelper.optOutTracking(context, """{"type": "push", "state": false}""")
        assertTrue(MoEngage.isDataTrackingOptedOut)
        assertTrue(MoEngage.isInAppOptedOut)
        assertFalse(MoEngage.isPushOptedOut)
    }

    @Test
    @Suppress("DEPRECATION")
    fun passPushTokenGoesToItsService() {
        pluginHelper.passPushToken(context, """{"service": "fcm", "token": "t1"}""")
        pluginHelper.passPushToken(context, """{"service": "push_kit", "token": "t2"}""")
        assertEquals("t1", MoEFireBaseHelper.getInstance().token)
        assertEquals("t2", MoEPushKitHelper.getInstance().token)

        // The overload taking a PushService reads only the token key and takes the service from
        // its argument.
        pluginHelper.passPushToken(context, """{"token": "t3"}""", PushService.FCM)
        assertEquals("t3", MoEFireBaseHelper.getInstance().token)
    }

    @Test
    @Suppress("DEPRECATION")
    fun passPushPayloadGoesToFcmOnly() {
        val payloads = MoEFireBaseHelper.getInstance().payloads
        payloads.clear()
        pluginHelper.passPushPayload(context, """{"service": "fcm", "payload": {"title": "Hi"}}""")
        // The Push Kit payload is rejected with one error line and not stored, so the FCM payload
        // is the only one of the two in the list.
        pluginHelper.passPushPayload(context, """{"service": "push_kit", "payload": {"title": "Yo"}}""")
        assertEquals(1, errorCount())
        // With the service given, the whole object is the payload, so {"title": "Hey"} becomes
        // title to Hey.
        pluginHelper.passPushPayload(context, """{"title": "Hey"}""", PushService.FCM)
        assertEquals(listOf(mapOf("title" to "Hi"), mapOf("title" to "Hey")), payloads)
    }

    @Test
    @Suppress("DEPRECATION")
    fun emptyOrMalformedPayloadsChangeNothingAndLogAnError() {
        // Every job that parses a payload, including the overloads that take a PushService.
        val calls = listOf<(String) -> Unit>(
            { pluginHelper.optOutTracking(context, it) },
            { pluginHelper.passPushPayload(context, it, PushService.FCM) },
            { pluginHelper.passPushToken(context, it, PushService.FCM) },
            { pluginHelper.selfHandledCallback(context, it) },
            { pluginHelper.setAlias(context, it) },
            { pluginHelper.setAppContext(context, it) },
            { pluginHelper.setAppStatus(context, it) },
            { pluginHelper.setUserAttribute(context, it) },
            { pluginHelper.trackEvent(context, it) },
            { pluginHelper.passPushPayload(context, it) },
            { pluginHelper.passPushToken(context, it) }
        )
        val before = sdkState()
        for (call in calls) {
            // An empty string and unterminated JSON each fail to parse, giving two error lines per
            // call and no change in sdkState.
            call("")
            call("{not json")
        }
        assertEquals(before, sdkState())
        assertEquals(2 * calls.size, errorCount())
    }

    @Test
    fun unknownEnumNamesChangeNothingAndLogAnError() {
        val before = sdkState()
        // Each payload is well-formed but names an enum value that does not exist, so valueOf
        // throws; the six calls give six error lines.
        pluginHelper.optOutTracking(context, """{"type": "email", "state": true}""")
        pluginHelper.setAppStatus(context, """{"appStatus": "reinstall"}""")
        pluginHelper.setUserAttribute(context, """{"name": "age", "type": "number", "value": 31}""")
        pluginHelper.selfHandledCallback(
            context, """{"type": "swipe", "campaign": {"campaignId": "c1", "campaignName": "S", "payload": ""}}"""
        )
        pluginHelper.passPushToken(context, """{"service": "apns", "token": "t9"}""")
        pluginHelper.passPushPayload(context, """{"service": "apns", "payload": {"title": "Hi"}}""")
        assertEquals(before, sdkState())
        assertEquals(6, errorCount())
    }

    @Test
    @Suppress("DEPRECATION")
    fun payloadsMissingTheirValuesAreNotForwarded() {
        // A context and an alias are set first, so a null alias or an empty context list forwarded
        // below would change sdkState.
        pluginHelper.setAppContext(context, """{"contexts": ["home"]}""")
        pluginHelper.setAlias(context, """{"alias": "a@b.c"}""")
        val before = sdkState()
        // Each payload parses but lacks the value its job needs. The test checks only that nothing
        // reaches the SDK, not whether an error is logged.
        pluginHelper.setAlias(context, """{"alias": null}""")
        pluginHelper.setAppContext(context, """{"contexts": []}""")
        pluginHelper.setAppStatus(context, """{}""")
        pluginHelper.trackEvent(context, """{"eventName": "", "properties": {"price": 10}}""")
        pluginHelper.passPushToken(context, """{"service": "fcm"}""")
        pluginHelper.passPushToken(context, """{}""", PushService.FCM)
        pluginHelper.passPushPayload(context, """{"service": "fcm"}""")
        pluginHelper.passPushPayload(context, """{}""", PushService.FCM)
        assertEquals(before, sdkState())
    }
}
