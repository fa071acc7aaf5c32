package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * Base type of the bridge commands; a command answers the keys it knows through
 * {@link CommandHandler#execute}.
 */
public abstract class BaseCommand {
}
