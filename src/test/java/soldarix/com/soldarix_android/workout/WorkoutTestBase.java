package soldarix.com.soldarix_android.workout;

import static soldarix.com.soldarix_android.TestServers.post;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import s3stub.S3Stub;
import soldarix.com.soldarix_android.Services.ConsumerService;
import soldarix.com.soldarix_android.TestServers;
import soldarix.com.soldarix_android.activity.WorkoutDetailsActivity;
import soldarix.com.soldarix_android.database.SoldarixDatabase;
import soldarix.com.soldarix_android.model.UserSettings;
import soldarix.com.soldarix_android.model.GroupMember2;
import soldarix.com.soldarix_android.settings.AppConfig;

/** A fresh signed-in user, sessions and frames at the API stand-in, FxSwim files at the S3 stand-in. */
abstract class WorkoutTestBase {

    /**
     * Controllers of screens opened by open, in opening order, used for lookup and teardown.
     */
    private final ArrayList<ActivityController<?>> opened = new ArrayList<>();
    static S3Stub s3;
    static File s3Dir;
    String userId;

    @Before
    public void startServers() throws Exception {
        TestServers.prepareApp();
        if (s3 == null) {
            s3Dir = Files.createTempDirectory("s3").toFile();
            s3 = S3Stub.start(0, s3Dir);
        }
        System.setProperty("s3.endpoint", s3.endpoint());
        AppConfig.serverAvailable = true;
        // Username and email are built from nanoTime so each test registers a new user with its
        // own user_id and auth_key.
        JSONObject user = post("register", "username", "w" + System.nanoTime(), "email", System.nanoTime() + "@example.com",
                "password", "secret").getJSONObject("data");
        userId = user.getString("user_id");
        // apply() updates the in-memory preferences at once, so screens opened later in the test
        // already see the signed-in user.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("logged_in", true).putString("user_id", userId).putString("auth_key", user.getString("auth_key"))
                .putString("language", "en").apply();
        // the user's stored settings, as the home screen reads them on opening
        SoldarixDatabase database = new SoldarixDatabase(RuntimeEnvironment.getApplication());
        database.openDatabase();
        UserSettings settings = new UserSettings();
        settings.setUserId(userId);
        settings.setLanguage("en");
        settings.setTimeFormat("24");
        settings.setFullScreenLive("2");
        database.insertUserSettings(settings);
    }

    /** Closes the screens a test opened, which stops their refresh timers. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
        TestServers.dropPendingReplies();
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume, so it is showing when
        // returned.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The controller of a screen this test opened, to take it through pause and resume. */
    ActivityController<?> controller(Activity screen) {
        // Matches by identity, so only an instance returned by open is found; any other screen
        // fails the test.
        for (ActivityController<?> controller : opened) if (controller.get() == screen) return controller;
        throw new AssertionError("not opened by this test: " + screen);
    }

    /** A session of this user at the stand-in; date "yyyy-MM-dd", time "HH:mm:ss" (GMT). */
    String session(String name, String date, String deviceType, String... more) throws Exception {
        // Defaults every session shares: sport 1, one athlete, 10:00:00, not live; the pairs in
        // more are appended after them, as twoLapsOn100m adds distance_id.
        String[] kv = {"user_id", userId, "session_name", name, "sport_id", "1", "no_athletes", "1", "date", date,
                "time", "10:00:00", "BLE_DEVICE_TYPE", deviceType, "isLive", "no"};
        String[] all = new String[kv.length + more.length];
        System.arraycopy(kv, 0, all, 0, kv.length);
        System.arraycopy(more, 0, all, kv.length, more.length);
        // The new session's id is read from the first entry of the returned data array.
        return post("create_session", all).getJSONArray("data").getJSONObject(0).getString("session_id");
    }

    /** A run of the session; returns its runSession_id. */
    static String run(String sessionId, String name) throws Exception {
        JSONArray runs = post("createRun", "session_id", sessionId, "name", name).getJSONArray("data");
        // The reply lists the session's runs, and the last entry is taken as the run just created.
        return runs.getJSONObject(runs.length() - 1).getString("runSession_id");
    }

    /** Frames as the live screen submits them: [chip, frame hex, position] triples, all of one run. */
    static void frames(String sessionId, String runId, String... chipFramePos) throws Exception {
        JSONArray list = new JSONArray();
        // Steps by three, so chipFramePos needs a multiple of three strings; an incomplete
        // trailing triple throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < chipFramePos.length; i += 3) {
            list.put(new JSONObject().put("frame_id", chipFramePos[i]).put("frame", chipFramePos[i + 1]).put("InitialName", "")
                    .put("lapscount", "1").put("distance", "").put("position", chipFramePos[i + 2]).put("runSession_id", runId));
        }
        // All frames go in one request as a JSON array string, each tagged with the same run id
        // and a lap count of 1.
        post("submit_frame_position", "session_id", sessionId, "frame", list.toString());
    }

    static JSONObject serverSession(String sessionId, String userId) throws Exception {
        return post("get_sessions_details", "user_id", userId, "session_id", sessionId);
    }

    /**
     * A relay frame (41 bytes) of chip "AB-0042": one lap from stamp {@code start} (ticks of 1/1024 s)
     * taking {@code seconds}, as LapDecoder reads it.
     */
    static String relayFrame(int start, double seconds) {
        // Bytes not set below stay zero; each byte becomes two uppercase hex digits, giving 82
        // characters.
        int[] b = new int[41];
        b[11] = 0x2A;
        b[15] = 'A';
        b[16] = 'B';
        b[23] = 3;
        b[31] = 1;
        // Stamps are 4-byte little-endian values; the one at 37 is the lap end, e.g. start 1024
        // and 12.5 s give 1024 + 12800 = 13824.
        put(b, 25, start);
        put(b, 33, start);
        put(b, 37, start + (int) Math.round(seconds * 1024));
        StringBuilder hex = new StringBuilder();
        for (int v : b) hex.append(String.format("%02X", v));
        return hex.toString();
    }

    private static void put(int[] b, int at, int value) {
        // Low byte first: 1024 (0x400) is stored as 00 04 00 00.
        for (int i = 0; i < 4; i++) b[at + i] = (value >> (8 * i)) & 0xFF;
    }

    /** The details screen opened as WorkoutAdapter opens it for a row of the stand-in's session. */
    WorkoutDetailsActivity details(String sessionId, String deviceType) throws Exception {
        // Reads the session back so the intent carries the server's sport_id, session_owner and S3
        // paths, each path wrapped in a GroupMember2.
        JSONObject ses = serverSession(sessionId, userId).getJSONObject("data");
        ArrayList<GroupMember2> paths = new ArrayList<>();
        JSONArray s3Paths = ses.getJSONArray("session_s3_path");
        for (int i = 0; i < s3Paths.length(); i++) {
            GroupMember2 path = new GroupMember2();
            path.setPath(s3Paths.getJSONObject(i).getString("path"));
            paths.add(path);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkoutDetailsActivity.class)
                .putExtra("session_id", sessionId).putExtra("sport_id", ses.getString("sport_id")).putExtra("is_local", false)
                .putExtra("isWatch", "false").putExtra("imei", "").putExtra("is_Session_Local", false)
                .putExtra("session_owner", ses.getString("session_owner")).putExtra("deviceType", deviceType)
                .putExtra("s3_path", paths);
        return open(WorkoutDetailsActivity.class, intent);
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis, running tasks that fall due, such as those
        // posted after a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
