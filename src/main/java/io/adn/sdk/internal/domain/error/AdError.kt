package io.adn.sdk.internal.domain.error

/**
 * What went wrong, as reported to diagnostics and listeners.
 */
internal enum class AdError {
    /**
     * Each name is also the default exception message, so renaming an entry changes reported text.
     */
    AssetRenderingError,
    AssetDownloadError,
    AdRenderingError,
    AssetPreloadError,
    ProtoFieldConversionError,
    NoCompanionCreativesError,
    InitApiCallFailure,
    NoFillError,
    BidResponseParsingError,
    VastParsingError,
    NetworkError,
    AdNotLoadedError,
    NotInitializedError,
    UnknownError,
}
