// Stand-in for the Samsung Accessory SDK (not served by any registry here): only the members this
// app calls. A service connection to a peer agent; apps extend it.
package com.samsung.android.sdk.accessory;

public abstract class SASocket {

    protected SASocket(String name) {
    }

    public abstract void onReceive(int channelId, byte[] data);

    public abstract void onError(int channelId, String errorMessage, int errorCode);

    public abstract void onServiceConnectionLost(int reason);
}
