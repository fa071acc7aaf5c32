package com.ironsource.adqualitysdk.sdk.bridge;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.ogury.sdk.Ogury;

import io.presage.Presage;
import io.presage.common.AdConfig;
import io.presage.common.PresageSdk;
import io.presage.common.network.models.RewardItem;
import io.presage.interstitial.InterstitialActivity;
import io.presage.interstitial.PresageInterstitial;
import io.presage.interstitial.PresageInterstitialCallback;
import io.presage.interstitial.optinvideo.PresageOptinVideo;
import io.presage.interstitial.optinvideo.PresageOptinVideoCallback;

import java.lang.reflect.Method;
import java.util.HashMap;

public final class PresageAdapter extends BaseAdapter {

    public static final String interstitialFactoryKey = StringFog.decrypt("", "");
    public static final String interstitialFactoryAltKey = StringFog.decrypt("", "");
    public static final String ogurySdkKey = StringFog.decrypt("", "");
    public static final String interstitialActivityKey = StringFog.decrypt("", "");
    public static final String interstitialActivityAltKey = StringFog.decrypt("", "");
    public static final String uiInterstitialActivityKey = StringFog.decrypt("", "");
    public static final String uiInterstitialActivityAltKey = StringFog.decrypt("", "");
    public static final String oguryKey = StringFog.decrypt("", "");
    public static final String presageKey = StringFog.decrypt("", "");
    public static final String presageSdkClassKey = StringFog.decrypt("", "");
    public static final String presageInterstitialKey = StringFog.decrypt("", "");
    public static final String interstitialCallbackKey = StringFog.decrypt("", "");
    public static final String optinVideoKey = StringFog.decrypt("", "");
    public static final String optinVideoCallbackKey = StringFog.decrypt("", "");
    public static final String rewardItemKey = StringFog.decrypt("", "");
    public static final String adConfigKey = StringFog.decrypt("", "");

    public PresageAdapter(String adapter) {
        super(adapter);
    }

    @Override
    public final String getVersion() {
        String fullVersion = readSdkVersion();
        String version = null;
        if (fullVersion != null) {
            String[] components = fullVersion.split(StringFog.decrypt("", ""));
            version = components[0];
        }
        return version;
    }

    @Override
    public final HashMap getFactories() {
        HashMap factories = new HashMap();
        factories.put(interstitialFactoryKey, new InterstitialFactory(this));
        factories.put(interstitialFactoryAltKey, new InterstitialFactoryAlt(this));
        factories.put(ogurySdkKey, new OptinVideoFactory(this));
        return factories;
    }

    @Override
    public final Class findClass(String name) {
        Class clazz;
        if (name.equals(interstitialActivityKey) || name.equals(interstitialActivityAltKey)) {
            clazz = InterstitialActivity.class;
        } else if (name.equals(presageKey)) {
            clazz = Presage.class;
        } else if (name.equals(presageSdkClassKey)) {
            clazz = PresageSdk.class;
        } else if (name.equals(oguryKey)) {
            clazz = Ogury.class;
        } else if (name.equals(presageInterstitialKey)) {
            clazz = PresageInterstitial.class;
        } else if (name.equals(interstitialCallbackKey)) {
            clazz = PresageInterstitialCallback.class;
        } else if (name.equals(uiInterstitialActivityKey) || name.equals(uiInterstitialActivityAltKey)) {
            clazz = io.presage.interstitial.ui.InterstitialActivity.class;
        } else if (name.equals(optinVideoKey)) {
            clazz = PresageOptinVideo.class;
        } else if (name.equals(optinVideoCallbackKey)) {
            clazz = PresageOptinVideoCallback.class;
        } else if (name.equals(rewardItemKey)) {
            clazz = RewardItem.class;
        } else if (name.equals(adConfigKey)) {
            clazz = AdConfig.class;
        } else {
            clazz = null;
        }
        return clazz;
    }

    @Override
    public final String readSdkVersion() {
        String version = null;
        try {
            Class clazz = Class.forName(StringFog.decrypt("", ""));
            Method versionMethod = clazz.getMethod(StringFog.decrypt("", ""));
            version = (String) versionMethod.invoke(null);
        } catch (Exception e) {
            try {
                version = PresageSdk.getAdsSdkVersion();
            } catch (Exception ignored) {
            } catch (Throwable ignored) {
            }
        }

        return version;
    }
}
