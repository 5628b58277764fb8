/*
 * Prepares the state every live test needs and opens the screen the way WorkoutDetailsActivity
 * does. serverSession signs the demo user in at the test server, stores the sign-in in default
 * preferences and creates a session there. open then starts LiveActivityNew with that SessionInfo.
 * permissionsGranted answers the permission screen the live screen starts, advertise delivers
 * adverts to every running scan, and idle advances the main looper by a set time. The static
 * userId ties serverSessionNow and serverFrames to the latest serverSession call, so that call
 * must come first.
 */
package soldarix.com.soldarix_android.live;

import static soldarix.com.soldarix_android.TestServers.post;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import soldarix.com.soldarix_android.ble.BLEPermissionsActivity;
import soldarix.com.soldarix_android.TestServers;
import soldarix.com.soldarix_android.activity.LiveActivityNew;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.settings.AppConfig;

/** A signed-in demo user, a session at the API stand-in, and the live screen opened as its callers open it. */
public abstract class LiveTestBase {

    /**
     * Set only by serverSession. Until that runs, server queries would send a null user id.
     */
    static String userId;


    /** A session of the signed-in demo user at the stand-in, as WorkoutDetailsActivity hands it on. */
    static SessionInfo serverSession(String deviceType) throws Exception {
        // Every call logs in again, so userId and auth_key always match the most recent login.
        JSONObject user = post("login", "email", "demo@example.com", "password", "demo123").getJSONObject("data");
        userId = user.getString("user_id");
        // These three preference keys are written as if the app had signed in itself, so screens
        // built later treat the user as logged in.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("logged_in", true).putString("user_id", userId).putString("auth_key", user.getString("auth_key")).apply();
        // nanoTime keeps session names unique across tests that share one server.
        String id = post("create_session", "user_id", userId, "session_name", "Live " + System.nanoTime(), "sport_id", "1",
                "no_athletes", "1", "BLE_DEVICE_TYPE", deviceType).getJSONArray("data").getJSONObject(0).getString("session_id");
        // Built locally from the same values instead of read back, so only the id comes from the
        // server.
        SessionInfo info = new SessionInfo();
        info.setSessionId(id);
        info.setSessionName("Live");
        info.setSportId("1");
        info.setNoAthletes("1");
        info.setBleDeviceType(deviceType);
        return info;
    }

    static JSONObject serverSessionNow(String sessionId) throws Exception {
        // Returns the whole session object. serverFrames picks its frame array, the list of
        // uploaded laps.
        return post("get_sessions_details", "user_id", userId, "session_id", sessionId).getJSONObject("data");
    }

    static JSONArray serverFrames(String sessionId) throws Exception {
        return serverSessionNow(sessionId).getJSONArray("frame");
    }

    static LiveActivityNew open(SessionInfo info, String deviceType) {
        // serverAvailable and an enabled adapter are set before the screen is built, so its setup
        // sees the server as reachable and Bluetooth as on.
        AppConfig.serverAvailable = true;
        BluetoothAdapter.getDefaultAdapter().enable();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivityNew.class)
                .putExtra("workout_details", info).putExtra("frame_count", "0").putExtra("deviceType", deviceType);
        return Robolectric.buildActivity(LiveActivityNew.class, intent).setup().get();
    }

    /** Answers the permission screen that the live screen opened, checking its request code. */
    static void permissionsGranted(Activity activity, int requestCode) {
        // 400 ms lets the screen start BLEPermissionsActivity before it is looked for.
        idle(400);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BLEPermissionsActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(requestCode, asked.requestCode);
        // The result is delivered with the request code recorded for the intent, so the screen's
        // onActivityResult sees that code and RESULT_OK.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        idle(100);
    }

    /** Hands an advert to every running BLE scan, as the system's scanner would. */
    public static void advertise(String name, String address, byte[] scanRecord) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // The values -60 and 0 are the signal strength and timestamp of the scan result.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord), -60, 0);
        // Only callbacks of scans already started receive the result. With no scan running, the
        // advert is silently dropped.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(1, result);
        }
        idle(50);
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task due within it, including
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
