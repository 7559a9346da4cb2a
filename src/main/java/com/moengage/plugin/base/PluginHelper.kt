/*
 * Bridges a cross-platform plugin layer to the Android SDK by turning JSON payloads into SDK
 * calls. Each feature has a String entry point that rejects empty input and parses it into a
 * JSONObject, and a JSONObject overload that uses PayloadTransformer to build a typed model and
 * dispatches it to MoEHelper, MoEngage, MoEInAppHelper or a push helper. Every public method
 * except enableSDKLogs catches Exception and only logs it, so callers never see a failure and get
 * no result back. The only state is the reused transformer and a log tag. Framework lifecycle and
 * the event emitter are relayed to CallbackHelper.
 */
package com.moengage.plugin.base

import android.content.Context

import com.moe.pushlibrary.MoEHelper
import com.moe.pushlibrary.models.GeoLocation
import com.moengage.core.Logger
import com.moengage.core.MoEUtils
import com.moengage.core.MoEngage
import com.moengage.core.SdkConfig
import com.moengage.firebase.MoEFireBaseHelper
import com.moengage.hms.pushkit.MoEPushKitHelper
import com.moengage.inapp.MoEInAppHelper
import com.moengage.plugin.base.model.AttributeType
import com.moengage.plugin.base.model.InAppCallbackType
import com.moengage.plugin.base.model.OptOutType
import com.moengage.plugin.base.model.PushMessage
import com.moengage.plugin.base.model.PushService
import com.moengage.plugin.base.model.PushToken
import com.moengage.plugin.base.model.UserAttribute

import org.json.JSONObject

/**
 * Every method returns Unit and reports problems only through Logger, so a caller cannot tell
 * whether a payload was applied, skipped or failed.
 */
class PluginHelper {

    /**
     * Prefix added to every log line written by this class, so its messages can be filtered out of
     * the SDK's combined log output.
     */
    private val tag = "MoEPluginBase_1.1.04_PluginHelper"

    /**
     * One transformer is reused by every JSONObject overload. It decides how each payload maps to
     * the model types, and the null or empty values it can return are treated by the callers as
     * "do nothing".
     */
    private val payloadTransformer = PayloadTransformer()

    fun enableSDKLogs() {
        Logger.v("$tag enableSDKLogs() : Enable SDK Logs")
        // Writes into the object returned by SdkConfig.getConfig(), so logging that reads this
        // config afterwards uses the new level. Unlike the other entry points, this method has no
        // try/catch.
        SdkConfig.getConfig().logConfig.level = 5
    }

    fun getSelfHandledInApp(context: Context) {
        try {
            Logger.v("$tag getSelfHandledInApp() : Will try to provide self-handled in-app")
            MoEInAppHelper.getInstance().getSelfHandledInApp(context)
        } catch (e: Exception) {
            Logger.e("$tag getSelfHandledInApp() : ", e)
        }
    }

    fun initialize() {
        try {
            Logger.v("$tag initialize() : ")
            // Only tells CallbackHelper that the framework side is ready. Nothing is set up in the
            // SDK itself here.
            CallbackHelper.onFrameworkInitialised()
        } catch (e: Exception) {
            Logger.e("$tag initialize() : ", e)
        }
    }

    fun logout(context: Context) {
        try {
            Logger.v("$tag logout() : ")
            MoEHelper.getInstance(context).logoutUser()
        } catch (e: Exception) {
            Logger.e("$tag logout() : ", e)
        }
    }

    fun onFrameworkDetached() {
        try {
            // Counterpart of initialize(). Both only relay lifecycle to CallbackHelper, and this
            // one writes no verbose log before the call.
            CallbackHelper.onFrameworkDetached()
        } catch (e: Exception) {
            Logger.e("$tag onFrameworkDetached() : ", e)
        }
    }

    fun optOutTracking(context: Context, payloadString: String) {
        try {
            Logger.v("$tag optOutTracking() : Payload: $payloadString")
            // The String entry points share this pattern. Empty input is logged and returns early.
            // Non-empty text that is not valid JSON makes the JSONObject constructor throw
            // JSONException, which the catch below logs. Parsed objects go to the JSONObject
            // overload, which has its own try/catch.
            if (MoEUtils.isEmptyString(payloadString)) {
                Logger.e("$tag optOutTracking() : Payload is empty cannot process opt-out.")
                return
            }
            optOutTracking(context, JSONObject(payloadString))
        } catch (e: Exception) {
            Logger.e("$tag optOutTracking() : ", e)
        }
    }

    /**
     * Older entry point where the caller names the service. The newer passPushPayload(context,
     * String) takes the service from the parsed payload instead.
     */
    @Deprecated("This API will be removed in next release")
    fun passPushPayload(context: Context, pushPayload: String, pushService: PushService) {
        try {
            Logger.v("$tag passPushPayload() : Payload : $pushPayload Service: $pushService")
            if (MoEUtils.isEmptyString(pushPayload)) {
                Logger.e("$tag passPushPayload() : Push Payload is empty.")
                return
            }
            passPushPayload(context, JSONObject(pushPayload), pushService)
        } catch (e: Exception) {
            Logger.e("$tag passPushPayload() : ", e)
        }
    }

    /**
     * Older token entry point with an explicit service. Its JSONObject overload forwards FCM
     * tokens only.
     */
    @Deprecated("This API will be removed in next release")
    fun passPushToken(context: Context, tokenPayload: String, pushService: PushService) {
        try {
            Logger.v("$tag passPushToken() : Payload: $tokenPayload, Push Service: $pushService")
            if (MoEUtils.isEmptyString(tokenPayload)) {
                Logger.e("$tag passPushToken() : Token Payload is empty.")
                return
            }
            passPushToken(context, JSONObject(tokenPayload), pushService)
        } catch (e: Exception) {
            Logger.e("$tag passPushToken() : ", e)
        }
    }

    fun resetAppContext(context: Context) {
        try {
            Logger.v("$tag resetAppContext() : Will reset app context")
            // Reset goes through the same MoEHelper instance that setAppContext uses.
            MoEHelper.getInstance(context).resetAppContext()
        } catch (e: Exception) {
            Logger.e("$tag resetAppContext() : ", e)
        }
    }

    fun selfHandledCallback(context: Context, selfHandledPayload: String) {
        try {
            Logger.v("$tag selfHandledCallback() : $selfHandledPayload")
            if (MoEUtils.isEmptyString(selfHandledPayload)) {
                Logger.e("$tag selfHandledCallback() : Self Handled payload empty.")
                return
            }
            selfHandledCallback(context, JSONObject(selfHandledPayload))
        } catch (e: Exception) {
            Logger.e("$tag selfHandledCallback() : ", e)
        }
    }

    fun setAlias(context: Context, aliasPayload: String) {
        try {
            Logger.v("$tag setAlias() : aliasPayload: $aliasPayload")
            if (MoEUtils.isEmptyString(aliasPayload)) {
                Logger.e("$tag setAlias() : Alias payload is empty.")
                return
            }
            setAlias(context, JSONObject(aliasPayload))
        } catch (e: Exception) {
            Logger.e("$tag setAlias() : ", e)
        }
    }

    fun setAppContext(context: Context, contextPayload: String) {
        try {
            Logger.v("$tag setAppContext() : contextPayload: $contextPayload")
            if (MoEUtils.isEmptyString(contextPayload)) {
                Logger.e("$tag setAppContext() : Context payload is empty")
                return
            }
            setAppContext(context, JSONObject(contextPayload))
        } catch (e: Exception) {
            Logger.e("$tag setAppContext() : ", e)
        }
    }

    fun setAppStatus(context: Context, appStatusPayload: String) {
        try {
            Logger.v("$tag setAppStatus() : appStatusPayload: $appStatusPayload")
            if (MoEUtils.isEmptyString(appStatusPayload)) {
                Logger.e("$tag setAppStatus() : App Status payload is empty.")
                return
            }
            setAppStatus(context, JSONObject(appStatusPayload))
        } catch (e: Exception) {
            Logger.e("$tag setAppStatus() : ", e)
        }
    }

    /**
     * The emitter is stored in CallbackHelper, the same helper that initialize() and
     * onFrameworkDetached() notify.
     */
    fun setEventCallback(eventEmitter: EventEmitter) {
        try {
            Logger.v("$tag setEventCallback() : ")
            CallbackHelper.setEventEmitter(eventEmitter)
        } catch (e: Exception) {
            Logger.e("$tag setEventCallback() : ", e)
        }
    }

    fun setUserAttribute(context: Context, userAttributePayload: String) {
        try {
            Logger.v("$tag setUserAttribute() : userAttributePayload: $userAttributePayload")
            if (MoEUtils.isEmptyString(userAttributePayload)) {
                Logger.e("$tag setUserAttribute() : User attributes payload empty.")
                return
            }
            setUserAttribute(context, JSONObject(userAttributePayload))
        } catch (e: Exception) {
            Logger.e("$tag setUserAttribute() : ", e)
        }
    }

    fun showInApp(context: Context) {
        try {
            Logger.v("$tag showInApp() : Will try to show in-app.")
            MoEInAppHelper.getInstance().showInApp(context)
        } catch (e: Exception) {
            Logger.e("$tag showInApp() : ", e)
        }
    }

    fun trackEvent(context: Context, eventPayload: String) {
        try {
            Logger.v("$tag trackEvent() : eventPayload: $eventPayload")
            if (MoEUtils.isEmptyString(eventPayload)) {
                Logger.e("$tag eventFromString() : Event payload is empty")
                return
            }
            trackEvent(context, JSONObject(eventPayload))
        } catch (e: Exception) {
            Logger.e("$tag trackEvent() : ", e)
        }
    }

    /***
     * Will transform the Payload from JSONObject to required object form and call the respective
     * public methods.
     */

    fun optOutTracking(context: Context, optOutJson: JSONObject) {
        try {
            Logger.v("$tag optOutTracking() : optOutJson: $optOutJson")
            // The transformer yields a type and a state, and the state is passed unchanged to the
            // one MoEngage opt-out call matching the type. For example, a PUSH type sends
            // optOutMeta.state to optOutPushNotification.
            val optOutMeta = payloadTransformer.optOutMetaFromJson(optOutJson)
            when (optOutMeta.optOutType) {
                OptOutType.DATA -> MoEngage.optOutDataTracking(context, optOutMeta.state)
                OptOutType.INAPP -> MoEngage.optOutInAppNotification(context, optOutMeta.state)
                OptOutType.PUSH -> MoEngage.optOutPushNotification(context, optOutMeta.state)
            }
        } catch (e: Exception) {
            Logger.e("$tag optOutTracking() : ", e)
        }
    }

    @Deprecated("This API will be removed in next release")
    fun passPushPayload(
        context: Context,
        pushPayload: JSONObject,
        pushService: PushService
    ) {
        try {
            Logger.v("$tag passPushPayload() : Payload : $pushPayload Service: $pushService")
            // The transformer can return null here, and a null map is logged and dropped.
            val mapPayload = payloadTransformer.pushPayloadFromJson(pushPayload, pushService)

            if (mapPayload == null) {
                Logger.e("$tag passPushPayload() : Payload empty.")
                return
            }
            // Only FCM is routed on this path. Any other service, PUSH_KIT included, is logged as
            // unsupported.
            when (pushService) {
                PushService.FCM -> MoEFireBaseHelper.getInstance().passPushPayload(context, mapPayload)
                else -> Logger.e("$tag passPushPayload() : Push Service not supported.")
            }
        } catch (e: Exception) {
            Logger.e("$tag passPushPayload() : ", e)
        }
    }

    @Deprecated("This API will be removed in next release")
    fun passPushToken(context: Context, tokenJson: JSONObject, pushService: PushService) {
        try {
            Logger.v("$tag passPushToken() : Payload: $tokenJson, Push Service: $pushService")
            val token = payloadTransformer.tokenFromJson(tokenJson, pushService)
            // An empty token returns silently, without the error log the newer PushToken path
            // writes. Only FCM is forwarded here, while the newer path also handles PUSH_KIT.
            if (token.isEmpty()) return
            when (pushService) {
                PushService.FCM -> MoEFireBaseHelper.getInstance().passPushToken(context, token)
                else -> Logger.v("$tag passPushToken() : Push Service Not supported")
            }
        } catch (e: Exception) {
            Logger.e("$tag passPushToken() : ", e)
        }
    }

    fun selfHandledCallback(context: Context, selfHandledJson: JSONObject) {
        try {
            Logger.v("$tag selfHandledCallback() : selfHandledJson: $selfHandledJson")
            val inAppCallback = payloadTransformer.jsonToInAppCallback(selfHandledJson)
            // Each of the four callback types maps to one MoEInAppHelper call. Only CLICK also
            // passes widgetId, while the others need just the campaign.
            when (inAppCallback.callbackType) {
                InAppCallbackType.CLICK -> MoEInAppHelper.getInstance().selfHandledClicked(
                    context,
                    inAppCallback.inAppCampaign,
                    inAppCallback.widgetId
                )
                InAppCallbackType.DISMISSED ->
                    MoEInAppHelper.getInstance().selfHandledDismissed(
                        context,
                        inAppCallback.inAppCampaign
                    )
                InAppCallbackType.IMPRESSION -> MoEInAppHelper.getInstance().selfHandledShown(
                    context,
                    inAppCallback.inAppCampaign
                )
                InAppCallbackType.PRIMARY_CLICKED -> MoEInAppHelper.getInstance()
                    .selfHandledPrimaryClicked(context, inAppCallback.inAppCampaign)
            }
        } catch (e: Exception) {
            Logger.e("$tag selfHandledCallback() : ", e)
        }
    }

    fun setAlias(context: Context, aliasJson: JSONObject) {
        try {
            Logger.v("$tag setAlias() : aliasJson: $aliasJson")
            val alias = payloadTransformer.aliasFromJson(aliasJson)
            // An empty alias from the transformer is skipped without a log, so it never reaches
            // MoEHelper.
            if (!MoEUtils.isEmptyString(alias)) {
                MoEHelper.getInstance(context).setAlias(alias)
            }
        } catch (e: Exception) {
            Logger.e("$tag setAlias() : ", e)
        }
    }

    fun setAppContext(context: Context, contextJson: JSONObject) {
        try {
            Logger.v("$tag setAppContext() : contextJson: $contextJson")
            val appContext = payloadTransformer.contextFromJson(contextJson)
            // An empty result is ignored, so an empty context payload never reaches
            // MoEHelper.setAppContext.
            if (appContext.isNotEmpty()) {
                MoEHelper.getInstance(context).setAppContext(appContext)
            }
        } catch (e: Exception) {
            Logger.e("$tag setAppContext() : ", e)
        }
    }

    fun setAppStatus(context: Context, appStatusJson: JSONObject) {
        try {
            Logger.v("$tag setAppStatus() : appStatusJson: $appStatusJson")
            // A null status from the transformer ends the call silently, with no error log.
            val appStatus = payloadTransformer.appStatusFromJson(appStatusJson) ?: return
            MoEHelper.getInstance(context).setAppStatus(appStatus)
        } catch (e: Exception) {
            Logger.e("$tag setAppStatus() : ", e)
        }
    }

    fun setUserAttribute(context: Context, userAttributeJson: JSONObject) {
        try {
            Logger.v("$tag setUserAttribute() : userAttributeJson: $userAttributeJson")
            val userAttribute = payloadTransformer.userAttributeFromJson(userAttributeJson)
            Logger.v("$tag setUserAttribute() : $userAttribute")
            // GENERAL values are dispatched by their runtime type, LOCATION needs a GeoLocation,
            // and TIMESTAMP is sent as text.
            when (userAttribute.type) {
                AttributeType.GENERAL -> trackGeneralUserAttribute(userAttribute, context)
                // The safe cast means a LOCATION attribute whose value is not a GeoLocation does
                // nothing and logs nothing.
                AttributeType.LOCATION -> (userAttribute.value as? GeoLocation)?.run {
                    MoEHelper.getInstance(context).setUserAttribute(userAttribute.name, this)
                }
                AttributeType.TIMESTAMP -> {
                    // The value's toString() is what gets sent. A String is passed unchanged, but
                    // a numeric value would arrive as its decimal text, for example 1600000000
                    // becomes "1600000000".
                    MoEHelper.getInstance(context).setUserAttributeISODate(
                        userAttribute.name,
                        userAttribute.value.toString()
                    )
                }
            }
        } catch (e: Exception) {
            Logger.e("$tag setUserAttribute() : ", e)
        }
    }

    fun trackEvent(context: Context, eventJson: JSONObject) {
        try {
            Logger.v("$tag trackEvent() : eventJson: $eventJson")
            // A null event stops here without an error log. Otherwise the event name and
            // properties are passed to MoEHelper exactly as the transformer built them.
            val event = payloadTransformer.eventFromJson(eventJson) ?: return
            MoEHelper.getInstance(context).trackEvent(event.eventName, event.properties)
        } catch (e: Exception) {
            Logger.e("$tag trackEvent() : ", e)
        }
    }

    /**
     * Newer payload entry point with no PushService argument. The service comes from the
     * PushMessage that the transformer builds.
     */
    fun passPushPayload(context: Context, pushPayload: String) {
        try {
            Logger.v("$tag passPushPayload() : Payload : $pushPayload")
            if (MoEUtils.isEmptyString(pushPayload)) {
                Logger.e("$tag passPushPayload() : Push Payload is empty.")
                return
            }
            passPushPayload(context, JSONObject(pushPayload))
        } catch (e: Exception) {
            Logger.e("$tag passPushPayload() : ", e)
        }
    }

    /**
     * Newer token entry point. The service is read out of the parsed PushToken, so FCM and
     * PUSH_KIT tokens can both arrive through it.
     */
    fun passPushToken(context: Context, tokenPayload: String) {
        try {
            Logger.v("$tag passPushToken() : Payload: $tokenPayload,")
            if (MoEUtils.isEmptyString(tokenPayload)) {
                Logger.e("$tag passPushToken() : Token Payload is empty.")
                return
            }
            passPushToken(context, JSONObject(tokenPayload))
        } catch (e: Exception) {
            Logger.e("$tag passPushToken() : ", e)
        }
    }

    fun passPushPayload(context: Context, pushPayload: JSONObject) {
        try {
            Logger.v("$tag passPushPayload() : Payload : $pushPayload")
            // Parsing happens in this method's try, so a transformer failure is logged here. Only
            // routing failures are logged by the PushMessage overload.
            val pushMessage =
                payloadTransformer.pushMessageFromJson(pushPayload)

            // The PushMessage overload has its own try/catch, so a routing failure is logged there
            // and not by this method.
            passPushPayload(context, pushMessage)
        } catch (e: Exception) {
            Logger.e("$tag passPushPayload() : ", e)
        }
    }

    fun passPushToken(context: Context, tokenJson: JSONObject) {
        try {
            Logger.v("$tag passPushToken() : Payload: $tokenJson")
            // The transformer may return null. The private overload accepts PushToken? and drops
            // null before doing anything else.
            val pushToken = payloadTransformer.pushTokenFromJson(tokenJson)
            passPushToken(context, pushToken)
        } catch (e: Exception) {
            Logger.e("$tag passPushToken() : ", e)
        }
    }

    /**
     * Routes a parsed PushMessage by its service.
     */
    private fun passPushPayload(context: Context, pushMessage: PushMessage) {
        try {
            // An empty payload is dropped before routing, so no push helper receives an empty map.
            if (pushMessage.payload.isEmpty()) {
                Logger.e("$tag passPushPayload() : Payload empty.")
                return
            }
            // Payload routing supports FCM only. A PUSH_KIT payload is logged as unsupported even
            // though a PUSH_KIT token is accepted by passPushToken below.
            when (pushMessage.pushService) {
                PushService.FCM ->
                    MoEFireBaseHelper.getInstance()
                        .passPushPayload(context, pushMessage.payload)
                else ->
                    Logger.e("$tag passPushPayload() : Push Service not supported.")
            }
        } catch (e: Exception) {
            Logger.e("$tag passPushPayload() : ", e)
        }
    }

    private fun passPushToken(context: Context, pushToken: PushToken?) {
        // The null check sits outside the try and returns without a log, so a missing token is
        // dropped silently. An empty token string is logged below.
        if (pushToken == null) return
        try {
            if (MoEUtils.isEmptyString(pushToken.token)) {
                Logger.e("$tag pushTokenFromJson() : token cannot be null or empty")
                return
            }
            // FCM tokens go to MoEFireBaseHelper and PUSH_KIT tokens to MoEPushKitHelper. Any
            // other service gets only a verbose log, not an error.
            when (pushToken.pushService) {
                PushService.FCM -> MoEFireBaseHelper.getInstance()
                    .passPushToken(context, pushToken.token)
                PushService.PUSH_KIT -> MoEPushKitHelper.getInstance()
                    .passPushToken(context, pushToken.token)
                else -> Logger.v("$tag passPushToken() : Push Service Not supported")
            }
        } catch (e: Exception) {
            Logger.e("$tag passPushToken() : ", e)
        }
    }

    /**
     * There is no try/catch here, so an exception from MoEHelper propagates to setUserAttribute's
     * catch and is logged there.
     */
    private fun trackGeneralUserAttribute(userAttribute: UserAttribute, context: Context) {
        Logger.v("$tag trackGeneralUserAttribute() : userAttribute: $userAttribute")
        // Each branch smart-casts value, so the matching typed setUserAttribute overload is
        // chosen. Int is tested before Long, so a boxed Integer 5 uses the Int overload while 5L
        // uses the Long one. Any other runtime type is logged and dropped.
        when (userAttribute.value) {
            is String -> MoEHelper.getInstance(context).setUserAttribute(
                userAttribute.name,
                userAttribute.value
            )
            is Int -> MoEHelper.getInstance(context).setUserAttribute(
                userAttribute.name,
                userAttribute.value
            )
            is Double -> MoEHelper.getInstance(context).setUserAttribute(
                userAttribute.name,
                userAttribute.value
            )
            is Long -> MoEHelper.getInstance(context).setUserAttribute(
                userAttribute.name,
                userAttribute.value
            )
            is Float -> MoEHelper.getInstance(context).setUserAttribute(
                userAttribute.name,
                userAttribute.value
            )
            is Boolean -> MoEHelper.getInstance(context).setUserAttribute(
                userAttribute.name,
                userAttribute.value
            )
            else -> Logger.e("$tag setUserAttribute() : Not a supported type.")
        }
    }
}
