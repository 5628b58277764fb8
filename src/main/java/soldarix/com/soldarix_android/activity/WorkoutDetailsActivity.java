/*
 * Shows one stored training session. Its details come from the server when it can be reached, or
 * else from the local database. Its recorded frames are decoded into laps on a worker thread, and
 * the laps fill the data, ranking and chart tabs. The device type picks the decoder and sets one
 * of isLiveMode (relay), isCustomMode (fxchipBLE) or isDemoMode (fxSwim); sport "18" sessions list
 * frames per roster athlete instead. Server replies come back through onResult by request type and
 * chain into loadFrames, loadSessionFiles, updateViews and loadSegments. fxSwim sessions can also
 * download a chip over Bluetooth into a text file and chart it, and live sessions refresh every
 * five seconds on timers.
 */
package soldarix.com.soldarix_android.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ch.myfreelap.R;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.highsoft.highcharts.Common.HIChartsClasses.HIBoost;
import com.highsoft.highcharts.Common.HIChartsClasses.HICSSObject;
import com.highsoft.highcharts.Common.HIChartsClasses.HIChart;
import com.highsoft.highcharts.Common.HIChartsClasses.HICredits;
import com.highsoft.highcharts.Common.HIChartsClasses.HIData;
import com.highsoft.highcharts.Common.HIChartsClasses.HILabels;
import com.highsoft.highcharts.Common.HIChartsClasses.HILegend;
import com.highsoft.highcharts.Common.HIChartsClasses.HILine;
import com.highsoft.highcharts.Common.HIChartsClasses.HIOptions;
import com.highsoft.highcharts.Common.HIChartsClasses.HISeries;
import com.highsoft.highcharts.Common.HIChartsClasses.HITitle;
import com.highsoft.highcharts.Common.HIChartsClasses.HITooltip;
import com.highsoft.highcharts.Common.HIChartsClasses.HIVariwide;
import com.highsoft.highcharts.Common.HIChartsClasses.HIXAxis;
import com.highsoft.highcharts.Common.HIChartsClasses.HIYAxis;
import com.highsoft.highcharts.Common.HIColor;
import com.highsoft.highcharts.Common.HIGradient;
import com.highsoft.highcharts.Common.HIStop;
import com.highsoft.highcharts.Core.HIChartView;

import soldarix.com.soldarix_android.Ble.BleDeviceInfo;
import soldarix.com.soldarix_android.ble.BLEPermissionsActivity;
import soldarix.com.soldarix_android.Ble.BleScanner2;
import soldarix.com.soldarix_android.Ble.GattController;
import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.Classes.AsyncSwimFetch;
import soldarix.com.soldarix_android.Classes.CloudDataDeleter;
import soldarix.com.soldarix_android.Classes.LapBuilder;
import soldarix.com.soldarix_android.Classes.LapDecoder;
import soldarix.com.soldarix_android.Classes.LapFrameDecoder;
import soldarix.com.soldarix_android.Classes.LapProcessor;
import soldarix.com.soldarix_android.Classes.NdefReader;
import soldarix.com.soldarix_android.Classes.UploadFileOnS3;
import soldarix.com.soldarix_android.adapter.LiveStudentListAdapter;
import soldarix.com.soldarix_android.adapter.FrameAdapter;
import soldarix.com.soldarix_android.adapter.HeaderAdapter;
import soldarix.com.soldarix_android.adapter.RankingAdapter;
import soldarix.com.soldarix_android.adapter.RunAdapter;
import soldarix.com.soldarix_android.adapter.WorkoutDetailsSpinnerAdapter;
import soldarix.com.soldarix_android.model.Athlete;
import soldarix.com.soldarix_android.model.ChipIdModel;
import soldarix.com.soldarix_android.model.Coordinate;
import soldarix.com.soldarix_android.model.GroupMember2;
import soldarix.com.soldarix_android.model.LapRecord;
import soldarix.com.soldarix_android.model.LocalSessionModel;
import soldarix.com.soldarix_android.model.RosterEntry;
import soldarix.com.soldarix_android.model.RunMetrics;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.model.TreeNode;
import soldarix.com.soldarix_android.model.UserSettings;
import soldarix.com.soldarix_android.model.Workout;
import soldarix.com.soldarix_android.model.WorkoutDetailsSpinnerModel;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;
import soldarix.com.soldarix_android.timing.LapParser;
import soldarix.com.soldarix_android.timing.SplitBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen is the item-selected listener of filterSpinner and the click listener of the tab
 * bars, the filter icons, the delete and shared icons and the speed column title. initViews
 * registers them all, and onClick dispatches them by view id.
 */
public class WorkoutDetailsActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,View.OnClickListener {
    //UI Variables
    private LinearLayout  dataSection;
    /**
     * Session on screen. populateWorkoutDetails and the request-224 reply each replace it with a
     * new object, and most handlers call its getters directly, so they assume a load has finished
     * before they run.
     */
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
    private View athleteHeaderView;
    private TextView altEmptyView;
    private LinearLayout athleteListLayout, footerLinearLayout, athleteHeaderLayout;
    //RecyclerView Adapters
    private HeaderAdapter currentAdapter;
    /**
     * Spinner adapter over connectedDevices, rebuilt in updateViews; onItemSelected reads its
     * entries by spinner position, so its order must match connectedDevices.
     */
    WorkoutDetailsSpinnerAdapter adapter;
    private RunAdapter lapAdapter2;
    private FrameAdapter frameAdapter;
    private LiveStudentListAdapter athleteAdapter;
    private DeviceListAdapter lapAdapter;
    //Other Variables
    private LapDecoder lapDecoder;
    private LapFrameDecoder lapFrameDecoder;
    private LapProcessor lapProcessor;
    public ApiClient activityHelper;
    /**
     * Sport id from the launching intent. It gives the action bar title in reloadData, and it is
     * used for the sport "18" checks made before workout is loaded, such as whether runs are
     * fetched.
     */
    private String filterValue = "";
    /**
     * String flag "true" or "false" (compared ignoring case) that mirrors the session's watch
     * column. When it is "true" the ranking tab, share and start-training items are hidden, and
     * for non-local sessions the delete icon too.
     */
    private String autoStartFlag = "false";
    private String sortKey = "";
    /**
     * Session owner from the launching intent. The value "received" marks a session shared by
     * someone else, which hides the edit, delete, share and start controls and shows the shared
     * icon instead.
     */
    private String dateFilter = "";
    /**
     * isLocal comes from the intent and becomes true once a downloaded file is stored locally.
     * isSessionLocal marks a session created on the device; such a session is never fetched from
     * the server and cannot be shared.
     */
    private boolean isLocal = false;
    private boolean isSessionLocal = false;
    private String sessionId = "";
    /**
     * The three mode flags are set from the device type, in onCreate and again in the
     * session-details reply: relay sets isLiveMode, fxchipBLE isCustomMode and fxSwim isDemoMode.
     * The reply leaves them as they were for watch sessions.
     */
    public boolean isLiveMode = false;
    public boolean isCustomMode = false;
    public boolean isDemoMode = false;
    /**
     * Latest fxSwim laps, from LapProcessor.recentLaps. Only fxSwim decoding writes this list, and
     * the full-screen fxSwim view receives it.
     */
    private ArrayList<SessionDetails> allLaps = new ArrayList<SessionDetails>();
    /**
     * Decoded laps of the session. The decode worker writes them while holding the activity's
     * lock, and each reload first replaces the list with an empty one so every frame is decoded
     * again.
     */
    private ArrayList<SessionDetails> lapRecords = new ArrayList<SessionDetails>();
    private ArrayList<WorkoutDetailsSpinnerModel> deviceEntries = new ArrayList<WorkoutDetailsSpinnerModel>();
    /**
     * Spinner entries built by loadSessionFiles, one per chip. For relay and fxchipBLE sessions
     * with several chips, index 0 is the "overall" entry.
     */
    private ArrayList<WorkoutDetailsSpinnerModel> connectedDevices = new ArrayList<WorkoutDetailsSpinnerModel>();
    /**
     * Session built from the local database row by loadSessionDetails; populateWorkoutDetails
     * copies it field by field into workout.
     */
    private SessionInfo sessionDetails = new SessionInfo();
    /**
     * Start lists of the user, each with its children, loaded once in onCreate; a session finds
     * its own by start-list id.
     */
    private ArrayList<TreeNode> segmentList = new ArrayList<TreeNode>();
    /**
     * Distance entries of the user, loaded in onCreate; a session's distance id picks one of them.
     */
    private ArrayList<Workout> equipmentList = new ArrayList<Workout>();
    /**
     * True when the session has a distance. This adds the distance and speed columns and puts the
     * distance sums into summary rows.
     */
    public boolean hasDeviceInfo = false;
    private ProgressDialog loadingDialog;
    /**
     * Progress dialog shown while connecting to and downloading from a chip. It is dismissed when
     * the download ends, when the permission is refused, or when all connection attempts fail.
     */
    private ProgressDialog progressDialog2;
    /**
     * Speed unit pair: isFirstLoad true means m/s and isKmPerHour true means km/h. Tapping the
     * speed column title toggles them, and both apply only when useMeters is true.
     */
    public boolean isFirstLoad = true;
    public boolean isKmPerHour = false;
    public boolean useMeters = true;
    public boolean isDirect = false;
    /**
     * Runs of the session from the local database, sorted by run number, with an "overall" entry
     * appended last.
     */
    private ArrayList<Athlete> athleteList = new ArrayList<Athlete>();
    /**
     * Run-session id of the selected run. It is handed to LiveActivityNew.rankLaps to filter the
     * ranking, and multi-loop columns only appear when it is not empty.
     */
    private String deviceFilter = "";
    /**
     * Position of the selected run in athleteList. It is kept across reloads of the run list.
     */
    private int currentFrameIndex = 0;
    /**
     * Spinner position last selected. updateViews restores it after rebuilding the spinner, and
     * onPause resets it to 0.
     */
    int selectedIndex = 0;
    private int lapCount;
    private int lapPosition;
    private int scanCount;
    int selectedDevicePosition = -1;
    private ArrayList<String> deviceNames = new ArrayList<String>();
    /**
     * True until the first data has been shown. The first display starts the live timers, and
     * onResume does the full load only while this is still true.
     */
    private boolean firstFrameLoad = true;
    private boolean isDownloading = false;
    boolean isScanning = false;


    //API call variables
    private int scrollPosition = 0;
    private int apiCallCount = 0;
    public int pendingId = -1;
    /**
     * Only the first onItemSelected call keeps the saved scroll position; later selections of
     * another chip start at the top.
     */
    private boolean firstLoad = true;
    /**
     * Lap history of the relay or fxchipBLE decoder, used for the ranking tab. showRanking copies
     * it while holding the lock.
     */
    private ArrayList<SessionDetails> activeLaps = new ArrayList<SessionDetails>();
    private boolean isLoading = false;
    /**
     * Cleared when a load starts and set again once its result has been shown, so
     * refreshSessionData does not start a second load on top of a running one.
     */
    private boolean canCallApi = true;
    /**
     * Chart data. chartPoints holds every heart-rate sample and chartSeries the averaged samples,
     * while chartLabels and chartSeriesW hold the lap and break bands. drawChart pairs
     * chartSeriesW with chartSeries when filtering is on, and chartLabels with chartPoints
     * otherwise.
     */
    private ArrayList chartPoints = new ArrayList();
    private ArrayList chartSeries = new ArrayList();
    private ArrayList chartLabels = new ArrayList();
    private ArrayList chartSeriesW = new ArrayList();
    public boolean filterEnabled = true;
    /**
     * While true, refreshSessionData starts no load and onItemSelected does not read the chip file
     * again; the reload paths reset it to false.
     */
    private boolean dataLoaded = false;
    /**
     * Laps built by showWorkoutData from the selected chip file; a summary row flagged C comes
     * last.
     */
    private ArrayList<SessionDetails> currentLaps = new ArrayList<SessionDetails>();


    //chart library variables
    private HIChartView chartView;
    /**
     * Spinner position whose chart was built last. Opening the chart tab again for the same
     * position reuses the chart unless the filter changed.
     */
    private int currentLapIndex = -1;
    private boolean filterChanged = false;

    //auto refresh Variables
    private Timer pollTimer, refreshTimer;
    /**
     * refreshSessionData loads only while this is false. It starts true; onResume and the loads
     * clear it, except for an fxSwim session that has download paths and a network, where it stays
     * true while AsyncSwimFetch tasks run.
     */
    public boolean autoRefreshEnabled = true;
    /**
     * True when a chip download should add its file to the session's download path. Answering yes
     * to replacing a chip's data sets it false, because that file name is already listed.
     */
    private boolean firstLoad2 = true;
    /**
     * Download paths passed in the launching intent; onResume fetches each of them for fxSwim
     * sessions.
     */
    private ArrayList<GroupMember2> deviceList = new ArrayList<GroupMember2>();
    private boolean chartVisible = false;


    //Bluetooth Variables
    private ArrayList<BleDeviceInfo> scanResults = new ArrayList<BleDeviceInfo>();
    private Dialog deviceDialog;
    private BleScanner2 bleScanner;
    /**
     * Identifier read from the chosen chip's advertising data. It goes into the export file name
     * and the file's header line.
     */
    private String athleteName = "";
    /**
     * Status byte from the chosen chip's advertising data, passed to the upload task together with
     * the file.
     */
    private int batteryLevel = 3;

    //Variables of the other parts of this screen
    private static final int REQUEST_FILTER_CHART = 1;
    private TextView hrValueTitle, textViewRankingTimeHead, textViewData;
    private LinearLayout detailsHeader;
    private ImageView fullScreenIcon, sharedSessionIcon, imageViewWatchData, imageViewFullScreenChart;
    private MenuItem deleteMenuItem, editMenuItem, startTrainingMenuItem, shareMenuItem, downloadMenuItem, maximizeMenuItem;
    /**
     * Raw data pieces of the charted chip file, from splitRawFrames; the full-screen chart
     * receives them.
     */
    private ArrayList<String> athleteNames = new ArrayList<String>();
    /**
     * IMEI extra from the launching intent. The share and start-training items show only when it
     * is empty.
     */
    private String imei = "";
    private int scrollOffset = 0;
    private int retryCount;
    int lastSelectedIndex = -1;
    private int listPosition = 0;
    private int lapItemViewOffset;
    private int lapCounter;
    /**
     * True when some chip ran more than one loop in the selected run; it makes the ranking's loop
     * column visible.
     */
    public boolean hasMultiLap = false;
    public boolean isEmptyState = false;
    /**
     * When true, the next load builds new decoders and so drops their history. The empty-session
     * path also uses it to start the live timers once per reload.
     */
    private boolean firstLoad3 = true;
    private boolean isExporting = false;
    private boolean isUpdating = false;
    private boolean isDownloadStarted = false;
    private boolean isFirstLoadForWorkoutCompleted = true;
    private boolean isFilterLayEnabled = true;
    /**
     * Set when start training is handled and reset in onResume, so a second tap before the next
     * screen opens is ignored.
     */
    boolean isButtonCalledAlready = false;



    /**
     * Result code 101 starts the chip export in onActivityResult. isLoading is set first so that
     * onPause, which runs while the permission screen is on top, does not cancel the live timers.
     */
    private void requestBlePermissionsForConnect() {
        isLoading = true;
        Intent intent = new Intent(this, BLEPermissionsActivity.class);
        startActivityForResult(intent, 101);
    }

    /**
     * Result code 100 starts the Bluetooth scan in onActivityResult, once the permission screen
     * reports success.
     */
    private void requestBlePermissions() {
        Intent intent = new Intent(this, BLEPermissionsActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * Hands the given laps to an open full-screen view through a broadcast with the given action.
     */
    private void broadcastFrameList(String action, String key, ArrayList<SessionDetails> frames) {
        Intent intent = new Intent(action);
        // The list goes in as a Serializable extra under the key its board reads, so
        // SessionDetails must be serializable.
        intent.putExtra(key, frames);
        sendBroadcast(intent);
    }


    /**
     * Upper-case digits, so the hex text matches the upper-case start and end markers searched for
     * in the stream.
     */
    static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Writes two characters per byte, high nibble first. For bytes 0x1F and 0xA0 it returns
     * "1FA0", and an empty array gives an empty string.
     */
    public static String bytesToHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            int v = data[i] & 0xFF;                 // unsigned
            int j = i * 2;
            out[j]     = HEX_DIGITS[v >>> 4];       // high nibble
            out[j + 1] = HEX_DIGITS[v & 0x0F];      // low nibble
        }
        return new String(out);
    }

    /**
     * The Handler belongs to the calling thread, so the dialog closes about 10 ms later, after the
     * current callback has returned; a dialog that was never created is skipped.
     */
    private void dismissScanDialogDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (deviceDialog != null) deviceDialog.dismiss();
            }
        }, 10);
    }

    /**
     * GATT objects found during service discovery. Notifications on dataCharacteristic carry the
     * chip's data, and notifyDescriptor is written to enable them.
     */
    private BluetoothGattService gattService;
    private BluetoothGattCharacteristic dataCharacteristic;
    private BluetoothGattDescriptor notifyDescriptor;
    private GattController bleManager;

    /**
     * Wires GattController's callbacks, then connects to selectedAddress. State 5 starts service
     * discovery; the services callback then enables notifications and writes the descriptor. Each
     * notification appends hex text to the export file until the end marker arrives, after which
     * the code disconnects and state 7 uploads or stores the file. Errors are retried within the
     * three attempts in pendingRequests. exportFileName and selectedAddress must be set before the
     * call.
     */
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

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // Same folder writeToFile writes to: the app's external downloads
                                // folder, then the app name, FxSwimData and the session id.
                                File dir = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId);
                                File file = new File(dir.getPath() + File.separator + exportFileName);

                                // When the download wrote no file, nothing is uploaded or stored.
                                if (file.exists()) {

                                 // When Disconnect then sharing file upload call
                                    if (NetworkUtils.isNetworkAvailable(WorkoutDetailsActivity.this) && AppConfig.serverAvailable) {

                                        // The file is uploaded with the chip's status byte;
                                        // without network or server, saveSessionAndRefresh records
                                        // it locally and reloads the screen.
                                        UploadFileOnS3 fileUploadTask = new UploadFileOnS3(WorkoutDetailsActivity.this, file, exportFileName, sessionId, batteryLevel);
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
                            // progressDialog2 exists here, because each path that connects creates
                            // it before asking for the permission that leads to the connect.
                            progressDialog2.setMessage(getString(R.string.downloading));
                        }
                    });
                }
            }
        });


        bleManager.setServicesListener(new GattController.ServicesListener() {
            @Override
            public void onServices(BluetoothGatt gatt, int status, int newState) {
                // Each lookup may return null. A missing service, characteristic or descriptor, or
                // a refused notification, falls through to close() below, with no retry.
                gattService = gatt.getService(UUID.fromString("0bd51666-e7cb-469b-8e4d-2742f1ba77cc"));
                if (gattService != null) {
                    dataCharacteristic = gattService.getCharacteristic(UUID.fromString("6739f120-fa66-4acb-924c-82ed748f528c"));
                    if (dataCharacteristic != null) {
                        notifyDescriptor = dataCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"));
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

                // Once the descriptor write has completed, the retry budget goes back to three, so
                // errors during streaming get full retries again.
                bleManager.markIdle();
                pendingRequests = 3;
            }
        });

        bleManager.setCharacteristicChangeListener(new GattController.CharacteristicChangeListener() {
            @Override
            public void onChange(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status, int newState) {
                // Each chunk is counted, appended to the buffer and written to the file. All
                // chunks end up on the one line after "Data Start", which is why the file readers
                // take the single line that follows that marker.
                receivedChunkCount++;
                exportBuffer.append(bytesToHex(characteristic.getValue()));

                // The "Data Start" line is written only for a chunk that begins with the start
                // marker, before that chunk's own text.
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

                // Status 256 chooses by error code. Code 0 is ignored; codes 1 to 4, 8 and 9
                // retry; codes 5 to 7 close without retrying. Any other code goes on to the
                // default handling after the switch.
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
                            // Example: with pendingRequests at 3, the first two such errors
                            // reconnect. The third brings it to 0 and dismisses the progress, and
                            // the default block then closes and counts down once more.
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
                // Any other status closes the connection and uses up one attempt. It reconnects
                // while attempts remain, otherwise it stops the progress; three failures in a row
                // from a budget of three give two reconnects and then give up.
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

        // Budget of three attempts, counted down by the error callback.
        pendingRequests = 3;
        bleManager.connect(selectedAddress);
    }

    /**
     * pendingRequests holds the remaining connection attempts; it is reset to 3 before connecting
     * and again after notifications are enabled.
     */
    private int pendingRequests;
    /**
     * Address of the chip picked in the scan dialog.
     */
    private String selectedAddress;
    /**
     * File name of the running export, "<sessionId>_<identifier>.txt", set in onActivityResult
     * before connecting.
     */
    private String exportFileName = "";
    /**
     * Hex text received so far in this export, searched for the end marker; receivedChunkCount
     * counts the notifications received.
     */
    StringBuilder exportBuffer = new StringBuilder();
    int receivedChunkCount = 0;

    //Ble Operations
    private void showScanDeviceDialog() {
        // The adapter wraps scanResults itself, so new scan results show up after
        // notifyDataSetChanged.
        lapAdapter = new DeviceListAdapter(getLayoutInflater(), scanResults);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View viewLogout = LayoutInflater.from(this).inflate(R.layout.dialog_scan_device, null);
        setCustomRegularFont(viewLogout);
        builder.setView(viewLogout);
        // The dialog cannot be cancelled; only the close text, or picking a chip, stops the scan
        // and closes it.
        builder.setCancelable(false);
        deviceDialog = builder.create();
        deviceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deviceDialog.show();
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
                // The scan is stopped before the dialog goes away.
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
                // The row position indexes scanResults directly, matching the adapter's rows.
                selectedAddress = scanResults.get(position).getAddress();

                // The chip's identifier and status byte come from its advertising data.
                NdefReader fxReader = new NdefReader(scanResults.get(position).getAdvertData());
                athleteName = fxReader.getIdentifier();
                batteryLevel = fxReader.getStatusByte();
                NetworkUtils.log("BAT", "Level: " + fxReader.getStatusByte());
                //If connected devices are stored in the list
                if (connectedDevices != null && connectedDevices.size() > 0) {
                    // A chip already downloaded for this session first asks whether to replace its
                    // data. Otherwise the connect goes ahead with firstLoad2 true, so that the new
                    // file is added to the session's path.
                    if (hasMatchingConnectedDevice(athleteName)) {
                        showReplaceDownloadDialog();
                        return;
                    } else {
                        // Device does not exist in connected device list -> proceed with normal connect
                        firstLoad2 = true;
                        // The connect itself waits for the permission result (101). The progress
                        // shown next is dismissed by the download or error callbacks, or when the
                        // permission is refused.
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
     * Returns the first roster entry whose name equals targetName, ignoring case. With no match it
     * returns a new empty RosterEntry, never null.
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
     * True when any spinner entry has this chip id, ignoring case, and is marked as downloaded
     * from the chip; every entry is checked.
     */
    private boolean hasMatchingConnectedDevice(String athleteName) {
        boolean getDefaultSetSpeed = false;

        for (int i = 0; i < connectedDevices.size(); i++) {
            if (connectedDevices.get(i).getChipId().equalsIgnoreCase(athleteName) && connectedDevices.get(i).isDownloadFromChip()) {
                getDefaultSetSpeed = true;
            }
        }
        return getDefaultSetSpeed;
    }

    /**
     * True when some decoded lap's title equals the frame text, ignoring case; the decode loops
     * use it to skip frames already turned into laps. It reads lapRecords, so callers hold the
     * activity's lock.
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


    /**
     * Shows the roster frame list of a sport "18" session. It is called from the decode worker and
     * posts all its view work to the UI thread.
     */
    private void updateFrameListView() {
        NetworkUtils.log("Frame", "Frame Size6 " + lapRecords.size());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dataSection.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                framesRecycler.setVisibility(View.VISIBLE);
                chartLayout.setVisibility(View.VISIBLE);
                altEmptyView.setVisibility(View.GONE);


                // A session received from someone else shows the shared icon instead of the delete
                // icon.
                if (dateFilter.equalsIgnoreCase("received")) {
                    deleteStudentFramesIcon.setVisibility(View.GONE);
                    sharedStudentSessionIcon.setVisibility(View.VISIBLE);
                } else {
                    deleteStudentFramesIcon.setVisibility(View.VISIBLE);
                    sharedStudentSessionIcon.setVisibility(View.GONE);
                }

                // The worker decodes each frame under the same lock, so it adds no lap during the sorts.
                synchronized (WorkoutDetailsActivity.this) {
                    // Collections.sort is stable, so sorting by prefix and then by revision gives
                    // revision order with prefix order inside each revision. Example: (prefix 2,
                    // revision 1), (1, 2), (1, 1) become (1, 1), (2, 1), (1, 2). Both fields must
                    // parse as integers, or the sort throws NumberFormatException.
                    Collections.sort(lapRecords, new Comparator<SessionDetails>() {
                        public int compare(SessionDetails o1, SessionDetails o2) {
                            Integer a = Integer.valueOf(Integer.parseInt(o1.getPrefix()));
                            Integer b = Integer.valueOf(Integer.parseInt(o2.getPrefix()));
                            return a.compareTo(b);
                        }
                    });

                    Collections.sort(lapRecords, new Comparator<SessionDetails>() {
                        public int compare(SessionDetails o1, SessionDetails o2) {
                            Integer a = Integer.valueOf(Integer.parseInt(o1.getRevision()));
                            Integer b = Integer.valueOf(Integer.parseInt(o2.getRevision()));
                            return a.compareTo(b);
                        }
                    });

                    // A new adapter is built on the sorted list each time.
                    frameAdapter = new FrameAdapter(WorkoutDetailsActivity.this, lapRecords);
                    framesRecycler.setAdapter(frameAdapter);
                }


                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Lets refreshSessionData start the next load now that this result is shown.
                canCallApi = true;

                // Start the periodic tasks only on the first load
                if (firstFrameLoad) {
                    firstFrameLoad = false;
                    if (workout.getLive().equalsIgnoreCase("yes")) {
                        startPeriodicTasks();
                    }
                }

            }
        });
    }

    /**
     * Starts two timers that fire at once and then every five seconds. The poll timer, only for
     * relay and fxchipBLE sessions not of sport "18", reloads the runs, online through fetchRun
     * and offline through loadSegments. The refresh timer runs RefreshTask for every session. Both
     * post their work through Handlers created on the calling thread.
     */
    private void startPeriodicTasks() {
        if ((isLiveMode || isCustomMode) && !workout.getSportId().equalsIgnoreCase("18")) {
            final Handler handler = new Handler();
            pollTimer = new Timer();
            TimerTask pollingTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // An exception thrown by a poll is dropped, so the timer keeps
                            // running.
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

            // Delay 0 and a period of 5000 ms.
            pollTimer.scheduleAtFixedRate(pollingTask, 0, 5000);
        }

        // 🔹 Frame list refresh har exercise ke liye chalega
        Handler handler2 = new Handler();
        refreshTimer = new Timer();
        TimerTask refreshTask = new RefreshTask(this, handler2);
        refreshTimer.scheduleAtFixedRate(refreshTask, 0, 5000); // every 5 sec
    }

    /**
     * Scans for chips with filter mode 8 and lists the results in the scan dialog. Each scan lasts
     * 4000 ms and is restarted until retryCount, set to 3, runs out, which gives at most about
     * twelve seconds. The dialog is shown before the scan starts, because result callbacks refresh
     * lapAdapter, which the dialog creates.
     */
    private void startBleScan() {

        bleScanner = new BleScanner2(this.getApplicationContext(), scanResults);
        this.bleScanner.setFilterMode(8);

        this.bleScanner.setFactory(new BleScanner2.ScanResultFactory() {
            @Override
            public BleDeviceInfo create(Context context, String name, String addr, int filterInfo, byte[] filterData) {
                BleDeviceInfo result = new BleDeviceInfo(name, addr, filterInfo, filterData);
                return result;
            }
        });
        this.bleScanner.setTimeoutListener(new BleScanner2.TimeoutListener() {
            @Override
            public void onTimeout() {
                // Example: from 3, the first timeout leaves 2 and restarts, the second leaves 1
                // and restarts, the third reaches 0 and stops. With no device found the dialog
                // closes with a toast; otherwise its title asks for a chip and the spinner hides.
                bleScanner.stopScan();
                retryCount--;
                if (retryCount == 0) {
                    if (scanResults.size() == 0) {
                        dismissScanDialogDelayed();
                        Toast.makeText(WorkoutDetailsActivity.this, getString(R.string.no_device), Toast.LENGTH_SHORT).show();
                    } else {
                        if (deviceDialog != null) {
                            TextView dialogMessage = (TextView) deviceDialog.findViewById(R.id.dialogTitle);
                            if (dialogMessage != null)
                                dialogMessage.setText(getString(R.string.select_chip));

                            ProgressBar progressBar = (ProgressBar) deviceDialog.findViewById(R.id.progressBar);
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                        }
                    }
                } else
                    bleScanner.restartScan();
            }
        });
        this.bleScanner.setResultListener(new BleScanner2.ScanResultListener() {
            @Override
            public void onResult(BleDeviceInfo bleDeviceInfo, int filterInfo, byte[] realData) {
                WorkoutDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list refresh is posted to the UI thread.
                        lapAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        showScanDeviceDialog();
        retryCount = 3;
        bleScanner.startScan(4000);
    }

    public void saveSessionAndRefresh() {
        isLocal = true;
        if (firstLoad2) {
            if (BaseActivity.splitMembers(database.getSessionPath(Integer.parseInt(sessionId))).size() > 0) {
                database.updateSessionPath(Integer.parseInt(sessionId), database.getSessionPath(Integer.parseInt(sessionId)) + "," + preferences.getString("user_id", "") + "/" + sessionId + "/" + exportFileName);
            } else {
                database.updateSessionPath(Integer.parseInt(sessionId), preferences.getString("user_id", "") + "/" + sessionId + "/" + exportFileName);
            }
        }
        // Both sessionId and the workout's session id must parse as integers.
        database.markSessionLocal(Integer.parseInt(workout.getSessionId()));
        // Clearing dataLoaded and the laps, and setting firstLoad3, makes the reload build new
        // decoders and decode every frame again. The reload still only runs while
        // autoRefreshEnabled is false and canCallApi is true.
        dataLoaded = false;
        lapRecords = new ArrayList<>();
        firstLoad3 = true;
        refreshSessionData();
    }

    /**
     * Offline load. It builds sessionDetails from the local session row, then hands off to
     * populateWorkoutDetails, which shows it.
     */
    public void loadSessionDetails() {
        LocalSessionModel sessionRecord = database.getSession(Integer.parseInt(sessionId));
        sessionDetails = new SessionInfo();
        sessionDetails.setSessionId(String.valueOf(sessionRecord.getSession_id()));
        sessionDetails.setSessionName(sessionRecord.getSession_name());
        sessionDetails.setUserId(sessionRecord.getUser_id());
        sessionDetails.setUsername(sessionRecord.getUsername());
        sessionDetails.setImei(sessionRecord.getImei());
        sessionDetails.setSportId(sessionRecord.getSport_id());
        sessionDetails.setSportName(database.getActivityName(sessionRecord.getSport_id()));
        sessionDetails.setSportIcon(sessionRecord.getSport_icon());
        sessionDetails.setNoAthletes(sessionRecord.getNo_athletes());
        sessionDetails.setDate(sessionRecord.getDate());
        sessionDetails.setTime(sessionRecord.getTime());
        sessionDetails.setSessionOpen(sessionRecord.getIs_session_open());
        sessionDetails.setDescription(sessionRecord.getDescription());
        // Start list and distance are matched by id. With no break the last match wins, and with
        // no match they stay unset.
        if (segmentList.size() > 0) {
            for (int i = 0; i < segmentList.size(); i++) {
                if (sessionRecord.getStartlist_id().equalsIgnoreCase(segmentList.get(i).getStartListId())) {
                    sessionDetails.setStartList(segmentList.get(i));
                }
            }
        }

        if (equipmentList.size() > 0) {
            for (int i = 0; i < equipmentList.size(); i++) {
                if (sessionRecord.getDistance_id().equalsIgnoreCase(equipmentList.get(i).getId())) {
                    sessionDetails.setDistance(equipmentList.get(i));
                }
            }
        }

        // The local columns hold 1 for true; any other value counts as false.
        if (sessionRecord.getIs_Local() == 1)
            sessionDetails.setShared(true);
        else sessionDetails.setShared(false);
        if (sessionRecord.getIs_Watch_Session() == 1) {
            sessionDetails.setWatch("true");
            autoStartFlag = "true";
        } else {
            sessionDetails.setWatch("false");
            autoStartFlag = "false";
        }

        if (sessionRecord.getIs_session_Local() == 1)
            sessionDetails.setExported(true);
        else sessionDetails.setExported(false);
        sessionDetails.setFrameCount(sessionRecord.getFrame_count());
        sessionDetails.setOldUser(sessionRecord.getIsOldUser());
        sessionDetails.setLive(sessionRecord.getIsLive());
        sessionDetails.setBleDeviceType(sessionRecord.getBLE_DEVICE_TYPE());
        sessionDetails.setOwner(sessionRecord.getSession_owner());
        sessionDetails.setS3Paths(BaseActivity.splitMembers(sessionRecord.getDownload_path()));
        // fxSwim shows the chart tab and hides the ranking. Other types hide the chart and show
        // the ranking, except for watch sessions.
        if (sessionDetails.getBleDeviceType().equalsIgnoreCase("fxSwim")) {
            dataLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            footerLayout.setVisibility(View.VISIBLE);
        } else {
            dataLayout.setVisibility(View.VISIBLE);
            if (autoStartFlag.equalsIgnoreCase("true")) {
                bottomLayout.setVisibility(View.GONE);
            } else
                bottomLayout.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.GONE);
        }
        populateWorkoutDetails();
    }

    /**
     * Builds the chart series from a chip file's data text: every sample as a raw point, averaged
     * groups of samples, and lap and break bands from SplitBuilder, then redraws. It only appends
     * to the four chart lists, so callers empty them first, as the chart tab click does.
     */
    public void buildHeartRateCharts(String originalPath) {
        athleteNames = new ArrayList<>();
        // Split the same way as in showWorkoutData; the pieces are kept for the full-screen chart.
        athleteNames = splitRawFrames(originalPath);
        LapParser parser = new LapParser();
        ArrayList<Coordinate> laps = new ArrayList<>();
        ArrayList<Coordinate> laps2 = new ArrayList<>();
        for (int t = 0; t < athleteNames.size(); t++) {
                laps = parser.parseLaps(athleteNames.get(t));
        }
        ArrayList<Integer> tempList = new ArrayList<>();
        int groupStart = 0;
        int starting = 0;
        int updateloop = 10;
        int dj = (laps.size() / 10);
        int flag = 0;
        int flag2=0;
        int runStart = 0;
        // Average the heart rate per group of samples, keeping runs of close values
        for (int i = 0; i < laps.size(); i++) {
            // Raw point: x is the sample's y value times 1000 (y / 60 * 60000), so 90 becomes
            // 90000, and y is the sample's x value.
            chartPoints.add(new Number[]{Float.valueOf(laps.get(i).getY() / 60.0F * 60000.0F), Float.valueOf(laps.get(i).getX())});
            // Samples are averaged in groups of ten. When the count leaves a remainder under
            // three, the last full group absorbs it: 22 samples give groups 0-9 and 10-21, while
            // 25 give 0-9, 10-19 and a short group 20-24.
            if (i % 10 == 0) {
                if (laps.size() > 10 && i == (dj*10) - 10 && (laps.size() % 10) < 3) {
                    updateloop = (laps.size() % 10) + 10;
                    tempList = new ArrayList<>();
                    groupStart = i;
                    starting = 0;
                    flag2 = 0;
                }
                if (i % (updateloop) == 0 && updateloop == 10) {
                    tempList = new ArrayList<>();
                    groupStart = i;
                    starting = 0;
                    flag2 = 0;
                }

            }

            // starting counts positions within the group. Neighbours differing by more than 10 end
            // a run of close values, and a run of at least three samples (flag two or more) is
            // added to the values averaged.
            starting++;
            if (starting <= (updateloop - 1) && i < (laps.size() - 1)) {
                if ((int) laps.get(i).getX() - (int) laps.get(i + 1).getX() < -10 || (int) laps.get(i).getX() - (int) laps.get(i + 1).getX() > 10) {
                    if (flag >= 2) {
                        for (int j = runStart; j <= i; j++) {
                            tempList.add((int) laps.get(j).getX());
                        }
                    }
                    if (starting == (updateloop - 1) || i == laps.size() - 2)
                        runStart = i + 2;
                    else
                        runStart = i + 1;
                    flag = 0;
                } else {
                    flag++;
                    if (flag == 2)
                        flag2 = 1;
                }

            }
            // At the group's end, the pending run is added, and the whole group is used when no
            // run formed. Example: nine samples of 100 followed by 150 average to 100, since 150
            // starts no run; ten samples 0, 20, …, 180 have no close pair, so all ten average to
            // 90.
            if (starting == updateloop || i == laps.size() - 1) {
                if (runStart == i) {
                    if (flag2 != 0)
                        continue;
                    for (int j = groupStart; j <= i; j++) {
                        tempList.add((int) laps.get(j).getX());
                    }

                } else {
                    if (flag >= 2) {
                        for (int j = runStart; j <= i; j++) {
                            tempList.add((int) laps.get(j).getX());
                        }
                    }
                    if (flag2 == 0) {
                        for (int j = groupStart; j <= i; j++) {
                            tempList.add((int) laps.get(j).getX());
                        }
                    }

                }
                int total = 0;
                for (int j = 0; j < tempList.size(); j++) {
                    total = total + tempList.get(j);
                }
                // The average of the collected values is rounded to a whole number and plotted at
                // the group's first sample.
                float div = (float) total / (tempList.size());
                int roundoff = Math.round(div);
                Coordinate coordinate = new Coordinate();
                coordinate.setX(roundoff);
                coordinate.setY(laps.get(groupStart).getY());
                laps2.add(coordinate);
                // The averaged point uses the same time scaling as the raw points.
                chartSeries.add(new Number[]{Float.valueOf(laps.get(groupStart).getY() / 60.0F * 60000.0F), Integer.valueOf(roundoff)});
                runStart=i+1;
                flag=0;

            }
        }


        NetworkUtils.log("HR Size From File: ", laps.size() + "");
        NetworkUtils.log("Total HR Size: ", chartPoints.size() + "");
        NetworkUtils.log("Filter Size", chartSeries.size() + "");
        // SplitBuilder receives the raw and the averaged samples and builds the splits from the
        // data pieces, with true passed for the first piece only.
        SplitBuilder splitBuilder = new SplitBuilder(laps, laps2);
        ArrayList<RunMetrics> splits = new ArrayList<>();
        for (int t = 0; t < athleteNames.size(); t++) {
            if (t == 0) {
               splits = splitBuilder.buildSplits(athleteNames.get(t), true);
            } else
                splits = splitBuilder.buildSplits(athleteNames.get(t), false);
        }
        // Active splits are drawn with a green gradient and titled with the break-time label, the
        // others with a blue gradient and the lap-time label.
        LinkedList<HIStop> colorList3 = new LinkedList<>();
        colorList3.add(new HIStop(0f, HIColor.initWithRGBA(0, 204, 0, 1.0)));
        colorList3.add(new HIStop(1f, HIColor.initWithRGBA(0, 204, 0, 0.4)));
        LinkedList<HIStop> colorList4 = new LinkedList<>();
        colorList4.add(new HIStop(0f, HIColor.initWithRGBA(51, 153, 255, 1.0)));
        colorList4.add(new HIStop(1f, HIColor.initWithRGBA(51, 153, 255, 0.4)));
        // The two band lists differ only in the average shown in the tooltip: chartLabels uses
        // getCount and chartSeriesW uses getIndex. Both take x from getDistance and y and z from
        // getSpeed, each multiplied by 1000.
        for (int i = 0; i < splits.size(); i++) {
            HIData series = new HIData();
            if (splits.get(i).isActive()) {
                series.setX(splits.get(i).getDistance() / 60.0F * 60000.0F);
                series.setY(splits.get(i).getSpeed() / 60.0F * 60000.0F);
                series.setZ(splits.get(i).getSpeed() / 60.0F * 60000.0F);
                series.setColor(HIColor.initWithLinearGradient(new HIGradient(), colorList3));
                series.setName("<b>" + getString(R.string.break_time) + ": </b>" + splits.get(i).getUnit() + "<br><b>" + getString(R.string.hr_avg_title) + ": </b>" + splits.get(i).getCount());
            } else {
                series.setX(splits.get(i).getDistance() / 60.0F * 60000.0F);
                series.setY(splits.get(i).getSpeed() / 60.0F * 60000.0F);
                series.setZ(splits.get(i).getSpeed() / 60.0F * 60000.0F);
                series.setColor(HIColor.initWithLinearGradient(new HIGradient(), colorList4));
                series.setName("<b>" + getString(R.string.lap_time) + ": </b>" + splits.get(i).getUnit() + "<br><b>" + getString(R.string.hr_avg_title) + ": </b>" + splits.get(i).getCount());
            }
            chartLabels.add(series);
        }
        for (int i = 0; i < splits.size(); i++) {
            HIData series = new HIData();
            if (splits.get(i).isActive()) {
                series.setX(splits.get(i).getDistance() / 60.0F * 60000.0F);
                series.setY(splits.get(i).getSpeed() / 60.0F * 60000.0F);
                series.setZ(splits.get(i).getSpeed() / 60.0F * 60000.0F);
                series.setColor(HIColor.initWithLinearGradient(new HIGradient(), colorList3));
                series.setName("<b>" + getString(R.string.break_time) + ": </b>" + splits.get(i).getUnit() + "<br><b>" + getString(R.string.hr_avg_title) + ": </b>" + splits.get(i).getIndex());
            } else {
                series.setX(splits.get(i).getDistance() / 60.0F * 60000.0F);
                series.setY(splits.get(i).getSpeed() / 60.0F * 60000.0F);
                series.setZ(splits.get(i).getSpeed() / 60.0F * 60000.0F);
                series.setColor(HIColor.initWithLinearGradient(new HIGradient(), colorList4));
                series.setName("<b>" + getString(R.string.lap_time) + ": </b>" + splits.get(i).getUnit() + "<br><b>" + getString(R.string.hr_avg_title) + ": </b>" + splits.get(i).getIndex());
            }
            chartSeriesW.add(series);
        }
        // false makes drawChart reload the view with the new options.
        drawChart(false);
    }

    /**
     * Both frame deletions call the same endpoint with frame id "all"; the request type decides
     * what onResult does next. Type 230 reloads this screen, while 264 (deleteSessionFrameData)
     * goes on to open a new training.
     */
    public void deleteSessionFrames() {
        HashMap<String, String> param = new HashMap<>();
        param.put("session_id", sessionId);
        param.put("frame_id", "all");
        activityHelper.sendRequest(param, 230, "https://timing.example/api-v15/delete_session_frame", true);

    }

    public void deleteSessionFrameData() {
        HashMap<String, String> param = new HashMap<>();
        param.put("session_id", sessionId);
        param.put("frame_id", "all");
        activityHelper.sendRequest(param, 264, "https://timing.example/api-v15/delete_session_frame", true);

    }

    /**
     * The reply (225) removes the local copy and closes the screen.
     */
    public void deleteSession() {
        HashMap<String, String> param = new HashMap<>();
        param.put("session_id", sessionId);
        activityHelper.sendRequest(param, 225, "https://timing.example/api-v15/sessionDelete", true);

    }

    /**
     * Starts a load only when autoRefreshEnabled is false, no load is running and dataLoaded is
     * false. The server is used when online, when the session was not created on the device and
     * when the server is marked available; otherwise the local database. When nothing starts, only
     * the pull-to-refresh spinner is stopped.
     */
    public void refreshSessionData() {
        if (!autoRefreshEnabled && canCallApi && !dataLoaded) {
            NetworkUtils.log("API call", "Every 5 second");
            // canCallApi stays false until a result is shown, which blocks the five-second
            // refreshes meanwhile.
            canCallApi = false;
            if (NetworkUtils.isNetworkAvailable(this) && !isSessionLocal && AppConfig.serverAvailable) {
                fetchSessionDetails();
            } else {
                loadSessionDetails();
            }
        } else {
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }

    }

    /**
     * Runs of the session; the reply (238) rebuilds the run list and the ranking.
     */
    public void fetchRun() {
        HashMap<String, String> param = new HashMap<>();

        param.put("session_id", sessionId);

        activityHelper.sendRequest(param, 238, "https://timing.example/api-v15/getRun", false);
    }

    /**
     * The request carries the current time formatted in GMT as "yyyy-MM-dd HH:mm:ss"; the reply
     * comes back as request type 224.
     */
    public void fetchSessionDetails() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        HashMap<String, String> param = new HashMap<>();

        param.put("user_id", preferences.getString("user_id", ""));
        param.put("session_id", sessionId);
        param.put("dateTime", format.format(new Date()));

        activityHelper.sendRequest(param, 224, "https://timing.example/api-v15/get_sessions_details", false);
    }

    /**
     * The reply (208) stores the settings and updates the unit flags.
     */
    public void fetchSettings() {

        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", preferences.getString("user_id", ""));
        activityHelper.sendRequest(param, 208, "https://timing.example/api-v15/get_settings", false);
    }

    /**
     * Show session data
     * @param rawStreams
     */
    public void showWorkoutData(String rawStreams) {

        // Shows the laps of one fxSwim chip file. The data text loses its start and end markers
        // and is split into pieces. The samples are grouped and averaged as in
        // buildHeartRateCharts, LapBuilder turns the pieces into laps, and a summary row is
        // appended before the list is shown.
        ArrayList<Coordinate> allSamples;
        ArrayList<Coordinate> lapBoundaries;

        // Markers are removed everywhere they occur, so several downloads joined into one text
        // leave none behind.
        String trimmedStreams = rawStreams.replace("2A2A2A3C3C", "");
        trimmedStreams = trimmedStreams.replace("3E3E2A2A2A", "");

        //Split raw streams into array
        ArrayList<String> rawStreamList = new ArrayList<>();
        String rawStr = trimmedStreams;
        int startIndex = 0;
        int endIndex;
        // A piece ends 28 characters (14 bytes) after each 0D 0A pair found at an even position,
        // that is the pair plus twelve more bytes, and i then jumps past them. Example: "AA",
        // "0D0A", 24 more characters, then "BB…" make the 30-character first piece, and the next
        // one starts at "BB". Pairs at odd offsets, or with fewer than 28 characters left, do not
        // cut.
        for (int i = 0; i + 1 < rawStr.length(); i++) {
            if (i % 2 == 0) {
                if (i + 4 * 7 <= rawStr.length() && rawStr.substring(i, i + 2).equalsIgnoreCase("0D") && rawStr.substring(i + 2, i + 4).equalsIgnoreCase("0A")) {
                    endIndex = i + 4 * 7;
                    rawStreamList.add(sliceText(rawStr, startIndex, endIndex));
                    i = i + 27;
                    startIndex = endIndex;
                }
            }
        }
        // Whatever remains always becomes the last piece, which may be empty.
        rawStreamList.add(sliceText(rawStr, startIndex, rawStr.length()));

        //Add details page
        currentLaps = new ArrayList<SessionDetails>();
        allSamples = new ArrayList<Coordinate>();
        lapBoundaries = new ArrayList<Coordinate>();
        LapParser lapParser = new LapParser();
        for (int j = 0; j < rawStreamList.size(); j++) {
            allSamples = lapParser.parseLaps(rawStreamList.get(j));
        }

        // values of the current group that go into its average
        ArrayList<Integer> arrX = new ArrayList<>();

        // index of the first record of the current group in allSamples
        int groupID = 0;

        // set once a run of close values was found in the current group
        boolean hasLine = false;

        // count of consecutive close records
        int runner = 0;

        // index of the first record in the current run
        int startDupID = 0;

        // group size
        int spF = 10;

        // number of full groups of ten in allSamples
        int cycleTime = allSamples.size() / 10;

        // position of the current record within its group
        int groupCount = 0;

        for (int index = 0; index < allSamples.size(); index++) {
            if (index % 10 == 0) {
                if (allSamples.size() > 10) {
                    // a short remainder is merged into the last group
                    if ((index == cycleTime * 10 - 10) && allSamples.size() % 10 < 3) {
                        // Same remainder rule as buildHeartRateCharts: 22 samples give groups 0-9
                        // and 10-21, while 25 samples keep groups of ten plus a last group 20-24.
                        spF = allSamples.size() % 10 + 10;
                        arrX = new ArrayList<>();
                        groupID = index;
                        groupCount = 0;
                        hasLine = false;
                    }
                }

                if (index % spF == 0 && spF == 10) {
                    arrX = new ArrayList<>();
                    groupID = index;
                    groupCount = 0;
                    hasLine = false;
                }
            }
            groupCount++;
            int groupEnd = spF - 1;
            // Neighbours within 10 of each other extend a run, and the second close pair sets
            // hasLine. A break adds the run so far when it held at least three records, then
            // starts a new run at the next record.
            if (groupCount <= groupEnd && index < allSamples.size() - 1) {
                if ((int) allSamples.get(index).getX() - (int) allSamples.get(index + 1).getX() >= -10 && (int) allSamples.get(index).getX() - (int) allSamples.get(index + 1).getX() <= 10) {
                    runner++;
                    if (runner == 2) {
                        hasLine = true;
                    }
                } else {
                    if (runner >= 2) {
                        for (int j = startDupID; j <= index; j++) {
                            arrX.add((int) allSamples.get(j).getX());
                        }
                    }

                    runner = 0;
                    // At the group's last pair, the next run starts two records on, past the
                    // group's final record.
                    if (groupCount == groupEnd) {
                        startDupID = index + 2;
                    } else {
                        startDupID = index + 1;
                    }
                }
            }

            // At the group's end or the last sample, the pending run is added, and the whole group
            // is used when no run formed. The rounded average is stored with the y of the group's
            // first record.
            if (groupCount == spF || index == allSamples.size() - 1) {
                if (startDupID != index) {
                    if (runner >= 2) {
                        for (int j = startDupID; j <= index; j++) {
                            arrX.add((int) allSamples.get(j).getX());
                        }
                    }

                    if (!hasLine) {
                        for (int j = groupID; j <= index; j++) {
                            arrX.add((int) allSamples.get(j).getX());
                        }

                    }

                    int sum = 0;
                    for (int j = 0; j < arrX.size(); j++) {
                        sum += arrX.get(j);
                    }

                    int round = Math.round((float) sum / arrX.size());

                    Coordinate value = new Coordinate();

                    value.setX(round);
                    value.setY(allSamples.get(groupID).getY());

                    lapBoundaries.add(value);
                    startDupID = index + 1;
                    runner = 0;

                } else {
                    // When the run would start at this very record, a value is stored only if the
                    // group had no run.
                    if (!hasLine) {
                        for (int j = groupID; j <= index; j++) {
                            arrX.add((int) allSamples.get(j).getX());
                        }
                        int sum = 0;
                        for (int j = 0; j < arrX.size(); j++) {
                            sum += arrX.get(j);
                        }

                        int round = Math.round((float) sum / arrX.size());

                        Coordinate value = new Coordinate();

                        value.setX(round);
                        value.setY(allSamples.get(groupID).getY());

                        lapBoundaries.add(value);
                        startDupID = index + 1;
                        runner = 0;
                    }
                }
            }
        }

        // LapBuilder receives all samples and the averaged ones. Each piece is built with the
        // session's distance, or "" when there is none, and true only for the first piece.
        LapBuilder builder = new LapBuilder(allSamples, lapBoundaries);

        for (int i = 0; i < rawStreamList.size(); i++) {
            String streams = rawStreamList.get(i);

            currentLaps = builder.buildLaps(streams, workout != null && workout.getDistance() != null ? workout.getDistance().getDistance() : "", i == 0);

        }
        DecimalFormat df;
        // A fixed English locale gives "." as decimal separator whatever the device locale. "#.##"
        // drops trailing zeros and uses no grouping, so 1234.5 prints as "1234.5".
        df = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "UK"));
        df.applyPattern("#.##");
        // The summary row is flagged C. It holds the total of the notes, the total of the suffix
        // values and, when there is a distance, the distance sum in the meters or the yards field.
        if (currentLaps.size() >= 1) {
            SessionDetails currentSessionLap = new SessionDetails();
            currentSessionLap.setFlagC(true);

            currentSessionLap.setSubtitle(formatCurrentTotal());
            currentSessionLap.setLocation(formatCurrentTotalTime());
            if (hasDeviceInfo) {
                if(useMeters) {
                    currentSessionLap.setSummary(String.valueOf(df.format(sumCurrentLapTime())));
                }else{
                    currentSessionLap.setType(String.valueOf(df.format(sumCurrentLapTime())));
                }
            }
            currentLaps.add(currentSessionLap);
        }

        chipIdTitle.setVisibility(View.GONE);

        bestLapText.setVisibility(View.GONE);
        hrValueTitle.setVisibility(View.GONE);

        if (hasDeviceInfo) {
            distanceTitle.setVisibility(View.VISIBLE);
            distanceTitle.setText(useMeters ? getString(R.string.distance_title_short_meter) : getString(R.string.distance_title_short_yard));
        } else {
            distanceTitle.setVisibility(View.GONE);
        }
        averageLabel.setVisibility(View.VISIBLE);
        bestLabel.setVisibility(View.VISIBLE);
        averageTextView.setVisibility(View.VISIBLE);
        chartIcon.setVisibility(View.VISIBLE);
        // An empty result shows the no-data texts instead of the lists.
        if (currentLaps.size() > 0) {
            currentAdapter = new HeaderAdapter(WorkoutDetailsActivity.this, currentLaps, true);
            sessionRecycler.setAdapter(currentAdapter);
            sessionRecycler.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            detailsHeader.setVisibility(View.VISIBLE);
            durationView.setVisibility(View.GONE);
            lapRecycler.setVisibility(View.VISIBLE);
        } else {
            sessionRecycler.setVisibility(View.GONE);
            detailsHeader.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            lapRecycler.setVisibility(View.GONE);
            durationView.setVisibility(View.VISIBLE);
        }

        // Restores the scroll position saved by updateViews, so a reload stays in place.
        sessionLayoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Same splitting as showWorkoutData, with nothing else done; used for the chart and the
     * full-screen chart.
     */
    public ArrayList<String> splitRawFrames(String rawStreams) {

        String trimmedStreams = rawStreams.replace("2A2A2A3C3C", "");
        trimmedStreams = trimmedStreams.replace("3E3E2A2A2A", "");

        ArrayList<String> rawStreamList = new ArrayList<>();
        String rawStr = trimmedStreams;
        int startIndex = 0;
        int endIndex;
        for (int i = 0; i + 1 < rawStr.length(); i++) {
            if (i % 2 == 0) {
                if (i + 4 * 7 <= rawStr.length() && rawStr.substring(i, i + 2).equalsIgnoreCase("0D") && rawStr.substring(i + 2, i + 4).equalsIgnoreCase("0A")) {
                    endIndex = i + 4 * 7;
                    rawStreamList.add(sliceText(rawStr, startIndex, endIndex));
                    i = i + 27;
                    startIndex = endIndex;
                }
            }
        }
        rawStreamList.add(sliceText(rawStr, startIndex, rawStr.length()));

        return rawStreamList;
    }

    /**
     * Offline load, also used to reload after a local frame deletion. It reads the frames from the
     * database, copies sessionDetails into a new workout, sets the header, date and timers, and
     * decodes the frames on a worker thread. sessionDetails must have been loaded first, as
     * loadSessionDetails does.
     */
    public void populateWorkoutDetails() {

        // sessionId must parse as an integer.
        final ArrayList<LapRecord> laps = database.getFramesForSession(Integer.parseInt(sessionId));
        NetworkUtils.log("Frame", "Frame Size1 "+laps.size());

        workout = new SessionInfo();
        workout.setSessionId(sessionDetails.getSessionId());
        workout.setSessionName(sessionDetails.getSessionName());
        workout.getRuns().addAll(sessionDetails.getRuns());
        workout.setImei(sessionDetails.getImei());
        workout.setSportId(sessionDetails.getSportId());
        workout.setSportName(sessionDetails.getSportName());
        workout.setSportIcon(sessionDetails.getSportIcon());
        workout.setNoAthletes(sessionDetails.getNoAthletes());
        workout.setDate(sessionDetails.getDate());
        workout.setTime(sessionDetails.getTime());
        workout.setSessionOpen(sessionDetails.getSessionOpen());
        workout.setDescription(sessionDetails.getDescription());
        workout.setStartList(sessionDetails.getStartList());
        workout.setDistance(sessionDetails.getDistance());
        workout.setShared(sessionDetails.isShared());
        workout.setWatch(sessionDetails.getWatch());
        workout.setExported(sessionDetails.isExported());
        workout.setUserId(sessionDetails.getUserId());
        workout.setOldUser(sessionDetails.getOldUser());
        workout.setLive(sessionDetails.getLive());
        workout.setBleDeviceType(sessionDetails.getBleDeviceType());
        workout.setOwner(sessionDetails.getOwner());
        workout.setS3Paths(sessionDetails.getS3Paths());
        workout.setRosterEntries(database.getRosterEntries(sessionDetails.getSessionId()));

        // Each database frame is copied into a new LapRecord holding the fields decoding uses.
        ArrayList<LapRecord> frames = new ArrayList<>();
        for(int i=0;i<laps.size();i++) {
            LapRecord frame = new LapRecord();
            frame.setFrameId(laps.get(i).getFrameId());
            frame.setSessionId(String.valueOf(laps.get(i).getSessionId()));
            frame.setFrame(laps.get(i).getFrame());
            frame.setInitialName(laps.get(i).getInitialName());
            frame.setRunSessionId(laps.get(i).getRunSessionId());
            frame.setPosition(laps.get(i).getPosition());
            frame.setStudentId(laps.get(i).getStudentId());
            frame.setAttempt(laps.get(i).getAttempt());
            frames.add(frame);
        }
        NetworkUtils.log("Frame", "Frame Size2 "+frames.size());
        workout.setFrame(frames);
        NetworkUtils.log("Frame", "Frame Size3 "+workout.getFrame().size());


        // fxSwim: each download path is fetched by an AsyncSwimFetch task, the last one flagged
        // true. Without network, autoRefreshEnabled is cleared so the local load can go on;
        // without paths, the session folder's files are deleted.
        if(isDemoMode) {

            if(workout.getS3Paths().size()>0) {
                if (NetworkUtils.isNetworkAvailable(WorkoutDetailsActivity.this)) {

                    for(int i=0;i<workout.getS3Paths().size();i++) {
                        if(autoRefreshEnabled) {
                            new AsyncSwimFetch(WorkoutDetailsActivity.this, workout.getS3Paths().get(i).getPath(), sessionId, (i == workout.getS3Paths().size() - 1)).execute();
                        }
                    }

                } else {
                    autoRefreshEnabled = false;
                }
            } else {
                File deleteFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId);
                if (deleteFile.exists() && deleteFile.isDirectory()) {
                    String[] children = deleteFile.list();
                    for (int i = 0; i < children.length; i++) {
                        new File(deleteFile, children[i]).delete();
                    }
                }
                autoRefreshEnabled = false;
            }

        } else {
            // Other device types never wait for downloads.
            autoRefreshEnabled = false;
        }


        // A live session shows the live icon, blinking.
        if(workout.getLive().equalsIgnoreCase("yes")) {
                fullScreenIcon.setVisibility(View.VISIBLE);
                fullScreenIcon.startAnimation(refreshAnimation);
        } else {
                fullScreenIcon.setVisibility(View.GONE);
                fullScreenIcon.clearAnimation();
        }

        titleView.setText(workout.getSessionName());

        SimpleDateFormat readFmt, format2, format3;
        String dateStr3 = "";

        // The stored date and time are read as GMT when the old-user field is "no", otherwise in
        // the device's zone, and are shown in the device's zone. With the 12-hour pattern the text
        // splits at spaces into the date, a time such as "03:05" and "PM"; the last two are joined
        // as "03:05 PM". A parse failure leaves the time empty.
        if (AppConfig.timeFormat.equalsIgnoreCase("12")) {
            format2 = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
            format2.setTimeZone(TimeZone.getDefault());
            readFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if(workout.getOldUser().equalsIgnoreCase("no")) {
                readFmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            }
            Date date=null;
            try {
                date = readFmt.parse(workout.getDate() + " " + workout.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                dateView.setText(format2.format(date).split(" ")[0]);

                dateStr3 = format2.format(date).split(" ")[1] + " " + format2.format(date).split(" ")[2];
            }
        } else {
            format3 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            format3.setTimeZone(TimeZone.getDefault());
            readFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if(workout.getOldUser().equalsIgnoreCase("no")) {
                readFmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            }
            Date date=null;
            try {
                date = readFmt.parse(workout.getDate() + " " + workout.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                dateView.setText(format3.format(date).split(" ")[0]);
                dateStr3 = format3.format(date).split(" ")[1];
            }
        }

        timeView.setText(dateStr3);

        setupActionBar(workout.getSportName(),true);

        // A distance counts here when its id is neither empty nor "0"; the server path checks the
        // distance value instead.
        if(workout.getDistance()!=null && !workout.getDistance().getId().equalsIgnoreCase("") && !workout.getDistance().getId().equalsIgnoreCase("0")) {
            hasDeviceInfo = true;
        } else {
            hasDeviceInfo = false;
        }

        // A session that is not live stops both timers.
        if(workout.getLive().equalsIgnoreCase("no")) {


            if(refreshTimer!=null) {
                refreshTimer.cancel();
            }
            if(pollTimer!=null) {
                pollTimer.cancel();
            }

        }

        // The run list and the ranking headers show only when there are frames.
        if(workout.getFrame().size()>0) {
            frameRecycler.setVisibility(View.VISIBLE);
            actionLayout2.setVisibility(View.VISIBLE);
        } else {
            frameRecycler.setVisibility(View.GONE);
            actionLayout2.setVisibility(View.GONE);
        }

        // Sport "18" lists its roster athletes.
        if(workout.getSportId().equalsIgnoreCase("18")) {
            showAthletes();
        }


        // New decoders are built only when firstLoad3 is set; otherwise they keep the history of
        // frames decoded earlier.
        if(firstLoad3) {
            lapProcessor = new LapProcessor(this, false, "");
            lapFrameDecoder = new LapFrameDecoder(this, false, workout.getSportId());
            lapDecoder = new LapDecoder(false, workout.getSportId(), new ArrayList<>());
        }

        if(workout.getFrame().size()>0) {
            // Decoding runs on a worker thread, so lapRecords, activeLaps and allLaps are written
            // from that thread and not the UI thread. Each frame is decoded holding the activity's
            // lock, which the screen's sorts and copies of these lists take too.
            Thread thread = new Thread(new Runnable() {


                @Override
                public void run() {
                    // Sessions not of sport "18": frames already decoded are skipped. Relay and
                    // fxchipBLE add at most one lap per frame and expose their history as
                    // activeLaps; fxSwim replaces lapRecords and allLaps with the processor's
                    // whole result. Watch sessions decode fxchipBLE and fxSwim frames without
                    // name, distance or position. Positions must parse as integers.
                    // loadSessionFiles then builds the chip selector.
                    if (!workout.getSportId().equalsIgnoreCase("18")) {

                        for (int j = 0; j < workout.getFrame().size(); j++) synchronized (WorkoutDetailsActivity.this) {
                            // frames already handled are skipped
                            if (!hasFrameWithId(workout.getFrame().get(j).getFrame())) {
                                SessionDetails lapTemp;
                                if (workout.getWatch().equalsIgnoreCase("false")) {
                                    if (workout.getBleDeviceType().equalsIgnoreCase("relay")) {

                                        lapTemp = lapDecoder.parseRecord(workout.getFrame().get(j).getFrame(), workout.getFrame().get(j).getInitialName(), (workout.getDistance() != null) ? workout.getDistance().getDistance() : "", workout.getFrame().get(j).getRunSessionId(), Integer.parseInt(workout.getFrame().get(j).getPosition()));
                                        if (lapTemp != null) {
                                            lapRecords.add(lapTemp);
                                        }
                                        activeLaps = lapDecoder.secondaryResults;

                                    } else if (workout.getBleDeviceType().equalsIgnoreCase("fxchipBLE")) {
                                        lapTemp = lapFrameDecoder.parseLapFrame(workout.getFrame().get(j).getFrame(), workout.getFrame().get(j).getInitialName(), (workout.getDistance() != null) ? workout.getDistance().getDistance() : "", workout.getFrame().get(j).getRunSessionId(), Integer.parseInt(workout.getFrame().get(j).getPosition()), false);
                                        if (lapTemp != null) {
                                            lapRecords.add(lapTemp);
                                        }
                                        activeLaps = lapFrameDecoder.replayHistory;
                                    } else if (workout.getBleDeviceType().equalsIgnoreCase("fxSwim")) {
                                        lapRecords = lapProcessor.parseFrame(workout.getFrame().get(j).getFrame(), workout.getFrame().get(j).getInitialName(), (workout.getDistance() != null) ? workout.getDistance().getDistance() : "", Integer.parseInt(workout.getFrame().get(j).getPosition()), false);
                                        allLaps = lapProcessor.recentLaps;
                                    }
                                } else {
                                    if (workout.getBleDeviceType().equalsIgnoreCase("fxchipBLE")) {
                                        lapTemp = lapFrameDecoder.parseLapFrame(workout.getFrame().get(j).getFrame(), "", "", "", -1, false);
                                        if (lapTemp != null) {
                                            lapRecords.add(lapTemp);
                                        }
                                        activeLaps = lapFrameDecoder.replayHistory;
                                    } else if (workout.getBleDeviceType().equalsIgnoreCase("fxSwim")) {
                                        lapRecords = lapProcessor.parseFrame(workout.getFrame().get(j).getFrame(), "", "", -1, false);
                                        allLaps = lapProcessor.recentLaps;
                                    }
                                }
                            }
                        }

                        loadSessionFiles();

                    } else if (workout.getRosterEntries().size() > 0) {
                        lapRecords = new ArrayList<>();
                        NetworkUtils.log("Frame", "Frame Size5 " + workout.getFrame().size());
                        for (int j = 0; j < workout.getFrame().size(); j++) synchronized (WorkoutDetailsActivity.this) {
                            SessionDetails lapTemp;
                            if (workout.getWatch().equalsIgnoreCase("false")) {
                                if (workout.getBleDeviceType().equalsIgnoreCase("relay")) {

                                    lapTemp = lapDecoder.parseRecord(workout.getFrame().get(j).getFrame(), workout.getFrame().get(j).getInitialName(), (workout.getDistance() != null) ? workout.getDistance().getDistance() : "", "", -1);
                                    if (lapTemp == null) {
                                        continue;
                                    }

                                } else if (workout.getBleDeviceType().equalsIgnoreCase("fxchipBLE")) {

                                    lapTemp = lapFrameDecoder.parseLapFrame(workout.getFrame().get(j).getFrame(), workout.getFrame().get(j).getInitialName(), (workout.getDistance() != null) ? workout.getDistance().getDistance() : "", "", -1, false);
                                    NetworkUtils.log("Frame", "Calculation");
                                    if (lapTemp == null) {
                                        continue;
                                    }
                                    NetworkUtils.log("Frame", "Calculation  Not Null");
                                } else {
                                    continue;
                                }
                            } else {

                                if (!workout.getBleDeviceType().equalsIgnoreCase("fxchipBLE")) {
                                    continue;
                                }
                                lapTemp = lapFrameDecoder.parseLapFrame(workout.getFrame().get(j).getFrame(), "", "", "", -1, false);
                                if (lapTemp == null) {
                                    continue;
                                }
                            }

                            RosterEntry deviceDetails = findDeviceByName(workout.getFrame().get(j).getStudentId());
                            lapTemp.setRevision(workout.getFrame().get(j).getAttempt());
                            lapTemp.setExtra(workout.getFrame().get(j).getStudentId());
                            lapTemp.setPrefix(deviceDetails.getAthlete());
                            lapTemp.setLabel(deviceDetails.getName());
                            lapRecords.add(lapTemp);

                        }

                        updateFrameListView();

                    } else if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
            thread.start();
        } else {

            // No frames: the empty state is shown. When the server reports frames but none are
            // stored locally, the message asks for network or reports the server down; otherwise
            // it says there are no frames. The frame count must parse as an integer.
            filterSpinner.setVisibility(View.GONE);
            deleteFramesIcon.setVisibility(View.GONE);
            deleteStudentFramesIcon.setVisibility(View.GONE);
            sessionRecycler.setVisibility(View.GONE);
            detailsHeader.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            framesRecycler.setVisibility(View.GONE);
            chartLayout.setVisibility(View.GONE);
            altEmptyView.setVisibility(View.VISIBLE);
            lapRecycler.setVisibility(View.GONE);
            durationView.setVisibility(View.VISIBLE);

            if(Integer.parseInt(workout.getFrameCount())>0) {

                if (!NetworkUtils.isNetworkAvailable(this)){
                    emptyText.setText(getString(R.string.switch_on_internet));
                    durationView.setText(getString(R.string.switch_on_internet));
                } else {
                    emptyText.setText(getString(R.string.server_down));
                    durationView.setText(getString(R.string.server_down));
                }


            } else {
                emptyText.setText(getString(R.string.no_frames_available));
                durationView.setText(getString(R.string.no_frames_available));
            }

            // fxSwim still lists the downloaded chip files; other types end the load here.
            if(isDemoMode) {
                loadSessionFiles();
            } else {
                if(loadingDialog!=null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                canCallApi = true;
            }

        }

    }

    /**
     * Appends the locally stored frames to those already in workout, so a server load shows both.
     * With no sort key and a sport other than "18", the list is sorted by position. Missing or
     * empty positions compare equal, and any other position must parse as an integer.
     */
    public void loadFrames() {
        final ArrayList<LapRecord> frames = database.getFramesForSession(Integer.parseInt(sessionId));
        for(int i=0;i<frames.size();i++) {
            LapRecord frame = new LapRecord();
            frame.setFrameId(frames.get(i).getFrameId());
            frame.setSessionId(String.valueOf(frames.get(i).getSessionId()));
            frame.setFrame(frames.get(i).getFrame());
            frame.setInitialName(frames.get(i).getInitialName());
            frame.setPosition(String.valueOf(frames.get(i).getPosition()));
            frame.setRunSessionId(frames.get(i).getRunSessionId());
            frame.setStudentId(frames.get(i).getStudentId());
            frame.setAttempt(frames.get(i).getAttempt());
            workout.getFrame().add(frame);
        }

        if((sortKey.equalsIgnoreCase("")) && !workout.getSportId().equalsIgnoreCase("18")){
            Collections.sort(workout.getFrame(), new Comparator<LapRecord>() {
                @Override
                public int compare(LapRecord object1, LapRecord object2) {

                    if(object1.getPosition()!=null && object2.getPosition()!=null && !object1.getPosition().equalsIgnoreCase("") && !object2.getPosition().equalsIgnoreCase("")) {
                        return Integer.valueOf(Integer.parseInt(object1.getPosition())).compareTo(Integer.parseInt((object2.getPosition())));
                    } else {
                        return 0;
                    }
                }
            });
        }

    }

    /**
     * Turns a hex time difference into seconds with two decimals: the difference is divided by
     * 10.24, or by 9.93 for fxSwim, then by 100, and fxSwim also subtracts 2.5. Example: "1000"
     * minus "0" is 4096, giving "4.00"; for fxSwim, 4096 / 9.93 / 100 - 2.5 gives "1.62".
     */
    public String formatSplitDifference(String i, String j) {
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "UK"));
        decimalFormat.applyPattern("0.00");
        double result = (float)((parseHex(i) - parseHex(j))/((isDemoMode)?9.93:10.24));
        double finalResult3 =  (result/100);
        return decimalFormat.format((isDemoMode)?(finalResult3 - 2.5):finalResult3);
    }

    /**
     * Views of one scan-dialog row, kept in the row's tag by DeviceListAdapter.
     */
    static class DeviceViewHolder {
        TextView labelView,valueText;
    }

    /**
     * Same conversion as formatSplitDifference, then printed as a clock. The whole seconds give
     * hours, minutes and seconds, the two decimals give the hundredths, and the hour part is left
     * out when it is zero. Example: "3E800" minus "0" is 256000, which is 25000 after dividing by
     * 10.24, or 250.00 seconds, shown as "04:10.00".
     */
    public String formatTimeDifference(String text1, String text2) {
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "UK"));

        decimalFormat.applyPattern("0.00");

        int firstVal = parseHex(text1);
        int secondVal = parseHex(text2);
        // Convert the raw difference to seconds; demo mode uses its own rate and subtracts an offset
        double firstOffset = isDemoMode ? 9.93 : 10.24;

        double roundOff = (float) ((firstVal - secondVal) / (firstOffset));

        double secondoffset = isDemoMode ? 2.5 : 0;

        roundOff = roundOff / 100;
        roundOff = roundOff - secondoffset;
        String scoreString = decimalFormat.format(roundOff);
        String[] fastestArray = scoreString.split("\\.");

        String hours = String.valueOf(String.format("%1$02d", (Integer.parseInt(fastestArray[0]) / 3600)));

        String minutes = String.valueOf(String.format("%1$02d", ((Integer.parseInt(fastestArray[0]) % 3600) / 60)));

        String seconds = String.valueOf(String.format("%1$02d", (Integer.parseInt(fastestArray[0]) % 3600) % 60));

        String hundred = String.format("%1$02d", Integer.parseInt(fastestArray[1]));

//Two decimal places
        String timeRunning = !hours.equalsIgnoreCase("00") ? hours + ":" + minutes + ":" + seconds + "." + hundred : minutes + ":" + seconds + "." + hundred;
        return timeRunning;
    }

    /**
     * Local run list. The runs are sorted by the number left after removing the localized run word
     * in any case, so with the word "Run", "Run 10" comes after "Run 2". "overall" is appended,
     * currentFrameIndex is selected, and the list and ranking are shown before a refresh. Every
     * run name must reduce to an integer.
     */
    public void loadSegments() {
        athleteList = new ArrayList<>();
        athleteList = database.getRunList(sessionId);
        Collections.sort(athleteList, new Comparator<Athlete>() {
            public int compare(Athlete v1, Athlete v2) {
                return Integer.valueOf(Integer.parseInt(v1.getName().replaceAll("(?i)" + getString(R.string.run), "").trim())).compareTo(Integer.parseInt(v2.getName().replaceAll("(?i)" + getString(R.string.run), "").trim()));
            }
        });

        if (athleteList.size() > 0) {

            if (athleteList.size() >= 1) {
                Athlete the_list = new Athlete();
                the_list.setName(getString(R.string.overall));
                athleteList.add(the_list);
            }

            // currentFrameIndex must be a valid index into the new list.
            athleteList.get(currentFrameIndex).setSelected(true);
            deviceFilter = athleteList.get(currentFrameIndex).getRunSessionId();

            athleteLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            frameRecycler.setLayoutManager(athleteLayoutManager);
            lapAdapter2 = new RunAdapter(this, athleteList);
            frameRecycler.setAdapter(lapAdapter2);
            athleteLayoutManager.scrollToPositionWithOffset(currentFrameIndex, athleteList.size());

            showRanking();
            refreshSessionData();

            // Tapping a run selects only that run, clears the counters, filters the ranking by its
            // run-session id and refreshes.
            lapAdapter2.setOnItemClickListener(new RunAdapter.OnRunItemClickListener() {
                @Override
                public void onItemClick(Athlete model, int i) {

                    for (int ii = 0; ii < athleteList.size(); ii++) {
                        Athlete athleteDetails = (Athlete) athleteList.get(ii);
                        if (ii == i) {
                            athleteDetails.setSelected(true);
                        } else {
                            athleteDetails.setSelected(false);
                        }
                    }

                    lapCounter = 0;
                    apiCallCount = 0;

                    deviceFilter = athleteList.get(i).getRunSessionId();
                    currentFrameIndex = i;
                    lapAdapter2.notifyDataSetChanged();
                    hasMultiLap = false;
                    durationView.setVisibility(View.GONE);
                    showRanking();
                    refreshSessionData();
                }
            });
        } else {
            athleteLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            frameRecycler.setLayoutManager(athleteLayoutManager);

            lapAdapter2 = new RunAdapter(this, athleteList);
            frameRecycler.setAdapter(lapAdapter2);
        }
    }

    /**
     * Ranking tab: the session's chips ranked as the live screen ranks them (LiveActivityNew.rankLaps)
     * over the decoded laps, for the selected run or, on "overall", across all runs. The loop
     * column shows when a chip ran more than one loop in the selected run.
     */
    private synchronized void showRanking() {
        // showRanking is synchronized on the activity, the lock the decode worker holds per frame,
        // so activeLaps is copied between frames; chips are taken from connectedDevices.
        ArrayList<ChipIdModel> chips = new ArrayList<>();
        // connectedDevices leads with its "overall" entry when it holds several chips.
        for (int i = connectedDevices.size() > 1 ? 1 : 0; i < connectedDevices.size(); i++) {
            ChipIdModel chip = new ChipIdModel();
            chip.setChipId(connectedDevices.get(i).getChipId());
            chip.setInitial(connectedDevices.get(i).getInitialName());
            chips.add(chip);
        }
        ArrayList<SessionDetails> ranking = LiveActivityNew.rankLaps(athleteList, new ArrayList<>(activeLaps), chips, deviceFilter);
        hasMultiLap = false;
        for (int i = 0; i < ranking.size(); i++) {
            // Multiple loops are flagged only when a run is selected, that is when deviceFilter is
            // not empty.
            if (!deviceFilter.equalsIgnoreCase("") && ranking.get(i).getVersion() > 1) hasMultiLap = true;
        }
        textViewRankingTimeHead.setVisibility(hasMultiLap ? View.VISIBLE : View.GONE);
        lapRecycler.setAdapter(new RankingAdapter(this, ranking));
    }

    /**
     * Plain substring; firstPos must not exceed secondPos, and secondPos must not exceed the text
     * length.
     */
    public String sliceText(String text, int firstPos, int secondPos) {
        return text.substring(firstPos, secondPos);
    }

    /**
     * Sums a chip's laps: the summary field with meters, the type field with yards. Relay and
     * fxchipBLE add every matching lap that has a summary. fxSwim adds the value at each route
     * change and the last lap's value. Example: routes A, A, B with 25, 50, 25 add 50 at the
     * change to B and then the final 25, giving 75.
     */
    public double sumSegmentTime(WorkoutDetailsSpinnerModel runRecord) {
        double rTime = 0;
        if (isLiveMode || isCustomMode) {
            for (int c = 0; c < lapRecords.size(); c++) {
                if (lapRecords.get(c).getSummary() != null && !lapRecords.get(c).getSummary().equalsIgnoreCase("")) {
                    if (lapRecords.get(c).getCategory().equalsIgnoreCase(runRecord.getInitialName()) && lapRecords.get(c).getTag().equalsIgnoreCase(runRecord.getChipId())) {
                        rTime += Double.parseDouble(useMeters ? lapRecords.get(c).getSummary() : lapRecords.get(c).getType());
                    }
                }
            }
        } else if (isDemoMode) {
            ArrayList<SessionDetails> categLaps = new ArrayList<>();

            for (int i = 0; i < lapRecords.size(); i++) {
                if (lapRecords.get(i).getCategory().equalsIgnoreCase(runRecord.getInitialName()) && lapRecords.get(i).getTag().equalsIgnoreCase(runRecord.getChipId())) {
                    categLaps.add(lapRecords.get(i));
                }
            }
            if (categLaps.size() > 1) {
                for (int j = 0; j < categLaps.size(); j++) {
                    if (j > 0 && categLaps.get(j).getSummary() != null && !categLaps.get(j).getSummary().equalsIgnoreCase("")) {
                        if (!categLaps.get(j).getRoute().equalsIgnoreCase(categLaps.get(j - 1).getRoute())) {
                            rTime += useMeters ? Float.parseFloat(categLaps.get(j - 1).getSummary()) : Double.parseDouble(categLaps.get(j - 1).getType());
                        }
                    }
                }
            }

            if (categLaps.size() > 0) {
                rTime += Float.parseFloat(useMeters ? categLaps.get(categLaps.size() - 1).getSummary() : categLaps.get(categLaps.size() - 1).getType());
            }
        }

        return rTime;
    }

    /**
     * Returns the chip's laps with split entries inserted between them. Without a sort key,
     * lapRecords itself is sorted by count, under the activity's lock.
     */
    public synchronized ArrayList<SessionDetails> buildLapList(WorkoutDetailsSpinnerModel runRecord) {
        ArrayList<SessionDetails> mtList = new ArrayList<>();

        if (sortKey.equalsIgnoreCase("")) {
            Collections.sort(lapRecords, new Comparator<SessionDetails>() {
                public int compare(SessionDetails v1, SessionDetails v2) {
                    return Integer.valueOf(v1.getCount()).compareTo(Integer.valueOf(v2.getCount()));
                }
            });
        }

        int trackIndex = 1;
        for (int i = 0; i < lapRecords.size(); i++) {
            if (lapRecords.get(i).getCategory().equalsIgnoreCase(runRecord.getInitialName()) && lapRecords.get(i).getTag().equalsIgnoreCase(runRecord.getChipId())) {
                // For sports other than "6": when a lap starts a new route whose hex value is past
                // the previous entry's mode value, a split entry flagged B is inserted, numbered
                // 1, 2 and so on. It holds the gap in seconds as notes and as a clock as subtitle.
                // Example: mode "1000" then route "2000" gives a gap of 4096, so notes "4.00" and
                // subtitle "00:04.00".
                if (!workout.getSportId().equalsIgnoreCase("6") && mtList.size() >= 1 && !mtList.get(mtList.size() - 1).getRoute().equalsIgnoreCase(lapRecords.get(i).getRoute())) {
                    if ((parseHex(lapRecords.get(i).getRoute()) > parseHex(mtList.get(mtList.size() - 1).getMode()))) {
                        // Insert a split entry for the gap between the previous lap and this one
                        SessionDetails newSplit = new SessionDetails();
                        String splitDiff = formatSplitDifference(lapRecords.get(i).getRoute(), mtList.get(mtList.size() - 1).getMode());
                        newSplit.setNotes(splitDiff);
                        String splitTimeDiff = formatTimeDifference(lapRecords.get(i).getRoute(), mtList.get(mtList.size() - 1).getMode());
                        newSplit.setSubtitle(splitTimeDiff);
                        newSplit.setTag(lapRecords.get(i).getTag());
                        newSplit.setCount(trackIndex);
                        newSplit.setFlagB(true);
                        mtList.add(newSplit);
                        trackIndex++;
                    }
                }
                mtList.add(lapRecords.get(i));
            }
        }
        return mtList;
    }

    /**
     * Adds the value before each split entry (flagged B) and the last entry's value, read from the
     * summary field with meters and the type field with yards. Example: lap 25, split, lap 25, lap
     * 50 adds 25 and 50, giving 75.
     */
    public double sumCurrentLapTime() {
        double rTime = 0;
        for (int c = 0; c < currentLaps.size(); c++) {
            if (currentLaps.get(c).isFlagB() && c != 0) {
                rTime += Float.parseFloat(useMeters ? currentLaps.get(c - 1).getSummary() : currentLaps.get(c - 1).getType());
            }
        }
        if (currentLaps.size() > 0) {
            rTime += Float.parseFloat(useMeters ? currentLaps.get(currentLaps.size() - 1).getSummary() : currentLaps.get(currentLaps.size() - 1).getType());
        }
        return rTime;
    }

    /**
     * Deletes the whole session. A session with isLocal set that is a watch session or was created
     * on the device is removed from the database, fxSwim files with it, and the screen closes. Any
     * other session is deleted on the server when online, and the reply closes the screen; offline
     * it only shows the no-internet dialog.
     */
    public void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(WorkoutDetailsActivity.this);
        builder.setMessage(getString(R.string.are_you_sure_want_to_delete));
        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                boolean isOnline = NetworkUtils.isNetworkAvailable(WorkoutDetailsActivity.this);

                if (isOnline) {

                    if (isLocal && (autoStartFlag.equalsIgnoreCase("true") || isSessionLocal)) {
                        database.deleteSession(Integer.parseInt(sessionId));
                        database.deleteFrames(Integer.parseInt(sessionId));

                        if (isDemoMode) {

                            File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId);

                            if (storageDir.exists() && storageDir.isDirectory()) {
                                String[] children = storageDir.list();
                                for (int ii = 0; ii < children.length; ii++) {
                                    new File(storageDir, children[ii]).delete();
                                }
                            }
                        }

                    } else {
                        deleteSession();
                        return;
                    }
                } else {
                    dialog.dismiss();

                    if (isLocal && (autoStartFlag.equalsIgnoreCase("true") || isSessionLocal)) {
                        database.deleteSession(Integer.parseInt(sessionId));
                        database.deleteFrames(Integer.parseInt(sessionId));

                        if (isDemoMode) {

                            File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId);

                            if (storageDir.exists() && storageDir.isDirectory()) {
                                String[] children = storageDir.list();
                                for (int ii = 0; ii < children.length; ii++) {
                                    new File(storageDir, children[ii]).delete();
                                }
                            }
                        }

                    } else {
                        NetworkUtils.showNoInternetDialog(WorkoutDetailsActivity.this);
                        return;
                    }

                }

                WorkoutDetailsActivity.this.finish();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * For each entry after the first whose notes are set, adds the previous entry's notes, then
     * adds the last entry's notes, and prints the seconds as a clock. Example: notes 30.5, 4.00
     * and 31.25 add 30.5, then 4.00, then 31.25, giving 65.75, shown as "01:05.75". Each notes
     * value added must parse as a number; an empty list gives "00:00.00".
     */
    public String formatTotalTime(ArrayList<SessionDetails> laps_list) {
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "UK"));

        decimalFormat.applyPattern("0.00");

        float totalTime = 0;

        if (laps_list.size() > 1) {
            for (int i = 0; i < laps_list.size(); i++) {
                if (i > 0 && laps_list.get(i).getNotes() != null && !laps_list.get(i).getNotes().equalsIgnoreCase("")) {
                    totalTime += Float.parseFloat(laps_list.get(i - 1).getNotes());
                }
            }
        }

        if (laps_list.size() > 0) {
            totalTime += Float.parseFloat(laps_list.get(laps_list.size() - 1).getNotes());
        }
        String scoreString = decimalFormat.format(totalTime);
        String[] fastestArray = scoreString.split("\\.");

        String hours = String.valueOf(String.format("%1$02d", (Integer.parseInt(fastestArray[0]) / 3600)));
        String minutes = String.valueOf(String.format("%1$02d", ((Integer.parseInt(fastestArray[0]) % 3600) / 60)));
        String seconds = String.valueOf(String.format("%1$02d", (Integer.parseInt(fastestArray[0]) % 3600) % 60));
        String hundred = String.format("%1$02d", Integer.parseInt(fastestArray[1]));

        //Two decimal places
        return !hours.equalsIgnoreCase("00") ? hours + ":" + minutes + ":" + seconds + "." + hundred : minutes + ":" + seconds + "." + hundred;
    }

    /**
     * Asks before a new training replaces the data already recorded. When the session is stored
     * locally and was created on the device, its frames are deleted, its stored chip ids, roster
     * attempts and download path are reset, and fxSwim files are removed. LiveActivityNew then
     * opens with frame count "0" as request 3. Otherwise, online, request 264 deletes the server
     * frames and its reply opens the same screen.
     */
    public void showReplaceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(WorkoutDetailsActivity.this);
        builder.setMessage(getString(R.string.replace_training_message));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                boolean isOnline = NetworkUtils.isNetworkAvailable(WorkoutDetailsActivity.this);

                if (isOnline) {
                    chartIcon.setVisibility(View.GONE);
                    filterEnabled = true;

                    if (isLocal && isSessionLocal) {
                        database.deleteFrames(Integer.parseInt(sessionId));
                        database.updateExistChipIdInitial(Integer.parseInt(sessionId), "");
                        database.resetRosterAttempts(sessionId);
                        database.updateSessionPath(Integer.parseInt(sessionId), "");

                        if (isDemoMode) {

                            File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId);

                            if (storageDir.exists() && storageDir.isDirectory()) {
                                String[] children = storageDir.list();
                                for (int ii = 0; ii < children.length; ii++) {
                                    new File(storageDir, children[ii]).delete();
                                }
                            }
                        }

                        loginIntent = new Intent(WorkoutDetailsActivity.this, LiveActivityNew.class);
                        loginIntent.putExtra("workout_details", workout);
                        loginIntent.putExtra("frame_count", "0");
                        loginIntent.putExtra("deviceType", workout.getBleDeviceType());
                        startActivityForResult(loginIntent, 3);
                        return;
                    } else {
                        deleteSessionFrameData();
                        return;
                    }
                } else {
                    dialog.dismiss();

                    if (isLocal && isSessionLocal) {
                        database.deleteFrames(Integer.parseInt(sessionId));
                        database.updateExistChipIdInitial(Integer.parseInt(sessionId), "");
                        database.resetRosterAttempts(sessionId);
                        database.updateSessionPath(Integer.parseInt(sessionId), "");

                        if (isDemoMode) {

                            File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId);

                            if (storageDir.exists() && storageDir.isDirectory()) {
                                String[] children = storageDir.list();
                                for (int ii = 0; ii < children.length; ii++) {
                                    new File(storageDir, children[ii]).delete();
                                }
                            }
                        }

                        loginIntent = new Intent(WorkoutDetailsActivity.this, LiveActivityNew.class);
                        loginIntent.putExtra("workout_details", workout);
                        loginIntent.putExtra("frame_count", "0");
                        loginIntent.putExtra("deviceType", workout.getBleDeviceType());
                        startActivityForResult(loginIntent, 3);
                    } else {
                        NetworkUtils.showNoInternetDialog(WorkoutDetailsActivity.this);
                        return;
                    }
                }
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setCancelable(false);
        builder.show();
        // Runs as soon as the dialog is shown, before any choice is made.
        isExporting = false;
    }

    /**
     * Same total as formatTotalTime, taken over currentLaps.
     */
    public String formatCurrentTotal() {
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "UK"));

        decimalFormat.applyPattern("0.00");

        float totalTime = 0;

        if (currentLaps.size() > 1) {
            for (int i = 0; i < currentLaps.size(); i++) {
                if (i > 0 && currentLaps.get(i).getNotes() != null && !currentLaps.get(i).getNotes().equalsIgnoreCase("")) {
                    totalTime += Float.parseFloat(currentLaps.get(i - 1).getNotes());
                }
            }
        }

        if (currentLaps.size() > 0) {
            totalTime += Float.parseFloat(currentLaps.get(currentLaps.size() - 1).getNotes());
        }
        String scoreString = decimalFormat.format(totalTime);
        String[] fastestArray = scoreString.split("\\.");

        String hours = String.valueOf(String.format("%1$02d", (Integer.parseInt(fastestArray[0]) / 3600)));
        String minutes = String.valueOf(String.format("%1$02d", ((Integer.parseInt(fastestArray[0]) % 3600) / 60)));
        String seconds = String.valueOf(String.format("%1$02d", (Integer.parseInt(fastestArray[0]) % 3600) % 60));
        String hundred = String.format("%1$02d", Integer.parseInt(fastestArray[1]));

        //Two decimal places
        return !hours.equalsIgnoreCase("00") ? hours + ":" + minutes + ":" + seconds + "." + hundred : minutes + ":" + seconds + "." + hundred;
    }

    /**
     * Handles every server reply by request type: 208 settings, 224 session details, 225 session
     * deletion, 230 and 264 frame deletion, 238 runs, and 263, which records the exported file's
     * path. A reply text of "Error" marks a failed request.
     */
    @Override
    public void onResult(String request, int requestType, HashMap<String, String> params) {
        super.onResult(request, requestType, params);

        // Settings: the stored settings are replaced by the returned rows, and AppConfig and the
        // unit flags follow. Example: distance "m" with speed "km/h" sets useMeters and
        // isKmPerHour and clears isFirstLoad; distance "yd" clears useMeters and leaves the speed
        // flags alone.
        if (requestType == 208 && request != null) {
            try {
                if (request.equalsIgnoreCase("Error")) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(request);
                int status = jsonObject.getInt("status");
                String responseMsg = jsonObject.getString("msg");

                if (status == 200) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        // The old settings are deleted only when rows came back, so an empty list
                        // keeps them.
                        database.deleteSettings(preferences.getString("user_id", ""));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            UserSettings settings = new UserSettings();
                            settings.setSettingId(!jsonObject1.isNull("settig_id") ? jsonObject1.getString("settig_id") : "");
                            settings.setUserId(!jsonObject1.isNull("user_id") ? jsonObject1.getString("user_id") : "");
                            settings.setTimeFormat(!jsonObject1.isNull("time_format") ? jsonObject1.getString("time_format") : "");
                            settings.setDistance(!jsonObject1.isNull("distance") ? jsonObject1.getString("distance") : "");
                            settings.setSpeed(!jsonObject1.isNull("speed") ? jsonObject1.getString("speed") : "");
                            settings.setLanguage(!jsonObject1.isNull("language") ? jsonObject1.getString("language") : "");
                            settings.setBleDeviceType(!jsonObject1.isNull("BLE_DEVICE_TYPE") ? jsonObject1.getString("BLE_DEVICE_TYPE") : "");
                            settings.setNewsLetter(!jsonObject1.isNull("news_letter") ? jsonObject1.getString("news_letter") : "");
                            settings.setFullScreenLive(!jsonObject1.isNull("full_screen_live") ? jsonObject1.getString("full_screen_live") : "2");
                            settings.setFullScreenType(!jsonObject1.isNull("full_screen_type") ? jsonObject1.getString("full_screen_type") : "1");
                            settings.setCreatedAt(!jsonObject1.isNull("created_at") ? jsonObject1.getString("created_at") : "");

                            AppConfig.timeFormat = !jsonObject1.isNull("time_format") ? jsonObject1.getString("time_format") : "";
                            AppConfig.fullScreenLive = !jsonObject1.isNull("full_screen_live") ? jsonObject1.getString("full_screen_live") : "2";
                            AppConfig.fullScreenType = !jsonObject1.isNull("full_screen_type") ? jsonObject1.getString("full_screen_type") : "1";

                            database.insertUserSettings(settings);

                            UserSettings settings1 = database.getUserSettings(preferences.getString("user_id", ""));
                            if (settings1.getDistance().equalsIgnoreCase("m")) {
                                useMeters = true;
                                if (settings1.getSpeed().equalsIgnoreCase("m/s")) {
                                    isFirstLoad = true;
                                    isKmPerHour = false;
                                } else if (settings1.getSpeed().equalsIgnoreCase("km/h")) {
                                    isFirstLoad = false;
                                    isKmPerHour = true;
                                }
                            } else if (settings1.getDistance().equalsIgnoreCase("yd")) {
                                useMeters = false;
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, responseMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // a malformed response is ignored
            }
        } else if (requestType == 225 && request != null) {
            try {
                if (request.equalsIgnoreCase("Error")) {
                    NetworkUtils.showServerErrorDialog(this);
                    return;
                }
                JSONObject jsonObject = new JSONObject(request);
                int status = jsonObject.getInt("status");
                String responseMsg = jsonObject.getString("msg");

                if (status == 200) {
                    Toast.makeText(this, responseMsg, Toast.LENGTH_SHORT).show();
                    database.deleteSession(Integer.parseInt(sessionId));
                    database.deleteFrames(Integer.parseInt(sessionId));

                    if (isDemoMode) {
                        File heatsDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                                getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId);
                        if (heatsDir.exists() && heatsDir.isDirectory()) {
                            String[] children = heatsDir.list();
                            for (int j = 0; j < children.length; j++) {
                                new File(heatsDir, children[j]).delete();
                            }
                        }
                    }
                    finish();
                    return;
                }
                if (status == 402) {
                    showErrorAndLogout(responseMsg);
                    return;
                }
                Toast.makeText(this, responseMsg, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                // a malformed response is ignored
            }
        } else if (requestType == 224 && request != null) {
            try {
                JSONObject jsonObject = new JSONObject(request);
                int status = jsonObject.getInt("status");
                String responseMsg = jsonObject.getString("msg");

                if (status == 200) {
                    JSONObject dataObj = jsonObject.getJSONObject("data");

                    Type responseType = new TypeToken<SessionInfo>() {
                    }.getType();
                    if (dataObj == null) return;

                    // The server copy replaces workout; a sport "18" session takes its roster
                    // entries from the roster list.
                    workout = new GsonBuilder().create().fromJson(dataObj.toString(), responseType);
                    if (workout.getSportId().equalsIgnoreCase("18") && workout.getRosterList() != null) {
                        workout.setRosterEntries(workout.getRosterList().getList());
                    }

                    workout.setShared(isLocal);
                    Date date = null;

                    // a workout stored on the device overrides the server copy with its local values
                    if (isLocal) {
                        // sessionId must parse as an integer. A start-list id or distance id of
                        // "0" means none.
                        LocalSessionModel record = database.getSession(Integer.parseInt(sessionId));
                        workout.setSessionId(String.valueOf(record.getSession_id()));
                        workout.setUserId(record.getUser_id());
                        workout.setUsername(record.getUsername());
                        workout.setImei(record.getImei());
                        workout.setLive(record.getIsLive());
                        workout.setSportId(record.getSport_id());
                        workout.setSportName(database.getActivityName(record.getSport_id()));
                        workout.setSportIcon(record.getSport_icon());
                        workout.setNoAthletes(record.getNo_athletes());
                        workout.setDate(record.getDate());
                        workout.setSessionOpen(record.getIs_session_open());
                        workout.setDescription(record.getDescription());
                        workout.setTime(record.getTime());
                        if (record.getStartlist_id().equalsIgnoreCase("0")) {
                            workout.setStartList(null);
                        } else if (segmentList.size() > 0) {
                            for (int i = 0; i < segmentList.size(); i++) {
                                if (record.getStartlist_id().equalsIgnoreCase(segmentList.get(i).getStartListId())) {
                                    workout.setStartList(segmentList.get(i));
                                }
                            }
                        }
                        if (record.getDistance_id().equalsIgnoreCase("0")) {
                            workout.setDistance(null);
                        } else if (equipmentList.size() > 0) {
                            for (int i = 0; i < equipmentList.size(); i++) {
                                if (record.getDistance_id().equalsIgnoreCase(equipmentList.get(i).getId())) {
                                    workout.setDistance(equipmentList.get(i));
                                }
                            }
                        }

                        if (record.getIs_Local() == 1) {
                            workout.setShared(true);
                        } else {
                            workout.setShared(false);
                        }

                        if (record.getIs_Watch_Session() == 1) {
                            workout.setWatch("true");
                            autoStartFlag = "true";
                        } else {
                            workout.setWatch("false");
                            autoStartFlag = "false";
                        }

                        if (record.getIs_session_Local() == 1) {
                            workout.setExported(true);
                        } else {
                            workout.setExported(false);
                        }
                        workout.setFrameCount(record.getFrame_count());
                        workout.setOwner(record.getSession_owner());
                        workout.setOldUser(record.getIsOldUser());
                        workout.setBleDeviceType(record.getBLE_DEVICE_TYPE());
                        workout.setSessionName(record.getSession_name());
                        workout.setS3Paths(BaseActivity.splitMembers(record.getDownload_path()));
                        if (workout.getSportId().equalsIgnoreCase("18")) {
                            workout.setRosterEntries(database.getRosterEntries(sessionId));
                        }
                    }

                    // A watch session shows only the data tab. Other sessions set the mode flags
                    // and the visible tabs from the device type.
                    if (workout.getWatch().equalsIgnoreCase("true")) {
                        dataLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.GONE);
                        footerLayout.setVisibility(View.GONE);
                        autoStartFlag = "true";
                    } else {
                        autoStartFlag = "false";

                        if (workout.getBleDeviceType().equalsIgnoreCase("relay")) {
                            dataLayout.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.VISIBLE);
                            footerLayout.setVisibility(View.GONE);
                            isLiveMode = true;
                            isCustomMode = false;
                            isDemoMode = false;
                        } else if (workout.getBleDeviceType().equalsIgnoreCase("fxchipBLE")) {
                            dataLayout.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.VISIBLE);
                            footerLayout.setVisibility(View.GONE);
                            isCustomMode = true;
                            isLiveMode = false;
                            isDemoMode = false;
                        } else if (workout.getBleDeviceType().equalsIgnoreCase("fxSwim")) {
                            dataLayout.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.GONE);
                            footerLayout.setVisibility(View.VISIBLE);
                            isDemoMode = true;
                            isLiveMode = false;
                            isCustomMode = false;
                        }
                    }

                    // Same download handling as populateWorkoutDetails.
                    if (isDemoMode) {
                        if (workout.getS3Paths().size() > 0) {
                            if (NetworkUtils.isNetworkAvailable(this)) {
                                for (int i = 0; i < workout.getS3Paths().size(); i++) {
                                    if (autoRefreshEnabled)
                                        new AsyncSwimFetch(this, workout.getS3Paths().get(i).getPath(),
                                                sessionId, i == workout.getS3Paths().size() - 1).execute(new Void[0]);
                                }
                            } else {
                                autoRefreshEnabled = false;
                            }
                        } else {
                            File heatsDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                                    getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId);
                            if (heatsDir.isDirectory()) {
                                String[] children = heatsDir.list();
                                for (int j = 0; j < children.length; j++) {
                                    new File(heatsDir, children[j]).delete();
                                }
                            }

                            autoRefreshEnabled = false;
                        }
                    } else {
                        autoRefreshEnabled = false;
                    }
                    // Rebuilds the options menu now that workout is known, since its items depend
                    // on the session.
                    invalidateOptionsMenu();

                    // Adds the locally stored frames to the server's.
                    loadFrames();
                    if (workout.getLive().equalsIgnoreCase("yes")) {
                        fullScreenIcon.setVisibility(View.VISIBLE);
                        fullScreenIcon.startAnimation(refreshAnimation);
                    } else {
                        fullScreenIcon.setVisibility(View.GONE);
                        fullScreenIcon.clearAnimation();
                    }

                    titleView.setText(workout.getSessionName());
                    SimpleDateFormat sdf1;
                    String time1 = "";

                    // Same date handling as populateWorkoutDetails.
                    if (AppConfig.timeFormat.equalsIgnoreCase("12")) {
                        sdf1 = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
                        sdf1.setTimeZone(TimeZone.getDefault());
                        SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        if (workout.getOldUser().equalsIgnoreCase("no"))
                            form.setTimeZone(TimeZone.getTimeZone("GMT"));
                        try {
                            date = form.parse(workout.getDate() + " " + workout.getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        if (date != null) {
                            dateView.setText(sdf1.format(date).split(" ")[0]);
                            time1 = sdf1.format(date).split(" ")[1] + " " + sdf1.format(date).split(" ")[2];
                        }
                    } else {
                        sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                        sdf1.setTimeZone(TimeZone.getDefault());
                        SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        if (workout.getOldUser().equalsIgnoreCase("no"))
                            form.setTimeZone(TimeZone.getTimeZone("GMT"));
                        try {
                            date = form.parse(workout.getDate() + " " + workout.getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (date != null) {
                            dateView.setText(sdf1.format(date).split(" ")[0]);
                            time1 = sdf1.format(date).split(" ")[1];
                        }
                    }

                    timeView.setText(time1);
                    setupActionBar(database.getActivityName(workout.getSportId()), true);

                    // Device info (distance) is on only when a distance value exists and is neither empty nor
                    // "0".
                    if (workout.getDistance() != null && !workout.getDistance().getDistance().equalsIgnoreCase("")
                            && !workout.getDistance().getDistance().equalsIgnoreCase("0")) {
                        hasDeviceInfo = true;
                    } else {
                        hasDeviceInfo = false;
                    }

                    if (workout.getLive().equalsIgnoreCase("no")) {
                        if (refreshTimer != null)
                            refreshTimer.cancel();
                        if (pollTimer != null)
                            pollTimer.cancel();
                    }

                    if (workout.getSportId().equalsIgnoreCase("18")) {
                        showAthletes();
                    }

                    // Same decoder reset as populateWorkoutDetails.
                    if (firstLoad3) {
                        lapProcessor = new LapProcessor(this, false, "");
                        lapFrameDecoder = new LapFrameDecoder(this, false, workout.getSportId());
                        lapDecoder = new LapDecoder(false, workout.getSportId(), new ArrayList<>());
                    }
                    if (workout.getFrame().size() > 0) {
                        frameRecycler.setVisibility(View.VISIBLE);
                        actionLayout2.setVisibility(View.VISIBLE);
                    } else {
                        frameRecycler.setVisibility(View.GONE);
                        actionLayout2.setVisibility(View.GONE);
                    }
                    // Decoding runs on a worker thread, and this branch returns right away. The
                    // empty-state handling below therefore runs only when there are no frames.
                    // While the worker runs it writes lapRecords, activeLaps and allLaps, one frame
                    // at a time under the activity's lock, as in populateWorkoutDetails.
                    if (workout.getFrame().size() > 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (!workout.getSportId().equalsIgnoreCase("18")) {
                                    for (int i = 0; i < workout.getFrame().size(); i++) synchronized (WorkoutDetailsActivity.this) {
                                        LapRecord frame = (LapRecord) workout.getFrame().get(i);
                                        if (!hasFrameWithId(frame.getFrame())) {
                                            NetworkUtils.log("Workout Details", "Frame : " + frame.getFrame());
                                            if (workout.getWatch().equalsIgnoreCase("false")) {
                                                if (workout.getBleDeviceType().equalsIgnoreCase("relay")) {
                                                    // Relay and fxchipBLE frames each add at most one
                                                    // lap. fxSwim instead replaces lapRecords with the
                                                    // calculator's whole result. frame.getPosition()
                                                    // must parse as an integer, and a
                                                    // NumberFormatException here would end the worker
                                                    // thread.
                                                    SessionDetails detail = lapDecoder.parseRecord(frame.getFrame(),
                                                            frame.getInitialName(),
                                                            workout.getDistance() != null ? workout.getDistance().getDistance() : "",
                                                            frame.getRunSessionId(),
                                                            Integer.parseInt(frame.getPosition()));

                                                    if (detail != null)
                                                        lapRecords.add(detail);

                                                    activeLaps = lapDecoder.secondaryResults;
                                                } else if (workout.getBleDeviceType().equalsIgnoreCase("fxchipBLE")) {
                                                    SessionDetails detail = lapFrameDecoder.parseLapFrame(frame.getFrame(),
                                                            frame.getInitialName(),
                                                            workout.getDistance() != null ? workout.getDistance().getDistance() : "",
                                                            frame.getRunSessionId(),
                                                            Integer.parseInt(frame.getPosition()), false);

                                                    if (detail != null)
                                                        lapRecords.add(detail);

                                                    activeLaps = lapFrameDecoder.replayHistory;
                                                } else if (workout.getBleDeviceType().equalsIgnoreCase("fxSwim")) {
                                                    lapRecords = lapProcessor.parseFrame(frame.getFrame(),
                                                            frame.getInitialName(),
                                                            workout.getDistance() != null ? workout.getDistance().getDistance() : "",
                                                            Integer.parseInt(frame.getPosition()), false);
                                                    allLaps = lapProcessor.recentLaps;
                                                }
                                            } else {
                                                if (workout.getBleDeviceType().equalsIgnoreCase("fxchipBLE")) {
                                                    SessionDetails detail = lapFrameDecoder.parseLapFrame(frame.getFrame(),
                                                            "",
                                                            "",
                                                            "",
                                                            -1, false);

                                                    if (detail != null)
                                                        lapRecords.add(detail);

                                                    activeLaps = lapFrameDecoder.replayHistory;
                                                } else if (workout.getBleDeviceType().equalsIgnoreCase("fxSwim")) {
                                                    lapRecords = lapProcessor.parseFrame(frame.getFrame(),
                                                            "",
                                                            "", -1, false);
                                                    allLaps = lapProcessor.recentLaps;
                                                }
                                            }
                                        }
                                    }

                                    loadSessionFiles();
                                } else if (workout.getRosterEntries().size() > 0) {
                                    lapRecords = new ArrayList<>();
                                    for (int i = 0; i < workout.getFrame().size(); i++) synchronized (WorkoutDetailsActivity.this) {
                                        LapRecord frame = (LapRecord) workout.getFrame().get(i);
                                        SessionDetails detail;
                                        if (workout.getWatch().equalsIgnoreCase("false")) {
                                            if (workout.getBleDeviceType().equalsIgnoreCase("relay")) {
                                                detail = lapDecoder.parseRecord(frame.getFrame(),
                                                        frame.getInitialName(),
                                                        workout.getDistance() != null ? workout.getDistance().getDistance() : "",
                                                        "",
                                                        -1);
                                            } else if (workout.getBleDeviceType().equalsIgnoreCase("fxchipBLE")) {
                                                detail = lapFrameDecoder.parseLapFrame(frame.getFrame(),
                                                        frame.getInitialName(),
                                                        workout.getDistance() != null ? workout.getDistance().getDistance() : "",
                                                        "", -1, false);
                                            } else {
                                                continue;
                                            }
                                        } else if (workout.getBleDeviceType().equalsIgnoreCase("fxchipBLE")) {
                                            detail = lapFrameDecoder.parseLapFrame(frame.getFrame(),
                                                    "",
                                                    "",
                                                    "",
                                                    -1, false);
                                        } else {
                                            continue;
                                        }
                                        if (detail == null) {
                                            continue;
                                        }
                                        // Roster tagging as in populateWorkoutDetails, but without
                                        // the attempt.
                                        RosterEntry deviceItem = findDeviceByName(frame.getStudentId());

                                        detail.setPrefix(deviceItem.getAthlete());
                                        detail.setExtra(frame.getStudentId());
                                        detail.setLabel(deviceItem.getName());

                                        lapRecords.add(detail);
                                    }
                                    updateFrameListView();
                                } else if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        }).start();
                        return;
                    }
                    // Reached only when there are no frames. A session of another type shows the
                    // empty state and starts the live timers once per reload. fxSwim goes on to
                    // loadSessionFiles below, which lists the downloaded chip files.
                    if (!isDemoMode) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        filterSpinner.setVisibility(View.GONE);
                        deleteFramesIcon.setVisibility(View.GONE);
                        sessionRecycler.setVisibility(View.GONE);
                        detailsHeader.setVisibility(View.GONE);
                        framesRecycler.setVisibility(View.GONE);
                        deleteStudentFramesIcon.setVisibility(View.GONE);
                        chartLayout.setVisibility(View.GONE);

                        // Sport "18" uses the roster frame list and its own empty text.
                        if (!workout.getSportId().equalsIgnoreCase("18")) {
                            dataSection.setVisibility(View.VISIBLE);
                            listLayout.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            dataSection.setVisibility(View.GONE);
                            listLayout.setVisibility(View.VISIBLE);
                            altEmptyView.setVisibility(View.VISIBLE);
                        }

                        lapRecycler.setVisibility(View.GONE);
                        durationView.setVisibility(View.VISIBLE);

                        canCallApi = true;

                        if (firstLoad3) {
                            firstLoad3 = false;
                            if (workout.getLive().equalsIgnoreCase("yes")) {
                                startPeriodicTasks();
                            }
                        }
                        return;
                    }
                } else {
                    if (status == 402) {
                        showErrorAndLogout(responseMsg);
                        return;
                    }
                    Toast.makeText(this, responseMsg, Toast.LENGTH_SHORT).show();
                    loadSessionDetails();
                    if (!isDemoMode) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        canCallApi = true;
                        return;
                    }
                }
                // Reached by fxSwim sessions without frames, after a successful reply or after the
                // fallback.
                loadSessionFiles();
            } catch (JSONException e) {
                loadSessionDetails();
                if (isDemoMode) {
                    loadSessionFiles();
                    return;
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                canCallApi = true;
            }
        } else if (requestType == 230 && request != null) {
            try {
                if (request.equalsIgnoreCase("Error")) {
                    NetworkUtils.showServerErrorDialog(this);
                    return;
                }
                JSONObject jsonObject = new JSONObject(request);
                int status = jsonObject.getInt("status");
                String responseMsg = jsonObject.getString("msg");

                if (status == 200) {
                    Toast.makeText(this, responseMsg, Toast.LENGTH_SHORT).show();

                    database.resetFrameCount(Integer.parseInt(sessionId));
                    database.updateExistChipIdInitial(Integer.parseInt(sessionId), "");
                    database.deleteFrames(Integer.parseInt(sessionId));
                    database.resetRosterAttempts(sessionId);
                    database.updateSessionPath(Integer.parseInt(sessionId), "");
                    database.deleteRunList(sessionId);

                    lapRecords = new ArrayList<>();
                    currentLaps = new ArrayList<>();
                    activeLaps = new ArrayList<>();

                    if (isDemoMode) {
                        File heatsDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                                getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId);
                        if (heatsDir.exists() && heatsDir.isDirectory()) {
                            String[] children = heatsDir.list();
                            for (int j = 0; j < children.length; j++) {
                                new File(heatsDir, children[j]).delete();
                            }
                        }
                    }

                    if (NetworkUtils.isNetworkAvailable(this)) {
                        firstLoad3 = true;
                        refreshSessionData();
                    }

                    // Device data is refreshed only for relay or fxchipBLE sessions that are not
                    // type 18, and only when online. This check uses the filterValue field, not the
                    // workout's type.
                    if ((isLiveMode || isCustomMode) && !filterValue.equalsIgnoreCase("18")
                            && NetworkUtils.isNetworkAvailable(this)) {
                        fetchRun();
                    }
                    return;
                }
                if (status == 402) {
                    showErrorAndLogout(responseMsg);
                    return;
                }
                Toast.makeText(this, responseMsg, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                // a malformed response is ignored
            }
        } else if (requestType == 264 && request != null) {
            try {
                if (request.equalsIgnoreCase("Error")) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(request);
                int status = jsonObject.getInt("status");
                String responseMsg = jsonObject.getString("msg");

                if (status == 200) {
                    database.resetFrameCount(Integer.parseInt(sessionId));
                    database.updateExistChipIdInitial(Integer.parseInt(sessionId), "");
                    database.deleteFrames(Integer.parseInt(sessionId));
                    database.resetRosterAttempts(sessionId);
                    database.updateSessionPath(Integer.parseInt(sessionId), "");

                    if (isDemoMode) {
                        File heatsDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                                getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId);
                        if (heatsDir.exists() && heatsDir.isDirectory()) {
                            String[] children = heatsDir.list();
                            for (int j = 0; j < children.length; j++) {
                                new File(heatsDir, children[j]).delete();
                            }
                        }
                    }

                    if (isDemoMode && NetworkUtils.isNetworkAvailable(this)) {
                        new CloudDataDeleter(this).deleteChartData(preferences.getString("user_id", "") + "/" + sessionId);
                    }

                    loginIntent = new Intent(this, LiveActivityNew.class);
                    loginIntent.putExtra("workout_details", workout);
                    loginIntent.putExtra("frame_count", "0");
                    loginIntent.putExtra("deviceType", workout.getBleDeviceType());
                    startActivityForResult(loginIntent, 3);
                    return;
                }
                if (status == 402) {
                    showErrorAndLogout(responseMsg);
                }
            } catch (JSONException e) {
                // a malformed response is ignored
            }
        } else if (requestType == 238 && request != null) {
            try {
                if (!request.equalsIgnoreCase("Error")) {
                    JSONObject jsonObject = new JSONObject(request);
                    int status = jsonObject.getInt("status");
                    // A new horizontal layout manager is made for each reply.
                    athleteLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                    frameRecycler.setLayoutManager(athleteLayoutManager);

                    if (status == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        Type responseType = new TypeToken<ArrayList<Athlete>>() {
                        }.getType();
                        athleteList = new GsonBuilder().create().fromJson(jsonArray.toString(), responseType);

                        database.deleteRunList(sessionId);
                        for (int i = 0; i < athleteList.size(); i++) {
                            database.insertRunList(athleteList.get(i));
                        }

                        // The list is read back from the database, so it has the stored form.
                        athleteList = database.getRunList(sessionId);

                        // orders runs by the number that follows the localized "run" label
                        Collections.sort(athleteList, new Comparator<Athlete>() {
                            @Override
                            public int compare(Athlete o1, Athlete o2) {
                                return Integer.valueOf(Integer.parseInt(o1.getName().replaceAll(
                                        "(?i)" + getString(R.string.run), "").trim())).compareTo(
                                        Integer.valueOf(Integer.parseInt(o2.getName().replaceAll(
                                                "(?i)" + getString(R.string.run), "").trim())));
                            }
                        });
                        if (athleteList.size() > 0) {
                            if (athleteList.size() >= 1) {
                                Athlete t = new Athlete();
                                t.setName(getString(R.string.overall));
                                athleteList.add(t);
                            }
                            // currentFrameIndex keeps the previous selection across reloads and
                            // falls back to the first run when the list has become shorter.
                            if (currentFrameIndex >= athleteList.size()) currentFrameIndex = 0;
                            athleteList.get(currentFrameIndex).setSelected(true);
                            deviceFilter = athleteList.get(currentFrameIndex).getRunSessionId();
                            lapAdapter2 = new RunAdapter(this, athleteList);

                            frameRecycler.setAdapter(lapAdapter2);

                            athleteLayoutManager.scrollToPositionWithOffset(currentFrameIndex, athleteList.size());

                            showRanking();
                            refreshSessionData();

                            // Tapping a run works as in loadSegments.
                            lapAdapter2.setOnItemClickListener(new RunAdapter.OnRunItemClickListener() {
                                @Override
                                public void onItemClick(Athlete athlete, int position) {
                                    for (int i = 0; i < athleteList.size(); i++) {
                                        Athlete t1 = athleteList.get(i);
                                        if (i == position) {
                                            t1.setSelected(true);
                                        } else {
                                            t1.setSelected(false);
                                        }
                                    }
                                    lapCounter = 0;
                                    apiCallCount = 0;
                                    deviceFilter = athleteList.get(position).getRunSessionId();
                                    currentFrameIndex = position;
                                    lapAdapter2.notifyDataSetChanged();
                                    isEmptyState = false;
                                    durationView.setVisibility(View.GONE);
                                    showRanking();
                                    refreshSessionData();
                                }
                            });
                        }

                        // An empty run list still gets an empty adapter.
                        if (athleteList.size() == 0) {
                            lapAdapter2 = new RunAdapter(this, athleteList);

                            frameRecycler.setAdapter(lapAdapter2);
                        }
                        return;
                    }
                }
                refreshSessionData();
            } catch (JSONException e) {
                refreshSessionData();
            } catch (ArrayIndexOutOfBoundsException e) {
                // a stale run index is ignored
            }
        } else if (requestType == 263 && request != null) {
            try {
                if (!request.equalsIgnoreCase("Error")) {
                    JSONObject jsonObject = new JSONObject(request);
                    int status = jsonObject.getInt("status");
                    jsonObject.getString("msg");

                    if (status == 200) {
                        if (BaseActivity.splitMembers(database.getSessionPath(
                                Integer.parseInt(sessionId))).size() > 0)
                            database.updateSessionPath(Integer.parseInt(sessionId),
                                    database.getSessionPath(Integer.parseInt(sessionId)) + "," + preferences.getString("user_id", "") + "/" + sessionId + "/" + exportFileName);
                        else
                            database.updateSessionPath(Integer.parseInt(sessionId),
                                    preferences.getString("user_id", "") + "/" + sessionId + "/" + exportFileName);
                    } else {
                        isLocal = true;
                        if (firstLoad2) {
                            if (BaseActivity.splitMembers(database.getSessionPath(
                                    Integer.parseInt(sessionId))).size() > 0)
                                database.updateSessionPath(Integer.parseInt(sessionId),
                                        database.getSessionPath(Integer.parseInt(sessionId)) + "," + preferences.getString("user_id", "") + "/" + sessionId + "/" + exportFileName);
                            else
                                database.updateSessionPath(Integer.parseInt(sessionId),
                                        preferences.getString("user_id", "") + "/" + sessionId + "/" + exportFileName);
                        }
                        database.markSessionLocal(Integer.parseInt(sessionId));
                    }
                } else {
                    isLocal = true;
                    if (firstLoad2) {
                        if (BaseActivity.splitMembers(database.getSessionPath(
                                Integer.parseInt(sessionId))).size() > 0)
                            database.updateSessionPath(Integer.parseInt(sessionId),
                                    database.getSessionPath(Integer.parseInt(sessionId)) + "," + preferences.getString("user_id", "") + "/" + sessionId + "/" + exportFileName);
                        else
                            database.updateSessionPath(Integer.parseInt(sessionId),
                                    preferences.getString("user_id", "") + "/" + sessionId + "/" + exportFileName);
                    }
                    database.markSessionLocal(Integer.parseInt(sessionId));
                }

                dataLoaded = false;
                canCallApi = true;
                firstLoad3 = true;
                lapRecords = new ArrayList<>();
                fetchRun();
            } catch (JSONException e) {
                isLocal = true;
                if (firstLoad2) {
                    if (BaseActivity.splitMembers(database.getSessionPath(
                            Integer.parseInt(sessionId))).size() > 0)
                        database.updateSessionPath(Integer.parseInt(sessionId),
                                database.getSessionPath(Integer.parseInt(sessionId)) + "," + preferences.getString("user_id", "") + "/" + sessionId + "/" + exportFileName);
                    else
                        database.updateSessionPath(Integer.parseInt(sessionId),
                                preferences.getString("user_id", "") + "/" + sessionId + "/" + exportFileName);
                }
                database.markSessionLocal(Integer.parseInt(sessionId));

                dataLoaded = false;
                canCallApi = true;
                firstLoad3 = true;
                lapRecords = new ArrayList<>();
                fetchRun();
            }
        }
    }

    /**
     * Deletes all frames of the session after a confirmation. For a local session created on the
     * device, the database is cleared, relay and fxchipBLE get one new selected run named the run
     * word plus "1" (such as "Run1"), and the screen reloads from the database. Otherwise the
     * server deletion (230) runs when online. fxSwim sessions online also delete their cloud chart
     * data.
     */
    public void showDeleteDialog2() {

        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);

        deleteDialog.setMessage(getString(R.string.delete_frame_message));

        // Setting Positive "Delete" Button
        deleteDialog.setPositiveButton(getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (NetworkUtils.isNetworkAvailable(WorkoutDetailsActivity.this)) {

                            chartIcon.setVisibility(View.GONE);
                            filterEnabled = true;

                            if (isLocal && isSessionLocal) {
                                //now delete the local session from the database
                                database.deleteFrames(Integer.parseInt(sessionId));
                                database.updateExistChipIdInitial(Integer.parseInt(sessionId), "");
                                database.resetRosterAttempts(sessionId);
                                database.updateSessionPath(Integer.parseInt(sessionId), "");
                                database.deleteRunList(sessionId);

                                if (workout.getBleDeviceType().equalsIgnoreCase("relay") || workout.getBleDeviceType().equalsIgnoreCase("fxchipBLE")) {
                                    Athlete r = new Athlete();
                                    r.setName(getString(R.string.run) + "1");
                                    r.setSessionId(workout.getSessionId());
                                    r.setUserId(preferences.getString("user_id", ""));
                                    r.setSelected(true);
                                    database.insertRunList(r);
                                }
                                currentLaps = new ArrayList<>();
                                // The database is cleared first, so the reload shows the empty
                                // state and the single new run.
                                populateWorkoutDetails();
                                loadSegments();
                                if (isDemoMode) {
                                    File demoFolder = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId);
                                    // Check if the folder exists
                                    if (demoFolder.exists() && demoFolder.isDirectory()) {
                                        // Get a list of all files in the folder
                                        String[] files = demoFolder.list();
                                        // Delete each file in the folder
                                        for (String file : files) {
                                            File fileToDelete = new File(demoFolder, file);
                                            fileToDelete.delete();
                                        }
                                    }
                                }

                            } else {
                                deleteSessionFrames();
                            }

                            if (isDemoMode && NetworkUtils.isNetworkAvailable(WorkoutDetailsActivity.this)) {
                                CloudDataDeleter dataDeleter = new CloudDataDeleter(WorkoutDetailsActivity.this);
                                dataDeleter.deleteChartData(preferences.getString("user_id", "") + "/" + sessionId);
                            }

                        } else {
                            dialog.dismiss();
                            if (isLocal && isSessionLocal) {
                                //now delete the local session from the database
                                database.deleteFrames(Integer.parseInt(sessionId));
                                database.updateExistChipIdInitial(Integer.parseInt(sessionId), "");
                                database.resetRosterAttempts(sessionId);
                                database.updateSessionPath(Integer.parseInt(sessionId), "");
                                database.deleteRunList(sessionId);

                                if (workout.getBleDeviceType().equalsIgnoreCase("relay") || workout.getBleDeviceType().equalsIgnoreCase("fxchipBLE")) {
                                    Athlete r = new Athlete();
                                    r.setName(getString(R.string.run) + "1");
                                    r.setSessionId(workout.getSessionId());
                                    r.setUserId(preferences.getString("user_id", ""));
                                    r.setSelected(true);
                                    database.insertRunList(r);
                                }

                                populateWorkoutDetails();
                                loadSegments();
                                if (isDemoMode) {
                                    File demoFolder = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId);
                                    // Check if the folder exists
                                    if (demoFolder.exists() && demoFolder.isDirectory()) {
                                        // Get a list of all files in the folder
                                        String[] files = demoFolder.list();
                                        // Delete each file in the folder
                                        for (String file : files) {
                                            File fileToDelete = new File(demoFolder, file);
                                            fileToDelete.delete();
                                        }
                                    }
                                }
                            } else {
                                NetworkUtils.showNoInternetDialog(WorkoutDetailsActivity.this);
                            }
                        }
                    }
                });

        // Setting Negative "Cancel" Button
        deleteDialog.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        deleteDialog.setCancelable(false);
        deleteDialog.show();
    }

    /**
     * A chip's total from the suffix field: the value at each route change plus the last lap's
     * value, printed as a clock. Example: routes A, A, B with 10.5, 21.0, 9.25 add 21.0 and 9.25,
     * giving "00:30.25".
     */
    public String formatGroupTime(WorkoutDetailsSpinnerModel record) {


        DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(new Locale("en", "UK"));
        df.applyPattern("0.00");
        //get laps matching the record's category and tag
        float reportedTime = 0;

        ArrayList<SessionDetails> list = new ArrayList<>();

        for (int m = 0; m < lapRecords.size(); m++) {
            if (lapRecords.get(m).getCategory().equalsIgnoreCase(record.getInitialName()) && lapRecords.get(m).getTag().equalsIgnoreCase(record.getChipId())) {
                list.add(lapRecords.get(m));
            }
        }

        if (list.size() > 1) {
            for (int j = 0; j < list.size(); j++) {
                if (j > 0 && list.get(j).getSuffix() != null && !list.get(j).getSuffix().equalsIgnoreCase("")) {
                    if (!list.get(j).getRoute().equalsIgnoreCase(list.get(j - 1).getRoute())) {
                        reportedTime += Float.parseFloat(list.get(j - 1).getSuffix());
                    }
                }
            }
        }

        if (list.size() > 0) {
            reportedTime += Float.parseFloat(list.get(list.size() - 1).getSuffix());
        }

        String sSecond;
        String sMinute;
        String sHour;
        String sHundredth;

        String[] timeSplit;
        timeSplit = df.format(reportedTime).split("\\.");
        sHour = String.valueOf((String.format("%1$02d", (Integer.parseInt(timeSplit[0]) / 3600))));
        sMinute = String.valueOf((String.format("%1$02d", (Integer.parseInt(timeSplit[0]) % 3600) / 60)));
        sSecond = String.valueOf((String.format("%1$02d", (Integer.parseInt(timeSplit[0]) % 3600) % 60)));
        sHundredth = String.format("%1$02d", (Integer.parseInt(timeSplit[1])));

        // the hour field is only shown when it is not zero
        if (!sHour.equalsIgnoreCase("00")) {
            return sHour + ":" + sMinute + ":" + sSecond + "." + sHundredth;
        } else {
            return sMinute + ":" + sSecond + "." + sHundredth;
        }

    }

    /**
     * Asked when the chosen chip already has a downloaded file. Yes connects with firstLoad2
     * false, so the file, rewritten under the same name, is not added to the download path a
     * second time.
     */
    public void showReplaceDownloadDialog() {

        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
        deleteDialog.setMessage(getString(R.string.replace_download_data_message));
        // Setting Positive "Yes" Button
        deleteDialog.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        firstLoad2 = false;
                        requestBlePermissionsForConnect();
                        dismissScanDialogDelayed();

                        progressDialog2 = new ProgressDialog(WorkoutDetailsActivity.this);
                        progressDialog2.setMessage(getString(R.string.connecting));
                        progressDialog2.setIndeterminate(false);
                        progressDialog2.setCancelable(false);
                        progressDialog2.show();

                    }
                });
        // Setting Negative "NO" Button
        deleteDialog.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        // Showing Alert Message
        deleteDialog.setCancelable(false);
        deleteDialog.show();
    }

    /**
     * Same as formatGroupTime, taken over currentLaps without the split entries flagged B.
     */
    public String formatCurrentTotalTime() {


        DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(new Locale("en", "UK"));
        df.applyPattern("0.00");
        float reportedTime = 0;

        ArrayList<SessionDetails> list = new ArrayList<>();

        for (int m = 0; m < currentLaps.size(); m++) {
            if (!currentLaps.get(m).isFlagB()) {
                list.add(currentLaps.get(m));
            }
        }

        if (list.size() > 1) {
            for (int j = 0; j < list.size(); j++) {
                if (j > 0 && list.get(j).getSuffix() != null && !list.get(j).getSuffix().equalsIgnoreCase("")) {
                    if (!list.get(j).getRoute().equalsIgnoreCase(list.get(j - 1).getRoute())) {
                        reportedTime += Float.parseFloat(list.get(j - 1).getSuffix());
                    }
                }
            }
        }

        if (list.size() > 0) {
            reportedTime += Float.parseFloat(list.get(list.size() - 1).getSuffix());
        }

        String sSecond;
        String sMinute;
        String sHour;
        String sHundredth;

        String[] timeSplit;
        timeSplit = df.format(reportedTime).split("\\.");
        sHour = String.valueOf((String.format("%1$02d", (Integer.parseInt(timeSplit[0]) / 3600))));
        sMinute = String.valueOf((String.format("%1$02d", (Integer.parseInt(timeSplit[0]) % 3600) / 60)));
        sSecond = String.valueOf((String.format("%1$02d", (Integer.parseInt(timeSplit[0]) % 3600) % 60)));
        sHundredth = String.format("%1$02d", (Integer.parseInt(timeSplit[1])));

        // the hour field is only shown when it is not zero
        if (!sHour.equalsIgnoreCase("00")) {
            return sHour + ":" + sMinute + ":" + sSecond + "." + sHundredth;
        } else {
            return sMinute + ":" + sSecond + "." + sHundredth;
        }

    }

    /**
     * Reads hex digits of either case into an int. Example: "1a" gives 1 × 16 + 10 = 26, and ""
     * gives 0. A character that is not a hex digit adds -1, its indexOf result, and values past
     * 0x7FFFFFFF wrap around, so "FFFFFFFF" gives -1.
     */
    public int parseHex(String str) {

        str = str.toUpperCase();

        // Initializing result
        int result = 0;

        // Iterating through the
        // string from left to right
        for (int i = 0; i < str.length(); i++) {

            result = result * 16
                    + "0123456789ABCDEF"
                    .indexOf(str.charAt(i));
        }
        return result;
    }

    /**
     * Looks up every view from dividerView, which must already be set, and applies boldTypeface;
     * calling it earlier throws a NullPointerException.
     */
    public void initViews() {
        titleView = (TextView) dividerView.findViewById(R.id.textViewWorkoutSessionName);
        dateView = (TextView) dividerView.findViewById(R.id.textViewWorkoutDate);
        timeView = (TextView) dividerView.findViewById(R.id.textViewWorkoutSessionTime);
        emptyText = (TextView) dividerView.findViewById(R.id.textViewNoFramesAvailable);
        durationView = (TextView) dividerView.findViewById(R.id.textViewNoRunAvailable);

        titleView.setTypeface(boldTypeface);
        dateView.setTypeface(boldTypeface);
        timeView.setTypeface(boldTypeface);
        emptyText.setTypeface(boldTypeface);
        durationView.setTypeface(boldTypeface);


        filterSpinner = (Spinner) dividerView.findViewById(R.id.spinnerSelectChipsWorkoutDetails);

        sessionRecycler = (RecyclerView) dividerView.findViewById(R.id.recyclerViewLapDetails);
        // The lap list keeps this layout manager, whose scroll position updateViews saves and the
        // rebuilds restore.
        sessionLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        sessionRecycler.setLayoutManager(sessionLayoutManager);

        swipeRefreshLayout = (SwipeRefreshLayout) dividerView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(android.R.color.transparent));
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);

        chipIdTitle = (TextView) dividerView.findViewById(R.id.textViewChipIDTitle);
        counterTextView = (TextView) dividerView.findViewById(R.id.textViewSplitTimeTitle);
        distanceTitle = (TextView) dividerView.findViewById(R.id.textViewDistanceTitle);
        rateTextView = (TextView) dividerView.findViewById(R.id.textViewSpeedTitle);
        bestLapText = (TextView) dividerView.findViewById(R.id.textViewEffectiveTrainingTitle);
        hrValueTitle = (TextView) dividerView.findViewById(R.id.textViewHrValueTitle);
        averageLabel = (TextView) dividerView.findViewById(R.id.textViewHrMinValueTitle);
        averageTextView = (TextView) dividerView.findViewById(R.id.textViewHrAvgValueTitle);
        bestLabel = (TextView) dividerView.findViewById(R.id.textViewHrMaxValueTitle);

        deleteFramesIcon = (ImageView) dividerView.findViewById(R.id.imageViewDeleteFrames);
        deleteStudentFramesIcon = (ImageView) dividerView.findViewById(R.id.imageViewDeleteStudentFrames);
        imageViewWatchData = (ImageView) dividerView.findViewById(R.id.imageViewWatchData);
        sharedSessionIcon = (ImageView) dividerView.findViewById(R.id.imageViewSharedSessionByOthers);
        sharedStudentSessionIcon = (ImageView) dividerView.findViewById(R.id.imageViewSharedStudentSessionByOthers);
        chartIcon = (ImageView) dividerView.findViewById(R.id.imageViewFilterList);

        detailsHeader = (LinearLayout) dividerView.findViewById(R.id.linearLayoutWorkoutDetailsHeader);
        dataLayout = (RelativeLayout) dividerView.findViewById(R.id.relativeLayoutData);
        bottomLayout = (RelativeLayout) dividerView.findViewById(R.id.relativeLayoutRanking);
        footerLayout = (RelativeLayout) dividerView.findViewById(R.id.relativeLayoutChart);
        dataPanel = (View) dividerView.findViewById(R.id.viewData);
        contentView = (View) dividerView.findViewById(R.id.viewRanking);
        athleteHeaderView = (View) dividerView.findViewById(R.id.viewChart);

        textViewData = (TextView) dividerView.findViewById(R.id.textViewRanking);
        dataSection = (LinearLayout) dividerView.findViewById(R.id.linearLayoutData);
        chartLayout2 = (LinearLayout) dividerView.findViewById(R.id.linearLayoutRanking);
        athleteListLayout = (LinearLayout) dividerView.findViewById(R.id.linearLayoutChart);
        listLayout = (LinearLayout) dividerView.findViewById(R.id.linearLayoutStudentFrameData);
        actionLayout = (LinearLayout) dividerView.findViewById(R.id.linearLayoutStudentListData);


        frameRecycler = (RecyclerView) dividerView.findViewById(R.id.recyclerViewRuns);

        actionLayout2 = (LinearLayout) dividerView.findViewById(R.id.linearLayoutRankingHeaders);

        textViewRankingTimeHead = (TextView) dividerView.findViewById(R.id.textViewRankingLoopTitle);

        lapRecycler = (RecyclerView) dividerView.findViewById(R.id.recyclerViewWorkoutRankDetails);
        lapLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        lapRecycler.setLayoutManager(lapLayoutManager);

        athleteRecycler = (RecyclerView) dividerView.findViewById(R.id.recyclerViewStudentListData);
        frameLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        athleteRecycler.setLayoutManager(frameLayoutManager);

        athleteHeaderLayout = (LinearLayout) dividerView.findViewById(R.id.linearLayoutStudHeading);
        framesRecycler = (RecyclerView) dividerView.findViewById(R.id.recyclerViewViewStudentFrameData);
        framesLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        framesRecycler.setLayoutManager(framesLayoutManager);
        chartLayout = (LinearLayout) dividerView.findViewById(R.id.linearLayoutStudFrameHeading);
        altEmptyView = (TextView) dividerView.findViewById(R.id.textViewNoStudentFrameAvailable);

        fullScreenIcon = (ImageView) dividerView.findViewById(R.id.imageViewLive);
        chartView = dividerView.findViewById(R.id.chartView);
        chartImage = dividerView.findViewById(R.id.imageViewFilterChart);
        imageViewFullScreenChart = dividerView.findViewById(R.id.imageViewFullScreenChart);

        // true only sets the still-empty options, without reloading the view.
        drawChart(true);
        // Custom live sessions show the data and chart tabs and never the ranking; other sessions
        // hide the chart, and hide the ranking too when autoStartFlag is "true", compared
        // case-insensitively.
        if (isDemoMode) {
            dataLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            footerLayout.setVisibility(View.VISIBLE);
        } else {
            dataLayout.setVisibility(View.VISIBLE);
            if (autoStartFlag.equalsIgnoreCase("true")) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            footerLayout.setVisibility(View.GONE);
        }
        // The live icon blinks: alpha 1 to 0 over 200 ms, reversing forever.
        refreshAnimation = new AlphaAnimation(1, 0);
        refreshAnimation.setDuration(200);
        refreshAnimation.setInterpolator(new LinearInterpolator());
        refreshAnimation.setRepeatCount(Animation.INFINITE);
        refreshAnimation.setRepeatMode(Animation.REVERSE);

        ((TextView) dividerView.findViewById(R.id.textViewPosTitle)).setTypeface(boldTypeface);
        chipIdTitle.setTypeface(boldTypeface);
        ((TextView) dividerView.findViewById(R.id.textViewLapTimeTitle)).setTypeface(boldTypeface);
        counterTextView.setTypeface(boldTypeface);
        distanceTitle.setTypeface(boldTypeface);
        rateTextView.setTypeface(boldTypeface);
        ((TextView) dividerView.findViewById(R.id.textViewData)).setTypeface(boldTypeface);
        ((TextView) dividerView.findViewById(R.id.textViewRanking)).setTypeface(boldTypeface);
        ((TextView) dividerView.findViewById(R.id.textViewChart)).setTypeface(boldTypeface);
        ((TextView) dividerView.findViewById(R.id.textViewRankingPosTitle)).setTypeface(boldTypeface);
        ((TextView) dividerView.findViewById(R.id.textViewRankingIdInitialTitle)).setTypeface(boldTypeface);
        ((TextView) dividerView.findViewById(R.id.textRankingTotalTimeTitle)).setTypeface(boldTypeface);
        textViewRankingTimeHead.setTypeface(boldTypeface);
        bestLapText.setTypeface(boldTypeface);
        hrValueTitle.setTypeface(boldTypeface);
        averageLabel.setTypeface(boldTypeface);
        averageTextView.setTypeface(boldTypeface);
        bestLabel.setTypeface(boldTypeface);

        ((TextView) dividerView.findViewById(R.id.textViewAthleteTitleFrame)).setTypeface(boldTypeface);
        ((TextView) dividerView.findViewById(R.id.textViewAttemptTitleFrame)).setTypeface(boldTypeface);
        ((TextView) dividerView.findViewById(R.id.textViewNameTitleFrame)).setTypeface(boldTypeface);
        ((TextView) dividerView.findViewById(R.id.textViewLapTitleFrame)).setTypeface(boldTypeface);
        ((TextView) dividerView.findViewById(R.id.textViewAthleteTitle)).setTypeface(boldTypeface);
        ((TextView) dividerView.findViewById(R.id.textViewNameTitle)).setTypeface(boldTypeface);

        // These views go to onClick, the spinner to onItemSelected.
        rateTextView.setOnClickListener(this);
        deleteFramesIcon.setOnClickListener(this);
        deleteStudentFramesIcon.setOnClickListener(this);
        sharedSessionIcon.setOnClickListener(this);
        sharedStudentSessionIcon.setOnClickListener(this);
        dataLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        footerLayout.setOnClickListener(this);
        chartImage.setOnClickListener(this);
        imageViewFullScreenChart.setOnClickListener(this);
        chartIcon.setOnClickListener(this);
        filterSpinner.setOnItemSelectedListener(this);

        // Pull to refresh reloads a session that is not live. A live session is refreshed by its
        // timers, so the spinner just stops. workout must already be loaded.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (workout.getLive().equalsIgnoreCase("no")) {
                    lapRecords = new ArrayList<>();
                    canCallApi = true;
                    refreshSessionData();
                }else
                {
                    if(swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
                    {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });

    }

    /**
     * Request codes: 1 language and filterEnabled, 2 and 4 reload, 3 session change, 5 end of loading,
     * 100 start scan, 101 start export.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 reapplies the stored language first and then takes the filter back from the
        // full-screen chart.
        switch (requestCode) {
            case 1:
                Locale myLocale = new Locale(preferences.getString("language", "en"));
                Locale.setDefault(myLocale);
                Resources res = getResources();
                Configuration config = res.getConfiguration();
                config.setLocale(myLocale);
                res.updateConfiguration(config, res.getDisplayMetrics());
                if (resultCode == RESULT_OK) {
                    // filterEnabled extras are read from the activity's stored intent
                    filterEnabled = data.getBooleanExtra("filter", false);
                    filterChanged = data.getBooleanExtra("filterChange", false);
                    if (filterEnabled) {
                        chartImage.setImageResource(R.mipmap.icn_filter_chart);
                        chartIcon.setImageResource(R.mipmap.icn_filter_chart);
                    } else {
                        chartImage.setImageResource(R.mipmap.icn_unfilter_chart);
                        chartIcon.setImageResource(R.mipmap.icn_unfilter_chart);
                    }
                    // Redraw only when the filterEnabled actually changed, then clear the flag so one
                    // change causes exactly one redraw.
                    if (filterChanged) {
                        drawChart(false);
                        filterChanged = false;
                    }
                }
                break;
            case 2:
                // A cancelled result leaves the current data untouched and shows no progress
                // loadingDialog.
                if (resultCode != RESULT_OK) {
                    break;
                }
                // The loadingDialog cannot be cancelled, so the user waits until the refresh dismisses
                // it.
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setCancelable(false);
                loadingDialog.setMessage(getResources().getString(R.string.loading));
                loadingDialog.setIndeterminate(false);
                loadingDialog.show();

                lapRecords = new ArrayList<>();
                canCallApi = true;
                refreshSessionData();
                break;
            // Back from LiveActivityNew: the returned intent may carry a new session id and
            // locality flags. For relay and fxchipBLE the runs are fetched again, then the whole
            // session is reloaded with new decoders.
            case 3:
                if (data != null) {
                    sessionId = data.getStringExtra("session_id");
                    isLocal = data.getExtras().getBoolean("is_local");
                    isSessionLocal = data.getExtras().getBoolean("is_session_local");
                }
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setCancelable(false);
                loadingDialog.setMessage(getResources().getString(R.string.loading));
                loadingDialog.setIndeterminate(false);
                loadingDialog.show();
                // Live runs are refetched before the refresh only when filterValue is not "18";
                // with network and online mode they come from fetchRun, otherwise from
                // loadSegments.
                if ((isLiveMode || isCustomMode)&&!filterValue.equalsIgnoreCase("18")){
                    if (NetworkUtils.isNetworkAvailable(WorkoutDetailsActivity.this)&& AppConfig.serverAvailable){
                        fetchRun();
                    }else {
                        loadSegments();
                    }
                }
                // Before the reload: empty laps, loads allowed, autoRefreshEnabled cleared, new
                // decoders on the next load, and dataLoaded cleared.
                lapRecords = new ArrayList<>();
                canCallApi = true;
                autoRefreshEnabled = false;
                firstLoad3 = true;
                dataLoaded = false;
                refreshSessionData();
                break;
            // Back from sharing with a result: reload.
            case 4:
                if (resultCode == RESULT_OK) {
                    loadingDialog = new ProgressDialog(this);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setMessage(getResources().getString(R.string.loading));
                    loadingDialog.setIndeterminate(false);
                    loadingDialog.show();

                    lapRecords = new ArrayList<>();
                    canCallApi = true;
                    refreshSessionData();
                }
                break;
            // The full-screen view has closed. onPause may cancel the timers again, and
            // updateViews stops sending it laps.
            case 5:
                isLoading = false;
                break;
            case 100:
                if (resultCode == RESULT_OK) {
                    startBleScan();
                }
                break;

            // Permission result for the chip export; a refusal dismisses the connect progress.
            case 101:
                if (resultCode != RESULT_OK) {
                    if (progressDialog2 != null && progressDialog2.isShowing()) {
                        progressDialog2.dismiss();
                    }
                    break;
                }
                // A new buffer and name for this export.
                exportBuffer = new StringBuilder();
                exportFileName = "";
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat format1 = new SimpleDateFormat("ddMMyyyy");
                SimpleDateFormat format2 = new SimpleDateFormat("HHmmss");
                String date = format1.format(calendar.getTime());
                String time = format2.format(calendar.getTime());
                // The export athleteName joins sessionId and athleteName, e.g. session "abc" and athleteName "Run" give
                // "abc_Run.txt".
                exportFileName = sessionId + "_" + athleteName + ".txt";

                // The file lives under the app's external downloads folder, in app athleteName /
                // FxSwimData / sessionId.
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId + File.separator + exportFileName);
                // An earlier export with the same athleteName is deleted so the header below starts a new
                // file.
                if (file.exists()) {
                    file.delete();
                }
                String header = "Header Start" + "\n";
                header += athleteName + "; " + date + "; " + time + "\nHeader End\n\n";
                // The header is written before connecting, so it starts the file. The date
                // "ddMMyyyy" and time "HHmmss" are the device's current local time.
                writeToFile(exportFileName, header);
                // The connection starts here.
                setupGattCallbacks();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Frames cannot be deleted while a training is running.
            case R.id.imageViewDeleteFrames:
                if (workout.getLive().equalsIgnoreCase("no")) {
                    showDeleteDialog2();
                } else {
                    Toast.makeText(this, getString(R.string.training_already_running), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imageViewDeleteStudentFrames:
                if (workout.getLive().equalsIgnoreCase("no")) {
                    showDeleteDialog2();
                } else {
                    Toast.makeText(this, getString(R.string.training_already_running), Toast.LENGTH_LONG).show();
                }
                break;
            // The chart filter icon toggles filterEnabled and redraws at once.
            case R.id.imageViewFilterChart:
                if (filterEnabled) {
                    filterEnabled = false;
                    chartImage.setImageResource(R.mipmap.icn_unfilter_chart);
                } else {
                    filterEnabled = true;
                    chartImage.setImageResource(R.mipmap.icn_filter_chart);
                }
                drawChart(false);
                if (currentAdapter != null)
                    currentAdapter.notifyDataSetChanged();
                break;
            // The list filter icon toggles the same flag but only marks filterChanged, so the
            // chart is rebuilt the next time its tab opens.
            case R.id.imageViewFilterList:
                if (filterEnabled) {
                    filterEnabled = false;
                    chartIcon.setImageResource(R.mipmap.icn_unfilter_chart);
                } else {
                    filterEnabled = true;
                    chartIcon.setImageResource(R.mipmap.icn_filter_chart);
                }
                filterChanged = true;
                if (currentAdapter != null)
                    currentAdapter.notifyDataSetChanged();
                break;
            // The full-screen chart receives the data pieces and the filter; result code 1 brings
            // the filter back.
            case R.id.imageViewFullScreenChart:
                Intent chartIntent = new Intent(this, ChartFullScreenActivity.class);
                chartIntent.putExtra("frames", athleteNames);
                chartIntent.putExtra("filter", filterEnabled);
                startActivityForResult(chartIntent, REQUEST_FILTER_CHART);
                break;
            case R.id.imageViewSharedSessionByOthers:
                Toast.makeText(this, getString(R.string.shared_by) + " \"" + workout.getUsername() + "\"", Toast.LENGTH_SHORT).show();
                break;
            case R.id.imageViewSharedStudentSessionByOthers:
                Toast.makeText(this, getString(R.string.shared_by) + " \"" + workout.getUsername() + "\"", Toast.LENGTH_SHORT).show();
                break;
            // Chart tab: reapplies the language, then charts the file of the chip chosen in the
            // spinner.
            case R.id.relativeLayoutChart:
                String language = preferences.getString("language", "en");
                Locale locale = new Locale(language);
                Locale.setDefault(locale);

                Resources appResources = getResources();
                Configuration config = appResources.getConfiguration();

                config.setLocale(locale);
                appResources.updateConfiguration(config, appResources.getDisplayMetrics());
                chartVisible = true;
                if (filterEnabled) {
                    chartImage.setImageResource(R.mipmap.icn_filter_chart);
                } else {
                    chartImage.setImageResource(R.mipmap.icn_unfilter_chart);
                }
                if (connectedDevices != null && connectedDevices.size() != 0) {
                    File directory = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId);
                    // The spinner position is used as an index into connectedDevices, so the spinner's
                    // items must stay in the same order as connectedDevices.
                    File fileOut = new File(directory.getAbsolutePath(), sessionId + "_" + connectedDevices.get(filterSpinner.getSelectedItemPosition()).getChipId() + ".txt");

                    if (fileOut.exists()) {
                        // chart already built for this selection and filter
                        if (currentLapIndex == selectedIndex && !filterChanged) {
                            dataPanel.setVisibility(View.GONE);
                            contentView.setVisibility(View.GONE);
                            athleteHeaderView.setVisibility(View.VISIBLE);
                            dataSection.setVisibility(View.GONE);
                            listLayout.setVisibility(View.GONE);
                            actionLayout.setVisibility(View.GONE);
                            chartLayout2.setVisibility(View.GONE);
                            athleteListLayout.setVisibility(View.VISIBLE);
                            break;
                        }
                        // A new selection or a changed filter rebuilds the chart.
                        filterChanged = false;
                        currentLapIndex = selectedIndex;
                        // Called on the UI thread, this runs at once, so the progress shows before
                        // the file is read; drawChart dismisses it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog = new ProgressDialog(WorkoutDetailsActivity.this);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage(getResources().getString(R.string.loading));
                                progressDialog.setIndeterminate(false);
                                progressDialog.show();
                            }
                        });

                        // the line after each "Data Start" marker holds the recorded data
                        StringBuilder text = new StringBuilder();
                        // A read error keeps whatever text was read so far.
                        try (BufferedReader br = new BufferedReader(new FileReader(fileOut))) {
                            String mainLine;
                            while ((mainLine = br.readLine()) != null) {
                                if (mainLine.toString().trim().equalsIgnoreCase("Data Start")) {
                                    String dataLine = br.readLine();
                                    text.append(dataLine);
                                }
                            }
                        } catch (IOException e) {
                        }

                        dataPanel.setVisibility(View.GONE);
                        contentView.setVisibility(View.GONE);
                        athleteHeaderView.setVisibility(View.VISIBLE);
                        dataSection.setVisibility(View.GONE);
                        listLayout.setVisibility(View.GONE);
                        actionLayout.setVisibility(View.GONE);
                        chartLayout2.setVisibility(View.GONE);
                        athleteListLayout.setVisibility(View.VISIBLE);

                        // The old chart is hidden and the four chart lists are emptied before
                        // buildHeartRateCharts appends to them.
                        chartView.setVisibility(View.GONE);
                        chartPoints = new ArrayList();
                        chartSeries = new ArrayList();
                        chartLabels = new ArrayList();
                        chartSeriesW = new ArrayList();
                        buildHeartRateCharts(text.toString());
                    } else {
                        Toast.makeText(this, getString(R.string.chart_not_available), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.chart_not_available), Toast.LENGTH_SHORT).show();
                }
                break;
            // Data tab: sport "18" shows the roster frame list, other sports the lap list.
            case R.id.relativeLayoutData:
                chartVisible = false;
                dataPanel.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                athleteHeaderView.setVisibility(View.GONE);
                if (!workout.getSportId().equalsIgnoreCase("18")) {
                    dataSection.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                } else {
                    dataSection.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                }
                actionLayout.setVisibility(View.GONE);
                chartLayout2.setVisibility(View.GONE);
                athleteListLayout.setVisibility(View.GONE);
                if (filterEnabled) {
                    chartIcon.setImageResource(R.mipmap.icn_filter_chart);
                } else {
                    chartIcon.setImageResource(R.mipmap.icn_unfilter_chart);
                }
                break;
            // Ranking tab: the run ranking, or the roster list for sport "18".
            case R.id.relativeLayoutRanking:
                dataPanel.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                athleteHeaderView.setVisibility(View.GONE);
                dataSection.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                if (!workout.getSportId().equalsIgnoreCase("18")) {
                    chartLayout2.setVisibility(View.VISIBLE);
                } else {
                    actionLayout.setVisibility(View.VISIBLE);
                }
                athleteListLayout.setVisibility(View.GONE);
                break;
            // With meters the speed title toggles between m/s and km/h; with yards it only
            // refreshes the list.
            case R.id.textViewSpeedTitle:
                if (useMeters) {
                    if (isFirstLoad) {
                        rateTextView.setText(getString(R.string.speed_list_title_km));
                        isFirstLoad = false;
                        isKmPerHour = true;
                    } else if (isKmPerHour) {
                        rateTextView.setText(getString(R.string.speed_list_title_meter));
                        isFirstLoad = true;
                        isKmPerHour = false;
                    }
                }
                if (currentAdapter != null)
                    currentAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * The layout is inflated into mainContent before initViews looks up its views, and settings,
     * extras and mode flags are read before reloadData builds the views that use them. The data
     * load itself starts in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityHelper = new ApiClient(this);
        dividerView = getLayoutInflater().inflate(R.layout.activity_workout_details, mainContent);

        // The user's time format and full-screen mode are loaded from the stored settings before
        // any API call (the language is already in preferences). A missing user_id looks up the ""
        // user.
        AppConfig.timeFormat = database.getUserSettings(preferences.getString("user_id", "")).getTimeFormat();
        AppConfig.fullScreenLive = database.getUserSettings(preferences.getString("user_id", "")).getFullScreenLive();

        // Missing string extras come back as null. autoStartFlag, imei and dateFilter are later
        // compared with equalsIgnoreCase in onCreateOptionsMenu.
        sessionId = getIntent().getStringExtra("session_id");
        filterValue = getIntent().getStringExtra("sport_id");
        imei = getIntent().getStringExtra("imei");
        isLocal = getIntent().getBooleanExtra("is_local", false);
        autoStartFlag = getIntent().getStringExtra("isWatch");
        isSessionLocal = getIntent().getBooleanExtra("is_Session_Local", false);
        dateFilter = getIntent().getStringExtra("session_owner");

        // The launching intent must carry deviceType. An unrecognised value leaves isLiveMode,
        // isCustomMode and isDemoMode all false.
        if (getIntent().getStringExtra("deviceType").equalsIgnoreCase("relay")) {
            isLiveMode = true;
            isCustomMode = false;
            isDemoMode = false;
        } else if (getIntent().getStringExtra("deviceType").equalsIgnoreCase("fxchipBLE")) {
            isCustomMode = true;
            isLiveMode = false;
            isDemoMode = false;
        } else if (getIntent().getStringExtra("deviceType").equalsIgnoreCase("fxSwim")) {
            isDemoMode = true;
            isLiveMode = false;
            isCustomMode = false;
        }

        if (getIntent().hasExtra("s3_path"))
            deviceList = (ArrayList<GroupMember2>) getIntent().getSerializableExtra("s3_path");

        // The loading dialog stays up until the first result is shown.
        loadingDialog = new ProgressDialog(WorkoutDetailsActivity.this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getResources().getString(R.string.loading));
        loadingDialog.setIndeterminate(false);
        loadingDialog.show();

        // Each start list gets its children; start-list ids must parse as integers.
        segmentList = database.getRootStartListEntries(preferences.getString("user_id", ""));
        int segmentListSize = segmentList.size();
        for (int j = 0; j < segmentListSize; j++) {
            segmentList.get(j).setChildren(database.getStartListChildren(Integer.parseInt(segmentList.get(j).getStartListId())));
        }

        equipmentList = database.getWorkouts(preferences.getString("user_id", ""));
        String getDistance = database.getUserSettings(preferences.getString("user_id", "")).getDistance();
        String getSpeed = database.getUserSettings(preferences.getString("user_id", "")).getSpeed();
        // Units come from the stored settings: "m" with "m/s" or "km/h", or "yd". Missing values
        // keep the field defaults, meters and m/s.
        if (getDistance != null && getDistance.equalsIgnoreCase("m")) {
            useMeters = true;
            if (getSpeed != null && getSpeed.equalsIgnoreCase("m/s")) {
                isFirstLoad = true;
                isKmPerHour = false;
            } else if (getSpeed != null && getSpeed.equalsIgnoreCase("km/h")) {
                isFirstLoad = false;
                isKmPerHour = true;
            }
        } else if (getDistance != null && getDistance.equalsIgnoreCase("yd")) {
            useMeters = false;
        }
        // Fresh settings are requested when online; the reply (208) may change the units.
        if (NetworkUtils.isNetworkAvailable(WorkoutDetailsActivity.this))
            fetchSettings();

        setCustomRegularFont(dividerView);

        reloadData();
    }

    /**
     * The menu items depend on the loaded session, and onResult rebuilds the menu once it arrives.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        deleteMenuItem = menu.findItem(R.id.delete);
        editMenuItem = menu.findItem(R.id.edit);
        startTrainingMenuItem = menu.findItem(R.id.start_training);
        shareMenuItem = menu.findItem(R.id.share);
        downloadMenuItem = menu.findItem(R.id.download);
        maximizeMenuItem = menu.findItem(R.id.maximize);

        // Maximize shows only for live sessions not of sport "18".
        if (workout != null && !workout.getSportId().equalsIgnoreCase("18") && workout.getLive().equalsIgnoreCase("yes"))
            maximizeMenuItem.setVisible(true);
        else
            maximizeMenuItem.setVisible(false);

        // A received session cannot be deleted, edited, shared or started.
        if (dateFilter.equalsIgnoreCase("received")) {
            deleteMenuItem.setVisible(false);
            editMenuItem.setVisible(false);
            startTrainingMenuItem.setVisible(false);
            shareMenuItem.setVisible(false);
        } else {
            deleteMenuItem.setVisible(true);
            editMenuItem.setVisible(true);
            // Share and start training show only for sessions that are not watch sessions and have
            // no IMEI.
            if (!autoStartFlag.equalsIgnoreCase("true") && imei.equalsIgnoreCase("")) {
                shareMenuItem.setVisible(true);
                startTrainingMenuItem.setVisible(true);
            } else {
                startTrainingMenuItem.setVisible(false);
                shareMenuItem.setVisible(false);
            }
            // Download shows only for fxSwim sessions.
            if (isDemoMode)
                downloadMenuItem.setVisible(true);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both timers are cancelled so no refresh or polling runs after the screen is gone. The
        // flags below go back to their field defaults.
        if (refreshTimer != null)
            refreshTimer.cancel();
        if (pollTimer != null)
            pollTimer.cancel();
        isLocal = false;
        isSessionLocal = false;
        isLiveMode = false;
        isCustomMode = false;
        isDemoMode = false;
        filterEnabled = true;
        filterChanged = false;
        autoRefreshEnabled = true;
    }

    /**
     * Builds the lap list of the chip at position. It is synchronized with the decode worker, so
     * lapRecords cannot change while the list is built.
     */
    @Override
    public synchronized void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        final DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "UK"));
        format.applyPattern("#.##");

        selectedIndex = position;
        if (!firstLoad) {
            pendingId = -1;
            scrollPosition = 0;
            scrollOffset = 0;
        } else {
            firstLoad = false;
        }

        // fxSwim: a chip with a downloaded file shows that file through showWorkoutData, unless
        // dataLoaded is set. Other chips show their decoded laps and a summary row with both
        // totals and, when there is a distance, the distance sum.
        if (isDemoMode) {
            // The list adapter's items must be WorkoutDetailsSpinnerModel objects, and positions must match the
            // spinner.
            WorkoutDetailsSpinnerModel runRecord = (WorkoutDetailsSpinnerModel) adapter.getItem(position);
            if (runRecord.isDownloadFromChip()) {
                File directory = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId);
                File fileOut = new File(directory.getAbsolutePath(), sessionId + "_" + runRecord.getChipId().trim() + ".txt");

                // Only the lines after "Data Start" are joined, one for each download the file
                // holds.
                if (fileOut.exists()) {
                    StringBuilder text = new StringBuilder();
                    String mainLine;
                    try (BufferedReader br = new BufferedReader(new FileReader(fileOut))) {
                        while ((mainLine = br.readLine()) != null) {
                            if (mainLine.toString().trim().equalsIgnoreCase("Data Start")) {
                                String dataLine = br.readLine();
                                text.append(dataLine);
                            }
                        }
                    } catch (IOException e) {
                    }

                    if (!dataLoaded) {
                        lastSelectedIndex = position;
                        showWorkoutData(text.toString());
                    }
                } else {
                    // When the file is missing on disk, the chip is shown like one without a file.
                    ArrayList<SessionDetails> lapList = buildLapList(runRecord);

                    SessionDetails tempRecord = new SessionDetails();
                    tempRecord.setFlagC(true);
                    tempRecord.setSubtitle(formatTotalTime(lapList));
                    tempRecord.setLocation(formatGroupTime(runRecord));
                    if (hasDeviceInfo) {
                        if (useMeters) {
                            tempRecord.setSummary(String.valueOf(format.format(sumSegmentTime(runRecord))));
                        } else {
                            tempRecord.setType(String.valueOf(format.format(sumSegmentTime(runRecord))));
                        }
                    }

                    lapList.add(tempRecord);

                    chipIdTitle.setVisibility(View.VISIBLE);
                    bestLapText.setVisibility(View.GONE);
                    hrValueTitle.setVisibility(View.VISIBLE);
                    if (hasDeviceInfo) {
                        distanceTitle.setVisibility(View.VISIBLE);
                        if (useMeters) {
                            distanceTitle.setText(getString(R.string.distance_title_short_meter));
                        } else {
                            distanceTitle.setText(getString(R.string.distance_title_short_yard));
                        }
                    } else {
                        distanceTitle.setVisibility(View.GONE);
                    }
                    averageLabel.setVisibility(View.GONE);
                    bestLabel.setVisibility(View.GONE);
                    averageTextView.setVisibility(View.GONE);
                    chartIcon.setVisibility(View.GONE);
                    if (lapList.size() > 0) {
                        currentAdapter = new HeaderAdapter(this, lapList, false);
                        sessionRecycler.setAdapter(currentAdapter);
                        sessionRecycler.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        detailsHeader.setVisibility(View.VISIBLE);
                        lapRecycler.setVisibility(View.VISIBLE);
                        durationView.setVisibility(View.GONE);
                        sessionLayoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
                    }
                }
            } else {
                ArrayList<SessionDetails> lapList = buildLapList(runRecord);

                SessionDetails tempRecord = new SessionDetails();
                tempRecord.setFlagC(true);
                tempRecord.setSubtitle(formatTotalTime(lapList));
                tempRecord.setLocation(formatGroupTime(runRecord));
                if (hasDeviceInfo) {
                    if (useMeters) {
                        tempRecord.setSummary(String.valueOf(format.format(sumSegmentTime(runRecord))));
                    } else {
                        tempRecord.setType(String.valueOf(format.format(sumSegmentTime(runRecord))));
                    }
                }

                lapList.add(tempRecord);

                chipIdTitle.setVisibility(View.VISIBLE);
                bestLapText.setVisibility(View.GONE);
                hrValueTitle.setVisibility(View.VISIBLE);
                if (hasDeviceInfo) {
                    distanceTitle.setVisibility(View.VISIBLE);
                    if (useMeters) {
                        distanceTitle.setText(getString(R.string.distance_title_short_meter));
                    } else {
                        distanceTitle.setText(getString(R.string.distance_title_short_yard));
                    }
                } else {
                    distanceTitle.setVisibility(View.GONE);
                }
                averageLabel.setVisibility(View.GONE);
                bestLabel.setVisibility(View.GONE);
                averageTextView.setVisibility(View.GONE);
                chartIcon.setVisibility(View.GONE);
                if (lapList.size() > 0) {
                    currentAdapter = new HeaderAdapter(this, lapList, false);
                    sessionRecycler.setAdapter(currentAdapter);
                    sessionRecycler.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    detailsHeader.setVisibility(View.VISIBLE);
                    lapRecycler.setVisibility(View.VISIBLE);
                    durationView.setVisibility(View.GONE);
                    sessionLayoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
                }

                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        } else {
            // stays null when the selected record has no laps; the current adapter is then kept
            HeaderAdapter selectedAdapter;
            // Relay and fxchipBLE: with several chips, position 0 is "overall" and shows every lap
            // sorted by order. Other positions show one chip's laps, with a summary row only when
            // a distance is set.
            if (connectedDevices.size() > 1) {
                if (position == 0) {
                    Collections.sort(lapRecords, new Comparator<SessionDetails>() {
                        @Override
                        public int compare(SessionDetails first, SessionDetails second) {
                            return Integer.valueOf(first.getOrder()).compareTo(Integer.valueOf(second.getOrder()));
                        }
                    });
                    selectedAdapter = new HeaderAdapter(this, lapRecords, false);
                } else {
                    WorkoutDetailsSpinnerModel runRecord = (WorkoutDetailsSpinnerModel) adapter.getItem(position);
                    ArrayList<SessionDetails> lapList = buildLapList(runRecord);
                    if (lapList.size() > 0) {
                        if (hasDeviceInfo) {
                            SessionDetails tempRecord = new SessionDetails();
                            tempRecord.setFlagC(true);
                            tempRecord.setSubtitle(formatGroupTime(runRecord));
                            if (useMeters) {
                                tempRecord.setSummary(String.valueOf(format.format(sumSegmentTime(runRecord))));
                            } else {
                                tempRecord.setType(String.valueOf(format.format(sumSegmentTime(runRecord))));
                            }
                            lapList.add(tempRecord);
                        }
                        selectedAdapter = new HeaderAdapter(this, lapList, false);
                    } else {
                        selectedAdapter = null;
                    }
                }
            } else {
                WorkoutDetailsSpinnerModel runRecord = (WorkoutDetailsSpinnerModel) adapter.getItem(position);
                ArrayList<SessionDetails> lapList = buildLapList(runRecord);
                if (lapList.size() > 0) {
                    if (hasDeviceInfo) {
                        SessionDetails tempRecord = new SessionDetails();
                        tempRecord.setFlagC(true);
                        tempRecord.setSubtitle(formatGroupTime(runRecord));
                        if (useMeters) {
                            tempRecord.setSummary(String.valueOf(format.format(sumSegmentTime(runRecord))));
                        } else {
                            tempRecord.setType(String.valueOf(format.format(sumSegmentTime(runRecord))));
                        }
                        lapList.add(tempRecord);
                    }
                    selectedAdapter = new HeaderAdapter(this, lapList, false);
                } else {
                    selectedAdapter = null;
                }
            }

            // An empty list keeps the adapter already shown.
            if (selectedAdapter != null) {
                currentAdapter = selectedAdapter;
                sessionRecycler.setAdapter(selectedAdapter);
                sessionRecycler.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                detailsHeader.setVisibility(View.VISIBLE);
                lapRecycler.setVisibility(View.VISIBLE);
                durationView.setVisibility(View.GONE);
                sessionLayoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
            }

            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
        NetworkUtils.log("Data Load", "After Calculation");
        // Lets the next refresh start.
        canCallApi = true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Menu actions, synchronized with the decode worker.
     */
    @Override
    public synchronized boolean onOptionsItemSelected(MenuItem item) {


        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.icon:
                finish();
                return true;
            // Start training. isButtonCalledAlready ignores a second tap until onResume, and the
            // frames are cleared from workout before it is passed on. A running session shows a
            // toast and frees the button again. fxSwim sessions that already have laps ask to
            // replace them first.
            case R.id.start_training:
                //start training
                Toast toast;
                if (!workout.getSportId().equalsIgnoreCase("18")) {
                    if (isButtonCalledAlready) {
                        return true;
                    }
                    isButtonCalledAlready = true;
                    if (workout == null || workout.getLive() == null) {
                        return true;
                    }
                    workout.setFrame(new ArrayList<>());
                    if (workout.getLive().equalsIgnoreCase("no")) {
                        if (isDemoMode && (currentLaps.size() > 0 || lapRecords.size() > 0)) {
                            showReplaceDialog();
                            return true;
                        }
                        loginIntent = new Intent(this, LiveActivityNew.class);
                        loginIntent.putExtra("workout_details", workout);
                        // The frame count sent is the server count plus the locally stored frames,
                        // e.g. "12" from the server and 3 local frames gives "15". Both the frame
                        // count and sessionId must parse as integers, or parseInt throws
                        // NumberFormatException.
                        loginIntent.putExtra("frame_count", (String.valueOf(Integer.parseInt(workout.getFrameCount()) + database.getFramesForSession(Integer.parseInt(sessionId)).size())));
                        NetworkUtils.log("Duplicate Server Count", "" + Integer.parseInt(workout.getFrameCount()));
                        NetworkUtils.log("Duplicate Local Count", "" + database.getFramesForSession(Integer.parseInt(sessionId)).size());
                        loginIntent.putExtra("deviceType", workout.getBleDeviceType());
                        startActivityForResult(loginIntent, 3);
                        return true;
                    }
                    isButtonCalledAlready = false;
                    toast = Toast.makeText(this, getString(R.string.training_already_running), Toast.LENGTH_LONG);
                } else if (workout.getRosterList() != null && workout.getRosterList().getList().size() > 0 || workout.getRosterEntries().size() > 0) {
                    if (isButtonCalledAlready) {
                        return true;
                    }
                    isButtonCalledAlready = true;
                    if (workout == null || workout.getLive() == null) {
                        return true;
                    }
                    workout.setFrame(new ArrayList<>());
                    if (workout.getLive().equalsIgnoreCase("no")) {
                        if (isDemoMode && (currentLaps.size() > 0 || lapRecords.size() > 0)) {
                            showReplaceDialog();
                            return true;
                        }
                        loginIntent = new Intent(this, LiveActivityNew.class);
                        loginIntent.putExtra("workout_details", workout);
                        loginIntent.putExtra("frame_count", (String.valueOf(Integer.parseInt(workout.getFrameCount()) + database.getFramesForSession(Integer.parseInt(sessionId)).size())));
                        loginIntent.putExtra("deviceType", workout.getBleDeviceType());
                        startActivityForResult(loginIntent, 3);
                        return true;
                    }
                    isButtonCalledAlready = false;
                    toast = Toast.makeText(this, getString(R.string.training_already_running), Toast.LENGTH_LONG);
                } else {
                    toast = Toast.makeText(this, getString(R.string.start_training_msg), Toast.LENGTH_SHORT);
                }
                toast.show();
                break;

            // Download: a new scan list, and isUpdating is set so that onResume skips downloads.
            // The permissions (100) then lead to the scan.
            case R.id.download:

                if (workout != null && workout.getLive() != null) {
                    if (workout.getLive().equalsIgnoreCase("no")) {
                        receivedChunkCount = 0;
                        scanResults = new ArrayList<>();
                        isUpdating = true;
                        isDownloadStarted = true;
                        requestBlePermissions();
                    } else {
                        Toast.makeText(this, getString(R.string.training_already_running), Toast.LENGTH_LONG).show();
                    }
                }

                break;

            // Sessions created on the device cannot be shared. Otherwise the sharing screen opens
            // with the current users and groups as request 4.
            case R.id.share:

                if (isSessionLocal) {
                    Toast.makeText(this, getString(R.string.cant_share_local_created_session), Toast.LENGTH_LONG).show();
                } else {
                    loginIntent = new Intent(this, ShareMemberOrGroupListActivity.class);
                    loginIntent.putExtra("session_id", sessionId);
                    loginIntent.putExtra("shared_user_id", workout.getSharedWith().getUsers());
                    loginIntent.putExtra("shared_group_id", workout.getSharedWith().getGroup());
                    startActivityForResult(loginIntent, 4);
                }

                break;

            // Edit opens the session editor without frames, as request 2.
            case R.id.edit:
                if (workout != null && workout.getLive() != null) {
                    if (workout.getLive().equalsIgnoreCase("no")) {
                        workout.setFrame(new ArrayList<>());
                        loginIntent = new Intent(this, CreateNewSessionActivity.class);
                        loginIntent.putExtra("isEdit", true);
                        loginIntent.putExtra("workout_details", workout);
                        startActivityForResult(loginIntent, 2);
                    } else {
                        Toast.makeText(this, getString(R.string.training_already_running), Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.delete:
                if (workout != null && workout.getLive() != null) {
                    if (workout.getLive().equalsIgnoreCase("no")) {
                        showDeleteDialog();
                    } else {
                        Toast.makeText(this, getString(R.string.training_already_running), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Maximize sets isLoading, which keeps the timers through onPause and makes
            // updateViews send new laps to the full-screen view. The laps are reversed and at most
            // four are passed: six laps L1 to L6 give L6, L5, L4, L3.
            case R.id.maximize:
                if (!workout.getSportId().equalsIgnoreCase("18")) {
                    isLoading = true;
                    if (isLiveMode || isCustomMode) {
                        // The laps are copied before being reversed, so lapRecords keeps its own
                        // order.
                        ArrayList<SessionDetails> fullScreenList = new ArrayList<>();
                        fullScreenList.addAll(lapRecords);
                        Collections.reverse(fullScreenList);
                        loginIntent = new Intent(this, FullScreenForFxChipActivity.class);
                        loginIntent.putExtra("isDistanceSelected", workout.getDistance() != null && workout.getDistance().getDistance() != null && !workout.getDistance().getDistance().equalsIgnoreCase(""));
                        loginIntent.putExtra("isDistanceShowInMeter", useMeters);
                        loginIntent.putExtra("isMeterPerSec", isFirstLoad);

                        // Five or more laps are cut to four; four or fewer pass whole.
                        if (fullScreenList.size() >= 5) {
                            fullScreenList = new ArrayList<>(fullScreenList.subList(0, 4));
                        }

                        loginIntent.putExtra("listFrameLive", fullScreenList);
                    } else if (isDemoMode) {
                        ArrayList<SessionDetails> fullScreenList = new ArrayList<>();
                        fullScreenList.addAll(allLaps);
                        Collections.reverse(fullScreenList);
                        loginIntent = new Intent(this, WorkoutFullScreenForFxSwimActivity.class);
                        loginIntent.putExtra("isDistanceSelected", workout.getDistance() != null && workout.getDistance().getDistance() != null && !workout.getDistance().getDistance().equalsIgnoreCase(""));
                        loginIntent.putExtra("isDistanceMeter", useMeters);

                        if (fullScreenList.size() >= 5) {
                            fullScreenList = new ArrayList<>(fullScreenList.subList(0, 4));
                        }

                        loginIntent.putExtra("listFramePacket", fullScreenList);
                    }

                    startActivityForResult(loginIntent, 5);
                }
                break;


            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Timers keep running while the full-screen view is open
        if (!isLoading) {
            if (pollTimer != null) pollTimer.cancel();
            if (refreshTimer != null) refreshTimer.cancel();
            // Timers are nulled so onResume can see that they need restarting.
            pollTimer = null;
            refreshTimer = null;
            // The spinner goes back to its first entry at the next updateViews.
            selectedIndex = 0;
        }
    }

    /**
     * Frees start training again, starts fxSwim downloads unless a chip download has begun, and
     * reapplies the language. It then does the full load on the first resume, or restarts the live
     * timers on later ones.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isButtonCalledAlready = false;
        if (!isUpdating) {
            if (isDemoMode) {
                // Same download handling as populateWorkoutDetails, using the paths from the
                // launching intent.
                if (deviceList.size() > 0) {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        for (int i = 0; i < deviceList.size(); i++) {
                            if (autoRefreshEnabled) {
                                NetworkUtils.log("Download File", "Call");
                                new AsyncSwimFetch(this, deviceList.get(i).getPath(), sessionId, (i == deviceList.size() - 1)).execute();
                            }
                        }
                    } else autoRefreshEnabled = false;
                } else {
                    File folder = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId);
                    if (folder.exists() && folder.isDirectory()) {
                        String[] children = folder.list();
                        for (int j = 0; j < children.length; j++) {
                            new File(folder, children[j]).delete();
                        }
                    }
                    autoRefreshEnabled = false;
                }
            } else autoRefreshEnabled = false;

        }

        Locale locale = new Locale(preferences.getString("language", "en"));
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());


        // Data is loaded only on the first resume. firstFrameLoad is cleared in updateViews
        // once the data has been shown.
        if (firstFrameLoad) {
            // A live session shown without laps started its timers through firstLoad3; setting it
            // again lets this reload start them once more after onPause cancelled them.
            if (!firstLoad3 && refreshTimer == null) firstLoad3 = true;
            if ((isLiveMode || isCustomMode) && !filterValue.equalsIgnoreCase("18")) {
                if (NetworkUtils.isNetworkAvailable(this) && AppConfig.serverAvailable) {
                    fetchRun();
                } else {
                    loadSegments();
                }
            }

            // The full load starts from empty laps.
            lapRecords = new ArrayList<>();
            refreshSessionData();
        } else if (refreshTimer == null && workout.getLive().equalsIgnoreCase("yes")) {
            // Timers cancelled in onPause start again when a live session comes back.
            startPeriodicTasks();
        }
    }

    // Appends the content to a file in this session's FxSwimData folder
    public void writeToFile(String txtFileName, String newContent) {
        // Each call creates the folder and the file if needed, opens the file in append mode,
        // writes, and closes it. On an IO error the exception is printed and that content is not
        // written.
        BufferedWriter bw = null;
        FileWriter fw = null;
        try {
            File myDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId);
            try {
                myDir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
            File newFile = new File(myDir.getPath() + File.separator + txtFileName);
            if (!newFile.exists()) newFile.createNewFile();
            fw = new FileWriter(newFile.getAbsoluteFile(), true);

            bw = new BufferedWriter(fw);
            bw.write(newContent);

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows the decoded laps. It sends the latest laps to an open full-screen view and sets the
     * column titles for the units. It also rebuilds the chip spinner, saves the scroll position
     * and restores the spinner selection, which onItemSelected turns into the lap list. It reloads
     * the runs and starts the live timers after the first display. Only loadSessionFiles calls it,
     * on the UI thread.
     */
    public synchronized void updateViews() {
        // Keep an open full-screen view in sync with the latest laps
        if (!isLiveMode && !isCustomMode) {
            // fxSwim sends allLaps and relay or fxchipBLE send lapRecords, each under its own
            // action and key, and only while isLoading is set.
            if (isDemoMode && isLoading) {
                ArrayList<SessionDetails> fullScreenList = new ArrayList<>();
                fullScreenList.addAll(allLaps);
                Collections.reverse(fullScreenList);
                if (fullScreenList.size() >= 5) {
                    fullScreenList = new ArrayList<>(fullScreenList.subList(0, 4));
                }
                broadcastFrameList("ACTION_DATA_FULL_SCREEN", "listFramePacket", fullScreenList);
            }
        } else if (isLoading) {
            ArrayList<SessionDetails> fullScreenList = new ArrayList<>();
            fullScreenList.addAll(lapRecords);
            Collections.reverse(fullScreenList);
            if (fullScreenList.size() >= 5) {
                fullScreenList = new ArrayList<>(fullScreenList.subList(0, 4));
            }
            broadcastFrameList("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", "listFrameLive", fullScreenList);
        }

        if (!isLiveMode && !isCustomMode) {
            if (isDemoMode) {
                counterTextView.setVisibility(View.VISIBLE);
            }

        } else {

            // With a distance, relay and fxchipBLE show distance and speed columns in the chosen
            // units; yards always use the miles speed title.
            if (hasDeviceInfo) {
                counterTextView.setVisibility(View.GONE);
                distanceTitle.setVisibility(View.VISIBLE);
                rateTextView.setVisibility(View.VISIBLE);
                if (useMeters) {
                    distanceTitle.setText(getString(R.string.distance_title_meter));
                    if (isFirstLoad) {
                        rateTextView.setText(getString(R.string.speed_list_title_meter));
                    } else {
                        if (isKmPerHour) {
                            rateTextView.setText(getString(R.string.speed_list_title_km));
                        }
                    }
                } else {
                    distanceTitle.setText(getString(R.string.distance_title_yard));
                    rateTextView.setText(getString(R.string.speed_list_title_miles));
                }
            } else {
                counterTextView.setVisibility(View.VISIBLE);
                distanceTitle.setVisibility(View.GONE);
                rateTextView.setVisibility(View.GONE);
            }

        }

        // The spinner shows when there are chips; a received session shows the shared icon instead
        // of delete.
        if (connectedDevices.size() > 0) {
            adapter = new WorkoutDetailsSpinnerAdapter(this, connectedDevices);

            filterSpinner.setAdapter(adapter);
            filterSpinner.setVisibility(View.VISIBLE);
            if (dateFilter.equalsIgnoreCase("received")) {
                deleteFramesIcon.setVisibility(View.GONE);
                sharedSessionIcon.setVisibility(View.VISIBLE);
            } else {
                // For a session not stored locally, the combined delete icon is hidden when
                // autoStartFlag is "true" or a sort is set.
                if (!isLocal && (autoStartFlag.equalsIgnoreCase("true") || !sortKey.equalsIgnoreCase("")))
                    deleteFramesIcon.setVisibility(View.GONE);
                else deleteFramesIcon.setVisibility(View.VISIBLE);
            }

            if (autoStartFlag.equalsIgnoreCase("true"))
                fullScreenIcon.setVisibility(View.VISIBLE);
            else fullScreenIcon.setVisibility(View.GONE);
        } else {
            filterSpinner.setVisibility(View.GONE);
            deleteFramesIcon.setVisibility(View.GONE);
            sharedSessionIcon.setVisibility(View.GONE);
            fullScreenIcon.setVisibility(View.GONE);
        }

        // The empty state shows when neither lap list has entries.
        if (lapRecords.size() <= 0 && currentLaps.size() <= 0) {
            sessionRecycler.setVisibility(View.GONE);
            detailsHeader.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            durationView.setVisibility(View.VISIBLE);
            lapRecycler.setVisibility(View.GONE);
        }


        // Saves the first visible row and its offset for the next rebuild.
        scrollPosition = sessionLayoutManager.findFirstVisibleItemPosition();
        View startView2 = sessionRecycler.getChildAt(0);
        scrollOffset = (startView2 == null) ? 0 : (startView2.getTop());

        if (!isDemoMode) {
            listPosition = lapLayoutManager.findFirstVisibleItemPosition();
            View startView = lapRecycler.getChildAt(0);
            lapItemViewOffset = (startView == null) ? 0 : (startView.getTop());
        }

        isFirstLoadForWorkoutCompleted = true;
        // Restores the selected run. selectedIndex is reset to 0 in onPause.
        filterSpinner.setSelection(selectedIndex);

        // Relay and fxchipBLE of other sports reload the run list and ranking from the database.
        if (!isDemoMode && !workout.getSportId().equalsIgnoreCase("18"))
            loadSegments();
        isFilterLayEnabled = true;
        if (connectedDevices.size() == 0) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }


        NetworkUtils.log("API call", "Set Data");

        // Only the first display starts the timers.
        if (firstFrameLoad) {
            firstFrameLoad = false;
            if (workout.getLive().equalsIgnoreCase("yes")) {
                startPeriodicTasks();
            }
        }

        // Stops the pull-to-refresh filterSpinner once the data is shown.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Refreshes the title for the current filterValue and rebuilds the views.
     */
    public void reloadData() {
        // The title uses the sport id from the intent; initViews then looks up views in
        // dividerView, which onCreate inflated.
        setupActionBar(database.getActivityName(filterValue), true);
        initViews();
    }

    /**
     * Draws the heart-rate chart of the chip file shown in the Chart tab: the laps as a variwide
     * series and the heart rate as a line, the averaged data when filterEnabled is on, the raw data
     * otherwise (as ChartFullScreenActivity.renderChart).
     */
    public void drawChart(boolean load) {
        // load true only sets the options, as on first setup in initViews; other calls reload the
        // view. The last argument tells chartOptions whether there are no lap bands, and any chart
        // progress dialog is dismissed.
        ArrayList<String> depend = new ArrayList<>(Arrays.asList("variwide", "boost"));
        chartView.plugins = depend;
        HIOptions options = ChartFullScreenActivity.chartOptions(this, filterEnabled, filterEnabled ? chartSeriesW : chartLabels,
                chartLabels.size() == 0, filterEnabled ? chartSeries : chartPoints);
        chartView.setOptions(options);
        chartView.setVisibility(View.VISIBLE);
        if (!load) {
            chartView.reload();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds the chip selector: one entry per chip (initial name, chip id) of the decoded laps, led
     * by an "overall" entry when there are several (relay and fxchipBLE); for fxSwim also one per
     * chip file downloaded into FxSwimData/<sessionId> (<sessionId>_<chip>.txt), marked as
     * downloaded from the chip. Then shows it with updateViews on the UI thread.
     */
    public void loadSessionFiles() {
        // Called at the end of decoding and by fxSwim loads. It copies lapRecords first and passes
        // the result to the UI thread. Chips are matched by initial name and chip id, ignoring
        // case, so each pair appears once. Example: session "7" with files "7_A12.txt" and
        // "notes.txt" adds or marks chip "A12" and ignores the other file.
        final ArrayList<WorkoutDetailsSpinnerModel> chips = new ArrayList<>();
        ArrayList<SessionDetails> laps = new ArrayList<>(lapRecords);
        for (int i = 0; i < laps.size(); i++) {
            boolean found = false;
            for (int j = 0; j < chips.size(); j++) {
                if (chips.get(j).getInitialName().equalsIgnoreCase(laps.get(i).getCategory()) && chips.get(j).getChipId().equalsIgnoreCase(laps.get(i).getTag())) {
                    found = true;
                }
            }
            if (!found) {
                chips.add(new WorkoutDetailsSpinnerModel(laps.get(i).getCategory(), laps.get(i).getTag()));
            }
        }
        if (isDemoMode) {
            File directory = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId);
            String[] files = directory.list();
            if (files != null) {
                Arrays.sort(files);
                for (String file : files) {
                    if (!file.startsWith(sessionId + "_") || !file.endsWith(".txt")) continue;
                    // The chip id is the text between "<sessionId>_" and ".txt".
                    String chip = file.substring(sessionId.length() + 1, file.length() - 4);
                    WorkoutDetailsSpinnerModel entry = null;
                    for (int j = 0; j < chips.size(); j++) {
                        if (chips.get(j).getChipId().trim().equalsIgnoreCase(chip)) entry = chips.get(j);
                    }
                    if (entry == null) {
                        entry = new WorkoutDetailsSpinnerModel("", chip);
                        chips.add(entry);
                    }
                    entry.setDownloadFromChip(true);
                }
            }
        } else if (chips.size() > 1) {
            // "overall" goes first, which onItemSelected and showRanking rely on.
            chips.add(0, new WorkoutDetailsSpinnerModel("", getString(R.string.overall)));
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectedDevices = chips;
                updateViews();
            }
        });
    }

    /**
     * Sport 18: lists the session's athletes (its roster).
     */
    public void showAthletes() {
        // Adapter over the workout's roster entries.
        athleteAdapter = new LiveStudentListAdapter(this, workout.getRosterEntries());
        athleteRecycler.setAdapter(athleteAdapter);
    }

    /**
     * Rows of the scan dialog: the chip's name and address.
     */
    private class DeviceListAdapter extends BaseAdapter {
        /**
         * The list given at creation, which is scanResults in the scan dialog.
         */
        private ArrayList<BleDeviceInfo> devices;
        private LayoutInflater inflater;

        public DeviceListAdapter(LayoutInflater inflater, ArrayList<BleDeviceInfo> devices) {
            this.devices = devices;
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceViewHolder holder;
            // New rows inflate the layout, set the font and keep a holder in their tag; recycled
            // rows reuse that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_workout_scan_device, parent, false);
                setCustomRegularFont(convertView);
                holder = new DeviceViewHolder();
                holder.labelView = (TextView) convertView.findViewById(R.id.textViewScanDeviceName);
                holder.valueText = (TextView) convertView.findViewById(R.id.textViewScanDeviceAddress);
                convertView.setTag(holder);
            } else {
                holder = (DeviceViewHolder) convertView.getTag();
            }
            BleDeviceInfo device = devices.get(position);
            // A chip without a name shows the unknown-device text.
            holder.labelView.setText(device.getName() != null && device.getName().length() > 0 ? device.getName() : getString(R.string.unknown_device));
            holder.valueText.setText(device.getAddress());
            return convertView;
        }
    }
}
