package soldarix.com.soldarix_android.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ch.myfreelap.R;
import com.highsoft.highcharts.Core.HIChartView;

import soldarix.com.soldarix_android.Ble.BlePermissionsActivity;
import soldarix.com.soldarix_android.Ble.BleDeviceInfo;
import soldarix.com.soldarix_android.Ble.GattController;
import soldarix.com.soldarix_android.Ble.BleScanner2;
import soldarix.com.soldarix_android.Classes.DebugLog;
import soldarix.com.soldarix_android.Classes.LapProcessor;
import soldarix.com.soldarix_android.Classes.LapFrameDecoder;
import soldarix.com.soldarix_android.Classes.LapDecoder;
import soldarix.com.soldarix_android.Classes.NdefReader;
import soldarix.com.soldarix_android.Classes.FileUploadTask;
import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.adapter.HeaderAdapter;
import soldarix.com.soldarix_android.adapter.ItemListAdapter;
import soldarix.com.soldarix_android.adapter.FrameAdapter;
import soldarix.com.soldarix_android.adapter.AthleteAdapter;
import soldarix.com.soldarix_android.adapter.LapAdapter;
import soldarix.com.soldarix_android.model.TreeNode;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.model.GroupMember2;
import soldarix.com.soldarix_android.model.RosterEntry;
import soldarix.com.soldarix_android.model.Athlete;
import soldarix.com.soldarix_android.model.Workout;
import soldarix.com.soldarix_android.model.RunRecord;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Shows a workout's sessions and frames, downloads session data from a BLE device into a hex text
 * file, then uploads it or saves it locally. Live sessions are refreshed every 5 seconds.
 */
public class WorkoutDetailsActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,View.OnClickListener {
    //UI Variables
    private LinearLayout  dataSection;
    public SessionInfo workout;
    private TextView titleView;
    private TextView dateView;
    private TextView timeView;
    private TextView summaryView;
    private TextView averageTextView;
    private TextView bestLabel,averageLabel;
    private TextView durationView;
    private TextView emptyText;
    private TextView chipIdTitle, distanceTitle,counterTextView,rateTextView ,bestLapText;
    private ProgressDialog progressDialog;
    private LinearLayout actionLayout, actionLayout2;
    private LinearLayout listLayout, chartLayout,chartLayout2;
    private RecyclerView sessionRecycler,lapRecycler,athleteRecycler;
    private RecyclerView frameRecycler, framesRecycler;
    private LinearLayoutManager sessionLayoutManager, lapLayoutManager, frameLayoutManager;
    private LinearLayoutManager athleteLayoutManager, framesLayoutManager;
    private View contentView,dataPanel,dividerView,headerDivider;
    private ImageView chartImage, chartRightImage, backImageView, chartIcon;
    private ImageView dataToggleIcon, listFrameIcon, deleteFramesIcon;
    private ImageView deleteStudentFramesIcon, sharedStudentSessionIcon;
    private Animation refreshAnimation;
    private RelativeLayout  footerLayout,bottomLayout;
    private RelativeLayout dataLayout;
    private Spinner filterSpinner;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyMessageView;
    private TextView athleteHeaderView;
    private TextView altEmptyView;
    private LinearLayout athleteListLayout, footerLinearLayout, athleteHeaderLayout;
    //RecyclerView Adapters
    private HeaderAdapter currentAdapter;
    ItemListAdapter adapter;
    private LapAdapter lapAdapter2;
    private FrameAdapter frameAdapter;
    private AthleteAdapter athleteAdapter;
    private DeviceListAdapter lapAdapter;
    //Other Variables
    private LapDecoder lapDecoder;
    private LapFrameDecoder lapFrameDecoder;
    private LapProcessor lapProcessor;
    public ApiClient activityHelper;
    private String filterValue = "";
    private String autoStartFlag = "false";
    private String sortKey = "";
    private String dateFilter = "";
    private boolean isLocal = false;
    private boolean isSessionLocal = false;
    private String sessionId = "";
    public boolean isLiveMode = false;
    public boolean isCustomMode = false;
    public boolean isDemoMode = false;
    private ArrayList<SessionDetails> allLaps = new ArrayList<SessionDetails>();
    private ArrayList<SessionDetails> lapRecords = new ArrayList<SessionDetails>();
    private ArrayList<RunRecord> deviceEntries = new ArrayList<RunRecord>();
    private ArrayList<RunRecord> connectedDevices = new ArrayList<RunRecord>();
    private SessionInfo sessionDetails = new SessionInfo();
    private ArrayList<TreeNode> segmentList = new ArrayList<TreeNode>();
    private ArrayList<Workout> equipmentList = new ArrayList<Workout>();
    public boolean hasDeviceInfo = false;
    private ProgressDialog loadingDialog;
    private ProgressDialog progressDialog2;
    public boolean isFirstLoad = true;
    public boolean isKmPerHour = false;
    public boolean useMeters = true;
    public boolean isDirect = false;
    private ArrayList<Athlete> athleteList = new ArrayList<Athlete>();
    private String deviceFilter = "";
    private int currentFrameIndex = 0;
    int selectedIndex = 0;
    private int lapCount;
    private int lapPosition;
    private int scanCount;
    int selectedDevicePosition = -1;
    private ArrayList<String> deviceNames = new ArrayList<String>();
    private boolean firstFrameLoad = true;
    private boolean isDownloading = false;
    boolean isScanning = false;


    //API call variables
    private int scrollPosition = 0;
    private int apiCallCount = 0;
    public int pendingId = -1;
    private boolean firstLoad = true;
    private ArrayList<SessionDetails> activeLaps = new ArrayList<SessionDetails>();
    private boolean isLoading = false;
    private boolean canCallApi = true;
    private ArrayList chartPoints = new ArrayList();
    private ArrayList chartSeries = new ArrayList();
    private ArrayList chartLabels = new ArrayList();
    private ArrayList chartSeriesW = new ArrayList();
    public boolean filterEnabled = true;
    private boolean dataLoaded = false;
    private ArrayList<SessionDetails> currentLaps = new ArrayList<SessionDetails>();


    //chart library variables
    private HIChartView chartView;
    private int currentLapIndex = -1;
    private boolean filterChanged = false;

    //auto refresh Variables
    private Timer pollTimer, refreshTimer;
    public boolean autoRefreshEnabled = true;
    private boolean firstLoad2 = true;
    private ArrayList<GroupMember2> deviceList = new ArrayList<GroupMember2>();
    private boolean chartVisible = false;


    //Bluetooth Variables
    private ArrayList<BleDeviceInfo> scanResults = new ArrayList<BleDeviceInfo>();
    private Dialog deviceDialog;
    private BleScanner2 bleScanner;
    private String athleteName = "";
    private int batteryLevel = 3;



    /**
     * Sets isLoading before asking for permissions, as part of the connect flow.
     */
    private void requestBlePermissionsForConnect() {
        isLoading = true;
        Intent intent = new Intent(this, BlePermissionsActivity.class);
        // Request code 101 marks the connect flow and is kept apart from 100 used by
        // requestBlePermissions.
        startActivityForResult(intent, 101);
    }

    private void requestBlePermissions() {
        Intent intent = new Intent(this, BlePermissionsActivity.class);
        startActivityForResult(intent, 100);
    }

    private void broadcastFrameList(String action, ArrayList<SessionDetails> frames) {
        Intent intent = new Intent(action);
        // The list goes in as a Serializable extra under "listFramePacket", so receivers must read
        // that key and SessionDetails must be serializable.
        intent.putExtra("listFramePacket", frames);
        sendBroadcast(intent);
    }


    static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two uppercase hex digits, high nibble first, e.g. {0x0A, (byte) 0xFF}
     * gives "0AFF". An empty array gives "", and a null array throws NullPointerException.
     */
    public static String bytesToHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF keeps negative bytes from indexing outside the 16-entry table.
            int v = data[i] & 0xFF;                 // unsigned
            int j = i * 2;
            out[j]     = HEX_DIGITS[v >>> 4];       // high nibble
            out[j + 1] = HEX_DIGITS[v & 0x0F];      // low nibble
        }
        return new String(out);
    }

    /**
     * The dismiss is posted 10 ms later on the calling thread's Looper, after the current click
     * has finished.
     */
    private void dismissScanDialogDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (deviceDialog != null) deviceDialog.dismiss();
            }
        }, 10);
    }

    private BluetoothGattService gattService;
    private BluetoothGattCharacteristic dataCharacteristic;
    private BluetoothGattDescriptor notifyDescriptor;
    private GattController bleManager;

    private void setupGattCallbacks() {
        bleManager = new GattController(this);

        // newState: 5 = discover services, 7 = download finished, 9 = downloading
        bleManager.setStateListener(new GattController.StateListener() {
            @Override
            public void onState(BluetoothGatt gatt, int status, int newState) {
                if (newState == 5) {
                    bleManager.discoverServicesDelayed();

                } else if (newState == 7) {
                    if (progressDialog2 != null && progressDialog2.isShowing()) {
                        progressDialog2.dismiss();
                    }
                    bleManager.close();

                    // The state listener may be called off the main thread, so dialog and file
                    // work is handed to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // The file is looked up under Downloads/<app
                                // name>/FxSwimData/<sessionId>/<exportFileName> in the app's
                                // external files dir. It is uploaded only when it exists and the
                                // app is online; otherwise the session is saved locally. Any
                                // exception is only printed.
                                File dir = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId);
                                File file = new File(dir.getPath() + File.separator + exportFileName);

                                if (file.exists()) {

                                 // When Disconnect then sharing file upload call
                                    if (NetworkUtils.isNetworkAvailable(WorkoutDetailsActivity.this) && AppConfig.serverAvailable) {

                                        FileUploadTask fileUploadTask = new FileUploadTask(WorkoutDetailsActivity.this, file, exportFileName, sessionId, batteryLevel);
                                        fileUploadTask.execute();
                                    } else {

                                        saveSessionAndRefresh();
                                    }

                                }

                            } catch (Exception e) {


                                e.printStackTrace();
                            }

                        }
                    });

                } else if (newState == 9) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog2.setMessage(getString(R.string.downloading));
                        }
                    });
                }
            }
        });


        bleManager.setServicesListener(new GattController.ServicesListener() {
            @Override
            public void onServices(BluetoothGatt gatt, int status, int newState) {
                gattService = gatt.getService(UUID.fromString("0bd51666-e7cb-469b-8e4d-2742f1ba77cc"));
                if (gattService != null) {
                    dataCharacteristic = gattService.getCharacteristic(UUID.fromString("6739f120-fa66-4acb-924c-82ed748f528c"));
                    if (dataCharacteristic != null) {
                        // This is the standard Bluetooth client characteristic configuration
                        // descriptor, which turns on notifications from the peripheral.
                        notifyDescriptor = dataCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"));
                        // The notification must be enabled locally before the descriptor write is
                        // queued. The return skips the close below, which runs whenever the
                        // service, the characteristic or the descriptor is absent.
                        if (notifyDescriptor != null && bleManager.enableNotification(dataCharacteristic)) {
                            bleManager.writeIndicationDescriptor(notifyDescriptor);
                            return;
                        }
                    }
                }
                bleManager.close();
            }
        });

        bleManager.setDescriptorWriteListener(new GattController.DescriptorWriteListener() {
            @Override
            public void onWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, int newState) {

                bleManager.markIdle();
                // After the descriptor write completes, the retry budget is refilled to 3, so
                // errors during the download get a full set of reconnect attempts.
                pendingRequests = 3;
            }
        });

        bleManager.setCharacteristicChangeListener(new GattController.CharacteristicChangeListener() {
            @Override
            public void onChange(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status, int newState) {
                receivedChunkCount++;
                exportBuffer.append(bytesToHex(characteristic.getValue()));

                if (bytesToHex(characteristic.getValue()).startsWith("2A2A2A3C3C")) {
                    writeToFile(exportFileName, "Data Start\n");
                }

                writeToFile(exportFileName, bytesToHex(characteristic.getValue()));

                // When End
                if (exportBuffer.toString().trim().contains("3E3E2A2A2A")) {
                    bleManager.disconnect();

                    writeToFile(exportFileName, "\nData End\n\n");

                }

            }
        });

        bleManager.setErrorListener(new GattController.ErrorListener() {
            @Override
            public void onError(BluetoothGatt gatt, int status, int errorCode) {

                // Errors with status 256 split by code: 0 is ignored, 5 to 7 close without retry,
                // and the rest spend one retry. When those retries are used up, the break leads
                // into the default block below, which closes and decrements again.
                if (status == 256) {
                    switch (errorCode) {
                        case 0:
                            return;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 8:
                        case 9:
                            pendingRequests--;
                            if (pendingRequests > 0) {
                                bleManager.close();
                                bleManager.reconnectDelayed();
                                return;
                            }
                            if (progressDialog2 != null && progressDialog2.isShowing()) {
                                progressDialog2.dismiss();
                            }
                            break;
                        case 5:
                        case 6:
                        case 7:
                            bleManager.close();
                            return;
                        default:
                            break;
                    }
                }
                // Default
                bleManager.close();
                // pendingRequests starts at 3, so one connect plus at most two delayed reconnects
                // are tried before the progress dialog is dropped.
                pendingRequests--;
                if (pendingRequests > 0) {
                    bleManager.reconnectDelayed();
                } else {
                    if (progressDialog2 != null && progressDialog2.isShowing()) {
                        progressDialog2.dismiss();
                    }
                }

            }
        });

        pendingRequests = 3;
        // selectedAddress must already be set by the scan dialog's item click, since the connect
        // uses it directly.
        bleManager.connect(selectedAddress);
    }

    /**
     * Reconnect budget for the current download, set to 3 on connect and after the descriptor
     * write.
     */
    private int pendingRequests;
    private String selectedAddress;
    private String exportFileName = "";
    /**
     * Hex text of every chunk received in this download, used to detect the end marker.
     */
    StringBuilder exportBuffer = new StringBuilder();
    int receivedChunkCount = 0;

    //Ble Operations
    private void showScanDeviceDialog() {
        lapAdapter = new DeviceListAdapter(getLayoutInflater(), scanResults);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View viewLogout = LayoutInflater.from(this).inflate(R.layout.dialog_scan_device, null);
        setCustomRegularFont(viewLogout);
        builder.setView(viewLogout);
        // The dialog is not cancelable, so only the close button or picking a device dismisses it.
        builder.setCancelable(false);
        deviceDialog = builder.create();
        deviceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deviceDialog.show();
        // AlertDialog installs its content view on show, so the views are looked up only after
        // show().
        ListView listViewScanDevice = (ListView) deviceDialog.findViewById(R.id.listViewScanDevice);
        TextView dialogTitle = (TextView) deviceDialog.findViewById(R.id.dialogTitle);

        if (dialogTitle != null) {
            dialogTitle.setText(getString(R.string.scanning));
            dialogTitle.setPadding(10, 4, 4, 4);
            dialogTitle.setGravity(Gravity.CENTER_VERTICAL); // vertical center
        }

        TextView btnClose = (TextView) deviceDialog.findViewById(R.id.textViewCloseDialog);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bleScanner != null) bleScanner.stopScan();
                dismissScanDialogDelayed();
            }
        });
        listViewScanDevice.setAdapter(lapAdapter);
        deviceDialog.show();
        listViewScanDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (bleScanner != null) bleScanner.stopScan();
                // The address, athlete name and battery level are read from the chosen scan result
                // before any connect, and batteryLevel is later passed to the upload.
                selectedAddress = scanResults.get(position).getAddress();

                NdefReader fxReader = new NdefReader(scanResults.get(position).getAdvertData());
                athleteName = fxReader.getIdentifier();
                batteryLevel = fxReader.getStatusByte();
                NetworkUtils.log("BAT", "Level: " + fxReader.getStatusByte());
                //If connected devices are stored in the list
                if (connectedDevices != null && connectedDevices.size() > 0) {
                    // When a saved connected device already has this athlete name, the user is
                    // asked about replacing it instead of connecting.
                    if (hasMatchingConnectedDevice(athleteName)) {
                        showReplaceDownloadDialog();
                        return;
                    } else {
                        // Device does not exist in connected device list -> proceed with normal connect
                        firstLoad2 = true;
                        requestBlePermissionsForConnect();
                        dismissScanDialogDelayed();
                        progressDialog2 = new ProgressDialog(WorkoutDetailsActivity.this);
                        progressDialog2.setMessage(getString(R.string.connecting));
                        progressDialog2.setIndeterminate(false);
                        progressDialog2.setCancelable(false);
                        progressDialog2.show();
                    }
                } else {
                    // If no connected devices list  -> proceed with normal connect
                    firstLoad2 = true;
                    requestBlePermissionsForConnect();
                    dismissScanDialogDelayed();
                    progressDialog2 = new ProgressDialog(WorkoutDetailsActivity.this);
                    progressDialog2.setMessage(getString(R.string.connecting));
                    progressDialog2.setIndeterminate(false);
                    progressDialog2.setCancelable(false);
                    progressDialog2.show();
                }


            }
        });

    }




    /**
     * Returns the first roster entry whose name matches without regard to case. When none matches
     * it returns a new empty RosterEntry, never null.
     */
    private RosterEntry findDeviceByName(String targetName) {
        RosterEntry device = new RosterEntry();

        for (int i = 0; i < workout.getRosterEntries().size(); i++) {
            if (((RosterEntry) workout.getRosterEntries().get(i)).getName().equalsIgnoreCase(targetName)) {
                device = (RosterEntry) workout.getRosterEntries().get(i);
                break; // Exit loop once found
            }
        }

        return device;
    }





    /**
     * True only when a connected device has the same name, ignoring case, and is also saved. The
     * loop has no early exit, which does not change the result.
     */
    private boolean hasMatchingConnectedDevice(String athleteName) {
        boolean getDefaultSetSpeed = false;

        for (int i = 0; i < connectedDevices.size(); i++) {
            if (connectedDevices.get(i).getName().equalsIgnoreCase(athleteName) && connectedDevices.get(i).isSaved()) {
                getDefaultSetSpeed = true;
            }
        }
        return getDefaultSetSpeed;
    }

    /**
     * True when any frame title equals idToFind, ignoring case. An empty list gives false.
     */
    private boolean hasFrameWithId(String idToFind) {
        boolean getDefaultSetSpeed = false;

        for (int i = 0; i < lapRecords.size(); i++) {
            if (lapRecords.get(i).getTitle().equalsIgnoreCase(idToFind)) {
                getDefaultSetSpeed = true;
                break; // Exit loop once found, no need to continue
            }
        }

        return getDefaultSetSpeed;
    }


    private void updateFrameListView() {
        DebugLog.log("Frame Size6 " + lapRecords.size());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dataSection.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                framesRecycler.setVisibility(View.VISIBLE);
                chartLayout.setVisibility(View.VISIBLE);
                altEmptyView.setVisibility(View.GONE);


                // Sessions filtered as "received" show the share icon instead of the delete icon.
                if (dateFilter.equalsIgnoreCase("received")) {
                    deleteStudentFramesIcon.setVisibility(View.GONE);
                    sharedStudentSessionIcon.setVisibility(View.VISIBLE);
                } else {
                    deleteStudentFramesIcon.setVisibility(View.VISIBLE);
                    sharedStudentSessionIcon.setVisibility(View.GONE);
                }

                Collections.sort(lapRecords, new Comparator<SessionDetails>() {
                    public int compare(SessionDetails o1, SessionDetails o2) {
                        Integer a = Integer.valueOf(Integer.parseInt(o1.getPrefix()));
                        Integer b = Integer.valueOf(Integer.parseInt(o2.getPrefix()));
                        return a.compareTo(b);
                    }
                });

                // Collections.sort is stable, so this second pass leaves the list ordered by
                // revision, with entries of equal revision still in prefix order from the first
                // pass. Both keys go through Integer.parseInt, so a blank or non-numeric prefix or
                // revision throws NumberFormatException inside this UI runnable.
                Collections.sort(lapRecords, new Comparator<SessionDetails>() {
                    public int compare(SessionDetails o1, SessionDetails o2) {
                        Integer a = Integer.valueOf(Integer.parseInt(o1.getRevision()));
                        Integer b = Integer.valueOf(Integer.parseInt(o2.getRevision()));
                        return a.compareTo(b);
                    }
                });

                frameAdapter = new FrameAdapter(WorkoutDetailsActivity.this, lapRecords);
                framesRecycler.setAdapter(frameAdapter);


                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // API calls are allowed again only after the sorted list is bound and the loading
                // dialog is gone.
                canCallApi = true;

                // Start the periodic tasks only on the first load
                if (firstFrameLoad) {
                    firstFrameLoad = false;
                    if (workout.getLiveStatus().equalsIgnoreCase("yes")) {
                        startPeriodicTasks();
                    }
                }

            }
        });
    }

    private void startPeriodicTasks() {
        // Polling runs only in live or custom mode and never for exercise id "18". Each tick
        // fetches online, or reloads local segments when offline, every 5000 ms starting at once.
        if ((isLiveMode || isCustomMode) && !workout.getExerciseId().equalsIgnoreCase("18")) {
            // The Handler binds to the calling thread's Looper. The timer thread only posts to it,
            // so fetchRun and loadSegments run on that thread, the UI thread when called from
            // updateFrameListView.
            final Handler handler = new Handler();
            pollTimer = new Timer();
            TimerTask pollingTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // refresh the detail data online, or from local data when offline
                                if (NetworkUtils.isNetworkAvailable(WorkoutDetailsActivity.this) && AppConfig.serverAvailable) {
                                    fetchRun();
                                } else {
                                    loadSegments();
                                }
                            } catch (Exception ignored) {
                            }

                        }
                    });
                }
            };

            pollTimer.scheduleAtFixedRate(pollingTask, 0, 5000);
        }

        // 🔹 Frame list refresh har exercise ke liye chalega
        Handler handler2 = new Handler();
        // Unlike the poll timer, this refresh runs whatever the mode or exercise, every 5000 ms
        // from the start.
        refreshTimer = new Timer();
        TimerTask refreshTask = new RefreshTask(this, handler2);
        refreshTimer.scheduleAtFixedRate(refreshTask, 0, 5000); // every 5 sec
    }
}
