/*
 * An attribute's name, its value as it was typed when read, and that type.
 */
package com.moengage.plugin.base.model

data class UserAttribute(val name: String, val value: Any, val type: AttributeType)
