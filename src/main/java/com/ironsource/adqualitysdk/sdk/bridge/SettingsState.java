/*
 * Holds settings in public mutable fields that callers set directly, then build() copies every
 * field into a new instance. In the copy, both lists are unmodifiable copies, so later changes
 * made through the original never reach it.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The settings collected by the settings command; build() gives a snapshot whose lists can no
 * longer change.
 */
public final class SettingsState {
    public int keepBlockingTime;
    public List httpsUrls;
    public int allowedStart;
    public boolean enableSwipe;
    public Class adapterClass;
    /**
     * The reference is final, but the builder's list can still change; only the copy made by
     * build() is read-only.
     */
    public final List<Class> extraClasses;
    public int interstitialSkipTextSize;
    public boolean enableLandscape;
    public int landscapeOrientation;
    public int gravityCloseButton;

    public SettingsState() {
        this(new ArrayList<Class>());
    }

    private SettingsState(List<Class> extraClasses) {
        this.extraClasses = extraClasses;
    }

    public SettingsState build() {
        // Copied before wrapping, so later additions to this list do not show in the snapshot.
        SettingsState state = new SettingsState(Collections.unmodifiableList(new ArrayList<Class>(extraClasses)));
        state.keepBlockingTime = keepBlockingTime;
        // Null stays null; any other list is copied and wrapped the same way.
        state.httpsUrls = httpsUrls == null ? null : Collections.unmodifiableList(new ArrayList(httpsUrls));
        state.allowedStart = allowedStart;
        state.enableSwipe = enableSwipe;
        state.adapterClass = adapterClass;
        state.interstitialSkipTextSize = interstitialSkipTextSize;
        state.enableLandscape = enableLandscape;
        state.landscapeOrientation = landscapeOrientation;
        state.gravityCloseButton = gravityCloseButton;
        return state;
    }
}
