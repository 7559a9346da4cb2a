/*
 * The ways userAttributeFromJson reads a value: as given, as a location, or as ISO text.
 */
package com.moengage.plugin.base.model

enum class AttributeType {
    GENERAL,
    LOCATION,
    TIMESTAMP
}
