/*
 * Sends a fixed message to every node reachable through the Google Play services Wearable API. The
 * constructor builds a GoogleApiClient, starts connecting it and immediately calls sendMsg.
 * sendMsg resets the static fields, connects again if the client is idle, and then on a new thread
 * waits for the node list, sends to each node and disconnects.
 */
package soldarix.com.soldarix_android.Services;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;

public class SendFirstMessage implements GoogleApiClient.ConnectionCallbacks {
    Context mContext;
    /**
     * Static, so it is shared by every instance and reset by each sendMsg call.
     */
    public static int count = 0;
    public static ArrayList<String> fileNames = new ArrayList<>();
    private GoogleApiClient mGoogleApiClient;

    public SendFirstMessage(Context context){
        mContext = context;

        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();
        // Connects only when the client is neither connected nor connecting, so the check in
        // sendMsg does not start a second attempt.
        if (null != mGoogleApiClient && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }

        sendMsg();

    }

    public void sendMsg(){
        count = 0;
        fileNames = new ArrayList<String>();
        if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
        new Thread( new Runnable() {
            @Override
            public void run() {
                // await blocks until the result arrives, which is why the calls run on their own
                // thread instead of the caller's.
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
                for (Node node : nodes.getNodes()) {
                    // This sends path "startactivity" with payload "soldarix" to every connected
                    // node. The results are not checked.
                    MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(),
                            "startactivity", "soldarix".getBytes()).await();
                }
                // Disconnecting after each send makes the next sendMsg call connect again.
                mGoogleApiClient.disconnect();
            }
        }).start();
    }

    /**
     * Both callbacks are empty; sending does not wait for onConnected but relies on the blocking
     * await calls.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
