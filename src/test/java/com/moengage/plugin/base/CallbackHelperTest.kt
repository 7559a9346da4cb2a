/*
 * Checks that CallbackHelper holds self-handled answers until PluginHelper.initialize, and again
 * after onFrameworkDetached, and that an answer with or without a campaign reaches the emitter as
 * JSON. Both tests drive the shared in-app module, whose campaign list is a singleton's, so each
 * test clears it before asking.
 */
package com.moengage.plugin.base

import com.moengage.inapp.InAppCampaign
import com.moengage.inapp.MoEInAppHelper
import com.moengage.plugin.base.model.EventType
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Self-handled in-app answers reaching the framework's emitter, through PluginHelper.
 */
@RunWith(RobolectricTestRunner::class)
class CallbackHelperTest {

    private val context = RuntimeEnvironment.getApplication()
    private val pluginHelper = PluginHelper()
    private val campaigns = MoEInAppHelper.getInstance().selfHandledCampaigns
    private val events = mutableListOf<String>()

    private val emitter = object : EventEmitter {
        override fun emit(eventType: EventType, payload: JSONObject) {
            events.add("$eventType $payload")
        }
    }

    @Test
    fun eventsAreHeldUntilInitialiseAndAgainAfterDetach() {
        campaigns.clear()
        pluginHelper.setEventCallback(emitter)
        // Detaching first makes the test hold whether or not another test has already initialised
        // the shared CallbackHelper.
        pluginHelper.onFrameworkDetached()
        pluginHelper.getSelfHandledInApp(context)
        assertEquals(emptyList<String>(), events)

        pluginHelper.initialize()
        // The empty campaign list makes the module answer null, which campaignToJson turns into
        // {}.
        assertEquals(listOf("INAPP_SELF_HANDLED_AVAILABLE {}"), events)

        pluginHelper.onFrameworkDetached()
        pluginHelper.getSelfHandledInApp(context)
        // The count is still 1 because the second answer waits for the next initialise.
        assertEquals(1, events.size)
        pluginHelper.initialize()
        assertEquals(2, events.size)
    }

    @Test
    fun getSelfHandledInAppEmitsTheCampaignOrAnEmptyObject() {
        pluginHelper.setEventCallback(emitter)
        pluginHelper.initialize()
        // The list is cleared after initialise, which may flush events held back by an earlier
        // test.
        events.clear()
        campaigns.clear()
        campaigns.add(InAppCampaign("c1", "Sale", "{\"offer\":10}"))
        pluginHelper.getSelfHandledInApp(context)
        campaigns.clear()
        pluginHelper.getSelfHandledInApp(context)
        assertEquals(
            listOf(
                """INAPP_SELF_HANDLED_AVAILABLE {"campaignId":"c1","campaignName":"Sale","payload":"{\"offer\":10}"}""",
                "INAPP_SELF_HANDLED_AVAILABLE {}"
            ),
            events
        )
    }
}
