package soldarix.com.soldarix_android.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ch.myfreelap.R;

import c.c.a.a.a.j_2;
import c.c.a.a.c_2;
import c.c.a.a.e_2;
import soldarix.com.soldarix_android.Ble.BleDeviceInfo;
import soldarix.com.soldarix_android.Ble.BleScanner2;
import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.Classes.LapDecoder;
import soldarix.com.soldarix_android.model.Athlete;
import soldarix.com.soldarix_android.model.Coordinate;
import soldarix.com.soldarix_android.model.Distance;
import soldarix.com.soldarix_android.model.RunMetrics;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.model.LocalSessionModel;
import soldarix.com.soldarix_android.model.StartList;
import soldarix.com.soldarix_android.model.Workout;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;
import soldarix.com.soldarix_android.timing.LapParser;
import soldarix.com.soldarix_android.timing.SplitBuilder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TimeZone;

public class WorkoutDetailsActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private int scrollOffset;
    private int lapCounter;
    private TextView timeView;
    public Workout workout;
    private SwipeRefreshLayout refreshLayout;
    private boolean isLocal = false;
    private boolean isSessionLocal = false;
    private ArrayList<StartList> segmentList = new ArrayList<>();
    private ArrayList<Distance> equipmentList = new ArrayList<>();
    private ArrayList<Athlete> athleteList = new ArrayList<>();
    private int pageIndex = 0;
    private boolean firstLoad = true;
    private ArrayList<String> athleteNames = new ArrayList<>();
    private boolean isBusy = false;
    private String autoStartFlag = "false";
    private ArrayList<SessionDetails> lapRecords = new ArrayList<>();
    private SessionInfo sessionDetails = new SessionInfo();
    private int scrollPosition = 0;
    private ArrayList<SessionDetails> activeLaps = new ArrayList<>();
    private boolean canCallApi = true;
    private ArrayList chartPoints = new ArrayList<>();
    private boolean dataLoaded = false;

    private BleScanner2 bleScanner;
    private RelativeLayout bottomLayout;
    private RelativeLayout dataLayout;
    private RelativeLayout footerLayout;
    private int retryCount;
    private Dialog deviceDialog;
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
        // Each timeout stops the scan and uses one try. The result dialog is shown only after the
        // last try.
        this.bleScanner.setTimeoutListener(new BleScanner2.TimeoutListener() {
            @Override
            public void onTimeout() {
                bleScanner.stopScan();
                retryCount--;
                if (retryCount == 0) {
                    if (scanResults.size() == 0) {
                        dismissScanDialogDelayed();
                        Toast.makeText(WorkoutDetailsActivity.this, getString(R.string.no_device), Toast.LENGTH_SHORT).show();
                    } else {
                        // The lookups are null-checked so a timeout does not fail on a dialog
                        // without these views.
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
                        // The adapter is refreshed on the UI thread, because Android views may
                        // only be changed there.
                        lapAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        showScanDeviceDialog();
        // Set before startScan so the first timeout sees 3: one scan and two restarts.
        retryCount = 3;
        bleScanner.startScan(4000);
    }

    public void saveSessionAndRefresh() {
        isLocal = true;
        // The export path is appended as userId/sessionId/fileName to the comma-separated list,
        // for example "u1/5/a.csv" becoming "u1/5/a.csv,u1/5/b.csv". An empty list gets the path
        // alone, with no leading comma.
        if (firstLoad2) {
            if (BaseActivity.splitToList(database.getSessionS3Paths(Integer.parseInt(sessionId))).size() > 0) {
                database.updateSessionS3Paths(Integer.parseInt(sessionId), database.getSessionS3Paths(Integer.parseInt(sessionId)) + "," + preferences.getString("user_id", "") + "/" + sessionId + "/" + exportFileName);
            } else {
                database.updateSessionS3Paths(Integer.parseInt(sessionId), preferences.getString("user_id", "") + "/" + sessionId + "/" + exportFileName);
            }
        }
        // This uses the workout's session id, not the sessionId field.
        database.markSessionUploaded(Integer.parseInt(workout.getSessionId()));
        // refreshSessionData does nothing while dataLoaded is true, so it must be cleared before
        // the call.
        dataLoaded = false;
        lapRecords = new ArrayList<>();
        firstLoad3 = true;
        refreshSessionData();
    }
    private String sessionId = "";
    private DeviceListAdapter lapAdapter;
    /**
     * sessionId must hold an integer; Integer.parseInt throws on the default "".
     */
    public void loadSessionDetails() {
        LocalSessionModel sessionRecord = database.getSession(Integer.parseInt(sessionId));
        sessionDetails = new SessionInfo();
        sessionDetails.setSessionId(String.valueOf(sessionRecord.getSessionId()));
        sessionDetails.setSessionName(sessionRecord.getSessionName());
        sessionDetails.setUserId(sessionRecord.getUserId());
        sessionDetails.setUsername(sessionRecord.getUsername());
        sessionDetails.setImei(sessionRecord.getImei());
        sessionDetails.setSportId(sessionRecord.getSportId());
        sessionDetails.setSportName(database.getSportName(sessionRecord.getSportId()));
        sessionDetails.setSportIcon(sessionRecord.getSportIcon());
        sessionDetails.setNoAthletes(sessionRecord.getNoAthletes());
        sessionDetails.setDate(sessionRecord.getDate());
        sessionDetails.setTime(sessionRecord.getTime());
        sessionDetails.setSessionOpen(sessionRecord.getSessionOpen());
        sessionDetails.setDescription(sessionRecord.getDescription());
        // There is no break, so the last matching entry wins; no match leaves the start list
        // unset.
        if (segmentList.size() > 0) {
            for (int i = 0; i < segmentList.size(); i++) {
                if (sessionRecord.getStartListId().equalsIgnoreCase(segmentList.get(i).getStartListId())) {
                    sessionDetails.setStartList(segmentList.get(i));
                }
            }
        }

        // Same as above: the last matching distance wins, and no match leaves it unset.
        if (equipmentList.size() > 0) {
            for (int i = 0; i < equipmentList.size(); i++) {
                if (sessionRecord.getDistanceId().equalsIgnoreCase(equipmentList.get(i).getId())) {
                    sessionDetails.setDistance(equipmentList.get(i));
                }
            }
        }

        if (sessionRecord.getShared() == 1)
            sessionDetails.setShared(true);
        else sessionDetails.setShared(false);
        // The watch flag also sets autoStartFlag, which hides bottomLayout below.
        if (sessionRecord.getWatch() == 1) {
            sessionDetails.setWatch("true");
            autoStartFlag = "true";
        } else {
            sessionDetails.setWatch("false");
            autoStartFlag = "false";
        }

        if (sessionRecord.getExported() == 1)
            sessionDetails.setExported(true);
        else sessionDetails.setExported(false);
        sessionDetails.setFrameCount(sessionRecord.getFrameCount());
        sessionDetails.setOldUser(sessionRecord.getOldUser());
        sessionDetails.setLive(sessionRecord.getLive());
        sessionDetails.setBleDeviceType(sessionRecord.getBleDeviceType());
        sessionDetails.setOwner(sessionRecord.getOwner());
        sessionDetails.setS3Paths(BaseActivity.splitToList(sessionRecord.getS3Paths()));
        // For fxSwim the footer shows and the bottom bar hides whatever the watch flag; dataLayout
        // is visible in both branches.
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


    public ApiClient activityHelper;



    private ImageView chartImage;

    private ArrayList chartSeries = new ArrayList<>();
    private ArrayList chartLabels = new ArrayList<>();
    private ArrayList chartSeriesW = new ArrayList<>();

    public void buildHeartRateCharts(String originalPath) {
        // chartPoints, chartSeries, chartLabels and chartSeriesW are fields that are not cleared
        // here, so each call appends to what earlier calls added.
        athleteNames = new ArrayList<>();
        athleteNames = splitRawFrames(originalPath);
        LapParser parser = new LapParser();
        ArrayList<Coordinate> laps = new ArrayList<>();
        ArrayList<Coordinate> laps2 = new ArrayList<>();
        // Each pass replaces laps, so only the last entry of athleteNames is charted; an empty
        // list leaves laps empty and adds no points.
        for (int t = 0; t < athleteNames.size(); t++) {
                laps = parser.parseLaps(athleteNames.get(t));
        }
        ArrayList<Integer> tempList = new ArrayList<>();
        int groupStart = 0;
        int starting = 0;
        int updateloop = 10;
        // Integer division gives the number of full groups of ten, so 22 samples give dj = 2.
        int dj = (laps.size() / 10);
        int flag = 0;
        int flag2=0;
        int runStart = 0;
        // Average the heart rate per group of samples, keeping runs of close values
        for (int i = 0; i < laps.size(); i++) {
            chartPoints.add(new Number[]{Float.valueOf(laps.get(i).getY() / 60.0F * 60000.0F), Float.valueOf(laps.get(i).getX())});
            if (i % 10 == 0) {
                // With more than ten samples and one or two left over, the last full group is
                // widened to absorb them. For 22 samples it starts at i = 10 with updateloop = 12,
                // so no two-sample group is left at the end.
                if (laps.size() > 10 && i == (dj*10) - 10 && (laps.size() % 10) < 3) {
                    updateloop = (laps.size() % 10) + 10;
                    tempList = new ArrayList<>();
                    groupStart = i;
                    starting = 0;
                    flag2 = 0;
                }
                // Once updateloop has been widened this never matches again, so the widened group
                // is not split.
                if (i % (updateloop) == 0 && updateloop == 10) {
                    tempList = new ArrayList<>();
                    groupStart = i;
                    starting = 0;
                    flag2 = 0;
                }

            }

            // starting counts samples in the current group, from 1 to updateloop.
            starting++;
            // The last sample of a group and the last sample overall are never compared forward.
            if (starting <= (updateloop - 1) && i < (laps.size() - 1)) {
                // A step of more than 10 between neighbours ends a run; exactly 10 still counts as
                // close, so 120 to 130 continues a run and 120 to 131 breaks it.
                if ((int) laps.get(i).getX() - (int) laps.get(i + 1).getX() < -10 || (int) laps.get(i).getX() - (int) laps.get(i + 1).getX() > 10) {
                    // flag counts consecutive close steps, so flag >= 2 means at least three
                    // samples from runStart to i, and only such runs feed the average.
                    if (flag >= 2) {
                        for (int j = runStart; j <= i; j++) {
                            tempList.add((int) laps.get(j).getX());
                        }
                    }
                    // When the jump falls on the group's second-to-last sample, the new run starts
                    // past the sample that closes the group.
                    if (starting == (updateloop - 1) || i == laps.size() - 2)
                        runStart = i + 2;
                    else
                        runStart = i + 1;
                    flag = 0;
                } else {
                    flag++;
                    // flag2 marks that this group held a run of three close samples, so the whole
                    // group must not be averaged in as well.
                    if (flag == 2)
                        flag2 = 1;
                }

            }
            // A group closes after updateloop samples, or early at the final sample, so the last
            // group may be short.
            if (starting == updateloop || i == laps.size() - 1) {
                if (runStart == i) {
                    // This continue skips the averaging and leaves runStart and flag as they are
                    // for the next group.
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
                    // With no close run in the group, every sample of the group is averaged.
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
                // An empty tempList gives 0/0 = NaN, which Math.round turns into 0.
                float div = (float) total / (tempList.size());
                int roundoff = Math.round(div);
                Coordinate coordinate = new Coordinate();
                coordinate.setX(roundoff);
                // Each averaged point sits at the time of its group's first sample.
                coordinate.setY(laps.get(groupStart).getY());
                laps2.add(coordinate);
                chartSeries.add(new Number[]{Float.valueOf(laps.get(groupStart).getY() / 60.0F * 60000.0F), Integer.valueOf(roundoff)});
                runStart=i+1;
                flag=0;

            }
        }


        NetworkUtils.log("HR Size From File: ", laps.size() + "");
        NetworkUtils.log("Total HR Size: ", chartPoints.size() + "");
        NetworkUtils.log("Filter Size", chartSeries.size() + "");
        SplitBuilder splitBuilder = new SplitBuilder(laps, laps2);
        ArrayList<RunMetrics> splits = new ArrayList<>();
        // Only the first entry is built with true, and splits keeps the result of the last entry.
        for (int t = 0; t < athleteNames.size(); t++) {
            if (t == 0) {
               splits = splitBuilder.buildSplits(athleteNames.get(t), true);
            } else
                splits = splitBuilder.buildSplits(athleteNames.get(t), false);
        }
        LinkedList<e_2> colorList3 = new LinkedList<>();
        colorList3.add(new e_2(0f, c_2.e(0, 204, 0, 1.0)));
        colorList3.add(new e_2(1f, c_2.e(0, 204, 0, 0.4)));
        LinkedList<e_2> colorList4 = new LinkedList<>();
        colorList4.add(new e_2(0f, c_2.e(51, 153, 255, 1.0)));
        colorList4.add(new e_2(1f, c_2.e(51, 153, 255, 0.4)));
        // Break segments use the (0,204,0) list and laps use the (51,153,255) list; start and end
        // are scaled the same way as chartPoints.
        for (int i = 0; i < splits.size(); i++) {
            j_2 series = new j_2();
            if (splits.get(i).isBreak()) {
                series.d(splits.get(i).getStartTime() / 60.0F * 60000.0F);
                series.e(splits.get(i).getEndTime() / 60.0F * 60000.0F);
                series.f(splits.get(i).getEndTime() / 60.0F * 60000.0F);
                series.b(c_2.b(new c.c.a.a.d_2(), colorList3));
                series.c("<b>" + getString(R.string.break_time) + ": </b>" + splits.get(i).getLapTime() + "<br><b>" + getString(R.string.hr_avg_title) + ": </b>" + splits.get(i).getAverageHr());
            } else {
                series.d(splits.get(i).getStartTime() / 60.0F * 60000.0F);
                series.e(splits.get(i).getEndTime() / 60.0F * 60000.0F);
                series.f(splits.get(i).getEndTime() / 60.0F * 60000.0F);
                series.b(c_2.b(new c.c.a.a.d_2(), colorList4));
                series.c("<b>" + getString(R.string.lap_time) + ": </b>" + splits.get(i).getLapTime() + "<br><b>" + getString(R.string.hr_avg_title) + ": </b>" + splits.get(i).getAverageHr());
            }
            chartLabels.add(series);
        }
        // Same segments as above, but the label shows getAverageHrFiltered instead of
        // getAverageHr.
        for (int i = 0; i < splits.size(); i++) {
            j_2 series = new j_2();
            if (splits.get(i).isBreak()) {
                series.d(splits.get(i).getStartTime() / 60.0F * 60000.0F);
                series.e(splits.get(i).getEndTime() / 60.0F * 60000.0F);
                series.f(splits.get(i).getEndTime() / 60.0F * 60000.0F);
                series.b(c_2.b(new c.c.a.a.d_2(), colorList3));
                series.c("<b>" + getString(R.string.break_time) + ": </b>" + splits.get(i).getLapTime() + "<br><b>" + getString(R.string.hr_avg_title) + ": </b>" + splits.get(i).getAverageHrFiltered());
            } else {
                series.d(splits.get(i).getStartTime() / 60.0F * 60000.0F);
                series.e(splits.get(i).getEndTime() / 60.0F * 60000.0F);
                series.f(splits.get(i).getEndTime() / 60.0F * 60000.0F);
                series.b(c_2.b(new c.c.a.a.d_2(), colorList4));
                series.c("<b>" + getString(R.string.lap_time) + ": </b>" + splits.get(i).getLapTime() + "<br><b>" + getString(R.string.hr_avg_title) + ": </b>" + splits.get(i).getAverageHrFiltered());
            }
            chartSeriesW.add(series);
        }
        drawChart(false);
    }

    public boolean autoRefreshEnabled = true;
    private boolean firstLoad2 = true;
    private ArrayList<BleDeviceInfo> scanResults = new ArrayList<>();
    private int retryLimit =3;


    private String exportFileName = "";
    private LapDecoder dataParser;

    private LinearLayout athleteListLayout;

    private LinearLayout actionLayout2;

    private ImageView chartRightImage;
    int selectedIndex = 0;
    int lastSelectedIndex = -1;

    public int pendingId = -1;

    private ProgressDialog loadingDialog;
    public void deleteSessionFrames() {
        HashMap<String, String> param = new HashMap<>();
        param.put("session_id", sessionId);
        param.put("frame_id", "all");
        activityHelper.sendRequest(param, 230, "https://timing.example/api-v15/delete_session_frame", true);

    }
    /**
     * Sends the same parameters to the same endpoint as deleteSessionFrames and differs only in
     * the code passed to callApi.
     */
    public void deleteSessionFrameData() {
        HashMap<String, String> param = new HashMap<>();
        param.put("session_id", sessionId);
        param.put("frame_id", "all");
        activityHelper.sendRequest(param, 264, "https://timing.example/api-v15/delete_session_frame", true);

    }
    public void deleteSession() {
        HashMap<String, String> param = new HashMap<>();
        param.put("session_id", sessionId);
        activityHelper.sendRequest(param, 225, "https://timing.example/api-v15/sessionDelete", true);

    }
    private boolean firstLoad3 = true;
    public void refreshSessionData() {
        // Loads only when auto refresh is off, no call is pending and data is not loaded yet.
        // Clearing canCallApi blocks overlapping loads.
        if (!autoRefreshEnabled && canCallApi && !dataLoaded) {
            NetworkUtils.log("API call", "Every 5 second");
            canCallApi = false;
            // The server is used only when online, the session is not local and sync is enabled;
            // otherwise the local database is used.
            if (NetworkUtils.isNetworkAvailable(this) && !isSessionLocal && AppConfig.serverAvailable) {
                fetchSessionDetails();
            } else {
                loadSessionDetails();
            }
        } else {
            // Stops the swipe spinner when no load is started, so it does not keep spinning.
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }

    }
    public void fetchRun() {
        HashMap<String, String> param = new HashMap<>();

        param.put("session_id", sessionId);

        activityHelper.sendRequest(param, 238, "https://timing.example/api-v15/getRun", false);
    }
    public void fetchSessionDetails() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The request time is sent as yyyy-MM-dd HH:mm:ss in GMT, not in the device's zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        HashMap<String, String> param = new HashMap<>();

        param.put("user_id", preferences.getString("user_id", ""));
        param.put("session_id", sessionId);
        param.put("dateTime", format.format(new Date()));

        activityHelper.sendRequest(param, 224, "https://timing.example/api-v15/get_sessions_details", false);
    }

    public void fetchSettings() {

        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", preferences.getString("user_id", ""));
        activityHelper.sendRequest(param, 208, "https://timing.example/api-v15/get_settings", false);
    }
}
