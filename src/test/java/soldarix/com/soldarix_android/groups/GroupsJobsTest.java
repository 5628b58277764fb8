/*
 * Drives the app's start-list, roster, session, sharing, group and distance-template screens under
 * Robolectric. Each test checks the result in the screen's fields and also on the API test server,
 * which it queries directly with post. A test starts from signedInUser with its own label, builds
 * the activity, and acts on its views, menus or dialogs. Where replies travel through the main
 * looper, it then polls with TestServers.waitFor. Offline tests set AppConfig.serverAvailable to
 * false before building the screen and then read the screen's local database. The private helpers
 * find the newest dialog, the first text field, a start list by name, and an activity's OK result.
 */
package soldarix.com.soldarix_android.groups;

import static soldarix.com.soldarix_android.TestServers.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ch.myfreelap.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import soldarix.com.soldarix_android.TestServers;
import soldarix.com.soldarix_android.Services.ConsumerService;
import soldarix.com.soldarix_android.activity.AddNewMemberInGroupActivity;
import soldarix.com.soldarix_android.activity.ChooseAdminActivity;
import soldarix.com.soldarix_android.activity.CreateGroupActivity;
import soldarix.com.soldarix_android.activity.CreateNewSessionActivity;
import soldarix.com.soldarix_android.activity.DistanceBetweenTransmittersActivity;
import soldarix.com.soldarix_android.activity.GroupDetailsActivity;
import soldarix.com.soldarix_android.activity.HomePageActivity;
import soldarix.com.soldarix_android.activity.RosterListActivity;
import soldarix.com.soldarix_android.activity.ShareMemberOrGroupListActivity;
import soldarix.com.soldarix_android.activity.StartListActivity;
import soldarix.com.soldarix_android.fragments.GroupsFragment;
import soldarix.com.soldarix_android.model.GroupMember;
import soldarix.com.soldarix_android.model.GroupUser;
import soldarix.com.soldarix_android.model.LocalSessionModel;
import soldarix.com.soldarix_android.model.RosterEntry;
import soldarix.com.soldarix_android.live.LiveTestBase;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.model.TreeNode;
import soldarix.com.soldarix_android.model.UserGroup;
import soldarix.com.soldarix_android.model.Workout;
import soldarix.com.soldarix_android.settings.AppConfig;

/** The jobs of start lists, rosters, sessions, sharing, groups and distance templates, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class GroupsJobsTest extends GroupsTestBase {

    /**
     * ShadowDialog tracks only the most recently shown dialog, so this must be called right after
     * the step that opens the wanted one. The cast expects an androidx AlertDialog.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * A depth-first search in child order that returns the first EditText found, or null when
     * there is none. It lets a dialog's field be reached from the window's decor view without
     * knowing its id.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Matches on getStartId, which for a list node holds the list's name, as the offline test's
     * assertion shows. The null returned before the list exists is what the waitFor conditions
     * poll on.
     */
    private static TreeNode list(StartListActivity screen, String name) {
        for (TreeNode node : screen.startLists) if (node.getStartId().equals(name)) return node;
        return null;
    }

    /**
     * Fails the test unless the activity set RESULT_OK, then hands back the Intent it set.
     */
    private static Intent result(Activity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void aStartListAndAnEntryAreAddedOnline() throws Exception {
        String userId = signedInUser("lists");
        StartListActivity screen = Robolectric.buildActivity(StartListActivity.class).setup().get();
        // Waiting until adapter is set keeps the dialog steps from running before the screen has
        // built its list.
        TestServers.waitFor(() -> screen.adapter != null);

        screen.showAddStartListDialog();
        firstEditText(latestDialog().getWindow().getDecorView()).setText("Team A");
        // Online, the new list shows up only after the server's reply, hence the wait for it by
        // name.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServers.waitFor(() -> list(screen, "Team A") != null);

        // Takes the entry's id, its initials and the parent list node. The wait then polls that
        // list's children until the entry arrives.
        screen.adapter.addInitialOnServer("AB-1234", "AB", list(screen, "Team A"));
        TestServers.waitFor(() -> list(screen, "Team A").getChildren().size() == 1);
        // The list id is held as a string and is parsed to the int the database query takes.
        TreeNode entry = screen.database.getStartListChildren(Integer.parseInt(list(screen, "Team A").getStartListId())).get(0);
        assertEquals("AB-1234", entry.getStartId());
        assertEquals("AB", entry.getInitial());
        // The server is read directly: the first list's "list" array must start with the entry
        // just added.
        JSONArray server = post("startlist", "user_id", userId, "start_list_id", "0", "operation", "get").getJSONArray("data");
        assertEquals("AB-1234", server.getJSONObject(0).getJSONArray("list").getJSONObject(0).getString("start_id"));
    }

    @Test
    public void offlineAStartListAndAnEntryGoToTheDatabase() throws Exception {
        String userId = signedInUser("offline");
        // Set before the screen is built, so the steps below already run with the server marked
        // down. No waitFor follows, because the assertions expect the database rows right after
        // the click.
        AppConfig.serverAvailable = false;
        StartListActivity screen = Robolectric.buildActivity(StartListActivity.class).setup().get();

        screen.showAddStartListDialog();
        firstEditText(latestDialog().getWindow().getDecorView()).setText("Local");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TreeNode stored = screen.database.getRootStartListEntries(userId).get(0);
        assertEquals("Local", stored.getStartId());
        assertTrue(stored.isEnabled());   // is_local
        assertTrue(stored.isExpanded());  // is_create_local
        // The list gets a key other than "0" even though the server never saw it.
        assertNotEquals("0", stored.getStartListId());

        screen.addStartEntry("CD-5678", "CD", list(screen, "Local"));
        TreeNode entry = screen.database.getStartListChildren(Integer.parseInt(stored.getStartListId())).get(0);
        assertEquals("CD-5678", entry.getStartId());
        assertEquals("CD", entry.getInitial());
        // The server still lists nothing for this user, so nothing was sent.
        assertEquals(0, post("startlist", "user_id", userId, "start_list_id", "0", "operation", "get").getJSONArray("data").length());
    }

    @Test
    public void aPickedStartListGoesBackToTheSession() throws Exception {
        signedInUser("pick");
        AppConfig.serverAvailable = false;
        // With FromSession true a row click ends the screen with a result, which the assertions
        // below read.
        Intent open = new Intent().putExtra("FromSession", true).putExtra("deviceType", "");
        StartListActivity screen = Robolectric.buildActivity(StartListActivity.class, open).setup().get();
        screen.createStartList("Relay team");

        // Row 1 is the new list, because row 0 is the "None" choice checked at the end.
        row(screen.recyclerView, 1).findViewById(R.id.textViewStartListName).performClick();
        Intent back = result(screen);
        assertEquals("Relay team", back.getStringExtra("start_id"));
        assertEquals(list(screen, "Relay team").getStartListId(), back.getStringExtra("start_list_id"));
        // isLocal is true because the list was created while the server was marked down.
        assertTrue(back.getBooleanExtra("isLocal", false));
        assertEquals("None", ((TextView) row(screen.recyclerView, 0).findViewById(R.id.textViewStartListName)).getText().toString());
    }

    @Test
    public void aChipNameTooShortForAnIdIsSkippedWhileDiscovering() throws Exception {
        signedInUser("discover");
        AppConfig.serverAvailable = false;
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled so that the later scan can register its callback.
        bluetooth.enable();
        Intent open = new Intent().putExtra("FromSession", true).putExtra("deviceType", "fxchipBLE");
        StartListActivity screen = Robolectric.buildActivity(StartListActivity.class, open).setup().get();
        screen.createStartList("Team");
        row(screen.recyclerView, 1).findViewById(R.id.imageViewDiscoverIds).performClick();
        // Discovery first starts an activity for result with request code 100. Answering it with
        // RESULT_OK is what lets the scan begin, as the callback count on the next line shows.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(100, asked.requestCode);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());

        assertEquals(1, shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks().size());
        // The advert carries only the name "FxChip BLE 12", which per the test name is too short
        // to build an id from. The screen must keep scanning and add nothing to the list.
        byte[] advert = {0x02, 0x01, 0x06, 0x0E, 0x09, 'F', 'x', 'C', 'h', 'i', 'p', ' ', 'B', 'L', 'E', ' ', '1', '2'};
        LiveTestBase.advertise("FxChip BLE 12", "00:11:22:33:44:77", advert);
        idle();
        assertTrue(screen.scanning);
        assertEquals(0, list(screen, "Team").getChildren().size());
    }

    @Test
    public void aRosterIsPickedForASession() throws Exception {
        String userId = signedInUser("roster");
        // The roster is created on the server with two athletes, so the screen only has to fetch
        // it.
        post("rosterList", "user_id", userId, "operation", "add", "name", "Class 1",
                "data", "[{\"athlete\":\"7\",\"name\":\"Ann\"},{\"athlete\":\"9\",\"name\":\"Bo\"}]");
        RosterListActivity screen = Robolectric.buildActivity(RosterListActivity.class,
                new Intent().putExtra("FromSession", true)).setup().get();
        TestServers.waitFor(() -> screen.rosterEntries.size() == 1);

        // Tapping the roster's name while picking returns it as a Serializable RosterEntry extra.
        row(screen.rosterList, 0).findViewById(R.id.textViewRosterName).performClick();
        RosterEntry roster = (RosterEntry) result(screen).getSerializableExtra("roster");
        assertEquals("Class 1", roster.getName());
        assertEquals(2, roster.getList().size());
        // Picking also leaves one roster row in the local database.
        assertEquals(1, screen.database.getLocalRosterEntriesForUser().size());
    }

    @Test
    public void aSessionIsCreatedAtTheServer() throws Exception {
        String userId = signedInUser("session");
        CreateNewSessionActivity screen = Robolectric.buildActivity(CreateNewSessionActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editTextSessionName)).setText("Morning 200m");
        screen.findViewById(R.id.buttonAdd).performClick();
        // Online, the screen finishes only after the server answers, so the wait comes before the
        // result code is read.
        waitFinished(screen);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The session name is read back from the server's first session on page 1.
        JSONArray sessions = post("get_sessions", "user_id", userId, "page_number", "1").getJSONArray("data");
        assertEquals("Morning 200m", sessions.getJSONObject(0).getString("session_name"));
    }

    @Test
    public void offlineASessionIsSavedLocallyWithItsOwnId() throws Exception {
        String userId = signedInUser("local");
        AppConfig.serverAvailable = false;
        CreateNewSessionActivity screen = Robolectric.buildActivity(CreateNewSessionActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editTextSessionName)).setText("Offline run");
        screen.findViewById(R.id.buttonAdd).performClick();

        // With the server marked down, the click finishes the screen at once, without a wait.
        assertTrue(screen.isFinishing());
        LocalSessionModel row = screen.database.getSessionsForUser(userId).get(0);
        assertEquals("Offline run", row.getSession_name());
        // Both local flags are 1 and the id is nonzero, so the session is stored with its own key.
        assertEquals(1, row.getIs_Local());
        assertEquals(1, row.getIs_session_Local());
        assertNotEquals(0, row.getSession_id());
    }

    @Test
    public void editingARosterSessionWithNoFrameCountKeepsItsActivity() throws Exception {
        signedInUser("rosteredit");
        // A sport 18 session with a null frame count, opened for editing.
        SessionInfo roster = new SessionInfo();
        roster.setSportId("18");
        roster.setSessionId("7");
        roster.setSessionName("Roster run");
        roster.setFrameCount(null);
        Intent open = new Intent().putExtra("isEdit", true).putExtra("workout_details", roster);
        CreateNewSessionActivity screen = Robolectric.buildActivity(CreateNewSessionActivity.class, open).setup().get();
        TextView activity = screen.findViewById(R.id.textViewActivity);
        String shown = activity.getText().toString();

        // Tapping the activity field must not finish the screen, open a popup menu or change the
        // shown text.
        activity.performClick();
        assertFalse(screen.isFinishing());
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
        assertEquals(shown, activity.getText().toString());
    }

    @Test
    public void aSessionIsSharedWithAGroup() throws Exception {
        String userId = signedInUser("share");
        String sessionId = post("create_session", "user_id", userId, "session_name", "Shared run", "sport_id", "1")
                .getJSONArray("data").getJSONObject(0).getString("session_id");
        String groupId = group(userId, "Sprinters", true);
        // Empty lists of already shared users and groups, so nothing starts out selected.
        Intent open = new Intent().putExtra("session_id", sessionId)
                .putExtra("shared_user_id", new ArrayList<GroupUser>()).putExtra("shared_group_id", new ArrayList<UserGroup>());
        ShareMemberOrGroupListActivity screen = Robolectric.buildActivity(ShareMemberOrGroupListActivity.class, open).setup().get();
        idle();
        RecyclerView groups = screen.findViewById(R.id.recyclerViewSharedGroupsUsersList);
        TestServers.waitFor(() -> groups.getAdapter() != null);

        row(groups, 1).performClick();   // row 0 is the "my groups" header
        // The share menu item sends the selection, and the screen finishes once it is done.
        shadowOf(screen).clickMenuItem(R.id.share);
        waitFinished(screen);
        // One map per shared target. For a group, user_id holds the group id and is_group is true.
        ArrayList<HashMap<String, Object>> shared = (ArrayList<HashMap<String, Object>>) result(screen).getSerializableExtra("list_shared_ids");
        assertEquals(groupId, shared.get(0).get("user_id"));
        assertEquals(true, shared.get(0).get("is_group"));
        // The server's session details list the group under
        // shared_session_with_users_or_group.group.
        JSONObject details = post("get_sessions_details", "user_id", userId, "session_id", sessionId).getJSONObject("data");
        assertEquals(groupId, details.getJSONObject("shared_session_with_users_or_group").getJSONArray("group").getJSONObject(0).getString("group_id"));
    }

    @Test
    public void theGroupsTabListsTheGroupsAndOpensOne() throws Exception {
        String userId = signedInUser("groups");
        String groupId = group(userId, "Hurdlers", true);
        // The workout tab, shown first, binds the watch service.
        ConsumerService watch = Robolectric.setupService(ConsumerService.class);
        // The bind is answered with the service's binder so the workout tab can bind under
        // Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ConsumerService.class), watch.onBind(new Intent()));
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // Selecting the groups item puts GroupsFragment into frameLayoutContainer, where it is
        // then looked up by that container id.
        home.bottomNavigationView.setSelectedItemId(R.id.navigation_groups);
        idle();
        GroupsFragment tab = (GroupsFragment) home.getSupportFragmentManager().findFragmentById(R.id.frameLayoutContainer);
        RecyclerView grid = tab.getView().findViewById(R.id.recyclerViewGroupsList);
        // The grid fills after the groups reply. A count of 1 means this user's single group has
        // arrived.
        TestServers.waitFor(() -> grid.getAdapter().getItemCount() == 1);

        assertEquals("Hurdlers", ((TextView) row(grid, 0).findViewById(R.id.textViewGroupName)).getText().toString());
        row(grid, 0).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(GroupDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The group id and the admin flag travel as string extras, and the flag is the string
        // "yes", not a boolean.
        assertEquals(groupId, next.getStringExtra("groupID"));
        assertEquals("yes", next.getStringExtra("isAdmin"));
    }

    /**
     * Opens the group screen with the same three extras the groups tab sends, as its admin.
     */
    private static GroupDetailsActivity details(String groupId, String name) {
        Intent open = new Intent().putExtra("groupID", groupId).putExtra("groupName", name).putExtra("isAdmin", "yes");
        return Robolectric.buildActivity(GroupDetailsActivity.class, open).setup().get();
    }

    /**
     * Gives the position of the member with that user id, or -1. The delete step uses it, so the
     * test does not depend on the order of the members.
     */
    private static int indexOf(ArrayList<GroupMember> members, String userId) {
        for (int i = 0; i < members.size(); i++) if (members.get(i).getUserId().equals(userId)) return i;
        return -1;
    }

    @Test
    public void groupDetailsShowTheMembersAndAnAdminRemovesOne() throws Exception {
        String admin = signedInUser("admin");
        String member = newUser("member");
        String groupId = group(admin, "Throwers", true, member);
        GroupDetailsActivity screen = details(groupId, "Throwers");
        // Waits for both members and the group info before the shown name is read.
        TestServers.waitFor(() -> screen.members.size() == 2 && screen.groupInfo != null);
        assertEquals("Throwers", ((TextView) screen.findViewById(R.id.textViewGroupName)).getText().toString());

        // The delete icon on the member's row asks for confirmation, and the positive button
        // carries out the removal.
        row(screen.membersList, indexOf(screen.members, member)).findViewById(R.id.imageViewDeleteSelectedUser).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServers.waitFor(() -> screen.members.size() == 1);
        assertEquals(admin, screen.members.get(0).getUserId());
        // The server's totalCount confirms that only one member remains.
        assertEquals(1, post("groups_members", "user_id", admin, "group_id", groupId, "page_number", "1").getInt("totalCount"));
    }

    @Test
    public void groupActivitiesShowTheSessionsSharedWithTheGroup() throws Exception {
        String admin = signedInUser("coach");
        String groupId = group(admin, "Cyclists", true);
        GroupDetailsActivity screen = details(groupId, "Cyclists");
        // The activities tab first shows its empty view. The session is created and shared only
        // after that, so the pull-to-refresh is what brings it in.
        screen.findViewById(R.id.buttonActivitiesTab).performClick();
        SwipeRefreshLayout empty = screen.findViewById(R.id.swipeRefreshLayoutNoActivities);
        TestServers.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // Date and time are given so that the month header can be checked for the year.
        String sessionId = post("create_session", "user_id", admin, "session_name", "Hill repeats", "sport_id", "1",
                "date", "2024-06-03", "time", "08:00:00").getJSONArray("data").getJSONObject(0).getString("session_id");
        // share_group_id is a JSON array of objects, each holding a group_id.
        post("share_session", "user_id", admin, "session_id", sessionId, "share_group_id", "[{\"group_id\":\"" + groupId + "\"}]");
        pullDown(empty);
        TestServers.waitFor(() -> screen.activityGroups.size() == 1);
        assertEquals(View.GONE, empty.getVisibility());

        assertEquals(1, screen.activityGroups.get(0).getSessions().size());
        RecyclerView sessions = screen.findViewById(R.id.recyclerViewSessionActivitiesList);
        // Row 0 is a month header and row 1 the session itself.
        assertEquals("Hill repeats", ((TextView) row(sessions, 1).findViewById(R.id.textViewSessionName)).getText().toString());
        assertTrue(((TextView) row(sessions, 0).findViewById(R.id.textViewMonthYearHeader)).getText().toString().contains("2024"));
    }

    /**
     * A finger dragged down the laid-out view, as the pull-to-refresh gesture. Robolectric runs the
     * spinner's animation but not the view's end callback that calls the refresh listener, so that
     * callback is called here.
     */
    private static void pullDown(SwipeRefreshLayout view) throws Exception {
        // Idles the looper for one second of clock time first, so pending layout and animation
        // work is done before the gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long now = SystemClock.uptimeMillis();
        // All four events share one timestamp at x 100. The finger goes down at y 10, moves to 200
        // and 900, and lifts at 900, a drag of 890 pixels.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}})
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 100, step[1], 0));
        // onAnimationEnd is protected, so it is reached by reflection with setAccessible. The call
        // goes to every ImageView child, the spinner among them.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < view.getChildCount(); i++) if (view.getChildAt(i) instanceof ImageView) animationEnd.invoke(view.getChildAt(i));
    }

    @Test
    public void aGroupIsCreatedWithAnInvitedMember() throws Exception {
        String creator = signedInUser("creator");
        String invitee = newUser("invitee");
        // The creator types a group name and the invitee's username into the search field.
        CreateGroupActivity screen = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editTextGroupName)).setText("Jumpers");
        ((EditText) screen.findViewById(R.id.editTextSearchUser)).setText(username(invitee));
        RecyclerView found = screen.findViewById(R.id.recyclerViewSearchUserList);
        // A count of 1 means the search found exactly the invitee, whose row is then picked.
        TestServers.waitFor(() -> found.getAdapter().getItemCount() == 1);
        row(found, 0).performClick();
        screen.findViewById(R.id.buttonCreateGroup).performClick();
        waitFinished(screen);

        JSONObject group = post("groups_get", "user_id", creator).getJSONArray("data").getJSONObject(0);
        assertEquals("Jumpers", group.getString("name"));
        JSONArray members = post("groups_members", "user_id", creator, "group_id", group.getString("group_id")).getJSONArray("data");
        assertEquals(2, members.length());
        // The creator is member 0. The invitee is member 1, with is_accept still "pending".
        assertEquals(invitee, members.getJSONObject(1).getString("user_id"));
        assertEquals("pending", members.getJSONObject(1).getString("is_accept"));
    }

    @Test
    public void membersAreAddedToAGroup() throws Exception {
        String admin = signedInUser("adder");
        String newcomer = newUser("newcomer");
        String groupId = group(admin, "Rowers", true);
        GroupMember me = new GroupMember();
        me.setUserId(admin);
        ArrayList<GroupMember> already = new ArrayList<>();
        already.add(me);
        // already_member holds only the admin, and pendingIds is empty.
        Intent open = new Intent().putExtra("already_member", already).putExtra("group_id", groupId).putExtra("pendingIds", "");
        AddNewMemberInGroupActivity screen = Robolectric.buildActivity(AddNewMemberInGroupActivity.class, open).setup().get();
        // After idling, the username goes into the SearchView behind menuItemA. The results list
        // is then polled until it holds the one match.
        idle();
        ((SearchView) MenuItemCompat.getActionView(screen.menuItemA)).setQuery(username(newcomer), false);
        RecyclerView found = screen.findViewById(R.id.recyclerViewSearchUserList);
        TestServers.waitFor(() -> found.getAdapter().getItemCount() == 1);
        row(found, 0).performClick();
        // Saving sends the chosen user, and the screen finishes with RESULT_OK.
        shadowOf(screen).clickMenuItem(R.id.save);
        waitFinished(screen);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JSONArray members = post("groups_members", "user_id", admin, "group_id", groupId).getJSONArray("data");
        assertEquals(newcomer, members.getJSONObject(1).getString("user_id"));
        assertEquals("pending", members.getJSONObject(1).getString("is_accept"));
    }

    @Test
    public void anAdminLeavingChoosesTheNextAdmin() throws Exception {
        String admin = signedInUser("leaver");
        String member = newUser("heir");
        String groupId = group(admin, "Swimmers", true, member);
        GroupDetailsActivity screen = details(groupId, "Swimmers");
        TestServers.waitFor(() -> screen.members.size() == 2);

        // With another member present, the admin's exit opens ChooseAdminActivity first, to pick a
        // successor.
        screen.findViewById(R.id.buttonExitGroup).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChooseAdminActivity.class.getName(), next.getComponent().getClassName());
        ChooseAdminActivity choose = Robolectric.buildActivity(ChooseAdminActivity.class, next).setup().get();
        idle();
        row(choose.findViewById(R.id.recyclerViewGroupMemberList), 0).findViewById(R.id.relativeLayoutUserInfo).performClick();
        shadowOf(choose).clickMenuItem(R.id.save);
        waitFinished(choose);
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // The chooser's OK result is handed back to the group screen by hand, and the group screen
        // then finishes.
        shadowOf(screen).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());

        // The heir is now the only member and has is_admin "yes".
        JSONArray members = post("groups_members", "user_id", member, "group_id", groupId).getJSONArray("data");
        assertEquals(1, members.length());
        assertEquals(member, members.getJSONObject(0).getString("user_id"));
        assertEquals("yes", members.getJSONObject(0).getString("is_admin"));
    }

    @Test
    public void aDistanceTemplateIsAddedEditedAndPicked() throws Exception {
        String userId = signedInUser("distance");
        DistanceBetweenTransmittersActivity screen = Robolectric.buildActivity(DistanceBetweenTransmittersActivity.class).setup().get();
        TestServers.waitFor(() -> screen.adapter != null);
        shadowOf(screen).clickMenuItem(R.id.addList);
        firstEditText(latestDialog().getWindow().getDecorView()).setText("Track");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServers.waitFor(() -> screen.templates.size() == 1);

        RecyclerView list = screen.findViewById(R.id.recyclerViewDistanceTemplate);
        // The arrow expands the row. The add icon then shows a distance field in the same row
        // view.
        row(list, 0).findViewById(R.id.imageViewArrow).performClick();
        View open = row(list, 0);
        open.findViewById(R.id.imageViewAddTemplateListData).performClick();
        ((EditText) open.findViewById(R.id.editTextEnterDistance)).setText("100");
        open.findViewById(R.id.imageViewSaveDistance).performClick();
        // Comparing with "100".equals handles a distance that is still null before the save lands.
        TestServers.waitFor(() -> "100".equals(screen.templates.get(0).getDistance()));
        Workout stored = screen.database.getWorkouts(userId).get(0);
        assertEquals("100", stored.getDistance());

        DistanceBetweenTransmittersActivity pick = Robolectric.buildActivity(DistanceBetweenTransmittersActivity.class,
                new Intent().putExtra("FromSession", true)).setup().get();
        // When picking, a "None" choice takes row 0, so one template makes two rows.
        TestServers.waitFor(() -> pick.templates.size() == 2);
        RecyclerView choices = pick.findViewById(R.id.recyclerViewDistanceTemplate);
        assertEquals("None", ((TextView) row(choices, 0).findViewById(R.id.textViewTemplateName)).getText().toString());
        row(choices, 1).findViewById(R.id.textViewTemplateName).performClick();
        Intent back = result(pick);
        // The result carries the picked template's database id and its name.
        assertEquals(stored.getId(), back.getStringExtra("distance_id"));
        assertEquals("Track", back.getStringExtra("template"));
    }
}
