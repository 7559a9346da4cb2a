/*
 * Each method reads one job's payload into a model or SDK value and holds no state, so one
 * instance serves every call; CallbackHelper uses campaignToJson for the events it emits. Required
 * keys are read with get calls, which throw, while optional keys go through opt calls or isNull
 * checks and become null, an empty value or -1.
 */
package com.moengage.plugin.base

import com.moe.pushlibrary.models.GeoLocation
import com.moengage.core.AppStatus
import com.moengage.inapp.InAppCampaign
import com.moengage.plugin.base.model.AttributeType
import com.moengage.plugin.base.model.Event
import com.moengage.plugin.base.model.InAppCallback
import com.moengage.plugin.base.model.InAppCallbackType
import com.moengage.plugin.base.model.OptOutMeta
import com.moengage.plugin.base.model.OptOutType
import com.moengage.plugin.base.model.PushMessage
import com.moengage.plugin.base.model.PushService
import com.moengage.plugin.base.model.PushToken
import com.moengage.plugin.base.model.UserAttribute

import org.json.JSONObject

/**
 * Turns the framework's JSON payloads into models and SDK types, and campaigns back into JSON.
 * Enum values are matched by name ignoring case; an unknown name or a missing required key throws,
 * and the caller's catch logs it.
 */
class PayloadTransformer {

    /**
     * Both keys are required: {"type": "push", "state": true} gives PUSH and true, while "email"
     * throws from valueOf.
     */
    fun optOutMetaFromJson(optOutJson: JSONObject): OptOutMeta {
        return OptOutMeta(
            OptOutType.valueOf(optOutJson.getString("type").uppercase()),
            optOutJson.getBoolean("state")
        )
    }

    /**
     * The deprecated push payload is the payload object itself. No entries gives null.
     */
    fun pushPayloadFromJson(pushPayload: JSONObject, pushService: PushService): Map<String, String>? {
        // ifEmpty turns {} into null, and {"title": "Hey"} gives a one-entry map.
        return jsonToMap(pushPayload).ifEmpty { null }
    }

    fun tokenFromJson(tokenJson: JSONObject, pushService: PushService): String {
        // An absent token does not throw here, because optString returns its fallback, unlike
        // pushTokenFromJson, which returns null.
        return tokenJson.optString("token", "")
    }

    fun jsonToInAppCallback(selfHandledJson: JSONObject): InAppCallback {
        // The campaign object and its three keys are required. The type is upper-cased, so
        // "primary_clicked" gives PRIMARY_CLICKED, and widgetId becomes -1 when absent.
        val campaignJson = selfHandledJson.getJSONObject("campaign")
        return InAppCallback(
            InAppCallbackType.valueOf(selfHandledJson.getString("type").uppercase()),
            InAppCampaign(
                campaignJson.getString("campaignId"),
                campaignJson.getString("campaignName"),
                campaignJson.getString("payload")
            ),
            selfHandledJson.optInt("widgetId", -1)
        )
    }

    /**
     * The campaign as the framework reads it, or an empty object when there is none.
     */
    fun campaignToJson(campaign: InAppCampaign?): JSONObject {
        if (campaign == null) return JSONObject()
        // These keys match those jsonToInAppCallback reads, so a campaign sent out can come back
        // unchanged in a callback payload.
        return JSONObject()
            .put("campaignId", campaign.campaignId)
            .put("campaignName", campaign.campaignName)
            .put("payload", campaign.payload)
    }

    fun aliasFromJson(aliasJson: JSONObject): String? {
        // isNull is true for an absent key and for JSON null, so both give null.
        return if (aliasJson.isNull("alias")) null else aliasJson.getString("alias")
    }

    fun contextFromJson(contextJson: JSONObject): List<String> {
        // An absent key, or a value that is not an array, gives an empty list; {"contexts":
        // ["home", "cart"]} gives home and cart in that order.
        val contexts = contextJson.optJSONArray("contexts") ?: return emptyList()
        return (0 until contexts.length()).map { contexts.getString(it) }
    }

    fun appStatusFromJson(appStatusJson: JSONObject): AppStatus? {
        // Absent or null gives null, and "update" upper-cases to UPDATE.
        if (appStatusJson.isNull("appStatus")) return null
        return AppStatus.valueOf(appStatusJson.getString("appStatus").uppercase())
    }

    /**
     * A general value keeps the type org.json gives it, a location value becomes a GeoLocation and
     * a timestamp value stays its ISO text. A missing type means general.
     */
    fun userAttributeFromJson(userAttributeJson: JSONObject): UserAttribute {
        // The type is read first because it decides how value is read.
        val type = if (userAttributeJson.isNull("type")) AttributeType.GENERAL
        else AttributeType.valueOf(userAttributeJson.getString("type").uppercase())
        val value: Any = when (type) {
            // get keeps org.json's number type: 31 stays Int, 4102444800000 is too big for Int and
            // becomes Long, 1.5 is Double and true is Boolean.
            AttributeType.GENERAL -> userAttributeJson.get("value")
            // The value must be an object holding both coordinates, else getJSONObject or
            // getDouble throws.
            AttributeType.LOCATION -> userAttributeJson.getJSONObject("value").run {
                GeoLocation(getDouble("latitude"), getDouble("longitude"))
            }
            AttributeType.TIMESTAMP -> userAttributeJson.getString("value")
        }
        // name is required but read last, so a payload without it throws only after its value has
        // been read.
        return UserAttribute(userAttributeJson.getString("name"), value, type)
    }

    /**
     * No or an empty event name gives null. Missing properties are an empty object.
     */
    fun eventFromJson(eventJson: JSONObject): Event? {
        val eventName = if (eventJson.isNull("eventName")) null else eventJson.getString("eventName")
        // isNullOrBlank also rejects whitespace-only names such as " ".
        if (eventName.isNullOrBlank()) return null
        // optJSONObject gives null both for an absent key and for a value that is not an object,
        // so both cases become an empty properties object.
        return Event(eventName, eventJson.optJSONObject("properties") ?: JSONObject())
    }

    /**
     * A missing payload is an empty map.
     */
    fun pushMessageFromJson(pushPayload: JSONObject): PushMessage {
        return PushMessage(
            jsonToMap(pushPayload.optJSONObject("payload") ?: JSONObject()),
            PushService.valueOf(pushPayload.getString("service").uppercase())
        )
    }

    /**
     * A missing token or service gives null.
     */
    fun pushTokenFromJson(tokenJson: JSONObject): PushToken? {
        // Both keys must be present and non-null. The service is then upper-cased, so "push_kit"
        // gives PUSH_KIT and "apns" throws.
        if (tokenJson.isNull("token") || tokenJson.isNull("service")) return null
        return PushToken(
            tokenJson.getString("token"),
            PushService.valueOf(tokenJson.getString("service").uppercase())
        )
    }

    private fun jsonToMap(json: JSONObject): Map<String, String> {
        // Every key becomes an entry holding getString's text, and an empty object gives an empty
        // map.
        return json.keys().asSequence().associateWith { json.getString(it) }
    }
}
