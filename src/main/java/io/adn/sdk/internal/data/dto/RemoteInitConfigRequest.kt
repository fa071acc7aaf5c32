/*
 * Defines the two shapes of the init config body. The caller picks one, and RemoteDataSource
 * encodes it with that subtype's own serializer, so the JSON carries only its fields.
 */
package io.adn.sdk.internal.data.dto

import kotlinx.serialization.Serializable

/**
 * Body of the init config request; device and advertising identifiers only travel with consent.
 */
@Serializable
internal sealed class RemoteInitConfigRequest {

    /**
     * Adds the OS version, manufacturer and model, plus the two ids, which may still be null.
     */
    @Serializable
    data class WithConsent(
        val packageName: String,
        val sdkVersion: String,
        val appVersion: String,
        val platform: String,
        val hasUserConsent: Boolean,
        val doNotSell: Boolean,
        val osVersion: String,
        val deviceManufacturer: String,
        val deviceModel: String,
        val advertisingId: String?,
        val appSetId: String?,
    ) : RemoteInitConfigRequest()

    @Serializable
    data class WithoutConsent(
        val packageName: String,
        val sdkVersion: String,
        val appVersion: String,
        val platform: String,
        val hasUserConsent: Boolean,
        val doNotSell: Boolean,
    ) : RemoteInitConfigRequest()
}
