package soldarix.com.soldarix_android.activity;


import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.ch.myfreelap.R;
import soldarix.com.soldarix_android.Classes.CloudDataDeleter;
import soldarix.com.soldarix_android.Classes.LapFrameDecoder;
import soldarix.com.soldarix_android.model.Athlete;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.model.GroupMember2;
import soldarix.com.soldarix_android.model.RunRecord;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.settings.NetworkUtils;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Screen for one workout session. It is registered as both the item-selection listener and the
 * click listener for its views.
 */
public class WorkoutDetailsActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    public SessionInfo workout;

    private String filterValue = "";
    private boolean isLocal = false, isSessionLocal = false;

    private LinearLayout athleteListLayout;
    private View contentView;

    private int lapCounter, scrollOffset;
    private String sessionId = "";
    private TextView durationView;

    private ImageView chartIcon, chartRightImage;

    public boolean isDemoMode = false;

    private ArrayList<SessionDetails> lapRecords = new ArrayList<>();
    private ArrayList<Athlete> athleteList = new ArrayList<>();

    public boolean hasMultiLap = false;

    int selectedIndex = 0;
    private ArrayList<SessionDetails> activeLaps = new ArrayList<>();
    public boolean filterEnabled = true;

    private LapFrameDecoder deviceHelper;
    private ArrayList<SessionDetails> currentLaps = new ArrayList<>();
    public boolean autoRefreshEnabled = true;
    private boolean firstLoad2 = true;
    private ProgressDialog progressDialog2;
    private ArrayList<GroupMember2> deviceList = new ArrayList<>();
    private RecyclerView athleteRecycler;

    public void showDeleteDialog2() {

        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);

        deleteDialog.i(getString(R.string.delete_frame_message));

        // Setting Positive "Delete" Button
        deleteDialog.m(getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (NetworkUtils.isNetworkAvailable(WorkoutDetailsActivity.this)) {

                            chartIcon.setVisibility(View.GONE);
                            filterEnabled = true;

                            // Local sessions are removed from the database in both the online and
                            // offline branches. sessionId must hold an integer string, because
                            // Integer.parseInt is applied to it for the session, lap-data and
                            // run-data calls.
                            if (isLocal && isSessionLocal) {
                                //now delete the local session from the database
                                database.deleteSessionById(Integer.parseInt(sessionId));
                                database.setSessionLapData(Integer.parseInt(sessionId), "");
                                database.deleteLapsBySession(sessionId);
                                database.setSessionRunData(Integer.parseInt(sessionId), "");
                                database.deleteRunsBySession(sessionId);

                                // All runs of the session were deleted just above, so relay and
                                // fxchipBLE sessions get one fresh selected run named R.string.run
                                // plus "1". Inserting it before deleteRunsBySession would delete
                                // it again.
                                if (workout.getType().equalsIgnoreCase("relay") || workout.getType().equalsIgnoreCase("fxchipBLE")) {
                                    Athlete r = new Athlete();
                                    r.setName(getString(R.string.run) + "1");
                                    r.setSessionId(workout.getSessionId());
                                    r.setUserId(preferences.getString("user_id", ""));
                                    r.setSelected(true);
                                    database.insertRun(r);
                                }
                                // Emptying the cached laps makes formatCurrentTotalTime return
                                // "00:00.00" until laps are loaded again.
                                currentLaps = new ArrayList<>();
                                populateWorkoutDetails();
                                loadSegments();
                                if (isDemoMode) {
                                    // Demo files sit in app-specific external Downloads under <app
                                    // name>/FxSwimData/<sessionId>. Only the files inside are
                                    // deleted; the folder itself is kept.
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
                                // Sessions that are not both local and session-local are handled
                                // by deleteSessionFrames instead of the database calls.
                                deleteSessionFrames();
                            }

                            // The cloud copy under "<user_id>/<sessionId>" is removed only in demo
                            // mode, and only while a connection is available.
                            if (isDemoMode && NetworkUtils.isNetworkAvailable(WorkoutDetailsActivity.this)) {
                                CloudDataDeleter dataDeleter = new CloudDataDeleter(WorkoutDetailsActivity.this);
                                dataDeleter.deleteFolder(preferences.getString("user_id", "") + "/" + sessionId);
                            }

                        } else {
                            // Offline, the dialog closes first. A local session is still deleted
                            // from the device, while any other session only gets the no-connection
                            // message.
                            dialog.dismiss();
                            if (isLocal && isSessionLocal) {
                                //now delete the local session from the database
                                database.deleteSessionById(Integer.parseInt(sessionId));
                                database.setSessionLapData(Integer.parseInt(sessionId), "");
                                database.deleteLapsBySession(sessionId);
                                database.setSessionRunData(Integer.parseInt(sessionId), "");
                                database.deleteRunsBySession(sessionId);

                                if (workout.getType().equalsIgnoreCase("relay") || workout.getType().equalsIgnoreCase("fxchipBLE")) {
                                    Athlete r = new Athlete();
                                    r.setName(getString(R.string.run) + "1");
                                    r.setSessionId(workout.getSessionId());
                                    r.setUserId(preferences.getString("user_id", ""));
                                    r.setSelected(true);
                                    database.insertRun(r);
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
        deleteDialog.j(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        deleteDialog.d(false);
        deleteDialog.q();
    }

    /**
     * Returns the total time for the laps whose category and tag match the record, as "MM:SS.hh",
     * or "HH:MM:SS.hh" once the total reaches an hour.
     */
    public String formatGroupTime(RunRecord record) {


        // The "0.00" pattern has no grouping and the English locale uses '.' as the decimal
        // separator, so the formatted text always splits into whole seconds and hundredths. For
        // example, 3725.5 becomes "3725.50", not "3,725.50".
        DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(new Locale("en", "UK"));
        df.applyPattern("0.00");
        //get laps matching the record's category and tag
        float reportedTime = 0;

        ArrayList<SessionDetails> list = new ArrayList<>();

        for (int m = 0; m < lapRecords.size(); m++) {
            if (lapRecords.get(m).getCategory().equalsIgnoreCase(record.getCategory()) && lapRecords.get(m).getTag().equalsIgnoreCase(record.getTag())) {
                list.add(lapRecords.get(m));
            }
        }

        // When the route changes between consecutive laps, the previous lap's suffix is added as
        // the closing time of that route. Laps A=10, A=20, B=5 give 20 at the A-to-B change, and 5
        // from the last lap, so the total is 25.00.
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
            // The last matching lap always contributes its suffix, so that suffix must be a
            // numeric string or parseFloat throws.
            reportedTime += Float.parseFloat(list.get(list.size() - 1).getSuffix());
        }

        String sSecond;
        String sMinute;
        String sHour;
        String sHundredth;

        String[] timeSplit;
        timeSplit = df.format(reportedTime).split("\\.");
        // With the text "3725.50", the fields are 3725/3600=1 hour, 125/60=2 minutes, 5 seconds
        // and 50 hundredths, giving "01:02:05.50".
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
     * Asks before replacing downloaded data. On "yes" it starts the BLE connect with firstLoad2
     * cleared and shows a progress dialog the user cannot dismiss.
     */
    public void showReplaceDownloadDialog() {

        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
        deleteDialog.i(getString(R.string.replace_download_data_message));
        // Setting Positive "Yes" Button
        deleteDialog.m(getString(R.string.yes),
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
        deleteDialog.j(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        // Showing Alert Message
        deleteDialog.d(false);
        deleteDialog.q();
    }

    /**
     * Same total-time rules as formatGroupTime, but taken over currentLaps and skipping laps with
     * isFlagB set. With no laps the result is "00:00.00".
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
     * Parses hex digits from left to right and ignores case, so "1a" and "1A" both give 1*16+10 =
     * 26. An empty string gives 0, and more than eight digits wrap past the int range.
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

}
