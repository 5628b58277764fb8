package soldarix.com.soldarix_android.workout;

import static soldarix.com.soldarix_android.TestServers.post;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import soldarix.com.soldarix_android.TestServers;
import soldarix.com.soldarix_android.activity.HomePageActivity;
import soldarix.com.soldarix_android.activity.WorkoutDetailsActivity;

/** The rules the workout jobs rest on: lap list with split rows, totals, speed units, month groups, paging. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutRulesTest extends WorkoutTestBase {

    /** Two laps of chip AB-0042 in two runs of the route 20 s apart, on a 100 m distance. */
    WorkoutDetailsActivity twoLapsOn100m() throws Exception {
        // The distance is registered first because the session refers to it by the id read here,
        // taken from the first entry the server returns.
        String distance = post("set_destance_between_transmitter", "user_id", userId, "distance", "100")
                .getJSONObject("data").getJSONArray("distance_between_transmitter").getJSONObject(0).getString("id");
        String id = session("Two laps", "2024-05-20", "relay", "distance_id", distance);
        String run = run(id, "Run1");
        // Triples of chip, frame and position: the first lap starts at tick 1024 (1 s) and lasts
        // 12.5 s, the second starts at 21 s and lasts 11 s.
        frames(id, run, "AB-0042", relayFrame(1024, 12.5), "1", "AB-0042", relayFrame(1024 + 20 * 1024, 11.0), "2");
        WorkoutDetailsActivity details = details(id, "relay");
        RecyclerView laps = details.findViewById(R.id.recyclerViewLapDetails);
        // Four rows means two laps, one split row between them and one total row; reading earlier
        // could see a partial list.
        TestServers.waitFor(() -> laps.getAdapter() != null && laps.getAdapter().getItemCount() == 4);
        return details;
    }

    @Test
    public void aRouteChangeInsertsASplitRowWithTheGapAndATotalRowEnds() throws Exception {
        RecyclerView laps = twoLapsOn100m().findViewById(R.id.recyclerViewLapDetails);
        assertEquals("1", WorkoutJobsTest.text(laps, 0, R.id.textViewFramePos));
        assertEquals("00:12.50", WorkoutJobsTest.text(laps, 0, R.id.textViewLapTime));
        // the second run starts 20 s after the first, whose lap ended at 12.5 s
        assertEquals("P1", WorkoutJobsTest.text(laps, 1, R.id.textViewFramePos));
        // The gap runs from the first lap's end at 1 + 12.5 = 13.5 s to the second lap's start at
        // 21 s, so 21 - 13.5 = 7.5 s.
        assertEquals("00:07.50", WorkoutJobsTest.text(laps, 1, R.id.textViewLapTime));
        assertEquals("00:11.00", WorkoutJobsTest.text(laps, 2, R.id.textViewLapTime));
        assertEquals("Total", WorkoutJobsTest.text(laps, 3, R.id.textViewFramePos));
        // The total adds only the two laps, 12.5 + 11.0 = 23.5 s, leaving out the 7.5 s split, and
        // the distance is 2 laps × 100 m.
        assertEquals("00:23.50", WorkoutJobsTest.text(laps, 3, R.id.textViewLapTime));
        assertEquals("200", WorkoutJobsTest.text(laps, 3, R.id.textViewTotalDistance));
    }

    @Test
    public void theSpeedTitleSwitchesBetweenMetresPerSecondAndKilometresPerHour() throws Exception {
        WorkoutDetailsActivity details = twoLapsOn100m();
        RecyclerView laps = details.findViewById(R.id.recyclerViewLapDetails);
        // 100 m in 12.5 s
        assertEquals("8", WorkoutJobsTest.text(laps, 0, R.id.textViewTotalSpeed));
        details.findViewById(R.id.textViewSpeedTitle).performClick();
        idle(10);
        // One tap shows the same speed in km/h, 8 × 3.6 = 28.80, with two decimals where the m/s
        // value had none; idling 10 ms first lets the tap's refresh run.
        assertEquals("28.80", WorkoutJobsTest.text(laps, 0, R.id.textViewTotalSpeed));
        details.findViewById(R.id.textViewSpeedTitle).performClick();
        idle(10);
        assertEquals("8", WorkoutJobsTest.text(laps, 0, R.id.textViewTotalSpeed));
    }

    @Test
    public void monthGroupsRunNewestFirstAcrossTheYear() throws Exception {
        session("Old year", "2023-12-31", "relay");
        session("New year", "2024-01-01", "relay");
        HomePageActivity home = open(HomePageActivity.class, null);
        RecyclerView list = home.findViewById(R.id.recyclerViewWorkoutList);
        // Four rows for two sessions with headers at rows 0 and 2, so each month here takes a
        // header row and a session row, January 2024 first.
        TestServers.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertEquals("January-2024", WorkoutJobsTest.text(list, 0, R.id.textViewMonthYearHeader));
        assertEquals("December-2023", WorkoutJobsTest.text(list, 2, R.id.textViewMonthYearHeader));
    }

    @Test
    public void aNextPageInAShownMonthJoinsThatMonth() throws Exception {
        for (int i = 1; i <= 21; i++) session("Run " + i, String.format("2024-05-%02d", i), "relay");
        HomePageActivity home = open(HomePageActivity.class, null);
        RecyclerView list = home.findViewById(R.id.recyclerViewWorkoutList);
        // 21 rows are the May header plus a first page of 20 sessions; scrolling to the last row
        // asks for the next page.
        TestServers.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(20);
        // Paging adds one row, so the 21st session joins the shown May group without a second
        // header, and Run 1, the oldest, comes last.
        TestServers.waitFor(() -> list.getAdapter().getItemCount() == 22);
        assertEquals("May-2024", WorkoutJobsTest.text(list, 0, R.id.textViewMonthYearHeader));
        assertEquals("Run 1", WorkoutJobsTest.text(list, 21, R.id.textViewSessionName));
    }
}
