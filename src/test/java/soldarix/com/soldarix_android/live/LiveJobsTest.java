/*
 * Runs each live timing job through LiveActivityNew, opened by LiveTestBase, feeding it BLE
 * adverts or GATT notifications built from LiveDecodingTest's byte records. Each test then checks
 * the screen's lists and header, the full-screen board, and the frames and live flags stored at
 * the test server. FxChip and FxSwim laps arrive through advertise() to the running scan. A relay
 * must first be picked from the scan dialog, granted a second permission request (code 101),
 * offered its GATT service and connected before notify() can deliver its prompts and records.
 * waitFor is used wherever the screen uploads asynchronously.
 */
package soldarix.com.soldarix_android.live;

import static soldarix.com.soldarix_android.TestServers.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ch.myfreelap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import soldarix.com.soldarix_android.TestServers;
import soldarix.com.soldarix_android.activity.FullScreenForFxChipActivity;
import soldarix.com.soldarix_android.activity.FullScreenForFxSwimActivity;
import soldarix.com.soldarix_android.activity.LiveActivityNew;
import soldarix.com.soldarix_android.model.RosterEntry;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.settings.AppConfig;

/** The live jobs, each from the screen as WorkoutDetailsActivity opens it, with adverts and notifications made here. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest extends LiveTestBase {

    /**
     * The address under which FxChip and FxSwim adverts are sent. The relay tests use their own
     * address.
     */
    static final String CHIP = "00:11:22:33:44:55";

    /**
     * Lets a polled condition throw checked exceptions from server calls.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Exceptions are wrapped in AssertionError, so a failing server call ends the poll with its
     * cause instead of counting as false.
     */
    static void waitFor(Check check) {
        TestServers.waitFor(() -> {
            try {
                return check.ok();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** An FxChip session gone live: permissions granted, runs loaded from the stand-in. */
    LiveActivityNew liveFxChip(SessionInfo info) {
        // The first permission request must be answered (code 100) before the screen loads its
        // runs.
        LiveActivityNew live = open(info, "fxchipBLE");
        permissionsGranted(live, 100);
        // Two runs are expected: Run1 and the local overall entry. runsAndRankingFollowTheLaps
        // checks both names.
        waitFor(() -> live.runs.size() == 2);
        return live;
    }

    @Test
    public void fxChipLapIsShownAndUploaded() throws Exception {
        SessionInfo info = serverSession("fxchipBLE");
        LiveActivityNew live = liveFxChip(info);
        // The FxChip advert decodes to chip AB-0042 with a 10 s total, which is what the header
        // must show.
        advertise("FxChip BLE 42", CHIP, LiveDecodingTest.fxChipAdvert());

        assertEquals(1, live.currentLapListView.getExpandableListAdapter().getGroupCount());
        assertEquals("AB-0042", live.chipIdText.getText().toString());
        assertEquals("00:10.00", live.headerView.getText().toString());
        // Uploading is asynchronous, so the test polls until the server holds exactly one frame
        // before reading its frame_id.
        waitFor(() -> serverFrames(info.getSessionId()).length() == 1);
        assertEquals("AB-0042", serverFrames(info.getSessionId()).getJSONObject(0).getString("frame_id"));
    }

    @Test
    public void runsAndRankingFollowTheLaps() throws Exception {
        SessionInfo info = serverSession("fxchipBLE");
        LiveActivityNew live = liveFxChip(info);
        assertEquals("Run1", live.runs.get(0).getName());
        assertEquals(getString(R.string.overall), live.runs.get(1).getName());
        // The server holds a single run for the session while the screen lists two, so the overall
        // entry exists only in the app.
        assertEquals(1, post("getRun", "user_id", userId, "session_id", info.getSessionId()).getJSONArray("data").length());

        advertise("FxChip BLE 42", CHIP, LiveDecodingTest.fxChipAdvert());
        assertEquals(1, live.detailList.getExpandableListAdapter().getGroupCount());
        SessionDetails ranked = (SessionDetails) live.detailList.getExpandableListAdapter().getGroup(0);
        assertEquals("AB-0042", ranked.getTag());
        // The ranked lap's unit field carries Run1's run session id, tying the lap to the first
        // run rather than to the overall entry.
        assertEquals(live.runs.get(0).getRunSessionId(), ranked.getUnit());
    }

    @Test
    public void goingLiveIsReportedToTheServer() throws Exception {
        SessionInfo info = serverSession("fxchipBLE");
        liveFxChip(info);
        // Each field is fetched in its own request. The wait ends only when isLive is yes and
        // live_at is present.
        waitFor(() -> serverSessionNow(info.getSessionId()).optString("isLive").equals("yes")
                && serverSessionNow(info.getSessionId()).has("live_at"));
    }

    @Test
    public void fullScreenBoardShowsTheLatestLaps() throws Exception {
        SessionInfo info = serverSession("fxchipBLE");
        LiveActivityNew live = liveFxChip(info);
        advertise("FxChip BLE 42", CHIP, LiveDecodingTest.fxChipAdvert());

        live.onOptionsItemSelected(new RoboMenuItem(R.id.maximize));
        // maximize starts the board for a result. The test reads that intent and builds the board
        // itself with it.
        Intent boardIntent = shadowOf(live).getNextStartedActivityForResult().intent;
        assertEquals(FullScreenForFxChipActivity.class.getName(), boardIntent.getComponent().getClassName());
        // The static is set before setup so the board is built in the mode these checks need.
        AppConfig.fullScreenLive = "1";
        FullScreenForFxChipActivity board = Robolectric.buildActivity(FullScreenForFxChipActivity.class, boardIntent).setup().get();
        TextView lapTime = board.findViewById(R.id.textViewLapTimeFirst);
        assertEquals("AB-0042", ((TextView) board.findViewById(R.id.textViewChipIDFirst)).getText().toString());
        assertEquals("00:10.00", lapTime.getText().toString());

        byte[] next = LiveDecodingTest.fxChipAdvert();
        // The last-hit field spans bytes 21..24 and held 0x3000 = 12288 ticks. Setting byte 22 to
        // 0x34 makes it 0x3400 = 13312, which is 1024 more ticks or one second at 1/1024 s, so
        // 10.00 s becomes 11.00 s.
        next[22] = 0x34;   // one second later
        advertise("FxChip BLE 42", CHIP, next);
        // The board was already open, so the same scan result must update it without rebuilding.
        assertEquals("00:11.00", lapTime.getText().toString());
    }

    @Test
    public void stopEndsTheSessionWithItsIds() throws Exception {
        SessionInfo info = serverSession("fxchipBLE");
        LiveActivityNew live = liveFxChip(info);
        live.onOptionsItemSelected(new RoboMenuItem(R.id.stop_training));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the stop handling time to finish the activity and set its result.
        idle(100);

        assertTrue(live.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(live).getResultCode());
        // The result intent carries the session id under session_id for the caller.
        assertEquals(info.getSessionId(), shadowOf(live).getResultIntent().getStringExtra("session_id"));
        waitFor(() -> serverSessionNow(info.getSessionId()).optString("isLive").equals("no"));
    }

    @Test
    public void fxSwimLapShowsHeartRateAndIsUploaded() throws Exception {
        SessionInfo info = serverSession("fxSwim");
        LiveActivityNew live = open(info, "fxSwim");
        permissionsGranted(live, 100);
        advertise("FxSwim 1", CHIP, LiveDecodingTest.fxSwimAdvert());

        // The advert's heart-rate byte of 120 is shown with a BPM suffix.
        assertEquals("120 BPM", live.bestTimeView.getText().toString());
        assertEquals(1, live.currentLapListView.getExpandableListAdapter().getGroupCount());
        waitFor(() -> serverFrames(info.getSessionId()).length() == 1);

        live.onOptionsItemSelected(new RoboMenuItem(R.id.maximize));
        Intent boardIntent = shadowOf(live).getNextStartedActivityForResult().intent;
        assertEquals(FullScreenForFxSwimActivity.class.getName(), boardIntent.getComponent().getClassName());
        AppConfig.fullScreenLive = "1";
        FullScreenForFxSwimActivity board = Robolectric.buildActivity(FullScreenForFxSwimActivity.class, boardIntent).setup().get();
        assertEquals("00:10.00", ((TextView) board.findViewById(R.id.textViewLapTimeFirst)).getText().toString());
        assertEquals("120 BPM", ((TextView) board.findViewById(R.id.textViewHrValueFirst)).getText().toString());
    }

    @Test
    public void relayLapArrivesOverGattAndIsUploaded() throws Exception {
        SessionInfo info = serverSession("relay");
        LiveActivityNew live = open(info, "relay");
        permissionsGranted(live, 100);
        String relay = "AA:BB:CC:DD:EE:01";
        // The relay advert has a blank record, so the scan dialog has only the name and address to
        // list it by.
        advertise("Soldarix BLE 12", relay, new byte[62]);
        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.listViewScanDevice);
        assertEquals(1, devices.getAdapter().getCount());
        // Choosing the relay leads to a second permission request, answered here with code 101.
        devices.performItemClick(null, 0, 0);
        permissionsGranted(live, 101);

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(relay);
        // The shadow records each connectGatt call, and the first recorded connection is the
        // app's.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The service must be discoverable before the connection change, so discovery triggered by
        // connecting finds it.
        BluetoothGattCharacteristic data = offerRelayService(gatt);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // The long idle lets the app finish discovery and its own delays before connected is
        // checked.
        idle(3000);
        assertTrue(live.connected);

        // the relay's prompts up to "GET LAPS COUNT", no stored laps, then NEW STARTLIST, RUN, RESUME
        notify(gatt, data, ">>>>>>>>0\r>>>>".getBytes());
        idle(500);
        byte[] record = LiveDecodingTest.relayRecord();
        // The 45-byte record is split after 20 bytes, so the app must join two notifications
        // before decoding.
        notify(gatt, data, Arrays.copyOfRange(record, 0, 20));
        notify(gatt, data, Arrays.copyOfRange(record, 20, record.length));
        idle(100);

        assertEquals(1, live.currentLapListView.getExpandableListAdapter().getGroupCount());
        // Laps at 3072 and 11264 ticks, counted from a start of 2048, give 1.00 s and 8.00 s, for
        // a total of 9216 ticks or 9.00 s.
        assertEquals("00:09.00", live.headerView.getText().toString());
        waitFor(() -> serverFrames(info.getSessionId()).length() == 1);

        // the board follows the relay too: the next record, sent in chunks, reaches it
        live.onOptionsItemSelected(new RoboMenuItem(R.id.maximize));
        Intent boardIntent = shadowOf(live).getNextStartedActivityForResult().intent;
        AppConfig.fullScreenLive = "1";
        FullScreenForFxChipActivity board = Robolectric.buildActivity(FullScreenForFxChipActivity.class, boardIntent).setup().get();
        // Byte 42 is the high byte of the last lap stamp. Changing 0x2C00 = 11264 to 0x3000 =
        // 12288 adds 1024 ticks, so the total becomes 10.00 s.
        record[42] = 0x30;   // last lap one second longer
        notify(gatt, data, Arrays.copyOfRange(record, 0, 20));
        notify(gatt, data, Arrays.copyOfRange(record, 20, record.length));
        // Each notify idles 50 ms, which is all the board gets before this check.
        assertEquals("00:10.00", ((TextView) board.findViewById(R.id.textViewLapTimeFirst)).getText().toString());
    }

    @Test
    public void relaySetupSendsTimeAndDateOnce() throws Exception {
        LiveActivityNew live = open(serverSession("relay"), "relay");
        permissionsGranted(live, 100);
        // Connects through the same steps as relayLapArrivesOverGattAndIsUploaded, using the
        // shared helpers.
        BluetoothGatt gatt = chooseRelay(live);
        BluetoothGattCharacteristic data = offerRelayService(gatt);
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(3000);
        assertTrue(live.connected);

        // "+++" went out on connecting; the prompts after PAUSE, VER and XBT VERSION bring the clock setting
        notify(gatt, data, ">>>>".getBytes());
        idle(100);
        // Only the latest write is visible, so each command is checked right after the prompt that
        // triggers it. currentTime is the static the app formatted when it sent TIME.
        assertEquals("TIME " + LiveActivityNew.currentTime + "\r", new String(shadowOf(gatt).getLatestWrittenBytes()));
        notify(gatt, data, ">".getBytes());
        idle(100);
        // A single further prompt makes DATE the next command written.
        assertEquals("DATE " + LiveActivityNew.currentDate + "\r", new String(shadowOf(gatt).getLatestWrittenBytes()));
    }

    @Test
    public void relayRetriesWhenServiceDiscoveryFails() throws Exception {
        LiveActivityNew live = open(serverSession("relay"), "relay");
        permissionsGranted(live, 100);
        BluetoothGatt gatt = chooseRelay(live);
        BluetoothDevice device = gatt.getDevice();
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(100);
        // The callback is invoked directly with GATT_FAILURE, because the simulated connection
        // change alone does not make discovery fail.
        shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_FAILURE);
        // 2500 ms covers the wait before the app reconnects.
        idle(2500);

        // A second BluetoothGatt shows that the retry opened a new connection instead of repeating
        // discovery on the first.
        assertEquals(2, shadowOf(device).getBluetoothGatts().size());
        // The service is offered only on the new connection, so connected can only become true
        // through the retry.
        offerRelayService(shadowOf(device).getBluetoothGatts().get(1));
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(3000);
        assertTrue(live.connected);
    }

    @Test
    public void studentChallengeGivesEachLapToTheNextAthlete() throws Exception {
        SessionInfo info = serverSession("fxchipBLE");
        // The session was created at the server with sport 1, so this sport id and the roster
        // exist only in the SessionInfo handed to the screen.
        info.setSportId("18");
        ArrayList<RosterEntry> roster = new ArrayList<>();
        for (String name : new String[] {"Ann", "Bob"}) {
            RosterEntry athlete = new RosterEntry();
            // The lowercase name becomes the roster list id, which is later expected in the
            // uploaded frame as student_id ann.
            athlete.setRosterListId(name.toLowerCase());
            athlete.setAthlete("A-" + name);
            athlete.setName(name);
            roster.add(athlete);
        }
        info.setRosterEntries(roster);
        LiveActivityNew live = open(info, "fxchipBLE");
        permissionsGranted(live, 100);
        // Before any lap, the screen names the first roster athlete.
        assertEquals("Ann", live.athleteNameView.getText().toString());

        advertise("FxChip BLE 42", CHIP, LiveDecodingTest.fxChipAdvert());
        // One lap moves the name on to the second athlete, and the lap itself is credited to Ann.
        assertEquals("Bob", live.athleteNameView.getText().toString());
        SessionDetails lap = (SessionDetails) live.recentLapListView.getExpandableListAdapter().getGroup(0);
        assertEquals("Ann", lap.getLabel());
        // Ann's lap is recorded with revision 1, her first lap.
        assertEquals("1", lap.getRevision());
        waitFor(() -> serverFrames(info.getSessionId()).length() == 1);
        assertEquals("ann", serverFrames(info.getSessionId()).getJSONObject(0).getString("student_id"));
    }

    /** Picks the relay from the scan dialog of a relay session; returns the GATT connection opened to it. */
    static BluetoothGatt chooseRelay(LiveActivityNew live) {
        // The same relay address and blank advert as relayLapArrivesOverGattAndIsUploaded, so the
        // scan dialog lists one device at position 0.
        String relay = "AA:BB:CC:DD:EE:01";
        advertise("Soldarix BLE 12", relay, new byte[62]);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewScanDevice)).performItemClick(null, 0, 0);
        permissionsGranted(live, 101);
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(relay)).getBluetoothGatts().get(0);
    }

    /** Lets gatt discover the relay's service; returns its command characteristic. */
    static BluetoothGattCharacteristic offerRelayService(BluetoothGatt gatt) {
        // The service and characteristic UUIDs are the ones the app looks for. The characteristic
        // allows writes for commands and indications for replies.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0bd51666-e7cb-469b-8e4d-2742f1ba77cc"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(UUID.fromString("e7add780-b042-4876-aae1-112855353cc1"),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        // 00002902 is the standard client characteristic configuration descriptor, which
        // indications need on this characteristic.
        data.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        shadowOf(gatt).addDiscoverableService(service);
        // Without this the shadow refuses the app's request to enable notifications on data.
        shadowOf(gatt).allowCharacteristicNotification(data);
        return data;
    }

    static void notify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        // The value is set first because the callback reads it from the characteristic, not from
        // an argument.
        characteristic.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        // Gives main-looper work posted by the callback 50 ms to run before the caller asserts.
        idle(50);
    }

    static String getString(int id) {
        // Resolves string resources such as R.string.overall from the app's own resources, so
        // names are compared in the test's locale.
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
