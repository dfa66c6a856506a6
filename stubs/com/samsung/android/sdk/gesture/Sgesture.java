// Stand-in for Samsung's gesture SDK (device-specific, not served). initialize succeeds only on a
// Samsung device; air motion (feature 0) with speed is then enabled. SgestureHand reads a, b, c.
package com.samsung.android.sdk.gesture;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Sgesture {
    /** The device reports the speed of a hand movement. */
    boolean a;
    /** initialize succeeded. */
    boolean b;
    /** The context given to initialize. */
    Context c;

    public void initialize(Context context) throws SsdkUnsupportedException {
        c = context;
        SsdkUnsupportedException.checkDevice();
        b = true;
        a = true;
    }

    public boolean isFeatureEnabled(int type) {
        return b && type == 0;
    }
}
