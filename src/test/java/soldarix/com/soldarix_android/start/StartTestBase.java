package soldarix.com.soldarix_android.start;

import static soldarix.com.soldarix_android.TestServers.post;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import soldarix.com.soldarix_android.TestServers;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the start-area tests: calls to the API stand-in, a signed-in demo user, waits. */
abstract class StartTestBase {

    @Before
    public void startServers() {
        TestServers.prepareApp();
    }

    @After
    public void dropPendingReplies() {
        TestServers.dropPendingReplies();
    }


    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Signs in a user at the stand-in and stores what LoginActivity stores in the preferences. */
    static String signedIn(String email, String password) throws Exception {
        JSONObject user = post("login", "email", email, "password", password).getJSONObject("data");
        prefs().edit().putBoolean("logged_in", true).putString("user_id", user.getString("user_id"))
                .putString("auth_key", user.getString("auth_key")).apply();
        return user.getString("user_id");
    }

    static String signedInDemo() throws Exception {
        return signedIn("demo@example.com", "demo123");
    }

    /** A new user at the stand-in (with a username, policy not accepted, password "secret"); returns its email. */
    static String register(String prefix) throws Exception {
        String name = prefix + System.nanoTime();
        post("register", "username", name, "email", name + "@example.com", "password", "secret");
        return name + "@example.com";
    }

    /** Lets delayed main-thread work (the screens' 500 ms steps) run. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until the activity starts another one and returns that intent. */
    static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        TestServers.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
