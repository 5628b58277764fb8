package soldarix.com.soldarix_android.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ch.myfreelap.R;
import soldarix.com.soldarix_android.Classes.LapProcessor;
import soldarix.com.soldarix_android.adapter.LapAdapter;
import soldarix.com.soldarix_android.model.Athlete;
import soldarix.com.soldarix_android.model.GroupMember2;
import soldarix.com.soldarix_android.model.RunRecord;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.model.Workout;
import soldarix.com.soldarix_android.settings.NetworkUtils;
import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Screen for one workout's laps. It shows a horizontal strip of athlete tabs ending in an
 * "overall" tab, and offers delete and replace actions on the session.
 */
public class WorkoutDetailsActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private TextView hrValueTitle;
    private LapProcessor fxSwimCalculator;
    private ImageView chartIcon;
    private int scrollOffset;
    public Workout workout;
    private int lapCounter;
    private View detailsView;
    private ProgressDialog progressDialog;
    private TextView summaryView;
    private LinearLayout athleteListLayout;
    private RecyclerView frameRecycler;
    private TextView emptyMessageView;
    private TextView durationView;
    private LinearLayoutManager athleteLayoutManager;
    private LapAdapter lapAdapter2;
    private RecyclerView athleteRecycler;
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
    private ArrayList<SessionDetails> lapRecords = new ArrayList<>();
    public boolean useMeters = true;
    private ArrayList<Athlete> athleteList = new ArrayList<>();
    private String deviceFilter = "";
    /**
     * Index into athleteList of the selected tab. loadSegments reads it before the list is
     * rebuilt, so it must stay below the new list's size.
     */
    private int currentFrameIndex = 0;
    public boolean hasMultiLap = false;
    private int scrollPosition = 0;
    private int apiCallCount = 0;
    private ArrayList chartSeries = new ArrayList<>();
    private ArrayList chartLabels = new ArrayList<>();
    public boolean filterEnabled = true;
    private boolean dataLoaded = false;
    private ArrayList<SessionDetails> currentLaps = new ArrayList<>();
    private int currentLapIndex = -1;
    private boolean isExpanded = false;
    private boolean firstLoad2 = true;
    private ArrayList<GroupMember2> deviceList = new ArrayList<>();
    private int displayMode = 3;
    private String exportFileName = "";
    private ArrayList<String> athleteNames = new ArrayList<>();
    boolean isExporting = false;

    /**
     * Turns the gap between two raw readings into "mm:ss.hh", or "hh:mm:ss.hh" once an hour is
     * reached. The English locale and the "0.00" pattern give a '.' separator and no grouping,
     * which the split below relies on.
     */
    public String formatTimeDifference(String text1, String text2) {
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "UK"));

        decimalFormat.applyPattern("0.00");

        int firstVal = parseHex(text1);
        int secondVal = parseHex(text2);
        // Convert the raw difference to seconds; demo mode uses its own rate and subtracts an offset
        double firstOffset = isDemoMode ? 9.93 : 10.24;

        // Outside demo mode, a difference of 10240 becomes 10240 / 10.24 = 1000, then 10.00 after
        // the division by 100, and formats as "00:10.00". In demo mode, 9930 becomes 1000, then
        // 10, then 7.5 after the offset, giving "00:07.50". The float cast drops precision before
        // formatting.
        double roundOff = (float) ((firstVal - secondVal) / (firstOffset));

        double secondoffset = isDemoMode ? 2.5 : 0;

        roundOff = roundOff / 100;
        roundOff = roundOff - secondoffset;
        String scoreString = decimalFormat.format(roundOff);
        String[] fastestArray = scoreString.split("\\.");

        // Only the whole-second part is split into units: 3725.40 gives 01:02:05 plus 40
        // hundredths.
        String hours = String.valueOf(String.format("%1$02d", (Integer.parseInt(fastestArray[0]) / 3600)));

        String minutes = String.valueOf(String.format("%1$02d", ((Integer.parseInt(fastestArray[0]) % 3600) / 60)));

        String seconds = String.valueOf(String.format("%1$02d", (Integer.parseInt(fastestArray[0]) % 3600) % 60));

        // The pattern always yields exactly two fraction digits, so this is the hundredths.
        String hundred = String.format("%1$02d", Integer.parseInt(fastestArray[1]));

//Two decimal places
        String timeRunning = !hours.equalsIgnoreCase("00") ? hours + ":" + minutes + ":" + seconds + "." + hundred : minutes + ":" + seconds + "." + hundred;
        return timeRunning;
    }

    /**
     * Rebuilds the athlete tabs for the session and selects the tab at currentFrameIndex.
     */
    public void loadSegments() {
        athleteList = new ArrayList<>();
        athleteList = database.getAthletesBySession(sessionId);
        Collections.sort(athleteList, new Comparator<Athlete>() {
            public int compare(Athlete v1, Athlete v2) {
                // Orders tabs by the number left after removing the localized "run" word, ignoring
                // case. The word is used as a regex. Any name that does not reduce to an integer
                // throws NumberFormatException.
                return Integer.valueOf(Integer.parseInt(v1.getName().replaceAll("(?i)" + getString(R.string.run), "").trim())).compareTo(Integer.parseInt(v2.getName().replaceAll("(?i)" + getString(R.string.run), "").trim()));
            }
        });

        if (athleteList.size() > 0) {

            if (athleteList.size() >= 1) {
                Athlete the_list = new Athlete();
                // Appended after sorting so "overall" is always the last tab. It gets no id, so
                // selecting it sets deviceFilter to whatever getId returns for a bare Athlete.
                the_list.setName(getString(R.string.overall));
                athleteList.add(the_list);
            }

            athleteList.get(currentFrameIndex).setSelected(true);
            deviceFilter = athleteList.get(currentFrameIndex).getId();

            athleteLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            frameRecycler.setLayoutManager(athleteLayoutManager);
            lapAdapter2 = new LapAdapter(this, athleteList);
            frameRecycler.setAdapter(lapAdapter2);
            athleteLayoutManager.scrollToPositionWithOffset(currentFrameIndex, athleteList.size());

            showLapTable();

            // On a tap, only the tapped tab stays selected. The counters and the multi-lap flag
            // are reset before the table is redrawn for the new filter.
            lapAdapter2.setLapSelectListener(new LapAdapter.LapSelectListener() {
                @Override
                public void onLapSelected(Athlete model, int i) {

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

                    deviceFilter = athleteList.get(i).getId();
                    currentFrameIndex = i;
                    lapAdapter2.refresh();
                    hasMultiLap = false;
                    emptyMessageView.setVisibility(View.GONE);
                    showLapTable();
                }
            });
        } else {
            // An empty session still gets an adapter, so the strip shows nothing rather than a
            // stale list.
            athleteLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            frameRecycler.setLayoutManager(athleteLayoutManager);

            lapAdapter2 = new LapAdapter(this, athleteList);
            frameRecycler.setAdapter(lapAdapter2);
        }
    }

    public String sliceText(String text, int firstPos, int secondPos) {
        return text.substring(firstPos, secondPos);
    }

    /**
     * Total time for one run. Records match on category and tag, and the value comes from summary
     * in meters mode and from type otherwise. Returns 0 when no mode flag is set.
     */
    public double sumSegmentTime(RunRecord runRecord) {
        double rTime = 0;
        if (isLiveMode || isCustomMode) {
            for (int c = 0; c < lapRecords.size(); c++) {
                // Records with an empty summary are skipped even when the type value is the one
                // being added.
                if (lapRecords.get(c).getSummary() != null && !lapRecords.get(c).getSummary().equalsIgnoreCase("")) {
                    if (lapRecords.get(c).getCategory().equalsIgnoreCase(runRecord.getCategory()) && lapRecords.get(c).getTag().equalsIgnoreCase(runRecord.getTag())) {
                        rTime += Double.parseDouble(useMeters ? lapRecords.get(c).getSummary() : lapRecords.get(c).getType());
                    }
                }
            }
        } else if (isDemoMode) {
            // In demo mode, only the last value of each run of equal routes counts. For routes
            // A(5), A(12), B(7) the total is 12 + 7 = 19.
            ArrayList<SessionDetails> categLaps = new ArrayList<>();

            for (int i = 0; i < lapRecords.size(); i++) {
                if (lapRecords.get(i).getCategory().equalsIgnoreCase(runRecord.getCategory()) && lapRecords.get(i).getTag().equalsIgnoreCase(runRecord.getTag())) {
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
     * Collects the records matching the run. Outside workout type "6", a synthetic split entry is
     * inserted wherever the route changes and the new route's parsed value exceeds the previous
     * entry's parsed mode.
     */
    public ArrayList<SessionDetails> buildLapList(RunRecord runRecord) {
        ArrayList<SessionDetails> mtList = new ArrayList<>();

        if (sortKey.equalsIgnoreCase("")) {
            // Sorts the shared lapRecords field in place, not a copy, and only when no sort key is
            // set.
            Collections.sort(lapRecords, new Comparator<SessionDetails>() {
                public int compare(SessionDetails v1, SessionDetails v2) {
                    return Integer.valueOf(v1.getCount()).compareTo(Integer.valueOf(v2.getCount()));
                }
            });
        }

        int trackIndex = 1;
        for (int i = 0; i < lapRecords.size(); i++) {
            if (lapRecords.get(i).getCategory().equalsIgnoreCase(runRecord.getCategory()) && lapRecords.get(i).getTag().equalsIgnoreCase(runRecord.getTag())) {
                if (!workout.getWorkoutType().equalsIgnoreCase("6") && mtList.size() >= 1 && !mtList.get(mtList.size() - 1).getRoute().equalsIgnoreCase(lapRecords.get(i).getRoute())) {
                    // The last element of mtList is always a real record, because each split is
                    // followed immediately by one. So getRoute and getMode here never read a split
                    // entry.
                    if ((parseHex(lapRecords.get(i).getRoute()) > parseHex(mtList.get(mtList.size() - 1).getMode()))) {
                        // Insert a split entry for the gap between the previous lap and this one
                        SessionDetails newSplit = new SessionDetails();
                        String splitDiff = formatSplitDifference(lapRecords.get(i).getRoute(), mtList.get(mtList.size() - 1).getMode());
                        newSplit.setNotes(splitDiff);
                        String splitTimeDiff = formatTimeDifference(lapRecords.get(i).getRoute(), mtList.get(mtList.size() - 1).getMode());
                        newSplit.setSubtitle(splitTimeDiff);
                        newSplit.setTag(lapRecords.get(i).getTag());
                        newSplit.setCount(trackIndex);
                        // flagB marks the split, and sumCurrentLapTime relies on it.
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
     * Mirrors the demo branch of sumSegmentTime on currentLaps. The entry just before each split
     * is the last lap of the previous route, and the final entry is added at the end. For A(5),
     * A(12), split, B(7) the total is 19.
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
     * The dialog cannot be dismissed by tapping outside, so one of the two buttons must be chosen.
     */
    public void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(WorkoutDetailsActivity.this);
        builder.setMessage(getString(R.string.are_you_sure_want_to_delete));
        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                boolean isOnline = NetworkUtils.isNetworkAvailable(WorkoutDetailsActivity.this);

                if (isOnline) {

                    // Local sessions are removed from the database whether or not the device is
                    // online. Only non-local sessions need the network.
                    if (isLocal && (autoStartFlag.equalsIgnoreCase("true") || isSessionLocal)) {
                        database.deleteSessionRecord(Integer.parseInt(sessionId));
                        database.deleteLapRecords(Integer.parseInt(sessionId));

                        if (isDemoMode) {

                            File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + sessionId);

                            // Deletes only the folder's direct files. A non-empty subfolder fails
                            // to delete, and the folder itself is kept.
                            if (storageDir.exists() && storageDir.isDirectory()) {
                                String[] children = storageDir.list();
                                for (int ii = 0; ii < children.length; ii++) {
                                    new File(storageDir, children[ii]).delete();
                                }
                            }
                        }

                    } else {
                        // The screen is not finished on this path; only the local branches reach
                        // finish().
                        deleteSession();
                        return;
                    }
                } else {
                    dialog.dismiss();

                    if (isLocal && (autoStartFlag.equalsIgnoreCase("true") || isSessionLocal)) {
                        database.deleteSessionRecord(Integer.parseInt(sessionId));
                        database.deleteLapRecords(Integer.parseInt(sessionId));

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
                        // With no network and a non-local session, nothing is deleted and the
                        // screen stays open.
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
     * Sums the notes values. For each later entry that has notes, the preceding entry's notes are
     * added, and then the last entry's notes. For "1.5", "2.0", "3.25" that gives 6.75, shown as
     * "00:06.75". The last entry must have notes, otherwise parsing throws.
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
     * Wipes a local session's laps and frames, recreates an empty session record and reopens live
     * capture. Non-local sessions need the network.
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
                        database.deleteLapRecords(Integer.parseInt(sessionId));
                        database.updateSessionRecord(Integer.parseInt(sessionId), "");
                        database.deleteSessionFrames(sessionId);
                        database.insertSessionRecord(Integer.parseInt(sessionId), "");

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
                        loginIntent.putExtra("deviceType", workout.getDeviceType());
                        // Request code 3 identifies this launch when its result returns.
                        // frame_count "0" matches the frames deleted just above.
                        startActivityForResult(loginIntent, 3);
                        return;
                    } else {
                        deleteSessionFrameData();
                        return;
                    }
                } else {
                    dialog.dismiss();

                    if (isLocal && isSessionLocal) {
                        database.deleteLapRecords(Integer.parseInt(sessionId));
                        database.updateSessionRecord(Integer.parseInt(sessionId), "");
                        database.deleteSessionFrames(sessionId);
                        database.insertSessionRecord(Integer.parseInt(sessionId), "");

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
                        loginIntent.putExtra("deviceType", workout.getDeviceType());
                        startActivityForResult(loginIntent, 3);
                    } else {
                        showNetworkAlert();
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
        // show() returns at once, so this runs before either button is pressed.
        isExporting = false;
    }

    /**
     * Same summation and formatting as formatTotalTime, applied to currentLaps.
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

}
