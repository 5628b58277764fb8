package soldarix.com.soldarix_android.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;
import com.highsoft.highcharts.Core.HIChartView;
import soldarix.com.soldarix_android.adapter.HeaderAdapter;
import soldarix.com.soldarix_android.Classes.LapBuilder;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.model.Coordinate;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.timing.LapParser;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Screen that shows one workout's laps: it splits the raw hex stream into frames, parses samples,
 * groups them into lap boundaries and fills the lap list with a closing total row.
 */
public class WorkoutDetailsActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,
      View.OnClickListener {

    private LinearLayout actionLayout2;
    private RecyclerView lapRecycler;
    private RecyclerView sessionRecycler;
    private LinearLayoutManager lapLayoutManager;
    private LinearLayoutManager lapLayoutManager2;

    private TextView chipIdTitle;
    private TextView bestLapText;
    private TextView hrValueTitle;
    private TextView distanceTitle;

    private LinearLayout detailsHeader;
    private TextView averageLabel;
    private TextView averageTextView;
    private TextView bestLabel;
    private TextView durationView;
    private TextView emptyText;

    public boolean hasDeviceInfo = false;
    public boolean useMeters = true;
    public SessionInfo workout;
    public boolean filterEnabled = true;

    private ImageView chartIcon;

    private HeaderAdapter currentAdapter;
    private HIChartView chartView;
    private ImageView chartImage;

    private View dividerView;

    private ProgressDialog loadingDialog;

    private int scrollPosition = 0;
    private int scrollOffset;

    private boolean dataLoaded = false;
    private ArrayList<SessionDetails> currentLaps = new ArrayList<>();
    private boolean editMode = false;
    private boolean firstLoad = true;

    /**
     * Show session data
     * @param rawStreams
     */
    public void showWorkoutData(String rawStreams) {

        ArrayList<Coordinate> allSamples;
        ArrayList<Coordinate> lapBoundaries;

        // Both markers are removed everywhere before splitting, so they never reach a frame, and
        // the frame offsets below refer to the trimmed text.
        String trimmedStreams = rawStreams.replace("2A2A2A3C3C", "");
        trimmedStreams = trimmedStreams.replace("3E3E2A2A2A", "");

        //Split raw streams into array
        ArrayList<String> rawStreamList = new ArrayList<>();
        String rawStr = trimmedStreams;
        int startIndex = 0;
        int endIndex;
        for (int i = 0; i < rawStr.length(); i++) {
            // Only even offsets are checked, so a "0D" "0A" pair counts only when it starts on a
            // two-character boundary.
            if (i % 2 == 0) {
                if (rawStr.substring(i, i + 2).equalsIgnoreCase("0D") && rawStr.substring(i + 2, i + 4).equalsIgnoreCase("0A")) {
                    // A frame ends 28 characters after the marker start, the 4 marker characters
                    // plus 24 more; a marker at 100 ends the frame at 128.
                    endIndex = i + 4 * 7;
                    rawStreamList.add(sliceText(rawStr, startIndex, endIndex));
                    // Adding 27 plus the loop step resumes scanning exactly at endIndex, which
                    // keeps i even.
                    i = i + 27;
                    startIndex = endIndex;
                }
            }
        }
        // The rest after the last frame end is always added, so the list has at least one entry
        // even with no marker.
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

        // Samples are taken in groups of spF records. Each group yields one boundary: the average
        // of its runs of close X values, or of all its values when it has no run.
        for (int index = 0; index < allSamples.size(); index++) {
            if (index % 10 == 0) {
                if (allSamples.size() > 10) {
                    // a short remainder is merged into the last group
                    if ((index == cycleTime * 10 - 10) && allSamples.size() % 10 < 3) {
                        // With 42 samples cycleTime is 4, so at index 30 spF becomes 12 and the
                        // last group covers 30 to 41.
                        spF = allSamples.size() % 10 + 10;
                        arrX = new ArrayList<>();
                        groupID = index;
                        groupCount = 0;
                        hasLine = false;
                    }
                }

                // The reset needs spF to be 10, so index 40 inside an enlarged last group does not
                // start a new group.
                if (index % spF == 0 && spF == 10) {
                    arrX = new ArrayList<>();
                    groupID = index;
                    groupCount = 0;
                    hasLine = false;
                }
            }
            groupCount++;
            int groupEnd = spF - 1;
            // Pairs are compared only up to the group's second-to-last record, so a group's last
            // record is never compared with the next group's first.
            if (groupCount <= groupEnd && index < allSamples.size() - 1) {
                // X is cut to int before comparing, and a difference from -10 to 10 inclusive
                // counts as close.
                if ((int) allSamples.get(index).getX() - (int) allSamples.get(index + 1).getX() >= -10 && (int) allSamples.get(index).getX() - (int) allSamples.get(index + 1).getX() <= 10) {
                    runner++;
                    // Two close pairs in a row mean three consecutive close records.
                    if (runner == 2) {
                        hasLine = true;
                    }
                } else {
                    // A run of three or more records, from startDupID through this record, goes
                    // into the average.
                    if (runner >= 2) {
                        for (int j = startDupID; j <= index; j++) {
                            arrX.add((int) allSamples.get(j).getX());
                        }
                    }

                    runner = 0;
                    // At the last pair position the next record closes the group, so the run start
                    // moves on to the next group's first record.
                    if (groupCount == groupEnd) {
                        startDupID = index + 2;
                    } else {
                        startDupID = index + 1;
                    }
                }
            }

            // A group also closes at the final sample, so a short trailing group still gets a
            // boundary.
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

                    // Values 100, 104 and 98 sum to 302, and 302 / 3 = 100.67 rounds to 101.
                    int round = Math.round((float) sum / arrX.size());

                    Coordinate value = new Coordinate();

                    value.setX(round);
                    // Y is taken from the group's first record.
                    value.setY(allSamples.get(groupID).getY());

                    lapBoundaries.add(value);
                    startDupID = index + 1;
                    runner = 0;

                } else {
                    // When the run start is the closing record itself, a boundary is added only if
                    // the group had no run.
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

        LapBuilder builder = new LapBuilder(allSamples, lapBoundaries);

        for (int i = 0; i < rawStreamList.size(); i++) {
            String streams = rawStreamList.get(i);

            // The member code is "" when there is no workout or no selected member; the last
            // argument is true only for the first frame.
            currentLaps = builder.buildLaps(streams, workout != null && workout.getSelectedMember() != null ? workout.getSelectedMember().getCode() : "", i == 0);

        }
        DecimalFormat df;
        df = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "UK"));
        // At most two decimals, so 400.5 shows as "400.5" and 400.0 as "400".
        df.applyPattern("#.##");
        // The total row is added only after at least one lap, so an empty result shows the empty
        // text.
        if (currentLaps.size() >= 1) {
            SessionDetails currentSessionLap = new SessionDetails();
            currentSessionLap.setTotalRow(true);

            currentSessionLap.setSubtitle(formatCurrentTotal());
            currentSessionLap.setLocation(formatCurrentTotalTime());
            if (hasDeviceInfo) {
                // The summed lap value goes into the summary field in meters, otherwise into the
                // type field.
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

        lapLayoutManager2.scrollToPositionWithOffset(scrollPosition, scrollOffset);

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Splits the stream into frames with the same marker and frame-length rules as
     * showWorkoutData.
     */
    public ArrayList<String> splitRawFrames(String rawStreams) {

        String trimmedStreams = rawStreams.replace("2A2A2A3C3C", "");
        trimmedStreams = trimmedStreams.replace("3E3E2A2A2A", "");

        ArrayList<String> rawStreamList = new ArrayList<>();
        String rawStr = trimmedStreams;
        int startIndex = 0;
        int endIndex;
        for (int i = 0; i < rawStr.length(); i++) {
            if (i % 2 == 0) {
                if (rawStr.substring(i, i + 2).equalsIgnoreCase("0D") && rawStr.substring(i + 2, i + 4).equalsIgnoreCase("0A")) {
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



}
