// Stand-in for Samsung's motion SDK (device-specific, not served). initialize succeeds only on a
// Samsung device; call motion (0), pedometer (1) and its up/down steps (2) are then enabled.
package com.samsung.android.sdk.motion;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Smotion {
    private boolean initialized;

    public void initialize(Context context) throws SsdkUnsupportedException {
        SsdkUnsupportedException.checkDevice();
        initialized = true;
    }

    public boolean isFeatureEnabled(int type) {
        return initialized && type >= 0 && type <= 2;
    }
}
