// Stand-in for the Samsung Accessory SDK (not served by any registry here): only the members this
// app calls. File transfers from a peer agent. No watch exists here, so no transfer is ever
// offered, and answering one (receive/reject) has nothing to act on.
package com.samsung.android.sdk.accessoryfiletransfer;

import com.samsung.android.sdk.accessory.SAAgent;

public class SAFileTransfer {

    public SAFileTransfer(SAAgent agent, EventListener listener) {
    }

    public void receive(int transactionId, String path) {
    }

    public void reject(int transactionId) {
    }

    public interface EventListener {

        void onTransferRequested(int transactionId, String fileName);

        void onProgressChanged(int transactionId, int progress);

        void onCancelAllCompleted(int errorCode);

        void onTransferCompleted(int transactionId, String fileName, int errorCode);
    }
}
