package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * Context handed to commands for resolving values; the settings command does not read it.
 */
public final class ResolverContext {
}
