package com.ironsource.adqualitysdk.sdk.bridge;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.HashMap;

public final class PlacementLoadTask extends BaseTask {

    public final LoadContext loadContext;
    public final String placementId;

    public PlacementLoadTask(LoadContext loadContext, String placementId) {
        this.loadContext = loadContext;
        this.placementId = placementId;
    }

    @Override
    public final void run() {
        if (!loadContext.baseAdapter.loaded.get()) {
            Logger.log(StringFog.decrypt("", ""), StringFog.decrypt("", "") + placementId);
            try {
                loadContext.baseAdapter.load(loadContext.context, loadContext.unitId, placementId, loadContext.unitDisplayType, loadContext.params);
            } catch (Throwable t) {
                LoadCallback loadCallback = loadContext.baseAdapter.loadCallback;
                if (loadCallback != null) {
                    TaskExecutor.execute(new CallbackTask(loadCallback, placementId, FailureReason.LOAD_FAILED));
                }

                HashMap extras = ExtrasMap.extrasOf(loadContext.baseAdapter);
                String unitId = loadContext.unitId;
                // record the root cause of the failure under the unit id
                Throwable throwable = t;
                do {
                    Throwable temp = throwable.getCause();
                    if (temp == null) {
                        break;
                    }
                    throwable = temp;
                } while (true);
                extras.put(unitId, throwable.toString());

                CrashReporter.report(
                        StringFog.decrypt("", ""),
                        StringFog.decrypt("", "") + placementId,
                        t,
                        true,
                        true,
                        true
                );
            }
        }
    }
}
