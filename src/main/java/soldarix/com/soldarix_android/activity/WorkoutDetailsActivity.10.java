package soldarix.com.soldarix_android.activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ch.myfreelap.R;
import soldarix.com.soldarix_android.Ble.BleDeviceInfo;
import soldarix.com.soldarix_android.Ble.BleScanner2;
import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.Classes.AsyncSwimFetch;
import soldarix.com.soldarix_android.Classes.LapProcessor;
import soldarix.com.soldarix_android.adapter.ItemListAdapter;
import soldarix.com.soldarix_android.model.Athlete;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.model.GroupMember2;
import soldarix.com.soldarix_android.model.RunRecord;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Timer;

/**
 * Shows one workout: its run selector, lap lists and header columns. Menu actions start, download,
 * share, edit, delete or open it full screen, and most are refused while the workout's running
 * status is not "no".
 */
public class WorkoutDetailsActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    // UI Components
    private LapProcessor lapProcessor;
    private LinearLayout detailsHeader;
    private ImageView deleteIcon;
    private Timer timer;
    private Timer chartTimer;
    private ImageView fullscreenIcon;
    private ImageView shareIcon;
    private ImageView deleteIconOnly;
    private ProgressDialog pDialog;
    private int lapItemViewOffset2;
    public SessionInfo workout;
    private int lapItemViewOffset;
    ItemListAdapter itemListAdapter;
    private View dataPanel;
    private View divider;
    private View athleteHeaderRow;
    private LinearLayout athleteHeader;
    private RecyclerView frameRecyclerView;
    private BleScanner2 scanner2;
    private RecyclerView lapRecyclerView;
    private TextView emptyTextView;
    private LinearLayoutManager lapLayoutManager;
    private DeviceListAdapter deviceListAdapter;
    private TextView txtDuration;
    private String mBtAddress;
    private Spinner spinner;
    private RecyclerView sessionRecyclerView;
    private LinearLayoutManager lapLayoutManager2;
    private SwipeRefreshLayout filterSwipeRefresh;
    private TextView counterTv;
    private TextView distanceTv;
    private TextView speedTv;
    public ApiClient apiClient;

    // Data/State
    private String filter = "";
    private String autoResume = "false";
    private String sortBy = "";
    private String updateMode = "";
    private boolean isLocallyStored = false;
    private boolean isSessionLocal = false;
    private String session_id = "";

    public boolean mLiveMode = false;
    public boolean mCustomMode = false;
    public boolean mDemoMode = false;

    private ArrayList<SessionDetails> lapArrayListOld = new ArrayList<>();
    private ArrayList<SessionDetails> lapArrayList = new ArrayList<>();
    private ArrayList<RunRecord> spinnerDataList = new ArrayList<>();
    public boolean isRGTDevice = false;
    public boolean isMeterPerSec = true;
    public boolean isKmPerHour = false;
    public boolean isMeterFeed = true;

    private ArrayList<Athlete> athleteArrayList = new ArrayList<>();
    int spinnerPos = 0;

    private int listPosition2 = 0;
    private int listPosition = 0;
    private boolean isFirstLoadForWorkoutCompleted = true;
    private boolean isUpdating = false;
    private boolean isFilterLayEnabled = true;
    public boolean isFirstClick = true;
    private boolean isDownloadStarted = false;
    private ArrayList<SessionDetails> fxSwimLapList = new ArrayList<>();
    public boolean isOnResumeCalled = true;
    private ArrayList<GroupMember2> fileList = new ArrayList<>();
    private boolean isPlayerViewOpened = false;

    private ArrayList<BleDeviceInfo> mBtDeviceList = new ArrayList<>();
    private String name = "";
    private int apiCallRepeatCount = 3;
    private boolean isActivityFirstLoad = true;
    private boolean isFullscreenTrainingOpened = false;

    boolean isButtonCalledAlready = false;
    int receivedChunkCount = 0;

    static class ViewHolder {
        TextView titleText;
        TextView valueText;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.icon:
                finish();
                return true;
            case R.id.start_training:
                //start training
                Toast toast;
                // Session type "18" may start training only when it has gain/loss runs or a runner
                // list; other types can start whenever the running status is "no".
                if (!workout.getSessionType().equalsIgnoreCase("18")) {
                    // Guards against a double tap opening the live screen twice. The flag is
                    // cleared in onResume and when training is already running; after the early
                    // null return it stays set until onResume.
                    if (isButtonCalledAlready) {
                        return true;
                    }
                    isButtonCalledAlready = true;
                    if (workout == null || workout.getRunningStatus() == null) {
                        return true;
                    }
                    // The frame list is emptied before the workout is put into the intent, so the
                    // next screen gets it without frames. The frame total travels separately as
                    // "frame_count".
                    workout.setFrameList(new ArrayList<>());
                    if (workout.getRunningStatus().equalsIgnoreCase("no")) {
                        // In demo mode, if laps are already loaded, the user is asked to replace
                        // them instead of starting a new run.
                        if (mDemoMode && (fxSwimLapList.size() > 0 || lapArrayList.size() > 0)) {
                            showReplaceDialog();
                            return true;
                        }
                        currentIntent = new Intent(this, LiveActivityNew.class);
                        currentIntent.putExtra("workout_details", workout);
                        // The frame count sent is the server count plus the locally stored frames,
                        // e.g. "12" from the server and 3 local frames gives "15". Both the frame
                        // count and session_id must parse as integers, or parseInt throws
                        // NumberFormatException.
                        currentIntent.putExtra("frame_count", (String.valueOf(Integer.parseInt(workout.getFrameCount()) + database.getLocalFrames(Integer.parseInt(session_id)).size())));
                        NetworkUtils.log("Duplicate Server Count", "" + Integer.parseInt(workout.getFrameCount()));
                        NetworkUtils.log("Duplicate Local Count", "" + database.getLocalFrames(Integer.parseInt(session_id)).size());
                        currentIntent.putExtra("deviceType", workout.getDeviceType());
                        startActivityForResult(currentIntent, 3);
                        return true;
                    }
                    // No screen was opened, so the guard is released and the button works again.
                    isButtonCalledAlready = false;
                    toast = Toast.makeText(this, getString(R.string.training_already_running), Toast.LENGTH_LONG);
                } else if (workout.getGainLossData() != null && workout.getGainLossData().getRuns().size() > 0 || workout.getRunnerList().size() > 0) {
                    if (isButtonCalledAlready) {
                        return true;
                    }
                    isButtonCalledAlready = true;
                    if (workout == null || workout.getRunningStatus() == null) {
                        return true;
                    }
                    workout.setFrameList(new ArrayList<>());
                    if (workout.getRunningStatus().equalsIgnoreCase("no")) {
                        if (mDemoMode && (fxSwimLapList.size() > 0 || lapArrayList.size() > 0)) {
                            showReplaceDialog();
                            return true;
                        }
                        currentIntent = new Intent(this, LiveActivityNew.class);
                        currentIntent.putExtra("workout_details", workout);
                        currentIntent.putExtra("frame_count", (String.valueOf(Integer.parseInt(workout.getFrameCount()) + database.getLocalFrames(Integer.parseInt(session_id)).size())));
                        currentIntent.putExtra("deviceType", workout.getDeviceType());
                        startActivityForResult(currentIntent, 3);
                        return true;
                    }
                    isButtonCalledAlready = false;
                    toast = Toast.makeText(this, getString(R.string.training_already_running), Toast.LENGTH_LONG);
                } else {
                    toast = Toast.makeText(this, getString(R.string.start_training_msg), Toast.LENGTH_SHORT);
                }
                toast.show();
                break;

            case R.id.download:

                if (workout != null && workout.getRunningStatus() != null) {
                    if (workout.getRunningStatus().equalsIgnoreCase("no")) {
                        // A download starts clean: no chunks counted and no devices found yet.
                        // isUpdating makes onResume skip its file fetching while this is in
                        // progress.
                        receivedChunkCount = 0;
                        mBtDeviceList = new ArrayList<>();
                        isUpdating = true;
                        isDownloadStarted = true;
                        checkForLocationAndBlueTooth();
                    } else {
                        Toast.makeText(this, getString(R.string.training_already_running), Toast.LENGTH_LONG).show();
                    }
                }

                break;

            case R.id.share:

                // Sessions created only on this device cannot be shared; only server sessions have
                // share info.
                if (isSessionLocal) {
                    Toast.makeText(this, getString(R.string.cant_share_local_created_session), Toast.LENGTH_LONG).show();
                } else {
                    currentIntent = new Intent(this, ShareMemberOrGroupListActivity.class);
                    currentIntent.putExtra("session_id", session_id);
                    currentIntent.putExtra("shared_user_id", workout.getShareInfo().getUserIds());
                    currentIntent.putExtra("shared_group_id", workout.getShareInfo().getGroupIds());
                    // Each child screen uses its own request code (2 edit, 3 live, 4 share, 5 full
                    // screen) so its result can be told apart.
                    startActivityForResult(currentIntent, 4);
                }

                break;

            case R.id.edit:
                if (workout != null && workout.getRunningStatus() != null) {
                    if (workout.getRunningStatus().equalsIgnoreCase("no")) {
                        workout.setFrameList(new ArrayList<>());
                        currentIntent = new Intent(this, CreateNewSessionActivity.class);
                        currentIntent.putExtra("isEdit", true);
                        currentIntent.putExtra("workout_details", workout);
                        startActivityForResult(currentIntent, 2);
                    } else {
                        Toast.makeText(this, getString(R.string.training_already_running), Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.delete:
                if (workout != null && workout.getRunningStatus() != null) {
                    if (workout.getRunningStatus().equalsIgnoreCase("no")) {
                        showAlertDialog();
                    } else {
                        Toast.makeText(this, getString(R.string.training_already_running), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.maximize:
                if (!workout.getSessionType().equalsIgnoreCase("18")) {
                    isFullscreenTrainingOpened = true;
                    if (mLiveMode || mCustomMode) {
                        // The laps are copied before being reversed, so lapArrayList keeps its own
                        // order.
                        ArrayList<SessionDetails> fullScreenList = new ArrayList<>();
                        fullScreenList.addAll(lapArrayList);
                        Collections.reverse(fullScreenList);
                        currentIntent = new Intent(this, WorkoutFullScreenForRelayAndFxChipActivity.class);
                        currentIntent.putExtra("isDistanceSelected", workout.getDistanceInfo() != null && workout.getDistanceInfo().getDistance() != null && !workout.getDistanceInfo().getDistance().equalsIgnoreCase(""));
                        currentIntent.putExtra("isDistanceShowInMeter", isMeterFeed);
                        currentIntent.putExtra("isMeterPerSec", isMeterPerSec);

                        // Keeps at most four entries: a list of 5 or more is cut to its first four
                        // (10 becomes 4), and a list of 4 or fewer is passed as is. subList is a
                        // view, so it is copied into a new ArrayList before going into the intent.
                        if (fullScreenList.size() >= 5) {
                            fullScreenList = new ArrayList<>(fullScreenList.subList(0, 4));
                        }

                        currentIntent.putExtra("listFramePacket", fullScreenList);
                    } else if (mDemoMode) {
                        ArrayList<SessionDetails> fullScreenList = new ArrayList<>();
                        fullScreenList.addAll(lapArrayListOld);
                        Collections.reverse(fullScreenList);
                        currentIntent = new Intent(this, WorkoutFullScreenForFxSwimActivity.class);
                        currentIntent.putExtra("isDistanceSelected", workout.getDistanceInfo() != null && workout.getDistanceInfo().getDistance() != null && !workout.getDistanceInfo().getDistance().equalsIgnoreCase(""));
                        currentIntent.putExtra("isDistanceMeter", isMeterFeed);

                        if (fullScreenList.size() >= 5) {
                            fullScreenList = new ArrayList<>(fullScreenList.subList(0, 4));
                        }

                        currentIntent.putExtra("listFullScreen", fullScreenList);
                    }

                    startActivityForResult(currentIntent, 5);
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
        if (!isFullscreenTrainingOpened) {
            if (timer != null) timer.cancel();
            if (chartTimer != null) chartTimer.cancel();
            // The run selector starts again from the first item on the next updateViews.
            spinnerPos = 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen re-enables the start button.
        isButtonCalledAlready = false;
        // While a download is running, cached swim files are neither fetched nor deleted.
        if (!isUpdating) {
            if (mDemoMode) {
                if (fileList.size() > 0) {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        for (int i = 0; i < fileList.size(); i++) {
                            if (isOnResumeCalled) {
                                NetworkUtils.log("Download File", "Call");
                                // The last argument is true only for the final file, so that fetch
                                // knows it is the last one.
                                new AsyncSwimFetch(this, fileList.get(i).getFileName(), session_id, (i == fileList.size() - 1)).execute();
                            }
                        }
                    } else isOnResumeCalled = false;
                } else {
                    // With no files listed for the session, any cached swim files in its folder
                    // are deleted.
                    File folder = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + session_id);
                    if (folder.exists() && folder.isDirectory()) {
                        String[] children = folder.list();
                        for (int j = 0; j < children.length; j++) {
                            new File(folder, children[j]).delete();
                        }
                    }
                    isOnResumeCalled = false;
                }
            } else isOnResumeCalled = false;

        }

        // The saved language (default "en") is applied on every resume, before data loads, so the
        // strings set afterwards use it.
        Locale locale = new Locale(preferences.getString("language", "en"));
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());


        // Data is loaded only on the first resume. isActivityFirstLoad is cleared in updateViews
        // once the data has been shown.
        if (isActivityFirstLoad) {
            // Live and custom sessions, except type "18", read from the time server when connected
            // and enabled; otherwise they use the offline details.
            if ((mLiveMode || mCustomMode) && !filter.equalsIgnoreCase("18")) {
                if (NetworkUtils.isNetworkAvailable(this) && AppConfig.serverAvailable) {
                    downloadTimeServerData();
                } else {
                    loadOfflineWorkoutDetails();
                }
            }

            // The lap list is replaced rather than cleared before loading, so no earlier laps
            // remain.
            lapArrayList = new ArrayList<>();
            loadWorkoutList();
        }
    }

    // Appends the content to a file in this session's FxSwimData folder
    public void writeToFile(String txtFileName, String newContent) {
        BufferedWriter bw = null;
        FileWriter fw = null;
        try {
            File myDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + session_id);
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
     * Refreshes the screen after data changes: the full-screen copy, the header columns, the run
     * selector, the empty state and the saved scroll positions. It also starts periodic tasks on
     * the first load.
     */
    public void updateViews() {
        // Keep an open full-screen view in sync with the latest laps
        if (!mLiveMode && !mCustomMode) {
            if (mDemoMode && isFullscreenTrainingOpened) {
                ArrayList<SessionDetails> fullScreenList = new ArrayList<>();
                fullScreenList.addAll(lapArrayListOld);
                Collections.reverse(fullScreenList);
                if (fullScreenList.size() >= 5) {
                    fullScreenList = new ArrayList<>(fullScreenList.subList(0, 4));
                }
                sendDataToFullScreen("ACTION_DATA_FULL_SCREEN", fullScreenList);
            }
        } else if (isFullscreenTrainingOpened) {
            ArrayList<SessionDetails> fullScreenList = new ArrayList<>();
            fullScreenList.addAll(lapArrayList);
            Collections.reverse(fullScreenList);
            if (fullScreenList.size() >= 5) {
                fullScreenList = new ArrayList<>(fullScreenList.subList(0, 4));
            }
            sendDataToFullScreen("ACTION_DATA_FULL_SCREEN", fullScreenList);
        }

        if (!mLiveMode && !mCustomMode) {
            if (mDemoMode) {
                counterTv.setVisibility(View.VISIBLE);
            }

        } else {

            // Only the RGT device shows distance and speed columns with units. With meters
            // selected and neither m/s nor km/h set, the speed title is left unchanged.
            if (isRGTDevice) {
                counterTv.setVisibility(View.GONE);
                distanceTv.setVisibility(View.VISIBLE);
                speedTv.setVisibility(View.VISIBLE);
                if (isMeterFeed) {
                    distanceTv.setText(getString(R.string.distance_title_meter));
                    if (isMeterPerSec) {
                        speedTv.setText(getString(R.string.speed_list_title_meter));
                    } else {
                        if (isKmPerHour) {
                            speedTv.setText(getString(R.string.speed_list_title_km));
                        }
                    }
                } else {
                    distanceTv.setText(getString(R.string.distance_title_yard));
                    speedTv.setText(getString(R.string.speed_list_title_miles));
                }
            } else {
                counterTv.setVisibility(View.VISIBLE);
                distanceTv.setVisibility(View.GONE);
                speedTv.setVisibility(View.GONE);
            }

        }

        if (spinnerDataList.size() > 0) {
            itemListAdapter = new ItemListAdapter(this, spinnerDataList);

            spinner.setAdapter(itemListAdapter);
            spinner.setVisibility(View.VISIBLE);
            // Received sessions use the standalone delete icon instead of the combined one.
            if (updateMode.equalsIgnoreCase("received")) {
                deleteIcon.setVisibility(View.GONE);
                deleteIconOnly.setVisibility(View.VISIBLE);
            } else {
                // For a session not stored locally, the combined delete icon is hidden when
                // autoResume is "true" or a sort is set.
                if (!isLocallyStored && (autoResume.equalsIgnoreCase("true") || !sortBy.equalsIgnoreCase("")))
                    deleteIcon.setVisibility(View.GONE);
                else deleteIcon.setVisibility(View.VISIBLE);
            }

            if (autoResume.equalsIgnoreCase("true"))
                fullscreenIcon.setVisibility(View.VISIBLE);
            else fullscreenIcon.setVisibility(View.GONE);
        } else {
            spinner.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);
            deleteIconOnly.setVisibility(View.GONE);
            fullscreenIcon.setVisibility(View.GONE);
        }

        // With no laps in either list, the lists are hidden and the empty message and duration are
        // shown.
        if (lapArrayList.size() <= 0 && fxSwimLapList.size() <= 0) {
            sessionRecyclerView.setVisibility(View.GONE);
            detailsHeader.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
            txtDuration.setVisibility(View.VISIBLE);
            lapRecyclerView.setVisibility(View.GONE);
        }


        // The first visible position and its top offset are saved so the scroll can be restored
        // after the adapter is replaced. The offset is 0 when no child view exists.
        listPosition2 = lapLayoutManager2.findFirstVisibleItemPosition();
        View startView2 = sessionRecyclerView.getChildAt(0);
        lapItemViewOffset2 = (startView2 == null) ? 0 : (startView2.getTop());

        // The lap list is saved only outside demo mode.
        if (!mDemoMode) {
            listPosition = lapLayoutManager.findFirstVisibleItemPosition();
            View startView = lapRecyclerView.getChildAt(0);
            lapItemViewOffset = (startView == null) ? 0 : (startView.getTop());
        }

        isFirstLoadForWorkoutCompleted = true;
        // Restores the selected run. spinnerPos is reset to 0 in onPause.
        spinner.setSelection(spinnerPos);

        if (!mDemoMode && !workout.getSessionType().equalsIgnoreCase("18"))
            loadSegments();
        isFilterLayEnabled = true;
        // The progress dialog is dismissed here only when there are no runs; with runs it is left
        // showing.
        if (spinnerDataList.size() == 0) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }


        NetworkUtils.log("API call", "Set Data");

        // Periodic tasks start once per activity, and only if the workout is running.
        if (isActivityFirstLoad) {
            isActivityFirstLoad = false;
            if (workout.getRunningStatus().equalsIgnoreCase("yes")) {
                startPeriodicTasks();
            }
        }

        // Stops the pull-to-refresh spinner once the data is shown.
        if (filterSwipeRefresh != null && filterSwipeRefresh.isRefreshing()) {
            filterSwipeRefresh.setRefreshing(false);
        }

    }

    /**
     * Refreshes the title for the current filter and rebuilds the views.
     */
    public void reloadData() {
        setupActionBar(database.getFilterTitle(filter), true);
        initViews();
    }

}
