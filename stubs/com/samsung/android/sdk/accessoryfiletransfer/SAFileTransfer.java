// Stand-in for the Samsung Accessory SDK (not served by any registry here): only the members this
// app calls. File transfers from a peer agent. The host side offers a file of the watch with
// offer(path): the newest transfer object hears onTransferRequested; receive copies the file to
// the path given and reports onTransferCompleted (error code 0, or 1 when it could not be copied).
package com.samsung.android.sdk.accessoryfiletransfer;

import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.accessory.SAAgent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public class SAFileTransfer {

    private static SAFileTransfer latest;
    private static int lastId = 0;

    private final EventListener listener;
    private final Map<Integer, String> offered = new HashMap<>();

    public SAFileTransfer(SAAgent agent, EventListener listener) {
        this.listener = listener;
        latest = this;
    }

    /** The peer offers the file at path; returns the transaction id. */
    public static int offer(final String path) {
        final SAFileTransfer transfer = latest;
        final int id = ++lastId;
        transfer.offered.put(id, path);
        post(new Runnable() {
            @Override
            public void run() {
                transfer.listener.onTransferRequested(id, path);
            }
        });
        return id;
    }

    public void receive(final int transactionId, final String path) {
        int error = 0;
        try {
            new File(path).getParentFile().mkdirs();
            Files.copy(new File(offered.remove(transactionId)).toPath(), new File(path).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            error = 1;
        }
        final int errorCode = error;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onTransferCompleted(transactionId, path, errorCode);
            }
        });
    }

    public void reject(int transactionId) {
        offered.remove(transactionId);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public interface EventListener {

        void onTransferRequested(int transactionId, String fileName);

        void onProgressChanged(int transactionId, int progress);

        void onCancelAllCompleted(int errorCode);

        void onTransferCompleted(int transactionId, String fileName, int errorCode);
    }
}
