// Stand-in for the TinkerPatch SDK's TinkerPatchApplicationLike.
package com.tinkerpatch.sdk.loader;

import com.tencent.tinker.loader.app.ApplicationLike;

public class TinkerPatchApplicationLike {
    /** Only Tinker's loader application creates one, and the app does not start through it. */
    public static ApplicationLike getTinkerPatchApplicationLike() {
        return null;
    }
}
