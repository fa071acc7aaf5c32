package adn.analytics

import android.util.Base64
import com.google.protobuf.CodedOutputStream
import java.io.ByteArrayOutputStream
import org.json.JSONArray
import org.json.JSONObject

/**
 * Encodes the bid token JSON as one protobuf message and returns it Base64 encoded (no line
 * breaks).
 *
 * Field numbers: a top-level key is mapped through [FeatureKey.fromKey] and takes the number
 * `ordinal + 1` of its entry, so the order of the [FeatureKey] entries is part of the wire format
 * (append new entries at the end). A JSONObject value, such as each object of
 * `last_x_assets_downloads_info`, is a nested message numbered by [DOWNLOAD_INFO_FIELDS]: date 1,
 * download_success 2, downloaded_size 3, download_duration 4.
 *
 * Wire types follow the JSON value: Boolean and Int/Long as varint (bool/int64), Float/Double as
 * fixed64 (double), String as length-delimited (string), JSONObject as a nested message, and a
 * JSONArray as the same field repeated once per element. A key that has no number, and a value of
 * any other type (null included), is left out and named in [ProtoConversionResult.errors]; nothing
 * is thrown.
 */
class AdnDataConverter {

    fun convertToProto(jsonData: JSONObject): ProtoConversionResult {
        val errors = mutableListOf<String>()
        // Numbering starts at ordinal + 1 because protobuf field numbers start at 1 and 0 is
        // invalid.
        val bytes = encodeMessage(jsonData, errors) { key -> FeatureKey.fromKey(key)?.let { it.ordinal + 1 } }
        return ProtoConversionResult(
            protobufBase64 = Base64.encodeToString(bytes, Base64.NO_WRAP),
            errors = errors,
        )
    }

    private fun encodeMessage(
        json: JSONObject,
        errors: MutableList<String>,
        fieldNumber: (String) -> Int?,
    ): ByteArray {
        val buffer = ByteArrayOutputStream()
        val output = CodedOutputStream.newInstance(buffer)
        // Fields go out in the JSONObject's key order, which protobuf decoding does not depend on.
        json.keys().forEach { key ->
            val number = fieldNumber(key)
            if (number == null) {
                errors += "Unknown key '$key'"
                return@forEach
            }
            val value = json.opt(key)
            // An empty array writes nothing and reports nothing. An array inside an array reaches
            // writeValue and is reported as an error.
            if (value is JSONArray) {
                for (i in 0 until value.length()) {
                    writeValue(output, number, key, value.opt(i), errors)
                }
            } else {
                writeValue(output, number, key, value, errors)
            }
        }
        // CodedOutputStream buffers internally, so it must be flushed before buffer is read.
        output.flush()
        return buffer.toByteArray()
    }

    private fun writeValue(
        output: CodedOutputStream,
        number: Int,
        key: String,
        value: Any?,
        errors: MutableList<String>,
    ) {
        // JSONObject.NULL falls to the error branch. A negative Int as int64 takes 10 bytes.
        when (value) {
            is Boolean -> output.writeBool(number, value)
            is Int, is Long -> output.writeInt64(number, (value as Number).toLong())
            is Float, is Double -> output.writeDouble(number, (value as Number).toDouble())
            is String -> output.writeString(number, value)
            is JSONObject -> output.writeByteArray(
                number,
                encodeMessage(value, errors) { nestedKey -> DOWNLOAD_INFO_FIELDS.indexOf(nestedKey).takeIf { it >= 0 }?.plus(1) },
            )
            else -> errors += "Cannot encode '$key': $value"
        }
    }

    private companion object {
        /** Field names of a nested download-info message, numbered from 1 in this order. */
        val DOWNLOAD_INFO_FIELDS = listOf("date", "download_success", "downloaded_size", "download_duration")
    }
}
