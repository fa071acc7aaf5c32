/*
 * Holds the protobufBase64 string together with a list of error messages.
 */
package adn.analytics

data class ProtoConversionResult(
    val protobufBase64: String,
    val errors: List<String>
)
