package soldarix.com.soldarix_android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;
import com.highsoft.highcharts.Core.HIChartView;
import soldarix.com.soldarix_android.Ble.BleScanner2;
import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.adapter.HeaderAdapter;
import soldarix.com.soldarix_android.adapter.ItemListAdapter;
import soldarix.com.soldarix_android.model.TreeNode;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.model.GroupMember2;
import soldarix.com.soldarix_android.model.Athlete;
import soldarix.com.soldarix_android.model.Workout;
import soldarix.com.soldarix_android.model.RunRecord;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Timer;

/**
 * Session detail screen. It switches between a data panel, a chart panel and a ranking panel, and
 * fills the lap list from the run record picked in the spinner. FxSwim sessions can also read
 * per-record data files from external storage.
 */
public class WorkoutDetailsActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private static final int REQUEST_FILTER_CHART = 1;

    public SessionInfo workout;
    public ApiClient activityHelper;

    ItemListAdapter itemListAdapter;
    private HeaderAdapter currentAdapter;

    private BleScanner2 bleScanner;

    private View dividerView;
    private Spinner modeSpinner;
    private LinearLayout detailsHeader;
    private RecyclerView lapRecycler;
    private RecyclerView sessionRecycler;

    private TextView durationView;
    private TextView emptyText;

    private View dataPanel;
    private View contentView;
    private View athleteHeaderView;

    private LinearLayout chartLayout2;
    private LinearLayout listLayout;
    private LinearLayout actionLayout;
    private LinearLayout athleteListLayout;
    private LinearLayout dataSection;

    private HIChartView chartView;

    private LinearLayoutManager lapLayoutManager2;

    private TextView chipIdTitle;
    private TextView bestLapText;
    private TextView hrValueTitle;
    private TextView distanceTitle;
    private TextView rateTextView;
    private TextView averageTextView;
    private TextView averageLabel;
    private TextView bestLabel;

    private ImageView chartImage;
    private ImageView chartIcon;

    private String isWatch = "false";
    private String sportId = "";
    private String imei = "";
    private String sessionId = "";
    private String sessionOwner = "";
    private String athleteName = "";

    private boolean isLocal = false;
    private boolean isSessionLocal = false;
    public boolean isRelay = false;
    public boolean isFxChipBle = false;
    public boolean isFxSwim = false;
    public boolean hasDeviceInfo = false;
    public boolean isMeterPerSecond = true;
    public boolean isKmPerHour = false;
    public boolean useMeters = true;
    public boolean filterEnabled = true;
    public int pendingId = -1;

    private ArrayList<SessionDetails> lapRecords = new ArrayList<>();
    private ArrayList<RunRecord> runRecords = new ArrayList<>();
    private ArrayList<TreeNode> segmentList = new ArrayList<>();
    private ArrayList<Workout> equipmentList = new ArrayList<>();
    private ArrayList<GroupMember2> deviceList = new ArrayList<>();
    private ArrayList<Athlete> athleteList = new ArrayList<>();

    private ProgressDialog loadingDialog;
    private ProgressDialog progressDialog;

    private Timer refreshTimer;

    /**
     * The first onItemSelected keeps scrollPosition, scrollOffset and pendingId so a restored
     * position still applies. Every later selection resets them to the top.
     */
    private boolean firstLoad = true;
    private boolean canCallApi = true;
    private boolean dataLoaded = false;
    private boolean filterChanged = false;
    public boolean autoRefreshEnabled = true;
    private boolean chartVisible = false;

    private int scrollPosition = 0;
    private int scrollOffset = 0;
    /**
     * Starts at -1 so the first chart tap never matches selectedIndex and always builds the chart.
     */
    private int currentLapIndex = -1;
    int selectedIndex = 0;
    int lastSelectedIndex = -1;
    private int retryLimit = 3;

    private ArrayList chartSeriesW = new ArrayList();
    private ArrayList chartLabels = new ArrayList();
    private ArrayList chartSeries = new ArrayList();
    private ArrayList chartPoints = new ArrayList();
    private ArrayList<String> athleteNames = new ArrayList<>();

    static class ViewHolder {
        TextView firstTextView;
        TextView secondTextView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewDeleteFrames:
                // A session can only be deleted while its running status is "no", compared without
                // case. Any other value shows the already-running message.
                if (workout.getRunningStatus().equalsIgnoreCase("no")) {
                    showDeleteDialog();
                } else {
                    Toast.makeText(this, getString(R.string.training_already_running), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imageViewDeleteStudentFrames:
                if (workout.getRunningStatus().equalsIgnoreCase("no")) {
                    showDeleteDialog();
                } else {
                    Toast.makeText(this, getString(R.string.training_already_running), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imageViewFilterChart:
                // Flips the shared filter flag, swaps the icon to match, then redraws the chart
                // and the list with the new flag.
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
            case R.id.imageViewFilterList:
                if (filterEnabled) {
                    filterEnabled = false;
                    chartIcon.setImageResource(R.mipmap.icn_unfilter_chart);
                } else {
                    filterEnabled = true;
                    chartIcon.setImageResource(R.mipmap.icn_filter_chart);
                }
                // Only the list toggle sets this. The chart toggle redraws at once, but the list
                // toggle has to force the next chart open to rebuild even when the selection is
                // unchanged.
                filterChanged = true;
                if (currentAdapter != null)
                    currentAdapter.notifyDataSetChanged();
                break;
            case R.id.imageViewFullScreenChart:
                Intent chartIntent = new Intent(this, ChartFullScreenActivity.class);
                // The full-screen chart gets the athlete names and the current filter. Its result
                // comes back under REQUEST_FILTER_CHART.
                chartIntent.putExtra("frames", athleteNames);
                chartIntent.putExtra("filter", filterEnabled);
                startActivityForResult(chartIntent, REQUEST_FILTER_CHART);
                break;
            case R.id.imageViewSharedSessionByOthers:
                Toast.makeText(this, getString(R.string.shared_by) + " \"" + workout.getSharedBy() + "\"", Toast.LENGTH_SHORT).show();
                break;
            case R.id.imageViewSharedStudentSessionByOthers:
                Toast.makeText(this, getString(R.string.shared_by) + " \"" + workout.getSharedBy() + "\"", Toast.LENGTH_SHORT).show();
                break;
            case R.id.relativeLayoutChart:
                // The saved language, "en" by default, becomes the default locale before the chart
                // is built, so chart text follows the app setting and not the device.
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
                if (runRecords != null && runRecords.size() != 0) {
                    // Path is <external
                    // Downloads>/<app_name>/FxSwimData/<sessionId>/<sessionId>_<recordId>.txt. For
                    // example, session "42" and record "7" give 42_7.txt. onItemSelected builds
                    // the same path.
                    File directory = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId);
                    // The spinner position is used as an index into runRecords, so the spinner's
                    // items must stay in the same order as runRecords.
                    File fileOut = new File(directory.getAbsolutePath(), sessionId + "_" + runRecords.get(modeSpinner.getSelectedItemPosition()).getId() + ".txt");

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
                        filterChanged = false;
                        currentLapIndex = selectedIndex;
                        // This progressDialog is separate from loadingDialog. It is created fresh
                        // for each chart build.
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
                        // Data lines from several markers are joined with no separator. If the
                        // read fails, the chart is built from whatever was read before the
                        // failure, which may be nothing.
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

                        // The series lists are replaced, not cleared, so buildHeartRateCharts
                        // starts from empty lists. The chart view stays hidden until it is
                        // rebuilt.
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
            case R.id.relativeLayoutData:
                chartVisible = false;
                dataPanel.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                athleteHeaderView.setVisibility(View.GONE);
                // Sport id "18" shows listLayout in place of dataSection. The ranking panel and
                // the maximize menu item use the same check.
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
            case R.id.textViewSpeedTitle:
                // Speed units only cycle between m/s and km/h when distances are metric. In yards
                // the title and the flags stay unchanged.
                if (useMeters) {
                    if (isMeterPerSecond) {
                        rateTextView.setText(getString(R.string.speed_list_title_km));
                        isMeterPerSecond = false;
                        isKmPerHour = true;
                    } else if (isKmPerHour) {
                        rateTextView.setText(getString(R.string.speed_list_title_meter));
                        isMeterPerSecond = true;
                        isKmPerHour = false;
                    }
                }
                if (currentAdapter != null)
                    currentAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityHelper = new ApiClient(this);
        // inflate with a non-null root attaches the layout to mainContent and returns mainContent,
        // so dividerView is that container.
        dividerView = getLayoutInflater().inflate(R.layout.activity_workout_details, mainContent);

        // The user's keys are loaded from the stored settings before any API call. A missing
        // user_id looks up the "" user.
        AppConfig.secretKey = database.getUserSettings(preferences.getString("user_id", "")).getSecretKey();
        AppConfig.sharedKey = database.getUserSettings(preferences.getString("user_id", "")).getSharedKey();
        AppConfig.demoSecretKey = database.getUserSettings(preferences.getString("user_id", "")).getDemoSecretKey();

        // Missing string extras come back as null. isWatch, imei and sessionOwner are later
        // compared with equalsIgnoreCase in onCreateOptionsMenu.
        sessionId = getIntent().getStringExtra("session_id");
        sportId = getIntent().getStringExtra("sport_id");
        imei = getIntent().getStringExtra("imei");
        isLocal = getIntent().getBooleanExtra("is_local", false);
        isWatch = getIntent().getStringExtra("isWatch");
        isSessionLocal = getIntent().getBooleanExtra("is_Session_Local", false);
        sessionOwner = getIntent().getStringExtra("session_owner");

        // The launching intent must carry deviceType. An unrecognised value leaves isRelay,
        // isFxChipBle and isFxSwim all false.
        if (getIntent().getStringExtra("deviceType").equalsIgnoreCase("relay")) {
            isRelay = true;
            isFxChipBle = false;
            isFxSwim = false;
        } else if (getIntent().getStringExtra("deviceType").equalsIgnoreCase("fxchipBLE")) {
            isFxChipBle = true;
            isRelay = false;
            isFxSwim = false;
        } else if (getIntent().getStringExtra("deviceType").equalsIgnoreCase("fxSwim")) {
            isFxSwim = true;
            isRelay = false;
            isFxChipBle = false;
        }

        // The "s3_path" extra must hold a serialized ArrayList of GroupMember2. The cast is
        // unchecked.
        if (getIntent().hasExtra("s3_path"))
            deviceList = (ArrayList<GroupMember2>) getIntent().getSerializableExtra("s3_path");

        // Not cancelable, so it blocks the screen until onItemSelected dismisses it.
        loadingDialog = new ProgressDialog(WorkoutDetailsActivity.this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getResources().getString(R.string.loading));
        loadingDialog.setIndeterminate(false);
        loadingDialog.show();

        segmentList = database.getSegments(preferences.getString("user_id", ""));
        int segmentListSize = segmentList.size();
        for (int j = 0; j < segmentListSize; j++) {
            // Segment ids are parsed as integers. A non-numeric id throws NumberFormatException.
            segmentList.get(j).setItems(database.getSegmentItems(Integer.parseInt(segmentList.get(j).getId())));
        }

        equipmentList = database.getWorkouts(preferences.getString("user_id", ""));
        String getDistance = database.getUserSettings(preferences.getString("user_id", "")).getDistanceUnit();
        String getSpeed = database.getUserSettings(preferences.getString("user_id", "")).getSpeedUnit();
        // Distance "m" keeps metric, and the speed unit then picks m/s or km/h. Any other speed
        // value keeps the field defaults. "yd" switches to yards. A null or unknown distance
        // leaves useMeters true.
        if (getDistance != null && getDistance.equalsIgnoreCase("m")) {
            useMeters = true;
            if (getSpeed != null && getSpeed.equalsIgnoreCase("m/s")) {
                isMeterPerSecond = true;
                isKmPerHour = false;
            } else if (getSpeed != null && getSpeed.equalsIgnoreCase("km/h")) {
                isMeterPerSecond = false;
                isKmPerHour = true;
            }
        } else if (getDistance != null && getDistance.equalsIgnoreCase("yd")) {
            useMeters = false;
        }
        // Settings are only fetched online. Offline, the locally stored units above stay in
        // effect.
        if (NetworkUtils.isNetworkAvailable(WorkoutDetailsActivity.this))
            fetchSettings();

        setCustomRegularFont(dividerView);

        reloadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        deleteMenuItem = menu.findItem(R.id.delete);
        editMenuItem = menu.findItem(R.id.edit);
        startTrainingMenuItem = menu.findItem(R.id.start_training);
        shareMenuItem = menu.findItem(R.id.share);
        downloadMenuItem = menu.findItem(R.id.download);
        maximizeMenuItem = menu.findItem(R.id.maximize);

        // Maximize shows only once the workout is loaded, its sport is not "18" and it is running
        // "yes". A menu built before loading keeps it hidden.
        if (workout != null && !workout.getSportId().equalsIgnoreCase("18") && workout.getRunningStatus().equalsIgnoreCase("yes"))
            maximizeMenuItem.setVisible(true);
        else
            maximizeMenuItem.setVisible(false);

        // Received sessions are read-only, so delete, edit, start and share are hidden.
        if (sessionOwner.equalsIgnoreCase("received")) {
            deleteMenuItem.setVisible(false);
            editMenuItem.setVisible(false);
            startTrainingMenuItem.setVisible(false);
            shareMenuItem.setVisible(false);
        } else {
            deleteMenuItem.setVisible(true);
            editMenuItem.setVisible(true);
            // Share and start are offered only when the session is not from a watch and has no
            // imei.
            if (!isWatch.equalsIgnoreCase("true") && imei.equalsIgnoreCase("")) {
                shareMenuItem.setVisible(true);
                startTrainingMenuItem.setVisible(true);
            } else {
                startTrainingMenuItem.setVisible(false);
                shareMenuItem.setVisible(false);
            }
            // Download is only ever switched on here. For other device types it keeps its menu
            // default.
            if (isFxSwim)
                downloadMenuItem.setVisible(true);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The refresh timer is cancelled so no refresh runs after the screen is gone. The flags
        // below go back to their field defaults.
        if (refreshTimer != null)
            refreshTimer.cancel();
        isLocal = false;
        isSessionLocal = false;
        isRelay = false;
        isFxChipBle = false;
        isFxSwim = false;
        filterEnabled = true;
        filterChanged = false;
        autoRefreshEnabled = true;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // English formatting keeps "." as the decimal separator on any device. "#.##" gives at
        // most two decimals with no trailing zeros: 12.5 → "12.5", 3.456 → "3.46", 10.0 → "10".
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

        if (isFxSwim) {
            // The list adapter's items must be RunRecord objects, and positions must match the
            // spinner.
            RunRecord runRecord = (RunRecord) itemListAdapter.getItem(position);
            if (runRecord.hasDataFile()) {
                File directory = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId);
                File fileOut = new File(directory.getAbsolutePath(), sessionId + "_" + runRecord.getId().trim() + ".txt");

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

                    // Once dataLoaded is set, reselecting a record with a data file does not
                    // rebuild the view. lastSelectedIndex records which position was shown.
                    if (!dataLoaded) {
                        lastSelectedIndex = position;
                        showWorkoutData(text.toString());
                    }
                } else {
                    // Without a data file the laps are shown directly. A total row goes last:
                    // total time as subtitle, group time as location, and the segment distance in
                    // summary for metres or in type for yards.
                    ArrayList<SessionDetails> lapList = buildLapList(runRecord);

                    // The total row is always added here, unlike the non-FxSwim branch, where it
                    // needs device info.
                    SessionDetails tempRecord = new SessionDetails();
                    tempRecord.setTotalRow(true);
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
                        // Restores the saved scroll, which is the top unless this is the first
                        // selection.
                        lapLayoutManager2.scrollToPositionWithOffset(scrollPosition, scrollOffset);
                    }
                }
            } else {
                ArrayList<SessionDetails> lapList = buildLapList(runRecord);

                SessionDetails tempRecord = new SessionDetails();
                tempRecord.setTotalRow(true);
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
                    lapLayoutManager2.scrollToPositionWithOffset(scrollPosition, scrollOffset);
                }

                // The initial loading dialog is dismissed once a list has been prepared.
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        } else {
            // stays null when the selected record has no laps; the current adapter is then kept
            HeaderAdapter selectedAdapter;
            // With several records, position 0 is the combined view of all laps, sorted by order.
            // The sort reorders lapRecords in place.
            if (runRecords.size() > 1) {
                if (position == 0) {
                    Collections.sort(lapRecords, new Comparator<SessionDetails>() {
                        @Override
                        public int compare(SessionDetails first, SessionDetails second) {
                            return Integer.valueOf(first.getOrder()).compareTo(Integer.valueOf(second.getOrder()));
                        }
                    });
                    selectedAdapter = new HeaderAdapter(this, lapRecords, false);
                } else {
                    RunRecord runRecord = (RunRecord) itemListAdapter.getItem(position);
                    ArrayList<SessionDetails> lapList = buildLapList(runRecord);
                    if (lapList.size() > 0) {
                        // Outside FxSwim a total row, holding the group time and distance, is
                        // added only when device info is present.
                        if (hasDeviceInfo) {
                            SessionDetails tempRecord = new SessionDetails();
                            tempRecord.setTotalRow(true);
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
                RunRecord runRecord = (RunRecord) itemListAdapter.getItem(position);
                ArrayList<SessionDetails> lapList = buildLapList(runRecord);
                if (lapList.size() > 0) {
                    if (hasDeviceInfo) {
                        SessionDetails tempRecord = new SessionDetails();
                        tempRecord.setTotalRow(true);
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

            if (selectedAdapter != null) {
                currentAdapter = selectedAdapter;
                sessionRecycler.setAdapter(selectedAdapter);
                sessionRecycler.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                detailsHeader.setVisibility(View.VISIBLE);
                lapRecycler.setVisibility(View.VISIBLE);
                durationView.setVisibility(View.GONE);
                lapLayoutManager2.scrollToPositionWithOffset(scrollPosition, scrollOffset);
            }

            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
        NetworkUtils.log("Data Load", "After Calculation");
        // Set again once the selection has been processed, allowing the next API call.
        canCallApi = true;
    }

}
