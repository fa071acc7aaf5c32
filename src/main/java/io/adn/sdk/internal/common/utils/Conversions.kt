/*
 * Extension helpers that convert JSON, strings, byte arrays, numbers and booleans; toMD5 relies on
 * toHex for its uppercase hex text.
 */
package io.adn.sdk.internal.common.utils

import android.util.Base64
import java.security.MessageDigest
import java.util.UUID
import org.json.JSONObject

/**
 * NO_WRAP keeps the Base64 output on a single line without newline breaks.
 */
internal fun JSONObject.toBase64(): String = Base64.encodeToString(this.toString().toByteArray(), Base64.NO_WRAP)

internal fun randomUUID() = UUID.randomUUID().toString()
internal fun String.toMD5() = MessageDigest.getInstance("MD5").apply {
    update(toByteArray())
}.digest().toHex()

/**
 * "42" gives 42, while "4.2", a Long or null give null.
 */
internal fun Any?.asIntOrNull(): Int? = when (this) {
    is Int -> this
    is String -> this.toIntOrNull()
    else -> null
}
/**
 * Divides by 1024 × 1024, then rounds to two decimals: 1,500,000 bytes gives 1.4305… and then
 * 1.43.
 */
internal fun Long.toMegabytes(): Double = kotlin.math.round((this / 1048576.0) * 100) / 100
internal fun Boolean.toInt() = if (this) 1 else 0

internal const val SECOND_MILLIS = 1_000L // 1 second
private val HEX_ARRAY = "0123456789ABCDEF".toCharArray()

internal fun ByteArray.toHex(): String {
    val hexChars = CharArray(size * 2)
    for (j in indices) {
        // Masking with 0xFF maps a negative byte such as -1 to 255, so both nibble indexes stay
        // within 0..15 and -1 becomes "FF".
        val v = this[j].toInt() and 0xFF
        hexChars[j * 2] = HEX_ARRAY[v ushr 4]
        hexChars[j * 2 + 1] = HEX_ARRAY[v and 0x0F]
    }
    return String(hexChars)
}
