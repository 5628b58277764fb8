/*
 * Robolectric tests that drive the phone app's home page, settings tab and notification screen
 * against the test server. One test checks that unit changes are saved, one that a newsletter
 * change refused offline does not stick, one that the notification delete item stays hidden
 * offline, and one that a notification's message is shown. Each test first signs in through the
 * StartTestBase helpers, which write the preferences the activities read. It then builds the
 * activity and either polls with TestServers.waitFor or idles the main looper, because saving and
 * loading finish later than the clicks that start them.
 */
package soldarix.com.soldarix_android.start;

import static soldarix.com.soldarix_android.TestServers.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;

import com.ch.myfreelap.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import soldarix.com.soldarix_android.TestServers;
import soldarix.com.soldarix_android.activity.HomePageActivity;
import soldarix.com.soldarix_android.activity.NotificationActivity;

/** Rules the start-area jobs rest on, where the first commit had them wrong. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest extends StartTestBase {

    /**
     * Switches to the settings tab and waits until the m/s button is checked, so the tab shows its
     * values before any test clicks. The 600 ms idle then runs the screens' delayed 500 ms
     * main-thread steps, so they cannot undo a click made right after.
     */
    private static View settingsView(HomePageActivity home) {
        home.bottomNavigationView.setSelectedItemId(R.id.navigation_settings);
        idle(0);
        // The tab is looked up after the first idle, once the navigation change has put a fragment
        // into the container.
        Fragment tab = home.getSupportFragmentManager().findFragmentById(R.id.frameLayoutContainer);
        TestServers.waitFor(() -> ((RadioButton) tab.getView().findViewById(R.id.radioButtonMeterPerSecond)).isChecked());
        idle(600);
        return tab.getView();
    }

    /** km/h keeps metres checked, so no mirrored callback comes; the next unit change must still be saved. */
    @Test
    public void aSpeedChangeAfterKmPerHourIsStillSaved() throws Exception {
        String userId = signedIn(register("units"), "secret");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        View settings = settingsView(home);
        settings.findViewById(R.id.radioButtonKmPerHour).performClick();
        // The mph click waits until km/h is in the local database, so the two saves happen in
        // order and cannot overlap.
        TestServers.waitFor(() -> "km/h".equals(home.database.getUserSettings(userId).getSpeed()));
        settings.findViewById(R.id.radioButtonMilesPerHour).performClick();
        TestServers.waitFor(() -> "mph".equals(home.database.getUserSettings(userId).getSpeed()));

        // Reads the server's copy from the first entry of the "data" array, which shows the change
        // reached the server and not only the local database.
        JSONObject stored = post("get_settings", "user_id", userId).getJSONArray("data").getJSONObject(0);
        assertEquals("mph", stored.getString("speed"));
        // The mph choice must also leave distance as yards, both on the server and in the checked
        // radio button.
        assertEquals("yd", stored.getString("distance"));
        assertTrue(((RadioButton) settings.findViewById(R.id.radioButtonDistanceUnitYard)).isChecked());
    }

    /** The newsletter saved on, then tapped offline: the switch goes back to on, and the next change online is saved. */
    @Test
    public void aNewsletterTapOfflineRevertsToTheSavedValueAndTheNextChangeIsSaved() throws Exception {
        String userId = signedIn(register("letter"), "secret");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        View settings = settingsView(home);
        CompoundButton letter = settings.findViewById(R.id.switchUpdateNewsLetters);
        // The first tap turns the newsletter on, and the test waits until "yes" is stored before
        // going offline.
        letter.performClick();
        TestServers.waitFor(() -> "yes".equals(home.database.getUserSettings(userId).getNewsLetter()));
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so it can be restored; setting it to null is what makes
        // the app see no connection.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        letter.performClick();
        // Checked right after the tap: the offline tap must leave the switch on, matching the
        // saved "yes".
        assertTrue(letter.isChecked());
        shadowOf(cm).setActiveNetworkInfo(online);
        letter.performClick();
        // Back online, one tap must store "no", so the switch's listener still saves after the
        // reverted offline tap.
        TestServers.waitFor(() -> "no".equals(home.database.getUserSettings(userId).getNewsLetter()));
    }

    /** Offline, the list can't be loaded or deleted: the delete item stays hidden after the menu is redrawn. */
    @Test
    public void offlineTheNotificationDeleteItemStaysHidden() throws Exception {
        signedInDemo();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed before the activity is built, so its first load already runs
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        idle(600);

        // invalidateOptionsMenu() rebuilds the menu through onCreateOptionsMenu.
        Menu menu = new MenuBuilder(screen);
        // A fresh MenuBuilder passed to onCreateOptionsMenu gives the menu exactly as a redraw
        // would build it.
        screen.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.delete).isVisible());
        // The empty-list text must be the "switch on internet" message and not a plain
        // no-notifications text.
        assertEquals(screen.getString(R.string.switch_on_internet_to_view_notification),
                ((TextView) screen.findViewById(R.id.textViewNoNotifications)).getText().toString());
    }

    /** A notification without a session id still shows its message on the home page. */
    @Test
    public void homeOpenedFromANotificationWithoutSessionShowsItsMessage() throws Exception {
        signedInDemo();
        // The intent carries fromNotification, a message and a notification_id, but no session id
        // extra.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("fromNotification", true)
                .putExtra("message", "Welcome").putExtra("notification_id", "1");
        Robolectric.buildActivity(HomePageActivity.class, intent).setup();
        // Other dialogs may be open as well, so the check passes if any shown dialog has a message
        // view with the text "Welcome".
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(android.R.id.message) != null
                && "Welcome".equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())));
    }
}
