/*
 * Robolectric tests of the watch app's screens (splash, file list, settings, run, chip chooser,
 * saved-file and lap views) and of the Wear OS messages it exchanges with the phone app. Lap
 * adverts made by lapAdvert are handed to the BLE scan callbacks that are registered at that
 * moment. The shadowed message API records each outgoing message in static lists, and deliver
 * passes a message to both manifest-registered listener services, the way Play services would. The
 * tests share the static ShadowApiClient.result and ShadowMessageApi lists,
 * SendFirstMessage.fileNames, the app's files directory and its default preferences. Tests clear
 * the lists they read, and an @After method resets the connection result.
 */
package soldarix.com.soldarix_android.watch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.wearable.view.WearableListView;
import android.view.View;

import soldarix.com.soldarix_android.dialogs.ConfirmationDialog;
import soldarix.com.soldarix_android.run.InterActivity;
import android.widget.TextView;
import soldarix.com.soldarix_android.Services.ListenerServiceNew;
import soldarix.com.soldarix_android.Services.SendFirstMessage;
import soldarix.com.soldarix_android.TestServers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import soldarix.com.soldarix_android.MainActivity;
import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.SplachActivity;
import soldarix.com.soldarix_android.activity.HomePageActivity;
import soldarix.com.soldarix_android.browser.ViewFileActivityNew;
import soldarix.com.soldarix_android.database.SoldarixDatabase;
import soldarix.com.soldarix_android.model.LapRecord;
import soldarix.com.soldarix_android.model.LocalSessionModel;
import soldarix.com.soldarix_android.run.FragmentPagerAdapter;
import soldarix.com.soldarix_android.run.RunActivity;
import soldarix.com.soldarix_android.services.WearListCallListenerService;
import soldarix.com.soldarix_android.settings.ChooseBleActivity;
import soldarix.com.soldarix_android.settings.lib.internal.PreferenceScreenActivity;
import soldarix.com.soldarix_android.shared.Utils;

/**
 * The watch program's jobs and its Wear OS link to the phone, fed with FxChip adverts made here
 * (62 bytes: advert AD 0xFF 63 03 .. prefix, id u16 LE, offset, fromLap, block; scan response lap
 * times). Play services' transport is replaced by the two shadows below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WatchTest.ShadowApiClient.class, WatchTest.ShadowMessageApi.class})
public class WatchTest {

    /** Play services' client (GoogleApiClient.Builder.build()): connects at once with {@link #result}, no Play services here. */
    @Implements(className = "com.google.android.gms.common.api.internal.zaar")
    public static class ShadowApiClient {
        /**
         * Static, so it lasts across tests; phoneReachableAgain resets it so a failed-connection
         * test does not affect the next one.
         */
        static ConnectionResult result = ConnectionResult.RESULT_SUCCESS;

        @Implementation
        protected ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
            // The timeout is ignored and the stored result is returned at once, so a failure can
            // be simulated by setting result before the call.
            return result;
        }
    }

    /** Play services' Wearable.MessageApi: records each message (node, path, text) instead of sending it. */
    @Implements(className = "com.google.android.gms.wearable.internal.zzfc")
    public static class ShadowMessageApi {
        /**
         * Index i of sent and index i of data describe the same message; pushRunFileToPhone relies
         * on this when it replays message 0.
         */
        static final List<String[]> sent = new ArrayList<>();
        static final List<byte[]> data = new ArrayList<>();

        @Implementation
        protected PendingResult<MessageApi.SendMessageResult> sendMessage(GoogleApiClient client, String node, String path, byte[] bytes) {
            // The payload is kept both as text, for easy comparison, and as raw bytes, so it can
            // be replayed exactly.
            sent.add(new String[]{node, path, new String(bytes)});
            data.add(bytes);
            return PendingResults.immediatePendingResult(new MessageApi.SendMessageResult() {
                public Status getStatus() { return Status.RESULT_SUCCESS; }
                // The request id is the count after adding, so the first recorded message gets id
                // 1.
                public int getRequestId() { return sent.size(); }
            });
        }
    }

    // Every event comes from "phone-node" with request id 1; the watch's replies go to that node,
    // which is why the expected messages name it.
    static MessageEvent message(final String path, final byte[] data) {
        return new MessageEvent() {
            public int getRequestId() { return 1; }
            public String getPath() { return path; }
            public byte[] getData() { return data; }
            public String getSourceNodeId() { return "phone-node"; }
        };
    }

    /** FxChip lap advert of chip AB-1234: block 00:30.00, split 00:30.00, 3 laps, battery 3. */
    public static final String LAP = "0201061AFF630301054142D204002800000028000000A0000000007B6933000BFF6303005000007800000000000000000000000000000000000000000000";

    // All tests use this application for preferences, files, permissions and system services.
    private final Application app = RuntimeEnvironment.getApplication();

    // Copies the LAP advert and writes id as 16-bit little endian. For 1234 = 0x04D2, byte 11
    // becomes 0xD2 and byte 12 becomes 0x04.
    static byte[] lapAdvert(int id) {
        byte[] a = Utils.hexToBytes(LAP);
        a[11] = (byte) id;
        a[12] = (byte) (id >> 8);
        return a;
    }

    // Grants the location and Bluetooth permissions and turns the shadow adapter on before each
    // test, so the run and chooser screens can start a scan.
    @Before
    public void bluetoothOn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        adapter().enable();
    }

    @After
    public void dropPendingReplies() {
        // Discards replies the test server still holds, so they cannot reach the next test.
        TestServers.dropPendingReplies();
    }

    @After
    public void phoneReachableAgain() {
        ShadowApiClient.result = ConnectionResult.RESULT_SUCCESS;
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Hands one advert to every scan callback that is listening. */
    private void advertise(String mac, String name, byte[] advert) {
        BluetoothDevice device = adapter().getRemoteDevice(mac);
        // The name is set on the device because the chooser reads the chip from it.
        shadowOf(device).setName(name);
        // The result uses RSSI -60 and timestamp 0; the record is parsed from the raw 62 advert
        // bytes.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advert), -60, 0);
        // Only callbacks registered right now get the advert; an advert sent while nothing is
        // scanning is lost.
        for (ScanCallback cb : shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks()) {
            cb.onScanResult(1, result);
        }
        // Runs the work the callbacks posted to the main thread, so views are updated before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Completes the activity's latest startActivityForResult with the given code, so it must have
    // started one; the screens here use this to ask for BLE permissions.
    private static void answer(Activity activity, int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A RecyclerView only creates view holders after measure and layout, so
    // findViewHolderForAdapterPosition needs this call first.
    private static void layOut(View view) {
        view.measure(400, 400);
        view.layout(0, 0, 400, 400);
    }

    @Test
    public void launcherOpensMainWithRunSettingsAndSavedFiles() {
        SplachActivity splash = Robolectric.buildActivity(SplachActivity.class).setup().get();
        // Idles two seconds so the splash's delayed step runs and starts MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        ArrayList<byte[]> frames = new ArrayList<>();
        frames.add(lapAdvert(1234));
        // Saves one frame under a date-time name, which the file list then shows as its first row.
        Utils.writeToFile(app, "2024-01-02 10:15:30", frames);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WearableListView files = main.findViewById(R.id.listview);
        layOut(files);
        files.findViewHolderForAdapterPosition(0).itemView.performClick();     // a saved run
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewFileActivityNew.class.getName(), view.getComponent().getClassName());
        assertEquals("2024-01-02 10:15:30", view.getStringExtra("FILENAME"));

        main.findViewById(R.id.settings_btn).performClick();                    // settings screen
        PreferenceScreenActivity settings = Robolectric.buildActivity(PreferenceScreenActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        WearableListView prefs = settings.findViewById(R.id.listview);
        layOut(prefs);
        // The settings list has exactly two items; the first opens the chip chooser.
        assertEquals(2, prefs.getAdapter().getItemCount());
        prefs.findViewHolderForAdapterPosition(0).itemView.performClick();     // "Select chip"
        assertEquals(ChooseBleActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // A chip MAC is stored before tapping start, which is the state in which start must open
        // RunActivity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_macaddress", "00:11:22:33:44:55").commit();
        main.findViewById(R.id.option2_btn).performClick();                     // start a run
        assertEquals(RunActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void runKeepsOnlyTheChosenChipAndSavesItsLaps() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("key_chipid", "AB-1234").putString("key_macaddress", "00:11:22:33:44:55").commit();
        RunActivity run = Robolectric.buildActivity(RunActivity.class).setup().get();
        // Granting the permission request lets RunActivity register its scan callback.
        answer(run, Activity.RESULT_OK, null);          // BLEPermissionsActivity: ready to scan

        advertise("00:11:22:33:44:55", "FxChip BLE AB-1234", lapAdvert(1234));
        // A second chip with a different MAC and id is advertised; the assertions below show it is
        // ignored.
        advertise("00:11:22:33:44:66", "FxChip BLE AB-1235", lapAdvert(1235));
        assertEquals("AB-1234", FragmentPagerAdapter.fMain.mId.getText().toString());
        assertEquals("00:30.00", FragmentPagerAdapter.fMain.mLap.getText().toString());
        // One chart entry proves that only AB-1234's advert was counted.
        assertEquals(1, FragmentPagerAdapter.fMain.mChart.getData().getDataSetByIndex(0).getEntryCount());

        run.findViewById(R.id.dismiss_btn).performClick();   // exit page → "save file?"
        // The save question is an activity started for result. It is built separately, and its OK
        // result is passed back to the run screen.
        Intent ask = shadowOf(run).getNextStartedActivityForResult().intent;
        ConfirmationDialog confirm = Robolectric.buildActivity(ConfirmationDialog.class, ask).setup().get();
        confirm.findViewById(R.id.btn_ok).performClick();
        shadowOf(run).receiveResult(ask, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(run.isFinishing());

        String[] files = app.getFilesDir().list();
        // Exactly one file means the save wrote a single run file and nothing else sits in the
        // files directory.
        assertEquals(1, files.length);
        ArrayList<byte[]> frames = new ArrayList<>();
        Utils.openFile(app, files[0], frames);
        assertEquals(1, frames.size());
        // The saved frame must match the received advert byte for byte, with the id bytes at 11
        // and 12 intact.
        assertArrayEquals(lapAdvert(1234), frames.get(0));

        ViewFileActivityNew view = Robolectric.buildActivity(ViewFileActivityNew.class,
                new Intent(app, ViewFileActivityNew.class).putExtra("FILENAME", files[0])).setup().get();
        assertEquals(1, view.lapsNewAdapter.getItemCount());

        WearableListView laps = view.findViewById(R.id.listview);
        layOut(laps);
        laps.findViewHolderForAdapterPosition(0).itemView.performClick();   // a lap → its intermediate times
        InterActivity inter = Robolectric.buildActivity(InterActivity.class, shadowOf(view).getNextStartedActivity()).setup().get();
        // The lap row must end with the lap's time 00:30.00.
        assertTrue(((TextView) inter.findViewById(R.id.lapid)).getText().toString().endsWith("00:30.00"));
    }

    @Test
    public void leavingTheRunScreenByBackStopsTheScan() {
        ActivityController<RunActivity> run = Robolectric.buildActivity(RunActivity.class).setup();
        answer(run.get(), Activity.RESULT_OK, null);          // BLEPermissionsActivity: ready to scan
        // Exactly one scan callback exists once permission is granted.
        assertEquals(1, shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().size());

        run.get().onBackPressed();                            // no save dialog: the screen just closes
        run.pause().stop().destroy();
        // From the comment's two and a half windows, one scan window is 10 s. Idling 25 s lets any
        // scan restart timer fire, and the count must still drop to 0 after the activity is
        // destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));   // two and a half scan windows
        assertEquals(0, shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().size());
    }

    @Test
    public void chooseBleStoresThePickedChip() {
        ChooseBleActivity choose = Robolectric.buildActivity(ChooseBleActivity.class).setup().get();
        answer(choose, Activity.RESULT_OK, null);
        // 02 01 06 flags, then the local name "FxChip BLE AB-1234" (AD 0x09)
        byte[] name = "FxChip BLE AB-1234".getBytes();
        // The advert is 62 bytes with zeros after the name, the size the run adverts also use.
        byte[] advert = new byte[62];
        // The name is 18 bytes, so the length byte is 19: one type byte plus the name. The name
        // fills bytes 5 to 22.
        System.arraycopy(new byte[]{2, 1, 6, (byte) (name.length + 1), 9}, 0, advert, 0, 5);
        System.arraycopy(name, 0, advert, 5, name.length);
        advertise("00:11:22:33:44:55", "FxChip BLE AB-1234", advert);

        layOut(choose.mList);
        // Row 0 is the one advertised chip, and tapping it must save the chip and close the
        // chooser.
        choose.mList.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(choose.isFinishing());
        // The stored chip id is the advertised name without its "FxChip BLE " prefix, and the MAC
        // is the device address.
        assertEquals("AB-1234", PreferenceManager.getDefaultSharedPreferences(app).getString("key_chipid", ""));
        assertEquals("00:11:22:33:44:55", PreferenceManager.getDefaultSharedPreferences(app).getString("key_macaddress", ""));
    }

    @Test
    public void watchAnswersThePhonesFileRequests() {
        String name = "2024-01-02 10:15:30";
        ArrayList<byte[]> frames = new ArrayList<>();
        frames.add(lapAdvert(1234));
        Utils.writeToFile(app, name, frames);
        // Cleared first because the list is static and would still hold earlier tests' messages.
        ShadowMessageApi.sent.clear();
        WearListCallListenerService watch = Robolectric.setupService(WearListCallListenerService.class);

        // The three requests run in order: count, list names, then send one file.
        watch.onMessageReceived(message("getnumfiles", "soldarix".getBytes()));
        watch.onMessageReceived(message("getdirectory", "soldarix".getBytes()));
        watch.onMessageReceived(message("getfile", name.getBytes()));

        // Expected replies: the count "1", the file name, the frame as the LAP hex text, and an
        // "[EOF]" line that closes the file.
        String[][] expected = {{"phone-node", "numfiles", "1"}, {"phone-node", "filename", name},
                {"phone-node", "file", LAP}, {"phone-node", "file", "[EOF]"}};
        assertArrayEquals(expected, ShadowMessageApi.sent.toArray());
    }

    /** The watch saves one lap of chip AB-1234, is told "startactivity", and the phone gets the file it pushes. */
    private void pushRunFileToPhone() {
        ArrayList<byte[]> frames = new ArrayList<>();
        frames.add(lapAdvert(1234));
        Utils.writeToFile(app, "2024-01-02 10:15:30", frames);
        ShadowMessageApi.sent.clear();
        ShadowMessageApi.data.clear();
        // The phone keeps the run names it has seen in this static list. Clearing it makes each
        // call act like a phone process started anew.
        SendFirstMessage.fileNames.clear();   // the phone's names seen, kept for the life of its process

        // phone says "startactivity": the watch pushes each run file (then deletes it)
        deliver("startactivity", "soldarix".getBytes());
        // The push path is "MYFILE_" plus the file name plus "_last", and the watch deletes its
        // copy once it has pushed it.
        assertEquals("MYFILE_2024-01-02 10:15:30_last", ShadowMessageApi.sent.get(0)[1]);
        assertEquals(0, app.getFilesDir().list().length);
        // The recorded push is replayed as an incoming message, so the phone's listener imports it
        // through deliver.
        deliver(ShadowMessageApi.sent.get(0)[1], ShadowMessageApi.data.get(0));
    }

    @Test
    public void watchKeepsItsRunFileWhenItCannotReachThePhone() {
        ArrayList<byte[]> frames = new ArrayList<>();
        frames.add(lapAdvert(1234));
        Utils.writeToFile(app, "2024-01-02 10:15:30", frames);
        ShadowMessageApi.sent.clear();
        // SERVICE_MISSING makes the client's connect fail, so the phone cannot be reached.
        ShadowApiClient.result = new ConnectionResult(ConnectionResult.SERVICE_MISSING);

        deliver("startactivity", "soldarix".getBytes());   // the watch tries to push its run file
        // When connect fails, the run file stays on the watch and no message is recorded.
        assertArrayEquals(new String[]{"2024-01-02 10:15:30"}, app.getFilesDir().list());
        assertEquals(0, ShadowMessageApi.sent.size());
    }

    /** Hands a message to each service that the manifest registers for Wear OS messages, as Play services does. */
    @SuppressWarnings("unchecked")
    private void deliver(String path, byte[] data) {
        Intent received = new Intent("com.google.android.gms.wearable.MESSAGE_RECEIVED", Uri.parse("wear://node/" + path))
                .setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(received, 0);
        // Exactly two services must match; each one acts only on the paths it handles.
        assertEquals(2, services.size());   // the phone's and the watch's, each taking its own paths
        for (ResolveInfo service : services) {
            try {
                // Each service class named in the manifest is created and started by Robolectric,
                // then given the same message.
                Robolectric.setupService((Class<WearableListenerService>) Class.forName(service.serviceInfo.name))
                        .onMessageReceived(message(path, data));
            } catch (ClassNotFoundException e) {
                // Turns a manifest class that cannot be loaded into a test failure.
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void onlineThePhoneUploadsTheWatchRunAndItsWorkoutsListShowsIt() throws Exception {
        // This class does not extend StartTestBase, so it starts the test servers itself.
        TestServers.prepareApp();
        // nanoTime makes the username and email unique, so registering never collides with an
        // earlier user.
        String userId = TestServers.post("register", "username", "w" + System.nanoTime(), "email", System.nanoTime() + "@example.com",
                "password", "secret").getJSONObject("data").getString("user_id");
        // The phone uploads the imported run under this user_id.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user_id", userId).commit();
        pushRunFileToPhone();
        TestServers.waitFor(() -> {
            try {
                // Lists page 1 of sessions before 2030-01-01 and polls until the run's date
                // 2024-01-02 appears on the server.
                return TestServers.post("get_sessions", "user_id", userId, "page_number", "1", "dateTime", "2030-01-01 00:00:00")
                        .getJSONArray("data").toString().contains("2024-01-02");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerViewWorkoutList);
        // Two items, the month's header and the run, show the home list loaded the uploaded
        // session.
        TestServers.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);   // the month's header and the run
    }

    /** The same run pushed again, once the phone's process started anew: it is stored once. */
    @Test
    public void aRunPushedTwiceIsStoredOnce() {
        // Offline, so the run is only stored locally; the sessions are read under an empty user
        // id, since this test stores none.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pushRunFileToPhone();
        // The second push comes after fileNames is cleared, so the phone cannot skip it by name
        // and must still find the run already stored.
        pushRunFileToPhone();
        SoldarixDatabase db = new SoldarixDatabase(app);
        db.openDatabase();
        assertEquals(1, db.getSessionsForUser("").size());
    }

    /** A watch that answers the phone's requests line by line, as it does for "getfile": the phone keeps that run. */
    @Test
    public void phoneStoresTheRunAWatchSendsLineByLine() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ListenerServiceNew phone = Robolectric.setupService(ListenerServiceNew.class);
        // Messages come in the order a watch sends them for "getfile": count, name, frame lines,
        // then "[EOF]" to end the file.
        phone.onMessageReceived(message("numfiles", "1".getBytes()));
        phone.onMessageReceived(message("filename", "2024-01-02 10:15:30".getBytes()));
        phone.onMessageReceived(message("file", LAP.getBytes()));
        phone.onMessageReceived(message("file", "[EOF]".getBytes()));

        SoldarixDatabase db = new SoldarixDatabase(app);
        db.openDatabase();
        List<LocalSessionModel> sessions = db.getSessionsForUser("");
        assertEquals(1, sessions.size());
        // The session's time is taken from the time part of the file name.
        assertEquals("10:15:30", sessions.get(0).getTime());
        assertEquals("AB-1234", db.getFramesForSession(sessions.get(0).getSession_id()).get(0).getFrameId());
    }

    @Test
    public void phoneImportsTheRunFileTheWatchPushes() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pushRunFileToPhone();
        SoldarixDatabase db = new SoldarixDatabase(app);
        db.openDatabase();
        List<LocalSessionModel> sessions = db.getSessionsForUser("");
        assertEquals(1, sessions.size());
        assertEquals("2024-01-02", sessions.get(0).getDate());
        assertEquals("10:15:30", sessions.get(0).getTime());
        List<LapRecord> laps = db.getFramesForSession(sessions.get(0).getSession_id());
        assertEquals(1, laps.size());
        // The frame is stored as hex text equal to LAP, and its id is the chip id AB-1234.
        assertEquals(LAP, laps.get(0).getFrame());
        assertEquals("AB-1234", laps.get(0).getFrameId());
    }
}
