// Stand-in for the Samsung Accessory SDK (not served by any registry here): only the members this
// app calls. Short messages to a peer agent: send hands the bytes to the peer (its received list),
// then onSent follows on the main thread. A peer no longer in reach makes send throw.
package com.samsung.android.sdk.accessory;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public abstract class SAMessage {

    private int lastId = 0;

    protected SAMessage(SAAgent agent) {
    }

    public int send(final SAPeerAgent peerAgent, byte[] data) throws IOException {
        if (!SAAgent.PEERS.contains(peerAgent)) {
            throw new IOException("No accessory connected");
        }
        peerAgent.received.add(new String(data));
        final int id = ++lastId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onSent(peerAgent, id);
            }
        });
        return id;
    }

    protected abstract void onReceive(SAPeerAgent peerAgent, byte[] data);

    protected abstract void onSent(SAPeerAgent peerAgent, int id);

    protected abstract void onError(SAPeerAgent peerAgent, int id, int errorCode);
}
