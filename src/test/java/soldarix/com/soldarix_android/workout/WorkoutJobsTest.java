package soldarix.com.soldarix_android.workout;

import static soldarix.com.soldarix_android.TestServers.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.widget.ListView;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.UUID;

import soldarix.com.soldarix_android.ble.BLEPermissionsActivity;
import soldarix.com.soldarix_android.TestServers;
import soldarix.com.soldarix_android.activity.CreateNewSessionActivity;
import soldarix.com.soldarix_android.activity.ChartFullScreenActivity;
import soldarix.com.soldarix_android.activity.FullScreenForFxChipActivity;
import soldarix.com.soldarix_android.activity.HomePageActivity;
import soldarix.com.soldarix_android.activity.LiveActivityNew;
import soldarix.com.soldarix_android.activity.ShareMemberOrGroupListActivity;
import soldarix.com.soldarix_android.activity.WorkoutDetailsActivity;
import soldarix.com.soldarix_android.activity.WorkoutFullScreenForFxSwimActivity;
import soldarix.com.soldarix_android.database.SoldarixDatabase;
import soldarix.com.soldarix_android.model.LapRecord;
import soldarix.com.soldarix_android.model.LocalSessionModel;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.settings.AppConfig;
import com.highsoft.highcharts.Core.HIChartView;

/** The workout jobs through the app's own screens, against the API and S3 stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutJobsTest extends WorkoutTestBase {

    /**
     * The adapter can still be null until the first page has loaded, so callers check getAdapter()
     * != null before they read its item count.
     */
    static RecyclerView list(HomePageActivity home) {
        return home.findViewById(R.id.recyclerViewWorkoutList);
    }

    /**
     * Lays the list out on a 1080 by 20000 pixel area so that rows far down are bound; without
     * this, findViewHolderForAdapterPosition returns null for unbound rows and the cast throws a
     * NullPointerException. The position counts month header rows as items.
     */
    static String text(RecyclerView list, int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Three sessions in two months give five items: the May header, May run (the 20th), May walk
     * (the 2nd), the March header and March run, newest first both across and within months.
     */
    @Test
    public void trainingListShowsTheSessionsInMonthGroupsNewestFirst() throws Exception {
        session("March run", "2024-03-05", "relay");
        session("May run", "2024-05-20", "relay");
        session("May walk", "2024-05-02", "relay");
        HomePageActivity home = open(HomePageActivity.class, null);
        TestServers.waitFor(() -> list(home).getAdapter() != null && list(home).getAdapter().getItemCount() == 5);

        RecyclerView list = list(home);
        assertEquals("May-2024", text(list, 0, R.id.textViewMonthYearHeader));
        assertEquals("May run", text(list, 1, R.id.textViewSessionName));
        assertEquals("May walk", text(list, 2, R.id.textViewSessionName));
        assertEquals("March-2024", text(list, 3, R.id.textViewMonthYearHeader));
        // Besides the screen, the home screen's local database must hold all three sessions for
        // the user.
        assertEquals(3, home.database.getSessionsForUser(userId).size());
    }

    @Test
    public void aSessionStoredWithoutSecondsInItsTimeStillShowsItsRow() throws Exception {
        // The extra "time", "10:00" pair gives a time without seconds; the list must still build
        // the row, so it counts the header plus one row.
        session("No seconds", "2024-05-20", "relay", "time", "10:00");
        HomePageActivity home = open(HomePageActivity.class, null);
        TestServers.waitFor(() -> list(home).getAdapter() != null && list(home).getAdapter().getItemCount() == 2);
        assertEquals("No seconds", text(list(home), 1, R.id.textViewSessionName));
    }

    @Test
    public void aRowOpensItsDetails() throws Exception {
        String id = session("Open me", "2024-05-20", "fxchipBLE");
        HomePageActivity home = open(HomePageActivity.class, null);
        TestServers.waitFor(() -> list(home).getAdapter() != null && list(home).getAdapter().getItemCount() == 2);
        // Called only for its layout side effect, so that the view holder at position 1 exists
        // before it is clicked.
        text(list(home), 1, R.id.textViewSessionName);
        list(home).findViewHolderForAdapterPosition(1).itemView.performClick();

        // The details intent carries the session id, the device type given to session, and "owner"
        // for a session of the signed-in user.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WorkoutDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("session_id"));
        assertEquals("fxchipBLE", next.getStringExtra("deviceType"));
        assertEquals("owner", next.getStringExtra("session_owner"));
    }

    @Test
    public void detailsShowTheDecodedLapsAndTheRunTabs() throws Exception {
        String id = session("Relay day", "2024-05-20", "relay");
        String run = run(id, "Run1");
        // One relay frame with a lap time of 12.5 seconds becomes one lap row shown as "00:12.50".
        frames(id, run, "AB-0042", relayFrame(1024, 12.5), "1");
        WorkoutDetailsActivity details = details(id, "relay");
        RecyclerView laps = details.findViewById(R.id.recyclerViewLapDetails);
        TestServers.waitFor(() -> laps.getAdapter() != null && laps.getAdapter().getItemCount() == 1);

        assertEquals("Relay day", ((TextView) details.findViewById(R.id.textViewWorkoutSessionName)).getText().toString());
        assertEquals("00:12.50", text(laps, 0, R.id.textViewLapTime));
        RecyclerView runs = details.findViewById(R.id.recyclerViewRuns);
        // The runs list holds one tab per run plus a trailing "Overall" entry, so one run gives
        // two items.
        TestServers.waitFor(() -> runs.getAdapter() != null && runs.getAdapter().getItemCount() == 2);
        assertEquals("Run1", text(runs, 0, R.id.runTitle));
        assertEquals("Overall", text(runs, 1, R.id.runTitle));
    }

    @Test
    public void theRankingTabRanksTheSelectedRunOrAllRunsAddedUp() throws Exception {
        String id = session("Ranked", "2024-05-20", "relay");
        // Run1 has a lap of 12.5 seconds and Run2 a lap of 11.0 seconds for the same chip.
        frames(id, run(id, "Run1"), "AB-0042", relayFrame(1024, 12.5), "1");
        frames(id, run(id, "Run2"), "AB-0042", relayFrame(4096, 11.0), "1");
        WorkoutDetailsActivity details = details(id, "relay");
        RecyclerView runs = details.findViewById(R.id.recyclerViewRuns);
        // Also waits for the session name, so the header load has finished before the Ranking tab
        // is tapped.
        TestServers.waitFor(() -> runs.getAdapter() != null && runs.getAdapter().getItemCount() == 3
                && "Ranked".equals(((TextView) details.findViewById(R.id.textViewWorkoutSessionName)).getText().toString()));
        details.findViewById(R.id.relativeLayoutRanking).performClick();
        RecyclerView ranking = details.findViewById(R.id.recyclerViewWorkoutRankDetails);
        TestServers.waitFor(() -> ranking.getAdapter() != null && ranking.getAdapter().getItemCount() == 1);
        // Before any run is picked, the ranking shows the first run's total, 12.5 seconds.
        assertEquals("00:12.50", text(ranking, 0, R.id.textViewTotalTime));

        assertEquals("Overall", text(runs, 2, R.id.runTitle));
        // Picking Overall, at index 2 after the two runs, adds the runs up per chip: 12.5 + 11.0 =
        // 23.5 seconds, shown as "00:23.50".
        runs.findViewHolderForAdapterPosition(2).itemView.performClick();
        TestServers.waitFor(() -> "00:23.50".equals(text(ranking, 0, R.id.textViewTotalTime)));
        assertEquals("1", text(ranking, 0, R.id.textViewPos));
        // The chip label is shown with a leading space.
        assertEquals(" AB-0042", text(ranking, 0, R.id.textViewChipIdInitial));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Twenty-five sessions on 1 to 25 May, all in one month group.
        for (int i = 1; i <= 25; i++) session("Run " + i, String.format("2024-05-%02d", i), "relay");
        HomePageActivity home = open(HomePageActivity.class, null);
        // The first page gives 21 items, one May header and 20 rows, so Run 25 down to Run 6
        // arrive first.
        TestServers.waitFor(() -> list(home).getAdapter() != null && list(home).getAdapter().getItemCount() == 21);
        // Reaching the last row, at index 20, fetches the next page; its 5 rows bring the count to
        // 26, with the oldest, Run 1, last at index 25.
        list(home).scrollToPosition(20);
        TestServers.waitFor(() -> list(home).getAdapter().getItemCount() == 26);
        assertEquals("Run 1", text(list(home), 25, R.id.textViewSessionName));
    }

    @Test
    public void theSyncBroadcastReloadsTheList() throws Exception {
        session("First", "2024-05-20", "relay");
        HomePageActivity home = open(HomePageActivity.class, null);
        TestServers.waitFor(() -> list(home).getAdapter() != null && list(home).getAdapter().getItemCount() == 2);
        session("Second", "2024-05-21", "relay");
        // The "com.mydata" broadcast with message "done" makes the open list reload; Second, dated
        // the 21st, sorts above First at index 1.
        home.sendBroadcast(new Intent("com.mydata").putExtra("message", "done"));
        TestServers.waitFor(() -> list(home).getAdapter().getItemCount() == 3);
        assertEquals("Second", text(list(home), 1, R.id.textViewSessionName));
    }

    /** The first watch import into an empty list, twice close together (two files): each session once. */
    @Test
    public void twoSyncBroadcastsIntoAnEmptyListListEachSessionOnce() throws Exception {
        HomePageActivity home = open(HomePageActivity.class, null);
        // Waits for the empty-list label so the first, empty load is done before the new session
        // exists.
        TestServers.waitFor(() -> home.findViewById(R.id.textViewNoSession).getVisibility() == android.view.View.VISIBLE);
        session("From the watch", "2024-05-21", "relay");
        home.sendBroadcast(new Intent("com.mydata").putExtra("message", "done"));
        home.sendBroadcast(new Intent("com.mydata").putExtra("message", "done"));
        // Keeps polling for at least a second after both broadcasts, so a second reload has time
        // to add a duplicate row before the exact count of 2 (header plus one row) is asserted.
        long end = System.currentTimeMillis() + 1000;
        TestServers.waitFor(() -> System.currentTimeMillis() > end && list(home).getAdapter().getItemCount() >= 2);
        assertEquals(2, list(home).getAdapter().getItemCount());
        assertEquals("From the watch", text(list(home), 1, R.id.textViewSessionName));
    }

    @Test
    public void thePlusButtonCreatesASessionAndTheListReloads() throws Exception {
        HomePageActivity home = open(HomePageActivity.class, null);
        // Starts from an empty list whose adapter is already set.
        TestServers.waitFor(() -> list(home).getAdapter() != null && home.findViewById(R.id.textViewNoSession).getVisibility() == android.view.View.VISIBLE);
        home.findViewById(R.id.imageViewPlusCreateSession).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult create = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CreateNewSessionActivity.class.getName(), create.intent.getComponent().getClassName());
        // The session is created at the server before RESULT_OK is delivered, so the reload that
        // the result triggers finds it.
        session("Created", "2024-05-22", "relay");
        shadowOf(home).receiveResult(create.intent, Activity.RESULT_OK, new Intent());
        TestServers.waitFor(() -> list(home).getAdapter().getItemCount() == 2);
        assertEquals("Created", text(list(home), 1, R.id.textViewSessionName));
    }

    /** Stores a local fxSwim session with one chip file and taps its upload on the workouts list; gives its local id. */
    private int uploadLocalFxSwimSession(SoldarixDatabase database) throws Exception {
        // Builds a session flagged as local at both is_Local and is_session_Local, with device
        // type fxSwim.
        LocalSessionModel local = new LocalSessionModel();
        local.setUser_id(userId);
        // nanoTime keeps the name unique when several tests store sessions.
        local.setSession_name("Pool " + System.nanoTime());
        local.setSport_id("1");
        local.setSport_icon(TestServers.api().baseUrl() + "files/activity_1.png");
        local.setDate("2024-05-21");
        local.setTime("10:00:00");
        local.setNo_athletes("1");
        local.setFrame_count("0");
        local.setIs_Local(1);
        local.setIs_session_Local(1);
        local.setIsOldUser("no");
        local.setIsLive("no");
        local.setBLE_DEVICE_TYPE("fxSwim");
        local.setSession_owner("owner");
        local.setExitChipIdInitial("");
        local.setDownload_path("");
        database.insertSession(local, null);
        // Takes the first stored session of the user as the new one's local id, so the local table
        // must hold no other session for this user listed before it.
        int localId = database.getSessionsForUser(userId).get(0).getSession_id();
        // The chip file sits in the app's Downloads folder under MySoldarix/FxSwimData/<localId>/,
        // named <localId>_AB-0042.txt, and holds only the header block.
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "MySoldarix/FxSwimData/" + localId);
        folder.mkdirs();
        Files.write(new File(folder, localId + "_AB-0042.txt").toPath(), "Header Start\nAB-0042\nHeader End\n".getBytes(StandardCharsets.UTF_8));

        HomePageActivity home = open(HomePageActivity.class, null);
        // Two items are the month header and the local row.
        TestServers.waitFor(() -> list(home).getAdapter() != null && list(home).getAdapter().getItemCount() == 2);
        // Forces layout so that the row's upload icon can be found and tapped.
        text(list(home), 1, R.id.textViewSessionName);
        list(home).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageViewAddToServer).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returned so that callers can look the local row up again after the upload.
        return localId;
    }

    @Test
    public void aLocalFxSwimSessionIsUploadedWithItsChipFile() throws Exception {
        // The test opens its own handle on the app database to read the local row afterwards.
        SoldarixDatabase database = new SoldarixDatabase(RuntimeEnvironment.getApplication());
        database.openDatabase();
        int localId = uploadLocalFxSwimSession(database);

        TestServers.waitFor(() -> {
            try {
                // Polls until the server lists exactly one session for the user and that session
                // has exactly one S3 path.
                return post("get_sessions", "user_id", userId, "page_number", "1").getJSONArray("data").length() == 1
                        && post("get_sessions", "user_id", userId, "page_number", "1").getJSONArray("data").getJSONObject(0)
                        .getJSONArray("session_s3_path").length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject uploaded = post("get_sessions", "user_id", userId, "page_number", "1").getJSONArray("data").getJSONObject(0);
        String id = uploaded.getString("session_id");
        // At the server, the key uses the server's session id twice (user/id/id_AB-0042.txt), not
        // the local id used in the file name on the device.
        String key = userId + "/" + id + "/" + id + "_AB-0042.txt";
        assertEquals(key, uploaded.getJSONArray("session_s3_path").getJSONObject(0).getString("path"));
        // The object in s3Dir under fxswimchartdata/ must hold the chip file byte for byte.
        assertEquals("Header Start\nAB-0042\nHeader End\n",
                new String(Files.readAllBytes(new File(s3Dir, "fxswimchartdata/" + key).toPath()), StandardCharsets.UTF_8));
        assertEquals(0, database.getSession(localId).getSession_id());
    }

    @Test
    public void anUploadThatS3RefusesStillClosesItsProgressDialog() throws Exception {
        SoldarixDatabase database = new SoldarixDatabase(RuntimeEnvironment.getApplication());
        database.openDatabase();
        // Pointing S3 at port 1 on loopback makes the upload's S3 request fail.
        System.setProperty("s3.endpoint", "http://127.0.0.1:1");   // nothing listens there
        try {
            uploadLocalFxSwimSession(database);
            // Passes once the newest dialog is a ProgressDialog that is no longer showing, so the
            // failed upload has dismissed its progress.
            TestServers.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                    && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("s3.endpoint", s3.endpoint());
        }
    }

    @Test
    public void aLiveSessionPicksUpNewFramesWhileOpen() throws Exception {
        // The "isLive" "yes" pair marks the session as live, which keeps the details screen
        // reading frames while it stays open.
        String id = session("Live relay", "2024-05-20", "relay", "isLive", "yes");
        String run = run(id, "Run1");
        frames(id, run, "AB-0042", relayFrame(1024, 12.5), "1");
        WorkoutDetailsActivity details = details(id, "relay");
        RecyclerView laps = details.findViewById(R.id.recyclerViewLapDetails);
        TestServers.waitFor(() -> laps.getAdapter() != null && laps.getAdapter().getItemCount() == 1);

        // A second frame packet, numbered "2", arrives while the screen is open; the lap list then
        // grows from 1 to 3 items, and the third shows its 11.0 seconds.
        frames(id, run, "AB-0042", relayFrame(1024 + 20 * 1024, 11.0), "2");
        TestServers.waitFor(() -> laps.getAdapter().getItemCount() == 3);
        assertEquals("00:11.00", text(laps, 2, R.id.textViewLapTime));
    }

    /** Leaving and coming back must restart the polling that reads the runs started meanwhile. */
    @Test
    public void aLiveSessionLeftAndComeBackToPicksUpANewRunAgain() throws Exception {
        // Starts from a live session with one run, so the runs list holds Run1 and Overall.
        String id = session("Live relay", "2024-05-20", "relay", "isLive", "yes");
        frames(id, run(id, "Run1"), "AB-0042", relayFrame(1024, 12.5), "1");
        WorkoutDetailsActivity details = details(id, "relay");
        RecyclerView runs = details.findViewById(R.id.recyclerViewRuns);
        TestServers.waitFor(() -> runs.getAdapter() != null && runs.getAdapter().getItemCount() == 2);

        // Pausing and then resuming the screen must leave its polling running.
        controller(details).pause().resume();
        // Waits a second so that replies to requests sent before the pause arrive first and cannot
        // be mistaken for the new run.
        long settled = System.currentTimeMillis() + 1000; // replies already on their way arrive first
        TestServers.waitFor(() -> System.currentTimeMillis() > settled);
        frames(id, run(id, "Run2"), "AB-0042", relayFrame(4096, 11.0), "1");
        TestServers.waitFor(() -> runs.getAdapter().getItemCount() == 3);
        // The new run is listed after Run1 and before Overall.
        assertEquals("Run2", text(runs, 1, R.id.runTitle));
    }

    /** A chip file as the FxSwim download writes it: 20 heart-rate samples of 120 bpm and one lap record. */
    static String chipFile() {
        // Twenty two-character "78" samples, then a record starting with "0D", on which the
        // cut-file test depends.
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < 20; i++) hex.append("78");
        hex.append("0D0A").append("00040000").append("00080000").append("000C0000");
        // The header line gives the chip id, then a date and a time, separated by "; "; the data
        // line sits between Data Start and Data End.
        return "Header Start\nAB-0042; 01012024; 100000\nHeader End\n\nData Start\n" + hex + "\nData End\n\n";
    }

    /** An FxSwim session at the API stand-in whose chip AB-0042 file is on the S3 stand-in. */
    String swimSessionWithChipFileOnS3(String name) throws Exception {
        // Same as the two-argument form, with the default chipFile.
        return swimSessionWithChipFileOnS3(name, chipFile());
    }

    String swimSessionWithChipFileOnS3(String name, String chipFile) throws Exception {
        String id = session(name, "2024-05-20", "fxSwim");
        // The key follows the user/id/id_AB-0042.txt layout that the upload tests also expect.
        String key = userId + "/" + id + "/" + id + "_AB-0042.txt";
        File object = new File(s3Dir, "fxswimchartdata/" + key);
        object.getParentFile().mkdirs();
        Files.write(object.toPath(), chipFile.getBytes(StandardCharsets.UTF_8));
        post("set_session_s3_path", "session_id", id, "path", key);
        return id;
    }

    @Test
    public void theHeartRateChartIsDrawnFromTheChipFileOnS3() throws Exception {
        String id = swimSessionWithChipFileOnS3("Swim");
        WorkoutDetailsActivity details = details(id, "fxSwim");
        android.widget.Spinner chips = details.findViewById(R.id.spinnerSelectChipsWorkoutDetails);
        // One chip file gives one entry in the chip spinner; waiting for it means the file has
        // been read.
        TestServers.waitFor(() -> chips.getCount() == 1);

        details.findViewById(R.id.relativeLayoutChart).performClick();
        HIChartView chart = details.findViewById(R.id.chartView);
        // The chart's series at index 1 shows 2 points by default.
        assertEquals(2, chart.getOptions().getSeries().get(1).getData().size());
        details.findViewById(R.id.imageViewFilterChart).performClick();
        // The filter button switches series 1 to 20 points, the number of samples chipFile writes.
        assertEquals(20, chart.getOptions().getSeries().get(1).getData().size());
    }

    /** The download stopped just after the first byte ("0D") of a lap record that follows the full one. */
    @Test
    public void aChipFileWhoseLastRecordIsCutShortStillShowsTheFullLapsAndChart() throws Exception {
        // Inserts "0D" before "\nData End", so the data line ends with a lone partial record.
        String id = swimSessionWithChipFileOnS3("Swim cut", chipFile().replace("\nData End", "0D\nData End"));
        WorkoutDetailsActivity details = details(id, "fxSwim");
        RecyclerView laps = details.findViewById(R.id.recyclerViewLapDetails);
        // Two lap items, as with the full file: the partial record must not remove or add laps.
        TestServers.waitFor(() -> laps.getAdapter() != null && laps.getAdapter().getItemCount() == 2);

        details.findViewById(R.id.relativeLayoutChart).performClick();
        HIChartView chart = details.findViewById(R.id.chartView);
        assertEquals(2, chart.getOptions().getSeries().get(1).getData().size());
    }

    @Test
    public void theFullScreenChartHandsItsFilterBack() throws Exception {
        String id = swimSessionWithChipFileOnS3("Swim chart");
        WorkoutDetailsActivity details = details(id, "fxSwim");
        android.widget.Spinner chips = details.findViewById(R.id.spinnerSelectChipsWorkoutDetails);
        TestServers.waitFor(() -> chips.getCount() == 1);
        // The chart tab must be shown before its full-screen button is tapped.
        details.findViewById(R.id.relativeLayoutChart).performClick();

        details.findViewById(R.id.imageViewFullScreenChart).performClick();
        Intent open = shadowOf(details).getNextStartedActivity();
        // Builds the full-screen chart from the very intent the details screen started, so it gets
        // the same series.
        ChartFullScreenActivity full = Robolectric.buildActivity(ChartFullScreenActivity.class, open).setup().get();
        HIChartView fullChart = full.findViewById(R.id.chartView);
        assertEquals(2, fullChart.getOptions().getSeries().get(1).getData().size());
        full.findViewById(R.id.imageViewFilterChart).performClick();
        assertEquals(20, fullChart.getOptions().getSeries().get(1).getData().size());
        // Closing sets the full screen's result, including the filter state.
        full.findViewById(R.id.imageViewCloseFullScreen).performClick();

        // Handing that result back to the details screen must switch its own chart to the 20-point
        // view as well.
        shadowOf(details).receiveResult(open, shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
        HIChartView chart = details.findViewById(R.id.chartView);
        assertEquals(20, chart.getOptions().getSeries().get(1).getData().size());
    }

    @Test
    public void startingAgainOnDownloadedLapsReplacesTheTraining() throws Exception {
        String id = swimSessionWithChipFileOnS3("Swim again");
        // The same S3 object that swimSessionWithChipFileOnS3 wrote; it must be deleted once
        // training starts again.
        File object = new File(s3Dir, "fxswimchartdata/" + userId + "/" + id + "/" + id + "_AB-0042.txt");
        WorkoutDetailsActivity details = details(id, "fxSwim");
        RecyclerView laps = details.findViewById(R.id.recyclerViewLapDetails);
        TestServers.waitFor(() -> laps.getAdapter() != null && laps.getAdapter().getItemCount() == 2);

        shadowOf(details).clickMenuItem(R.id.start_training);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmation leads to the live screen asynchronously, so the test polls for the
        // started activity.
        TestServers.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent live = shadowOf(details).getNextStartedActivity();
        assertEquals(LiveActivityNew.class.getName(), live.getComponent().getClassName());
        // The live screen starts with frame count "0", since the downloaded laps are being
        // replaced.
        assertEquals("0", live.getStringExtra("frame_count"));
        TestServers.waitFor(() -> !object.exists());
        // Starting again also clears the session's S3 path list at the server.
        assertEquals(0, serverSession(id, userId).getJSONObject("data").getJSONArray("session_s3_path").length());
    }

    @Test
    public void deletingTheSessionRemovesItAtTheServer() throws Exception {
        String id = session("Delete me", "2024-05-20", "relay");
        WorkoutDetailsActivity details = details(id, "relay");
        // Waits until the workout has loaded, so that the delete menu item acts on it.
        TestServers.waitFor(() -> details.workout != null);
        shadowOf(details).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServers.waitFor(details::isFinishing);
        // Once the screen finishes, the server answers 404 for the deleted session.
        assertEquals(404, serverSession(id, userId).getInt("status"));
    }

    @Test
    public void deletingTheFramesEmptiesTheSession() throws Exception {
        String id = session("Frames", "2024-05-20", "relay");
        frames(id, run(id, "Run1"), "AB-0042", relayFrame(1024, 12.5), "1");
        WorkoutDetailsActivity details = details(id, "relay");
        RecyclerView laps = details.findViewById(R.id.recyclerViewLapDetails);
        TestServers.waitFor(() -> laps.getAdapter() != null && laps.getAdapter().getItemCount() == 1);
        details.findViewById(R.id.imageViewDeleteFrames).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServers.waitFor(() -> {
            try {
                // Polls until the server's frame list for the session is empty.
                return serverSession(id, userId).getJSONObject("data").getJSONArray("frame").length() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void theMenuOpensTrainingEditShareAndFullScreen() throws Exception {
        String id = session("Menu", "2024-05-20", "relay", "isLive", "yes");
        frames(id, run(id, "Run1"), "AB-0042", relayFrame(1024, 12.5), "1");
        WorkoutDetailsActivity details = details(id, "relay");
        RecyclerView laps = details.findViewById(R.id.recyclerViewLapDetails);
        TestServers.waitFor(() -> laps.getAdapter() != null && laps.getAdapter().getItemCount() == 1);

        shadowOf(details).clickMenuItem(R.id.maximize);
        Intent full = shadowOf(details).getNextStartedActivity();
        assertEquals(FullScreenForFxChipActivity.class.getName(), full.getComponent().getClassName());
        // The full-screen board receives the one loaded frame as a serializable list.
        assertEquals(1, ((ArrayList<?>) full.getSerializableExtra("listFrameLive")).size());
        shadowOf(details).receiveResult(full, Activity.RESULT_OK, new Intent());

        // Turns the loaded workout's live flag off in place; start_training then starts
        // LiveActivityNew with no dialog, passing frame count "1" for the one frame.
        details.workout.setLive("no");
        shadowOf(details).clickMenuItem(R.id.start_training);
        Intent live = shadowOf(details).getNextStartedActivity();
        assertEquals(LiveActivityNew.class.getName(), live.getComponent().getClassName());
        assertEquals("1", live.getStringExtra("frame_count"));
        shadowOf(details).clickMenuItem(R.id.edit);
        assertEquals(CreateNewSessionActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        shadowOf(details).clickMenuItem(R.id.share);
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(ShareMemberOrGroupListActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(id, share.getStringExtra("session_id"));
    }

    @Test
    public void theFxSwimBoardShowsTheNewestLapsAndTheirUpdates() {
        // A static field, set before the board opens.
        AppConfig.fullScreenLive = "1";
        SessionDetails lap = new SessionDetails();
        lap.setCategory("AB");
        // The board shows this field as the heart rate, with " BPM" appended: "142" becomes "142
        // BPM".
        lap.setStartTime("142");
        lap.setSubtitle("00:42.10");
        lap.setCount(3);
        ArrayList<SessionDetails> laps = new ArrayList<>();
        laps.add(lap);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkoutFullScreenForFxSwimActivity.class)
                .putExtra("isDistanceSelected", false).putExtra("isDistanceMeter", true).putExtra("listFramePacket", laps);
        WorkoutFullScreenForFxSwimActivity board = open(WorkoutFullScreenForFxSwimActivity.class, intent);
        assertEquals("AB", ((TextView) board.findViewById(R.id.textViewChipIdInitialFirst)).getText().toString());
        assertEquals("142 BPM", ((TextView) board.findViewById(R.id.textViewHrValueFirst)).getText().toString());

        // Changes the same object; the broadcast passes the list again, and after idling the board
        // shows "150 BPM".
        lap.setStartTime("150");
        board.sendBroadcast(new Intent("ACTION_DATA_FULL_SCREEN").putExtra("listFramePacket", laps));
        idle(10);
        assertEquals("150 BPM", ((TextView) board.findViewById(R.id.textViewHrValueFirst)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theNotificationBadgeShowsTheUnreadCount() {
        // The drawable is a LayerDrawable whose badge layer has the id ic_badge.
        LayerDrawable icon = (LayerDrawable) RuntimeEnvironment.getApplication().getDrawable(R.drawable.ic_notification_badge);
        HomePageActivity.setBadgeCount(RuntimeEnvironment.getApplication(), icon, 3);
        // NATIVE graphics mode makes canvas draws rasterize into the bitmap, so getPixel reads
        // what the badge layer actually drew.
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        icon.findDrawableByLayerId(R.id.ic_badge).setBounds(0, 0, 96, 96);
        icon.findDrawableByLayerId(R.id.ic_badge).draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(50, 19));
    }

    /** Answers the permission screen the details screen opened with this request code. */
    static void granted(Activity screen, int requestCode) {
        // Takes the next activity started for a result, so calls must follow the order in which
        // the screen asked; in the download test these are 100 for the download and 101 after a
        // chip is picked.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BLEPermissionsActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(requestCode, asked.requestCode);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        // Idles so the screen can go on after the permission result.
        idle(50);
    }

    /** An FxSwim chip's advert: manufacturer record of chip AB-0042 with battery 7, and the name text "FxSwim". */
    static byte[] fxSwimAdvert() {
        // Builds a 62-byte buffer filled with zeros; the head bytes are copied at offset 0, the
        // value 7 is placed at offset 29 and the name bytes at offset 31, and
        // ScanRecord.parseFromBytes reads the result.
        byte[] a = new byte[62];
        byte[] head = {0x02, 0x01, 0x06, 0x1B, (byte) 0xFF, 0x63, 0x03, 0x43, 0x05, 'A', 'B', 0x2A, 0x00};
        System.arraycopy(head, 0, a, 0, head.length);
        a[29] = 7;
        byte[] name = {0x07, 0x09, 'F', 'x', 'S', 'w', 'i', 'm'};
        System.arraycopy(name, 0, a, 31, name.length);
        return a;
    }

    static byte[] hex(String text) {
        byte[] out = new byte[text.length() / 2];
        // Reads two hex digits per byte; the cast wraps values above 127, so "FF" gives 255 and
        // then -1. With an odd length, the last digit is dropped because out.length is length / 2.
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return out;
    }

    @Test
    public void aDownloadFromAnFxSwimChipGoesToS3() throws Exception {
        String id = session("Swim download", "2024-05-20", "fxSwim");
        WorkoutDetailsActivity details = details(id, "fxSwim");
        TestServers.waitFor(() -> details.workout != null);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow adapter must be on before the download menu item is used.
        adapter.enable();
        shadowOf(details).clickMenuItem(R.id.download);
        granted(details, 100);

        BluetoothDevice chip = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(chip).setName("FxSwim 42");
        ScanResult advert = new ScanResult(chip, ScanRecord.parseFromBytes(fxSwimAdvert()), -60, 0);
        // Feeds the advert to every scan callback that the screen registered, as if the chip had
        // been seen at -60 dBm.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) callback.onScanResult(1, advert);
        idle(50);
        ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.listViewScanDevice);
        // The scan dialog lists exactly one device for the single advert.
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        granted(details, 101);

        BluetoothGatt gatt = shadowOf(chip).getBluetoothGatts().get(0);
        // The service, the notify characteristic and its descriptor are added before the
        // connection change, so that discovery after connecting finds them.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0bd51666-e7cb-469b-8e4d-2742f1ba77cc"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(UUID.fromString("6739f120-fa66-4acb-924c-82ed748f528c"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        data.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(chip).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Gives the screen time to discover services and to write the descriptor.
        idle(100);
        BluetoothGattCallback chipLink = shadowOf(gatt).getGattCallback();
        // Acknowledges the descriptor write before any notification is delivered.
        chipLink.onDescriptorWrite(gatt, data.getDescriptors().get(0), BluetoothGatt.GATT_SUCCESS);
        data.setValue(hex("2A2A2A3C3C78787878"));
        // Two notifications arrive in order; their payloads are joined as received.
        chipLink.onCharacteristicChanged(gatt, data);
        data.setValue(hex("3E3E2A2A2A"));
        chipLink.onCharacteristicChanged(gatt, data);
        // After the disconnect, the test only waits for the upload to finish.
        shadowOf(chip).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);

        String key = userId + "/" + id + "/" + id + "_AB-0042.txt";
        File object = new File(s3Dir, "fxswimchartdata/" + key);
        TestServers.waitFor(() -> {
            try {
                return serverSession(id, userId).getJSONObject("data").getJSONArray("session_s3_path").length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(key, serverSession(id, userId).getJSONObject("data").getJSONArray("session_s3_path").getJSONObject(0).getString("path"));
        String stored = new String(Files.readAllBytes(object.toPath()), StandardCharsets.UTF_8);
        assertTrue(stored, stored.startsWith("Header Start\nAB-0042; "));
        // The data line holds both notification payloads in arrival order, written back as
        // uppercase hex.
        assertTrue(stored, stored.endsWith("Data Start\n2A2A2A3C3C787878783E3E2A2A2A\nData End\n\n"));
    }
}
