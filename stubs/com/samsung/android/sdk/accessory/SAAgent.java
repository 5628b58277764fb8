// Stand-in for the Samsung Accessory SDK (not served by any registry here): only the members this
// app calls. The service side of an accessory connection. No watch exists here, so a peer
// search always reports that no device is connected.
package com.samsung.android.sdk.accessory;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;

public abstract class SAAgent extends Service {

    public static final int FINDPEER_DEVICE_NOT_CONNECTED = 1793;

    private final String name;

    protected SAAgent(String name) {
        this.name = name;
    }

    /** Looks for peers; the answer comes to onFindPeerAgentsResponse on the main thread. */
    protected void findPeerAgents() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onFindPeerAgentsResponse(null, FINDPEER_DEVICE_NOT_CONNECTED);
            }
        });
    }

    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
    }

    protected void onPeerAgentsUpdated(SAPeerAgent[] peerAgents, int result) {
    }

    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
    }

    protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode) {
    }
}
