package soldarix.com.soldarix_android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.ch.myfreelap.R;
import soldarix.com.soldarix_android.Ble.BleGattManager;
import soldarix.com.soldarix_android.Ble.SoldarixDevice;
import soldarix.com.soldarix_android.Ble.BleScanner2;
import soldarix.com.soldarix_android.Classes.ResultListener;
import soldarix.com.soldarix_android.adapter.ChipIdAdapter;
import soldarix.com.soldarix_android.adapter.LiveOrderAdapter;
import soldarix.com.soldarix_android.adapter.LiveOrderAdapter2;
import soldarix.com.soldarix_android.adapter.LiveStudentFrameAdapter;
import soldarix.com.soldarix_android.adapter.LiveRankAdapter;
import soldarix.com.soldarix_android.model.ChipId;
import soldarix.com.soldarix_android.model.TreeNode;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.settings.NetworkUtils;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LiveActivityNew extends BaseActivity implements  ResultListener
{
    private BleScanner2 bleClient;
    private SoldarixDevice bleController;
    public ExpandableListView detailList,currentLapListView,recentLapListView,lapListView;
    public RecyclerView lapRecycler;
    private String bleAddress;
    public boolean connected = false;
    public SessionInfo sessionInfo;
    private View rootView17;

    private int bleState,maxRetries=3,pendingIndex;
    private ProgressDialog connectDialog;
    private ArrayList<SessionDetails> lapList = new ArrayList<>();
    private ArrayList<String> lapIds = new ArrayList<>();
    private ArrayList<ChipId> frameItems = new ArrayList<>();

    public static ProgressDialog progressDialog2;
    private ArrayList<TreeNode> athletes = new ArrayList<>();
    public TextView headerView, athleteNameView,chipIdText;
    private CountDownTimer countdownTimer;
    private androidx.appcompat.app.b_2 alertDialog2;
    public LiveOrderAdapter dataStore;
    public LiveOrderAdapter2 currentLapAdapter;
    private LiveStudentFrameAdapter recentAdapter;
    private LiveRankAdapter detailAdapter;
    private Timer pollTimer;
    private ImageView iconView;
    public ImageView bluetoothIcon;
    private String firstRunId = "";
    private String athleteGroup = "";
    private boolean isLive = true;
    private boolean downloading = false;
    private Timer timeoutTimer = new Timer();
    private Timer downloadTimer = new Timer();
    private ArrayList<SessionDetails> chipEntries = new ArrayList<>();
    private ArrayList<SessionDetails> allLaps = new ArrayList<>();
    private double lastDistance = 0.0;
    private ChipIdAdapter exporter;

    /**
     * Wires every device callback before connecting, so no early event finds a listener unset.
     * State and error codes are compared as the device layer reports them.
     */
    private void initBleCallbacks()
    {
        // Counts completed records for the download progress. It restarts at 0 for each new
        // controller.
        pendingIndex = 0;
        bleController = new SoldarixDevice(this,athletes);
        bleController.setStateListener(new BleGattManager.StateListener() {
            @Override
            public void onStateChanged(BluetoothGatt gatt, int status, int newState) {
                // State codes are the device layer's own, not BluetoothProfile values
                switch (newState) {
                    // Connected. The UI work is posted to the UI thread, so advanceState() below
                    // may run before downloading is set true.
                    case 9:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootView17.setKeepScreenOn(true);
                                connected = true;
                                NetworkUtils.log("Connected","Service");
                                invalidateOptionsMenu();
                                downloading = true;
                            }
                        });
                        bleController.advanceState();
                        break;
                    // Disconnected: blank every live view and drop the collected data. A later
                    // session starts from empty lists.
                    case 7:
                        if (progressDialog2 != null) {
                            if (progressDialog2.isShowing())
                            progressDialog2.dismiss();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootView17.setKeepScreenOn(false);
                                connected = false;
                                NetworkUtils.log("DisConnect","Service");
                                invalidateOptionsMenu();
                                if (connectDialog != null) {
                                    if (connectDialog.isShowing())
                                        connectDialog.dismiss();
                                }
                                LiveActivityNew.this.headerView.setText("00:00.00");
                                chipIdText.setText("_ _-_ _ _ _");
                                athleteNameView.setText("_ _ _ _ _ _");
                                // One fresh list is shared by both the current-lap and recent-lap
                                // adapters.
                                chipEntries = new ArrayList<>();
                                if (currentLapListView != null)
                                {
                                    // The view keeps this empty adapter; the field itself is left
                                    // null afterwards.
                                    currentLapAdapter = new LiveOrderAdapter2(LiveActivityNew.this,chipEntries);
                                    currentLapListView.setAdapter(currentLapAdapter);
                                    currentLapAdapter = null;
                                }
                                if (recentLapListView != null)
                                {
                                    recentAdapter = new LiveStudentFrameAdapter(LiveActivityNew.this,chipEntries);
                                    recentLapListView.setAdapter(recentAdapter);
                                    recentAdapter = null;
                                }
                                if (lapRecycler != null)
                                {
                                    frameItems = new ArrayList<>();
                                    exporter = new ChipIdAdapter(getApplicationContext(),frameItems);
                                    lapRecycler.setAdapter(exporter);
                                    lapIds = new ArrayList<>();
                                    exporter = null;
                                }
                                if (lapListView != null)
                                {
                                    lapList = new ArrayList<>();
                                    dataStore = new LiveOrderAdapter(LiveActivityNew.this,lapList);
                                    lapListView.setAdapter(dataStore);
                                    dataStore = null;
                                }
                                lastDistance = 0.0;
                                if (detailList != null)
                                {
                                    allLaps = new ArrayList<>();
                                    detailAdapter = new LiveRankAdapter(LiveActivityNew.this,allLaps);
                                    detailList.setAdapter(detailAdapter);
                                    detailAdapter = null;
                                }
                                firstRunId = "";
                                athleteGroup = "";
                            }
                        });
                        // Runs on the callback thread, so the link may close before the posted
                        // reset has run.
                        bleController.close();
                        break;
                    // The activity ends with a result only while downloading is true. With it
                    // false, this state just stops polling.
                    case 10:
                        if (pollTimer != null)
                            pollTimer.cancel();
                        if (downloading)
                        {
                            sendLiveState("no");
                            Intent newIntent = new Intent();
                            // The caller gets back the session id and both locality flags. The
                            // same three extras are sent wherever the session ends.
                            newIntent.putExtra("session_id",sessionInfo.getSessionId());
                            newIntent.putExtra("is_local",sessionInfo.isLocal());
                            newIntent.putExtra("is_session_local",sessionInfo.isSessionLocal());
                            setResult(Activity.RESULT_OK, newIntent);
                            finish();
                        }
                        break;
                    case 5:
                        bleController.continueConnection();
                        break;
                    // Device ready: switch from live mode to download mode before onDeviceReady().
                    // Later lap counts then start a download, not the laps dialog.
                    case 12:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // For type code "18" the icon visibility is left unchanged.
                                if (!sessionInfo.getTypeCode().equalsIgnoreCase("18"))
                                    bluetoothIcon.setVisibility(View.VISIBLE);
                            }
                        });
                        isLive = false;
                        // The "yes" state is sent only when a network is available.
                        if (NetworkUtils.isNetworkAvailable(LiveActivityNew.this))
                            sendLiveState("yes");
                        onDeviceReady();
                        break;
                }
            }
        });
        bleController.setLapCountListener(new SoldarixDevice.LapCountListener() {
            @Override
            public void onLapCount(int lapCount)
            {
                // In live mode the count only feeds the dialog. After state 12 it starts a memory
                // download sized by this count.
                if (isLive)
                    LiveActivityNew.this.showLapsFoundDialog(lapCount);
                else
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            connectDialog = new ProgressDialog(LiveActivityNew.this);
                            connectDialog.setMessage(getString(R.string.downloading));
                            connectDialog.setIndeterminate(false);
                            // The maximum of 100 matches the percentage computed from
                            // pendingIndex.
                            connectDialog.setMax(100);
                            connectDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            connectDialog.setCancelable(false);
                            connectDialog.show();
                            // Download stalls after 4 s without data; the session ends 5 min later
                            downloadTimer = new Timer();
                            TimerTask downloadTask = new TimerTask() {
                                @Override
                                public void run() {
                                    connected = false;
                                    invalidateOptionsMenu();
                                    if (progressDialog2 != null) {
                                        if (progressDialog2.isShowing()) {
                                            progressDialog2.dismiss();
                                        }
                                    }
                                    // Cleared before close() so a state-10 callback from the close
                                    // does not finish the activity. The user gets the reconnect
                                    // dialog instead.
                                    downloading = false;
                                    bleController.close();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (connectDialog != null) {
                                                if (connectDialog.isShowing())
                                                    connectDialog.dismiss();
                                            }
                                            showRelayReconnectDialog();
                                        }
                                    });
                                    timeoutTimer = new Timer();
                                    // Final fallback: stop scanning, dismiss every dialog and
                                    // timer, close the link, report "no" and return the session
                                    // ids.
                                    TimerTask timeoutTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            bleClient.stopScan();
                                            if (progressDialog2 != null) {
                                                if (progressDialog2.isShowing()) {
                                                    progressDialog2.dismiss();
                                                }
                                            }
                                            if (alertDialog2 != null) {
                                                if (alertDialog2.isShowing())
                                                    alertDialog2.dismiss();
                                            }
                                            if (countdownTimer != null) {
                                                countdownTimer.cancel();
                                            }
                                            bleController.close();
                                            if (pollTimer != null)
                                                pollTimer.cancel();
                                            sendLiveState("no");
                                            Intent newIntent = new Intent();
                                            newIntent.putExtra("session_id", sessionInfo.getSessionId());
                                            newIntent.putExtra("is_local", sessionInfo.isLocal());
                                            newIntent.putExtra("is_session_local", sessionInfo.isSessionLocal());
                                            setResult(Activity.RESULT_OK, newIntent);
                                            finish();
                                        }
                                    };
                                    timeoutTimer.schedule(timeoutTask, 300000);
                                }
                            };
                            // Armed before cmdGetMemory is sent, so the stall timeout also covers
                            // a device that never sends a record.
                            downloadTimer.schedule(downloadTask, 4000);
                            bleController.sendCommand(SoldarixDevice.Command.cmdGetMemory);
                        }
                    });
                }
            }
        });
        bleController.setServicesDiscoveredListener(new BleGattManager.ServicesDiscoveredListener() {
            @Override
            public void onServicesDiscovered2(BluetoothGatt gatt, int statusCode, int newState) {
                // A GATT that cannot be initialised is closed at once, rather than left half set
                // up.
                if (!bleController.initGatt(gatt))
                    bleController.close();
            }
        });
        bleController.setDescriptorWriteListener(new BleGattManager.DescriptorWriteListener() {
                    @Override
                    public void onDescriptorWrite2(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, int newState) {
                        bleController.markRunning();
                        // Descriptor write success means the link is fully up, so the retry budget
                        // is refilled for the next failure run.
                        bleState = maxRetries;
                    }
                });
        bleController.setDataListener(new SoldarixDevice.DataListener() {
            @Override
            public void onData(byte[] data, boolean isComplete)
            {
                // Only complete records advance progress and restart the stall timer. Every chunk,
                // complete or not, still reaches handleReceivedBytes().
                if (isComplete)
                {
                    // Each received record restarts the stall timer
                    if (downloadTimer != null)
                    {
                        // The old task is cancelled first, so only the latest record's 4000 ms
                        // window can fire.
                        downloadTimer.cancel();
                        downloadTimer = new Timer();
                        TimerTask downloadTask = new TimerTask() {
                            @Override
                            public void run() {
                                connected = false;
                                invalidateOptionsMenu();
                                if (progressDialog2 != null) {
                                    if (progressDialog2.isShowing()) {
                                        progressDialog2.dismiss();
                                    }
                                }
                                downloading = false;
                                bleController.close();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (connectDialog != null) {
                                            if (connectDialog.isShowing())
                                                connectDialog.dismiss();
                                        }
                                        showRelayReconnectDialog();
                                    }
                                });
                                timeoutTimer = new Timer();
                                TimerTask timeoutTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        bleClient.stopScan();
                                        if (progressDialog2 != null) {
                                            if (progressDialog2.isShowing()) {
                                                progressDialog2.dismiss();
                                            }
                                        }
                                        if (alertDialog2 != null) {
                                            if (alertDialog2.isShowing())
                                                alertDialog2.dismiss();
                                        }
                                        if (countdownTimer != null) {
                                            countdownTimer.cancel();
                                        }
                                        bleController.close();
                                        if (pollTimer != null)
                                            pollTimer.cancel();
                                        sendLiveState("no");
                                        Intent newIntent = new Intent();
                                        newIntent.putExtra("session_id", sessionInfo.getSessionId());
                                        newIntent.putExtra("is_local", sessionInfo.isLocal());
                                        newIntent.putExtra("is_session_local", sessionInfo.isSessionLocal());
                                        setResult(Activity.RESULT_OK, newIntent);
                                        finish();
                                    }
                                };
                                timeoutTimer.schedule(timeoutTask, 300000);
                            }
                        };
                        downloadTimer.schedule(downloadTask, 4000);
                    }
                    pendingIndex++;
                    // The progress percentage comes from float division, e.g. 30 of lapCount 120
                    // gives 30 * 100 / 120 = 25.0. The cast below truncates 33.3 to 33.
                    lastDistance = pendingIndex * 100.0F / bleController.lapCount;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (connectDialog != null) {
                                if (connectDialog.isShowing()) {
                                    connectDialog.setProgress((int) lastDistance);
                                }
                            }
                        }
                    });
                }
                SoldarixDevice.logHex(data);
                handleReceivedBytes(data);
            }
        });
        bleController.setErrorListener(new BleGattManager.ErrorListener() {
            @Override
            public void onError(BluetoothGatt gatt, int statusCode, int deviceType)
            {
                // Only these two status codes go through the per-type switch. Any other status
                // goes straight to the live/download handling below.
                if (statusCode == 256 || statusCode == 133)
                {
                    switch (deviceType)
                    {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 8:
                        case 9:
                            // Consumes one retry. With maxRetries 3, the first two failures
                            // reconnect and return. The third dismisses the dialog and falls
                            // through below, where bleState is decremented again.
                            bleState--;
                            if (bleState>0) {

                                bleController.close();
                                bleController.connectWithDelay();
                                return;
                            } else {

                                if (progressDialog2 != null) {
                                    if (progressDialog2.isShowing()) {
                                        progressDialog2.dismiss();

                                    }
                                }
                            }
                            break;
                        // Type 0 is ignored for these statuses.
                        case 0:
                            return;
                        case 5:
                        case 6:
                        // Types 5 to 7 close the link with no retry and skip the handling below.
                        case 7:
                            bleController.close();

                            return;
                    }
                }
                // Live mode retries with a delay while budget remains. Download mode gives up at
                // once and offers a reconnect, with a 300000 ms fallback exit.
                if (isLive)
                {
                    // Cleared before close() so a state-10 callback during a retry does not end
                    // the activity.
                    downloading = false;
                    bleController.close();
                    bleState--;
                    if (bleState > 0) {

                        bleController.connectWithDelay();
                    } else {
                        connected = false;
                        invalidateOptionsMenu();
                        if (progressDialog2 != null) {
                            if (progressDialog2.isShowing()) {
                                progressDialog2.dismiss();

                            }
                        }
                        // Set true just before the final close(), so a following state 10 returns
                        // the result and finishes.
                        downloading = true;
                        bleController.close();
                    }
                }
                else
                {
                    connected = false;
                    invalidateOptionsMenu();
                    if (progressDialog2 != null) {
                        if (progressDialog2.isShowing()) {
                            progressDialog2.dismiss();

                        }
                    }
                    downloading = false;
                    bleController.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showRelayReconnectDialog();
                        }
                    });
                    timeoutTimer = new Timer();
                    TimerTask timeoutTask = new TimerTask() {
                        @Override
                        public void run() {
                            bleClient.stopScan();
                            if (progressDialog2 != null) {
                                if (progressDialog2.isShowing()) {
                                    progressDialog2.dismiss();

                                }
                            }
                            if (alertDialog2 != null) {
                                if (alertDialog2.isShowing())
                                    alertDialog2.dismiss();
                            }
                            if (countdownTimer != null)
                            {
                                countdownTimer.cancel();
                            }
                            bleController.close();
                            if (pollTimer != null)
                                pollTimer.cancel();
                            sendLiveState("no");
                            Intent newIntent = new Intent();
                            newIntent.putExtra("session_id",sessionInfo.getSessionId());
                            newIntent.putExtra("is_local",sessionInfo.isLocal());
                            newIntent.putExtra("is_session_local",sessionInfo.isSessionLocal());
                            setResult(Activity.RESULT_OK, newIntent);
                            finish();
                        }
                    };
                    timeoutTimer.schedule(timeoutTask, 300000);
                }
            }
        });
        // The budget is set before connecting, because connection errors can arrive before any
        // descriptor write refills it.
        bleState = maxRetries;

        bleController.connectToAddress(bleAddress);
    }

}
