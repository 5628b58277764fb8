package soldarix.com.soldarix_android.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import soldarix.com.soldarix_android.TestServers;
import soldarix.com.soldarix_android.activity.HomePageActivity;
import soldarix.com.soldarix_android.watch.WatchTest;

/** A Samsung watch in reach, synced from the workouts tab through ConsumerService and the accessory SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SamsungWatchTest extends WorkoutTestBase {

    private final SAPeerAgent watch = new SAPeerAgent("gear-1");

    @After
    public void watchGone() {
        SAAgent.PEERS.remove(watch);
    }

    /** The workouts tab with the watch in reach, its item tapped and answered yes. */
    private HomePageActivity syncFromTheWatch() {
        SAAgent.PEERS.add(watch);
        HomePageActivity home = open(HomePageActivity.class, null);
        TestServers.waitFor(() -> home.findViewById(R.id.textViewNoSession).getVisibility() == android.view.View.VISIBLE);
        idle(0);   // the tab has bound ConsumerService, which looks for peers
        Menu menu = new MenuBuilder(home);   // the activity's and the tab's items, as the action bar builds them
        home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        boolean watchShown = false;
        for (int i = 0; i < menu.size(); i++) watchShown |= menu.getItem(i).getItemId() == R.id.watch && menu.getItem(i).isVisible();
        assertTrue(watchShown);

        shadowOf(home).clickMenuItem(R.id.watch);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(List.of("GIVE_FILE"), watch.received);
        return home;
    }

    /** The watch offers a run file of the given laps, a hex line each, as watches write them. */
    private static void offerRun(String... laps) throws Exception {
        File run = new File(Files.createTempDirectory("gear").toFile(), "2024-01-02 10:15:30.txt");
        Files.writeString(run.toPath(), String.join("\n", laps) + "\n");
        SAFileTransfer.offer(run.getPath());
    }

    @Test
    public void theWatchIsFoundSyncedAndItsRunImported() throws Exception {
        syncFromTheWatch();
        offerRun(WatchTest.LAP);
        TestServers.waitFor(() -> {   // imported and uploaded for the signed-in user
            try {
                return TestServers.post("get_sessions", "user_id", userId, "page_number", "1", "dateTime", "2030-01-01 00:00:00")
                        .getJSONArray("data").toString().contains("\"date\":\"2024-01-02\",\"time\":\"10:15:30\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void offlineTheRunOfAUserWithoutPreferredActivityIsListed() throws Exception {
        HomePageActivity home = syncFromTheWatch();
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        offerRun(WatchTest.LAP, WatchTest.LAP);   // stored locally with no sport, so no sport picture
        RecyclerView list = WorkoutJobsTest.list(home);
        TestServers.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);   // the month's header and the run
        assertEquals("Personal Training", WorkoutJobsTest.text(list, 1, R.id.textViewSessionName));
    }
}
