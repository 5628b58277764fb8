// Stand-in for the Samsung Accessory SDK (not served by any registry here): only the members this
// app calls. A remote agent (on the watch) that a peer search found.
package com.samsung.android.sdk.accessory;

public class SAPeerAgent {

    private final String peerId;

    SAPeerAgent(String peerId) {
        this.peerId = peerId;
    }

    public String getPeerId() {
        return peerId;
    }
}
