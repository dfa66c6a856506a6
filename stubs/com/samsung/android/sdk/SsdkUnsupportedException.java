// Stand-in for Samsung's mobile SDK (device-specific, not served): thrown where the device is not
// a Samsung.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
    public SsdkUnsupportedException(String message) {
        super(message);
    }

    /** The stand-in's device check: the SDK runs only where Build.MANUFACTURER is "samsung". */
    public static void checkDevice() throws SsdkUnsupportedException {
        if (!"samsung".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            throw new SsdkUnsupportedException(android.os.Build.MANUFACTURER + " is not supported");
        }
    }
}
