package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.ArrayList;

/**
 * Reads command arguments by position.
 */
public final class CommandArgs {

    private CommandArgs() {
    }

    /**
     * Returns the argument at index as the given type; a missing argument throws
     * IndexOutOfBoundsException and one of another type ClassCastException.
     */
    public static Object arg(ArrayList args, int index, Class type) {
        // Class.cast lets null through, so a null argument comes back as null for any type.
        return type.cast(args.get(index));
    }
}
