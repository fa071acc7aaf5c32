package com.ironsource.adqualitysdk.sdk.bridge;

import com.fyber.inneractive.sdk.config.enums.UnitDisplayType;
import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;

public final class UnitDisplayTypeMapper implements UnitTypeResolver {

    public final Delegate delegate;

    public UnitDisplayTypeMapper(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object map(ArrayList context, ResolverContext resolver) {
        String type = (String) context.get(0);
        if (type.equals(StringFog.decrypt("", ""))) {
            return UnitDisplayType.DEFAULT;
        }
        if (type.equals(StringFog.decrypt("", ""))) {
            return UnitDisplayType.SQUARE;
        }
        if (type.equals(StringFog.decrypt("", ""))) {
            return UnitDisplayType.INTERSTITIAL;
        }
        if (type.equals(StringFog.decrypt("", ""))) {
            return UnitDisplayType.VERTICAL;
        }
        if (type.equals(StringFog.decrypt("", ""))) {
            return UnitDisplayType.LANDSCAPE;
        }
        if (type.equals(StringFog.decrypt("", ""))) {
            return UnitDisplayType.MRECT;
        }
        if (type.equals(StringFog.decrypt("", ""))) {
            return UnitDisplayType.REWARDED;
        }
        if (type.equals(StringFog.decrypt("", ""))) {
            return UnitDisplayType.BANNER;
        }
        return null;
    }
}
