// Stand-in for the Samsung Accessory SDK (not served by any registry here): only the members this
// app calls. The service side of an accessory connection. A peer search reports the watches that
// the host side has put in PEERS (none unless one is).
package com.samsung.android.sdk.accessory;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class SAAgent extends Service {

    public static final int PEER_AGENT_FOUND = 0;
    public static final int FINDPEER_DEVICE_NOT_CONNECTED = 1793;

    /** The peer agents in reach, as the host side puts them there. */
    public static final List<SAPeerAgent> PEERS = new ArrayList<>();

    private final String name;

    protected SAAgent(String name) {
        this.name = name;
    }

    /** Looks for peers; the answer comes to onFindPeerAgentsResponse on the main thread. */
    protected void findPeerAgents() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (PEERS.isEmpty()) {
                    onFindPeerAgentsResponse(null, FINDPEER_DEVICE_NOT_CONNECTED);
                } else {
                    onFindPeerAgentsResponse(PEERS.toArray(new SAPeerAgent[0]), PEER_AGENT_FOUND);
                }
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
