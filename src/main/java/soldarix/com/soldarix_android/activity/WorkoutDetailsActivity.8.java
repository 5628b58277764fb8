package soldarix.com.soldarix_android.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ch.myfreelap.R;
import com.highsoft.highcharts.Core.HIChartView;
import soldarix.com.soldarix_android.Ble.BleScanner2;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.model.LapRecord;
import soldarix.com.soldarix_android.model.RunRecord;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shows one workout in data, ranking and chart tabs, and handles results from the screens it opens
 * by reloading or redrawing.
 */
public class WorkoutDetailsActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private TextView textViewWorkoutDetailsName, textViewWorkoutDate, textViewWorkoutTime, textViewNoFramesAvailable, textViewNoRunAvailable, textViewRunChipID,
            textViewRunLapTime, textViewRunBibID, textViewRunDistance, textViewRunSpeed, textViewRunEffectiveTrainingTime, textViewRunHrValue,
            textViewRunHrMinValue, textViewData, bestLapTimeTitle, textViewRankingTimeHead, textViewANoStudentFramesAvailable;
    private ImageView imageViewDeleteFrames, imageViewWatchData, imageViewDeleteStudentFrames, imageViewSharedSession, imageViewSharedStudentSession, imageViewFilterChart,
            imageViewFullScreenChart, imageViewGraph;
    private LinearLayout linearLayoutWorkoutDetailsHeader, linearLayoutData, linearLayoutRanking, linearLayoutChart, linearLayoutStudentFrameData, linearLayoutStudentListData,
            linearLayoutStudHeading, linearLayoutStudFrameHeading;
    private RelativeLayout relativeLayoutData, relativeLayoutRanking, relativeLayoutChart;
    private Spinner spinnerSelectChips;
    private RecyclerView recyclerViewLapDetails, recyclerViewRuns, recyclerViewWorkoutRankDetails, recyclerViewStudentListData, recyclerViewViewStudentFrameData;
    public SessionInfo workout;
    private ArrayList<LapRecord> lapRecords = new ArrayList<>();
    private ArrayList<RunRecord> runList = new ArrayList<>();
    private ArrayList<SessionDetails> sessionDetailsList = new ArrayList<>();
    private ProgressDialog dialog;
    private LinearLayoutManager mLayoutManager;
    private LinearLayout linearLayoutRankingHeaders;
    private LinearLayoutManager mLayoutManager1;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View constraintLayout;
    private View viewData, viewRanking, viewChart;
    private int counter;
    private int selectedPosition = 0;
    private String filterTime = "";
    private String workoutFromAPI = "false";
    private boolean isLocal = false, isSessionLocal = false;
    private String sessionId = "";
    public boolean isLive = false;
    public boolean isLiveShared = false;
    public boolean isCustomLive = false;
    private boolean isUpdating = false;
    private boolean isFirstFetch = true;
    public boolean filter = true;
    private boolean isDataLoaded = false;
    private boolean filterChange = false;
    public boolean isInitialLoad = true;
    private boolean isRefreshPending = false;
    private DeviceListAdapter deviceAdapter;
    private String name = "";
    private int size = 3;
    private LinearLayoutManager detailsRecycler, customRecycler;
    private Dialog mLEScanDialog;
    private BleScanner2 bleScanner;
    private Animation blinkAnimation;
    private HIChartView chartView;
    private ImageView imageViewFilterList;
    private String exportFileName = "";
    int i = -1;
    private boolean isApiActive = true;
    private boolean isLoading = false;
    StringBuilder sb = new StringBuilder();

    /**
     * Holds the label and value views of one row in the device list.
     */
    static class DeviceViewHolder {
        TextView labelView;
        TextView valueText;
    }

    /**
     * Looks up every view from constraintLayout, which must already be set, and applies typeface1;
     * calling it earlier throws a NullPointerException.
     */
    public void initViews() {
        textViewWorkoutDetailsName = (TextView) constraintLayout.findViewById(R.id.textViewWorkoutSessionName);
        textViewWorkoutDate = (TextView) constraintLayout.findViewById(R.id.textViewWorkoutDate);
        textViewWorkoutTime = (TextView) constraintLayout.findViewById(R.id.textViewWorkoutSessionTime);
        textViewNoFramesAvailable = (TextView) constraintLayout.findViewById(R.id.textViewNoFramesAvailable);
        textViewNoRunAvailable = (TextView) constraintLayout.findViewById(R.id.textViewNoRunAvailable);

        textViewWorkoutDetailsName.setTypeface(typeface1);
        textViewWorkoutDate.setTypeface(typeface1);
        textViewWorkoutTime.setTypeface(typeface1);
        textViewNoFramesAvailable.setTypeface(typeface1);
        textViewNoRunAvailable.setTypeface(typeface1);


        spinnerSelectChips = (Spinner) constraintLayout.findViewById(R.id.spinnerSelectChipsWorkoutDetails);

        recyclerViewLapDetails = (RecyclerView) constraintLayout.findViewById(R.id.recyclerViewLapDetails);
        mLayoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerViewLapDetails.setLayoutManager(mLayoutManager1);

        swipeRefreshLayout = (SwipeRefreshLayout) constraintLayout.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // A transparent progress background leaves only the coloured spinner visible.
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(android.R.color.transparent));
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);

        textViewRunChipID = (TextView) constraintLayout.findViewById(R.id.textViewChipIDTitle);
        textViewRunLapTime = (TextView) constraintLayout.findViewById(R.id.textViewSplitTimeTitle);
        textViewRunBibID = (TextView) constraintLayout.findViewById(R.id.textViewDistanceTitle);
        textViewRunDistance = (TextView) constraintLayout.findViewById(R.id.textViewSpeedTitle);
        textViewRunSpeed = (TextView) constraintLayout.findViewById(R.id.textViewEffectiveTrainingTitle);
        bestLapTimeTitle = (TextView) constraintLayout.findViewById(R.id.textViewHrValueTitle);
        textViewRunEffectiveTrainingTime = (TextView) constraintLayout.findViewById(R.id.textViewHrMinValueTitle);
        textViewRunHrValue = (TextView) constraintLayout.findViewById(R.id.textViewHrAvgValueTitle);
        textViewRunHrMinValue = (TextView) constraintLayout.findViewById(R.id.textViewHrMaxValueTitle);

        imageViewDeleteFrames = (ImageView) constraintLayout.findViewById(R.id.imageViewDeleteFrames);
        imageViewDeleteStudentFrames = (ImageView) constraintLayout.findViewById(R.id.imageViewDeleteStudentFrames);
        imageViewWatchData = (ImageView) constraintLayout.findViewById(R.id.imageViewWatchData);
        imageViewSharedSession = (ImageView) constraintLayout.findViewById(R.id.imageViewSharedSessionByOthers);
        imageViewSharedStudentSession = (ImageView) constraintLayout.findViewById(R.id.imageViewSharedStudentSessionByOthers);
        imageViewFilterList = (ImageView) constraintLayout.findViewById(R.id.imageViewFilterList);

        linearLayoutWorkoutDetailsHeader = (LinearLayout) constraintLayout.findViewById(R.id.linearLayoutWorkoutDetailsHeader);
        relativeLayoutData = (RelativeLayout) constraintLayout.findViewById(R.id.relativeLayoutData);
        relativeLayoutRanking = (RelativeLayout) constraintLayout.findViewById(R.id.relativeLayoutRanking);
        relativeLayoutChart = (RelativeLayout) constraintLayout.findViewById(R.id.relativeLayoutChart);
        viewData = (View) constraintLayout.findViewById(R.id.viewData);
        viewRanking = (View) constraintLayout.findViewById(R.id.viewRanking);
        viewChart = (View) constraintLayout.findViewById(R.id.viewChart);

        textViewData = (TextView) constraintLayout.findViewById(R.id.textViewRanking);
        linearLayoutData = (LinearLayout) constraintLayout.findViewById(R.id.linearLayoutData);
        linearLayoutRanking = (LinearLayout) constraintLayout.findViewById(R.id.linearLayoutRanking);
        linearLayoutChart = (LinearLayout) constraintLayout.findViewById(R.id.linearLayoutChart);
        linearLayoutStudentFrameData = (LinearLayout) constraintLayout.findViewById(R.id.linearLayoutStudentFrameData);
        linearLayoutStudentListData = (LinearLayout) constraintLayout.findViewById(R.id.linearLayoutStudentListData);


        recyclerViewRuns = (RecyclerView) constraintLayout.findViewById(R.id.recyclerViewRuns);

        linearLayoutRankingHeaders = (LinearLayout) constraintLayout.findViewById(R.id.linearLayoutRankingHeaders);

        textViewRankingTimeHead = (TextView) constraintLayout.findViewById(R.id.textViewRankingLoopTitle);

        recyclerViewWorkoutRankDetails = (RecyclerView) constraintLayout.findViewById(R.id.recyclerViewWorkoutRankDetails);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerViewWorkoutRankDetails.setLayoutManager(mLayoutManager);

        recyclerViewStudentListData = (RecyclerView) constraintLayout.findViewById(R.id.recyclerViewStudentListData);
        detailsRecycler = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerViewStudentListData.setLayoutManager(detailsRecycler);

        linearLayoutStudHeading = (LinearLayout) constraintLayout.findViewById(R.id.linearLayoutStudHeading);
        recyclerViewViewStudentFrameData = (RecyclerView) constraintLayout.findViewById(R.id.recyclerViewViewStudentFrameData);
        customRecycler = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerViewViewStudentFrameData.setLayoutManager(customRecycler);
        linearLayoutStudFrameHeading = (LinearLayout) constraintLayout.findViewById(R.id.linearLayoutStudFrameHeading);
        textViewANoStudentFramesAvailable = (TextView) constraintLayout.findViewById(R.id.textViewNoStudentFrameAvailable);

        imageViewGraph = (ImageView) constraintLayout.findViewById(R.id.imageViewLive);
        chartView = constraintLayout.findViewById(R.id.chartView);
        imageViewFilterChart = constraintLayout.findViewById(R.id.imageViewFilterChart);
        imageViewFullScreenChart = constraintLayout.findViewById(R.id.imageViewFullScreenChart);

        // The chart is drawn before tab visibility is set, while its view is still hidden in
        // non-custom sessions.
        drawChart(true);
        // Custom live sessions show the data and chart tabs and never the ranking; other sessions
        // hide the chart, and hide the ranking too when workoutFromAPI is "true", compared
        // case-insensitively.
        if (isCustomLive) {
            relativeLayoutData.setVisibility(View.VISIBLE);
            relativeLayoutRanking.setVisibility(View.GONE);
            relativeLayoutChart.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutData.setVisibility(View.VISIBLE);
            if (workoutFromAPI.equalsIgnoreCase("true")) {
                relativeLayoutRanking.setVisibility(View.GONE);
            } else {
                relativeLayoutRanking.setVisibility(View.VISIBLE);
            }
            relativeLayoutChart.setVisibility(View.GONE);
        }
        // Alpha runs from 1 to 0 in 200 ms and then back, repeating forever, so one full blink
        // lasts 400 ms.
        blinkAnimation = new AlphaAnimation(1, 0);
        blinkAnimation.setDuration(200);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);

        ((TextView) constraintLayout.findViewById(R.id.textViewPosTitle)).setTypeface(typeface1);
        textViewRunChipID.setTypeface(typeface1);
        ((TextView) constraintLayout.findViewById(R.id.textViewLapTimeTitle)).setTypeface(typeface1);
        textViewRunLapTime.setTypeface(typeface1);
        textViewRunBibID.setTypeface(typeface1);
        textViewRunDistance.setTypeface(typeface1);
        ((TextView) constraintLayout.findViewById(R.id.textViewData)).setTypeface(typeface1);
        ((TextView) constraintLayout.findViewById(R.id.textViewRanking)).setTypeface(typeface1);
        ((TextView) constraintLayout.findViewById(R.id.textViewChart)).setTypeface(typeface1);
        ((TextView) constraintLayout.findViewById(R.id.textViewRankingPosTitle)).setTypeface(typeface1);
        ((TextView) constraintLayout.findViewById(R.id.textViewRankingIdInitialTitle)).setTypeface(typeface1);
        ((TextView) constraintLayout.findViewById(R.id.textRankingTotalTimeTitle)).setTypeface(typeface1);
        textViewRankingTimeHead.setTypeface(typeface1);
        textViewRunSpeed.setTypeface(typeface1);
        bestLapTimeTitle.setTypeface(typeface1);
        textViewRunEffectiveTrainingTime.setTypeface(typeface1);
        textViewRunHrValue.setTypeface(typeface1);
        textViewRunHrMinValue.setTypeface(typeface1);

        ((TextView) constraintLayout.findViewById(R.id.textViewAthleteTitleFrame)).setTypeface(typeface1);
        ((TextView) constraintLayout.findViewById(R.id.textViewAttemptTitleFrame)).setTypeface(typeface1);
        ((TextView) constraintLayout.findViewById(R.id.textViewNameTitleFrame)).setTypeface(typeface1);
        ((TextView) constraintLayout.findViewById(R.id.textViewLapTitleFrame)).setTypeface(typeface1);
        ((TextView) constraintLayout.findViewById(R.id.textViewAthleteTitle)).setTypeface(typeface1);
        ((TextView) constraintLayout.findViewById(R.id.textViewNameTitle)).setTypeface(typeface1);

        textViewRunDistance.setOnClickListener(this);
        imageViewDeleteFrames.setOnClickListener(this);
        imageViewDeleteStudentFrames.setOnClickListener(this);
        imageViewSharedSession.setOnClickListener(this);
        imageViewSharedStudentSession.setOnClickListener(this);
        relativeLayoutData.setOnClickListener(this);
        relativeLayoutRanking.setOnClickListener(this);
        relativeLayoutChart.setOnClickListener(this);
        imageViewFilterChart.setOnClickListener(this);
        imageViewFullScreenChart.setOnClickListener(this);
        imageViewFilterList.setOnClickListener(this);
        // Selecting a chip reports to this activity's onItemSelected.
        spinnerSelectChips.setOnItemSelectedListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only a status of "no" triggers a reload; any other status stops the spinner at
                // once so it does not keep spinning with nothing to load.
                if (workout.getStatus().equalsIgnoreCase("no")) {
                    // A fresh list is assigned rather than the old one cleared, so anything still
                    // holding the previous list keeps its contents.
                    lapRecords = new ArrayList<>();
                    isApiActive = true;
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
     * Returns true if any run in runList has the same name, ignoring case and surrounding spaces;
     * an empty list gives false. Both names must be non-null, and the whole list is always
     * scanned.
     */
    public boolean containsRunName(RunRecord runRecord) {
        boolean result = false;
        for (int i = 0; i < runList.size(); i++) {
            if (runList.get(i).getName().trim().equalsIgnoreCase(runRecord.getName().trim())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * A match needs both key and name to be equal, ignoring case and surrounding spaces, so the
     * same name under another key does not count.
     */
    public boolean containsRunKey(RunRecord runRecord) {
        boolean result = false;
        for (int i = 0; i < runList.size(); i++) {
            if (runList.get(i).getKey().trim().equalsIgnoreCase(runRecord.getKey().trim()) && (runList.get(i).getName().trim().equalsIgnoreCase(runRecord.getName().trim()))) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Request codes: 1 language and filter, 2 and 4 reload, 3 session change, 5 end of loading,
     * 100 start scan, 101 start export.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // The stored language (default "en") is reapplied before resultCode is checked, so
                // it takes effect even when the settings screen is cancelled.
                Locale myLocale = new Locale(sharedPreferences.getString("language", "en"));
                Locale.setDefault(myLocale);
                Resources res = getResources();
                Configuration config = res.getConfiguration();
                config.setLocale(myLocale);
                res.updateConfiguration(config, res.getDisplayMetrics());
                if (resultCode == RESULT_OK) {
                    // filter extras are read from the activity's stored intent
                    filter = intent.getBooleanExtra("filter", false);
                    filterChange = intent.getBooleanExtra("filterChange", false);
                    if (filter) {
                        imageViewFilterChart.setImageResource(R.mipmap.icn_filter_chart);
                        imageViewFilterList.setImageResource(R.mipmap.icn_filter_chart);
                    } else {
                        imageViewFilterChart.setImageResource(R.mipmap.icn_unfilter_chart);
                        imageViewFilterList.setImageResource(R.mipmap.icn_unfilter_chart);
                    }
                    // Redraw only when the filter actually changed, then clear the flag so one
                    // change causes exactly one redraw.
                    if (filterChange) {
                        drawChart(false);
                        filterChange = false;
                    }
                }
                break;
            case 2:
                // A cancelled result leaves the current data untouched and shows no progress
                // dialog.
                if (resultCode != RESULT_OK) {
                    break;
                }
                // The dialog cannot be cancelled, so the user waits until the refresh dismisses
                // it.
                dialog = new ProgressDialog(this);
                dialog.setCancelable(false);
                dialog.setMessage(getResources().getString(R.string.loading));
                dialog.setIndeterminate(false);
                dialog.show();

                lapRecords = new ArrayList<>();
                isApiActive = true;
                refreshSessionData();
                break;
            // This branch ignores resultCode, so the refresh runs even on cancel; with no data the
            // previous sessionId and local flags are kept.
            case 3:
                if (data != null) {
                    sessionId = data.getStringExtra("session_id");
                    isLocal = data.getExtras().getBoolean("is_local");
                    isSessionLocal = data.getExtras().getBoolean("is_session_local");
                }
                dialog = new ProgressDialog(this);
                dialog.setCancelable(false);
                dialog.setMessage(getResources().getString(R.string.loading));
                dialog.setIndeterminate(false);
                dialog.show();
                // Live runs are refetched before the refresh only when filterTime is not "18";
                // with network and online mode they come from fetchRun, otherwise from
                // loadSegments.
                if ((isLive || isLiveShared)&&!filterTime.equalsIgnoreCase("18")){
                    if (NetworkUtils.isNetworkAvailable(WorkoutDetailsActivity.this)&& AppConfig.serverAvailable){
                        fetchRun();
                    }else {
                        loadSegments();
                    }
                }
                lapRecords = new ArrayList<>();
                isApiActive = true;
                // These flags are reset so the next refresh behaves as a first fetch of the newly
                // chosen session rather than an update of the old one.
                isInitialLoad = false;
                isFirstFetch = true;
                isDataLoaded = false;
                refreshSessionData();
                break;
            case 4:
                // Reload only on RESULT_OK; other results change nothing.
                if (resultCode == RESULT_OK) {
                    dialog = new ProgressDialog(this);
                    dialog.setCancelable(false);
                    dialog.setMessage(getResources().getString(R.string.loading));
                    dialog.setIndeterminate(false);
                    dialog.show();

                    lapRecords = new ArrayList<>();
                    isApiActive = true;
                    refreshSessionData();
                }
                break;
            // Clears the loading guard whatever the result, so another load can be started.
            case 5:
                isLoading = false;
                break;
            case 100:
                // Scanning starts only when the request was granted with RESULT_OK.
                if (resultCode == RESULT_OK) {
                    startBleScan();
                }
                break;

            case 101:
                // The builder is replaced so text from an earlier export is not carried into this
                // one.
                sb = new StringBuilder();
                exportFileName = "";
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat format1 = new SimpleDateFormat("ddMMyyyy");
                SimpleDateFormat format2 = new SimpleDateFormat("HHmmss");
                String date = format1.format(calendar.getTime());
                String time = format2.format(calendar.getTime());
                // The export name joins sessionId and name, e.g. session "abc" and name "Run" give
                // "abc_Run.txt".
                exportFileName = sessionId + "_" + name + ".txt";

                // The file lives under the app's external downloads folder, in app name /
                // FxSwimData / sessionId.
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId + File.separator + exportFileName);
                // An earlier export with the same name is deleted so the header below starts a new
                // file.
                if (file.exists()) {
                    file.delete();
                }
                String header = "Header Start" + "\n";
                header += name + "; " + date + "; " + time + "\nHeader End\n\n";
                // The header is written before the GATT callbacks are set up.
                writeToFile(exportFileName, header);
                setupGattCallbacks();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

}
