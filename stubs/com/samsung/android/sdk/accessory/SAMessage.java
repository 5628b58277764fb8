// Stand-in for the Samsung Accessory SDK (not served by any registry here): only the members this
// app calls. Short messages to a peer agent. With no accessory connected, send fails with
// an IOException.
package com.samsung.android.sdk.accessory;

import java.io.IOException;

public abstract class SAMessage {

    protected SAMessage(SAAgent agent) {
    }

    public int send(SAPeerAgent peerAgent, byte[] data) throws IOException {
        throw new IOException("No accessory connected");
    }

    protected abstract void onReceive(SAPeerAgent peerAgent, byte[] data);

    protected abstract void onSent(SAPeerAgent peerAgent, int id);

    protected abstract void onError(SAPeerAgent peerAgent, int id, int errorCode);
}
