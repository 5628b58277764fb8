package soldarix.com.soldarix_android.Services;

import com.samsung.android.sdk.accessory.SASocket;

/**
 * What ConsumerService hands on from a Samsung watch file transfer: the listener it reports
 * transfer events to, and the socket class of its watch connection.
 */
public class FileTransferReceiver {

    /**
     * Told about file transfers from the watch. onTransferRequested must answer through
     * ConsumerService.respondToFileRequest.
     */
    public interface TransferListener {
        void onTransferRequested(int transactionId, String fileName);

        void onProgressChanged(int progress);

        void onTransferCompleted();

        void onTransferFailed();
    }

    /** The connection to the watch's provider agent. */
    public static class ReceiverSocket extends SASocket {
        public ReceiverSocket() {
            super(ReceiverSocket.class.getName());
        }

        @Override
        public void onReceive(int channelId, byte[] data) {
        }

        @Override
        public void onError(int channelId, String errorMessage, int errorCode) {
        }

        @Override
        public void onServiceConnectionLost(int reason) {
        }
    }
}
