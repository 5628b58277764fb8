// Stand-in for the Samsung Accessory SDK (not served by any registry here): only the members this
// app calls. Thrown when the SDK cannot run on this device; getType() says why (0 vendor,
// 1 device not supported, 2 library not installed, 3 update required, 4 update recommended).
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

    private final int type;

    public SsdkUnsupportedException(String message, int type) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
