/*
 * Creates a new session or edits an existing one, saving it either through the server or only in
 * the local database. onCreate loads start lists, workouts, devices and user settings from the
 * database and asks the server for activities and settings when a network is available. bindViews
 * then fills the form and setListeners wires it up. The form state lives in shared fields (sport
 * id, device key, start list, distance and roster ids, and the 24-hour selectedTime), which the
 * pickers, the popup menus and the child screens' results in onActivityResult update. The add and
 * start buttons validate these fields, then either save or update locally or send a request whose
 * reply onResult handles by request code. A start list picked as local is uploaded first (code
 * 265), and its reply carries on with the create or edit request.
 */
package soldarix.com.soldarix_android.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.ch.myfreelap.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.model.ActivityItem;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.model.Athlete;
import soldarix.com.soldarix_android.model.Device;
import soldarix.com.soldarix_android.model.RosterEntry;
import soldarix.com.soldarix_android.model.LocalSessionModel;
import soldarix.com.soldarix_android.model.StartListItem;
import soldarix.com.soldarix_android.model.TreeNode;
import soldarix.com.soldarix_android.model.Workout;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the whole form state in fields, so every popup choice, picker, child screen result and
 * server reply writes the same values that the save methods read later.
 */
public class CreateNewSessionActivity extends BaseActivity {
    /**
     * Set in onCreate by inflating the layout into mainContent. bindViews finds every view through
     * it, so it must be set before setUpScreen runs.
     */
    private View rootView5;

    private EditText sessionNameEdit, descriptionEdit;
    private TextView activityText, deviceTypeText, dateText, timeText, startListText, distanceText, rosterText;
    private LinearLayout dateLayout, timeLayout, startListLayout, distanceLayout, rosterLayout;
    private Button addButton, cancelButton, startButton;

    /**
     * selectedMonth is zero-based, as Calendar and DatePickerDialog use it. selectedHour is always
     * 0 to 23, whatever the display format. These values seed the date and time dialogs.
     */
    private int selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute;
    /**
     * The ids start as "0", which the buttons and saveSessionLocally read as nothing chosen.
     * selectedTime is the 24-hour "HH:mm" value that every save path converts, while amPm only
     * feeds the shown time. sportDescription holds the activity's icon, and deviceType holds a
     * device key such as "fxSwim".
     */
    private String amPm = "", selectedTime = "", startListId = "0", distanceId = "0", rosterId = "0", sportId = "0", sportName = "", sportDescription = "",
            deviceType = "";
    /**
     * isEdit comes from the launching intent. saveAndStart is set by the buttons and read in the
     * create reply and in saveSessionLocally. isLocalStartList is set by the start list picker and
     * makes the online save upload that list first.
     */
    private boolean isEdit = false, saveAndStart = false, isLocalStartList = false;

    /**
     * activities and deviceTypes back the popup menus, where an item's order is its index in the
     * list. startLists and distances are read once in onCreate and searched by id when a local
     * session is started.
     */
    private ArrayList<ActivityItem> activities = new ArrayList<>();
    private ArrayList<Device> deviceTypes = new ArrayList<>();
    private ArrayList<Workout> distances = new ArrayList<>();
    private ArrayList<TreeNode> startLists = new ArrayList<>();
    /**
     * Stays null until a roster is picked. Updates then fall back to the edited session's own
     * roster list.
     */
    private RosterEntry rosterData;
    /**
     * In edit mode this is the session from the "workout_details" extra. After a save-and-start it
     * is replaced by the session handed to the live screen.
     */
    private SessionInfo workoutDetails;
    /**
     * Tree returned by the start list picker, with its children. uploadStartListOffline sends it
     * when isLocalStartList is set.
     */
    private TreeNode localStartList = new TreeNode();

    private ApiClient requestManager;

    /**
     * Cancels this screen's pending requests through the ApiClient created at the start of
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        requestManager.cancelRequests();
        super.onDestroy();
    }

    /**
     * Order matters here. The request manager must exist before any fetch, and the edit extras
     * must be read before setUpScreen branches on isEdit. AppConfig.timeFormat and sportId must
     * also be set before bindViews fills the form from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestManager = new ApiClient(CreateNewSessionActivity.this);
        // Both extras are read only when "isEdit" is present. Otherwise workoutDetails stays null
        // and isEdit stays false, so no edit branch runs.
        if (getIntent().hasExtra("isEdit")) {
            isEdit = getIntent().getBooleanExtra("isEdit", false);
            workoutDetails = (SessionInfo) getIntent().getExtras().getSerializable("workout_details");
        }

        rootView5 = getLayoutInflater().inflate(R.layout.activity_create_new_session, mainContent);
        // Loads the user's root start list entries, then attaches each root's children by its id.
        // Each stored start list id must therefore parse as an integer.
        startLists = database.getRootStartListEntries(preferences.getString("user_id", ""));
        for (int i = 0; i < startLists.size(); i++) {
            startLists.get(i).setChildren(database.getStartListChildren(Integer.parseInt(startLists.get(i).getStartListId())));
        }

        // These local lists serve as popup and lookup data for the whole screen and are not
        // refreshed from the server here.
        distances = database.getWorkouts(preferences.getString("user_id", ""));
        deviceTypes = database.getAllDevices();
        // Sets the shared time format from the local settings before the form is built. A later
        // settings reply (code 208) may overwrite it.
        AppConfig.timeFormat = database.getUserSettings(preferences.getString("user_id", "")).getTimeFormat();

        // With the fxSwim device the sport is fixed to id "1". Any other device starts with the
        // user's preferred activity from the stored user details.
        deviceType = database.getUserSettings(preferences.getString("user_id", "")).getBleDeviceType();
        if (deviceType.equalsIgnoreCase("fxSwim")) {
            sportId = "1";
        } else {
            sportId = database.getUserDetails(preferences.getString("user_id", "")).getPreferredActivity();
        }

        // Online activities need both a network and the server flag. In that case they arrive in
        // the reply with code 202, and the stored copy is not read here. That reply also sets the
        // activity label and the sport fields.
        if (NetworkUtils.isNetworkAvailable(this) && AppConfig.serverAvailable) {
            fetchActivities();
        } else {
            activities = database.getAllActivities();
        }

        // Settings are fetched whenever a network exists, without the server flag check that the
        // activity fetch uses.
        if (NetworkUtils.isNetworkAvailable(this)) {
            fetchSettings();
        }

        setCustomRegularFont(rootView5);
        setUpScreen();
    }

    /**
     * Handles server replies by request code: 202 activities, 222 preferred activity, 208
     * settings, 223 create, 226 edit and 265 start list upload. A null result matches no branch.
     * For every code except 202, a JSONException is caught at the end and ignored, which leaves
     * the screen unchanged.
     */
    @Override
    public void onResult(String result, int requestCode, HashMap<String, String> params) {
        super.onResult(result, requestCode, params);
        if (requestCode == 202 && result != null) {
            try {
                // The literal reply "Error" and a JSON failure both fall back to the stored
                // activities. A status other than "200" keeps the list as it was.
                if (!result.equalsIgnoreCase("Error")) {
                    JSONObject jObj = new JSONObject(result);
                    if (jObj.getString("status").equals("200")) {
                        JSONArray jsonArray = jObj.getJSONArray("data");
                        Type listType = new TypeToken<ArrayList<ActivityItem>>() {
                        }.getType();
                        activities = new GsonBuilder().create().fromJson(jsonArray.toString(), listType);
                        // The stored table is replaced only when the server sent at least one
                        // activity. An empty reply leaves the old rows in the database while the
                        // in-memory list becomes empty.
                        if (activities.size() > 0) {
                            database.deleteActivities();
                            for (int j = 0; j < activities.size(); j++) {
                                database.insertActivity(activities.get(j));
                            }
                        }

                        // activityText is null while the views are not bound. In that case only
                        // the list and the stored table are updated.
                        if (activityText != null) {
                            if (!isEdit) {
                                // For a new session the label comes from the database by sportId.
                                // The name and icon come from the matching list entry, and if
                                // several entries match, the last one wins. Sport id "18" shows
                                // the roster row and hides the start list and distance rows.
                                activityText.setText(database.getActivityName(sportId));
                                for (int k = 0; k < activities.size(); k++) {
                                    if (sportId.equalsIgnoreCase(activities.get(k).getActivityId())) {
                                        sportName = activities.get(k).getName();
                                        sportDescription = activities.get(k).getIcon();
                                    }
                                }

                                if (sportId.equalsIgnoreCase("18")) {
                                    startListLayout.setVisibility(View.GONE);
                                    distanceLayout.setVisibility(View.GONE);
                                    rosterLayout.setVisibility(View.VISIBLE);
                                } else {
                                    startListLayout.setVisibility(View.VISIBLE);
                                    distanceLayout.setVisibility(View.VISIBLE);
                                    rosterLayout.setVisibility(View.GONE);
                                }
                            } else {
                                // For an edit, the label and sport fields follow the session's own
                                // sport id, replacing the default sportId set in onCreate. A null
                                // or empty id leaves the fields as they were.
                                activityText.setText(database.getActivityName(workoutDetails.getSportId()));
                                if (workoutDetails.getSportId() != null && !workoutDetails.getSportId().equalsIgnoreCase("")) {
                                    for (int k = 0; k < activities.size(); k++) {
                                        if (workoutDetails.getSportId().equalsIgnoreCase(activities.get(k).getActivityId())) {
                                            sportId = activities.get(k).getActivityId();
                                            sportName = activities.get(k).getName();
                                            sportDescription = activities.get(k).getIcon();
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    activities = database.getAllActivities();
                }
            } catch (JSONException e) {
                activities = database.getAllActivities();
            }
        } else {
            try {
                String msg;
                int status;
                // Code 222 carries the user's preferred activity. It replaces sportId even when no
                // listed activity matches, and a null value becomes an empty string. The label
                // changes only on a match. Status 402 logs the user out with the server's message.
                if (requestCode == 222 && result != null) {
                    JSONObject jObj = new JSONObject(result);
                    status = jObj.getInt("status");
                    msg = jObj.getString("msg");
                    if (status == 200) {
                        JSONObject jsonObject = jObj.getJSONObject("data");
                        sportId = !jsonObject.isNull("prefered_activity") ? jsonObject.getString("prefered_activity") : "";
                        if (activityText != null && activities.size() > 0) {
                            for (int m = 0; m < activities.size(); m++) {
                                if (activities.get(m).getActivityId().equalsIgnoreCase(sportId)) {
                                    activityText.setText(activities.get(m).getName());
                                    sportName = activities.get(m).getName();
                                    sportDescription = activities.get(m).getIcon();
                                }
                            }
                        }
                    } else if (status == 402) {
                        showErrorAndLogout(msg);
                    }
                } else {
                    // The settings reply updates only the shared time format. When data holds
                    // several entries the last one wins, and a null format becomes an empty
                    // string, which matches neither "12" nor "24".
                    if (requestCode == 208 && result != null) {
                        if (!result.equalsIgnoreCase("Error")) {
                            JSONObject jObj = new JSONObject(result);
                            status = jObj.getInt("status");
                            msg = jObj.getString("msg");
                            if (status == 200) {
                                JSONArray jsonArray = jObj.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    AppConfig.timeFormat = !jsonObject.isNull("time_format") ? jsonObject.getString("time_format") : "";
                                }
                            } else {
                                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Code 223 is the create reply. On success the screen finishes in every
                        // case. Save-and-start first stores the returned session locally and opens
                        // the live screen. A plain save returns RESULT_OK (-1) to the caller.
                        if (requestCode == 223 && result != null) {
                            JSONObject jObj = new JSONObject(result);
                            status = jObj.getInt("status");
                            msg = jObj.getString("msg");
                            if (status == 200) {
                                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                                if (saveAndStart) {
                                    JSONObject jsonObject = jObj.getJSONArray("data").getJSONObject(0);
                                    Type listType = new TypeToken<SessionInfo>() {
                                    }.getType();
                                    // With "save and start", the first element of data is the
                                    // created session. It is copied into a LocalSessionModel marked as
                                    // on the server (local 0, upload state 0), so the live screen
                                    // works from a local row.
                                    workoutDetails = new GsonBuilder().create().fromJson(jsonObject.toString(), listType);

                                    // For sport 18 the roster list nested in the reply is copied
                                    // into the session's roster entries. The check further down
                                    // reads those entries to decide whether the live screen opens.
                                    if (workoutDetails.getSportId().equalsIgnoreCase("18")) {
                                        if (workoutDetails.getRosterList() != null) {
                                            workoutDetails.setRosterEntries(workoutDetails.getRosterList().getList());
                                        }
                                    }

                                    // The start list and distance ids are copied only when the
                                    // reply holds those objects. The frame count starts at "0"
                                    // because the session was just created.
                                    LocalSessionModel sessionData = new LocalSessionModel();
                                    sessionData.setSession_id(Integer.parseInt(workoutDetails.getSessionId()));
                                    sessionData.setSession_name(workoutDetails.getSessionName());
                                    sessionData.setUser_id(workoutDetails.getUserId());
                                    sessionData.setImei(workoutDetails.getImei());
                                    sessionData.setSport_id(workoutDetails.getSportId());
                                    sessionData.setSport_name(workoutDetails.getSportName());
                                    sessionData.setSport_icon(workoutDetails.getSportIcon());
                                    sessionData.setNo_athletes(workoutDetails.getNoAthletes());
                                    sessionData.setDate(workoutDetails.getDate());
                                    sessionData.setTime(workoutDetails.getTime());
                                    sessionData.setIs_session_open(workoutDetails.getSessionOpen());
                                    sessionData.setDescription(workoutDetails.getDescription());
                                    if (workoutDetails.getStartList() != null) {
                                        sessionData.setStartlist_id(workoutDetails.getStartList().getStartListId());
                                    }

                                    if (workoutDetails.getDistance() != null) {
                                        sessionData.setDistance_id(workoutDetails.getDistance().getId());
                                    }

                                    sessionData.setFrame_count("0");
                                    sessionData.setIs_session_Local(0);
                                    sessionData.setIs_Local(0);
                                    sessionData.setIs_Watch_Session(0);
                                    sessionData.setBLE_DEVICE_TYPE(workoutDetails.getBleDeviceType());
                                    // The session row is inserted before the roster entries, which
                                    // are keyed by the server's session id.
                                    database.insertSession(sessionData, rosterData);
                                    if (workoutDetails.getSportId().equalsIgnoreCase("18")) {
                                        if (workoutDetails.getRosterList() != null && workoutDetails.getRosterList().getList().size() > 0) {
                                            for (int k = 0; k < workoutDetails.getRosterList().getList().size(); k++) {
                                                database.insertRosterEntry((RosterEntry) workoutDetails.getRosterList().getList().get(k), workoutDetails.getSessionId());
                                            }
                                        }
                                    }

                                    // Relay and fxchipBLE sessions store the first run of the
                                    // reply. createSessionOnline sent a run name for exactly these
                                    // device types.
                                    if ((workoutDetails.getBleDeviceType().equalsIgnoreCase("relay") || workoutDetails.getBleDeviceType().equalsIgnoreCase("fxchipBLE"))) {
                                        database.insertRunList((Athlete) workoutDetails.getRuns().get(0));
                                    }

                                    // A roster session whose roster has no entries shows a message
                                    // instead of opening the live screen. The screen still
                                    // finishes below.
                                    if (workoutDetails.getSportId().equalsIgnoreCase("18")) {
                                        if (workoutDetails.getRosterEntries().size() <= 0) {
                                            Toast.makeText(this, getString(R.string.start_training_msg), Toast.LENGTH_SHORT).show();
                                        } else {
                                            loginIntent = new Intent(CreateNewSessionActivity.this, LiveActivityNew.class);
                                            loginIntent.putExtra("workout_details", workoutDetails);
                                            loginIntent.putExtra("frame_count", "0");
                                            loginIntent.putExtra("deviceType", workoutDetails.getBleDeviceType());
                                            startActivity(loginIntent);
                                        }
                                    } else {
                                        loginIntent = new Intent(CreateNewSessionActivity.this, LiveActivityNew.class);
                                        loginIntent.putExtra("workout_details", workoutDetails);
                                        loginIntent.putExtra("frame_count", "0");
                                        loginIntent.putExtra("deviceType", workoutDetails.getBleDeviceType());
                                        startActivity(loginIntent);
                                    }
                                } else {
                                    setResult(-1);
                                }

                                finish();
                            } else {
                                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Code 226 is the edit reply. It repeats the date conversion of
                            // editSessionOnline and writes the edit into the local row with
                            // is_Local 0, keeping the live flag as "yes" or "no" from the session.
                            if (requestCode == 226 && result != null) {
                                JSONObject jObj = new JSONObject(result);
                                status = jObj.getInt("status");
                                msg = jObj.getString("msg");
                                if (status == 200) {
                                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                                    SimpleDateFormat fmtInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    SimpleDateFormat fmtOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                    // Example: an edit at 14:30 on a UTC+2 device stores 12:30:00
                                    // when oldUser is "no", but 14:30:00 for any other value,
                                    // because fmtOutput then stays in the device zone.
                                    if (workoutDetails.getOldUser().equalsIgnoreCase("no")) {
                                        fmtOutput.setTimeZone(TimeZone.getTimeZone("GMT"));
                                    }

                                    String convertedDate = "";
                                    try {
                                        Date utcConversionDate = fmtInput.parse(dateText.getText().toString().trim() + " " + selectedTime + ":00");
                                        convertedDate = fmtOutput.format(utcConversionDate);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    LocalSessionModel session = new LocalSessionModel();
                                    session.setUser_id(preferences.getString("user_id", ""));
                                    session.setSession_name(sessionNameEdit.getText().toString().trim());
                                    session.setSport_id(sportId);
                                    session.setSport_name(sportName);
                                    session.setSport_icon(sportDescription);
                                    // convertedDate has the form "yyyy-MM-dd HH:mm:ss", so
                                    // splitting on the space gives the date part and the time
                                    // part.
                                    session.setDate(convertedDate.split(" ")[0]);
                                    session.setTime(convertedDate.split(" ")[1]);
                                    if (!startListId.equalsIgnoreCase("")) {
                                        session.setStartlist_id(startListId);
                                    }

                                    if (!distanceId.equalsIgnoreCase("")) {
                                        session.setDistance_id(distanceId);
                                    }

                                    if (!descriptionEdit.getText().toString().trim().equalsIgnoreCase("")) {
                                        session.setDescription(descriptionEdit.getText().toString().trim());
                                    }

                                    session.setIs_Local(0);
                                    if (workoutDetails.getLive().equalsIgnoreCase("yes")) {
                                        session.setIsLive("yes");
                                    } else {
                                        session.setIsLive("no");
                                    }

                                    session.setBLE_DEVICE_TYPE(deviceType);
                                    // A roster picked on this screen replaces the session's
                                    // existing roster list in the update.
                                    database.updateSession(session, Integer.parseInt(workoutDetails.getSessionId()), rosterData != null ? rosterData : workoutDetails.getRosterList());
                                    setResult(-1);
                                    finish();
                                } else {
                                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } else if (requestCode == 265 && result != null) {
                                try {
                                    JSONObject jObj = new JSONObject(result);
                                    status = jObj.getInt("status");
                                    msg = jObj.getString("msg");
                                    if (status == 200) {
                                        JSONArray jsonArray = jObj.getJSONArray("data");
                                        Type listType = new TypeToken<ArrayList<TreeNode>>() {
                                        }.getType();
                                        if (jsonArray.length() > 0) {
                                            ArrayList<TreeNode> startListData = new GsonBuilder().create().fromJson(jsonArray.toString(), listType);
                                            // The old local id is parsed before startListId is
                                            // reassigned, so both the root row and its children
                                            // stored under that id are removed.
                                            database.deleteStartListRootEntry(Integer.parseInt(startListId));
                                            database.deleteStartListByParent(Integer.parseInt(startListId));
                                            TreeNode onlineFSLResult = startListData.get(0);
                                            startListId = onlineFSLResult.getStartListId();
                                            // The tree is rebuilt in two levels. The root gets
                                            // parent 0 and keeps its entry type. Each child gets
                                            // the new root's numeric id as its parent, so that id
                                            // must parse as an integer.
                                            TreeNode mainNode = new TreeNode();
                                            mainNode.setStartListId(onlineFSLResult.getStartListId());
                                            mainNode.setParentId(0);
                                            mainNode.setEntryType(onlineFSLResult.getEntryType());
                                            mainNode.setStartId(onlineFSLResult.getStartId());
                                            mainNode.setInitial(onlineFSLResult.getInitial());
                                            mainNode.setUserId(onlineFSLResult.getUserId());
                                            mainNode.setCreatedAt(onlineFSLResult.getCreatedAt());
                                            database.insertStartListNode(mainNode);
                                            for (int n = 0; n < onlineFSLResult.getChildren().size(); n++) {
                                                TreeNode onlineStartList = new TreeNode();
                                                onlineStartList.setStartListId(((TreeNode) onlineFSLResult.getChildren().get(n)).getStartListId());
                                                onlineStartList.setParentId(Integer.parseInt(onlineFSLResult.getStartListId()));
                                                onlineStartList.setStartId(((TreeNode) onlineFSLResult.getChildren().get(n)).getStartId());
                                                onlineStartList.setInitial(((TreeNode) onlineFSLResult.getChildren().get(n)).getInitial());
                                                onlineStartList.setUserId(((TreeNode) onlineFSLResult.getChildren().get(n)).getUserId());
                                                onlineStartList.setCreatedAt(((TreeNode) onlineFSLResult.getChildren().get(n)).getCreatedAt());
                                                database.insertStartListNode(onlineStartList);
                                            }

                                            // The buttons upload only when isLocalStartList is
                                            // set, so the save continues here with startListId
                                            // holding the server's id. An empty data array skips
                                            // both the replacement and the save.
                                            if (isLocalStartList) {
                                                if (isEdit) {
                                                    editSessionOnline();
                                                } else {
                                                    createSessionOnline();
                                                }
                                            }
                                        }
                                    } else {
                                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

                                        // After the server's message is shown, the session is
                                        // saved or updated locally, still using the old local
                                        // start list id.
                                        if (isLocalStartList) {
                                            if (isEdit) {
                                                updateSessionLocally();
                                            } else {
                                                saveSessionLocally();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    if (isLocalStartList) {
                                        if (isEdit) {
                                            updateSessionLocally();
                                        } else {
                                            saveSessionLocally();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Request codes 1, 2 and 3 match the start list, distance and roster pickers launched in
     * setListeners. Other codes go to the base class. Only a RESULT_OK result changes the form.
     */
    @Override
    public void onActivityResult(int m, int c, Intent i) {
        switch (m) {
            case 1:
                if (c == RESULT_OK) {
                    NetworkUtils.log("StartList Id", "" + i.getStringExtra("start_list_id").toString().trim());
                    // The saved id and the shown label come from separate extras: start_list_id is
                    // sent and stored, and start_id is the text shown.
                    startListId = i.getStringExtra("start_list_id").toString().trim();
                    startListText.setText(i.getStringExtra("start_id").toString().trim());
                    // isLocal marks a list that is not yet on the server. When it is set, an
                    // online save first uploads the tree kept in localStartList.
                    isLocalStartList = i.getBooleanExtra("isLocal", false);
                    localStartList = (TreeNode) i.getExtras().getSerializable("startlist");
                }
                break;
            case 2:
                if (c == RESULT_OK) {
                    NetworkUtils.log("distance_id", "" + i.getStringExtra("distance_id").toString().trim());
                    // distance_id is the value that hasDistanceRecord checks on save. template is
                    // used only as the label.
                    distanceId = i.getStringExtra("distance_id").toString().trim();
                    distanceText.setText(i.getStringExtra("template").toString().trim());

                }
                break;
            case 3:
                if (c == RESULT_OK) {
                    // The whole roster object is kept because the local save paths copy its
                    // entries. rosterId lets the buttons accept a sport 18 session and is sent as
                    // roster_list_id.
                    rosterData = (RosterEntry) i.getSerializableExtra("roster");
                    rosterId = rosterData.getRosterListId();
                    rosterText.setText(rosterData.getName());
                }
                break;
            default:
                super.onActivityResult(m, c, i);
                break;
        }
    }

    /**
     * Attaches every listener. bindViews calls it last, after all views are bound and the edit
     * values are in place.
     */
    public void setListeners() {
        // Shows the keyboard while the name field has focus and hides it when focus leaves.
        sessionNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboard(sessionNameEdit);
                } else {
                    hideKeyboard(sessionNameEdit);
                }
            }
        });

        activityText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With the fxSwim device the activity label ignores taps, so the sport chosen in
                // onCreate or through the device popup stays.
                if (!deviceType.equalsIgnoreCase("fxSwim")) {
                    PopupMenu popupMenu;
                    if (isEdit) {
                        // An edited sport 18 session keeps its activity once it has frames: the
                        // stored frame count plus the local frames must be zero. Example: a frame
                        // count of "2" and no local frames gives 2, which shows the message. A
                        // null frame count returns without any message.
                        if (workoutDetails.getSportId().equalsIgnoreCase("18")) {
                            if (workoutDetails.getFrameCount() == null) {
                                return;
                            }
                            if (((Integer.parseInt(workoutDetails.getFrameCount()) + database.getFramesForSession(Integer.parseInt(workoutDetails.getSessionId())).size()) > 0)) {
                                Toast.makeText(CreateNewSessionActivity.this, getString(R.string.activity_change_message), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // Each menu item gets its list index as its order, so item.getOrder()
                        // picks the same entry from activities in the click handler.
                        popupMenu = new PopupMenu(CreateNewSessionActivity.this, activityText);
                        if (activities.size() > 0) {
                            for (int x = 0; x < activities.size(); x++) {
                                popupMenu.getMenu().add(1, 0, x, activities.get(x).getName());
                            }
                        }

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                // Switching to sport 18 in edit mode repeats the frame check. Any
                                // other sport is accepted at once and shows the start list and
                                // distance rows instead of the roster.
                                if (activities.get(item.getOrder()).getActivityId().equalsIgnoreCase("18")) {
                                    if ((Integer.parseInt(workoutDetails.getFrameCount()) + database.getFramesForSession(Integer.parseInt(workoutDetails.getSessionId())).size()) > 0) {
                                        Toast.makeText(CreateNewSessionActivity.this, getString(R.string.activity_change_message), Toast.LENGTH_LONG).show();
                                    } else {
                                        sportId = activities.get(item.getOrder()).getActivityId();
                                        sportName = activities.get(item.getOrder()).getName();
                                        sportDescription = activities.get(item.getOrder()).getIcon();
                                        activityText.setText(item.getTitle());

                                        startListLayout.setVisibility(View.GONE);
                                        distanceLayout.setVisibility(View.GONE);
                                        rosterLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    sportId = activities.get(item.getOrder()).getActivityId();
                                    sportName = activities.get(item.getOrder()).getName();
                                    sportDescription = activities.get(item.getOrder()).getIcon();
                                    activityText.setText(item.getTitle());
                                    startListLayout.setVisibility(View.VISIBLE);
                                    distanceLayout.setVisibility(View.VISIBLE);
                                    rosterLayout.setVisibility(View.GONE);
                                }
                                return true;
                            }
                        });
                    } else {
                        ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                        popupMenu = new PopupMenu(CreateNewSessionActivity.this, activityText);
                        if (activities.size() > 0) {
                            for (int x = 0; x < activities.size(); x++) {
                                popupMenu.getMenu().add(1, 0, x, activities.get(x).getName());
                            }
                        }

                        // For a new session every choice is accepted. The rows are toggled by
                        // whether the chosen id is "18".
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                sportId = activities.get(item.getOrder()).getActivityId();
                                sportName = activities.get(item.getOrder()).getName();
                                sportDescription = activities.get(item.getOrder()).getIcon();
                                activityText.setText(item.getTitle());

                                if (activities.get(item.getOrder()).getActivityId().equalsIgnoreCase("18")) {
                                    startListLayout.setVisibility(View.GONE);
                                    distanceLayout.setVisibility(View.GONE);
                                    rosterLayout.setVisibility(View.VISIBLE);
                                } else {
                                    startListLayout.setVisibility(View.VISIBLE);
                                    distanceLayout.setVisibility(View.VISIBLE);
                                    rosterLayout.setVisibility(View.GONE);
                                }
                                return true;
                            }
                        });
                    }
                    popupMenu.show();
                }
            }
        });

        deviceTypeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PopupMenu popupMenu;
                // In edit mode the device type is locked once the session has frames, counting the
                // stored count, the local frames and the session's own frame list. A null frame
                // count returns without a message.
                if (isEdit) {
                    if (workoutDetails.getFrameCount() == null) {
                        return;
                    }

                    if (((Integer.parseInt(workoutDetails.getFrameCount()) + database.getFramesForSession(Integer.parseInt(workoutDetails.getSessionId())).size()) > 0) || (workoutDetails.getFrame().size() > 0)) {
                        Toast.makeText(CreateNewSessionActivity.this, getString(R.string.device_type_alert_message), Toast.LENGTH_LONG).show();
                        return;
                    }

                    ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                    popupMenu = new PopupMenu(CreateNewSessionActivity.this, deviceTypeText);
                    if (deviceTypes.size() > 0) {
                        for (int x = 0; x < deviceTypes.size(); x++) {
                            popupMenu.getMenu().add(1, 0, x, deviceTypes.get(x).getName());
                        }
                    }

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            // The menu shows device names, but deviceType keeps the key found at
                            // the same index in deviceTypes.
                            deviceType = deviceTypes.get(item.getOrder()).getKey();
                            deviceTypeText.setText(item.getTitle());

                            // Choosing fxSwim shows the start list and distance rows and moves the
                            // sport to id "1" if the activity list has it. Other devices leave the
                            // sport as it is.
                            if (deviceType.equalsIgnoreCase("fxSwim")) {
                                startListLayout.setVisibility(View.VISIBLE);
                                distanceLayout.setVisibility(View.VISIBLE);
                                rosterLayout.setVisibility(View.GONE);
                                for (int y = 0; y < activities.size(); y++) {
                                    if (activities.get(y).getActivityId().equalsIgnoreCase("1")) {
                                        sportId = activities.get(y).getActivityId();
                                        sportName = activities.get(y).getName();
                                        sportDescription = activities.get(y).getIcon();
                                        activityText.setText(sportName);
                                    }
                                }
                            }
                            return true;
                        }
                    });
                } else {
                    ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                    popupMenu = new PopupMenu(CreateNewSessionActivity.this, deviceTypeText);
                    if (deviceTypes.size() > 0) {
                        for (int x = 0; x < deviceTypes.size(); x++) {
                            popupMenu.getMenu().add(1, 0, x, deviceTypes.get(x).getName());
                        }
                    }

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            deviceType = deviceTypes.get(item.getOrder()).getKey();
                            deviceTypeText.setText(item.getTitle());

                            if (deviceType.equalsIgnoreCase("fxSwim")) {
                                startListLayout.setVisibility(View.VISIBLE);
                                distanceLayout.setVisibility(View.VISIBLE);
                                rosterLayout.setVisibility(View.GONE);
                                for (int y = 0; y < activities.size(); y++) {
                                    if (activities.get(y).getActivityId().equalsIgnoreCase("1")) {
                                        sportId = activities.get(y).getActivityId();
                                        sportName = activities.get(y).getName();
                                        sportDescription = activities.get(y).getIcon();
                                        activityText.setText(sportName);
                                    }
                                }
                            }
                            return true;
                        }
                    });
                }
                popupMenu.show();
            }
        });

        // Opens the start list picker with request code 1 and passes the device type. The result
        // comes back in onActivityResult.
        startListLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loginIntent = new Intent(CreateNewSessionActivity.this, StartListActivity.class);
                loginIntent.putExtra("FromSession", true);
                loginIntent.putExtra("deviceType", deviceType);
                startActivityForResult(loginIntent, 1);
            }
        });

        // Opens the distance picker with request code 2.
        distanceLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loginIntent = new Intent(CreateNewSessionActivity.this, DistanceBetweenTransmittersActivity.class);
                loginIntent.putExtra("FromSession", true);
                startActivityForResult(loginIntent, 2);
            }
        });

        // Opens the roster picker with request code 3. In edit mode it is blocked once the session
        // has frames, and a null frame count returns without a message.
        rosterLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isEdit) {
                    if (workoutDetails.getFrameCount() == null) {
                        return;
                    }

                    if ((Integer.parseInt(workoutDetails.getFrameCount()) + database.getFramesForSession(Integer.parseInt(workoutDetails.getSessionId())).size()) > 0) {
                        Toast.makeText(CreateNewSessionActivity.this, getString(R.string.not_change_roster), Toast.LENGTH_LONG).show();
                        return;
                    }
                    loginIntent = new Intent(CreateNewSessionActivity.this, RosterListActivity.class);
                } else {
                    loginIntent = new Intent(CreateNewSessionActivity.this, RosterListActivity.class);
                }

                loginIntent.putExtra("FromSession", true);
                startActivityForResult(loginIntent, 3);
            }
        });

        // The date and time rows hide the keyboard before opening their dialogs.
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                showDatePicker();
            }
        });

        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                showTimePicker();
            }
        });

        // Finishes without setting a result.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Saves without starting. The checks run in order: a name, then a chosen activity (sportId
        // not "0"). For sports other than 18 the start list id must be a root entry and the
        // distance id must exist locally. For sport 18 a roster must be chosen. Each failed check
        // shows its own message and stops.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sessionNameEdit.getText().toString().trim().equalsIgnoreCase("")) {
                    if (!sportId.equalsIgnoreCase("0")) {
                        if (!sportId.equalsIgnoreCase("18")) {
                            if (database.isRootStartListEntry(Integer.parseInt(startListId))) {
                                if (database.hasDistanceRecord(distanceId)) {
                                    // An online save needs both a network and
                                    // AppConfig.serverAvailable. Otherwise submitSession saves or
                                    // updates only on the device.
                                    if (NetworkUtils.isNetworkAvailable(CreateNewSessionActivity.this) && AppConfig.serverAvailable) {
                                        if (isEdit) {
                                            // A shared session is always updated locally, even
                                            // when online. A start list picked as local is
                                            // uploaded first (code 265), and that reply continues
                                            // with the edit or the create.
                                            if (workoutDetails.isShared()) {
                                                updateSessionLocally();
                                            } else {
                                                if (isLocalStartList) {
                                                    uploadStartListOffline(localStartList);
                                                } else {
                                                    editSessionOnline();
                                                }
                                            }
                                        } else {
                                            // saveAndStart is cleared because a failed start
                                            // attempt may have left it set, and the create reply
                                            // reads it.
                                            saveAndStart = false;
                                            if (isLocalStartList) {
                                                uploadStartListOffline(localStartList);
                                            } else {
                                                createSessionOnline();
                                            }
                                        }
                                    } else {
                                        submitSession();
                                    }
                                } else {
                                    Toast.makeText(CreateNewSessionActivity.this, getString(R.string.distance_not_available), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(CreateNewSessionActivity.this, getString(R.string.startlist_not_available), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (!rosterId.equalsIgnoreCase("0")) {
                                if (NetworkUtils.isNetworkAvailable(CreateNewSessionActivity.this) && AppConfig.serverAvailable) {
                                    if (isEdit) {
                                        if (workoutDetails.isShared()) {
                                            updateSessionLocally();
                                        } else {
                                            editSessionOnline();
                                        }
                                    } else {
                                        saveAndStart = false;
                                        createSessionOnline();
                                    }
                                } else {
                                    submitSession();
                                }
                            } else {
                                // The missing-roster message differs between editing and creating.
                                if (isEdit) {
                                    Toast.makeText(CreateNewSessionActivity.this, getString(R.string.edit_no_roster_msg), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(CreateNewSessionActivity.this, getString(R.string.no_roster_msg), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(CreateNewSessionActivity.this, getString(R.string.select_activity_message), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CreateNewSessionActivity.this, getString(R.string.enter_session_name), Toast.LENGTH_SHORT).show();
                    sessionNameEdit.requestFocus();
                }
            }
        });

        // Saves and opens the live screen at once. This button is visible only for new sessions.
        // It runs the same checks as the add button but sets saveAndStart, so the create reply or
        // saveSessionLocally opens the live screen.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sessionNameEdit.getText().toString().trim().equalsIgnoreCase("")) {
                    if (!sportId.equalsIgnoreCase("0")) {
                        if (!sportId.equalsIgnoreCase("18")) {
                            if (database.isRootStartListEntry(Integer.parseInt(startListId))) {
                                if (database.hasDistanceRecord(distanceId)) {
                                    if (NetworkUtils.isNetworkAvailable(CreateNewSessionActivity.this) && AppConfig.serverAvailable) {
                                        saveAndStart = true;
                                        if (isLocalStartList) {
                                            uploadStartListOffline(localStartList);
                                        } else {
                                            createSessionOnline();
                                        }
                                    } else {
                                        saveAndStart = true;
                                        saveSessionLocally();
                                    }
                                } else {
                                    Toast.makeText(CreateNewSessionActivity.this, getString(R.string.distance_not_available), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(CreateNewSessionActivity.this, getString(R.string.startlist_not_available), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (!rosterId.equalsIgnoreCase("0")) {
                                if (NetworkUtils.isNetworkAvailable(CreateNewSessionActivity.this) && AppConfig.serverAvailable) {
                                    saveAndStart = true;
                                    createSessionOnline();
                                } else {
                                    saveAndStart = true;
                                    saveSessionLocally();
                                }
                            } else {
                                Toast.makeText(CreateNewSessionActivity.this, getString(R.string.no_roster_msg), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(CreateNewSessionActivity.this, getString(R.string.select_activity_message), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CreateNewSessionActivity.this, getString(R.string.enter_session_name), Toast.LENGTH_SHORT).show();
                    sessionNameEdit.requestFocus();
                }
            }
        });
    }

    /**
     * Opens the dialog on the current selected date and writes the chosen date back as
     * "yyyy-MM-dd", the form the save paths parse. The month is zero-based, so the label adds 1:
     * month index 0 and day 5 give "-01-05" after the year.
     */
    public void showDatePicker() {
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int m, int dayOfMonth) {
                selectedYear = year;
                selectedMonth = m;
                selectedDay = dayOfMonth;
                dateText.setText(selectedYear + "-" + padTwoDigits(selectedMonth + 1) + "-" + padTwoDigits(selectedDay));
            }
        }, selectedYear, selectedMonth, selectedDay);

        // Not cancelable, so the back key and taps outside do not close it.
        dpd.setCancelable(false);
        dpd.show();
    }

    /**
     * selectedTime keeps the 24-hour "HH:mm" value used for saving. The label shows 12-hour time
     * when AppConfig.timeFormat is "12". The dialog uses a 24-hour clock only for "24".
     */
    public void showTimePicker() {
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker tpd, int hourOfDay, int minute) {
                selectedTime = padTwoDigits(hourOfDay).trim() + ":" + padTwoDigits(minute).trim();
                selectedHour = hourOfDay;
                selectedMinute = minute;
                int temp = selectedHour;

                // 12-hour conversion: hour 0 shows as 12 AM, 12 as 12 PM, 1 to 11 unchanged with
                // AM, and 13 to 23 minus 12 with PM. Example: 15:05 is stored as "15:05" and shown
                // as "03:05 PM". In 24-hour mode amPm is not assigned, so it keeps its earlier
                // value.
                if (AppConfig.timeFormat.equalsIgnoreCase("12")) {
                    switch (selectedHour) {
                        case 0:
                            temp = selectedHour + 12;
                            amPm = "AM";
                            break;
                        case 12:
                            amPm = "PM";
                            break;
                        default:
                            if (selectedHour <= 12) {
                                amPm = "AM";
                            } else {
                                temp = selectedHour - 12;
                                amPm = "PM";
                            }
                            break;
                    }
                }

                timeText.setText(padTwoDigits(temp) + ":" + padTwoDigits(selectedMinute) + " " + amPm);
            }
        }, selectedHour, selectedMinute, AppConfig.timeFormat.equalsIgnoreCase("24"));

        mTimePicker.setCancelable(false);
        mTimePicker.show();
    }

    /**
     * The title depends on isEdit, so the extras must be read before this runs. bindViews then
     * fills the form.
     */
    public void setUpScreen() {
        setupActionBar(getString(isEdit ? R.string.edit_session : R.string.create_new_session), false);
        bindViews();
    }

    /**
     * Binds the views and fills them from either defaults or the edited session, then attaches the
     * listeners.
     */
    public void bindViews() {
        activityText = (TextView) rootView5.findViewById(R.id.textViewActivity);
        deviceTypeText = (TextView) rootView5.findViewById(R.id.textViewDeviceType);
        dateText = (TextView) rootView5.findViewById(R.id.textViewDate);
        timeText = (TextView) rootView5.findViewById(R.id.textViewTime);
        startListText = (TextView) rootView5.findViewById(R.id.textViewSelectedStartList);
        distanceText = (TextView) rootView5.findViewById(R.id.textViewSelectedDistance);
        rosterText = (TextView) rootView5.findViewById(R.id.textViewSelectedRoster);

        sessionNameEdit = (EditText) rootView5.findViewById(R.id.editTextSessionName);
        descriptionEdit = (EditText) rootView5.findViewById(R.id.editTextDescription);

        dateLayout = (LinearLayout) rootView5.findViewById(R.id.linearLayoutDate);
        timeLayout = (LinearLayout) rootView5.findViewById(R.id.linearLayoutTime);
        startListLayout = (LinearLayout) rootView5.findViewById(R.id.linearLayoutStartList);
        distanceLayout = (LinearLayout) rootView5.findViewById(R.id.linearLayoutDistance);
        rosterLayout = (LinearLayout) rootView5.findViewById(R.id.linearLayoutRoster);

        addButton = (Button) rootView5.findViewById(R.id.buttonAdd);
        cancelButton = (Button) rootView5.findViewById(R.id.buttonCancel);
        startButton = (Button) rootView5.findViewById(R.id.buttonStart);

        ((TextView) rootView5.findViewById(R.id.textViewSessionNameTitle)).setTypeface(boldTypeface);
        activityText.setTypeface(boldTypeface);
        deviceTypeText.setTypeface(boldTypeface);
        ((TextView) rootView5.findViewById(R.id.textViewDateTitle)).setTypeface(boldTypeface);
        ((TextView) rootView5.findViewById(R.id.textViewTimeTitle)).setTypeface(boldTypeface);
        ((TextView) rootView5.findViewById(R.id.textViewStartListTitle)).setTypeface(boldTypeface);
        ((TextView) rootView5.findViewById(R.id.textViewDistanceTitle)).setTypeface(boldTypeface);
        ((TextView) rootView5.findViewById(R.id.textViewRosterTitle)).setTypeface(boldTypeface);
        ((TextView) rootView5.findViewById(R.id.textViewDescriptionTitle)).setTypeface(boldTypeface);

        addButton.setTypeface(boldTypeface);
        cancelButton.setTypeface(boldTypeface);
        startButton.setTypeface(boldTypeface);

        // Save-and-start is offered only for new sessions.
        if (!isEdit) {
            startButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.GONE);
        }

        // For a new session the activity label comes from the loaded activities matching sportId,
        // and nothing matches while the list is still empty. The device label comes from the
        // device whose key matches the user's setting.
        if (!isEdit) {
            if (activities.size() > 0) {
                for (int i = 0; i < activities.size(); i++) {
                    if (activities.get(i).getActivityId().equalsIgnoreCase(sportId)) {
                        activityText.setText(activities.get(i).getName());
                        sportName = activities.get(i).getName();
                        sportDescription = activities.get(i).getIcon();
                    }
                }
            }

            if (sportId.equalsIgnoreCase("18")) {
                startListLayout.setVisibility(View.GONE);
                distanceLayout.setVisibility(View.GONE);
                rosterLayout.setVisibility(View.VISIBLE);
            } else {
                startListLayout.setVisibility(View.VISIBLE);
                distanceLayout.setVisibility(View.VISIBLE);
                rosterLayout.setVisibility(View.GONE);
            }

            if (deviceTypes.size() > 0) {
                for (int g = 0; g < deviceTypes.size(); g++) {
                    if (deviceTypes.get(g).getKey().equalsIgnoreCase(deviceType)) {
                        deviceTypeText.setText(deviceTypes.get(g).getName());
                    }
                }
            }

            // The date and time default to now. selectedTime is built from the 24-hour hour, not
            // from the shown hour.
            Calendar c = Calendar.getInstance();
            selectedYear = c.get(Calendar.YEAR);
            selectedMonth = c.get(Calendar.MONTH);
            selectedDay = c.get(Calendar.DAY_OF_MONTH);
            // selectedHour keeps the 24-hour value; temp is the hour shown on screen
            int temp = c.get(Calendar.HOUR_OF_DAY);
            selectedHour = temp;
            if (AppConfig.timeFormat.equalsIgnoreCase("12")) {
                switch (selectedHour) {
                    case 0:
                        temp = selectedHour + 12;
                        amPm = "AM";
                        break;
                    case 12:
                        amPm = "PM";
                        break;
                    default:
                        if (selectedHour <= 12) {
                            amPm = "AM";
                        } else {
                            temp = selectedHour - 12;
                            amPm = "PM";
                        }

                        break;
                }
            }

            selectedMinute = c.get(Calendar.MINUTE);
            selectedTime = padTwoDigits(c.get(Calendar.HOUR_OF_DAY)).trim() + ":" + padTwoDigits(selectedMinute).trim();
            dateText.setText(selectedYear + "-" + padTwoDigits(selectedMonth + 1) + "-" + padTwoDigits(selectedDay));
            timeText.setText(padTwoDigits(temp) + ":" + padTwoDigits(selectedMinute) + " " + amPm);
            // The default name is today's date in the locale's date format plus the shown time.
            // Example: at 09:05 with the 12-hour setting the name ends in "09:05 AM".
            String name = DateFormat.getDateInstance().format(c.getTime()) + " " + padTwoDigits(temp) + ":" + padTwoDigits(selectedMinute) + " " + amPm;
            sessionNameEdit.setText(name);
        } else {
            // Edit mode fills every field from workoutDetails. The sport fields are set only when
            // activities are loaded, and otherwise the 202 reply sets them.
            sessionNameEdit.setText(workoutDetails.getSessionName());
            if (activities.size() > 0) {
                activityText.setText(database.getActivityName(workoutDetails.getSportId()));
                if (workoutDetails.getSportId() != null && !workoutDetails.getSportId().equalsIgnoreCase("")) {
                    for (int k = 0; k < activities.size(); k++) {
                        if (workoutDetails.getSportId().equalsIgnoreCase(activities.get(k).getActivityId())) {
                            sportId = activities.get(k).getActivityId();
                            sportName = activities.get(k).getName();
                            sportDescription = activities.get(k).getIcon();
                        }
                    }
                }
            }

            // For sport 18 the roster id and name come from the session's roster list, so the
            // buttons accept the edit without picking a roster again.
            if (workoutDetails.getSportId().equalsIgnoreCase("18")) {
                startListLayout.setVisibility(View.GONE);
                distanceLayout.setVisibility(View.GONE);
                rosterLayout.setVisibility(View.VISIBLE);
                if (workoutDetails.getRosterList() != null) {
                    rosterId = workoutDetails.getRosterList().getRosterListId();
                    rosterText.setText(workoutDetails.getRosterList().getName());
                }
            } else {
                startListLayout.setVisibility(View.VISIBLE);
                distanceLayout.setVisibility(View.VISIBLE);
                rosterLayout.setVisibility(View.GONE);
            }

            // deviceType changes only if the session's device key is among the local device types.
            // Otherwise it keeps the user's setting from onCreate.
            if (deviceTypes.size() > 0) {
                for (int k = 0; k < deviceTypes.size(); k++) {
                    if (deviceTypes.get(k).getKey().equalsIgnoreCase(workoutDetails.getBleDeviceType())) {
                        deviceType = workoutDetails.getBleDeviceType();
                        deviceTypeText.setText(deviceTypes.get(k).getName());
                    }
                }
            }

            // The stored date and time are read as GMT when oldUser is "no" and as device time
            // otherwise, then shown in device time. Example: a stored 12:30:00 with oldUser "no"
            // on a UTC+2 device shows as "02:30 PM" or "14:30", and selectedTime becomes "14:30".
            if (workoutDetails.getDate() != null && !workoutDetails.getDate().equalsIgnoreCase("")) {
                if (workoutDetails.getTime() != null && !workoutDetails.getTime().equalsIgnoreCase("")) {
                    if (AppConfig.timeFormat.equalsIgnoreCase("12")) {
                        SimpleDateFormat fmtOutput = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
                        fmtOutput.setTimeZone(TimeZone.getDefault());
                        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        if (workoutDetails.getOldUser().equalsIgnoreCase("no")) {
                            fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
                        }

                        Date date = null;
                        try {
                            date = fmt.parse(workoutDetails.getDate() + " " + workoutDetails.getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        if (date != null) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(date.getTime());

                            selectedYear = cal.get(Calendar.YEAR);
                            selectedMonth = cal.get(Calendar.MONTH);
                            selectedDay = cal.get(Calendar.DAY_OF_MONTH);
                            selectedHour = cal.get(Calendar.HOUR_OF_DAY);
                            selectedMinute = cal.get(Calendar.MINUTE);
                            selectedTime = padTwoDigits(cal.get(Calendar.HOUR_OF_DAY)).trim() + ":" + padTwoDigits(cal.get(Calendar.MINUTE)).trim();
                            // The 12-hour pattern gives three space-separated parts: the date,
                            // "hh:mm" and the AM or PM marker, which Locale.US keeps in English.
                            dateText.setText(fmtOutput.format(date).split(" ")[0]);
                            timeText.setText(fmtOutput.format(date).split(" ")[1] + " " + fmtOutput.format(date).split(" ")[2]);
                        }
                    } else {
                        SimpleDateFormat fmtOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                        fmtOutput.setTimeZone(TimeZone.getDefault());
                        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        if (workoutDetails.getOldUser().equalsIgnoreCase("no")) {
                            fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
                        }

                        Date date = null;
                        try {
                            date = fmt.parse(workoutDetails.getDate() + " " + workoutDetails.getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        if (date != null) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(date.getTime());

                            selectedYear = cal.get(Calendar.YEAR);
                            selectedMonth = cal.get(Calendar.MONTH);
                            selectedDay = cal.get(Calendar.DAY_OF_MONTH);
                            selectedHour = cal.get(Calendar.HOUR_OF_DAY);
                            selectedMinute = cal.get(Calendar.MINUTE);
                            selectedTime = padTwoDigits(cal.get(Calendar.HOUR_OF_DAY)).trim() + ":" + padTwoDigits(cal.get(Calendar.MINUTE)).trim();
                            dateText.setText(fmtOutput.format(date).split(" ")[0]);
                            timeText.setText(fmtOutput.format(date).split(" ")[1]);
                        }
                    }
                }
            }

            // The start list and distance fall back to "0" when the session has none. The start
            // list label shows its start id.
            if (workoutDetails.getStartList() != null) {
                startListText.setText(workoutDetails.getStartList().getStartId());
                startListId = workoutDetails.getStartList().getStartListId();
            } else {
                startListId = "0";
            }

            if (workoutDetails.getDistance() != null) {
                distanceText.setText(workoutDetails.getDistance().getTemplate());
                distanceId = workoutDetails.getDistance().getId();
            } else {
                distanceId = "0";
            }

            if (workoutDetails.getDescription() != null) {
                descriptionEdit.setText(workoutDetails.getDescription());
            }
        }

        setListeners();
    }

    /**
     * Used by the name field's focus listener, together with hideKeyboard below.
     */
    protected void showKeyboard(View v) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, 0);
    }

    protected void hideKeyboard(View v) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Requests the activity list in the user's stored language, "en" by default. The reply comes
     * back to onResult with code 202.
     */
    public void fetchActivities() {
        HashMap<String, String> map = new HashMap<>();
        requestManager.sendRequest(map, 202, "https://sessions.example/api-v15/getActivity/" + preferences.getString("language", "en"), false);
    }

    /**
     * Offline save used by the add button. An edit updates the local row, and a new session is
     * saved without starting.
     */
    private void submitSession() {
        if (isEdit) {
            updateSessionLocally();
        } else {
            saveAndStart = false;
            saveSessionLocally();
        }
    }

    /**
     * Saves a new session only on the device and, when saveAndStart is set, opens the live screen
     * for it. The local path always stores the time in GMT, and the SessionInfo built below says
     * so with localTime "no". Example: a 14:30 entry on a UTC+2 device is stored as 12:30:00. An
     * entry before 02:00 moves the stored date back one day.
     */
    public void saveSessionLocally() {
        // fmtInput reads in the device zone and fmtOutput writes in GMT. selectedTime gets ":00"
        // appended to match the seconds in the pattern.
        SimpleDateFormat fmtInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat fmtOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        fmtOutput.setTimeZone(TimeZone.getTimeZone("GMT"));
        String convertedDate = "";
        try {
            Date utcConversionDate = fmtInput.parse(dateText.getText().toString().trim() + " " + selectedTime + ":00");
            convertedDate = fmtOutput.format(utcConversionDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The new row is marked local (is_Local and is_session_Local set to 1), open, and live
        // "yes", with zero athletes and zero frames.
        LocalSessionModel sessionData = new LocalSessionModel();
        sessionData.setUser_id(preferences.getString("user_id", ""));
        sessionData.setSession_name(sessionNameEdit.getText().toString().trim());
        sessionData.setImei("");
        sessionData.setSport_id(sportId);
        sessionData.setSport_name(sportName);
        sessionData.setSport_icon(sportDescription);
        sessionData.setDate(convertedDate.split(" ")[0]);
        sessionData.setTime(convertedDate.split(" ")[1]);
        if (!startListId.equalsIgnoreCase("")) {
            sessionData.setStartlist_id(startListId);
        }

        if (!distanceId.equalsIgnoreCase("")) {
            sessionData.setDistance_id(distanceId);
        }

        if (!descriptionEdit.getText().toString().trim().equalsIgnoreCase("")) {
            sessionData.setDescription(descriptionEdit.getText().toString().trim());
        }

        sessionData.setSource("0");
        sessionData.setNo_athletes("0");

        sessionData.setFrame_count("0");
        sessionData.setIs_session_open("open");
        sessionData.setIs_Local(1);
        sessionData.setIs_session_Local(1);
        sessionData.setIsLive("yes");
        sessionData.setIs_Watch_Session(0);

        sessionData.setBLE_DEVICE_TYPE(deviceType);
        database.insertSession(sessionData, rosterData);

        // The row read back here supplies the session id used for the roster entries, the run and
        // the live screen.
        LocalSessionModel session = database.getLastLocalSession(preferences.getString("user_id", ""));

        // For sport 18 every entry of the picked roster is copied under that session id. A new
        // session reaches this point only after a roster has been chosen.
        if (sessionData.getSport_id().equalsIgnoreCase("18")) {
            if (rosterData.getList().size() > 0) {
                for (int j = 0; j < rosterData.getList().size(); j++) {
                    database.insertRosterEntry((RosterEntry) rosterData.getList().get(j), String.valueOf(session.getSession_id()));
                }
            }
        }

        // Relay and fxchipBLE sessions get one run named with the run string plus "1", flagged as
        // created locally.
        if ((deviceType.equalsIgnoreCase("relay") || deviceType.equalsIgnoreCase("fxchipBLE"))) {
            Athlete runner = new Athlete();
            runner.setName(getString(R.string.run) + "1");
            runner.setSessionId(String.valueOf(session.getSession_id()));
            runner.setUserId(preferences.getString("user_id", ""));
            runner.setCreateLocal(true);
            database.insertRunList(runner);
        }

        // Without a start, RESULT_OK (-1) goes back to the caller. With a start, a SessionInfo is
        // built from the stored row for the live screen.
        if (!saveAndStart) {
            setResult(-1);
        } else {
            workoutDetails = new SessionInfo();
            workoutDetails.setSessionId(String.valueOf(session.getSession_id()));
            workoutDetails.setSessionName(session.getSession_name());
            workoutDetails.setUserId(session.getUser_id());
            workoutDetails.setImei(session.getImei());
            workoutDetails.setSportId(session.getSport_id());
            workoutDetails.setSportName(session.getSport_name());
            workoutDetails.setSportIcon(session.getSport_icon());
            workoutDetails.setNoAthletes(session.getNo_athletes());
            workoutDetails.setDate(session.getDate());
            workoutDetails.setTime(session.getTime());
            workoutDetails.setSessionOpen(session.getIs_session_open());
            workoutDetails.setDescription(session.getDescription());
            // The start list and distance objects are looked up by id in the lists loaded in
            // onCreate. "0" means none, and an id that is not found leaves the field unset.
            if (sessionData.getStartlist_id().equalsIgnoreCase("0")) {
                workoutDetails.setStartList(null);
            } else {
                if (startLists.size() > 0) {
                    for (int k = 0; k < startLists.size(); k++) {
                        if (sessionData.getStartlist_id().equalsIgnoreCase(startLists.get(k).getStartListId())) {
                            workoutDetails.setStartList(startLists.get(k));
                        }
                    }
                }
            }

            if (sessionData.getDistance_id().equalsIgnoreCase("0")) {
                workoutDetails.setDistance(null);
            } else {
                if (distances.size() > 0) {
                    for (int j = 0; j < distances.size(); j++) {
                        if (sessionData.getDistance_id().equalsIgnoreCase(distances.get(j).getId())) {
                            workoutDetails.setDistance(distances.get(j));
                        }
                    }
                }
            }

            workoutDetails.setFrameCount("0");
            workoutDetails.setWatch("false");
            workoutDetails.setOldUser("no");
            workoutDetails.setBleDeviceType(session.getBLE_DEVICE_TYPE());
            workoutDetails.setShared(session.getIs_Local() != 0);
            workoutDetails.setLive(session.getIsLive());
            // The roster entries are read back from the database under the new session id, so the
            // live screen sees the rows inserted above.
            workoutDetails.setRosterEntries(database.getRosterEntries(workoutDetails.getSessionId()));

            loginIntent = new Intent(CreateNewSessionActivity.this, LiveActivityNew.class);
            loginIntent.putExtra("workout_details", workoutDetails);
            loginIntent.putExtra("frame_count", "0");
            loginIntent.putExtra("deviceType", workoutDetails.getBleDeviceType());
            startActivity(loginIntent);
        }

        finish();
    }

    /**
     * Sends a new session to the server with request code 223. The date and time are always
     * converted to GMT. Example: 21:15 on a UTC-5 device is sent as 02:15:00 with the next day's
     * date.
     */
    public void createSessionOnline() {
        SimpleDateFormat fmtInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat fmtOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        fmtOutput.setTimeZone(TimeZone.getTimeZone("GMT"));
        String convertedDate = "";
        try {
            Date utcConversionDate = fmtInput.parse(dateText.getText().toString().trim() + " " + selectedTime + ":00");
            convertedDate = fmtOutput.format(utcConversionDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", preferences.getString("user_id", ""));
        map.put("session_name", sessionNameEdit.getText().toString().trim());
        map.put("sport_id", sportId);
        map.put("date", convertedDate.split(" ")[0]);
        map.put("time", convertedDate.split(" ")[1]);
        if (!startListId.equalsIgnoreCase("")) {
            map.put("startlist_id", startListId);
        }

        if (!distanceId.equalsIgnoreCase("")) {
            map.put("distance_id", distanceId);
        }

        if (!descriptionEdit.getText().toString().trim().equalsIgnoreCase("")) {
            map.put("description", descriptionEdit.getText().toString().trim());
        }

        map.put("source", "0");
        map.put("no_athletes", "0");
        map.put("is_session_open", "open");
        map.put("BLE_DEVICE_TYPE", deviceType);
        // run_name is sent only for these device types: the run string plus "1" for relay and
        // fxchipBLE, and an empty string for fxSwim.
        if (deviceType.equalsIgnoreCase("relay") || deviceType.equalsIgnoreCase("fxchipBLE")) {
            map.put("run_name", getString(R.string.run) + "1");
        } else if (deviceType.equalsIgnoreCase("fxSwim")) {
            map.put("run_name", "");
        }

        // roster_list_id is always sent, as "0" when no roster was picked.
        map.put("roster_list_id", rosterId);
        requestManager.sendRequest(map, 223, "https://sessions.example/api-v15/create_session", true);
    }

    /**
     * Sends the edit with request code 226, using the session's own id, imei, athlete count, open
     * state and watch flag. The time goes to GMT only when oldUser is "no". Example: with any
     * other oldUser value, 14:30 is sent unchanged as 14:30:00.
     */
    public void editSessionOnline() {
        SimpleDateFormat fmtInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat fmtOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (workoutDetails.getOldUser().equalsIgnoreCase("no")) {
            fmtOutput.setTimeZone(TimeZone.getTimeZone("GMT"));
        }

        String convertedDate = "";
        try {
            Date utcConversionDate = fmtInput.parse(dateText.getText().toString().trim() + " " + selectedTime + ":00");
            convertedDate = fmtOutput.format(utcConversionDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("session_id", workoutDetails.getSessionId());
        map.put("user_id", preferences.getString("user_id", ""));
        map.put("session_name", sessionNameEdit.getText().toString().trim());
        map.put("imei", workoutDetails.getImei());
        map.put("sport_id", sportId);
        map.put("date", convertedDate.split(" ")[0]);
        map.put("time", convertedDate.split(" ")[1]);
        map.put("source", "0");
        map.put("no_athletes", workoutDetails.getNoAthletes());
        map.put("is_session_open", workoutDetails.getSessionOpen());
        // The download flag is sent as the string "true" or "false".
        map.put("download", String.valueOf(workoutDetails.isDownload()));
        if (!startListId.equalsIgnoreCase("")) {
            map.put("startlist_id", startListId);
        }

        if (!distanceId.equalsIgnoreCase("")) {
            map.put("distance_id", distanceId);
        }

        if (!descriptionEdit.getText().toString().trim().equalsIgnoreCase("")) {
            map.put("description", descriptionEdit.getText().toString().trim());
        }

        map.put("iswatch", workoutDetails.getWatch());
        map.put("BLE_DEVICE_TYPE", deviceType);
        map.put("roster_list_id", rosterId);
        requestManager.sendRequest(map, 226, "https://sessions.example/api-v15/sessionEdit", true);
    }

    /**
     * Edits only the local row, for shared sessions and offline saves, then finishes with
     * RESULT_OK. is_Local is set to 1 here, where the edit reply sets 0, and is_session_Local
     * follows the session's exported flag.
     */
    public void updateSessionLocally() {
        SimpleDateFormat fmtInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat fmtOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (workoutDetails.getOldUser().equalsIgnoreCase("no")) {
            fmtOutput.setTimeZone(TimeZone.getTimeZone("GMT"));
        }

        String convertedDate = "";
        try {
            Date utcConversionDate = fmtInput.parse(dateText.getText().toString().trim() + " " + selectedTime + ":00");
            convertedDate = fmtOutput.format(utcConversionDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        LocalSessionModel session = new LocalSessionModel();
        session.setUser_id(preferences.getString("user_id", ""));
        session.setSession_name(sessionNameEdit.getText().toString().trim());
        session.setSport_id(sportId);
        session.setSport_name(sportName);
        session.setSport_icon(sportDescription);
        session.setDate(convertedDate.split(" ")[0]);
        session.setTime(convertedDate.split(" ")[1]);
        if (!startListId.equalsIgnoreCase("")) {
            session.setStartlist_id(startListId);
        }

        if (!distanceId.equalsIgnoreCase("")) {
            session.setDistance_id(distanceId);
        }

        if (!descriptionEdit.getText().toString().trim().equalsIgnoreCase("")) {
            session.setDescription(descriptionEdit.getText().toString().trim());
        }

        session.setIs_Local(1);
        session.setIs_session_Local(workoutDetails.isExported() ? 1 : 0);

        if (workoutDetails.getLive().equalsIgnoreCase("yes")) {
            session.setIsLive("yes");
        } else {
            session.setIsLive("no");
        }

        session.setBLE_DEVICE_TYPE(deviceType);
        database.updateSession(session, Integer.parseInt(workoutDetails.getSessionId()), rosterData != null ? rosterData : workoutDetails.getRosterList());

        // Roster entries are replaced only when a newly picked roster has entries. The session's
        // old entries are deleted first, then each new one is inserted under the same session id.
        if (session.getSport_id().equalsIgnoreCase("18")) {
            if (rosterData != null) {
                if (rosterData.getList().size() > 0) {
                    database.deleteRosterEntries(workoutDetails.getSessionId());
                    for (int j = 0; j < rosterData.getList().size(); j++) {
                        database.insertRosterEntry((RosterEntry) rosterData.getList().get(j), workoutDetails.getSessionId());
                    }
                }
            }
        }

        setResult(-1);
        finish();
    }

    /**
     * The reply, with request code 208, updates AppConfig.timeFormat.
     */
    public void fetchSettings() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", preferences.getString("user_id", ""));
        requestManager.sendRequest(map, 208, "https://sessions.example/api-v15/get_settings", false);
    }

    /**
     * Flattens the local tree into one StartListItem whose items are its direct children,
     * serialises it as a one-element JSON array and posts it with the user id under request code
     * 265. Only one level of children is sent.
     */
    public void uploadStartListOffline(TreeNode data) {
        ArrayList<StartListItem> startListItems = new ArrayList<>();
        StartListItem nodeData = new StartListItem();
        nodeData.setStartListId(data.getStartListId());
        nodeData.setStartId(data.getStartId());
        nodeData.setInitial(data.getInitial());
        nodeData.setUserId(data.getUserId());
        nodeData.setCreatedAt(data.getCreatedAt());

        for (int k = 0; k < data.getChildren().size(); k++) {
            StartListItem nodes = new StartListItem();
            nodes.setStartListId(((TreeNode) data.getChildren().get(k)).getStartListId());
            nodes.setStartId(((TreeNode) data.getChildren().get(k)).getStartId());
            nodes.setInitial(((TreeNode) data.getChildren().get(k)).getInitial());
            nodes.setUserId(((TreeNode) data.getChildren().get(k)).getUserId());
            nodes.setCreatedAt(((TreeNode) data.getChildren().get(k)).getCreatedAt());
            nodeData.getItems().add(nodes);
        }

        startListItems.add(nodeData);
        Type listType = new TypeToken<ArrayList<StartListItem>>() {
        }.getType();
        Gson gson = new Gson();

        // The TypeToken gives Gson the element type when it writes the list.
        String jsonString = gson.toJson(startListItems, listType);
        NetworkUtils.log("Test", jsonString);

        HashMap<String, String> map = new HashMap<>();
        map.put("data", jsonString);
        map.put("user_id", preferences.getString("user_id", ""));
        requestManager.sendRequest(map, 265, "https://sessions.example/api-v15/startlist_offline", true);
    }

    /**
     * Adds a leading zero to values up to 9, so 7 gives "07" and 12 stays "12". Used for every
     * date and time part the screen builds.
     */
    public String padTwoDigits(int n) {
        return (n <= 9) ? ("0" + n) : String.valueOf(n);
    }
}
