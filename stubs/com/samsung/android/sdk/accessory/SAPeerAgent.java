// Stand-in for the Samsung Accessory SDK (not served by any registry here): only the members this
// app calls. A remote agent (on the watch). The host side makes one and adds it to SAAgent.PEERS;
// it keeps the messages it is sent, and offers files through SAFileTransfer.offer.
package com.samsung.android.sdk.accessory;

import java.util.ArrayList;
import java.util.List;

public class SAPeerAgent {

    private final String peerId;

    /** The messages this peer has received, as text. */
    public final List<String> received = new ArrayList<>();

    public SAPeerAgent(String peerId) {
        this.peerId = peerId;
    }

    public String getPeerId() {
        return peerId;
    }
}
