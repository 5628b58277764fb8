package soldarix.com.soldarix_android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ch.myfreelap.R;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import soldarix.com.soldarix_android.Ble.BleScanner2;
import soldarix.com.soldarix_android.Ble.GattController;
import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.Classes.AsyncSwimFetch;
import soldarix.com.soldarix_android.Classes.CloudDataDeleter;
import soldarix.com.soldarix_android.Classes.FxSwimCalculator;
import soldarix.com.soldarix_android.Classes.LapDecoder;
import soldarix.com.soldarix_android.Classes.LapFrameDecoder;
import soldarix.com.soldarix_android.adapter.LapAdapter;
import soldarix.com.soldarix_android.model.Athlete;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.model.RosterEntry;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.model.LocalSessionModel;
import soldarix.com.soldarix_android.model.SwimFileEntry;
import soldarix.com.soldarix_android.model.TreeNode;
import soldarix.com.soldarix_android.model.UserSettings;
import soldarix.com.soldarix_android.model.Workout;
import soldarix.com.soldarix_android.model.WorkoutFrame;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;
import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutDetailsActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,
        View.OnClickListener {
    private TextView headerText;
    private LapDecoder dataParser;
    private LapFrameDecoder deviceHelper;
    private TextView altEmptyView;
    private FxSwimCalculator fxSwimCalculator;
    private LinearLayout chartLayout;
    private LinearLayout detailsHeader;
    private ImageView deleteFramesIcon;
    private Timer refreshTimer;
    private ImageView deleteStudentFramesIcon;
    private Timer pollTimer;
    private ImageView fullScreenIcon;
    private Animation blinkAnimation;
    private ProgressDialog loadingDialog;
    private int lapIndex;
    public SessionInfo workout;
    private int lapCounter;
    private RelativeLayout dataLayout;
    private RelativeLayout actionLayout;
    private View headerView;
    private RelativeLayout deviceLayout;
    private View footerView;
    private TextView summaryView;
    private LinearLayout dataSection;
    private LinearLayout athleteLayout;
    private RecyclerView frameRecycler;
    private BleScanner2 bleManager;
    private TextView titleView;
    private LinearLayout actionLayout2;
    private TextView dateView;
    private TextView emptyMessageView;
    private int runCount;
    private TextView timeView;
    private RecyclerView lapRecycler;
    private TextView emptyText;
    private LinearLayoutManager frameLayoutManager;
    private TextView durationView;
    private LinearLayoutManager athleteLayoutManager;
    private Spinner modeSpinner;
    private LapAdapter lapAdapter2;
    private RecyclerView sessionRecycler;
    private ProgressDialog uploadDialog;
    private SwipeRefreshLayout refreshLayout;
    private GattController gattController;
    private RecyclerView resultRecycler;
    public ApiClient activityHelper;
    private RecyclerView framesRecycler;
    private String typeId = "";
    private String autoStartFlag = "false";
    private String filterValue = "";
    private String selectedValue = "";
    private boolean isLocal = false;
    private String sessionId = "";
    public boolean isLiveMode = false;
    public boolean isCustomMode = false;
    public boolean isDemoMode = false;
    private ArrayList<SessionDetails> allLaps = new ArrayList<>();
    private ArrayList<SessionDetails> lapRecords = new ArrayList<>();
    private ArrayList<TreeNode> segmentList = new ArrayList<>();
    private ArrayList<Workout> equipmentList = new ArrayList<>();
    public boolean hasMultiLap = false;
    public boolean isMeterPerSecond = true;
    public boolean isKmPerHour = false;
    public boolean useMeters = true;
    private ArrayList<Athlete> athleteList = new ArrayList<>();
    private String deviceFilter = "";
    private int currentFrameIndex = 0;
    public boolean isEmptyState = false;
    private int apiCallCount = 0;
    public int pendingId = -1;
    private boolean firstLoad = true;
    private ArrayList<SessionDetails> activeLaps = new ArrayList<>();
    private boolean canCallApi = true;
    private ArrayList selectedFrames = new ArrayList<>();
    private ArrayList selectedAthletes = new ArrayList<>();
    public boolean isBleAvailable = true;
    private boolean dataLoaded = false;
    private ArrayList<SessionDetails> currentLaps = new ArrayList<>();
    public boolean autoRefreshEnabled = true;
    private boolean firstLoad2 = true;
    private int retryCount = 3;
    private String exportFileName = "";
    private boolean firstLoad3 = true;
    private boolean pendingRefresh = false;

    static class DeviceViewHolder {
        TextView labelView;
        TextView valueText;
    }

    /**
     * Handles every server reply for this screen and picks a branch by requestType. Each branch
     * runs only when the reply is non-null. The literal "Error" marks a failed call, and each
     * branch reacts to it differently. Most branches call Integer.parseInt on sessionId, so
     * sessionId must hold an integer by then; a NumberFormatException is not caught by the
     * JSONException handlers.
     */
    @Override
    public void onResult(String request, int requestType, HashMap<String, String> params) {
        super.onResult(request, requestType, params);

        // Replaces the user's stored settings with the server rows. Old settings are deleted only
        // when at least one row came back, so an empty list keeps them.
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
                            // When the server sends null, these two fields default to "2" and "1".
                            // The AppConfig copies below use the same defaults.
                            settings.setFullScreenLive(!jsonObject1.isNull("full_screen_live") ? jsonObject1.getString("full_screen_live") : "2");
                            settings.setFullScreenType(!jsonObject1.isNull("full_screen_type") ? jsonObject1.getString("full_screen_type") : "1");
                            settings.setCreatedAt(!jsonObject1.isNull("created_at") ? jsonObject1.getString("created_at") : "");

                            AppConfig.timeFormat = !jsonObject1.isNull("time_format") ? jsonObject1.getString("time_format") : "";
                            AppConfig.fullScreenLive = !jsonObject1.isNull("full_screen_live") ? jsonObject1.getString("full_screen_live") : "2";
                            AppConfig.fullScreenType = !jsonObject1.isNull("full_screen_type") ? jsonObject1.getString("full_screen_type") : "1";

                            database.insertSettings(settings);

                            // Units are read back from the database after every insert, so with
                            // several rows the last one decides.
                            UserSettings settings1 = database.getSettings(preferences.getString("user_id", ""));
                            // Distance "m" keeps meters and then picks the speed unit. A speed
                            // other than "m/s" or "km/h" leaves both speed flags unchanged. "yd"
                            // only clears useMeters, and any other distance leaves all three flags
                            // as they were.
                            if (settings1.getDistance().equalsIgnoreCase("m")) {
                                useMeters = true;
                                if (settings1.getSpeed().equalsIgnoreCase("m/s")) {
                                    isMeterPerSecond = true;
                                    isKmPerHour = false;
                                } else if (settings1.getSpeed().equalsIgnoreCase("km/h")) {
                                    isMeterPerSecond = false;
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
            // On success, the workout and its frames are removed locally and the screen closes.
            // Status 402 logs the user out, and any other status only shows the message.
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
                    database.deleteWorkout(Integer.parseInt(sessionId));
                    database.deleteFrames(Integer.parseInt(sessionId));

                    if (isDemoMode) {
                        File heatsDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                                getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId);
                        // Only the files directly inside the heat folder are deleted. The folder
                        // itself stays, and a non-empty subfolder would not be removed.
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
            // This branch has no "Error" check. That string fails JSON parsing, and the catch
            // below falls back to the locally stored details.
            try {
                JSONObject jsonObject = new JSONObject(request);
                int status = jsonObject.getInt("status");
                String responseMsg = jsonObject.getString("msg");

                if (status == 200) {
                    JSONObject dataObj = jsonObject.getJSONObject("data");

                    Type responseType = new TypeToken<SessionInfo>() {
                    }.getType();
                    if (dataObj == null) return;

                    workout = new GsonBuilder().create().fromJson(dataObj.toString(), responseType);
                    // For type 18, typeValue is taken from the type detail when present. A local
                    // workout overrides it again from the database further down.
                    if (workout.getTypeId().equalsIgnoreCase("18") && workout.getTypeDetail() != null) {
                        workout.setTypeValue(workout.getTypeDetail().getValue());
                    }

                    // This is a default only. For a local workout, the record's own isLocal column
                    // replaces it below.
                    workout.setLocal(isLocal);
                    Date date = null;

                    // a workout stored on the device overrides the server copy with its local values
                    if (isLocal) {
                        LocalSessionModel record = database.getWorkout(Integer.parseInt(sessionId));
                        workout.setWorkoutId(String.valueOf(record.getWorkoutId()));
                        workout.setUserId(record.getUserId());
                        workout.setEndDate(record.getEndDate());
                        workout.setEndTime(record.getEndTime());
                        workout.setLive(record.getLive());
                        workout.setTypeId(record.getTypeId());
                        workout.setTypeName(database.getTypeName(record.getTypeId()));
                        workout.setGroupId(record.getGroupId());
                        workout.setPlace(record.getPlace());
                        workout.setDate(record.getDate());
                        workout.setLocation(record.getLocation());
                        workout.setCategory(record.getCategory());
                        workout.setTime(record.getTime());
                        // A segment id of "0" clears the segment. Otherwise the last entry in
                        // segmentList with a matching id is used. With no match, the segment from
                        // the server stays.
                        if (record.getSegmentId().equalsIgnoreCase("0")) {
                            workout.setSegment(null);
                        } else if (segmentList.size() > 0) {
                            for (int i = 0; i < segmentList.size(); i++) {
                                if (record.getSegmentId().equalsIgnoreCase(segmentList.get(i).getId())) {
                                    workout.setSegment(segmentList.get(i));
                                }
                            }
                        }
                        // The equipment rules match the segment rules: "0" clears it, otherwise
                        // the last match by id is used, and with no match the server value stays.
                        if (record.getEquipmentId().equalsIgnoreCase("0")) {
                            workout.setEquipment(null);
                        } else if (equipmentList.size() > 0) {
                            for (int i = 0; i < equipmentList.size(); i++) {
                                if (record.getEquipmentId().equalsIgnoreCase(equipmentList.get(i).getId())) {
                                    workout.setEquipment(equipmentList.get(i));
                                }
                            }
                        }

                        if (record.getIsLocal() == 1) {
                            workout.setLocal(true);
                        } else {
                            workout.setLocal(false);
                        }

                        // autoStartFlag mirrors the workout's string "true"/"false" and is set
                        // again from it just below.
                        if (record.getAutoStart() == 1) {
                            workout.setAutoStart("true");
                            autoStartFlag = "true";
                        } else {
                            workout.setAutoStart("false");
                            autoStartFlag = "false";
                        }

                        if (record.getAutoMultiLap() == 1) {
                            workout.setAutoMultiLap(true);
                        } else {
                            workout.setAutoMultiLap(false);
                        }
                        workout.setDistance(record.getDistance());
                        workout.setNotes(record.getNotes());
                        workout.setLocalTime(record.getLocalTime());
                        workout.setDeviceType(record.getDeviceType());
                        workout.setName(record.getName());
                        workout.setMembers(BaseActivity.splitMembers(record.getMembers()));
                        if (workout.getTypeId().equalsIgnoreCase("18")) {
                            workout.setTypeValue(database.getTypeValue(sessionId));
                        }
                    }

                    // Auto-start only switches the layouts and leaves isLiveMode, isCustomMode and
                    // isDemoMode as they were. The same is true for a device type that matches
                    // none of the three below.
                    if (workout.getAutoStart().equalsIgnoreCase("true")) {
                        dataLayout.setVisibility(View.VISIBLE);
                        actionLayout.setVisibility(View.GONE);
                        deviceLayout.setVisibility(View.GONE);
                        autoStartFlag = "true";
                    } else {
                        autoStartFlag = "false";

                        // Each known device type sets exactly one of the three mode flags and
                        // clears the other two.
                        if (workout.getDeviceType().equalsIgnoreCase("relay")) {
                            dataLayout.setVisibility(View.VISIBLE);
                            actionLayout.setVisibility(View.VISIBLE);
                            deviceLayout.setVisibility(View.GONE);
                            isLiveMode = true;
                            isCustomMode = false;
                            isDemoMode = false;
                        } else if (workout.getDeviceType().equalsIgnoreCase("fxchipBLE")) {
                            dataLayout.setVisibility(View.VISIBLE);
                            actionLayout.setVisibility(View.VISIBLE);
                            deviceLayout.setVisibility(View.GONE);
                            isCustomMode = true;
                            isLiveMode = false;
                            isDemoMode = false;
                        } else if (workout.getDeviceType().equalsIgnoreCase("fxSwim")) {
                            dataLayout.setVisibility(View.VISIBLE);
                            actionLayout.setVisibility(View.GONE);
                            deviceLayout.setVisibility(View.VISIBLE);
                            isDemoMode = true;
                            isLiveMode = false;
                            isCustomMode = false;
                        }
                    }

                    // For fxSwim, every swim file is fetched asynchronously, and only the last
                    // fetch gets true as its final-file flag. Without a network, or with no files
                    // listed, auto refresh is turned off. With no files, the local heat folder is
                    // also emptied.
                    if (isDemoMode) {
                        if (workout.getSwimFiles().size() > 0) {
                            if (NetworkUtils.isNetworkAvailable(this)) {
                                for (int i = 0; i < workout.getSwimFiles().size(); i++) {
                                    if (autoRefreshEnabled)
                                        new AsyncSwimFetch(this, ((SwimFileEntry) workout.getSwimFiles().get(i)).getPath(),
                                                sessionId, i == workout.getSwimFiles().size() - 1).execute(new Void[0]);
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
                    invalidateOptionsMenu();

                    loadFrames();
                    if (workout.getLive().equalsIgnoreCase("yes")) {
                        fullScreenIcon.setVisibility(View.VISIBLE);
                        fullScreenIcon.startAnimation(blinkAnimation);
                    } else {
                        fullScreenIcon.setVisibility(View.GONE);
                        fullScreenIcon.clearAnimation();
                    }

                    titleView.setText(workout.getName());
                    SimpleDateFormat sdf1;
                    String time1;

                    // The 12-hour pattern formats into three space-separated parts: date, time and
                    // AM/PM marker. The time shown is parts 1 and 2, for example "07:05 PM". The
                    // 24-hour pattern yields only two parts.
                    if (AppConfig.timeFormat.equalsIgnoreCase("12")) {
                        sdf1 = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
                        sdf1.setTimeZone(TimeZone.getDefault());
                        SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // When localTime is "no", the stored date and time are read as GMT.
                        // Otherwise they are read in the device zone. Either way they are shown in
                        // the device zone.
                        if (workout.getLocalTime().equalsIgnoreCase("no"))
                            form.setTimeZone(TimeZone.getTimeZone("GMT"));
                        try {
                            date = form.parse(workout.getDate() + " " + workout.getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        dateView.setText(sdf1.format(date).split(" ")[0]);
                        time1 = sdf1.format(date).split(" ")[1] + " " + sdf1.format(date).split(" ")[2];
                    } else {
                        sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                        sdf1.setTimeZone(TimeZone.getDefault());
                        SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        if (workout.getLocalTime().equalsIgnoreCase("no"))
                            form.setTimeZone(TimeZone.getTimeZone("GMT"));
                        try {
                            date = form.parse(workout.getDate() + " " + workout.getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        dateView.setText(sdf1.format(date).split(" ")[0]);
                        time1 = sdf1.format(date).split(" ")[1];
                    }

                    timeView.setText(time1);
                    setupActionBar(database.getTypeName(workout.getTypeId()), true);

                    // Multi-lap is on only when an equipment value exists and is neither empty nor
                    // "0".
                    if (workout.getEquipment() != null && !workout.getEquipment().getValue().equalsIgnoreCase("")
                            && !workout.getEquipment().getValue().equalsIgnoreCase("0")) {
                        hasMultiLap = true;
                    } else {
                        hasMultiLap = false;
                    }

                    // A workout that is no longer live stops both timers. A live one keeps
                    // whichever timers are already running.
                    if (workout.getLive().equalsIgnoreCase("no")) {
                        if (refreshTimer != null)
                            refreshTimer.cancel();
                        if (pollTimer != null)
                            pollTimer.cancel();
                    }

                    if (workout.getTypeId().equalsIgnoreCase("18")) {
                        showAthletes();
                    }

                    // Decoders are built only while firstLoad3 is true, so their accumulated
                    // currentLaps and allLaps carry over between reloads. Branches that clear the
                    // frames set firstLoad3 back to true so the next load starts from fresh
                    // decoders.
                    if (firstLoad3) {
                        fxSwimCalculator = new FxSwimCalculator(this, false, "");
                        deviceHelper = new LapFrameDecoder(this, false, workout.getTypeId());
                        dataParser = new LapDecoder(false, workout.getTypeId(), new ArrayList<>());
                    }
                    if (workout.getFrames().size() > 0) {
                        frameRecycler.setVisibility(View.VISIBLE);
                        actionLayout2.setVisibility(View.VISIBLE);
                    } else {
                        frameRecycler.setVisibility(View.GONE);
                        actionLayout2.setVisibility(View.GONE);
                    }
                    // Decoding runs on a worker thread, and this branch returns right away. The
                    // empty-state handling below therefore runs only when there are no frames.
                    // While the worker runs it writes lapRecords, activeLaps and allLaps.
                    if (workout.getFrames().size() > 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (!workout.getTypeId().equalsIgnoreCase("18")) {
                                    for (int i = 0; i < workout.getFrames().size(); i++) {
                                        WorkoutFrame frame = (WorkoutFrame) workout.getFrames().get(i);
                                        // A frame whose data hasFrameWithId already reports is
                                        // skipped, so reloading the same frames adds no duplicate
                                        // laps.
                                        if (!hasFrameWithId(frame.getData())) {
                                            NetworkUtils.log("Workout Details", "Frame : " + frame.getData());
                                            if (workout.getAutoStart().equalsIgnoreCase("false")) {
                                                if (workout.getDeviceType().equalsIgnoreCase("relay")) {
                                                    // Relay and fxchipBLE frames each add at most one
                                                    // lap. fxSwim instead replaces lapRecords with the
                                                    // calculator's whole result. frame.getRunNumber()
                                                    // must parse as an integer, and a
                                                    // NumberFormatException here would end the worker
                                                    // thread.
                                                    SessionDetails detail = dataParser.decodeFrame(frame.getData(),
                                                            frame.getSplits(),
                                                            workout.getEquipment() != null ? workout.getEquipment().getValue() : "",
                                                            frame.getRunLabel(),
                                                            Integer.parseInt(frame.getRunNumber()));

                                                    if (detail != null)
                                                        lapRecords.add(detail);

                                                    activeLaps = dataParser.currentLaps;
                                                } else if (workout.getDeviceType().equalsIgnoreCase("fxchipBLE")) {
                                                    SessionDetails detail = deviceHelper.decodeFrame(frame.getData(),
                                                            frame.getSplits(),
                                                            workout.getEquipment() != null ? workout.getEquipment().getValue() : "",
                                                            frame.getRunLabel(),
                                                            Integer.parseInt(frame.getRunNumber()), false);

                                                    if (detail != null)
                                                        lapRecords.add(detail);

                                                    activeLaps = deviceHelper.currentLaps;
                                                } else if (workout.getDeviceType().equalsIgnoreCase("fxSwim")) {
                                                    lapRecords = fxSwimCalculator.decodeFrames(frame.getData(),
                                                            frame.getSplits(),
                                                            workout.getEquipment() != null ? workout.getEquipment().getValue() : "",
                                                            Integer.parseInt(frame.getRunNumber()), false);
                                                    allLaps = fxSwimCalculator.allLaps;
                                                }
                                            } else {
                                                // Auto-start frames carry no splits, equipment or
                                                // run label, and the run number is -1. A relay
                                                // workout produces nothing in auto-start mode.
                                                if (workout.getDeviceType().equalsIgnoreCase("fxchipBLE")) {
                                                    SessionDetails detail = deviceHelper.decodeFrame(frame.getData(),
                                                            "",
                                                            "",
                                                            "",
                                                            -1, false);

                                                    if (detail != null)
                                                        lapRecords.add(detail);

                                                    activeLaps = deviceHelper.currentLaps;
                                                } else if (workout.getDeviceType().equalsIgnoreCase("fxSwim")) {
                                                    lapRecords = fxSwimCalculator.decodeFrames(frame.getData(),
                                                            "",
                                                            "", -1, false);
                                                    allLaps = fxSwimCalculator.allLaps;
                                                }
                                            }
                                        }
                                    }

                                    loadSessionFiles();
                                } else if (workout.getAthletes().size() > 0) {
                                    lapRecords = new ArrayList<>();
                                    for (int i = 0; i < workout.getFrames().size(); i++) {
                                        WorkoutFrame frame = (WorkoutFrame) workout.getFrames().get(i);
                                        SessionDetails detail;
                                        if (workout.getAutoStart().equalsIgnoreCase("false")) {
                                            if (workout.getDeviceType().equalsIgnoreCase("relay")) {
                                                detail = dataParser.decodeFrame(frame.getData(),
                                                        frame.getSplits(),
                                                        workout.getEquipment() != null ? workout.getEquipment().getValue() : "",
                                                        "",
                                                        -1);
                                            } else if (workout.getDeviceType().equalsIgnoreCase("fxchipBLE")) {
                                                detail = deviceHelper.decodeFrame(frame.getData(),
                                                        frame.getSplits(),
                                                        workout.getEquipment() != null ? workout.getEquipment().getValue() : "",
                                                        "", -1, false);
                                            } else {
                                                continue;
                                            }
                                        } else if (workout.getDeviceType().equalsIgnoreCase("fxchipBLE")) {
                                            detail = deviceHelper.decodeFrame(frame.getData(),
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
                                        RosterEntry deviceItem = findDeviceByName(frame.getDeviceName());

                                        detail.setAthleteId(frame.getAthleteId());
                                        detail.setDeviceName(frame.getDeviceName());
                                        detail.setAthleteName(deviceItem.getName());
                                        detail.setAthletePhoto(deviceItem.getPhoto());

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
                    // This point is reached only when the workout has no frames. Non-fxSwim
                    // workouts show the empty state here. fxSwim workouts fall through to
                    // loadSessionFiles below.
                    if (!isDemoMode) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (refreshLayout != null && refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }

                        modeSpinner.setVisibility(View.GONE);
                        deleteFramesIcon.setVisibility(View.GONE);
                        sessionRecycler.setVisibility(View.GONE);
                        detailsHeader.setVisibility(View.GONE);
                        framesRecycler.setVisibility(View.GONE);
                        deleteStudentFramesIcon.setVisibility(View.GONE);
                        chartLayout.setVisibility(View.GONE);

                        if (!workout.getTypeId().equalsIgnoreCase("18")) {
                            dataSection.setVisibility(View.VISIBLE);
                            athleteLayout.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            dataSection.setVisibility(View.GONE);
                            athleteLayout.setVisibility(View.VISIBLE);
                            altEmptyView.setVisibility(View.VISIBLE);
                        }

                        lapRecycler.setVisibility(View.GONE);
                        durationView.setVisibility(View.VISIBLE);

                        canCallApi = true;

                        // Periodic tasks start once per screen, and only for live workouts.
                        // Clearing firstLoad3 here also keeps the current decoders for later
                        // loads.
                        if (firstLoad3) {
                            firstLoad3 = false;
                            if (workout.getLive().equalsIgnoreCase("yes")) {
                                startPeriodicTasks();
                            }
                        }
                        return;
                    }
                } else {
                    // On a non-200 reply, 402 logs the user out. Any other status shows the
                    // message and falls back to the locally stored details. Only fxSwim goes on to
                    // loadSessionFiles.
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
                loadSessionFiles();
            } catch (JSONException e) {
                // A malformed reply takes the same local fallback as an error status.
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
            // On success, all frame, lap, CSV and run data for the session is cleared and the
            // in-memory lists are reset. A reload happens only when online, with firstLoad3 set so
            // the decoders start empty.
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
                    database.updateFrameData(Integer.parseInt(sessionId), "");
                    database.deleteFrames(Integer.parseInt(sessionId));
                    database.deleteLaps(sessionId);
                    database.updateCsvFiles(Integer.parseInt(sessionId), "");
                    database.deleteRunData(sessionId);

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
                        loadWorkoutDetails();
                    }

                    // Device data is refreshed only for relay or fxchipBLE sessions that are not
                    // type 18, and only when online. This check uses the typeId field, not the
                    // workout's type.
                    if ((isLiveMode || isCustomMode) && !typeId.equalsIgnoreCase("18")
                            && NetworkUtils.isNetworkAvailable(this)) {
                        refreshDeviceData();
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
            // Clears the same local data as the branch above but keeps run data. For fxSwim it
            // also deletes the cloud copy under "userId/sessionId". It then opens the live screen
            // from frame zero with request code 3. An "Error" reply and statuses other than 402
            // are ignored silently.
            try {
                if (request.equalsIgnoreCase("Error")) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(request);
                int status = jsonObject.getInt("status");
                String responseMsg = jsonObject.getString("msg");

                if (status == 200) {
                    database.resetFrameCount(Integer.parseInt(sessionId));
                    database.updateFrameData(Integer.parseInt(sessionId), "");
                    database.deleteFrames(Integer.parseInt(sessionId));
                    database.deleteLaps(sessionId);
                    database.updateCsvFiles(Integer.parseInt(sessionId), "");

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
                        new CloudDataDeleter(this).delete(preferences.getString("user_id", "") + "/" + sessionId);
                    }

                    launchIntent = new Intent(this, LiveActivityNew.class);
                    launchIntent.putExtra("workout_details", workout);
                    launchIntent.putExtra("frame_count", "0");
                    launchIntent.putExtra("deviceType", workout.getDeviceType());
                    startActivityForResult(launchIntent, 3);
                    return;
                }
                if (status == 402) {
                    showErrorAndLogout(responseMsg);
                }
            } catch (JSONException e) {
                // a malformed response is ignored
            }
        } else if (requestType == 238 && request != null) {
            // The layout manager is switched to horizontal before the status is checked, so a
            // failed reply still changes it.
            try {
                if (!request.equalsIgnoreCase("Error")) {
                    JSONObject jsonObject = new JSONObject(request);
                    int status = jsonObject.getInt("status");
                    athleteLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                    frameRecycler.setLayoutManager(athleteLayoutManager);

                    if (status == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        Type responseType = new TypeToken<ArrayList<Athlete>>() {
                        }.getType();
                        athleteList = new GsonBuilder().create().fromJson(jsonArray.toString(), responseType);

                        // Runs are replaced in the database and then read back from it, so the
                        // list shown is the stored one, not the raw reply.
                        database.deleteRuns(sessionId);
                        for (int i = 0; i < athleteList.size(); i++) {
                            database.insertRun(athleteList.get(i));
                        }

                        athleteList = database.getRuns(sessionId);

                        // orders runs by the number that follows the localized "run" label
                        Collections.sort(athleteList, new Comparator<Athlete>() {
                            @Override
                            public int compare(Athlete o1, Athlete o2) {
                                // Each name must be the localized run label followed by an
                                // integer, so a name made of the label and 12 sorts as 12. The
                                // label is used as a regular expression. A name without a number
                                // throws a NumberFormatException that is not caught here.
                                return Integer.valueOf(Integer.parseInt(o1.getName().replaceAll(
                                        "(?i)" + getString(R.string.run), "").trim())).compareTo(
                                        Integer.valueOf(Integer.parseInt(o2.getName().replaceAll(
                                                "(?i)" + getString(R.string.run), "").trim())));
                            }
                        });
                        // The overall entry is added after sorting, so it always comes last.
                        if (athleteList.size() > 0) {
                            if (athleteList.size() >= 1) {
                                Athlete t = new Athlete();
                                t.setName(getString(R.string.overall));
                                athleteList.add(t);
                            }
                            // currentFrameIndex keeps the previous selection across reloads and
                            // must be less than the list size.
                            athleteList.get(currentFrameIndex).setSelected(true);
                            deviceFilter = athleteList.get(currentFrameIndex).getDeviceId();
                            lapAdapter2 = new LapAdapter(this, athleteList);

                            frameRecycler.setAdapter(lapAdapter2);

                            athleteLayoutManager.scrollToPositionWithOffset(currentFrameIndex, athleteList.size());

                            refreshSessionData();

                            lapAdapter2.setLapSelectListener(new LapAdapter.LapSelectListener() {
                                @Override
                                public void onLapSelected(Athlete athlete, int position) {
                                    for (int i = 0; i < athleteList.size(); i++) {
                                        Athlete t1 = athleteList.get(i);
                                        if (i == position) {
                                            t1.setSelected(true);
                                        } else {
                                            t1.setSelected(false);
                                        }
                                    }
                                    // Picking another run resets the lap and API counters and the
                                    // empty state before its data is loaded.
                                    lapCounter = 0;
                                    apiCallCount = 0;
                                    deviceFilter = athleteList.get(position).getDeviceId();
                                    currentFrameIndex = position;
                                    lapAdapter2.notifyDataSetChanged();
                                    isEmptyState = false;
                                    emptyMessageView.setVisibility(View.GONE);
                                    refreshSessionData();
                                }
                            });
                        }

                        // An empty list still gets an adapter so the old run entries disappear.
                        if (athleteList.size() == 0) {
                            lapAdapter2 = new LapAdapter(this, athleteList);

                            frameRecycler.setAdapter(lapAdapter2);
                        }
                        return;
                    }
                }
                // An "Error" reply or a non-200 status ends here, as does a malformed reply.
                showLapTable();
            } catch (JSONException e) {
                showLapTable();
            } catch (ArrayIndexOutOfBoundsException e) {
                // a stale run index is ignored
            }
        } else if (requestType == 263 && request != null) {
            // Records the exported file as "userId/sessionId/fileName" in the session's
            // comma-separated CSV list. Every outcome then clears lapRecords and fetches the run
            // again with firstLoad3 set.
            try {
                if (!request.equalsIgnoreCase("Error")) {
                    JSONObject jsonObject = new JSONObject(request);
                    int status = jsonObject.getInt("status");
                    jsonObject.getString("msg");

                    if (status == 200) {
                        // The comma is added only when the list already has entries. For example,
                        // "7/41/a.csv" plus b.csv gives "7/41/a.csv,7/41/b.csv".
                        if (BaseActivity.splitMembers(database.getCsvFiles(
                                Integer.parseInt(sessionId))).size() > 0)
                            database.updateCsvFiles(Integer.parseInt(sessionId),
                                    database.getCsvFiles(Integer.parseInt(sessionId)) + "," + preferences.getString("user_id", "") + "/" + sessionId + "/" + exportFileName);
                        else
                            database.updateCsvFiles(Integer.parseInt(sessionId),
                                    preferences.getString("user_id", "") + "/" + sessionId + "/" + exportFileName);
                    } else {
                        // When the upload is refused, the session is marked local and the user
                        // unsynced. The file is recorded only while firstLoad2 holds.
                        isLocal = true;
                        if (firstLoad2) {
                            if (BaseActivity.splitMembers(database.getCsvFiles(
                                    Integer.parseInt(sessionId))).size() > 0)
                                database.updateCsvFiles(Integer.parseInt(sessionId),
                                        database.getCsvFiles(Integer.parseInt(sessionId)) + "," + preferences.getString("user_id", "") + "/" + sessionId + "/" + exportFileName);
                            else
                                database.updateCsvFiles(Integer.parseInt(sessionId),
                                        preferences.getString("user_id", "") + "/" + sessionId + "/" + exportFileName);
                        }
                        // The workout's user id must parse as an integer.
                        database.markUserUnsynced(Integer.parseInt(workout.getUserId()));
                    }
                } else {
                    isLocal = true;
                    if (firstLoad2) {
                        if (BaseActivity.splitMembers(database.getCsvFiles(
                                Integer.parseInt(sessionId))).size() > 0)
                            database.updateCsvFiles(Integer.parseInt(sessionId),
                                    database.getCsvFiles(Integer.parseInt(sessionId)) + "," + preferences.getString("user_id", "") + "/" + sessionId + "/" + exportFileName);
                        else
                            database.updateCsvFiles(Integer.parseInt(sessionId),
                                    preferences.getString("user_id", "") + "/" + sessionId + "/" + exportFileName);
                    }
                    database.markUserUnsynced(Integer.parseInt(workout.getUserId()));
                }

                dataLoaded = false;
                canCallApi = true;
                firstLoad3 = true;
                lapRecords = new ArrayList<>();
                fetchRun();
            } catch (JSONException e) {
                isLocal = true;
                if (firstLoad2) {
                    if (BaseActivity.splitMembers(database.getCsvFiles(
                            Integer.parseInt(sessionId))).size() > 0)
                        database.updateCsvFiles(Integer.parseInt(sessionId),
                                database.getCsvFiles(Integer.parseInt(sessionId)) + "," + preferences.getString("user_id", "") + "/" + sessionId + "/" + exportFileName);
                    else
                        database.updateCsvFiles(Integer.parseInt(sessionId),
                                preferences.getString("user_id", "") + "/" + sessionId + "/" + exportFileName);
                }
                database.markUserUnsynced(Integer.parseInt(workout.getUserId()));

                dataLoaded = false;
                canCallApi = true;
                firstLoad3 = true;
                lapRecords = new ArrayList<>();
                fetchRun();
            }
        }
    }
}
