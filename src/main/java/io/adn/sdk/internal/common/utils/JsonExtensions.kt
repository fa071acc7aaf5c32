package io.adn.sdk.internal.common.utils

import org.json.JSONObject

/**
 * Copies every key of [other] into this object, replacing values of the same name, and returns
 * this object.
 */
internal infix fun JSONObject.mergeWith(other: JSONObject): JSONObject = apply {
    // JSONObject.NULL values are copied as NULL, and a shared key takes other's value.
    other.keys().forEach { key -> put(key, other.get(key)) }
}

/**
 * Writes [value] under [key] only when it is not null.
 */
internal fun JSONObject.putIfNotNull(key: String, value: Any?): JSONObject = apply {
    // JSONObject.NULL is not Kotlin null, so it is written.
    if (value != null) put(key, value)
}
