package soldarix.com.soldarix_android.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import soldarix.com.soldarix_android.Ble.BleDeviceInfo;
import soldarix.com.soldarix_android.Ble.BleGattManager;
import soldarix.com.soldarix_android.Ble.BleScanner2;
import soldarix.com.soldarix_android.Ble.BleScanner3;
import soldarix.com.soldarix_android.Ble.CommandClient;
import soldarix.com.soldarix_android.Ble.SoldarixDevice;
import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.Classes.LapDecoder;
import soldarix.com.soldarix_android.Classes.LapFrameDecoder;
import soldarix.com.soldarix_android.Classes.LapProcessor;
import soldarix.com.soldarix_android.Classes.ResultListener;
import soldarix.com.soldarix_android.adapter.ChipIdAdapter;
import soldarix.com.soldarix_android.adapter.LiveOrderAdapter;
import soldarix.com.soldarix_android.adapter.LiveOrderAdapter2;
import soldarix.com.soldarix_android.adapter.LiveRankAdapter;
import soldarix.com.soldarix_android.adapter.LiveStudentFrameAdapter;
import soldarix.com.soldarix_android.adapter.LiveStudentListAdapter;
import soldarix.com.soldarix_android.adapter.RunAdapter;
import soldarix.com.soldarix_android.model.Athlete;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.model.ChipId;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.model.TreeNode;
import soldarix.com.soldarix_android.settings.NetworkUtils;
import java.util.ArrayList;
import java.util.Timer;

public class LiveActivityNew extends BaseActivity implements ResultListener {

    public static ProgressDialog progressDialog2;
    public static String currentDate;
    public static String currentTime;
    public static int frameCount;
    public static int displayMode = 1;
    public static String frameText = "";
    public static String frameHex = "";
    public static long expectedFrameLength;
    public static long bytesReceived;

    public LiveStudentListAdapter clientStore;
    public TextView headerView;
    private LiveOrderAdapter2 orderAdapter2;
    public TextView athleteNameView;
    private LiveRankAdapter rankAdapter;
    public TextView chipIdText;
    public LiveStudentFrameAdapter frameAdapter;
    public TextView emptyStateText;
    public LinearLayout emptyStateLayout;
    public LinearLayout detailLayout;
    public RecyclerView resultRecycler;
    private LinearLayoutManager resultLayoutManager;
    private ApiClient apiClient;
    private ChipIdAdapter chipIdAdapter;
    private LapDecoder lapDecoder;
    public TextView avgTimeView;
    private LapFrameDecoder frameDecoder;
    public TextView bestTimeView;
    public TextView minTimeView;
    public TextView maxSpeedView;
    private ProgressDialog progressDialog;
    private ProgressDialog connectDialog;
    private LapProcessor lapProcessor;
    public RecyclerView runListView;
    private ImageView skipImage;
    private int scrollPosition;
    public SessionInfo sessionInfo;
    public TextView speedView;
    public ImageView bluetoothIcon;
    private View rootView17;
    public RecyclerView lapRecycler;
    private LinearLayoutManager lapLayoutManager;
    public TextView lapCountView;
    public TextView distanceView;
    private RunAdapter runAdapter;
    public TextView totalView;
    private ImageView iconView;
    private SoldarixDevice bleController;
    private int scanMode;
    private Timer pollTimer;
    private Dialog infoDialog;
    private Dialog helpDialog;
    private ListView deviceList;
    private AlertDialog alertDialog2;
    private DeviceListAdapter deviceAdapter;
    private String bleAddress;
    private CountDownTimer countdownTimer;
    private BleScanner2 bleClient;
    private int bleState;
    private BleScanner3 bleConnection;
    private int retryCount;
    public ExpandableListView lapListView;
    public ExpandableListView detailList;
    public ExpandableListView recentLapListView;
    public ExpandableListView currentLapListView;
    public LiveOrderAdapter orderAdapter;
    private String logTag = "LiveActivityNew";
    public boolean connected = false;
    private boolean firstLaunch = true;
    private String currentSessionId = "";
    private ArrayList<BleDeviceInfo> foundDevices = new ArrayList<>();
    private int maxRetries = 3;
    private ArrayList<SessionDetails> allLaps = new ArrayList<>();
    private ArrayList<String> lapIds = new ArrayList<>();
    private ArrayList<ChipId> frameItems = new ArrayList<>();
    private boolean isLoading = false;
    private boolean isDownloading = false;
    public boolean isMetersPerSec = true;
    public boolean isKmPerHour = false;
    public boolean autoScroll = true;
    public String athleteId = "0";
    private ArrayList<TreeNode> athletes = new ArrayList<>();
    private ArrayList<String> deviceNames = new ArrayList<>();
    public ArrayList<Athlete> runs = new ArrayList<>();
    private String deviceType = "";
    private String firmwareVersion = "";
    private int lapIndex = 0;
    private int frameIndex = 0;
    public boolean hasGps = false;
    private String lastFrame = "";
    private String lastChipId = "";
    private boolean bluetoothReady = false;
    private boolean showBleDialog = true;
    private boolean timerRunning = false;
    private ArrayList<String> chipIds = new ArrayList<>();
    private Timer timeoutTimer = new Timer();
    private Timer downloadTimer = new Timer();
    public boolean hasHeartRate = false;
    public boolean hasCadence = false;
    public boolean broadcastEnabled = false;
    private ArrayList<SessionDetails> bestLaps = new ArrayList<>();
    private ArrayList<SessionDetails> chipEntries = new ArrayList<>();
    private ArrayList<SessionDetails> filteredLaps = new ArrayList<>();
    private String sessionName = "";
    private String sessionDate = "";
    private int selectedIndex = 0;
    private String bleStatusText = "";
    private int nextSectionId = 1;
    private int sectionCount = 0;
    private double lastDistance = 0.0;

    /**
     * Dialogs may only be dismissed on the UI thread, so all cleanup is posted there. Callers get
     * control back before any of it has run.
     */
    private void dismissDialogsAndTimers() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialog dialog = LiveActivityNew.progressDialog2;
                if (dialog != null && dialog.isShowing()) {
                    LiveActivityNew.progressDialog2.dismiss();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (alertDialog2 != null && alertDialog2.isShowing()) {
                    // The countdown is cancelled only when alertDialog2 is showing. Otherwise it
                    // keeps running.
                    alertDialog2.dismiss();
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                }
                // A cancelled java.util.Timer cannot schedule new tasks. timeoutTimer and
                // downloadTimer must be replaced with new instances before they are used again.
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                }
                if (downloadTimer != null) {
                    downloadTimer.cancel();
                }
                // This runs last, after every dialog and timer above has been shut down.
                refreshAfterDisconnect();
            }
        });
    }

    /**
     * Each call builds a new CommandClient over the current athletes list. All listeners are
     * attached before connectToAddress, so callbacks that arrive right after connecting have a
     * handler.
     */
    private void connectDevice() {
        final CommandClient client = new CommandClient(this, athletes);
        client.setStateListener(new BleGattManager.StateListener() {
            @Override
            public void onStateChanged(BluetoothGatt gatt, int status, int newState) {
                switch (newState) {
                    case 5:
                        // For state 5, service discovery is started through the client's delayed
                        // variant, not by calling the GATT directly.
                        client.discoverServicesDelayed();
                        break;
                    case 7:
                        // Connection lost: close, report and scan again
                        client.close();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The Bluetooth icon is never shown for session type "18".
                                if (!sessionInfo.getType().equalsIgnoreCase("18")) {
                                    bluetoothIcon.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                        // The live state is reported only when a network is available. Without
                        // one, the report is skipped and not retried.
                        if (NetworkUtils.isNetworkAvailable(LiveActivityNew.this)) {
                            sendLiveState("yes");
                        }
                        // The cleanup is only queued on the UI thread, so the scan below may start
                        // before the dialogs are gone.
                        dismissDialogsAndTimers();
                        startBleScanSwim();
                        break;
                    case 9:
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Screen, flag and menu updates are posted to the UI thread.
                                // advanceCommand below runs at once on the callback thread,
                                // without waiting for them.
                                rootView17.setKeepScreenOn(true);
                                connected = true;
                                NetworkUtils.log("Connected", "Service");
                                // The options menu is rebuilt so it reflects the new connected
                                // value.
                                invalidateOptionsMenu();
                            }
                        });
                        client.advanceCommand();
                        break;
                    case 12:
                        // For state 12, the client sends cmdStop.
                        client.sendCommand(CommandClient.Command.cmdStop);
                        break;
                    default:
                        break;
                }
            }
        });

        client.setServicesDiscoveredListener(new BleGattManager.ServicesDiscoveredListener() {
            @Override
            public void onServicesDiscovered2(BluetoothGatt gatt, int status, int newState) {
                // If notifications cannot be enabled, the connection is closed here and nothing
                // retries it.
                if (!client.enableNotifications(gatt)) client.close();
            }
        });

        client.setDescriptorWriteListener(new BleGattManager.DescriptorWriteListener() {
            @Override
            public void onDescriptorWrite2(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, int newState) {
                client.markRunning();
                // Whenever a descriptor write is reported, bleState is set to the value of
                // maxRetries, which is 3 unless changed.
                bleState = maxRetries;
            }
        });

        client.setErrorListener(new BleGattManager.ErrorListener() {
            @Override
            public void onError(BluetoothGatt gatt, int status, int newState) {
                // Only GATT error statuses 256 and 133 are handled
                if (status != 256 && status != 133) {
                    return;
                }
                // After a 256 or 133 status, the client is closed for states 1 to 9. Only states 1
                // to 4, 8 and 9 also dismiss the shared progress dialog. Any other state is
                // ignored.
                switch (newState) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 8:
                    case 9:
                        client.close();
                        if (progressDialog2 != null && progressDialog2.isShowing()) {
                            progressDialog2.dismiss();
                        }
                        break;
                    case 5:
                    case 6:
                    case 7:
                        client.close();
                        break;
                    default:
                        break;
                }
            }
        });
        // The connection goes to whatever bleAddress holds when this runs.
        client.connectToAddress(bleAddress);
    }
}
