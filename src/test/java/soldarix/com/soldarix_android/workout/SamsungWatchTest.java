package soldarix.com.soldarix_android.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.Menu;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;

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

    @Test
    public void theWatchIsFoundSyncedAndItsRunImported() throws Exception {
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

        File run = new File(Files.createTempDirectory("gear").toFile(), "2024-01-02 10:15:30.txt");
        Files.writeString(run.toPath(), WatchTest.LAP + "\n");   // a hex line per lap, as watches write them
        SAFileTransfer.offer(run.getPath());
        TestServers.waitFor(() -> {   // imported and uploaded for the signed-in user
            try {
                return TestServers.post("get_sessions", "user_id", userId, "page_number", "1", "dateTime", "2030-01-01 00:00:00")
                        .getJSONArray("data").toString().contains("\"date\":\"2024-01-02\",\"time\":\"10:15:30\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
