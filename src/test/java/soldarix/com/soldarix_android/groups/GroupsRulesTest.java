package soldarix.com.soldarix_android.groups;

import static soldarix.com.soldarix_android.TestServers.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import soldarix.com.soldarix_android.TestServers;
import soldarix.com.soldarix_android.CustomEditTextListener.DecimalFilter;
import soldarix.com.soldarix_android.CustomEditTextListener.MyText;
import soldarix.com.soldarix_android.activity.AddNewMemberInGroupActivity;
import soldarix.com.soldarix_android.activity.DistanceBetweenTransmittersActivity;
import soldarix.com.soldarix_android.activity.GroupDetailsActivity;
import soldarix.com.soldarix_android.activity.RosterListActivity;
import soldarix.com.soldarix_android.activity.StartListActivity;
import soldarix.com.soldarix_android.database.SoldarixDatabase;
import soldarix.com.soldarix_android.model.UserSettings;
import soldarix.com.soldarix_android.settings.AppConfig;

/** The rules the groups-area jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class GroupsRulesTest extends GroupsTestBase {

    /**
     * Inserts one character at a time at the cursor, so the TextWatcher or InputFilter sees each
     * keystroke separately, as it would from a keyboard, rather than one pasted string.
     */
    private static void type(EditText field, String keys) {
        for (char c : keys.toCharArray()) field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
    }

    @Test
    public void aChipIdIsTwoLettersADashAndFourDigits() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        // With the mask "AA-9999", lowercase letters come out upper-cased and the dash is added
        // after the second letter, so "ab1234" becomes "AB-1234".
        field.addTextChangedListener(new MyText("AA-9999", field));
        type(field, "ab1234");
        assertEquals("AB-1234", field.getText().toString());
        // Once the mask is full, a further digit is dropped and the text is unchanged.
        type(field, "5");
        assertEquals("AB-1234", field.getText().toString());

        EditText other = new EditText(RuntimeEnvironment.getApplication());
        other.addTextChangedListener(new MyText("AA-9999", other));
        // After "CD" the dash is added, and 'x' is dropped because the mask expects a digit there,
        // leaving "CD-".
        type(other, "cdx");
        assertEquals("CD-", other.getText().toString());
    }

    @Test
    public void distancesTakeAtMostTwoDecimals() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        // DecimalFilter(2) allows at most two digits after the point.
        field.setFilters(new InputFilter[]{new DecimalFilter(2)});
        // Trace: "12.3" is accepted, the second '.' is rejected, '4' makes "12.34", and '5', 'x'
        // and '6' are all rejected, which leaves "12.34".
        type(field, "12.3.45x6");
        assertEquals("12.34", field.getText().toString());
    }

    /**
     * Builds a start-list screen with the server flagged unavailable, so the list "Local" and its
     * entry "AB-1234"/"AB" are created only on the device; callers get the screen with that one
     * list and one entry.
     */
    private StartListActivity offlineListWithEntry() throws Exception {
        signedInUser("rules");
        AppConfig.serverAvailable = false;
        StartListActivity screen = Robolectric.buildActivity(StartListActivity.class).setup().get();
        screen.createStartList("Local");
        screen.addStartEntry("AB-1234", "AB", screen.startLists.get(0));
        return screen;
    }

    @Test
    public void initialsAreUpperCaseAndAtMostFourLetters() throws Exception {
        StartListActivity screen = offlineListWithEntry();   // the new list is the open one
        // Each start-list row holds its own nested RecyclerView of entries, so the initials field
        // is taken from the first entry row of the first list.
        RecyclerView entries = row(screen.recyclerView, 0).findViewById(R.id.recyclerViewInitial);
        EditText initial = row(entries, 0).findViewById(R.id.editTextInitial);
        // The field is cleared first so the typed keys start from empty; "abcde" then becomes
        // "ABCD" through upper-casing and the four-letter cap.
        initial.setText("");
        type(initial, "abcde");
        assertEquals("ABCD", initial.getText().toString());
    }

    @Test
    public void aListMadeOfflineKeepsItsNewEntriesLocalWhileOpen() throws Exception {
        StartListActivity screen = offlineListWithEntry();
        // The server comes back only after the list was made offline, which is what makes this
        // test about a list created while offline.
        AppConfig.serverAvailable = true;
        tick();   // local ids come from the clock
        View open = row(screen.recyclerView, 0).findViewById(R.id.linearLayoutEdit);
        // Tapping add opens the edit form inside the row; the fields are filled before save is
        // tapped.
        row(screen.recyclerView, 0).findViewById(R.id.imageViewAddStartListData).performClick();
        ((EditText) open.findViewById(R.id.editTextChipId)).setText("CD-5678");
        ((EditText) open.findViewById(R.id.editTextInitial)).setText("CD");
        open.findViewById(R.id.imageViewSaveInitialData).performClick();

        // No upload was sent: the entry is already in the local list, with its own clock id.
        assertEquals(2, screen.database.getStartListChildren(Integer.parseInt(screen.startLists.get(0).getStartListId())).size());
        // Both the database and the in-memory list for the open list hold the original entry plus
        // the new one.
        assertEquals(2, screen.startLists.get(0).getChildren().size());
    }

    /**
     * Posts one template "Lane" with comma-separated distances and stores the user's unit in the
     * local settings before the screen is built. It then waits for the template to load and taps
     * the arrow to expand its row.
     */
    private DistanceBetweenTransmittersActivity templates(String userId, String distances, String unit) throws Exception {
        UserSettings settings = new UserSettings();
        settings.setUserId(userId);
        settings.setDistance(unit);
        post("set_destance_between_transmitter", "type", "distance_between_transmitter", "user_id", userId,
                "operation", "add", "template", "Lane", "distance", distances);
        SoldarixDatabase database = new SoldarixDatabase(RuntimeEnvironment.getApplication());
        database.openDatabase();
        database.insertUserSettings(settings);
        DistanceBetweenTransmittersActivity screen = Robolectric.buildActivity(DistanceBetweenTransmittersActivity.class).setup().get();
        TestServers.waitFor(() -> screen.templates.size() == 1);
        RecyclerView list = screen.findViewById(R.id.recyclerViewDistanceTemplate);
        row(list, 0).findViewById(R.id.imageViewArrow).performClick();
        return screen;
    }

    @Test
    public void yardsAreStoredAsMetres() throws Exception {
        String userId = signedInUser("yards");
        // The template starts with "50", and the user's unit is yards.
        DistanceBetweenTransmittersActivity screen = templates(userId, "50", "yd");
        View open = row(screen.findViewById(R.id.recyclerViewDistanceTemplate), 0);
        open.findViewById(R.id.imageViewAddTemplateListData).performClick();
        View entry = open.findViewById(R.id.linearLayoutEditText);
        ((EditText) entry.findViewById(R.id.editTextEnterDistance)).setText("100");
        entry.findViewById(R.id.imageViewSaveDistance).performClick();

        // 100 yd × 0.9144 = 91.44 m is appended after the existing "50", which stays as posted.
        TestServers.waitFor(() -> screen.templates.get(0).getDistance().equals("50,91.44"));
        // The local workout copy holds the same metre string as the in-memory template.
        assertEquals("50,91.44", screen.database.getWorkouts(userId).get(0).getDistance());
    }

    @Test
    public void aTemplateHoldsAtMostTenDistances() throws Exception {
        String userId = signedInUser("ten");
        // The template already holds ten distances, so tapping add must not open the entry form.
        DistanceBetweenTransmittersActivity screen = templates(userId, "1,2,3,4,5,6,7,8,9,10", "m");
        View open = row(screen.findViewById(R.id.recyclerViewDistanceTemplate), 0);
        open.findViewById(R.id.imageViewAddTemplateListData).performClick();

        assertEquals(View.GONE, open.findViewById(R.id.linearLayoutEditText).getVisibility());
        assertEquals(screen.getString(R.string.enter_maximum_ten_distance), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removingTwoDistancesOfflineRemovesTheRowsTapped() throws Exception {
        String userId = signedInUser("remove");
        DistanceBetweenTransmittersActivity screen = templates(userId, "10,20,30", "m");
        // Clearing the active network makes the screen see no connection, so the removals take the
        // offline path.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecyclerView distances = row(screen.findViewById(R.id.recyclerViewDistanceTemplate), 0).findViewById(R.id.recyclerViewDistance);
        row(distances, 0).findViewById(R.id.imageViewRemoveDistance).performClick();   // "10"
        row(distances, 1).findViewById(R.id.imageViewRemoveDistance).performClick();   // the row now showing "30"

        // One row is left and it shows "20", showing that the second tap removed the row at its
        // current position, not the value originally at index 1.
        assertEquals(1, distances.getAdapter().getItemCount());
        assertEquals("20", ((EditText) row(distances, 0).findViewById(R.id.editTextDistance)).getText().toString());
    }

    @Test
    public void aDeletedRosterLeavesTheLocalCopyToo() throws Exception {
        String userId = signedInUser("rosters");
        // Two rosters are posted with one athlete each; the order the screen lists them in is not
        // fixed, so the "Drop" index is looked up below.
        post("rosterList", "user_id", userId, "operation", "add", "name", "Keep", "data", "[{\"athlete\":\"1\",\"name\":\"Al\"}]");
        post("rosterList", "user_id", userId, "operation", "add", "name", "Drop", "data", "[{\"athlete\":\"2\",\"name\":\"Bea\"}]");
        RosterListActivity screen = Robolectric.buildActivity(RosterListActivity.class).setup().get();
        TestServers.waitFor(() -> screen.rosterEntries.size() == 2);
        int drop = screen.rosterEntries.get(0).getName().equals("Drop") ? 0 : 1;
        String dropId = screen.rosterEntries.get(drop).getRosterListId();

        screen.deletePosition = drop;
        screen.adapter.deleteRoster(screen.rosterEntries.get(drop));
        TestServers.waitFor(() -> screen.rosterEntries.size() == 1);
        // The local store keeps only "Keep", and nothing remains under the deleted roster's id.
        assertEquals(1, screen.database.getLocalRosterEntriesForUser().size());
        assertEquals("Keep", screen.database.getLocalRosterEntriesForUser().get(0).getName());
        assertTrue(screen.database.getLocalRosterEntries(dropId).isEmpty());
    }

    @Test
    public void aUserStillInvitedIsToldTheInvitationIsPending() throws Exception {
        String admin = signedInUser("inviter");
        String invited = newUser("invited");
        // The group is created by the signed-in user with the second user invited but not
        // accepted, so that invitation is still pending.
        GroupDetailsActivity details = Robolectric.buildActivity(GroupDetailsActivity.class, new Intent().putExtra("groupID",
                group(admin, "Skaters", false, invited)).putExtra("groupName", "Skaters").putExtra("isAdmin", "yes")).setup().get();
        // Waits until both members and the group info have loaded before using the add-member
        // button.
        TestServers.waitFor(() -> details.members.size() == 2 && details.groupInfo != null);
        details.findViewById(R.id.buttonAddMember).performClick();
        AddNewMemberInGroupActivity screen = Robolectric.buildActivity(AddNewMemberInGroupActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        // Runs pending main-looper work so the screen's menu is set up before its search view is
        // used.
        idle();
        ((SearchView) MenuItemCompat.getActionView(screen.menuItemA)).setQuery(username(invited), false);
        RecyclerView found = screen.findViewById(R.id.recyclerViewSearchUserList);
        TestServers.waitFor(() -> found.getAdapter().getItemCount() == 1);
        // Tapping the only search result, the pending user, brings up the already-invited toast
        // instead of sending another invitation.
        row(found, 0).performClick();
        assertEquals(screen.getString(R.string.invitation_already_sent), ShadowToast.getTextOfLatestToast());
    }
}
