/*
 * A Samsung Accessory agent that finds a watch peer, sends it text messages and receives the files
 * it offers. onCreate builds the file-transfer callback, initializes the SA and SAft SDKs and
 * creates messageService and fileTransfer, but either can stay null when an initialization fails.
 * Clients bind through LocalBinder, call setListeners and then connect; onFindPeerAgentsResponse
 * stores the peer and reports the watch state to the listener. sendMessage needs both peer and
 * messageService, and respondToFileRequest needs fileTransfer.
 */
package soldarix.com.soldarix_android.Services;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAMessage;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;
import com.samsung.android.sdk.accessoryfiletransfer.SAft;

import soldarix.com.soldarix_android.fragments.WorkoutFragment;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.io.IOException;

public class ConsumerService extends SAAgent {

    /**
     * The peer found by the last successful search; sendMessage returns -1 while it is null, and
     * onDestroy clears it.
     */
    private SAPeerAgent peer = null;
    private SAMessage messageService = null;
    private SAFileTransfer fileTransfer= null;
    private SAFileTransfer.EventListener transferCallback;
    private final IBinder binder = new LocalBinder();
    private Toast toast;
    private FileTransferReceiver.TransferListener receiver=null;
    /**
     * Set through setListeners; peer-search results reach it only when it is non-null.
     */
    WorkoutFragment.WatchStateListener transferListener;
    /**
     * Created with the looper of the thread that constructs the service; onPeerAgentsUpdated posts
     * to it.
     */
    Handler handler=new Handler();
    public ConsumerService() {
        super("HelloMessage(C)");
    }
    private void showToast(final String msg, final int duration) {
        // Cancelling the previous toast means only the newest message stays on screen.
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(getApplicationContext(), msg, duration);
        toast.show();
    }

    /**
     * Returns true when onCreate should stop its setup. Types 0 and 1 stop the service, types 2
     * and 3 only log, and type 4 logs and returns false so setup goes on. Any other type returns
     * true with no action.
     */
    private boolean handleError(SsdkUnsupportedException e) {
        e.printStackTrace();
        int errorCode = e.getType();
        switch (errorCode) {
            case 0:
            case 1:
                stopSelf();
                break;
            case 2:
                NetworkUtils.logWarning("HelloMessage(C)", "You need to install Samsung Accessory SDK to use this application."); // SDK is not installed.
                break;
            case 3:
                NetworkUtils.logWarning("HelloMessage(C)", "You need to update Samsung Accessory SDK to use this application."); // SDK needs update.
                break;
            case 4:
                NetworkUtils.logWarning("HelloMessage(C)", "We recommend that you update your Samsung Accessory SDK before using this application."); // SDK expired.
                return false;
        }
        return true;
    }

    @Override
    protected void onError(SAPeerAgent peerAgent, String message, int code) {
        super.onError(peerAgent, message, code);
    }
    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peers, int result) {
        // Each peer in turn overwrites this.peer, so the last one in the array is kept, and the
        // listener hears true once per peer. Every other result, including 1793 and 1794, reports
        // false.
        if (result == 0 && peers != null) {
            for (SAPeerAgent peer: peers) {
                this.peer=peer;
                if(transferListener!=null)
                    this.transferListener.onWatchStateChanged(true);
            }
        } else if (result == 1793) {
            if(transferListener==null)
                return;
            transferListener.onWatchStateChanged(false);
        } else if (result == 1794) {
            if(transferListener==null)
                return;

            transferListener.onWatchStateChanged(false);
        } else {
            if(transferListener==null)
                return;
            transferListener.onWatchStateChanged(false);
        }
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        NetworkUtils.logInfo("HelloMessage(C)", "onServiceConnectionResponse: result - " + result);
        if (result == 0 && socket != null) {
            FileTransferReceiver.ReceiverSocket myPeerAgent = (FileTransferReceiver.ReceiverSocket) socket;
        }
    }

    @Override
    protected void onPeerAgentsUpdated(SAPeerAgent[] peers, int result) {
        final SAPeerAgent[] peerList = peers;
        handler.post(new Runnable() {
            @Override
            public void run() {
                SAPeerAgent[] updatedPeers = peerList;
            }
        });
    }


    /**
     * Starts the asynchronous peer search; the outcome arrives in onFindPeerAgentsResponse.
     */
    public void connect()
    {
        findPeerAgents();
    }

    /**
     * Does nothing while fileTransfer is null, which happens when setup returned early. Exceptions
     * on the accept path are reported to the receiver as a failed transfer.
     */
    public void respondToFileRequest(int transid, String fileName, boolean bAccept)
    {
        NetworkUtils.log("HelloMessage(C)", "receiving file : transId: " + transid + "bAccept : " + bAccept);

        if(fileTransfer!=null){
            if(bAccept)
                try {

                    // On acceptance the file is received under the given name; progress and
                    // completion then come back through transferCallback.
                    fileTransfer.receive(transid, fileName);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    if(receiver!=null)
                        receiver.onTransferFailed();
                }
            else
                fileTransfer.reject(transid);
        }
    }

    /**
     * Either argument may be null; the request and progress callbacks check for that.
     */
    public void setListeners(FileTransferReceiver.TransferListener receiver, WorkoutFragment.WatchStateListener transferListener) {
        this.receiver=receiver;
        this.transferListener=transferListener;
    }

    public class LocalBinder extends Binder {
        public ConsumerService getService() {
            return ConsumerService.this;
        }
    }

    /**
     * Returns the value from messageService.send on success. It returns -1 when no peer or message
     * service exists, or when send throws IOException or IllegalArgumentException. getBytes uses
     * the platform default charset.
     */
    public int sendMessage(String message) {

        if(peer==null) {
            return -1;
        }
        if(messageService==null) {
            return  -1;
        }
        try {

           return (messageService.send(peer, message.getBytes()));

        } catch (IOException e) {
            e.printStackTrace();

        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();

        }
        return -1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

         // onCancelAllCompleted and onTransferCompleted use receiver without a null check, so
         // setListeners must run before any transfer starts.
         transferCallback = new SAFileTransfer.EventListener() {
            @Override
            public void onTransferRequested(int transactionId, String fileName) {
                NetworkUtils.log("HelloMessage(C)", "onTransferRequested: id- " + transactionId + " file name: " + fileName);

                NetworkUtils.log("HelloMessage(C)", "Activity is up");
                if(receiver!=null)
                    receiver.onTransferRequested(transactionId, fileName);
            }

            @Override
            public void onProgressChanged(int transactionId, int progressRatio) {
                NetworkUtils.log("HelloMessage(C)", "onProgressChanged : " + progressRatio + " for transaction : " + transactionId);


                if(receiver!=null)
                    receiver.onProgressChanged(progressRatio);
            }

            @Override
            public void onCancelAllCompleted(int errorCode) {
                receiver.onTransferFailed();
                NetworkUtils.logWarning("HelloMessage(C)", "onCancelAllCompleted: Error Code " + errorCode);
            }

            @Override
            public void onTransferCompleted(int transactionId, String fileName, int errorCode) {
                NetworkUtils.log("HelloMessage(C)", "onTransferCompleted: tr id : " +transactionId + " file name : "+fileName+ " error : " + errorCode);
                if(errorCode==0)
                {
                    receiver.onTransferCompleted();
                }
                else
                {
                    receiver.onTransferFailed();
                }
            }
        };

        // On SsdkUnsupportedException, handleError decides what happens: true returns and leaves
        // both messageService and fileTransfer null, while false (type 4) continues setup. Any
        // other exception stops the service.
        SA  accessory = new SA();
        try {
            accessory.initialize(this);

        } catch (SsdkUnsupportedException e) {

            if(handleError(e)) {

                return;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            stopSelf();
            return;
        }

        messageService = new SAMessage(this) {

            @Override
            protected void onReceive(SAPeerAgent peerAgent, byte[] data) {
            }

            @Override
            protected void onError(SAPeerAgent peerAgent, int id, int error) {
                NetworkUtils.log("HelloMessage(C)", "onError(), id: " + id + ", ToAgent: " + peerAgent.getPeerId() + ", errorCode: " + error);

                String message = " FAILURE DEVICE UNREACHABLE ";
                // Codes 1793 and 1795 to 1798 keep the unreachable text and 1794 gets the
                // no-response text. Any other code sets message to null, so "" + message shows the
                // toast "null".
                switch (error) {
                    case 1793:
                    case 1795:
                    case 1796:
                    case 1797:
                    case 1798:
                        break;
                    case 1794:
                        message = " FAILURE  DEVICE NO RESPONSE ";
                        break;
                    default:
                        message = null;
                        break;
                }

                showToast("" + message, Toast.LENGTH_SHORT);
            }

            @Override
            protected void onSent(SAPeerAgent peerAgent, int id) {
                NetworkUtils.log("HelloMessage(C)", "onSent(), id: " + id + ", ToAgent: " + peerAgent.getPeerId());

                String result = id + " SUCCESS ";
                // Every successful send shows the same fixed toast text, whatever the id.
                showToast("Synchronization", Toast.LENGTH_SHORT);
            }
        };

        SAft  mAccessoryFileTransfer = new SAft();
        // If SAft initialization throws, onCreate returns before fileTransfer is created, so
        // respondToFileRequest then does nothing while messaging still works.
        try {
            mAccessoryFileTransfer.initialize(this);
        } catch (SsdkUnsupportedException e) {
            if (e.getType() != 1) {
                e.getType();
            }
            e.printStackTrace();
            return;
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }

        // Binding transferCallback here routes all transfer events to the receiver set by
        // setListeners.
        fileTransfer = new SAFileTransfer(this, transferCallback);

    }

    @Override
    public void onDestroy() {
        peer = null;
        super.onDestroy();
    }

}
