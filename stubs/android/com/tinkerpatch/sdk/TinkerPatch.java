// Stand-in for the TinkerPatch SDK: no patch server here; keeps the app's settings, and no patch is ever applied.
package com.tinkerpatch.sdk;

import com.tencent.tinker.loader.app.ApplicationLike;
import com.tinkerpatch.sdk.tinker.callback.ResultCallBack;

public class TinkerPatch {
    private static TinkerPatch instance;

    private final ApplicationLike applicationLike;
    private boolean rollbackOnScreenOff;
    private boolean restartOnScreenOff;
    private int fetchIntervalHours;
    private ResultCallBack resultCallBack;
    private boolean polling;

    private TinkerPatch(ApplicationLike applicationLike) {
        this.applicationLike = applicationLike;
    }

    public static TinkerPatch init(ApplicationLike applicationLike) {
        instance = new TinkerPatch(applicationLike);
        return instance;
    }

    public static TinkerPatch with() {
        return instance;
    }

    /** There are no patched native libraries to load. */
    public TinkerPatch reflectPatchLibrary() {
        return this;
    }

    public TinkerPatch setPatchRollbackOnScreenOff(boolean value) {
        rollbackOnScreenOff = value;
        return this;
    }

    public TinkerPatch setPatchRestartOnSrceenOff(boolean value) {
        restartOnScreenOff = value;
        return this;
    }

    public TinkerPatch setFetchPatchIntervalByHours(int hours) {
        fetchIntervalHours = hours;
        return this;
    }

    public TinkerPatch setPatchResultCallback(ResultCallBack callBack) {
        resultCallBack = callBack;
        return this;
    }

    /** Null: no patch has been applied. */
    public Integer getPatchVersion() {
        return null;
    }

    /** There is no patch server to ask, so the result callback is never called. */
    public TinkerPatch fetchPatchUpdateAndPollWithInterval() {
        polling = true;
        return this;
    }
}
