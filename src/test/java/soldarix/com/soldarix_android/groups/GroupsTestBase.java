package soldarix.com.soldarix_android.groups;

import static soldarix.com.soldarix_android.TestServers.post;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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

import soldarix.com.soldarix_android.TestServers;
import soldarix.com.soldarix_android.settings.AppConfig;

/** Shared steps of the groups-area tests: the API stand-in, fresh signed-in users, rows of lists. */
abstract class GroupsTestBase {

    @Before
    public void startServers() {
        TestServers.prepareApp();
        AppConfig.serverAvailable = true;
    }

    @After
    public void serverBackUp() {
        AppConfig.serverAvailable = true;
        TestServers.dropPendingReplies();
    }


    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A new user at the stand-in; returns its user id. */
    static String newUser(String prefix) throws Exception {
        String name = prefix + System.nanoTime();
        return post("register", "username", name, "email", name + "@example.com", "password", "secret")
                .getJSONObject("data").getString("user_id");
    }

    /** A new user, signed in as LoginActivity leaves it in the preferences; returns its user id. */
    static String signedInUser(String prefix) throws Exception {
        String userId = newUser(prefix);
        prefs().edit().putBoolean("logged_in", true).putString("user_id", userId).putString("language", "en").commit();
        return userId;
    }

    static String username(String userId) throws Exception {
        return post("get_profile", "user_id", userId).getJSONObject("data").getString("username");
    }

    /** A group made at the stand-in by owner, with the given users invited (and accepted if asked). */
    static String group(String owner, String name, boolean accepted, String... invited) throws Exception {
        StringBuilder users = new StringBuilder("[");
        for (int i = 0; i < invited.length; i++) users.append(i == 0 ? "" : ",").append("{\"user_id\":\"").append(invited[i]).append("\"}");
        String groupId = post("groups_create", "user_id", owner, "name", name, "description", "", "sportid", "1",
                "users_id_list", users + "]").getJSONObject("data").getString("group_id");
        for (String u : invited) if (accepted) post("groups_accept", "user_id", u, "group_id", groupId, "push_notification_id", "0");
        return groupId;
    }

    /** Lays the list out and returns the row view at the position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Moves the clock on a little (local rows take their ids from it). */
    static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFinished(Activity activity) {
        TestServers.waitFor(activity::isFinishing);
    }
}
