/*
 * Runs a live timing screen that collects lap frames over Bluetooth LE, shows them in tabbed lists
 * and either uploads them or stores them for the current session. The deviceType launch extra
 * picks the path. The relay type connects over GATT and downloads the device memory through
 * handleReceivedBytes. The fxchipBLE type may first pass the start list to an LED board and then
 * reads advertisements through processChartFrame. The fxSwim type reads advertisements through
 * processLapStatsFrame. Each decoded lap is prepended to chipEntries, filtered into filteredLaps
 * for the selected chip and ranked by rankLaps. Each frame is then sent with ApiClient or saved to
 * the database, and onResult handles the replies by request code, including replacing local
 * session and run ids with server ids. Permission results (request codes 100 and 101) start the
 * scans and connections, and several timers and dialogs end the session by finishing with the
 * session id and two flags.
 */
package soldarix.com.soldarix_android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ch.myfreelap.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import soldarix.com.soldarix_android.Ble.BleDeviceInfo;
import soldarix.com.soldarix_android.Ble.BleGattManager;
import soldarix.com.soldarix_android.ble.BLEPermissionsActivity;
import soldarix.com.soldarix_android.Ble.BleScanner2;
import soldarix.com.soldarix_android.Ble.BleScanner3;
import soldarix.com.soldarix_android.Ble.CommandClient;
import soldarix.com.soldarix_android.Ble.SoldarixDevice;
import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.Classes.CustomViewPager;
import soldarix.com.soldarix_android.Classes.LapDecoder;
import soldarix.com.soldarix_android.Classes.LapFrameDecoder;
import soldarix.com.soldarix_android.Classes.LapProcessor;
import soldarix.com.soldarix_android.Classes.NdefReader;
import soldarix.com.soldarix_android.Classes.ResultListener;
import soldarix.com.soldarix_android.Services.HexFileUtil;
import soldarix.com.soldarix_android.adapter.ChipIdAdapter;
import soldarix.com.soldarix_android.adapter.LiveOrderAdapter2;
import soldarix.com.soldarix_android.adapter.LiveOrderAdapter;
import soldarix.com.soldarix_android.adapter.LiveRankAdapter;
import soldarix.com.soldarix_android.adapter.LiveStudentFrameAdapter;
import soldarix.com.soldarix_android.adapter.LiveStudentListAdapter;
import soldarix.com.soldarix_android.adapter.RunAdapter;
import soldarix.com.soldarix_android.fragments.LiveHeaderFragment;
import soldarix.com.soldarix_android.fragments.LiveOrderFragment;
import soldarix.com.soldarix_android.fragments.LiveRankingFragment;
import soldarix.com.soldarix_android.fragments.LiveStudentFrameFragment;
import soldarix.com.soldarix_android.fragments.LiveStudentListFragment;
import soldarix.com.soldarix_android.model.Athlete;
import soldarix.com.soldarix_android.model.BatteryReport;
import soldarix.com.soldarix_android.model.ChipIdModel;
import soldarix.com.soldarix_android.model.DeviceStatus;
import soldarix.com.soldarix_android.model.FrameEntry;
import soldarix.com.soldarix_android.model.FrameRecord2;
import soldarix.com.soldarix_android.model.FrameRecord;
import soldarix.com.soldarix_android.model.GroupUser;
import soldarix.com.soldarix_android.model.LapRecord;
import soldarix.com.soldarix_android.model.LapUpload;
import soldarix.com.soldarix_android.model.RosterEntry;
import soldarix.com.soldarix_android.model.RosterItem;
import soldarix.com.soldarix_android.model.SessionData;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.model.SessionRequest;
import soldarix.com.soldarix_android.model.StartListItem;
import soldarix.com.soldarix_android.model.TreeNode;
import soldarix.com.soldarix_android.model.UserGroup;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;
import soldarix.com.soldarix_android.shared.FxScanRecord;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResultListener so every ApiClient reply comes back through onResult with the request
 * code given to sendRequest. Clicks on the views wired in setupViews reach the onClick override
 * here, which first passes them to BaseActivity.
 */
public class LiveActivityNew extends BaseActivity implements ResultListener {


    /**
     * Static, so one connecting dialog is shared by every path that creates it (the pickers, the
     * single-device start and the reconnect countdown) and by every path that dismisses it (GATT
     * callbacks, timer tasks and error handlers), each of which checks for null and isShowing
     * first.
     */
    public static ProgressDialog progressDialog2;
    /**
     * Filled in when a relay is picked in the auto-connect dialog, using the patterns dd/MM/yy and
     * HH:mm:ss in the default time zone.
     */
    public static String currentDate;
    public static String currentTime;
    /**
     * Parsed from the frame_count launch extra; after a successful single-frame upload (request
     * 229) it is written to the session row.
     */
    public static int frameCount;
    /**
     * This field and the four below are the reassembly state for device frames that arrive in
     * chunks. Because they are static, handleReceivedBytes and handleLiveDataFrame read and reset
     * the same buffers, and they keep their values from one activity instance to the next until a
     * chunk starting with 7E resets them.
     */
    public static int displayMode = 1;
    public static String frameText = "";
    public static String frameHex = "";
    public static long expectedFrameLength;
    public static long bytesReceived;

    public LiveStudentListAdapter clientStore;
    public TextView headerView;
    public LiveOrderAdapter2 orderAdapter2;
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
    /**
     * Relay client built in initBleCallbacks, which replaces it on every call. The state listener,
     * the error listener and the timer tasks close it, and the stop dialog, the reconnect
     * countdown and onDestroy disconnect it.
     */
    private SoldarixDevice bleController;
    /**
     * Scan window handed to BleScanner3 for advertisement scans: onCreate sets 4000 on API 21 and
     * 10000 on every other version.
     */
    private int scanMode;
    /**
     * Timer of the once-a-minute live sync started by startLiveSyncTimer. It is cancelled by each
     * path that ends the session and by relay state 10.
     */
    private Timer pollTimer;
    private Dialog infoDialog;
    private Dialog helpDialog;
    private ListView deviceList;
    private AlertDialog alertDialog2;
    private DeviceListAdapter deviceAdapter;
    /**
     * Address of the device to connect to. A picker or the single-device case of startInitialScan
     * sets it, and both connect methods and reconnectToRelay read it.
     */
    private String bleAddress;
    private CountDownTimer countdownTimer;
    private BleScanner2 bleClient;
    /**
     * Connection attempts left for the relay. It is reset to maxRetries before connecting and
     * after each descriptor write, and the relay error handler decrements it before each retry.
     */
    private int bleState;
    private BleScanner3 bleConnection;
    /**
     * Scan rounds left in scanForRelays. The count starts at 3 and drops at each scan timeout; at
     * zero the scanning ends.
     */
    private int retryCount;
    public ExpandableListView lapListView;
    public ExpandableListView detailList;
    public ExpandableListView recentLapListView;
    public ExpandableListView currentLapListView;
    public LiveOrderAdapter orderAdapter;
    private String logTag = "LiveActivityNew";
    /**
     * Drives the options menu (stop or start item, device title) and whether the back button may
     * leave. It becomes true both when a GATT link is up and when a session goes live with no
     * device connected.
     */
    public boolean connected = false;
    private boolean firstLaunch = true;
    private String currentSessionId = "";
    /**
     * The same list object is handed to BleScanner2 and to DeviceListAdapter, so devices the
     * scanner adds appear in the picker once notifyDataSetChanged runs. Assigning a new list
     * before a scanner is built gives that scanner an empty list.
     */
    private ArrayList<BleDeviceInfo> foundDevices = new ArrayList<>();
    /**
     * Retry budget copied into bleState; it is a field, not a constant.
     */
    private int maxRetries = 3;
    /**
     * Decoder history used as the ranking source. processChartFrame and handleReceivedBytes point
     * it at their decoder's list, and the 242 reply rewrites its run ids in place.
     */
    private ArrayList<SessionDetails> allLaps = new ArrayList<>();
    /**
     * Tags of the chips that already have an entry in frameItems, checked by containsSelectedName
     * so each chip is added once.
     */
    private ArrayList<String> lapIds = new ArrayList<>();
    /**
     * One selectable item per chip seen, sorted by initial or chip id. The first chip added is
     * selected and a tap selects exactly one; the selected chip decides which laps go into
     * filteredLaps.
     */
    private ArrayList<ChipIdModel> frameItems = new ArrayList<>();
    private boolean isLoading = false;
    /**
     * Decides whether relay state 10 closes the screen with a result. It is set on the UI thread
     * when the relay connects and cleared when a download stalls or an error is handled as a
     * stall.
     */
    private boolean isDownloading = false;
    public boolean isMetersPerSec = true;
    public boolean isKmPerHour = false;
    /**
     * Set in onCreate from the distance setting, and passed to the full-screen screens as
     * isDistanceShowInMeter or isDistanceMeter.
     */
    public boolean autoScroll = true;
    /**
     * Distance value of the session, or "0" when it has none. It is passed to every decoder, and
     * the maximize item sends isDistanceSelected when it is neither empty nor "0".
     */
    public String athleteId = "0";
    /**
     * Children of the session's start list. They supply initials by start id, the set of allowed
     * advertisement ids and the list sent to the LED board.
     */
    private ArrayList<TreeNode> athletes = new ArrayList<>();
    private ArrayList<String> deviceNames = new ArrayList<>();
    /**
     * Runs of the session sorted by number, with an extra Overall entry appended at the end
     * whenever at least one run exists.
     */
    public ArrayList<Athlete> runs = new ArrayList<>();
    /**
     * Launch extra. onCreate maps relay, fxchipBLE and fxSwim to hasGps, hasHeartRate and
     * hasCadence, and the value is sent as the BLE device type when a session is created on the
     * server.
     */
    private String deviceType = "";
    private String firmwareVersion = "";
    private int lapIndex = 0;
    private int frameIndex = 0;
    /**
     * onCreate sets at most one of hasGps, hasHeartRate and hasCadence through an if/else-if
     * chain. The one set chooses the connection path, the tabs, the full-screen screen and what
     * stopping does.
     */
    public boolean hasGps = false;
    private String lastFrame = "";
    private String lastChipId = "";
    /**
     * Set true as soon as any frame is handled. On API 21 the advertisement scans restart after a
     * timeout only once this is true.
     */
    private boolean bluetoothReady = false;
    private boolean showBleDialog = true;
    private boolean timerRunning = false;
    private ArrayList<String> chipIds = new ArrayList<>();
    /**
     * Created here so the cancel calls in dismissDialogsAndTimers and onDestroy always have an
     * object. A java.util.Timer cannot schedule again after cancel, so every path that schedules a
     * task first assigns a new Timer.
     */
    private Timer timeoutTimer = new Timer();
    private Timer downloadTimer = new Timer();
    public boolean hasHeartRate = false;
    public boolean hasCadence = false;
    /**
     * True while a full-screen screen is open: the maximize item sets it and the return with
     * request code 3 clears it. While it is set, each handled frame is also broadcast.
     */
    public boolean broadcastEnabled = false;
    /**
     * Recent laps of lapProcessor, sent to the swim full-screen screen.
     */
    private ArrayList<SessionDetails> bestLaps = new ArrayList<>();
    /**
     * Decoded laps, newest first. The chart and relay paths prepend to it, while
     * processLapStatsFrame replaces it with the list lapProcessor returns. Uploads and local saves
     * use its first entry.
     */
    private ArrayList<SessionDetails> chipEntries = new ArrayList<>();
    /**
     * Laps of the selected chip plus separator rows, newest first. It is the backing list of
     * orderAdapter, so the frame paths clear and refill it in place instead of assigning a new
     * list.
     */
    private ArrayList<SessionDetails> filteredLaps = new ArrayList<>();
    private String sessionName = "";
    private String sessionDate = "";
    /**
     * Size of chipEntries at the last upload in processLapStatsFrame. A frame is submitted only
     * when the list has grown past it.
     */
    private int selectedIndex = 0;
    private String bleStatusText = "";
    /**
     * Running number for separator rows added frame by frame. A tap rebuild numbers its separators
     * from 1 again.
     */
    private int nextSectionId = 1;
    private int sectionCount = 0;
    /**
     * Despite its name, this holds the download progress as a percentage of the lap count while a
     * relay download runs. Disconnect and onDestroy reset it to 0.
     */
    private double lastDistance = 0.0;
    private int listPosition;
    private ArrayList<SessionDetails> lapFrames = new ArrayList<>();
    private ArrayList<SessionDetails> bufferedLaps = new ArrayList<>();
    private int currentPosition;
    private String selectedDeviceAddress = "";

    private static final String APOSTROPHE = "'";
    private static final String COMMA_APOSTROPHE = ",'";
    public LinearLayout liveLayout;
    public TextView infoText;
    private String noteText = "";
	private ListView deviceListView;
	private String sessionKey = "";

    /**
     * Number of complete records received in the current relay download.
     */
    private int pendingIndex;
    /**
     * True while connecting after a device was picked, false once relay state 12 arrives. It picks
     * what the lap-count and error handlers do.
     */
    private boolean isLive = true;
    /**
     * Run whose laps the ranking lists. An empty value selects the overall ranking, which sums the
     * best result of each run.
     */
    private String firstRunId = "";
    /**
     * Run id written on every new frame as its run session id. Only a long press, addRun, loadRuns
     * or a server reply changes it.
     */
    private String athleteGroup = "";
    /**
     * Display id of the connected device. It is shown as the menu title, sent with a live "no",
     * and in onResult parsed as the start list id whose local copy gets replaced.
     */
    private String lastSessionId = "";
    private String formatName = "";
    /**
     * Start ids from the start list, filled only for the heart-rate and cadence types. When it is
     * empty the scan callbacks accept every chip.
     */
    private ArrayList<String> athleteNames = new ArrayList<>();
    /**
     * Refreshed from the database on each containsLoadedName call; callers check its size right
     * after that call.
     */
    private ArrayList<String> deviceIds = new ArrayList<>();
    /**
     * Position in the roster for the sport 18 path. It advances after each lap, wraps to 0 after
     * the last entry, and can be set by the skip icon or the name popup.
     */
    private int athleteIndex = 0;
    /**
     * Passed to the decoders with every frame and toggled by the sound icon.
     */
    private boolean playSound = true;
    /**
     * True while a session-create request (242 or 268) is waiting for its reply. A shared session
     * stores new frames locally during that time instead of sending another create.
     */
    private boolean isSyncing = false;
    /**
     * Set when the ranking of one run shows a row with more than one lap; emptyStateText is made
     * visible then.
     */
    public boolean multipleSelected = false;
    /**
     * Indices into runs for the highlighted and the selected run. addRun and the createRun reply
     * apply them again after reloading and re-sorting, so they must stay within the list's range.
     */
    private int firstHighlight = 0;
    private int overallRunPosition = 0;
    public ImageView createRunButton;
    /**
     * Battery report JSON built by the stop dialog; it is kept in this field and logged.
     */
    private String sessionJson = "";
    /**
     * Start list id read from the database for the session being uploaded.
     */
    private String noteType = "";
    private LinearLayoutManager runLayoutManager;
    /**
     * Last intent built for a child screen (full screen or share).
     */
    private Intent launchIntent;
    /**
     * Found again on each onCreateOptionsMenu; invalidateOptionsMenu rebuilds them so their
     * visibility follows connected.
     */
    private MenuItem connectedDeviceMenuItem, startTrainingMenuItem, stopTrainingMenuItem, shareMenuItem, maximizeMenuItem;


    /**
     * Ends the LED-board phase after its link drops. Everything runs in one task on the UI thread:
     * the static connecting dialog, the scan-progress dialog and a showing reconnect dialog are
     * closed, both one-shot timers are cancelled, and refreshAfterDisconnect then keeps the screen
     * on, marks the session connected and starts the minute sync.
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
                    alertDialog2.dismiss();
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                }
                // Cancelling leaves the fields set; the download paths assign new Timer objects
                // before they schedule anything.
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                }
                if (downloadTimer != null) {
                    downloadTimer.cancel();
                }
                refreshAfterDisconnect();
            }
        });
    }

    /**
     * Connects to the chosen LED board at bleAddress with a CommandClient that is given the start
     * list. The listeners chain the setup: state 5 starts a delayed service discovery, discovery
     * enables notifications, the descriptor write marks the client running, state 9 marks the
     * screen connected and moves the command sequence on, and state 12 sends the stop command.
     * State 7 closes the client and switches to listening for advertisements.
     */
    private void connectDevice() {
        // Final local captured by every listener below; it never replaces the relay client held in
        // bleController.
        final CommandClient client = new CommandClient(this, athletes);
        client.setStateListener(new BleGattManager.StateListener() {
            @Override
            public void onStateChanged(BluetoothGatt gatt, int status, int newState) {
                switch (newState) {
                    case 5:
                        client.discoverServicesDelayed();
                        break;
                    case 7:
                        // Connection lost: close, report and scan again
                        client.close();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // For sport id 18 the Bluetooth icon stays hidden; for every other
                                // sport it becomes visible once the board link ends.
                                if (!sessionInfo.getSportId().equalsIgnoreCase("18")) {
                                    bluetoothIcon.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                        // The live flag is sent only when a network is reachable at this moment.
                        if (NetworkUtils.isNetworkAvailable(LiveActivityNew.this)) {
                            onLiveApi("yes");
                        }
                        // dismissDialogsAndTimers only posts its work to the UI thread, so the
                        // advertisement scan below starts before the screen is marked live.
                        dismissDialogsAndTimers();
                        startBleScanSwim();
                        break;
                    case 9:
                        runOnUiThread(new Runnable() {
                            public void run() {
                                rootView17.setKeepScreenOn(true);
                                connected = true;
                                NetworkUtils.log("Connected", "Service");
                                invalidateOptionsMenu();
                            }
                        });
                        // advanceCommand runs at once on the callback's thread and does not wait
                        // for the posted UI update.
                        client.advanceCommand();
                        break;
                    case 12:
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
                // When notifications cannot be enabled the client is closed, which leaves the
                // connecting dialog open.
                if (!client.enableNotifications(gatt)) client.close();
            }
        });

        client.setDescriptorWriteListener(new BleGattManager.DescriptorWriteListener() {
            @Override
            public void onDescriptorWrite2(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, int newState) {
                // The descriptor write is the last setup step, so the client is marked running
                // here. This client's error handler does not read bleState, so resetting it only
                // affects the relay path that shares the field.
                client.markRunning();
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
                // With those two statuses, states 1-4, 8 and 9 also close the connecting dialog,
                // states 5-7 only close the client, and any other state changes nothing.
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
        // The connection starts after all listeners are in place, so the first callbacks already
        // reach them.
        client.connectToAddress(bleAddress);
    }

    /**
     * Builds and connects the relay client; the listeners do the work. State 5 starts service
     * discovery, initGatt then prepares the discovered services, the descriptor write marks the
     * client running, state 9 marks the screen connected and advances the device's state machine,
     * state 12 starts the download and state 10 ends the session. Lap data arrives through the
     * data listener and is reassembled in handleReceivedBytes, and errors retry up to maxRetries
     * times.
     */
    private void initBleCallbacks()
    {
        // Download progress counts records from zero for each new connection.
        pendingIndex = 0;
        bleController = new SoldarixDevice(this,athletes);
        bleController.setStateListener(new BleGattManager.StateListener() {
            @Override
            public void onStateChanged(BluetoothGatt gatt, int status, int newState) {
                // State codes are the device layer's own, not BluetoothProfile values
                switch (newState) {
                    // Connected. The UI work is posted to the UI thread, so advanceState() below
                    // may run before isDownloading is set true.
                    case 9:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootView17.setKeepScreenOn(true);
                                connected = true;
                                NetworkUtils.log("Connected","Service");
                                invalidateOptionsMenu();
                                isDownloading = true;
                            }
                        });
                        bleController.advanceState();
                        break;
                    // State 7 clears the live display. The connecting dialog closes, and on the UI
                    // thread the header placeholders come back and every list is emptied, while
                    // the client is closed straight away on this thread.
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
                                // Each list is replaced by a new empty list with a fresh adapter,
                                // and the adapter field is then set to null. The next frame
                                // therefore sees null, builds a new adapter over the list it
                                // fills, and does not notify an adapter bound to a list that no
                                // longer changes.
                                chipEntries = new ArrayList<>();
                                if (currentLapListView != null)
                                {
                                    orderAdapter2 = new LiveOrderAdapter2(LiveActivityNew.this,chipEntries);
                                    currentLapListView.setAdapter(orderAdapter2);
                                    orderAdapter2 = null;
                                }
                                if (recentLapListView != null)
                                {
                                    frameAdapter = new LiveStudentFrameAdapter(LiveActivityNew.this,chipEntries);
                                    recentLapListView.setAdapter(frameAdapter);
                                    frameAdapter = null;
                                }
                                if (lapRecycler != null)
                                {
                                    // frameItems and lapIds are reset together, so chips seen
                                    // before the drop count as new again and the first one to
                                    // report becomes selected.
                                    frameItems = new ArrayList<>();
                                    chipIdAdapter = new ChipIdAdapter(getApplicationContext(),frameItems);
                                    lapRecycler.setAdapter(chipIdAdapter);
                                    lapIds = new ArrayList<>();
                                    chipIdAdapter = null;
                                }
                                if (lapListView != null)
                                {
                                    filteredLaps = new ArrayList<>();
                                    orderAdapter = new LiveOrderAdapter(LiveActivityNew.this,filteredLaps);
                                    lapListView.setAdapter(orderAdapter);
                                    orderAdapter = null;
                                }
                                // Reset because this field also carries download progress.
                                lastDistance = 0.0;
                                if (detailList != null)
                                {
                                    allLaps = new ArrayList<>();
                                    rankAdapter = new LiveRankAdapter(LiveActivityNew.this,allLaps);
                                    detailList.setAdapter(rankAdapter);
                                    rankAdapter = null;
                                }
                                // With firstRunId empty the next ranking is the overall one, and
                                // with athleteGroup empty new frames get an empty run id until a
                                // run is chosen again.
                                firstRunId = "";
                                athleteGroup = "";
                            }
                        });
                        // The client is closed on this thread while the UI reset above may still
                        // be waiting on the UI thread.
                        bleController.close();
                        break;
                    // The activity ends with a result only while isDownloading is true. With it
                    // false, this state just stops polling.
                    case 10:
                        if (pollTimer != null)
                            pollTimer.cancel();
                        if (isDownloading)
                        {
                            onLiveApi("no");
                            // The result carries session_id, is_local holding isShared() and
                            // is_session_local holding isExported(). Every exit path in this class
                            // builds the same three extras.
                            Intent newIntent = new Intent();
                            newIntent.putExtra("session_id",sessionInfo.getSessionId());
                            newIntent.putExtra("is_local",sessionInfo.isShared());
                            newIntent.putExtra("is_session_local",sessionInfo.isExported());
                            setResult(Activity.RESULT_OK, newIntent);
                            finish();
                        }
                        break;
                    case 5:
                        // The client delays the discovery itself; the services callback below then
                        // runs initGatt on the result.
                        bleController.discoverServicesDelayed();
                        break;
                    case 12:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!sessionInfo.getSportId().equalsIgnoreCase("18"))
                                    bluetoothIcon.setVisibility(View.VISIBLE);
                            }
                        });
                        // With isLive false, the lap-count handler downloads at once and the error
                        // handler treats a failure as a stalled download.
                        isLive = false;
                        if (NetworkUtils.isNetworkAvailable(LiveActivityNew.this))
                            onLiveApi("yes");
                        // A state-12 relay also counts as live: the server is told so when online
                        // and the minute sync starts.
                        onDeviceReady();
                        break;
                }
            }
        });
        bleController.setLapCountListener(new SoldarixDevice.LapCountListener() {
            @Override
            public void onLapCount(int lapCount)
            {
                // While isLive is true the user chooses in showLapsFoundDialog between erasing the
                // memory and downloading it; otherwise the download starts at once behind a 0-100
                // progress dialog.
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
                            connectDialog.setMax(100);
                            connectDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            connectDialog.setCancelable(false);
                            connectDialog.show();
                            // Download stalls after 4 s without data; the session ends 5 min later
                            downloadTimer = new Timer();
                            TimerTask downloadTask = new TimerTask() {
                                @Override
                                public void run() {
                                    // Stall handler, run on the Timer thread. The link is closed
                                    // and isDownloading cleared, so a late state 10 does not
                                    // finish the screen, and the reconnect countdown is shown on
                                    // the UI thread.
                                    connected = false;
                                    invalidateOptionsMenu();
                                    if (progressDialog2 != null) {
                                        if (progressDialog2.isShowing()) {
                                            progressDialog2.dismiss();
                                        }
                                    }
                                    isDownloading = false;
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
                                    // A new Timer is needed because dismissDialogsAndTimers or an
                                    // earlier path may have cancelled the old one.
                                    timeoutTimer = new Timer();
                                    TimerTask timeoutTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            // If nothing reconnects, this task stops the scan,
                                            // closes every dialog and the countdown, closes the
                                            // relay again and ends the session with a result.
                                            // bleClient must have been created by an earlier scan.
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
                                            onLiveApi("no");
                                            Intent newIntent = new Intent();
                                            newIntent.putExtra("session_id", sessionInfo.getSessionId());
                                            newIntent.putExtra("is_local", sessionInfo.isShared());
                                            newIntent.putExtra("is_session_local", sessionInfo.isExported());
                                            setResult(Activity.RESULT_OK, newIntent);
                                            finish();
                                        }
                                    };
                                    timeoutTimer.schedule(timeoutTask, 300000);
                                }
                            };
                            downloadTimer.schedule(downloadTask, 4000);
                            // The memory request is sent after the stall timer is armed, so a
                            // device that sends nothing leads to the reconnect dialog 4 s later.
                            bleController.sendCommand(SoldarixDevice.Command.cmdGetMemory);
                        }
                    });
                }
            }
        });
        bleController.setServicesDiscoveredListener(new BleGattManager.ServicesDiscoveredListener() {
            @Override
            public void onServicesDiscovered2(BluetoothGatt gatt, int statusCode, int newState) {
                // If initGatt fails the client is closed; no reconnect starts from here.
                if (!bleController.initGatt(gatt))
                    bleController.close();
            }
        });
        bleController.setDescriptorWriteListener(new BleGattManager.DescriptorWriteListener() {
                    @Override
                    public void onDescriptorWrite2(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, int newState) {
                        // Reaching the descriptor write restores the full retry budget, so
                        // bleState counts only the failures since the last complete setup.
                        bleController.markRunning();
                        bleState = maxRetries;
                    }
                });
        bleController.setDataListener(new SoldarixDevice.DataListener() {
            @Override
            public void onData(byte[] data, boolean isComplete)
            {
                // Only complete records count toward progress and restart the stall timer; every
                // chunk, complete or not, still reaches handleReceivedBytes below.
                if (isComplete)
                {
                    // Each received record restarts the stall timer
                    if (downloadTimer != null)
                    {
                        // The pending stall task is cancelled and a new 4000 ms one is scheduled
                        // on a new Timer, so a stall is declared 4 s after the last complete
                        // record rather than 4 s after the download began.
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
                                isDownloading = false;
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
                                        onLiveApi("no");
                                        Intent newIntent = new Intent();
                                        newIntent.putExtra("session_id", sessionInfo.getSessionId());
                                        newIntent.putExtra("is_local", sessionInfo.isShared());
                                        newIntent.putExtra("is_session_local", sessionInfo.isExported());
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
                    // Float division turns the record count into a percentage. For example, 25
                    // records of a lapCount of 200 give 12.5, which the progress bar shows as 12.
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
                // The raw chunk is logged and then handed on for reassembly, whether or not it
                // completes a record.
                SoldarixDevice.logHex(data);
                handleReceivedBytes(data);
            }
        });
        bleController.setErrorListener(new BleGattManager.ErrorListener() {
            @Override
            public void onError(BluetoothGatt gatt, int statusCode, int deviceType)
            {
                // The third parameter, named deviceType here, is the connection state as in the
                // other listeners and hides the field of the same name. Only statuses 256 and 133
                // go through the switch; every other status goes straight to the general handling
                // below.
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
                            // Each failure in these states uses up one retry. While attempts
                            // remain, the client is closed and reconnects after a delay, and the
                            // handler returns.
                            bleState--;
                            if (bleState>0) {

                                bleController.close();
                                bleController.connectWithDelay();
                                return;
                            } else {

                                // With the budget used up, the connecting dialog closes and
                                // control falls out of the switch into the general handling.
                                if (progressDialog2 != null) {
                                    if (progressDialog2.isShowing()) {
                                        progressDialog2.dismiss();

                                    }
                                }
                            }
                            break;
                        // State 0 with these statuses is ignored.
                        case 0:
                            return;
                        case 5:
                        case 6:
                        case 7:
                            bleController.close();

                            return;
                    }
                }
                // Every remaining case ends up here, including these statuses in states that have
                // no case above. While live, the client retries after a delay. When the switch has
                // already used up the budget, the second decrement keeps bleState at or below
                // zero, so the give-up branch runs at once.
                if (isLive)
                {
                    isDownloading = false;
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
                        // Giving up while live leaves isDownloading true, so a later state 10
                        // still closes the screen with a result.
                        isDownloading = true;
                        bleController.close();
                    }
                }
                else
                {
                    // During a download (isLive false), an error is handled like a stall: close,
                    // show the reconnect countdown, and end the session after five minutes if
                    // nothing reconnects.
                    connected = false;
                    invalidateOptionsMenu();
                    if (progressDialog2 != null) {
                        if (progressDialog2.isShowing()) {
                            progressDialog2.dismiss();

                        }
                    }
                    isDownloading = false;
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
                            onLiveApi("no");
                            Intent newIntent = new Intent();
                            newIntent.putExtra("session_id",sessionInfo.getSessionId());
                            newIntent.putExtra("is_local",sessionInfo.isShared());
                            newIntent.putExtra("is_session_local",sessionInfo.isExported());
                            setResult(Activity.RESULT_OK, newIntent);
                            finish();
                        }
                    };
                    timeoutTimer.schedule(timeoutTask, 300000);
                }
            }
        });
        // The budget is reset before the first attempt, so each call of this method starts with
        // maxRetries tries.
        bleState = maxRetries;

        // The connection starts after every listener is registered.
        bleController.connectToAddress(bleAddress);
    }

	/**
	 * Shows the relay picker used by scanForRelays. The adapter reads foundDevices directly and
	 * the scan's result listener notifies it, so devices appear while the dialog is open. Picking
	 * a row records the device versions, the time of choice, the address and the display id, stops
	 * scanning, asks for permissions with request 101 (whose result runs initBleCallbacks) and
	 * shows the connecting dialog.
	 */
	private void showScanDialogAutoConnect() {
		// true makes each row show the device address as well as its name.
		deviceAdapter = new DeviceListAdapter(getLayoutInflater(), foundDevices, true);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.dialog_scan_device, null);
		setCustomRegularFont(dialogView);
		builder.setView(dialogView);
		builder.setCancelable(false);
		helpDialog = builder.create();
		helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog is shown before its views are looked up, because an AlertDialog installs its
		// content view only when it is first shown, and findViewById returns null before that.
		try {
			helpDialog.show();
		} catch (Exception e) { }
		deviceList = (ListView) helpDialog.findViewById(R.id.listViewScanDevice);
		TextView title = (TextView) helpDialog.findViewById(R.id.dialogTitle);
		if (title != null) {
            title.setText(getString(R.string.scanning));
            title.setPadding(10, 4, 4, 4);
            title.setGravity(Gravity.CENTER_VERTICAL);
        }
		// Closing without a choice stops the scan and dismisses the dialog 10 ms later; no
		// connection is made.
		TextView close = (TextView) helpDialog.findViewById(R.id.textViewCloseDialog);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (bleClient != null) {
					bleClient.stopScan();
				}
				dismissAnimation();
			}
		});


		deviceList.setAdapter(deviceAdapter);

		try {
			helpDialog.show();
		} catch (Exception e) { }



		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Both versions come from the picked scan result; formatName holds the hardware
				// version.
				firmwareVersion = foundDevices.get(position).firmwareVersion;
				formatName = foundDevices.get(position).hardwareVersion;
				NetworkUtils.log("Versions", firmwareVersion + formatName);
				// The warning appears only when both version strings are empty and there is a
				// start list; the connection goes ahead anyway.
				if (firmwareVersion.equalsIgnoreCase("") && formatName.equalsIgnoreCase("") && athletes != null
						&& athletes.size() > 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							NetworkUtils.showMessage(LiveActivityNew.this,
									getString(R.string.version_not_available_message));
						}
					});

				}

				// Both patterns use the device's default time zone.
				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy");
				SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");
				currentDate = df.format(c.getTime());
				currentTime = tf.format(c.getTime());

				if (bleClient != null) {
					bleClient.stopScan();
				}
				// This address is what initBleCallbacks connects to and what reconnectToRelay
				// looks for later.
				bleAddress = foundDevices.get(position).getAddress();
				// The session id is the device name with its prefix removed. The second replace
				// covers names without the trailing space, so "Soldarix BLE 123" becomes "123".
				lastSessionId = foundDevices
						.get(position)
						.getName().replaceAll("Soldarix BLE ", "")
						.replaceAll("Soldarix BLE", "");


				// Also sets isLive to true, so the lap count that follows the connection opens the
				// erase-or-download dialog.
				requestBlePermissionsWithReason(bleAddress);
				dismissAnimation();

				// Stored in the static field so the connect, error and timeout paths can dismiss
				// it.
				progressDialog2 = new ProgressDialog(
						LiveActivityNew.this);
				progressDialog2.setMessage(getString(R.string.connecting));
				progressDialog2.setIndeterminate(false);
				progressDialog2.setCancelable(false);
				progressDialog2.show();

			}
		});

	}

	/**
	 * LED-board picker opened by startInitialScan when its scan finds more than one device. Rows
	 * hide the address. Picking one stops the scan, clears lastSessionId so the menu shows no
	 * device title, asks for permissions with request 101 (whose result runs connectDevice for the
	 * heart-rate type) and shows the send-start-list progress dialog.
	 */
	private void showScanDialogForStart() {
		deviceAdapter = new DeviceListAdapter(getLayoutInflater(), foundDevices, false);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.dialog_scan_device, null);
		setCustomRegularFont(dialogView);
		builder.setView(dialogView);
		builder.setCancelable(false);
		helpDialog = builder.create();
		helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			helpDialog.show();
		} catch (Exception e) { }
		deviceList = (ListView) helpDialog.findViewById(R.id.listViewScanDevice);
		TextView title = (TextView) helpDialog.findViewById(R.id.dialogTitle);
		if (title != null) {
            title.setText(getString(R.string.scanning));
            title.setPadding(10, 4, 4, 4);
            title.setGravity(Gravity.CENTER_VERTICAL);
        }
		TextView close = (TextView) helpDialog.findViewById(R.id.textViewCloseDialog);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (bleClient != null) {
					bleClient.stopScan();
				}

				dismissAnimation();
			}
		});

		deviceList.setAdapter(deviceAdapter);

		try {
			helpDialog.show();
		} catch (Exception e) { }


		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (bleClient != null) {
					bleClient.stopScan();
				}

				bleAddress = foundDevices.get(position).getAddress();
				// An empty id leaves the menu title blank and sends an empty data value when the
				// session later goes off live.
				lastSessionId = "";

				requestBlePermissionsWithReason(bleAddress);

				dismissAnimation();

				progressDialog2 = new ProgressDialog(LiveActivityNew.this);
                progressDialog2.setMessage(getString(R.string.send_start_list));
				progressDialog2.setIndeterminate(false);
				progressDialog2.setCancelable(false);
				progressDialog2.show();
			}
		});

	}

	/**
	 * Listens to advertisements for the cadence type; no connection is made. Each packet that
	 * passes the checks is decoded by processLapStatsFrame.
	 */
	private void startBleScan() {
		bleConnection = new BleScanner3(this);
		bleConnection.setTimeoutListener(new BleScanner3.ScanStopListener() {
			@Override
			public void onTimeout() {
				// The scanner reports a timeout at the end of each window. On API 21 the scan
				// restarts only after a frame has been seen. On other versions it restarts unless
				// Bluetooth is off; in that case the turn-on dialog appears and request code 2
				// restarts the scan later.
				if (Build.VERSION.SDK_INT == 21) {
					if (!bluetoothReady)
						return;
				} else if (!isBluetoothEnabled()) {
					showBluetoothDialog();
					return;
				}
				bleConnection.restartScan(scanMode);
			}
		});
		bleConnection.setScanResultListener(new BleScanner3.ScanResultListener() {
			@Override
			public void onDeviceFound(BluetoothDevice device, int rssi, byte[] data) {
				// The name is only logged; filtering relies on the packet content alone.
				String name = device.getName();
				if (name == null) name = "?";
				NetworkUtils.log(logTag, name);

				// Packets without the expected signature are dropped before any parsing.
				if (!NdefReader.hasSignature(data)) return;

				NdefReader ndef = new NdefReader(data);

				// With a start list, a packet whose identifier is not one of its start ids is
				// dropped; when athleteNames is empty every chip passes.
				if (athleteNames != null && athleteNames.size() > 0) {
					if (!athleteNames.contains(ndef.getIdentifier())) return;
				}

				// The whole advertisement goes on as hex, together with the identifier used to
				// look up the athlete's initial.
				processLapStatsFrame(HexFileUtil.toHex(data), ndef.getIdentifier());
			}
		});
		// Each scan window lasts scanMode milliseconds.
		bleConnection.startScan(scanMode);
	}

	/**
	 * Same scan cycle as startBleScan, used for the heart-rate type and after the LED-board phase.
	 * Packets are checked as FxScanRecord frames and decoded by processChartFrame.
	 */
	private void startBleScanSwim() {
		bleConnection = new BleScanner3(this);
		bleConnection.setTimeoutListener(new BleScanner3.ScanStopListener() {
			@Override
			public void onTimeout() {
				if (Build.VERSION.SDK_INT == 21) {
					if (!bluetoothReady)
						return;
				} else if (!isBluetoothEnabled()) {
					showBluetoothDialog();
					return;
				}
				bleConnection.restartScan(scanMode);
			}
		});
		bleConnection.setScanResultListener(new BleScanner3.ScanResultListener() {
			@Override
			public void onDeviceFound(BluetoothDevice device, int rssi, byte[] data) {
				String name = device.getName();
				if (name == null) name = "?";
				NetworkUtils.log(logTag, name);

				// Invalid frames are dropped before a record object is built.
				if (!FxScanRecord.isValidFRame(data)) return;

				FxScanRecord pkt = new FxScanRecord(data);

				// As in startBleScan, a non-empty start list limits the scan to its chips.
				if (athleteNames != null && athleteNames.size() > 0) {
					if (!athleteNames.contains(pkt.id())) return;
				}

				processChartFrame(HexFileUtil.toHex(data), pkt.id());
			}
		});
		bleConnection.startScan(scanMode);
	}

	/**
	 * Case-insensitive linear search of the start list: the first node whose start id matches
	 * gives its initial, and an unknown id or an empty list gives "".
	 */
	private String findAthleteName(String startId) {
		for (int i = 0; i < athletes.size(); i++) {
			if (startId.equalsIgnoreCase(athletes.get(i).getStartId())) {
				return athletes.get(i).getInitial();
			}
		}
		return "";
	}

	private String formatLapTime(String currentTime, String lastTime, boolean isSwim) {
		// A fixed English locale keeps '.' as the decimal separator whatever the device locale,
		// which the split on "." below depends on.
		DecimalFormat myFormatter = (DecimalFormat) NumberFormat
				.getNumberInstance(new Locale("en", "UK"));
		myFormatter.applyPattern("0.00");
		double timeInSecond = 0;
		int currentTimeVal = parseHex(currentTime);
		int lastTimeVal = parseHex(lastTime);

		// Both hex tick values are parsed, and their difference is divided by 9.93 for swim or
		// 10.24 otherwise, then by 100, to give seconds. For example, current 2800 (10240) and
		// last 0000 give 10240 / 10.24 / 100 = 10.0 s.
		timeInSecond = (float)((currentTimeVal - lastTimeVal) / (isSwim ? 9.93 : 10.24)) / 100.0;

		// Swim times also lose 2.5 s. With the same inputs, 10240 / 9.93 / 100 = 10.312, and minus
		// 2.5 this gives 7.81.
		String format = myFormatter.format(isSwim ? (timeInSecond - 2.5) : timeInSecond);

		// The pattern 0.00 always yields two parts, whole seconds and two digits of hundredths, so
		// arr[1] exists.
		String[] arr=format.split("\\.");

		// Whole seconds are split into hours, minutes and seconds; for example 3725.50 gives 01,
		// 02 and 05.
		String hours = String.valueOf(String.format("%1$02d", (Integer.parseInt(arr[0]) / 3600)));
		String minutes = String.valueOf(String.format("%1$02d", (Integer.parseInt(arr[0]) % 3600) / 60));
		String seconds = String.valueOf(String.format("%1$02d", ((Integer.parseInt(arr[0]) % 3600) % 60)));
		String milliSeconds = String.format("%1$02d", Integer.parseInt(arr[1]));
		// Hours appear only when non-zero, so 10.00 s reads 00:10.00 and 3725.50 s reads
		// 01:02:05.50.
		String timeInMillis = (!hours.equalsIgnoreCase("00") ? hours + ":" : "") + minutes + ":" + seconds + "." + milliSeconds;
		return timeInMillis;


	}

	/**
	 * Reads an unsigned hex string digit by digit, case-insensitively. For example, "1A" gives 1 *
	 * 16 + 10 = 26. There is no range check: a character outside 0-9 and A-F counts as -1, and
	 * eight or more digits can overflow int and wrap.
	 */
	private int parseHex(String hex) {
		hex = hex.toUpperCase();
		String hex_chars = "0123456789ABCDEF";
		int value = 0;
		for (int i = 0; i < hex.length(); i++) {
			int digit = hex_chars.indexOf(hex.charAt(i));
			value = value * 16 + digit;
		}
		return value;
	}

	private void setupViews() {

		athleteNameView = (TextView) rootView17.findViewById(R.id.textViewNextAthlete);
		chipIdText = (TextView) rootView17.findViewById(R.id.textViewChipID);
		headerView = (TextView) rootView17.findViewById(R.id.textViewTotalLapTime);
		iconView = (ImageView) rootView17.findViewById(R.id.imageViewPlaySound);
		bestTimeView = (TextView) rootView17.findViewById(R.id.textViewHrValueHeading);
		lapCountView = (TextView) rootView17.findViewById(R.id.textViewSwimChipIDForLastLapTab);
		speedView = (TextView) rootView17.findViewById(R.id.textViewSwimChipIDForIdTab);
		distanceView = (TextView) rootView17.findViewById(R.id.textViewSwimHrValue);

		emptyStateLayout = (LinearLayout) rootView17.findViewById(R.id.linearLayoutFxChipID);
		detailLayout = (LinearLayout) rootView17.findViewById(R.id.linearLayoutNextAthlete);

		skipImage = (ImageView) rootView17.findViewById(R.id.imageViewSkip);

		bluetoothIcon = (ImageView) rootView17.findViewById(R.id.imageViewBluetooth);
		// The activity itself handles these clicks; onClick tells the three views apart by id.
		skipImage.setOnClickListener(this);

		athleteNameView.setOnClickListener(this);

		iconView.setOnClickListener(this);

		// The sound icon is shown only for the heart-rate and cadence types, whose decoders
		// receive playSound.
		if (hasHeartRate || hasCadence) {
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}

        // Cadence shows its own value views; sport id 18 shows the next-athlete row instead of the
        // chip-id row, and every other case shows the chip-id row.
        if (hasCadence) {
			emptyStateLayout.setVisibility(View.GONE);
			detailLayout.setVisibility(View.GONE);
			lapCountView.setVisibility(View.VISIBLE);
			distanceView.setVisibility(View.VISIBLE);
		} else if (sessionInfo.getSportId().equalsIgnoreCase("18")) {
			detailLayout.setVisibility(View.VISIBLE);
			// Requires a non-empty roster, since it reads entry athleteIndex. On phones, names of
			// 14 or more characters are cut to 14 followed by "...".
			athleteNameView.setText(sessionInfo.getRosterEntries().get(athleteIndex).getName().length()>=14 && !(getResources().getBoolean(R.bool.is_tablet)) ? sessionInfo.getRosterEntries().get(athleteIndex).getName().substring(0,14)+"..." :sessionInfo.getRosterEntries().get(athleteIndex).getName());
			emptyStateLayout.setVisibility(View.GONE);
		} else {
			detailLayout.setVisibility(View.GONE);
			emptyStateLayout.setVisibility(View.VISIBLE);
		}


		headerView.setTypeface(boldTypeface);
		bestTimeView.setTypeface(boldTypeface);

		// View Pager
		CustomViewPager viewPager = (CustomViewPager) rootView17.findViewById(R.id.viewPager);
		// setupPager adds at most three pages, so an offscreen limit of 3 keeps every tab's
		// fragment alive while another tab is shown.
		setupPager(viewPager);
		viewPager.setPagingEnabled(false);
		viewPager.setOffscreenPageLimit(3);

		// Tab
		TabLayout tabLayout = (TabLayout) rootView17.findViewById(R.id.tabLayout);
		tabLayout.setupWithViewPager(viewPager);


		// Walks the tab strip, the TabLayout's first child, and sets the bold typeface on each
		// TextView inside every tab view.
		ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
		int tabsCount = vg.getChildCount();
		for (int j = 0; j < tabsCount; j++) {
			ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
			int tabChildCount = vgTab.getChildCount();
			for (int i = 0; i < tabChildCount; i++) {
				View tabViewChild = vgTab.getChildAt(i);

				if (tabViewChild instanceof TextView) {
					((TextView) tabViewChild).setTypeface(boldTypeface);
				}
			}
		}

		// The relay and heart-rate types ask for permissions after 300 ms with an empty device
		// list; result code 100 then starts the scan for the type.
		if (hasGps || hasHeartRate) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					foundDevices = new ArrayList<>();
					requestBlePermissions();
				}
			}, 300);
		}

        // Cadence asks at once with the same request code, so onActivityResult 100 starts its
        // scan.
        if (hasCadence) startActivityForResult(new Intent(this, BLEPermissionsActivity.class), 100);
	}

	/**
	 * A device without a Bluetooth adapter counts as disabled.
	 */
	private boolean isBluetoothEnabled() {
		BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter bluetoothAdapter = btManager.getAdapter();
		return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
	}

	/**
	 * Case-insensitive search of lapIds; it keeps looping after a match and returns whether any
	 * entry matched.
	 */
	private boolean containsSelectedName(String name) {
		boolean containValue = false;
		for (int i = 0; i < lapIds.size(); i++) {
				if (lapIds.get(i).equalsIgnoreCase(name)) {
					containValue = true;
			}
		}
		return containValue;
	}

	/**
	 * Reloads deviceIds from the database on every call before searching it. Callers depend on
	 * that, because they use deviceIds.size() right afterwards to choose between starting and
	 * extending the stored chip list.
	 */
	private boolean containsLoadedName(String name) {
		deviceIds = database.getExistChipIds(Integer.parseInt(sessionInfo.getSessionId()));
		boolean containValue = false;
		for (int i = 0; i < deviceIds.size(); i++) {
			if (deviceIds.get(i).equalsIgnoreCase(name)) {
				containValue = true;
			}
		}
		return containValue;
	}

	/**
	 * Compares value with each entry's title, the field that is also stored as the frame text. The
	 * frame paths use it to drop a frame that is already listed.
	 */
	private boolean containsChipEntry(String title) {
		boolean valueCheck = false;
		for (int i = 0; i < chipEntries.size(); i++) {
			if (chipEntries.get(i).getTitle().equalsIgnoreCase(title)) {
				valueCheck = true;
				break;
			}
		}
		return valueCheck;
	}


    /**
     * Handles a frame through lapProcessor. The parser returns the whole lap list, which replaces
     * chipEntries, so filteredLaps is rebuilt from scratch on each call rather than extended.
     */
    private void processLapStatsFrame(final String value, String soldarixId) {

        // An advertisement repeated for a frame already listed is ignored before any decoding.
        if (containsChipEntry(value)) {
            return;
        }
        NetworkUtils.log("Frame", "" + value);
        bluetoothReady = true;
        // The decoder gets the chip's initial from the start list, the distance value, -1 and the
        // sound flag, and returns the full lap list.
        final ArrayList<SessionDetails> parsed = lapProcessor.parseFrame(value, findAthleteName(soldarixId), athleteId, -1, playSound);
        chipEntries = parsed;
        // bestLaps is what the swim full-screen screen receives.
        bestLaps = lapProcessor.recentLaps;


        // The list adapter is created once on the UI thread, over the list returned by this first
        // parse; later frames only notify it.
        if (parsed != null && parsed.size() > 0) {
            if (orderAdapter2 == null) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        orderAdapter2 = new LiveOrderAdapter2(LiveActivityNew.this, parsed);
                        currentLapListView.setAdapter(orderAdapter2);
                    }
                });


            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        orderAdapter2.notifyDataSetChanged();
                    }
                });

            }
        }

        // A chip is added the first time its tag shows up as the first batch lap.
        if (lapProcessor.batchLaps.size() > 0 && !containsSelectedName(lapProcessor.batchLaps.get(0).getTag())) {
            lapIds.add(lapProcessor.batchLaps.get(0).getTag());
            ChipIdModel drawer2 = new ChipIdModel();
            drawer2.setChipId(lapProcessor.batchLaps.get(0).getTag());
            drawer2.setInitial(lapProcessor.batchLaps.get(0).getCategory());

            // the first chip seen is selected
            if (frameItems.size() == 0) {
                drawer2.setSelected(true);
            } else {
                drawer2.setSelected(false);
            }
            frameItems.add(drawer2);


            // sort by category, falling back to the tag when there is none
            Collections.sort(frameItems, new Comparator<ChipIdModel>() {
                @Override
                public int compare(ChipIdModel lhs, ChipIdModel rhs) {
                    // The sort key is the initial, or the chip id when the initial is empty. For
                    // example, chip 0A12 with no initial sorts before chip 0B34 with initial AB,
                    // because "0A12" is less than "AB".
                    return (lhs.getInitial().equalsIgnoreCase("")) ? lhs.getChipId().compareTo((rhs.getInitial().equalsIgnoreCase("")) ? rhs.getChipId() : rhs.getInitial()) : lhs.getInitial().compareTo((rhs.getInitial().equalsIgnoreCase("")) ? rhs.getChipId() : rhs.getInitial());
                }
            });


            // A new horizontal layout manager is made each time a chip is added and is applied on
            // the UI thread.
            lapLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (lapRecycler != null) {
                        lapRecycler.setLayoutManager(lapLayoutManager);
                    }
                }
            });
            // chipIdAdapter is assigned inside the posted runnable, so on the frame that creates it,
            // the listener code below can still see null.
            if (chipIdAdapter == null) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chipIdAdapter = new ChipIdAdapter(getApplicationContext(), frameItems);
                        lapRecycler.setAdapter(chipIdAdapter);
                    }
                });


            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chipIdAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
        // Cleared in place because orderAdapter holds this same list.
        filteredLaps.clear();


        // Separator numbering starts from 1 on every rebuild.
        int incre = 1;
        for (int j = 0; j < frameItems.size(); j++) {
            if (frameItems.get(j).isSelected()) {
                // Walks chipEntries from last to first and inserts each match at index 0, so
                // filteredLaps keeps chipEntries' order. At every comparison, filteredLaps.get(0) is a real
                // lap because each section row is immediately covered by its lap.
                for (int i = (chipEntries.size()) - 1; i >= 0; i--) {
                    if (frameItems.get(j).getChipId().equalsIgnoreCase(chipEntries.get(i).getTag())) {

                        // insert a section row when the route changes
                        if (filteredLaps.size() >= 1) {
                            if (!filteredLaps.get(0).getRoute().equalsIgnoreCase(chipEntries.get(i).getRoute())) {

                                // A separator goes between the new lap and the rows already listed
                                // when their routes differ and the new route, read as hex, is
                                // greater than the top row's mode. Its subtitle is the
                                // swim-corrected time between the two: mode 0000 and route 2800
                                // give 00:07.81.
                                if (parseHex(chipEntries.get(i).getRoute()) > parseHex(filteredLaps.get(0).getMode())) {

                                    SessionDetails sdasdn = new SessionDetails();
                                    sdasdn.setSubtitle(formatLapTime(chipEntries.get(i).getRoute(), filteredLaps.get(0).getMode(), true));
                                    // Marked with flag B and numbered in the order it was inserted
                                    // while walking from the oldest entry.
                                    sdasdn.setCount(incre);
                                    sdasdn.setFlagB(true);
                                    filteredLaps.add(0, sdasdn);
                                    incre++;
                                }
                            }
                        }
                        filteredLaps.add(0, chipEntries.get(i));
                    }

                }

                // The heading shows the selected chip's tag and category, plus the getStartTime
                // value of its first batch lap followed by " BPM".
                for (int it5 = 0; it5 < lapProcessor.batchLaps.size(); it5++) {
                    if (frameItems.get(j).getChipId().equalsIgnoreCase(lapProcessor.batchLaps.get(it5).getTag())) {
                        speedView.setText(lapProcessor.batchLaps.get(it5).getTag() + " " + lapProcessor.batchLaps.get(it5).getCategory());
                        bestTimeView.setText(lapProcessor.batchLaps.get(it5).getStartTime() + " BPM");
                        break;
                    }
                }
            }
        }
        // Created once over filteredLaps; since that list is refilled in place, later frames only
        // notify.
        if (orderAdapter == null) {


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    orderAdapter = new LiveOrderAdapter(LiveActivityNew.this, filteredLaps);
                    lapListView.setAdapter(orderAdapter);
                }

            });


        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    orderAdapter.notifyDataSetChanged();
                }
            });
        }

        // Any exception here is printed and dropped, including a still-null chipIdAdapter. The listener
        // is then attached on a later frame. Each call replaces the previous listener.
        try {
        chipIdAdapter.setOnItemClickListener(new ChipIdAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChipIdModel item, int index) {

                // A tap selects exactly the tapped chip and clears every other selection.
                for (int i = 0; i < frameItems.size(); i++) {

                    final ChipIdModel it = frameItems.get(i);
                    if (i == index) {
                        it.setSelected(true);
                    } else {
                        it.setSelected(false);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chipIdAdapter.notifyDataSetChanged();
                    }
                });

                // The list is rebuilt from all of chipEntries for the tapped chip, the same way as
                // for a new frame.
                filteredLaps.clear();
                int incre = 1;
                for (int k = 0; k < frameItems.size(); k++) {

                    if (frameItems.get(k).isSelected()) {
                        for (int i = (chipEntries.size()) - 1; i >= 0; i--) {
                            if (frameItems.get(k).getChipId().equalsIgnoreCase(chipEntries.get(i).getTag())) {
                                if (filteredLaps.size() >= 1) {
                                    if (!filteredLaps.get(0).getRoute().equalsIgnoreCase(chipEntries.get(i).getRoute())) {
                                        if (parseHex(chipEntries.get(i).getRoute()) > parseHex(filteredLaps.get(0).getMode())) {
                                            SessionDetails sdasdn = new SessionDetails();

                                            sdasdn.setSubtitle(formatLapTime(chipEntries.get(i).getRoute(), filteredLaps.get(0).getMode(), true));
                                            sdasdn.setCount(incre);
                                            sdasdn.setFlagB(true);
                                            filteredLaps.add(0, sdasdn);
                                            incre++;
                                        }
                                    }
                                }
                                filteredLaps.add(0, chipEntries.get(i));
                            }
                        }
                        for (int it5 = 0; it5 < lapProcessor.batchLaps.size(); it5++) {
                            if (frameItems.get(k).getChipId().equalsIgnoreCase(lapProcessor.batchLaps.get(it5).getTag())) {
                                speedView.setText(lapProcessor.batchLaps.get(it5).getTag() + " " + lapProcessor.batchLaps.get(it5).getCategory());
                                bestTimeView.setText(lapProcessor.batchLaps.get(it5).getStartTime() + " BPM");
                                break;
                            }
                        }
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tap always installs a fresh adapter over the rebuilt filteredLaps instead
                        // of notifying the old one.
                        orderAdapter = new LiveOrderAdapter(LiveActivityNew.this, filteredLaps);
                        lapListView.setAdapter(orderAdapter);
                    }

                });
            }


        });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sends at most four laps: with five or more, subList(0, 4) keeps the first four, so seven
        // laps send four and four laps also send four.
        if (broadcastEnabled) {
            handleLiveDataFullScreen("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", lapProcessor.recentLaps.size() >= 5 ? new ArrayList<SessionDetails>(lapProcessor.recentLaps.subList(0, 4)) : lapProcessor.recentLaps);
        }

        if (chipEntries.size() > 0) {

            // Submits only when the list grew since the last submit. For example, after 3 entries
            // selectedIndex is 3; a parse that returns 3 again sends nothing, and one that returns
            // 4 sends the newest entry and sets it to 4.
            if (chipEntries.size() > selectedIndex) {

                // Online with upload enabled: not uploaded and not created goes to
                // duplicateSessionByOneAPI; created, or already uploaded and not syncing, goes to
                // duplicateSessionCreateFrameSubmitPosition. While syncing or offline, the frame is only saved locally.
                if (NetworkUtils.isNetworkAvailable(this) && AppConfig.serverAvailable) {
                    if (!sessionInfo.isShared()) {

                        if (!sessionInfo.isExported()) {

                            duplicateSessionByOneAPI();
                        } else {

                            duplicateSessionCreateFrameSubmitPosition();
                        }
                    } else {
                        if (isSyncing) {
                            saveDuplicateSubmitFrame();


                        } else {

                            duplicateSessionCreateFrameSubmitPosition();
                        }
                    }

                } else {
                    saveDuplicateSubmitFrame();
                }


                selectedIndex = chipEntries.size();
            }
        }
    }


    /**
     * Handles a single-lap frame through frameDecoder. Unlike processLapStatsFrame, it prepends to
     * chipEntries, so the list accumulates across frames and filteredLaps is extended by one lap per
     * frame.
     */
    private void processChartFrame(final String value, String soldarixId) {

        if (containsChipEntry(value)) {
            return;
        }
        NetworkUtils.log("Frame", "" + value);
        bluetoothReady = true;
        // The chart decoder also gets athleteGroup, the run id for the new lap, and returns one
        // lap or null.
        final SessionDetails lap = frameDecoder.parseLapFrame(value, findAthleteName(soldarixId), athleteId, athleteGroup, -1, playSound);
        // allLaps is pointed at the decoder's history, which updateRanking reads below.
        allLaps = frameDecoder.liveHistory;
        if (lap != null) {


            if (!sessionInfo.getSportId().equalsIgnoreCase("18")) {

                // Each decoded lap is prepended, so chipEntries stays newest first across frames.
                chipEntries.add(0, lap);


                // The same list object as chipEntries, so the adapter created here follows later
                // prepends.
                final ArrayList<SessionDetails> snapshot = chipEntries;
                if (snapshot != null && snapshot.size() > 0) {
                    if (orderAdapter2 == null) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                orderAdapter2 = new LiveOrderAdapter2(LiveActivityNew.this, snapshot);
                                currentLapListView.setAdapter(orderAdapter2);
                            }
                        });


                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                orderAdapter2.notifyDataSetChanged();
                            }
                        });

                    }
                }


                // A chip is added the first time its tag shows up on the newest lap.
                if (chipEntries.size() > 0 && !containsSelectedName(chipEntries.get(0).getTag())) {
                    lapIds.add(chipEntries.get(0).getTag());
                    ChipIdModel drawer2 = new ChipIdModel();
                    drawer2.setChipId(chipEntries.get(0).getTag());
                    drawer2.setInitial(chipEntries.get(0).getCategory());

                    if (frameItems.size() == 0) {
                        drawer2.setSelected(true);
                    } else {
                        drawer2.setSelected(false);
                    }
                    frameItems.add(drawer2);


                    Collections.sort(frameItems, new Comparator<ChipIdModel>() {
                        @Override
                        public int compare(ChipIdModel lhs, ChipIdModel rhs) {
                            return (lhs.getInitial().equalsIgnoreCase("")) ? lhs.getChipId().compareTo((rhs.getInitial().equalsIgnoreCase("")) ? rhs.getChipId() : rhs.getInitial()) : lhs.getInitial().compareTo((rhs.getInitial().equalsIgnoreCase("")) ? rhs.getChipId() : rhs.getInitial());
                        }
                    });

                    lapLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (lapRecycler != null) {
                                lapRecycler.setLayoutManager(lapLayoutManager);
                            }
                        }
                    });

                    if (chipIdAdapter == null) {


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chipIdAdapter = new ChipIdAdapter(getApplicationContext(), frameItems);
                                lapRecycler.setAdapter(chipIdAdapter);
                            }
                        });


                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chipIdAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }

                for (int j = 0; j < frameItems.size(); j++) {
                    if (frameItems.get(j).isSelected()) {

                        // Only a lap whose tag matches the selected chip reaches filteredLaps. Laps for
                        // other chips stay only in chipEntries until a tap rebuilds the list.
                        if (frameItems.get(j).getChipId().equalsIgnoreCase(chipEntries.get(0).getTag())) {
                            // Sport id 6 gets no separator rows.
                            if (!sessionInfo.getSportId().equalsIgnoreCase("6")) {
                                if (filteredLaps.size() >= 1) {
                                    if (!filteredLaps.get(0).getRoute().equalsIgnoreCase(chipEntries.get(0).getRoute())) {
                                        if (parseHex(chipEntries.get(0).getRoute()) > parseHex(filteredLaps.get(0).getMode())) {


                                            SessionDetails sdasdn = new SessionDetails();

                                            // Passes false as the last argument, where the
                                            // lapProcessor path passes true.
                                            sdasdn.setSubtitle(formatLapTime(chipEntries.get(0).getRoute(), filteredLaps.get(0).getMode(), false));
                                            // Numbers keep counting across frames through
                                            // nextSectionId; a later tap rebuild numbers from 1
                                            // again, so the numbers can change after a tap.
                                            sdasdn.setCount(nextSectionId++);
                                            sdasdn.setFlagB(true);
                                            filteredLaps.add(0, sdasdn);

                                        }
                                    }
                                }

                            }
                            // Only the one new lap is added here; older laps of the chip are
                            // already in filteredLaps.
                            filteredLaps.add(0, chipEntries.get(0));


                        }

                    }
                }

                if (orderAdapter == null) {


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            orderAdapter = new LiveOrderAdapter(LiveActivityNew.this, filteredLaps);
                            lapListView.setAdapter(orderAdapter);
                        }
                    });


                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            orderAdapter.notifyDataSetChanged();
                        }
                    });
                }
                try {
                    // Holds the chipEntries list object current at this call, not a copy. A tap
                    // rebuilds filteredLaps from it, so it also reflects laps prepended afterwards to
                    // that same list.
                    final ArrayList<SessionDetails> tempFrames = chipEntries;
                chipIdAdapter.setOnItemClickListener(new ChipIdAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(ChipIdModel item, int index) {

                        for (int i = 0; i < frameItems.size(); i++) {

                            final ChipIdModel it = frameItems.get(i);
                            if (i == index) {
                                it.setSelected(true);
                            } else {
                                it.setSelected(false);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chipIdAdapter.notifyDataSetChanged();
                            }
                        });

                        filteredLaps.clear();
                        // The tap rebuild numbers separators from 1 and walks the whole captured
                        // list from oldest to newest.
                        int incre = 1;
                        for (int k = 0; k < frameItems.size(); k++) {

                            if (frameItems.get(k).isSelected()) {
                                for (int i = (tempFrames.size()) - 1; i >= 0; i--) {
                                    if (frameItems.get(k).getChipId().equalsIgnoreCase(tempFrames.get(i).getTag())) {
                                        if (!sessionInfo.getSportId().equalsIgnoreCase("6")) {
                                            if (filteredLaps.size() >= 1) {
                                                if (!filteredLaps.get(0).getRoute().equalsIgnoreCase(tempFrames.get(i).getRoute())) {
                                                    if (parseHex(tempFrames.get(i).getRoute()) > parseHex(filteredLaps.get(0).getMode())) {
                                                        SessionDetails sdasdn = new SessionDetails();

                                                        sdasdn.setSubtitle(formatLapTime(tempFrames.get(i).getRoute(), filteredLaps.get(0).getMode(), false));
                                                        sdasdn.setCount(incre);
                                                        sdasdn.setFlagB(true);
                                                        filteredLaps.add(0, sdasdn);
                                                        incre++;
                                                    }
                                                }
                                            }
                                        }
                                        filteredLaps.add(0, tempFrames.get(i));
                                    }
                                }
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                orderAdapter = new LiveOrderAdapter(LiveActivityNew.this, filteredLaps);
                                lapListView.setAdapter(orderAdapter);
                            }

                        });
                    }


                });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The ranking is recomputed from allLaps after every accepted lap.
                updateRanking();

                if (broadcastEnabled) {
                    // Sends the newest laps, four at most, as the live list.
                    handleLiveData("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", chipEntries.size() >= 5 ? new ArrayList<SessionDetails>(chipEntries.subList(0, 4)) : chipEntries);
                }
                // Same routing as in processLapStatsFrame but without a selectedIndex check, so
                // each accepted frame leads to one upload or save of chipEntries' first entry.
                if (chipEntries.size() > 0) {

                        if (NetworkUtils.isNetworkAvailable(this) && AppConfig.serverAvailable) {
                            if (!sessionInfo.isShared()) {

                                if (!sessionInfo.isExported()) {

                                    duplicateSessionByOneAPI();
                                } else {

                                    duplicateSessionCreateFrameSubmitPosition();
                                }
                            } else {
                                if (isSyncing) {
                                    saveDuplicateSubmitFrame();


                                } else {

                                    duplicateSessionCreateFrameSubmitPosition();
                                }
                            }

                        } else {
                            saveDuplicateSubmitFrame();
                        }

                }


            } else {
                // assign the lap to the current athlete and move on to the next one
                int AuthId = sessionInfo.getRosterEntries().get(athleteIndex).getAttempt();
                // The lap gets the athlete's next attempt number; for example attempt 2 gives
                // revision "3".
                int AuthIdIncr = AuthId + 1;
                lap.setRevision(String.valueOf(AuthIdIncr));
                lap.setExtra(sessionInfo.getRosterEntries().get(athleteIndex).getRosterListId());
                lap.setPrefix(sessionInfo.getRosterEntries().get(athleteIndex).getAthlete());
                lap.setLabel(sessionInfo.getRosterEntries().get(athleteIndex).getName());

                chipEntries.add(0, lap);
                // The database is updated before the in-memory roster, and both hold the new
                // attempt count afterwards.
                database.updateRosterAttempt(sessionInfo.getSessionId(), sessionInfo.getRosterEntries().get(athleteIndex).getRosterListId(), String.valueOf(AuthIdIncr));
                sessionInfo.getRosterEntries().get(athleteIndex).setAttempt(AuthIdIncr);
                // Moves to the next athlete, wrapping to the first after the last, so laps go to
                // the roster in turn.
                if (athleteIndex < sessionInfo.getRosterEntries().size() - 1) {
                    athleteIndex = athleteIndex + 1;

                } else {
                    athleteIndex = 0;
                }


                if (sessionInfo.getRosterEntries().get(athleteIndex).getName().length() >= 14 && !getResources().getBoolean(R.bool.is_tablet)) {
                    athleteNameView.setText(sessionInfo.getRosterEntries().get(athleteIndex).getName().substring(0, 14) + "...");
                } else {
                    athleteNameView.setText(sessionInfo.getRosterEntries().get(athleteIndex).getName());
                }
                // The header shows the subtitle of the lap just recorded.
                headerView.setText(chipEntries.get(0).getSubtitle());


                if (frameAdapter == null) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            frameAdapter = new LiveStudentFrameAdapter(LiveActivityNew.this, chipEntries);
                            recentLapListView.setAdapter(frameAdapter);
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            frameAdapter.notifyDataSetChanged();
                        }
                    });
                }

                if (chipEntries.size() > 0) {


                    // Roster laps use the student uploads. A session that is neither shared nor
                    // exported sends this lap with the stored ones (request 267); otherwise the
                    // session is created with its frames and roster (request 268), or, while
                    // syncing or offline, the lap is stored locally.
                    if (NetworkUtils.isNetworkAvailable(this) && AppConfig.serverAvailable) {
                        if (!sessionInfo.isShared()) {

                            if (!sessionInfo.isExported()) {

                                studentChallengeFrameSubmit(lap);
                            } else {

                                studentChallengeLocalFrameSubmit(lap);
                            }
                        } else {
                            if (isSyncing) {
                                saveLap(lap);


                            } else {

                                studentChallengeLocalFrameSubmit(lap);
                            }
                        }

                    } else {
                        saveLap(lap);
                    }

                }


            }

        }
    }


    /**
     * Runs at the end of onCreate, once sessionInfo and the decoders exist, which setupViews
     * needs.
     */
    private void initializeScreen() {
        setupActionBar(getString(R.string.live), false);
        setupViews();

    }


    // Syncs the live session every minute while online and the session is not local
    private void startLiveSyncTimer() {
        // The Handler binds to the looper of the calling thread, so the sync request is posted
        // there from the timer thread.
        Handler handler = new Handler();
        // A new pollTimer replaces the field on every call.
        pollTimer = new Timer();
        TimerTask syncTask = new TimerTask() {
            @Override // java.util.TimerTask, java.lang.Runnable
            public void run() {
                handler.post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        try {
                            // Sessions marked exported are not synced live; any exception from the
                            // sync call is dropped.
                            if (NetworkUtils.isNetworkAvailable(LiveActivityNew.this)
                                    && AppConfig.serverAvailable && !LiveActivityNew.this.sessionInfo.isExported()) {
                                LiveActivityNew.this.onSetLiveSession();
                            }
                        } catch (Exception unused) {
                        }
                    }
                });
            }
        };
        // The first sync runs immediately, then every 60000 ms. Fixed-rate scheduling runs missed
        // ticks back to back if the pollTimer thread falls behind.
        pollTimer.scheduleAtFixedRate(syncTask, 0L, 60000L);
    }


    /**
     * Rebuilds the Ranking tab from runs and allLaps; nothing happens while either is empty.
     */
    private void updateRanking() {
        if (runs.size() > 0 && allLaps.size() > 0) {
            // rankLaps may reorder allLaps itself when no run is selected.
            final ArrayList<SessionDetails> rankedLaps = rankLaps(runs, allLaps, frameItems, firstRunId);
            if (!firstRunId.equalsIgnoreCase("")) {
                for (int i = 0; i < rankedLaps.size(); i++) {
                    // In a single-run view, any row with more than one lap sets multipleSelected
                    // and shows emptyStateText. Nothing here hides it again on this branch.
                    if (rankedLaps.get(i).getVersion() > 1) {
                        multipleSelected = true;
                        emptyStateText.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                multipleSelected = false;
                emptyStateText.setVisibility(View.GONE);
            }
            // A fresh adapter over the new list is set on the UI thread each time.
            runOnUiThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    LiveActivityNew.this.rankAdapter = new LiveRankAdapter(LiveActivityNew.this, rankedLaps);
                    LiveActivityNew.this.detailList.setAdapter(LiveActivityNew.this.rankAdapter);
                }
            });
        }
    }

    /**
     * The Ranking tab's rows, here and in WorkoutDetailsActivity: with a run selected (firstRunId),
     * that run's laps; otherwise one row per chip of frameItems with its best of each run added up.
     * Sorted most laps first, then shortest time.
     */
    public static ArrayList<SessionDetails> rankLaps(ArrayList<Athlete> runs, ArrayList<SessionDetails> allLaps,
                                                     ArrayList<ChipIdModel> frameItems, String firstRunId) {
        // rankLaps is static, so any screen with the same lists can build the rows.
        ArrayList<SessionDetails> rankedLaps = new ArrayList<>();
        if (!firstRunId.equalsIgnoreCase("")) {
            // A single run is selected: list its laps
            for (int i = 0; i < allLaps.size(); i++) {
                // getUnit() holds the lap's run id, the value the 242 reply rewrites from local to
                // server ids.
                if (allLaps.get(i).getUnit().equalsIgnoreCase(firstRunId)) {
                    rankedLaps.add(allLaps.get(i));
                }
            }
        } else {
            // sortedLaps is the caller's list, not a copy, so this sort reorders allLaps by lap
            // count, highest first.
            ArrayList<SessionDetails> sortedLaps = allLaps;
            Collections.sort(sortedLaps, new Comparator<SessionDetails>() {
                @Override
                public int compare(SessionDetails first, SessionDetails second) {
                    Integer firstCount = first.getVersion();
                    return Integer.valueOf(second.getVersion()).compareTo(firstCount);
                }
            });
            // For every chip, add up its best result of each run
            for (int chip = 0; chip < frameItems.size(); chip++) {
                double totalTime = 0.0;
                int totalLaps = 0;
                for (int run = 0; run < runs.size(); run++) {
                    double bestTime = 0.0;
                    int bestLaps = 0;
                    for (int lap = 0; lap < sortedLaps.size(); lap++) {
                        // A lap counts for this chip and run when the chip id, the initial and the
                        // run id all match.
                        if (frameItems.get(chip).getChipId().equalsIgnoreCase(sortedLaps.get(lap).getTag())
                                && frameItems.get(chip).getInitial().equalsIgnoreCase(sortedLaps.get(lap).getCategory())
                                && runs.get(run).getRunSessionId().equalsIgnoreCase(sortedLaps.get(lap).getUnit())) {
                            // Per run, keeps the lap with the most laps and, on a tie, the shorter
                            // score. For example, (3 laps, 40.0), (3 laps, 38.5) and (2 laps,
                            // 30.0) keep 3 laps in 38.5.
                            if (bestLaps != 0) {
                                if (bestLaps == sortedLaps.get(lap).getVersion()) {
                                    // same lap count: keep the shorter time
                                    if (!(bestTime > sortedLaps.get(lap).getScore())) {
                                        continue;
                                    }
                                } else {
                                    if (bestLaps >= sortedLaps.get(lap).getVersion()) {
                                        continue;
                                    }
                                    bestLaps = sortedLaps.get(lap).getVersion();
                                }
                            } else {
                                bestLaps = sortedLaps.get(lap).getVersion();
                            }
                            bestTime = sortedLaps.get(lap).getScore();
                        }
                    }
                    // Totals add up each run's best; a run with no matching lap adds 0 laps and 0
                    // time.
                    totalTime += bestTime;
                    totalLaps += bestLaps;
                }
                // Same formatting as formatLapTime: 125.5 s gives "02:05.50", with hours shown
                // only when non-zero.
                DecimalFormat numberFormat = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "UK"));
                numberFormat.applyPattern("0.00");
                String[] timeParts = numberFormat.format(totalTime).split("\\.");
                String hours = String.valueOf(String.format("%1$02d", Integer.valueOf(Integer.parseInt(timeParts[0]) / 3600)));
                String minutes = String.valueOf(String.format("%1$02d",
                        Integer.valueOf(Integer.parseInt(timeParts[0]) % 3600 / 60)));
                String seconds = String.valueOf(String.format("%1$02d",
                        Integer.valueOf(Integer.parseInt(timeParts[0]) % 3600 % 60)));
                String hundredths = String.format("%1$02d", Integer.valueOf(Integer.parseInt(timeParts[1])));
                StringBuilder builder;
                if (!hours.equalsIgnoreCase("00")) {
                    builder = new StringBuilder();
                    builder.append(hours);
                    builder.append(":");
                } else {
                    builder = new StringBuilder();
                }
                String timeText = builder.append(minutes).append(":").append(seconds).append(".").append(hundredths).toString();
                SessionDetails total = new SessionDetails();
                total.setTag(frameItems.get(chip).getChipId());
                total.setCategory(frameItems.get(chip).getInitial());
                total.setLocation(timeText);
                // The total time is also stored as the float score used to break ties.
                total.setScore((float) totalTime);
                total.setVersion(totalLaps);
                rankedLaps.add(total);
            }
        }
        // Most laps first, then shortest time
        Collections.sort(rankedLaps, new Comparator<SessionDetails>() {
            @Override
            public int compare(SessionDetails first, SessionDetails second) {
                // Lap count descending, then score ascending. For example, (5 laps, 61.2) comes
                // before (5, 62.0), which comes before (4, 50.0).
                Integer firstCount = first.getVersion();
                int compareTo = Integer.valueOf(second.getVersion()).compareTo(firstCount);
                if (compareTo != 0) {
                    return compareTo;
                }
                return Float.valueOf(first.getScore()).compareTo(Float.valueOf(second.getScore()));
            }
        });
        return rankedLaps;
    }

    /**
     * Wires the run chips; it does nothing until runAdapter exists, so it is called right after
     * each new RunAdapter.
     */
    private void setupListeners() {
        RunAdapter adapter = runAdapter;
        if (adapter != null) {
            adapter.setOnItemClickListener(new RunAdapter.OnRunItemClickListener() {
                @Override
                public void onItemClick(Athlete athlete, int position) {
                    // A tap only changes which run the ranking shows; athleteGroup, which is
                    // written on new frames, is left as it was.
                    for (int i = 0; i < LiveActivityNew.this.runs.size(); i++) {
                        Athlete run = LiveActivityNew.this.runs.get(i);
                        if (i == position) {
                            run.setSelected(true);
                        } else {
                            run.setSelected(false);
                        }
                    }
                    LiveActivityNew.this.firstRunId = LiveActivityNew.this.runs.get(position).getRunSessionId();
                    LiveActivityNew.this.firstHighlight = position;
                    LiveActivityNew.this.runAdapter.notifyDataSetChanged();
                    LiveActivityNew.this.multipleSelected = false;
                    LiveActivityNew.this.emptyStateText.setVisibility(View.GONE);
                    LiveActivityNew.this.updateRanking();
                }
            });
            runAdapter.setOnItemLongClickListener(new RunAdapter.OnRunItemLongClickListener() {
                @Override
                public void onItemLongClick(Athlete athlete, int position) {
                    // the last entry is not selectable
                    if (position != LiveActivityNew.this.runs.size() - 1) {
                        for (int i = 0; i < LiveActivityNew.this.runs.size(); i++) {
                            Athlete run = LiveActivityNew.this.runs.get(i);
                            if (i == position) {
                                run.setHighlighted(true);
                                LiveActivityNew.this.runs.get(i).setSelected(true);
                            } else {
                                run.setHighlighted(false);
                                LiveActivityNew.this.runs.get(i).setSelected(false);
                            }
                        }
                        // A long press changes both the recording run and the shown run, and keeps
                        // the position so a reload can select it again.
                        LiveActivityNew.this.athleteGroup = LiveActivityNew.this.runs.get(position).getRunSessionId();
                        LiveActivityNew.this.firstRunId = LiveActivityNew.this.runs.get(position).getRunSessionId();
                        LiveActivityNew.this.overallRunPosition = position;
                        LiveActivityNew.this.firstHighlight = position;
                        LiveActivityNew.this.runAdapter.notifyDataSetChanged();
                        LiveActivityNew.this.multipleSelected = false;
                        LiveActivityNew.this.emptyStateText.setVisibility(View.GONE);
                        LiveActivityNew.this.updateRanking();
                        // The run is marked active on the server only when online and when it is
                        // not already marked "yes".
                        if (NetworkUtils.isNetworkAvailable(LiveActivityNew.this)
                                && !LiveActivityNew.this.runs.get(position).getActive().equalsIgnoreCase("yes")) {
                            LiveActivityNew.this.setRunActive(athlete.getRunSessionId());
                        }
                    }
                }
            });
        }
    }


    /**
     * Runs on the UI thread. It closes the connecting and reconnect dialogs, then offers the lap
     * count found on the relay with two choices: erase the memory or download it behind a progress
     * dialog with the same stall and five-minute timers as the direct download.
     */
    private void showLapsFoundDialog(final int lapCount) {
        runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // The connecting dialog is done once the device has reported its lap count.
                if (LiveActivityNew.progressDialog2 != null && LiveActivityNew.progressDialog2.isShowing()) {
                    LiveActivityNew.progressDialog2.dismiss();
                }
                if (LiveActivityNew.this.alertDialog2 != null && LiveActivityNew.this.alertDialog2.isShowing()) {
                    LiveActivityNew.this.alertDialog2.dismiss();
                    if (LiveActivityNew.this.countdownTimer != null) {
                        LiveActivityNew.this.countdownTimer.cancel();
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(LiveActivityNew.this);
                View inflate = LayoutInflater.from(LiveActivityNew.this).inflate(com.ch.myfreelap.R.layout.dialog_download_laps, null);
                LiveActivityNew.this.setCustomRegularFont(inflate);
                builder.setView(inflate);
                builder.setCancelable(false);
                LiveActivityNew.this.infoDialog = builder.create();
                // 1 is Window.FEATURE_NO_TITLE, which must be requested before the dialog is
                // shown.
                LiveActivityNew.this.infoDialog.requestWindowFeature(1);
                try {
                    LiveActivityNew.this.infoDialog.show();
                } catch (Exception unused) {
                }
                TextView textView = (TextView) inflate.findViewById(com.ch.myfreelap.R.id.textViewDialogMessage);
                if (textView != null) {
                    // The message is the "found" string, the count and the laps string, separated
                    // by spaces.
                    textView.setText(LiveActivityNew.this.getString(com.ch.myfreelap.R.string.found) + " " + lapCount + " " + LiveActivityNew.this.getString(com.ch.myfreelap.R.string.laps_message));
                }
                Button button = (Button) inflate.findViewById(com.ch.myfreelap.R.id.buttonNewSession);
                Button button2 = (Button) inflate.findViewById(com.ch.myfreelap.R.id.buttonDownload);
                // This button sends the erase command and closes the dialog; no download happens.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        LiveActivityNew.this.runOnUiThread(new Runnable() {
                            @Override // java.lang.Runnable
                            public void run() {
                                LiveActivityNew.this.infoDialog.dismiss();
                            }
                        });
                        // This button erases the device memory without isDownloading it first.
                        LiveActivityNew.this.bleController.sendCommand(SoldarixDevice.Command.cmdEraseMemory);
                    }
                });
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        LiveActivityNew.this.infoDialog.dismiss();
                        LiveActivityNew.this.connectDialog = new ProgressDialog(LiveActivityNew.this);
                        LiveActivityNew.this.connectDialog.setMessage(LiveActivityNew.this.getString(com.ch.myfreelap.R.string.downloading));
                        LiveActivityNew.this.connectDialog.setIndeterminate(false);
                        LiveActivityNew.this.connectDialog.setMax(100);
                        // 1 is ProgressDialog.STYLE_HORIZONTAL, so the bar shows the 0-100
                        // progress set by the data listener.
                        LiveActivityNew.this.connectDialog.setProgressStyle(1);
                        LiveActivityNew.this.connectDialog.setCancelable(false);
                        LiveActivityNew.this.connectDialog.show();
                        // The 4000 ms pollTimer starts before cmdGetMemory is sent. When it fires, the
                        // download is treated as finished, whatever the device has sent by then.
                        LiveActivityNew.this.downloadTimer = new Timer();
                        TimerTask timerTask = new TimerTask() {
                            @Override // java.util.TimerTask, java.lang.Runnable
                            public void run() {
                                // This body runs on the Timer thread. Only dismissing
                                // connectDialog and calling showRelayReconnectDialog are moved to the UI
                                // thread.
                                LiveActivityNew.this.connected = false;
                                LiveActivityNew.this.invalidateOptionsMenu();
                                if (LiveActivityNew.progressDialog2 != null && LiveActivityNew.progressDialog2.isShowing()) {
                                    LiveActivityNew.progressDialog2.dismiss();
                                }
                                LiveActivityNew.this.isDownloading = false;
                                // This stall path calls disconnect where the listener paths call
                                // close.
                                LiveActivityNew.this.bleController.disconnect();
                                LiveActivityNew.this.runOnUiThread(new Runnable() {
                                    @Override // java.lang.Runnable
                                    public void run() {
                                        if (LiveActivityNew.this.connectDialog != null && LiveActivityNew.this.connectDialog.isShowing()) {
                                            LiveActivityNew.this.connectDialog.dismiss();
                                        }
                                        LiveActivityNew.this.showRelayReconnectDialog();
                                    }
                                });
                                // After five minutes stop the session and close the screen
                                LiveActivityNew.this.timeoutTimer = new Timer();
                                TimerTask timerTask2 = new TimerTask() {
                                    @Override // java.util.TimerTask, java.lang.Runnable
                                    public void run() {
                                        LiveActivityNew.this.bleClient.stopScan();
                                        if (LiveActivityNew.progressDialog2 != null && LiveActivityNew.progressDialog2.isShowing()) {
                                            LiveActivityNew.progressDialog2.dismiss();
                                        }
                                        if (LiveActivityNew.this.alertDialog2 != null && LiveActivityNew.this.alertDialog2.isShowing()) {
                                            LiveActivityNew.this.alertDialog2.dismiss();
                                        }
                                        if (LiveActivityNew.this.countdownTimer != null) {
                                            LiveActivityNew.this.countdownTimer.cancel();
                                        }
                                        LiveActivityNew.this.bleController.disconnect();
                                        if (LiveActivityNew.this.pollTimer != null) {
                                            LiveActivityNew.this.pollTimer.cancel();
                                        }
                                        LiveActivityNew.this.onLiveApi("no");
                                        Intent intent = new Intent();
                                        intent.putExtra("session_id", LiveActivityNew.this.sessionInfo.getSessionId());
                                        intent.putExtra("is_local", LiveActivityNew.this.sessionInfo.isShared());
                                        intent.putExtra("is_session_local", LiveActivityNew.this.sessionInfo.isExported());
                                        LiveActivityNew.this.setResult(Activity.RESULT_OK, intent);
                                        LiveActivityNew.this.finish();
                                    }
                                };
                                LiveActivityNew.this.timeoutTimer.schedule(timerTask2, 300000L);
                            }
                        };
                        LiveActivityNew.this.downloadTimer.schedule(timerTask, 4000L);
                        LiveActivityNew.this.bleController.sendCommand(SoldarixDevice.Command.cmdGetMemory);
                    }
                });
                try {
                    LiveActivityNew.this.infoDialog.show();
                } catch (Exception unused2) {
                }
            }
        });
    }


    /**
     * Tabs depend on the type: cadence gets order and id, sport 18 gets order and athletes, and
     * every other case also gets ranking. The order of addFragment calls is the tab order.
     */
    private void setupPager(CustomViewPager viewPager2) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // Cadence is checked before the sport id, so a cadence session with sport 18 still gets
        // the order and id tabs.
        if (hasCadence) {
            adapter.addFragment(new LiveOrderFragment(), getString(com.ch.myfreelap.R.string.order_title));
            adapter.addFragment(new LiveHeaderFragment(), getString(com.ch.myfreelap.R.string.id_title));

        } else if (sessionInfo.getSportId().equalsIgnoreCase("18")) {
            adapter.addFragment(new LiveStudentFrameFragment(), getString(com.ch.myfreelap.R.string.order_title));
            adapter.addFragment(new LiveStudentListFragment(), getString(com.ch.myfreelap.R.string.atheletes));

        } else {
            adapter.addFragment(new LiveOrderFragment(), getString(com.ch.myfreelap.R.string.order_title));
            adapter.addFragment(new LiveHeaderFragment(), getString(com.ch.myfreelap.R.string.id_title));
            adapter.addFragment(new LiveRankingFragment(), getString(com.ch.myfreelap.R.string.ranking_title));
        }
        viewPager2.setAdapter(adapter);
    }


    /**
     * Shown when a scan timeout finds Bluetooth off. Turning it on returns with request code 2,
     * which restarts the scan whatever the result; stopping ends the session.
     */
    private void showBluetoothDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getString(com.ch.myfreelap.R.string.turn_on_bluetooth));
        builder.setPositiveButton(getString(com.ch.myfreelap.R.string.turn_on), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The standard enable-Bluetooth request, answered in onActivityResult case 2.
                Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                LiveActivityNew.this.startActivityForResult(intent, 2);
            }
        });
        builder.setNeutralButton(getString(com.ch.myfreelap.R.string.stop_recording), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                // Stopping cancels the live sync pollTimer and sends live state "no" before finishing
                // with RESULT_OK.
                dialogInterface.dismiss();
                if (LiveActivityNew.this.pollTimer != null) {
                    LiveActivityNew.this.pollTimer.cancel();
                }
                LiveActivityNew.this.connected = false;
                LiveActivityNew.this.onLiveApi("no");
                Intent intent = new Intent();
                intent.putExtra("session_id", LiveActivityNew.this.sessionInfo.getSessionId());
                intent.putExtra("is_local", LiveActivityNew.this.sessionInfo.isShared());
                intent.putExtra("is_session_local", LiveActivityNew.this.sessionInfo.isExported());
                LiveActivityNew.this.setResult(Activity.RESULT_OK, intent);
                LiveActivityNew.this.finish();
            }
        });
        try {
            builder.create().show();
        } catch (Exception unused) {
        }
    }

    // Counts down before scanning for the relay again; cancelling ends the live session.
    private void showRelayReconnectDialog() {
        // A dialog already showing is closed together with its countdown, so only one countdown
        // runs at a time.
        if (this.alertDialog2 != null && this.alertDialog2.isShowing()) {
            this.alertDialog2.dismiss();
            if (this.countdownTimer != null) {
                this.countdownTimer.cancel();
            }
        }
        this.alertDialog2 = new AlertDialog.Builder(this).create();
        this.alertDialog2.setMessage(getString(R.string.warning_message_relay_reconnection) + " " + "10" + " " + getString(R.string.seconds));
        this.alertDialog2.setCancelable(false);
        // -2 is DialogInterface.BUTTON_NEGATIVE.
        this.alertDialog2.setButton(-2, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LiveActivityNew.this.alertDialog2.dismiss();
                if (LiveActivityNew.this.countdownTimer != null) {
                    LiveActivityNew.this.countdownTimer.cancel();
                }
                LiveActivityNew.this.bleController.disconnect();
                if (LiveActivityNew.this.pollTimer != null) {
                    LiveActivityNew.this.pollTimer.cancel();
                }
                LiveActivityNew.this.onLiveApi("no");
                Intent intent = new Intent();
                intent.putExtra("session_id", LiveActivityNew.this.sessionInfo.getSessionId());
                intent.putExtra("is_local", LiveActivityNew.this.sessionInfo.isShared());
                intent.putExtra("is_session_local", LiveActivityNew.this.sessionInfo.isExported());
                // -1 is Activity.RESULT_OK.
                LiveActivityNew.this.setResult(-1, intent);
                LiveActivityNew.this.finish();
            }
        });
        if (this.alertDialog2 != null && !this.alertDialog2.isShowing()) {
            try {
                this.alertDialog2.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An 11000 ms countdown with 1000 ms ticks. When it finishes it shows the connecting
        // dialog and scans for the relay again.
        this.countdownTimer = new CountDownTimer(11000, 1000) {
            @Override
            public void onFinish() {
                if (LiveActivityNew.this.alertDialog2 != null && LiveActivityNew.this.alertDialog2.isShowing()) {
                    LiveActivityNew.this.alertDialog2.dismiss();
                }
                if (LiveActivityNew.this.countdownTimer != null) {
                    LiveActivityNew.this.countdownTimer.cancel();
                }
                // The connecting dialog stays until reconnectToRelay's scan times out or the new
                // link's callbacks close it.
                LiveActivityNew.progressDialog2 = new ProgressDialog(LiveActivityNew.this);
                LiveActivityNew.progressDialog2.setMessage(LiveActivityNew.this.getString(R.string.connecting));
                LiveActivityNew.progressDialog2.setIndeterminate(false);
                LiveActivityNew.progressDialog2.setCancelable(false);
                LiveActivityNew.progressDialog2.show();
                LiveActivityNew.this.reconnectToRelay();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left by integer division; for example 7400 ms reads 7.
                LiveActivityNew.this.alertDialog2.setMessage(LiveActivityNew.this.getString(R.string.warning_message_relay_reconnection) + " " + (millisUntilFinished / 1000) + " " + LiveActivityNew.this.getString(R.string.seconds));
            }
        }.start();
    }

    /**
     * Looks for LED boards for 5000 ms when the heart-rate session has a start list. No board: the
     * session goes live straight away and listens to advertisements. One board: it is connected to
     * at once. Several: the picker opens.
     */
    private void startInitialScan() {
        this.bleClient = new BleScanner2(getApplicationContext(), this.foundDevices);
        this.bleClient.setFilterMode(3);
        this.bleClient.setFactory(new BleScanner2.ScanResultFactory() {
            @Override
            public BleDeviceInfo create(Context context, String name, String address, int rssi, byte[] advert) {
                return new BleDeviceInfo(name, address, rssi, advert);
            }
        });
        this.bleClient.setTimeoutListener(new BleScanner2.TimeoutListener() {
            @Override
            public void onTimeout() {
                LiveActivityNew.this.bleClient.stopScan();
                // With no board found, the session starts without one: screen kept on, connected,
                // live flag sent when online, minute sync and advertisement scan started.
                if (LiveActivityNew.this.foundDevices.size() == 0) {
                    if (LiveActivityNew.this.progressDialog != null && LiveActivityNew.this.progressDialog.isShowing()) {
                        LiveActivityNew.this.progressDialog.dismiss();
                    }
                    LiveActivityNew.this.rootView17.setKeepScreenOn(true);
                    LiveActivityNew.this.connected = true;
                    LiveActivityNew.this.invalidateOptionsMenu();
                    if (NetworkUtils.isNetworkAvailable(LiveActivityNew.this)) {
                        LiveActivityNew.this.onLiveApi("yes");
                    }
                    LiveActivityNew.this.startLiveSyncTimer();
                    LiveActivityNew.this.startBleScanSwim();
                    return;
                }
                if (LiveActivityNew.this.progressDialog != null && LiveActivityNew.this.progressDialog.isShowing()) {
                    LiveActivityNew.this.progressDialog.dismiss();
                }
                // The picker opens only when more than one board is found.
                if (LiveActivityNew.this.foundDevices.size() > 1) {
                    LiveActivityNew.this.showScanDialogForStart();
                } else {
                    if (LiveActivityNew.this.bleClient != null) {
                        LiveActivityNew.this.bleClient.stopScan();
                    }
                    // The single board is used without asking, and lastSessionId is cleared as in
                    // the picker.
                    LiveActivityNew.this.bleAddress = LiveActivityNew.this.foundDevices.get(0).getAddress();
                    LiveActivityNew.this.lastSessionId = "";
                    LiveActivityNew.this.requestBlePermissionsWithReason(LiveActivityNew.this.bleAddress);
                    LiveActivityNew.progressDialog2 = new ProgressDialog(LiveActivityNew.this);
                    LiveActivityNew.progressDialog2.setMessage(LiveActivityNew.this.getString(R.string.send_start_list));
                    LiveActivityNew.progressDialog2.setIndeterminate(false);
                    LiveActivityNew.progressDialog2.setCancelable(false);
                    LiveActivityNew.progressDialog2.show();
                }
                // Updates the picker's title and hides its spinner when a picker exists.
                if (LiveActivityNew.this.helpDialog != null) {
                    TextView dialogTitle = (TextView) LiveActivityNew.this.helpDialog.findViewById(R.id.dialogTitle);
                    if (dialogTitle != null) {
                        dialogTitle.setText(LiveActivityNew.this.getString(R.string.select_led));
                    }
                    ProgressBar progressBar = (ProgressBar) LiveActivityNew.this.helpDialog.findViewById(R.id.progressBar);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
        this.bleClient.setResultListener(new BleScanner2.ScanResultListener() {
            @Override
            public void onResult(BleDeviceInfo result, int seq, byte[] advert) {
                LiveActivityNew.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
        this.bleClient.startScan(5000);
    }

    /**
     * Scans for relays in up to three 4000 ms rounds while the picker is open. The picker fills as
     * results arrive; after the last round it either reports that no device was found or switches
     * its title to asking for a selection.
     */
    private void scanForRelays() {
        this.bleClient = new BleScanner2(getApplicationContext(), this.foundDevices);
        this.bleClient.setFilterMode(1);
        this.bleClient.setFactory(new BleScanner2.ScanResultFactory() {
            @Override
            public BleDeviceInfo create(Context context, String name, String address, int rssi, byte[] advert) {
                return new BleDeviceInfo(name, address, rssi, advert);
            }
        });
        this.bleClient.setTimeoutListener(new BleScanner2.TimeoutListener() {
            @Override
            public void onTimeout() {
                LiveActivityNew.this.bleClient.stopScan();
                // Round count: 3, then 2 with a restart, 1 with a restart, and 0 ends, so the
                // search lasts up to about 12 s.
                LiveActivityNew.this.retryCount = LiveActivityNew.this.retryCount - 1;
                if (LiveActivityNew.this.retryCount == 0) {
                    if (LiveActivityNew.this.foundDevices.size() == 0) {
                        LiveActivityNew.this.dismissAnimation();
                        NetworkUtils.showToast(LiveActivityNew.this, LiveActivityNew.this.getString(R.string.no_device));
                    } else if (LiveActivityNew.this.helpDialog != null) {
                        TextView dialogTitle = (TextView) LiveActivityNew.this.helpDialog.findViewById(R.id.dialogTitle);
                        if (dialogTitle != null) {
                            dialogTitle.setText(LiveActivityNew.this.getString(R.string.select_relay));
                        }
                        ProgressBar progressBar = (ProgressBar) LiveActivityNew.this.helpDialog.findViewById(R.id.progressBar);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                } else {
                    LiveActivityNew.this.bleClient.restartScan();
                }
            }
        });
        this.bleClient.setResultListener(new BleScanner2.ScanResultListener() {
            @Override
            public void onResult(BleDeviceInfo result, int seq, byte[] advert) {
                LiveActivityNew.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each result only refreshes the picker, which shares foundDevices with
                        // the scanner.
                        if (LiveActivityNew.this.deviceAdapter != null) {
                            LiveActivityNew.this.deviceAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        // The picker is shown and retryCount set before the scan starts, so the first timeout
        // already finds both in place.
        showScanDialogAutoConnect();
        this.retryCount = 3;
        this.bleClient.startScan(4000);
    }

    /**
     * Runs after the reconnect countdown. It scans for 10 s for the relay at bleAddress and builds
     * a new relay client when it is seen; otherwise the countdown appears again.
     */
    private void reconnectToRelay() {
        // A fresh list, so the timeout check below sees only devices from this scan.
        this.foundDevices = new ArrayList<>();
        this.bleClient = new BleScanner2(getApplicationContext(), this.foundDevices);
        this.bleClient.setFilterMode(1);
        this.bleClient.setFactory(new BleScanner2.ScanResultFactory() {
            @Override
            public BleDeviceInfo create(Context context, String name, String address, int rssi, byte[] advert) {
                return new BleDeviceInfo(name, address, rssi, advert);
            }
        });
        this.bleClient.setTimeoutListener(new BleScanner2.TimeoutListener() {
            @Override
            public void onTimeout() {
                LiveActivityNew.this.bleClient.stopScan();
                if (LiveActivityNew.progressDialog2 != null && LiveActivityNew.progressDialog2.isShowing()) {
                    LiveActivityNew.progressDialog2.dismiss();
                }
                // The countdown comes back only when the known relay was not among the results, so
                // a successful match does not start another cycle.
                if (LiveActivityNew.this.foundDevices.size() == 0 || LiveActivityNew.this.foundDevices.stream().noneMatch(d -> d.getAddress().equalsIgnoreCase(LiveActivityNew.this.bleAddress))) {
                    LiveActivityNew.this.showRelayReconnectDialog();
                }
            }
        });
        this.bleClient.setResultListener(new BleScanner2.ScanResultListener() {
            @Override
            public void onResult(BleDeviceInfo result, int seq, byte[] advert) {
                // Connect only to the known relay when its signal strength is in range
                if (result.getAddress().equalsIgnoreCase(LiveActivityNew.this.bleAddress) && result.getSequence() < 0 && result.getSequence() > -80) {
                    LiveActivityNew.this.bleClient.stopScan();
                    LiveActivityNew.this.initBleCallbacks();
                }
            }
        });
        // A 10 s window, longer than the picker's 4 s rounds.
        this.bleClient.startScan(10000);
    }

    /**
     * Confirms stopping. It builds a battery report per chip and stores it in sessionJson. Then
     * the relay type sends the stop command and waits for the device's state callbacks, while the
     * heart-rate and cadence types stop their scan, cancel the sync, send live "no" and finish at
     * once.
     */
    private void showStopRecordingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.stop_recording_confirmation_message));
        builder.setPositiveButton(getString(R.string.stop_recording), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ArrayList jsonList = new ArrayList<>();
                ArrayList<DeviceStatus> devices = new ArrayList<>();
                BatteryReport battery = new BatteryReport();
                battery.setSessionId(LiveActivityNew.this.sessionInfo.getSessionId());
                // One DeviceStatus per chip of frameItems; the source of its values depends on the
                // type.
                for (int ch = 0; ch < LiveActivityNew.this.frameItems.size(); ch++) {
                    int j;
                    DeviceStatus deviceStatus = new DeviceStatus();
                    deviceStatus.setChipId(LiveActivityNew.this.frameItems.get(ch).getChipId());
                    if (LiveActivityNew.this.hasCadence) {
                        // Cadence reads battery level and hex version from the chip's first batch
                        // lap.
                        j = 0;
                        while (j < LiveActivityNew.this.lapProcessor.batchLaps.size()) {
                            if (LiveActivityNew.this.frameItems.get(ch).getChipId().equalsIgnoreCase(LiveActivityNew.this.lapProcessor.batchLaps.get(j).getTag())) {
                                deviceStatus.setBatteryLevel(LiveActivityNew.this.lapProcessor.batchLaps.get(j).getStatus());
                                deviceStatus.setHexVersion(LiveActivityNew.this.lapProcessor.batchLaps.get(j).getRemarks());
                                break;
                            }
                            j++;
                        }
                    } else if (LiveActivityNew.this.hasHeartRate) {
                        for (j = 0; j < LiveActivityNew.this.chipEntries.size(); j++) {
                            if (LiveActivityNew.this.frameItems.get(ch).getChipId().equalsIgnoreCase(LiveActivityNew.this.chipEntries.get(j).getTag())) {
                                deviceStatus.setBatteryLevel(LiveActivityNew.this.chipEntries.get(j).getStatus());
                                deviceStatus.setHexVersion(LiveActivityNew.this.chipEntries.get(j).getRemarks());
                                break;
                            }
                        }
                    } else if (LiveActivityNew.this.hasGps) {
                        // The relay type records only the battery level, taken from the chip's
                        // newest lap.
                        for (j = 0; j < LiveActivityNew.this.chipEntries.size(); j++) {
                            if (LiveActivityNew.this.frameItems.get(ch).getChipId().equalsIgnoreCase(LiveActivityNew.this.chipEntries.get(j).getTag())) {
                                deviceStatus.setBatteryLevel(LiveActivityNew.this.chipEntries.get(j).getStatus());
                                break;
                            }
                        }
                    }
                    devices.add(deviceStatus);
                }
                battery.setBattery(devices);
                jsonList.add(battery);
                Gson gson = new Gson();
                // The report is serialised into sessionJson and logged.
                LiveActivityNew.this.sessionJson = gson.toJson(jsonList);
                NetworkUtils.log("json", LiveActivityNew.this.sessionJson);
                // The relay is only told to stop; ending the session is left to the relay's
                // callbacks.
                if (LiveActivityNew.this.hasGps) {
                    if (LiveActivityNew.this.bleController != null) {
                        LiveActivityNew.this.bleController.sendCommand(SoldarixDevice.Command.cmdStop);
                        return;
                    }
                    return;
                } else if (LiveActivityNew.this.hasHeartRate) {
                    // Stops the advertisement scan when one is running, then ends like the other
                    // exit paths.
                    if (LiveActivityNew.this.bleConnection != null) {
                        LiveActivityNew.this.bleConnection.stopScan();
                    }
                    if (LiveActivityNew.this.pollTimer != null) {
                        LiveActivityNew.this.pollTimer.cancel();
                    }
                    LiveActivityNew.this.connected = false;
                    LiveActivityNew.this.onLiveApi("no");
                    Intent intent = new Intent();
                    intent.putExtra("session_id", LiveActivityNew.this.sessionInfo.getSessionId());
                    intent.putExtra("is_local", LiveActivityNew.this.sessionInfo.isShared());
                    intent.putExtra("is_session_local", LiveActivityNew.this.sessionInfo.isExported());
                    LiveActivityNew.this.setResult(-1, intent);
                    LiveActivityNew.this.finish();
                    return;
                } else if (LiveActivityNew.this.hasCadence) {
                    if (LiveActivityNew.this.bleConnection != null) {
                        LiveActivityNew.this.bleConnection.stopScan();
                    }
                    if (LiveActivityNew.this.pollTimer != null) {
                        LiveActivityNew.this.pollTimer.cancel();
                    }
                    LiveActivityNew.this.connected = false;
                    LiveActivityNew.this.onLiveApi("no");
                    Intent intent2 = new Intent();
                    intent2.putExtra("session_id", LiveActivityNew.this.sessionInfo.getSessionId());
                    intent2.putExtra("is_local", LiveActivityNew.this.sessionInfo.isShared());
                    intent2.putExtra("is_session_local", LiveActivityNew.this.sessionInfo.isExported());
                    LiveActivityNew.this.setResult(-1, intent2);
                    LiveActivityNew.this.finish();
                    return;
                } else {
                    // With no type flag set, confirming does nothing.
                    return;
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setCancelable(false);
        try {
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Stores each frame returned from a failed student upload with its student id and attempt,
     * then marks the session local once. An empty list stores nothing and leaves the flag alone.
     */
    private void saveSubmitFrames(ArrayList<FrameRecord> frames) {
        if (frames.size() > 0) {
            for (int i = 0; i < frames.size(); i++) {
                LapRecord record = new LapRecord();
                record.setSessionId(this.sessionInfo.getSessionId());
                record.setFrameId(frames.get(i).getFrameId());
                record.setFrame(frames.get(i).getFrame());
                record.setUserId(this.preferences.getString("user_id", ""));
                record.setStudentId(frames.get(i).getStudentId());
                record.setAttempt(frames.get(i).getAttempt());
                this.database.insertLapRecord(record);
            }
            this.database.markSessionLocal(Integer.parseInt(this.sessionInfo.getSessionId()));
        }
    }

    /**
     * Stores frames from a failed upload one by one, skipping those already stored, and adds the
     * chip's "id initial" label to the session's stored chip list.
     */
    private void saveLocalErrorFrames(ArrayList<FrameEntry> frames) {
        for (int i = 0; i < frames.size(); i++) {
            if (!this.database.frameExists(Integer.parseInt(this.sessionInfo.getSessionId()), frames.get(i).getFrame())) {
                LapRecord record = new LapRecord();
                record.setSessionId(this.sessionInfo.getSessionId());
                record.setFrameId(frames.get(i).getFrameId());
                record.setFrame(frames.get(i).getFrame());
                record.setInitialName(frames.get(i).getInitialName());
                record.setLapsCount(frames.get(i).getLapsCount());
                record.setDistance(frames.get(i).getDistance());
                record.setUserId(this.preferences.getString("user_id", ""));
                record.setPosition(String.valueOf(frames.get(i).getPosition()));
                record.setRunSessionId(frames.get(i).getRunSessionId());
                NetworkUtils.log("Duplicate Local Error Frame", "Position : " + frames.get(i).getPosition());
                this.database.insertLapRecord(record);
                this.database.markSessionLocal(Integer.parseInt(this.sessionInfo.getSessionId()));
                // The label is chip id, a space and initial, such as "0A12 AB". It is appended
                // after a comma to the joined stored labels, or stored alone when there are none
                // yet.
                if (!containsLoadedName(frames.get(i).getFrameId() + " " + frames.get(i).getInitialName())) {
                    if (this.deviceIds.size() > 0) {
                        this.database.updateExistChipIdInitial(Integer.parseInt(this.sessionInfo.getSessionId()), BaseActivity.joinStrings(this.database.getExistChipIds(Integer.parseInt(this.sessionInfo.getSessionId()))) + "," + frames.get(i).getFrameId() + " " + frames.get(i).getInitialName());
                    } else {
                        this.database.updateExistChipIdInitial(Integer.parseInt(this.sessionInfo.getSessionId()), frames.get(i).getFrameId() + " " + frames.get(i).getInitialName());
                    }
                }
            }
        }
    }

    /**
     * Stores chipEntries' newest entry locally, unless a frame with the same text is already
     * stored, and records its chip label the same way as saveLocalErrorFrames.
     */
    private void saveDuplicateSubmitFrame() {
        if (this.chipEntries.size() > 0 && !this.database.frameExists(Integer.parseInt(this.sessionInfo.getSessionId()), this.chipEntries.get(0).getTitle())) {
            LapRecord record = new LapRecord();
            record.setSessionId(this.sessionInfo.getSessionId());
            record.setFrameId(this.chipEntries.get(0).getTag());
            record.setFrame(this.chipEntries.get(0).getTitle());
            record.setInitialName(this.chipEntries.get(0).getCategory());
            record.setLapsCount(this.chipEntries.get(0).getNote());
            record.setDistance(this.chipEntries.get(0).getCode());
            record.setUserId(this.preferences.getString("user_id", ""));
            record.setPosition(String.valueOf(this.chipEntries.get(0).getOrder()));
            record.setRunSessionId(this.athleteGroup);
            NetworkUtils.log("Duplicate Submit in Local Frame", "Position : " + this.chipEntries.get(0).getOrder());
            this.database.insertLapRecord(record);
            this.database.markSessionLocal(Integer.parseInt(this.sessionInfo.getSessionId()));
            // containsLoadedName refreshes deviceIds, so the size check below sees the current
            // stored labels.
            if (!containsLoadedName(this.chipEntries.get(0).getTag() + " " + this.chipEntries.get(0).getCategory())) {
                if (this.deviceIds.size() > 0) {
                    this.database.updateExistChipIdInitial(Integer.parseInt(this.sessionInfo.getSessionId()), BaseActivity.joinStrings(this.database.getExistChipIds(Integer.parseInt(this.sessionInfo.getSessionId()))) + "," + this.chipEntries.get(0).getTag() + " " + this.chipEntries.get(0).getCategory());
                } else {
                    this.database.updateExistChipIdInitial(Integer.parseInt(this.sessionInfo.getSessionId()), this.chipEntries.get(0).getTag() + " " + this.chipEntries.get(0).getCategory());
                }
            }
        }
    }



    /**
     * Stores the given roster lap with student id and attempt, then marks the session local. No
     * duplicate check is made here.
     */
    private void saveLap(SessionDetails i_)
    {
        // The guard checks chipEntries, not i_; every caller has just prepended i_, so the check
        // passes.
        if (chipEntries.size() > 0) {
            LapRecord lap = new LapRecord();
            lap.setSessionId(sessionInfo.getSessionId());
            lap.setFrameId(i_.getTag());
            lap.setFrame(i_.getTitle());
            lap.setInitialName(i_.getCategory());
            lap.setLapsCount(i_.getNote());
            lap.setDistance(i_.getCode());
            lap.setUserId(preferences.getString("user_id", "") );
            lap.setPosition(String.valueOf(i_.getOrder()));
            lap.setStudentId(i_.getExtra());
            lap.setAttempt(i_.getRevision());
            database.insertLapRecord(lap);
            database.markSessionLocal(Integer.parseInt(sessionInfo.getSessionId()));
        }
    }

    /**
     * Sets isLive and opens the permission screen with request 101, whose result connects to the
     * device type's chosen device at bleAddress.
     */
    private void requestBlePermissionsWithReason(String reason) {
        isLive = true;
        Intent intent = new Intent(LiveActivityNew.this, BLEPermissionsActivity.class);
        startActivityForResult(intent, 101);
    }

    /**
     * Request 100 is answered in onActivityResult, which starts the scan for the device type once
     * permissions are granted; setupViews and the start-training item come through here.
     */
    private void requestBlePermissions() {
        // Обов'язково стартуємо активність, яка реально тягне пермішн-діалог
        Intent intent = new Intent(LiveActivityNew.this, BLEPermissionsActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * Reassembles relay records from notification chunks and handles each complete one like a
     * decoded lap, on the UI thread.
     */
    private void handleReceivedBytes(byte[]frame_)
    {

        // Null or empty chunks are ignored.
        if(frame_!=null && frame_.length > 0) {

            // The whole body runs on the UI thread, so the shared static buffers are changed from
            // one thread only by this method.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    bluetoothReady = true;

                    // Each byte becomes two uppercase hex digits with no separator.
                    final StringBuilder stringBuilder = new StringBuilder(frame_.length);
                    for (byte byteChar : frame_) {
                        stringBuilder.append(String.format("%02X", byteChar));
                    }

                    NetworkUtils.log(logTag,stringBuilder.toString());

                    // A chunk whose first byte is 7E starts a new record and drops whatever was
                    // buffered.
                    if(stringBuilder.toString().startsWith("7E"))
                    {
                        frameText ="";
                        frameHex ="";
                        bytesReceived=0;
                        expectedFrameLength =0;
                        displayMode =1;
                    }

                    // frameText keeps a character copy; only frameHex is used for the length and
                    // the parse.
                    frameText = frameText + new String(frame_);
                    frameHex = frameHex + stringBuilder.toString();
                    bytesReceived+=frame_.length;


                    if(displayMode ==1)
                    {
                        // The buffered hex is split into two-digit byte strings so the header
                        // bytes can be indexed.
                        ArrayList<String> res = new ArrayList<String>();
                        for (int i = 0; i < frameHex.length() ; i++) {
                            if(i%2==0) {
                                res.add(frameHex.substring(i, i + 2));
                            }
                        }
                        String[] hex = res.toArray(new String[res.size()]);
                        // Wait for the rest of the header before reading the declared length
                        if (hex.length < 3) {
                            return;
                        }
                        // Format: 7E [length high] [length low] ...; the whole frame is the declared length + 4 bytes
                        String payloaLengthHigh = hex[1];
                        String payloaLengthLow = hex[2];
                        // For example, a header 7E 00 10 declares 16, so the record is 16 + 4 = 20
                        // bytes.
                        expectedFrameLength = (parseHex(payloaLengthHigh)*256)+parseHex(payloaLengthLow) + 4;
                        displayMode++;
                    }

                    // A header 7E 00 B8 declares 184 + 4 = 188 bytes, above the 184 limit, so it
                    // is thrown away below.
                    final long MAX_REASON_FRAME_BYTES = 184;

                    // If we got a frame with a wrong (or very large declared) length - reset
                    if (expectedFrameLength < bytesReceived || expectedFrameLength > MAX_REASON_FRAME_BYTES) {
                        frameText ="";
                        frameHex ="";
                        bytesReceived=0;
                        bytesReceived =0;
                        expectedFrameLength =0;
                        displayMode =1;
                    }

                    // If the required number of bytes received, parse the frame
                    if (bytesReceived == expectedFrameLength) {

                        // The buffer is copied and the counters cleared before parsing, so the
                        // next chunk starts a new record.
                        final String currentFrame = frameHex;
                        frameHex ="";
                        bytesReceived=0;
                        expectedFrameLength =0;
                        displayMode =1;

                        // A record that matches an entry already listed is dropped.
                        if(!containsChipEntry(currentFrame)) {

                            // The record is decoded with no initial, the distance value, the
                            // current run id and -1.
                            final SessionDetails chipEntry = lapDecoder.parseRecord(currentFrame, "", athleteId, athleteGroup, -1);
                            // allLaps is pointed at the decoder's results, which updateRanking
                            // reads.
                            allLaps = lapDecoder.liveResults;

                            if (chipEntry != null) {

                                // Store the new frame and display the latest laps
                                if (!sessionInfo.getSportId().equalsIgnoreCase("18")) {
                                    chipEntries.add(0, chipEntry);

                                    if(chipEntries!=null && chipEntries.size()>0)
                                    {
                                        if(orderAdapter2==null) {

                                            final ArrayList<SessionDetails> data = chipEntries;
                                             // This handler already runs on the UI thread, so each
                                             // nested runOnUiThread executes at once. That is why
                                             // chipIdAdapter is already set when setOnItemClickListener
                                             // is called further down.
                                             runOnUiThread(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     orderAdapter2 = new LiveOrderAdapter2(LiveActivityNew.this, data);
                                                     currentLapListView.setAdapter(orderAdapter2);
                                                 }
                                             });
                                        }
                                        else {
                                             runOnUiThread(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     orderAdapter2.notifyDataSetChanged();
                                                 }
                                             });
                                        }
                                    }

                                    // The chip is added the first time its tag shows up, and the
                                    // first chip is selected.
                                    if(chipEntries.size()>0 && !containsSelectedName(chipEntries.get(0).getTag())) {
                                        lapIds.add(chipEntries.get(0).getTag());

                                        final ChipIdModel item = new ChipIdModel();
                                        item.setChipId(chipEntries.get(0).getTag());
                                        item.setInitial(chipEntries.get(0).getCategory());
                                        if (frameItems.size() == 0)
                                            item.setSelected(true);
                                        else
                                            item.setSelected(false);
                                        frameItems.add(item);

                                        Collections.sort(frameItems, new Comparator<ChipIdModel>() {
                                            @Override
                                            public int compare(final ChipIdModel object1, final ChipIdModel object2) {
                                                return object1.getInitial().equalsIgnoreCase("") ? object1.getChipId().compareTo(object2.getInitial().equalsIgnoreCase("") ? object2.getChipId() : object2.getInitial()) : (object1.getInitial().compareTo(object2.getInitial().equalsIgnoreCase("") ? object2.getChipId() : object2.getInitial()));
                                            }
                                        });

                                        lapLayoutManager = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL, false);
                                         runOnUiThread(new Runnable() {
                                             @Override
                                             public void run() {
                                                 if (lapRecycler != null)
                                                     lapRecycler.setLayoutManager(lapLayoutManager);
                                             }
                                         });

                                        if(chipIdAdapter==null) {
                                             runOnUiThread(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     chipIdAdapter = new ChipIdAdapter(getApplicationContext(), frameItems);
                                                     lapRecycler.setAdapter(chipIdAdapter);
                                                 }
                                             });
                                        }
                                        else
                                        {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    chipIdAdapter.notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    }

                                    // Only frames from the selected chip are added to filteredLaps,
                                    // newest first.
                                    for(int x=0;x<frameItems.size();x++)
                                    {
                                        if(frameItems.get(x).isSelected() && frameItems.get(x).getChipId().equalsIgnoreCase(chipEntries.get(0).getTag())) {

                                            // Sport id 6 gets no separators. Otherwise a separator
                                            // with a plain (non-swim) time goes between the new
                                            // lap and the top row when the routes differ and the
                                            // new route is greater than the top row's mode.
                                            if(!sessionInfo.getSportId().equalsIgnoreCase("6") && filteredLaps.size() >= 1) {
                                                if (!filteredLaps.get(0).getRoute().equalsIgnoreCase(chipEntries.get(0).getRoute())) {
                                                    if (parseHex(chipEntries.get(0).getRoute()) > parseHex(filteredLaps.get(0).getMode())) {
                                                        SessionDetails s = new SessionDetails();
                                                        s.setSubtitle(formatLapTime(chipEntries.get(0).getRoute(), filteredLaps.get(0).getMode(),false));
                                                        // Keeps counting across records through
                                                        // nextSectionId.
                                                        s.setCount(nextSectionId++);
                                                        s.setFlagB(true);
                                                        filteredLaps.add(0, s);
                                                    }
                                                }
                                            }

                                            filteredLaps.add(0, chipEntries.get(0));
                                        }
                                    }

                                    // Chooses between creating the adapter and notifying it, then
                                    // runs that on the UI thread.
                                    runOnUiThread(orderAdapter==null ? new Runnable() {
                                        @Override
                                        public void run() {
                                            orderAdapter = new LiveOrderAdapter(LiveActivityNew.this, filteredLaps);
                                            lapListView.setAdapter(orderAdapter);
                                        }
                                    } : new Runnable() {
                                         @Override
                                         public void run() {
                                             orderAdapter.notifyDataSetChanged();
                                         }
                                     });

                                    try {

                                        // The same list object as chipEntries, so a later tap also
                                        // sees records prepended afterwards.
                                        final ArrayList<SessionDetails> originalLaps = chipEntries;

                                        chipIdAdapter.setOnItemClickListener(new ChipIdAdapter.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(ChipIdModel item, int position) {

                                                for(int x=0;x<frameItems.size();x++)
                                                {
                                                    ChipIdModel i = frameItems.get(x);
                                                    if(x==position)
                                                        i.setSelected(true);
                                                    else
                                                        i.setSelected(false);
                                                }

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        chipIdAdapter.notifyDataSetChanged();
                                                    }
                                                });

                                                filteredLaps.clear();

                                                // A tap numbers separators from 1.
                                                int t=1;
                                                for(int x=0;x<frameItems.size();x++)
                                                {
                                                    if(frameItems.get(x).isSelected())
                                                    {
                                                        // originalLaps is newest first, so walking it from
                                                        // the end and inserting at 0 leaves filteredLaps newest
                                                        // first, with each separator placed above the later
                                                        // frame.
                                                        for (int i = originalLaps.size()-1; i >= 0; i--) {
                                                            if(frameItems.get(x).getChipId().equalsIgnoreCase(originalLaps.get(i).getTag())) {
                                                                if(!sessionInfo.getSportId().equalsIgnoreCase("6") && filteredLaps.size() >= 1) {
                                                                    if (!filteredLaps.get(0).getRoute().equalsIgnoreCase(originalLaps.get(i).getRoute())) {
                                                                        if (parseHex(originalLaps.get(i).getRoute()) > parseHex(filteredLaps.get(0).getMode())) {
                                                                            SessionDetails s = new SessionDetails();
                                                                            s.setSubtitle(formatLapTime(originalLaps.get(i).getRoute(), filteredLaps.get(0).getMode(),false));
                                                                            s.setCount(t);
                                                                            s.setFlagB(true);
                                                                            filteredLaps.add(0, s);
                                                                            t++;
                                                                        }
                                                                    }
                                                                }
                                                                filteredLaps.add(0, originalLaps.get(i));
                                                            }
                                                        }
                                                    }
                                                }

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // A new adapter is set instead of notifying, because
                                                        // filteredLaps was rebuilt from scratch.
                                                        orderAdapter = new LiveOrderAdapter(LiveActivityNew.this, filteredLaps);
                                                        lapListView.setAdapter(orderAdapter);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                    catch(Exception e)
                                    {
                                        e.printStackTrace();
                                    }

                                    // The ranking is rebuilt after every record.
                                    updateRanking();

                                    if(broadcastEnabled) {
                                        // Send the latest entries as a broadcast
                                        ArrayList<SessionDetails> order = chipEntries;
                                        if (chipEntries.size() >= 5)
                                            order = new ArrayList<>(chipEntries.subList(0, 4));

                                        // Also passes the raw chunk, which handleLiveDataFrame
                                        // feeds through the shared buffers before it broadcasts.
                                        handleLiveDataFrame("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", frame_, order);
                                    }

                                    // Same routing as the other frame paths: newest entry
                                    // uploaded, session created, or stored locally.
                                    if(chipEntries.size()>0) {

                                                if(NetworkUtils.isNetworkAvailable(LiveActivityNew.this) && AppConfig.serverAvailable){

                                                    if(!sessionInfo.isShared())
                                                    {
                                                        if(!sessionInfo.isExported())
                                                            duplicateSessionByOneAPI();
                                                        else
                                                            duplicateSessionCreateFrameSubmitPosition();
                                                    }
                                                    else
                                                    {
                                                        if (!isSyncing)
                                                            duplicateSessionCreateFrameSubmitPosition();
                                                        else
                                                            saveDuplicateSubmitFrame();
                                                    }
                                                }
                                                else
                                                    saveDuplicateSubmitFrame();

                                        }
                                } else {

                                    // Assign the frame to the current athlete of the roster
                                    chipEntry.setRevision(String.valueOf(sessionInfo.getRosterEntries().get(athleteIndex).getAttempt() + 1));
                                    chipEntry.setExtra(sessionInfo.getRosterEntries().get(athleteIndex).getRosterListId());
                                    chipEntry.setPrefix(sessionInfo.getRosterEntries().get(athleteIndex).getAthlete());
                                    chipEntry.setLabel(sessionInfo.getRosterEntries().get(athleteIndex).getName());
                                    chipEntries.add(0, chipEntry);
                                    // The attempt is written to the database first and then to the
                                    // roster entry, so both read one higher.
                                    database.updateRosterAttempt(sessionInfo.getSessionId(),
                                            sessionInfo.getRosterEntries().get(athleteIndex).getRosterListId(),
                                            String.valueOf(sessionInfo.getRosterEntries().get(athleteIndex).getAttempt() + 1));
                                    sessionInfo.getRosterEntries().get(athleteIndex).setAttempt(sessionInfo.getRosterEntries().get(athleteIndex).getAttempt() + 1);

                                    // Move on to the next athlete, wrapping around at the end
                                    if (athleteIndex < sessionInfo.getRosterEntries().size() - 1)
                                        athleteIndex++;
                                    else
                                        athleteIndex = 0;

                                    if (sessionInfo.getRosterEntries().get(athleteIndex).getName().length() >= 14
                                            && !getResources().getBoolean(com.ch.myfreelap.R.bool.is_tablet))
                                        athleteNameView.setText(sessionInfo.getRosterEntries().get(athleteIndex).getName().substring(0, 14) + "...");
                                    else
                                        athleteNameView.setText(sessionInfo.getRosterEntries().get(athleteIndex).getName());

                                    // The header shows the subtitle of the record just assigned.
                                    headerView.setText(chipEntries.get(0).getSubtitle());

                                    if(frameAdapter==null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                frameAdapter = new LiveStudentFrameAdapter(LiveActivityNew.this, chipEntries);
                                                recentLapListView.setAdapter(frameAdapter);
                                            }
                                        });
                                    }
                                    else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                frameAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }

                                    if(chipEntries.size()>0) {

                                        // Same student routing as processChartFrame.
                                        if(NetworkUtils.isNetworkAvailable(LiveActivityNew.this) && AppConfig.serverAvailable){

                                            if(!sessionInfo.isShared())
                                            {
                                                if(!sessionInfo.isExported())
                                                    studentChallengeFrameSubmit(chipEntry);
                                                else
                                                    studentChallengeLocalFrameSubmit(chipEntry);
                                            }
                                            else
                                            {
                                                if (!isSyncing)
                                                    studentChallengeLocalFrameSubmit(chipEntry);
                                                else
                                                    saveLap(chipEntry);
                                            }
                                        }
                                        else
                                            saveLap(chipEntry);
                                    }
                                }
                            }
                        }

                    }
                }


            });

        }
    }

    /**
     * Broadcasts the live list when the chunk completes a record in the shared buffers. It runs
     * after handleReceivedBytes has reset them, so the length header is read again from this chunk
     * alone.
     */
    private void handleLiveDataFrame(String action, byte[] value, ArrayList<SessionDetails> liveDataFrame) {
        Intent intent = new Intent(action);
        intent.putExtra("listFrameLive", liveDataFrame);
        // Nothing is broadcast for an empty or null chunk.
        if (value != null && value.length > 0) {
            bluetoothReady = true;

            StringBuilder stringBuilder = new StringBuilder(value.length);
            for (byte byteChar : value)
                stringBuilder.append(String.format("%02X ", byteChar));

            // 0x7E marks the start of a new frame
            if (stringBuilder.toString().startsWith("7E")) {
                frameText = "";
                frameHex = "";
                bytesReceived = 0;
                expectedFrameLength = 0;
                displayMode = 1;
            }

            // frameText collects a charset-decoded copy of the bytes. The length is read only
            // from frameHex.
            frameText += new String(value);
            frameHex += stringBuilder.toString();
            bytesReceived += value.length;


            // displayMode 1 means the length header has not been read for the current frame. It is
            // read once per frame, from the chunk that follows a reset.
            if (displayMode == 1) {

                // bytes 1 and 2 hold the payload length, 4 bytes of framing are added
                String[] hex = frameHex.toString().split(" ");
                String temp1 = hex[1];
                String temp2 = hex[2];

                // Bytes are space-separated here, so hex[1] and hex[2] are the length bytes. For
                // example, 00 10 gives 16 + 4 = 20.
                int tag = parseHex(temp1) * 256 + parseHex(temp2) + 4;
                expectedFrameLength = tag;

                displayMode++;
            }

            NetworkUtils.log("Byte Length", " " + bytesReceived + "Frame Length " + expectedFrameLength);


            // Same limits as handleReceivedBytes: a declared length above 184 or a buffer longer
            // than declared resets the state.
            if (expectedFrameLength < bytesReceived || expectedFrameLength > 184) {
                frameText = "";
                frameHex = "";
                bytesReceived = 0;
                expectedFrameLength = 0;
                displayMode = 1;
            }

            // A complete frame clears the counters but keeps frameText, which stays readable
            // until the next 7E start resets it.
            if (bytesReceived == expectedFrameLength) {
                frameHex = "";
                bytesReceived = 0;
                expectedFrameLength = 0;
                displayMode = 1;
                sendBroadcast(intent);
            }


        }
    }

    /**
     * Sends the newest laps under listFullScreen to any receiver registered for the action.
     */
    private void handleLiveDataFullScreen(String action, ArrayList<SessionDetails> liveDataFrame) {
        Intent intent = new Intent(action);
        intent.putExtra("listFullScreen", liveDataFrame);
        sendBroadcast(intent);
    }

    /**
     * Sends the newest laps under listFrameLive with no byte tracking.
     */
    private void handleLiveData(String action, ArrayList<SessionDetails> liveDataFrame) {
        Intent intent = new Intent(action);
        intent.putExtra("listFrameLive", liveDataFrame);
        sendBroadcast(intent);
    }


    /**
     * Tells the server whether the session is live (request 239); the reply is parsed and not
     * acted on.
     */
    private void onLiveApi(String live) {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", sessionInfo.getSessionId());
        params.put("isLive", live);
        // Turning live off also sends the device's display id.
        if (live.equalsIgnoreCase("no"))
            params.put("data", lastSessionId);
        apiClient.sendRequest(params, 239, "https://timing.example/api-v15/OnOffLive", false);
    }

    /**
     * Marks a run active on the server (request 240); onResult has no branch for this code here.
     */
    private void setRunActive(String sessionId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", sessionInfo.getSessionId());
        params.put("runSession_id", sessionId);
        apiClient.sendRequest(params, 240, "https://timing.example/api-v15/setRunActive", false);
    }

    /**
     * Sends the current time to the server as the live heartbeat (request 241).
     */
    private void onSetLiveSession() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The timestamp is formatted in GMT as yyyy-MM-dd HH:mm:ss, whatever the device time zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", sessionInfo.getSessionId());
        params.put("dateTime", dateFormat.format(new Date()));

        apiClient.sendRequest(params, 241, "https://timing.example/api-v15/setLiveSession", false);
    }

    /**
     * Uploads the newest frame together with every stored lap of this session. chipEntries must
     * hold at least one item or get(0) throws.
     */
    private void duplicateSessionByOneAPI() {
        ArrayList<FrameEntry> listFrame = new ArrayList<>();
        FrameEntry frame = new FrameEntry();
        frame.setLapsCount(chipEntries.get(0).getNote());
        frame.setFrameId(chipEntries.get(0).getTag());
        frame.setInitialName(chipEntries.get(0).getCategory());
        frame.setFrame(chipEntries.get(0).getTitle());
        frame.setDistance(chipEntries.get(0).getCode());
        frame.setPosition(String.valueOf(chipEntries.get(0).getOrder()));
        // The run id is the current athleteGroup, not a value stored with the lap.
        frame.setRunSessionId(athleteGroup);
        listFrame.add(frame);
        NetworkUtils.log("Duplicate One By One", "Position (0) : " + chipEntries.get(0).getOrder());

        // Every stored frame of the session is sent after the newest one.
        ArrayList<LapRecord> listLap = database.getFramesForSession(Integer.parseInt(sessionInfo.getSessionId()));
        String tempChipCode = "";
        for (int i = 0; i < listLap.size(); i++) {
            FrameEntry frameLap = new FrameEntry();
            frameLap.setLapsCount(listLap.get(i).getLapsCount());
            frameLap.setFrameId(listLap.get(i).getFrameId());
            frameLap.setFrame(listLap.get(i).getFrame());
            frameLap.setInitialName(listLap.get(i).getInitialName());
            frameLap.setDistance(listLap.get(i).getDistance());
            frameLap.setPosition(String.valueOf(listLap.get(i).getPosition()));
            frameLap.setRunSessionId(listLap.get(i).getRunSessionId());
            listFrame.add(frameLap);
            NetworkUtils.log("Duplicate One By one", "Position For loop : " + listLap.get(i).getPosition());

            // Builds a comma-separated list of SQL-quoted frame texts, such as 'x','y', naming the
            // frames to remove.
            if (i == 0)
                tempChipCode = DatabaseUtils.sqlEscapeString(String.valueOf(listLap.get(i).getFrame()));
            else
                tempChipCode = tempChipCode + "," + DatabaseUtils.sqlEscapeString(String.valueOf(listLap.get(i).getFrame()));
        }
        // Stored frames are deleted before the request goes out. If it fails, onResult 229
        // restores them from the frame parameter.
        if (!tempChipCode.equalsIgnoreCase(""))
            database.deleteDuplicateFrames(Integer.parseInt(sessionInfo.getSessionId()), tempChipCode);


        Gson gson = new Gson();
        String json = gson.toJson(listFrame);
        NetworkUtils.log("json", json);

        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", sessionInfo.getSessionId());
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("is_session_open", "close");
        // The athlete count sent is the session's count plus the chips seen: "2" with 3 chips
        // sends "5".
        params.put("no_athletes", String.valueOf(Integer.parseInt(sessionInfo.getNoAthletes()) + frameItems.size()));
        params.put("frame", json);
        params.put("isLive", "yes");

        // Answered by onResult with request code 229.
        apiClient.sendRequest(params, 229, "https://timing.example/api-v15/submit_frame_position", false);
    }

    /**
     * Sends the whole session with its start list, stored frames, newest frame and runs so the
     * server creates it (request 242); the reply swaps the local ids for server ids.
     */
    private void duplicateSessionCreateFrameSubmitPosition() {

        // isSyncing stays true until the 242 reply, so frames arriving meanwhile are stored
        // locally.
        isSyncing = true;
        ArrayList<SessionRequest> listSessionData = new ArrayList<>();
        SessionRequest sessionData = new SessionRequest();
        // An exported session is sent with no id so the server creates a new one.
        if (sessionInfo.isExported())
            sessionData.setSessionId("");
        else
            sessionData.setSessionId(sessionInfo.getSessionId());
        sessionData.setUserId(preferences.getString("user_id", ""));
        sessionData.setSessionName(sessionInfo.getSessionName());
        sessionData.setDate(sessionInfo.getDate());
        sessionData.setTime(sessionInfo.getTime());
        sessionData.setSportId(sessionInfo.getSportId());
        sessionData.setImei(sessionInfo.getImei());


        noteType = database.getSessionStartListId(Integer.parseInt(sessionInfo.getSessionId()));

        // A start list without children is sent by id only; otherwise its root and children are
        // sent in full.
        if (noteType != null && !noteType.equalsIgnoreCase("") && !noteType.equalsIgnoreCase("0")) {
            if (database.getStartListChildren(Integer.parseInt(noteType)).size() == 0)
                sessionData.setStartlistId(noteType);
            else {

                TreeNode treeNode = database.getStartListEntry(Integer.parseInt(noteType));

                StartListItem startListItem = new StartListItem();
                startListItem.setStartListId(treeNode.getStartListId());
                startListItem.setStartId(treeNode.getStartId());
                startListItem.setInitial(treeNode.getInitial());
                startListItem.setUserId(treeNode.getUserId());
                startListItem.setCreatedAt(treeNode.getCreatedAt());


                ArrayList<TreeNode> itemList = database.getStartListChildren(Integer.parseInt(treeNode.getStartListId()));
                for (int i = 0; i < itemList.size(); i++) {
                    StartListItem item = new StartListItem();
                    item.setStartListId(itemList.get(i).getStartListId());
                    item.setStartId(itemList.get(i).getStartId());
                    item.setInitial(itemList.get(i).getInitial());
                    item.setUserId(itemList.get(i).getUserId());
                    item.setCreatedAt(itemList.get(i).getCreatedAt());
                    startListItem.getItems().add(item);
                }

                sessionData.getStartListData().add(startListItem);
            }
        }

        // The distance id comes from the database, not from sessionInfo.
        sessionData.setDistanceId(database.getSessionDistanceId(Integer.parseInt(sessionInfo.getSessionId())));
        sessionData.setDescription(sessionInfo.getDescription());
        sessionData.setSource("0");
        sessionData.setNoAthletes(sessionInfo.getNoAthletes());
        sessionData.setSessionOpen(sessionInfo.getSessionOpen());
        sessionData.setBleDeviceType(deviceType);
        sessionData.setLive("yes");

        // Stored frames go first here; the newest frame is added after them.
        ArrayList<LapRecord> listLap = database.getFramesForSession(Integer.parseInt(sessionInfo.getSessionId()));
        String tempChipCode = "";
        for (int i = 0; i < listLap.size(); i++) {
            FrameEntry frameLap = new FrameEntry();
            frameLap.setLapsCount(listLap.get(i).getLapsCount());
            frameLap.setFrameId(listLap.get(i).getFrameId());
            frameLap.setFrame(listLap.get(i).getFrame());
            frameLap.setInitialName(listLap.get(i).getInitialName());
            frameLap.setDistance(listLap.get(i).getDistance());
            frameLap.setPosition(String.valueOf(listLap.get(i).getPosition()));
            frameLap.setRunSessionId(listLap.get(i).getRunSessionId());
            sessionData.getFrames().add(frameLap);
            NetworkUtils.log("Duplicate API - sessionCreateFramesubmit_position", "Position For loop : " + listLap.get(i).getPosition());

            if (i == 0)
                tempChipCode = DatabaseUtils.sqlEscapeString(String.valueOf(listLap.get(i).getFrame()));
            else
                tempChipCode = tempChipCode + "," + DatabaseUtils.sqlEscapeString(String.valueOf(listLap.get(i).getFrame()));
        }
        // As in duplicateSessionByOneAPI, stored frames are removed before sending and restored
        // from the data parameter if the upload fails.
        if (!tempChipCode.equalsIgnoreCase(""))
            database.deleteDuplicateFrames(Integer.parseInt(sessionInfo.getSessionId()), tempChipCode);


        FrameEntry frame = new FrameEntry();
        frame.setFrameId(chipEntries.get(0).getTag());
        frame.setFrame(chipEntries.get(0).getTitle());
        frame.setInitialName(chipEntries.get(0).getCategory());
        frame.setLapsCount(chipEntries.get(0).getNote());
        frame.setDistance(chipEntries.get(0).getCode());
        frame.setPosition(String.valueOf(chipEntries.get(0).getOrder()));
        frame.setRunSessionId(athleteGroup);

        sessionData.getFrames().add(frame);


        NetworkUtils.log("Duplicate API - sessionCreateFramesubmit_position", "Position(First Frame) : " + chipEntries.get(0).getOrder());


        // Runs come from the database with their local run ids, which the reply maps to server
        // ids.
        ArrayList<Athlete> listAthlete = database.getRunList(sessionInfo.getSessionId());
        for (int i = 0; i < listAthlete.size(); i++) {
            LapUpload l = new LapUpload();
            l.setName(listAthlete.get(i).getName());
            l.setSessionId(listAthlete.get(i).getSessionId());
            l.setUserId(listAthlete.get(i).getUserId());
            l.setRunSessionId(listAthlete.get(i).getRunSessionId());

            sessionData.getRuns().add(l);
        }


        listSessionData.add(sessionData);

        java.lang.reflect.Type listType = new TypeToken<ArrayList<SessionRequest>>() {
        }.getType();
        Gson gson = new Gson();
        String json = gson.toJson(listSessionData, listType);
        NetworkUtils.log("Test", json);

        HashMap<String, String> params = new HashMap<>();
        params.put("data", json);
        params.put("user_id", preferences.getString("user_id", ""));

        // Answered by onResult with request code 242.
        apiClient.sendRequest(params, 242, "https://timing.example/api-v15/sessionCreateFramesubmit_position", false);
    }

    /**
     * Sends the newest roster lap with every stored lap of the session (request 267).
     */
    private void studentChallengeFrameSubmit(SessionDetails sessionDetails) {
        ArrayList<FrameRecord> listFrame = new ArrayList<>();
        FrameRecord frameData = new FrameRecord();
        frameData.setFrameId(sessionDetails.getTag());
        frameData.setFrame(sessionDetails.getTitle());
        frameData.setSessionId(sessionInfo.getSessionId());
        frameData.setAttempt(sessionDetails.getRevision());
        frameData.setStudentId(sessionDetails.getExtra());

        listFrame.add(frameData);

        // Stored frames stay in the database here; only a 200 reply deletes them.
        ArrayList<LapRecord> listLap = database.getFramesForSession(Integer.parseInt(sessionInfo.getSessionId()));
        for (int i = 0; i < listLap.size(); i++) {
            FrameRecord frame = new FrameRecord();
            frame.setFrameId(listLap.get(i).getFrameId());
            frame.setFrame(listLap.get(i).getFrame());
            frame.setAttempt(listLap.get(i).getAttempt());
            frame.setSessionId(listLap.get(i).getSessionId());
            frame.setStudentId(listLap.get(i).getStudentId());

            listFrame.add(frame);
        }

        Gson gson = new Gson();
        String json = gson.toJson(listFrame);
        NetworkUtils.log("json", json);

        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", sessionInfo.getSessionId());
        params.put("is_session_open", "close");
        // Same athlete count as duplicateSessionByOneAPI.
        params.put("no_athletes", String.valueOf(Integer.parseInt(sessionInfo.getNoAthletes()) + frameItems.size()));
        params.put("frame", json);
        params.put("isLive", "yes");
        apiClient.sendRequest(params, 267, "https://timing.example/api-v15/student_submit_frame_position", false);
    }

    /**
     * Creates the session on the server with its roster laps and roster data (request 268),
     * setting isSyncing until the reply.
     */
    private void studentChallengeLocalFrameSubmit(SessionDetails sessionDetails) {

        isSyncing = true;
        ArrayList<SessionData> listSessionData = new ArrayList<>();
        SessionData sessionData = new SessionData();
        if (sessionInfo.isExported())
            sessionData.setSessionId("");
        else
            sessionData.setSessionId(sessionInfo.getSessionId());
        sessionData.setUserId(preferences.getString("user_id", ""));
        sessionData.setSessionName(sessionInfo.getSessionName());
        sessionData.setDate(sessionInfo.getDate());
        sessionData.setTime(sessionInfo.getTime());
        sessionData.setSportId(sessionInfo.getSportId());
        sessionData.setImei(sessionInfo.getImei());


        noteType = database.getSessionStartListId(Integer.parseInt(sessionInfo.getSessionId()));

        if (noteType != null && !noteType.equalsIgnoreCase("") && !noteType.equalsIgnoreCase("0")) {
            if (database.getStartListChildren(Integer.parseInt(noteType)).size() == 0)
                sessionData.setStartlistId(noteType);
            else {

                TreeNode treeNode = database.getStartListEntry(Integer.parseInt(noteType));

                StartListItem startListItem = new StartListItem();
                startListItem.setStartListId(treeNode.getStartListId());
                startListItem.setStartId(treeNode.getStartId());
                startListItem.setInitial(treeNode.getInitial());
                startListItem.setUserId(treeNode.getUserId());
                startListItem.setCreatedAt(treeNode.getCreatedAt());


                ArrayList<TreeNode> itemList = database.getStartListChildren(Integer.parseInt(treeNode.getStartListId()));
                for (int i = 0; i < itemList.size(); i++) {
                    StartListItem item = new StartListItem();
                    item.setStartListId(itemList.get(i).getStartListId());
                    item.setStartId(itemList.get(i).getStartId());
                    item.setInitial(itemList.get(i).getInitial());
                    item.setUserId(itemList.get(i).getUserId());
                    item.setCreatedAt(itemList.get(i).getCreatedAt());
                    startListItem.getItems().add(item);
                }

                sessionData.getStartListData().add(startListItem);
            }
        }

        sessionData.setDistanceId(database.getSessionDistanceId(Integer.parseInt(sessionInfo.getSessionId())));
        sessionData.setDescription(sessionInfo.getDescription());
        sessionData.setSource("0");
        sessionData.setNoAthletes(sessionInfo.getNoAthletes());
        sessionData.setSessionOpen(sessionInfo.getSessionOpen());
        sessionData.setBleDeviceType(deviceType);
        sessionData.setLive("yes");


        // The newest lap comes first, ahead of the stored ones; the 268 failure path saves only
        // that first frame.
        FrameRecord2 frame = new FrameRecord2();
        frame.setFrameId(sessionDetails.getTag());
        frame.setFrame(sessionDetails.getTitle());
        frame.setAttempt(sessionDetails.getRevision());
        frame.setStudentId(sessionDetails.getExtra());

        sessionData.getFrames().add(frame);


        // Stored laps are added but not deleted before sending.
        ArrayList<LapRecord> listLap = database.getFramesForSession(Integer.parseInt(sessionInfo.getSessionId()));

        for (int i = 0; i < listLap.size(); i++) {
            FrameRecord2 frame2 = new FrameRecord2();
            frame2.setFrameId(listLap.get(i).getFrameId());
            frame2.setFrame(listLap.get(i).getFrame());
            frame2.setAttempt(listLap.get(i).getAttempt());
            frame2.setStudentId(listLap.get(i).getStudentId());

            sessionData.getFrames().add(frame2);

        }


        // The roster is stored as JSON; when present it is sent as one root item with its child
        // entries.
        String msg = database.getRosterData(sessionInfo.getSessionId());
        if (msg != null && !msg.equalsIgnoreCase("")) {
            RosterEntry entry = new Gson().fromJson(msg, RosterEntry.class);
            RosterItem rosterItem1 = new RosterItem();
            rosterItem1.setRosterListId(entry.getRosterListId());
            rosterItem1.setName(entry.getName());
            rosterItem1.setParentId(entry.getParentId());
            rosterItem1.setAthlete(entry.getAthlete());

            ArrayList<RosterEntry> listRoster = entry.getList();
            for (int r = 0; r < listRoster.size(); r++) {
                RosterItem rosterItem = new RosterItem();
                rosterItem.setRosterListId(listRoster.get(r).getRosterListId());
                rosterItem.setName(listRoster.get(r).getName());
                rosterItem.setParentId(listRoster.get(r).getParentId());
                rosterItem.setAthlete(listRoster.get(r).getAthlete());

                rosterItem1.getRosters().add(rosterItem);

            }

            sessionData.getRosterListIds().add(rosterItem1);

        }

        listSessionData.add(sessionData);

        java.lang.reflect.Type listType = new TypeToken<ArrayList<SessionData>>() {
        }.getType();
        Gson gson = new Gson();
        String json = gson.toJson(listSessionData, listType);
        NetworkUtils.log("Test", json);
        HashMap<String, String> params = new HashMap<>();
        params.put("data", json);
        params.put("user_id", preferences.getString("user_id", ""));

        apiClient.sendRequest(params, 268, "https://timing.example/api-v15/student_local_frame_submit", false);
    }

    /**
     * Used by both pickers and by scanForRelays when no device is found.
     */
    private void dismissAnimation() {
        // Using a Handler to delay the code execution by 10 milliseconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (helpDialog != null && helpDialog.isShowing()) {
                    helpDialog.dismiss();
                }
            }
        }, 10); // 10 milliseconds delay
    }

    /**
     * Creates a run locally when the server cannot be used, then reloads and re-sorts the list,
     * restores the selection and appends the Overall entry.
     */
    public void addRun(String tagName) {
        Athlete athlete = new Athlete();
        athlete.setName(tagName);
        athlete.setSessionId(sessionInfo.getSessionId());
        athlete.setUserId(preferences.getString("user_id", ""));
        // Marked as created locally so a later upload can map it to a server id.
        athlete.setCreateLocal(true);
        database.insertRunList(athlete);
        // Exported sessions are not marked local here.
        if (!sessionInfo.isExported())
            database.markSessionLocal(Integer.parseInt(sessionInfo.getSessionId()));

        // The list is reloaded from the database, which drops the Overall entry appended earlier.
        runs = database.getRunList(sessionInfo.getSessionId());

        // runs are ordered by the number that follows the localized "run" label
        Collections.sort(runs, new Comparator<Athlete>() {
            @Override
            public int compare(Athlete o1, Athlete o2) {
                // Names are made of the run label and a number, such as Run2. The label is removed
                // case-insensitively, so "Run 10" and "Run 2" sort as 2 before 10; a name without
                // a number after the label makes parseInt throw.
                Integer number1 = Integer.valueOf(
                        Integer.parseInt(o1.getName().replaceAll("(?i)" + getString(R.string.run), "").trim())
                );
                Integer number2 = Integer.valueOf(
                        Integer.parseInt(o2.getName().replaceAll("(?i)" + getString(R.string.run), "").trim())
                );
                return number1.compareTo(number2);
            }
        });


        // A first run becomes both the selected and the recording run; later calls re-apply the
        // stored positions.
        if (runs.size() == 1) {
            runs.get(runs.size() - 1).setSelected(true);
            runs.get(runs.size() - 1).setHighlighted(true);
            athleteGroup = runs.get(runs.size() - 1).getRunSessionId();
            firstRunId = runs.get(runs.size() - 1).getRunSessionId();

            overallRunPosition = runs.size() - 1;
            firstHighlight = runs.size() - 1;
        } else {
            runs.get(overallRunPosition).setSelected(true);
            runs.get(firstHighlight).setHighlighted(true);
        }


        // The Overall entry has only a name and is always the last item while runs exist.
        if (runs.size() >= 1) {
            Athlete athlete1 = new Athlete();
            athlete1.setName(getString(R.string.overall));
            runs.add(athlete1);

        }

        runAdapter = new RunAdapter(this, runs);
        runListView.setAdapter(runAdapter);
        setupListeners();


    }

    /**
     * Loads the session's runs sorted by number, selects the first and appends Overall. With no
     * runs it creates the first one on the server or locally.
     */
    public void loadRuns() {
        runs = new ArrayList<>();
        // runs are ordered by the number that follows the "run" label in their name
        Collections.sort(runs = database.getRunList(sessionInfo.getSessionId()), new Comparator<Athlete>() {
            @Override
            public int compare(Athlete o1, Athlete o2) {
                return Integer.valueOf(Integer.parseInt(o1.getName().replaceAll("(?i)" + getString(R.string.run),"").trim())).compareTo(Integer.valueOf(Integer.parseInt(o2.getName().replaceAll("(?i)" + getString(R.string.run),"").trim())));
            }
        });
        // A horizontal layout manager for the run chips is set whether or not runs exist.
        runLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        if (runListView != null) {
            runListView.setLayoutManager(runLayoutManager);
        }
        if(runs.size()>0){ // append the Overall entry and select the first run
            Athlete overAllRun = new Athlete();
            overAllRun.setName(getString(R.string.overall));
            runs.add(overAllRun);
            runs.get(0).setSelected(true);
            runs.get(0).setHighlighted(true);
            athleteGroup = runs.get(0).getRunSessionId();
            firstRunId = runs.get(0).getRunSessionId();
            overallRunPosition = 0;
            firstHighlight = 0;
            runAdapter = new RunAdapter(this, runs);
            runListView.setAdapter(runAdapter);
            setupListeners();
        }
        if(runs.size()==0){ // no run yet: create the first one
            // Runs are created on the server only when online, with the server up and the session
            // not shared; otherwise a local run is added.
            if (NetworkUtils.isNetworkAvailable(this) && AppConfig.serverAvailable && !sessionInfo.isShared()) {
                createRun(getString(R.string.run) + String.valueOf(runs.size() + 1));
            } else {
                addRun(getString(R.string.run) + String.valueOf(runs.size() + 1));
            }
        }
    }

    /**
     * Handles the replies to the requests sent in this class by request code. Most branches treat
     * 200 as success, while "Error", other statuses or unreadable JSON put the sent frames back
     * into the database.
     */
    @Override
    public void onResult(String result, int resultCode, final HashMap<String, String> mParams) {
        // BaseActivity sees every reply first.
        super.onResult(result, resultCode, mParams);
        if (resultCode == 229 && result != null) { // single frame upload response
            try {
                if(!result.equalsIgnoreCase("Error")){
                    JSONObject obj = new JSONObject(result);
                    int status = obj.getInt("status");
                    // The message is read only so that a reply without it throws and goes to the
                    // catch below.
                    obj.getString("msg");
                    NetworkUtils.log("Duplicate Response One By One ", "Status " + status);
                    if (status == 200) { // Success response
                        if(chipEntries.size()>0){
                            // On success the chip's label is recorded once in the stored chip
                            // list.
                            if(!containsLoadedName(chipEntries.get(0).getTag() + " " + chipEntries.get(0).getCategory())){
                                if(deviceIds.size()>0){
                                    database.updateExistChipIdInitial(Integer.parseInt(sessionInfo.getSessionId())
                                            ,BaseActivity.joinStrings(database.getExistChipIds(Integer.parseInt(sessionInfo.getSessionId())))
                                            + ","+chipEntries.get(0).getTag() + " " + chipEntries.get(0).getCategory());
                                }else{
                                    database.updateExistChipIdInitial(Integer.parseInt(sessionInfo.getSessionId()),chipEntries.get(0).getTag() + " " + chipEntries.get(0).getCategory());
                                }

                            }
                        }
                        // The session row gets the frame count and is marked synced.
                        database.updateFrameCount(Integer.parseInt(sessionInfo.getSessionId()), frameCount);
                        // update local session is sync with server
                        database.markSessionNotLocal(Integer.parseInt(sessionInfo.getSessionId()));
                    } else if (status == 409) { // Duplicate Entry

                        NetworkUtils.log("Duplicate DuplicateFrame", "");
                    } else {
                        // Save Local Error Frames
                        Type listType = new TypeToken<ArrayList<FrameEntry>>() {}.getType();
                        // The frames sent are read back from the request's frame parameter and
                        // stored again.
                        ArrayList<FrameEntry> frame = new Gson().fromJson(mParams.get("frame"),listType);
                        saveLocalErrorFrames(frame);
                    }
                }else{
                    // Save Local Error Frames
                    Type listType = new TypeToken<ArrayList<FrameEntry>>() {}.getType();
                    ArrayList<FrameEntry> frame = new Gson().fromJson(mParams.get("frame"),listType);
                    saveLocalErrorFrames(frame);
                }
            } catch (JSONException e) {

                // Save Local Error Frames
                Type listType = new TypeToken<ArrayList<FrameEntry>>() {}.getType();
                ArrayList<FrameEntry> frame = new Gson().fromJson(mParams.get("frame"),listType);
                saveLocalErrorFrames(frame);
            }

        } else if(resultCode == 267 && result != null){ // all frames upload response
            try {
                if(!result.equalsIgnoreCase("Error")){
                    JSONObject obj = new JSONObject(result);
                    int status = obj.getInt("status");
                    obj.getString("msg");
                    if (status == 200) { // Success Response
                        // Update Local session is sync
                        database.markSessionNotLocal(Integer.parseInt(sessionInfo.getSessionId()));
                        // On success every frame sent, stored or newest, is removed from the
                        // database.
                        java.lang.reflect.Type typesFrame = new TypeToken<ArrayList<FrameRecord>>() {}.getType();
                        ArrayList<FrameRecord> frame = new Gson().fromJson(mParams.get("frame"),typesFrame);
                        String frameNotIN = "";
                        for (int i = 0; i < frame.size(); i++) {
                            if (i == 0) {
                                frameNotIN = DatabaseUtils.sqlEscapeString(String.valueOf(frame.get(i).getFrame()));
                            } else {
                                frameNotIN = frameNotIN + "," + DatabaseUtils.sqlEscapeString(String.valueOf(frame.get(i).getFrame()));
                            }
                        }
                        // Update Local Frame is sync
                        if (!frameNotIN.equalsIgnoreCase("")) {
                            database.deleteDuplicateFrames(Integer.parseInt(sessionInfo.getSessionId()), frameNotIN);
                        }
                    }else if (status == 409) { // Duplicate Entry

                        NetworkUtils.log("Duplicate DuplicateFrame", "");
                    } else {
                        // Save Local Error Frames
                        Type listType = new TypeToken<ArrayList<FrameRecord>>() {}.getType();
                        ArrayList<FrameRecord> frame = new Gson().fromJson(mParams.get("frame"),listType);
                        // On failure every frame sent is stored through saveSubmitFrames.
                        saveSubmitFrames(frame);
                    }
                }else{
                    // Save Local Error Frames
                    Type listType = new TypeToken<ArrayList<FrameRecord>>() {}.getType();
                    ArrayList<FrameRecord> frame = new Gson().fromJson(mParams.get("frame"),listType);
                    saveSubmitFrames(frame);
                }
            } catch (JSONException e) {
                // Save Local Error Frames
                Type listType = new TypeToken<ArrayList<FrameRecord>>() {}.getType();
                ArrayList<FrameRecord> frame = new Gson().fromJson(mParams.get("frame"),listType);
                saveSubmitFrames(frame);
            }

        } else if(resultCode == 237 && result != null) { // run list response
            try {
                if(!result.equalsIgnoreCase("Error")){
                    JSONObject obj = new JSONObject(result);
                    int status = obj.getInt("status");
                    obj.getString("msg");
                    if(status == 200){
                        JSONArray obj1 = obj.getJSONArray("data");
                        java.lang.reflect.Type founderListType1 = new TypeToken<ArrayList<Athlete>>() {}.getType();
                        runLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
                        if (runListView != null) {
                            runListView.setLayoutManager(runLayoutManager);
                        }
                        // The reply's run list is parsed, but only its last entry is inserted
                        // before the list is reloaded from the database.
                        runs = new GsonBuilder().create().fromJson(obj1.toString(), founderListType1);
                        database.insertRunList(runs.get(runs.size()-1));
                        // Sorted by run number as in loadRuns.
                        Collections.sort(runs = database.getRunList(sessionInfo.getSessionId()), new Comparator<Athlete>() {
                            @Override
                            public int compare(Athlete o1, Athlete o2) {
                                return Integer.valueOf(Integer.parseInt(o1.getName().replaceAll("(?i)" + getString(R.string.run),"").trim())).compareTo(Integer.valueOf(Integer.parseInt(o2.getName().replaceAll("(?i)" + getString(R.string.run),"").trim())));
                            }
                        });
                        if(runs.size()>0){

                            // A single run becomes the recording and shown run, and is marked
                            // active on the server when it is not yet.
                            if(runs.size() ==1){
                                runs.get(runs.size()-1).setSelected(true);
                                runs.get(runs.size()-1).setHighlighted(true);
                                athleteGroup =  runs.get(runs.size()-1).getRunSessionId();
                                firstRunId =  runs.get(runs.size()-1).getRunSessionId();
                                firstHighlight = runs.size()-1;
                                overallRunPosition = runs.size()-1;
                                if (NetworkUtils.isNetworkAvailable(this)) {
                                    if(!runs.get(0).getActive().equalsIgnoreCase("yes")){
                                        setRunActive(runs.get(0).getRunSessionId());
                                    }
                                }
                            }else{
                                runs.get(overallRunPosition).setSelected(true);
                                runs.get(firstHighlight).setHighlighted(true);
                            }

                        }
                        if(runs.size()>=1){ // append the Overall entry to the run list
                            Athlete overAllRun = new Athlete();
                            overAllRun.setName(getString(R.string.overall));
                            runs.add(overAllRun);
                        }
                        runAdapter = new RunAdapter(this, runs);
                        runListView.setAdapter(runAdapter);
                        setupListeners();
                    }else if(runs.size()==0){

                        // create local run while there is issue to response
                        addRun(getString(R.string.run) + String.valueOf(runs.size() + 1));
                    }
                }
            } catch (JSONException e) {

                // create local run while there is exception to response
                if(runs.size()==0){
                    addRun(getString(R.string.run) + String.valueOf(runs.size() + 1));
                }
            }
        } else if(resultCode == 239 && result != null) { // response is parsed but not acted on
            // The reply is parsed; a malformed reply is ignored.
            try {
                if(!result.equalsIgnoreCase("Error")){
                    JSONObject obj = new JSONObject(result);
                    obj.getInt("status");
                    obj.getString("msg");

                }
            } catch (JSONException e) {

            }
        } else if (resultCode == 242 && result != null) { // session upload response: replace local run ids with server ids
            try {
                ArrayList<FrameEntry> frame;
                if(!result.equalsIgnoreCase("Error")){
                    JSONObject obj = new JSONObject(result);
                    int status = obj.getInt("status");
                    obj.getString("msg");
                    NetworkUtils.log("Duplicate Response Local Session ", "Status " + status);
                    // 409 is handled like 200 here.
                    if (status == 200 || status == 409) { // Success Response and update with API ID Multiple Local Database
                        JSONObject obj1 = obj.getJSONArray("data").getJSONObject(0); // Response get array in data list
                        String session_id = obj1.getString("session_id");
                        // Set server session id to  local Database
                        database.updateFrameSessionId(Integer.parseInt(sessionInfo.getSessionId()), Integer.parseInt(session_id));
                        // update local session is sync with server
                        database.updateSessionIdAndClearFlags(Integer.parseInt(sessionInfo.getSessionId()), Integer.parseInt(session_id));
                        // Each entry maps a local run id ("Vertual_runSession_id") to its server
                        // id ("runSession_id"). Stored run and lap rows are rewritten first, then
                        // the in-memory runs, athleteGroup and firstRunId. That way setRunActive
                        // below sends the server id.
                        JSONArray  dataArray = obj1.getJSONArray("run"); // get run list
                        for(int i=0;i<dataArray.length();i++){
                            // Update run is update with server
                            database.updateRunList(session_id,dataArray.getJSONObject(i).getString("Vertual_runSession_id"),dataArray.getJSONObject(i).getString("runSession_id"));
                            database.updateRunSessionId(session_id,dataArray.getJSONObject(i).getString("Vertual_runSession_id"),dataArray.getJSONObject(i).getString("runSession_id"));
                            for(int j = 0;j<runs.size();j++){
                                runs.get(j).setSessionId(session_id);
                                if(dataArray.getJSONObject(i).getString("Vertual_runSession_id").equalsIgnoreCase(runs.get(j).getRunSessionId())){
                                    runs.get(j).setRunSessionId(dataArray.getJSONObject(i).getString("runSession_id"));
                                    if(dataArray.getJSONObject(i).getString("Vertual_runSession_id").equalsIgnoreCase(athleteGroup)){
                                        athleteGroup = dataArray.getJSONObject(i).getString("runSession_id");
                                    }
                                    if(dataArray.getJSONObject(i).getString("Vertual_runSession_id").equalsIgnoreCase(firstRunId)){
                                        firstRunId = dataArray.getJSONObject(i).getString("runSession_id");
                                    }
                                }
                            }

                        }
                        for(int i=0;i<dataArray.length();i++){
                            for(int j = 0;j<allLaps.size();j++){ // Updated all Instance from Local Runid to Server Run ID
                                if (dataArray.getJSONObject(i).getString("Vertual_runSession_id").equalsIgnoreCase(allLaps.get(j).getUnit())) {
                                    allLaps.get(j).setUnit(dataArray.getJSONObject(i).getString("runSession_id"));
                                }
                            }
                        }
                        // Ranking is rebuilt after the run ids in allLaps change.
                        updateRanking();
                        // Updated Startlist and elimination and updated Local Database
                        if (!lastSessionId.equalsIgnoreCase("") && !lastSessionId.equalsIgnoreCase("0")
                                && database.getStartListLocal(Integer.parseInt(lastSessionId)) == 1) {
                            // The local start list named by lastSessionId is replaced by the
                            // server's copy: children and root are deleted, then the root and each
                            // child are inserted again with the root's id as parent.
                            JSONObject startListData = obj1.getJSONArray("startlist_data").getJSONObject(0);
                            java.lang.reflect.Type listOfStartList = new TypeToken<TreeNode>() {}.getType();
                            TreeNode startListDataNew = new GsonBuilder().create().fromJson(startListData.toString(), listOfStartList);
                            // Delete Starlist all data
                            database.deleteStartListByParent(Integer.parseInt(lastSessionId));
                            database.deleteStartListRootEntry(Integer.parseInt(lastSessionId));
                            // insert server side data to startlist table
                            TreeNode startListData1 = new TreeNode();
                            startListData1.setStartListId(startListDataNew.getStartListId());
                            startListData1.setParentId(0);
                            startListData1.setEntryType(startListDataNew.getEntryType());
                            startListData1.setStartId(startListDataNew.getStartId());
                            startListData1.setInitial(startListDataNew.getInitial());
                            startListData1.setUserId(startListDataNew.getUserId());
                            startListData1.setCreatedAt(startListDataNew.getCreatedAt());
                            database.insertStartListNode(startListData1);
                            // insert children node to data base
                            for (int i = 0; i < startListDataNew.getChildren().size(); i++) {
                                TreeNode startListDataChild = new TreeNode();
                                startListDataChild.setStartListId(startListDataNew.getChildren().get(i).getStartListId());
                                startListDataChild.setParentId(Integer.parseInt(startListDataNew.getStartListId()));
                                startListDataChild.setStartId(startListDataNew.getChildren().get(i).getStartId());
                                startListDataChild.setInitial(startListDataNew.getChildren().get(i).getInitial());
                                startListDataChild.setUserId(startListDataNew.getChildren().get(i).getUserId());
                                startListDataChild.setCreatedAt(startListDataNew.getChildren().get(i).getCreatedAt());
                                database.insertStartListNode(startListDataChild);
                            }
                        }

                        // update local session is sync with server
                        database.updateSessionIdAndClearFlags(Integer.parseInt(sessionInfo.getSessionId()), Integer.parseInt(session_id));
                        sessionInfo.setShared(false);
                        sessionInfo.setExported(false);
                        // Keep this after every database call above, because those calls find the
                        // session by the local id that sessionInfo still returns until this line.
                        // After it, getSessionId() returns the server id.
                        sessionInfo.setSessionId(session_id);
                        // Activates the recording run, whose id now is the server id.
                        setRunActive(athleteGroup);
                        isSyncing = false;
                        // Sends chipEntries' newest entry under the new session id, together with
                        // any frames stored since.
                        duplicateSessionByOneAPI();
                        return;
                    }
                    // On other statuses the frames sent are read back from the data parameter and
                    // stored again.
                    java.lang.reflect.Type listType = new TypeToken<ArrayList<SessionRequest>>() {}.getType();
                    ArrayList<SessionRequest> rootList = new Gson().fromJson(mParams.get("data"), listType);
                    frame = rootList.get(0).getFrames();
                }else{
                    java.lang.reflect.Type listType = new TypeToken<ArrayList<SessionRequest>>() {}.getType();
                    ArrayList<SessionRequest> rootList = new Gson().fromJson(mParams.get("data"), listType);
                    frame = rootList.get(0).getFrames();
                }
                // Save Local Error Frames
                saveLocalErrorFrames(frame);
                // Syncing ends after the frames are stored.
                isSyncing = false;
            } catch (JSONException e) {
                // Save Local Error Frames
                java.lang.reflect.Type listType = new TypeToken<ArrayList<SessionRequest>>() {}.getType();
                ArrayList<SessionRequest> root1 = new Gson().fromJson(mParams.get("data"), listType);
                saveLocalErrorFrames(root1.get(0).getFrames());
                isSyncing = false;
            }
        } else if(resultCode == 268 && result != null){ // session with frames upload response
            try {
                if(!result.equalsIgnoreCase("Error")){
                    JSONObject obj = new JSONObject(result);
                    int status = obj.getInt("status");
                    obj.getString("msg");
                    if (status == 200) { // Success Response
                        JSONObject obj1 = obj.getJSONArray("data").getJSONObject(0);
                        String session_id = obj1.getString("session_id");
                        java.lang.reflect.Type listType = new TypeToken<ArrayList<SessionData>>() {}.getType();
                        ArrayList<SessionData> rootList = new Gson().fromJson(mParams.get("data"), listType);
                        String frameNotIN = "";
                        // On success the frames sent are removed from the database before the
                        // session id is switched.
                        for (int i = 0; i < rootList.get(0).getFrames().size(); i++) {
                            if (i == 0) {
                                frameNotIN = DatabaseUtils.sqlEscapeString(String.valueOf(rootList.get(0).getFrames().get(i).getFrame()));
                            } else {
                                frameNotIN = frameNotIN + "," + DatabaseUtils.sqlEscapeString(String.valueOf(rootList.get(0).getFrames().get(i).getFrame()));
                            }
                        }
                        if (!frameNotIN.equalsIgnoreCase("")) {
                            // Update Local Frame is sync
                            database.deleteDuplicateFrames(Integer.parseInt(sessionInfo.getSessionId()), frameNotIN);
                        }
                        // Set server session id to  local Database
                        database.updateFrameSessionId(Integer.parseInt(sessionInfo.getSessionId()), Integer.parseInt(session_id));
                        // update local session is sync with server
                        database.updateSessionIdAndClearFlags(Integer.parseInt(sessionInfo.getSessionId()), Integer.parseInt(session_id));
                        // Updated Startlist and elimination and updated Local Database
                        if (!lastSessionId.equalsIgnoreCase("") && !lastSessionId.equalsIgnoreCase("0")
                                && database.getStartListLocal(Integer.parseInt(lastSessionId)) == 1) {
                            JSONObject startListData = obj1.getJSONArray("startlist_data").getJSONObject(0);
                            java.lang.reflect.Type listOfStartList = new TypeToken<TreeNode>() {
                            }.getType();
                            TreeNode startListDataNew = new GsonBuilder().create().fromJson(startListData.toString(), listOfStartList);
                            // Delete Starlist all data
                            database.deleteStartListByParent(Integer.parseInt(lastSessionId));
                            database.deleteStartListRootEntry(Integer.parseInt(lastSessionId));
                            // insert server side data to startlist table
                            TreeNode startListData1 = new TreeNode();
                            startListData1.setStartListId(startListDataNew.getStartListId());
                            startListData1.setParentId(0);
                            startListData1.setEntryType(startListDataNew.getEntryType());
                            startListData1.setStartId(startListDataNew.getStartId());
                            startListData1.setInitial(startListDataNew.getInitial());
                            startListData1.setUserId(startListDataNew.getUserId());
                            startListData1.setCreatedAt(startListDataNew.getCreatedAt());
                            database.insertStartListNode(startListData1);
                            // insert children node to data base
                            for (int i = 0; i < startListDataNew.getChildren().size(); i++) {
                                TreeNode startListDataChild = new TreeNode();
                                startListDataChild.setStartListId(startListDataNew.getChildren().get(i).getStartListId());
                                startListDataChild.setParentId(Integer.parseInt(startListDataNew.getStartListId()));
                                startListDataChild.setStartId(startListDataNew.getChildren().get(i).getStartId());
                                startListDataChild.setInitial(startListDataNew.getChildren().get(i).getInitial());
                                startListDataChild.setUserId(startListDataNew.getChildren().get(i).getUserId());
                                startListDataChild.setCreatedAt(startListDataNew.getChildren().get(i).getCreatedAt());
                                database.insertStartListNode(startListDataChild);
                            }
                        }
                        // update local session is sync with server
                        database.updateSessionIdAndClearFlags(Integer.parseInt(sessionInfo.getSessionId()), Integer.parseInt(session_id));
                        // The session is no longer shared or exported and uses the server id from
                        // now on.
                        sessionInfo.setShared(false);
                        sessionInfo.setExported(false);
                        sessionInfo.setSessionId(session_id);
                        isSyncing = false;
                        return;
                    }
                }

            } catch (JSONException e) {

            }
            // Any other reply: the lap sent first is kept locally and syncing ends, as for 242.
            ArrayList<SessionData> sentList = new Gson().fromJson(mParams.get("data"), new TypeToken<ArrayList<SessionData>>() {}.getType());
            ArrayList<FrameRecord> sent = new Gson().fromJson(new Gson().toJson(sentList.get(0).getFrames()), new TypeToken<ArrayList<FrameRecord>>() {}.getType());
            saveSubmitFrames(new ArrayList<>(sent.subList(0, 1)));
            isSyncing = false;
        }

    }

	/**
	 * Reads the session and device type from the launch intent, loads the display settings, builds
	 * the start-list data and the three decoders, and lays out the screen. The intent must carry
	 * workout_details, frame_count and deviceType.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		apiClient = new ApiClient(this);

		//set 	Scan mode
		int sdkVersion = Build.VERSION.SDK_INT;
		// API 21 gets 4000 ms scan windows, every other version 10000 ms.
		if(sdkVersion == 21){
			scanMode = 4000;
		}
		else{
			scanMode = 10000;
		}

		if(getIntent().hasExtra("workout_details")){
			sessionInfo = (SessionInfo)getIntent().getExtras().getSerializable("workout_details");

			// frame_count must be a number; a missing or non-numeric value makes parseInt throw.
			frameCount = Integer.parseInt(getIntent().getStringExtra("frame_count"));
			deviceType = getIntent().getStringExtra("deviceType");
			// A device type other than the three leaves every type flag false.
			if (deviceType.equalsIgnoreCase("relay"))
				hasGps = true;
			else if (deviceType.equalsIgnoreCase("fxchipBLE"))
				hasHeartRate = true;
			else if (deviceType.equalsIgnoreCase("fxSwim"))
				hasCadence = true;
		}

		filteredLaps = new ArrayList<>();
		chipEntries = new ArrayList<>();
		allLaps = new ArrayList<>();

		// The layout is inflated into BaseActivity's content container.
		rootView17 = getLayoutInflater().inflate(R.layout.activity_live, mainContent);

		// The time format and full-screen options go to static AppConfig fields that other screens
		// read.
		AppConfig.timeFormat = database.getUserSettings(preferences.getString("user_id", "")).getTimeFormat();
		AppConfig.fullScreenLive = database.getUserSettings(preferences.getString("user_id", "")).getFullScreenLive();
		AppConfig.fullScreenType = database.getUserSettings(preferences.getString("user_id", "")).getFullScreenType();

		String gender = database.getUserSettings(preferences.getString("user_id", "")).getDistance();
		String distanceUnit = database.getUserSettings(preferences.getString("user_id", "")).getSpeed();
		// A distance setting of "m" turns autoScroll on and lets the speed setting choose m/s or
		// km/h; any other value turns it off and leaves the speed flags as they were.
		if (gender != null && gender.equalsIgnoreCase("m")){
			autoScroll = true;

			if (distanceUnit != null){
				if (distanceUnit.equalsIgnoreCase("m/s")){
					isMetersPerSec = true;
					isKmPerHour = false;
				}
				else if (distanceUnit.equalsIgnoreCase("km/h")){
					isMetersPerSec = false;
					isKmPerHour = true;
				}
			}
		}
		else{
			autoScroll = false;
		}

		// The session distance becomes athleteId; a missing or empty distance gives "0".
		if (sessionInfo != null && sessionInfo.getDistance() != null && sessionInfo.getDistance().getDistance() != null &&
				!sessionInfo.getDistance().getDistance().equalsIgnoreCase("")){
			athleteId = sessionInfo.getDistance().getDistance();
		}
		else{
			athleteId = "0";
		}

		if (sessionInfo != null) {
			// A start list with no children is treated as no start list.
			if (sessionInfo.getStartList() != null)
				athletes = sessionInfo.getStartList().getChildren().size() > 0 ? sessionInfo.getStartList().getChildren() : new ArrayList<TreeNode>();
			else
				athletes = new ArrayList<>();
		}

		// Only the heart-rate and cadence types filter advertisements by start id.
		if (hasHeartRate || hasCadence){
			for (int i=0; i<athletes.size(); i++){
				athleteNames.add(athletes.get(i).getStartId());
			}
		}

		// The three decoders are created for the session's sport and used by the three frame
		// paths.
		lapProcessor = new LapProcessor(this, true, sessionInfo.getSportId());
		frameDecoder = new LapFrameDecoder(this, true, sessionInfo.getSportId());
		lapDecoder = new LapDecoder(true, sessionInfo.getSportId(), athletes);

		setCustomRegularFont(rootView17);
		// The views are built last because setupViews reads the flags and decoders set above.
		initializeScreen();
	}

	/**
	 * invalidateOptionsMenu calls this again, so the items always follow connected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.menu, menu);
		connectedDeviceMenuItem = menu.findItem(R.id.live_connected_device);
		startTrainingMenuItem = menu.findItem(R.id.start_training);
		stopTrainingMenuItem = menu.findItem(R.id.stop_training);
		shareMenuItem = menu.findItem(R.id.share);
		shareMenuItem.setVisible(true);
		maximizeMenuItem = menu.findItem(R.id.maximize);
		// The full-screen item is hidden for sport id 18.
		if (!sessionInfo.getSportId().equalsIgnoreCase("18"))
			maximizeMenuItem.setVisible(true);
		else
			maximizeMenuItem.setVisible(false);

		// While connected the menu offers stop and shows the device id; otherwise it offers start
		// with no title.
		if(connected){
			stopTrainingMenuItem.setVisible(true);
			startTrainingMenuItem.setVisible(false);
			connectedDeviceMenuItem.setTitle(lastSessionId);
		}
		else{
			stopTrainingMenuItem.setVisible(false);
			startTrainingMenuItem.setVisible(true);
			connectedDeviceMenuItem.setTitle("");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int id = item.getItemId();

		// Each handled item returns true; other ids go to BaseActivity.
		switch (id){
			case R.id.maximize:
				if (!sessionInfo.getSportId().equalsIgnoreCase("18")) {
					broadcastEnabled = true;
					// The relay and heart-rate types open the chip full screen with the newest
					// four laps; cadence opens the swim screen with bestLaps.
					if ((hasGps || hasHeartRate)) {
						launchIntent = new Intent(this, FullScreenForFxChipActivity.class);
						launchIntent.putExtra("isDistanceSelected", !athleteId.equalsIgnoreCase("") && !athleteId.equalsIgnoreCase("0"));
						launchIntent.putExtra("isDistanceShowInMeter", autoScroll);
						launchIntent.putExtra("isMeterPerSec", isMetersPerSec);
						ArrayList<SessionDetails> temp = chipEntries;
						// Like the broadcasts, at most four laps are sent.
						if (chipEntries.size() >= 5)
							temp = new ArrayList<>(chipEntries.subList(0, 4));
						launchIntent.putExtra("listFrameLive", temp);
					}
					else if (hasCadence){
						// The swim screen gets lapProcessor's laps, not chipEntries.
						launchIntent = new Intent(this, FullScreenForFxSwimActivity.class);
						launchIntent.putExtra("isDistanceSelected", !athleteId.equalsIgnoreCase("") && !athleteId.equalsIgnoreCase("0"));
						launchIntent.putExtra("isDistanceMeter", autoScroll);
						ArrayList<SessionDetails> temp = bestLaps;
						if (bestLaps.size() >= 5)
							temp = new ArrayList<>(bestLaps.subList(0, 4));
						launchIntent.putExtra("listFullScreen", temp);
					}
					// Request code 3 clears broadcastEnabled when that screen returns.
					launchIntent.putExtra("Connected", connected);
					startActivityForResult(launchIntent, 3);
				}
				return true;


			case R.id.share:
				// Exported sessions cannot be shared; a toast says so.
				if(sessionInfo.isExported() == true){
					NetworkUtils.showToast(this, getString(R.string.cant_share_local_created_session));
				}
				else{
					launchIntent = new Intent(this, ShareMemberOrGroupListActivity.class);
					launchIntent.putExtra("session_id", sessionInfo.getSessionId());
					launchIntent.putExtra("shared_user_id", sessionInfo.getSharedWith().getUsers());
					launchIntent.putExtra("shared_group_id", sessionInfo.getSharedWith().getGroup());
					startActivityForResult(launchIntent, 1);
				}
				return true;

			// Starts a new device search with an empty list through permission request 100.
			case R.id.start_training:
				foundDevices = new ArrayList<BleDeviceInfo>();
				requestBlePermissions();
				return true;

			case R.id.stop_training:
				showStopRecordingDialog();
				return true;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity handles the click first, then the switch handles the views of this screen.
		super.onClick(v);
		switch (v.getId()){
			case R.id.imageViewPlaySound:
				// Toggles playSound and swaps the icon to match its new value.
				if (playSound){
					playSound = false;
					iconView.setImageResource(R.drawable.icn_volume_off);
				}
				else{
					playSound = true;
					iconView.setImageResource(R.drawable.icn_volume_on);
				}
				break;
			case R.id.imageViewSkip:
				// Skip moves to the next roster athlete and wraps to the first after the last.
				if (athleteIndex < sessionInfo.getRosterEntries().size()-1){
					athleteIndex += 1;
				}
				else
					athleteIndex = 0;
				if (((RosterEntry) sessionInfo.getRosterEntries().get(athleteIndex)).getName().length() >= 14 && !(getResources().getBoolean(R.bool.is_tablet))){
					athleteNameView.setText(((RosterEntry) sessionInfo.getRosterEntries().get(athleteIndex)).getName().substring(0, 14)+"...");
				}
				else{
					athleteNameView.setText(((RosterEntry) sessionInfo.getRosterEntries().get(athleteIndex)).getName());
				}
				break;
			case R.id.textViewNextAthlete:
				PopupMenu popup = new PopupMenu(this, athleteNameView);
				if (sessionInfo.getRosterEntries().size() > 0){
					for (int i=0; i<sessionInfo.getRosterEntries().size(); i++){
						// Each popup item's order is the roster index, which the click handler
						// uses as athleteIndex.
						popup.getMenu().add(1,0,i, ((RosterEntry) sessionInfo.getRosterEntries().get(i)).getName());
					}
				}
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// item.getOrder() is the index given when the item was added, so the
						// chosen name selects that athlete.
						athleteIndex = item.getOrder();
						if (((RosterEntry) sessionInfo.getRosterEntries().get(athleteIndex)).getName().length() >= 14 && !(getResources().getBoolean(R.bool.is_tablet))){
							athleteNameView.setText(((RosterEntry) sessionInfo.getRosterEntries().get(athleteIndex)).getName().substring(0, 14)+"...");
						}
						else{
							athleteNameView.setText(((RosterEntry) sessionInfo.getRosterEntries().get(athleteIndex)).getName());
						}
						return true;
					}
				});

				popup.show();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels every timer, drops the relay link and stops an advertisement scan, then resets
		// the lists and adapters.
		super.onDestroy();

		if (pollTimer != null)
			pollTimer.cancel();
		if (timeoutTimer != null)
			timeoutTimer.cancel();
		if (downloadTimer != null)
			downloadTimer.cancel();
		if (countdownTimer != null)
			countdownTimer.cancel();
		if (bleController != null)
			bleController.disconnect();

		// The scan is stopped only while Bluetooth is on.
		if (bleConnection != null && isBluetoothEnabled())
			bleConnection.stopScan();

		NetworkUtils.log("DisConnect", "Service");
		invalidateOptionsMenu();
		// Lists and adapter fields are reset so nothing refers to the destroyed views.
		chipEntries = new ArrayList<>();
		orderAdapter2 = null;
		frameItems = new ArrayList<ChipIdModel>();
		lapIds = new ArrayList<String>();
		chipIdAdapter = null;
		filteredLaps = new ArrayList<SessionDetails>();
		orderAdapter = null;
		allLaps = new ArrayList<>();
		rankAdapter = null;
		lastDistance = 0.0;
	}

	@Override
	protected void onResume() {
		// Reapplies the saved language each time the screen comes back, then refreshes the action
		// bar and the lists.
		super.onResume();
		Locale locale;
		// The language preference defaults to "en".
		locale = new Locale(preferences.getString("language", "en"));
		Locale.setDefault(locale);
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());

		setupActionBar(getString(R.string.live),false);

		// Each list is refreshed only when its adapter exists.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (orderAdapter2 != null){
					orderAdapter2.notifyDataSetChanged();
				}
			}
		});

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (orderAdapter != null){
					orderAdapter.notifyDataSetChanged();
				}
			}
		});

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (rankAdapter != null){
					rankAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Routes the results of the child screens and of the permission and Bluetooth requests
		// started here.
		switch (requestCode){
			// Members or groups picked on the share screen
			case 1:
				if (resultCode == RESULT_OK){
					ArrayList<HashMap<String, Object>> sharedList = new ArrayList<HashMap<String, Object>>();
					sharedList = (ArrayList<HashMap<String, Object>>) data.getSerializableExtra("list_shared_ids");

					// Each picked entry is added to the session's shared groups or users depending
					// on its is_group flag.
					for (int i=0; i<sharedList.size(); i++) {
						if (sharedList.get(i).get("is_group").equals(true)){
							UserGroup object = new UserGroup();
							object.setGroupId(sharedList.get(i).get("user_id").toString());
							object.setName(sharedList.get(i).get("name").toString());
							object.setProfileUrl(sharedList.get(i).get("icon").toString());
							sessionInfo.getSharedWith().getGroup().add(object);
						}
						else{
							GroupUser obj = new GroupUser();
							obj.setUserId(sharedList.get(i).get("user_id").toString());
							obj.setUsername(sharedList.get(i).get("name").toString());
							obj.setProfileUrl(sharedList.get(i).get("icon").toString());
							sessionInfo.getSharedWith().getUsers().add(obj);
						}
					}
				}
				break;

			// Back from the enable-Bluetooth request: the scan restarts, or starts for the type
			// when none exists, whatever the result.
			case 2:
				if (bleConnection != null){
					bleConnection.restartScan(scanMode);
				}
				else{
					if (hasHeartRate){
						startBleScanSwim();
					}
					else if (hasCadence){
						startBleScan();
					}
				}
				break;

			// Returned from the full screen view
			case 3:
				broadcastEnabled = false;
				break;

			case 100:
				// Permissions granted: relays are scanned with the picker, heart rate scans for
				// LED boards when a start list exists, and cadence goes live at once.
				if (resultCode == RESULT_OK){
					if (hasGps)
						scanForRelays();
					else if (hasHeartRate){
						// With a start list, LED boards are looked for first so the list can be
						// sent to one.
						if (athletes.size() > 0){
							progressDialog = new ProgressDialog(LiveActivityNew.this);
							progressDialog.setMessage(getString(R.string.scan_led_display));
							progressDialog.setIndeterminate(false);
							progressDialog.setCancelable(false);
							progressDialog.show();

							startInitialScan();
						}
						else{
							// Without a start list, heart rate goes live directly and listens to
							// advertisements.
							rootView17.setKeepScreenOn(true);

							connected = true;
							invalidateOptionsMenu();

							if (NetworkUtils.isNetworkAvailable(LiveActivityNew.this))
								onLiveApi("yes");

							startLiveSyncTimer();
							startBleScanSwim();
						}
					}
					else if (hasCadence){
						rootView17.setKeepScreenOn(true);

						connected = true;
						invalidateOptionsMenu();

						if (NetworkUtils.isNetworkAvailable(LiveActivityNew.this))
							onLiveApi("yes");

						startLiveSyncTimer();
						startBleScan();
					}
				}
				break;

			case 101:
				// Permissions granted after a device was picked: relay types build the relay
				// client, heart rate connects to the LED board.
				if (resultCode == RESULT_OK){
					if (hasGps)
						initBleCallbacks();
					else if (hasHeartRate)
						connectDevice();
				}
				break;

			// Other request codes go to BaseActivity.
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * Asks the server to create a run (request 237); the reply adds it to the list.
	 */
	public void createRun(final String name){
		HashMap<String, String> lapData = new HashMap<String, String>();
		lapData.put("user_id", preferences.getString("user_id", ""));
		lapData.put("session_id", sessionInfo.getSessionId());
		lapData.put("name", name);
		apiClient.sendRequest(lapData, 237, "https://api.example/api-v15/createRun", false);
	}

	@Override
	public void onBackPressed() {
		// Back leaves only when not connected, with the same result extras as the other exits;
		// while connected it does nothing.
		if(connected == false){
			Intent data = new Intent();
			data.putExtra("session_id", sessionInfo.getSessionId());
			data.putExtra("is_local", sessionInfo.isShared());
			data.putExtra("is_session_local", sessionInfo.isExported());

			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Holds the pages and titles in two parallel lists; the order of addFragment calls gives the
	 * tab order.
	 */
	private class TabPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();
		/**
		 * Adds a page and its title at the same index.
		 */
		private void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}

		private TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		@Override
		public int getCount() {
			return fragments.size();
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}

	/**
	 * Rows for the BLE picker, read straight from the shared device list.
	 */
	private class DeviceListAdapter extends BaseAdapter
	{
		private ArrayList<BleDeviceInfo> devices;
		private LayoutInflater inflater;
		private boolean showAddress = false;
		/**
		 * The flag decides whether each row shows the device address.
		 */
		public DeviceListAdapter(LayoutInflater param2Inflater, ArrayList<BleDeviceInfo> param2ArrayList, boolean param2Boolean)
		{
			this.devices = param2ArrayList;
			this.inflater = param2Inflater;
			this.showAddress = param2Boolean;
		}

		@Override
		public int getCount()
		{
			return this.devices.size();
		}

		@Override
		public Object getItem(int position)
		{
			return this.devices.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			// Rows are inflated once and reused through the ViewHolder stored as the view's tag.
			if (convertView == null)
			{
				convertView = this.inflater.inflate(R.layout.adapter_device_list, null);
				setCustomRegularFont(convertView);
				viewHolder = new ViewHolder();
				viewHolder.addressView = (TextView)convertView.findViewById(R.id.device_address);
				viewHolder.nameView = (TextView)convertView.findViewById(R.id.device_name);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}

			BleDeviceInfo bleDeviceInfo = devices.get(position);
			String deviceName = bleDeviceInfo.getName();
			// Known name prefixes, with and without a trailing space, are removed before display.
			if (deviceName != null && deviceName.length() > 0){
				viewHolder.nameView.setText(deviceName.replaceAll("Soldarix BLE ", "").replaceAll("Soldarix BLE", "")
						.replaceAll("FreeLed BLE ", "").replaceAll("FreeLed BLE", ""));
			}
			else{
				// A device with no name also sets lastSessionId to the unknown-device text while
				// its row is drawn.
				viewHolder.nameView.setText(R.string.unknown_device);
				lastSessionId = getResources().getString(R.string.unknown_device);
			}
			viewHolder.addressView.setText(bleDeviceInfo.getAddress());
			if (showAddress)
				viewHolder.addressView.setVisibility(View.VISIBLE);
			else
				viewHolder.addressView.setVisibility(View.GONE);

			return convertView;
		}
	}

	/**
	 * Caches the two row text views so reused rows skip the lookups.
	 */
	static class ViewHolder
	{
		TextView nameView;
		TextView addressView;
	}

    /**
     * The LED board has taken the start list and disconnected: the session goes live, as it does
     * when no board is found.
     */
    private void refreshAfterDisconnect() {
        rootView17.setKeepScreenOn(true);
        connected = true;
        invalidateOptionsMenu();
        startLiveSyncTimer();
    }

    /**
     * The relay runs (state 12): the connecting dialog closes and the live sync starts.
     */
    private void onDeviceReady() {
        // Both steps run on the UI thread, so the Handler created in startLiveSyncTimer binds to
        // the main looper.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog2 != null && progressDialog2.isShowing()) {
                    progressDialog2.dismiss();
                }
                startLiveSyncTimer();
            }
        });
    }
}
