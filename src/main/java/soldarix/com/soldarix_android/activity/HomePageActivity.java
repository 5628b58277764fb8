/*
 * Runs the signed-in user's main screen. A three-tab bottom navigation swaps a new fragment into
 * one container, while background requests keep local database tables and shared settings in step
 * with the server. Each load method sends a request through apiClient tagged with a numeric code,
 * and onResult dispatches on that code: it reads the JSON envelope of status, msg and data, then
 * replaces cached rows, updates AppConfig fields, redraws the menu badge or opens dialogs. Shared
 * state lives in preferences (user_id, language, last_update_time), the database, and the
 * treeNodes, workouts, unreadCount and selectedTab fields. onCreate creates apiClient before any
 * request and ends with initViews, which selects the workout tab and so requests settings;
 * onResume restores in-memory state from the database first and then, when online, requests fresh
 * data whose replies overwrite it.
 */
package soldarix.com.soldarix_android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ch.myfreelap.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.Classes.BadgeDrawable;
import soldarix.com.soldarix_android.Classes.ResultListener;
import soldarix.com.soldarix_android.fragments.GroupsFragment;
import soldarix.com.soldarix_android.fragments.SettingsFragment;
import soldarix.com.soldarix_android.fragments.WorkoutFragment;
import soldarix.com.soldarix_android.model.ActivityItem;
import soldarix.com.soldarix_android.model.Country;
import soldarix.com.soldarix_android.model.Device;
import soldarix.com.soldarix_android.model.RosterEntry;
import soldarix.com.soldarix_android.model.Translation;
import soldarix.com.soldarix_android.model.TreeNode;
import soldarix.com.soldarix_android.model.UserSettings;
import soldarix.com.soldarix_android.model.Workout;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResultListener so responses for the request codes sent below reach onResult.
 */
public class HomePageActivity extends BaseActivity implements ResultListener {

    /**
     * View inflated into mainContent in onCreate; setCustomRegularFont walks it after the dialog
     * and the initial loads have started.
     */
    private View rootView;
    public BottomNavigationView bottomNavigationView;
    private FragmentManager fragmentManager;
    /**
     * Created in onCreate before any request; every load method in the class sends through it with
     * its own request code.
     */
    ApiClient apiClient;
    /**
     * Read from the launching intent's extra of the same name, and cleared again once the
     * notification dialog has been shown.
     */
    boolean fromNotification = false;
    /**
     * Root start-list nodes with their children attached, rebuilt from the database by
     * loadTreeNodes on resume and after each start-list reply.
     */
    public ArrayList<TreeNode> treeNodes = new ArrayList<>();
    /**
     * Replaced from the database on resume and from a non-empty distance reply (code 207),
     * whichever comes last.
     */
    public ArrayList<Workout> workouts = new ArrayList<>();
    /**
     * Set from the code-236 reply. onCreateOptionsMenu reads it to draw the badge, so the menu
     * must be invalidated after it changes.
     */
    public int unreadCount = 0;
    /**
     * Index of the current tab (0 workout, 1 groups, 2 settings), used by the settings reply to
     * retitle the action bar in the new language.
     */
    int selectedTab = 0;
    public MenuItem notificationMenuItem;

    /**
     * Every tab case follows the same order: set the title, record the tab index, request settings
     * (code 208), then replace the container with a new fragment instance, so a tab's earlier
     * fragment is not kept.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_workout:
                    setupActionBar(getString(R.string.workout), false);
                    selectedTab = 0;
                    // Requesting settings on every switch lets the code-208 reply reapply the
                    // language and titles each time the tab changes.
                    loadSettings();
                    showFragment(new WorkoutFragment());

                    return true;
                case R.id.navigation_groups:
                    setupActionBar(getString(R.string.groups), false);
                    selectedTab = 1;
                    loadSettings();
                    showFragment(new GroupsFragment());

                    return true;
                case R.id.navigation_settings:
                    setupActionBar(getString(R.string.settings), false);
                    selectedTab = 2;
                    loadSettings();
                    showFragment(new SettingsFragment());

                    return true;
            }
            // Unknown item ids return false, which leaves the tapped item unselected.
            return false;
        }

    };

    /**
     * True for 2000 ms after a first back press; a second press inside that window finishes the
     * activity.
     */
    boolean backPressedOnce = false;


    /**
     * The listener must be attached before setSelectedItemId, because selecting the workout item
     * runs the listener, and that call is what shows the first fragment and loads settings.
     */
    private void setupBottomNavigation() {

        fragmentManager = getSupportFragmentManager();
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        bottomNavigationView.setOnNavigationItemSelectedListener(navigationListener);
        bottomNavigationView.setSelectedItemId(R.id.navigation_workout);
    }

    /**
     * Puts the count into the badge layer of a layer-list icon. It reuses the BadgeDrawable
     * already at layer ic_badge when there is one and creates one otherwise. The count is passed
     * as text, so 3 becomes "3" and 0 becomes "0".
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, int count) {

        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        badge.setCount(String.valueOf(count));
        // mutate gives this icon its own drawable state before the layer is swapped, so the change
        // does not spread to other uses of the same drawable resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }


    public void initViews() {
        setupBottomNavigation();
    }


    /**
     * Request code 202. The URL ends with the saved language ("en" when none is stored), so the
     * activity list is fetched in the current language.
     */
    public void loadActivities() {
        String url = "https://api.example/api-v15/getActivity/" + preferences.getString("language", "en");
        HashMap<String, String> params = new HashMap<>();
        apiClient.sendRequest(params, 202, url, false);
    }

    /**
     * Runs super.onResult first, then handles the code. Nearly every branch ignores a null
     * response or the literal text "Error" in any case, and swallows JSONException, so a malformed
     * or partial reply leaves the cached tables as they were. Branches that call getString("msg")
     * drop the reply when that key is absent, even if status is 200.
     */
    @Override
    public void onResult(String response, int requestCode, HashMap<String, String> postData) {
        super.onResult(response, requestCode, postData);

        int status;
        String message = "";
        // The unread count is the "unread" string in the first data element. An empty data array
        // makes getJSONObject(0) throw, and the count stays unchanged. invalidateOptionsMenu makes
        // onCreateOptionsMenu run again and redraw the badge.
        if (requestCode == 236) {
            try {
                if (response != null && !response.equalsIgnoreCase("Error")) {
                    JSONObject jsonObject = new JSONObject(response);
                    status = jsonObject.getInt("status");
                    message = jsonObject.getString("msg");

                    if (status == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        unreadCount = Integer.parseInt(jsonArray.getJSONObject(0).getString("unread"));
                        invalidateOptionsMenu();
                    }
                }

            } catch (JSONException ex) {

            }
        } else if (requestCode == 208) {
            // Settings reply (code 208). Nothing is replaced when data is empty; otherwise the
            // user's rows are deleted and each element is inserted.
            try {
                if (response != null && !response.equalsIgnoreCase("Error")) {
                    JSONObject jsonObject = new JSONObject(response);
                    status = jsonObject.getInt("status");
                    message = jsonObject.getString("msg");

                    if (status == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        if (jsonArray.length() > 0) {
                            database.deleteSettings(preferences.getString("user_id", ""));

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject obj = jsonArray.getJSONObject(i);

                                UserSettings settings = new UserSettings();
                                // The key "settig_id" is read as it stands. Null fields fall back
                                // to "", except full_screen_live ("2"), full_screen_type ("1") and
                                // news_letter ("no").
                                settings.setSettingId(obj.isNull("settig_id") ? "" : obj.getString("settig_id"));
                                settings.setUserId(obj.isNull("user_id") ? "" : obj.getString("user_id"));
                                settings.setTimeFormat(obj.isNull("time_format") ? "" : obj.getString("time_format"));
                                settings.setDistance(obj.isNull("distance") ? "" : obj.getString("distance"));
                                settings.setSpeed(obj.isNull("speed") ? "" : obj.getString("speed"));
                                settings.setLanguage(obj.isNull("language") ? "" : obj.getString("language"));
                                settings.setBleDeviceType(obj.isNull("BLE_DEVICE_TYPE") ? "" : obj.getString("BLE_DEVICE_TYPE"));
                                settings.setCreatedAt(obj.isNull("created_at") ? "" : obj.getString("created_at"));
                                settings.setFullScreenLive(obj.isNull("full_screen_live") ? "2" : obj.getString("full_screen_live"));
                                settings.setFullScreenType(obj.isNull("full_screen_type") ? "1" : obj.getString("full_screen_type"));
                                settings.setNewsLetter(obj.isNull("news_letter") ? "no" : obj.getString("news_letter"));

                                // AppConfig fields are overwritten for every element, so with
                                // several elements the values of the last one win.
                                AppConfig.timeFormat = obj.isNull("time_format") ? "" : obj.getString("time_format");
                                AppConfig.fullScreenLive = obj.isNull("full_screen_live") ? "2" : obj.getString("full_screen_live");
                                AppConfig.fullScreenType = obj.isNull("full_screen_type") ? "1" : obj.getString("full_screen_type");

                                database.insertUserSettings(settings);
                            }

                            // The language is read back from the database rather than from the
                            // reply and stored in preferences. It then becomes the default locale
                            // and the resources configuration is updated, so later getString calls
                            // return text in that language; a stored "fr", for example, gives
                            // Locale("fr").
                            preferences.edit().putString("language", database.getUserSettings(preferences.getString("user_id", "")).getLanguage()).apply();
                            Locale locale = new Locale(preferences.getString("language", "en"));
                            Locale.setDefault(locale);

                            Resources resources = getResources();

                            Configuration config = resources.getConfiguration();
                            config.setLocale(locale);
                            resources.updateConfiguration(config,
                                    resources.getDisplayMetrics());

                            // Tab titles are set again by position (0 workout, 1 groups, 2
                            // settings) from strings resolved in the new locale.
                            bottomNavigationView.getMenu().getItem(0).setTitle(getString(R.string.workout));
                            bottomNavigationView.getMenu().getItem(1).setTitle(getString(R.string.groups));
                            bottomNavigationView.getMenu().getItem(2).setTitle(getString(R.string.settings));

                            // The action bar title follows selectedTab so it matches the tab in
                            // view.
                            if (selectedTab == 0) {
                                setupActionBar(getString(R.string.workout), false);
                            } else if (selectedTab == 1) {
                                setupActionBar(getString(R.string.groups), false);
                            } else if (selectedTab == 2) {
                                setupActionBar(getString(R.string.settings), false);
                            }
                        }
                    }
                }

            } catch (JSONException ex) {

            }
        } else if (requestCode == 228) {
            try {
                if (response != null && !response.equalsIgnoreCase("Error")) {
                    JSONObject jsonObject = new JSONObject(response);
                    status = jsonObject.getInt("status");
                    message = jsonObject.getString("msg");

                    if (status == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        Type type = new com.google.gson.reflect.TypeToken<ArrayList<Translation>>() {
                        }.getType();

                        // Gson turns the data array into Translation objects. Only a non-empty
                        // list replaces the languages table, so an empty array keeps the old
                        // translations.
                        ArrayList<Translation> jsonObjects = new GsonBuilder().create().fromJson(jsonArray.toString(), type);

                        if (jsonObjects.size() > 0) {
                            database.deleteLanguages();
                            for (int i = 0; i < jsonObjects.size(); i++) {
                                database.insertTranslation(jsonObjects.get(i));
                            }
                        }

                    }
                }

            } catch (JSONException ex) {

            }
        } else if (requestCode == 262) {
            try {
                if (response != null && !response.equalsIgnoreCase("Error")) {
                    JSONObject jsonObject = new JSONObject(response);
                    status = jsonObject.getInt("status");
                    message = jsonObject.getString("msg");

                    if (status == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        Type type = new com.google.gson.reflect.TypeToken<ArrayList<Device>>() {
                        }.getType();

                        // Same pattern for BLE device types (code 262): the table is cleared and
                        // refilled only when the list holds at least one device.
                        ArrayList<Device> devices = new GsonBuilder().create().fromJson(jsonArray.toString(), type);

                        if (devices.size() > 0) {
                            database.deleteDevices();
                            for (int i = 0; i < devices.size(); i++) {
                                database.insertDevice(devices.get(i));
                            }
                        }

                    }
                }

            } catch (JSONException ex) {

            }
        } else if (requestCode == 204) {
            try {
                if (response != null && !response.equalsIgnoreCase("Error")) {

                    JSONObject jsonObject = new JSONObject(response);
                    status = jsonObject.getInt("status");
                    message = jsonObject.getString("msg");

                    if (status == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        Type type = new com.google.gson.reflect.TypeToken<ArrayList<Country>>() {
                        }.getType();

                        // Countries (code 204) are replaced only when the list is non-empty. Any
                        // exception while deleting or inserting is swallowed, so rows inserted
                        // before it stay and later ones are skipped.
                        ArrayList<Country> countries = new GsonBuilder().create().fromJson(jsonArray.toString(), type);

                        if (countries.size() > 0) {
                            try {
                                database.deleteCountries();
                                for (int i = 0; i < countries.size(); i++) {
                                    database.insertCountry(countries.get(i));
                                }
                            } catch (Exception ex) {

                            }
                        }
                    }
                }

            } catch (JSONException ex) {

            }

        } else if (requestCode == 202) {
            try {
                if (response != null && !response.equalsIgnoreCase("Error")) {
                    JSONObject jsonObject = new JSONObject(response);

                    // Status is read with getString and compared with "200", and a numeric 200 is
                    // returned as that string too. This branch never reads "msg", so a reply
                    // without it is still handled.
                    if (jsonObject.getString("status").equals("200")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        Type type = new com.google.gson.reflect.TypeToken<ArrayList<ActivityItem>>() {
                        }.getType();

                        ArrayList<ActivityItem> jsonObjects = new GsonBuilder().create().fromJson(jsonArray.toString(), type);

                        for (int i = 0; i < jsonObjects.size(); i++) {
                            Log.i("ImageLoad", "Prepare");
                            // Each icon URL is fetched into Picasso's cache ahead of display. The
                            // callbacks only log, so a failed fetch does not stop the database
                            // update below.
                            Picasso.get().load(jsonObjects.get(i).getIcon()).fetch(new Callback() {
                                @Override
                                public void onError(Exception e) {
                                    Log.i("ImageLoad", "Failed");
                                }

                                @Override
                                public void onSuccess() {
                                    Log.i("ImageLoad", "Success");
                                }
                            });
                        }

                        // The activity table is replaced only when the reply holds at least one
                        // item.
                        if (jsonObjects.size() > 0) {
                            database.deleteActivities();
                            for (int i = 0; i < jsonObjects.size(); i++) {
                                database.insertActivity(jsonObjects.get(i));
                            }
                        }
                    }
                }
            } catch (JSONException ex) {

            }
        } else if (requestCode == 207) {
            try {
                if (response != null && !response.equalsIgnoreCase("Error")) {
                    JSONObject jsonObject = new JSONObject(response);
                    status = jsonObject.getInt("status");
                    message = jsonObject.getString("msg");

                    if (status == 200) {
                        // Code 207: data is an object whose distance_between_transmitter array is
                        // parsed into Workout objects. With an empty array, the workouts field and
                        // the user's cached distances stay as they were.
                        JSONObject obj = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = obj.getJSONArray("distance_between_transmitter");

                        Type type = new com.google.gson.reflect.TypeToken<ArrayList<Workout>>() {
                        }.getType();

                        if (jsonArray.length() > 0) {

                            workouts = new GsonBuilder().create().fromJson(jsonArray.toString(), type);

                            if (workouts.size() > 0) {
                                database.deleteDistances(preferences.getString("user_id", ""));
                                for (int i = 0; i < workouts.size(); i++) {
                                    database.insertWorkout(workouts.get(i));
                                }
                            }
                        }

                    }
                }

            } catch (JSONException ex) {

            }
        } else if (requestCode == 214 && response != null) {
            // Code 214 is entered only for a non-null response. A null reply matches no branch, so
            // the in-memory tree is not rebuilt then.
            try {
                if (!response.equalsIgnoreCase("Error")) {
                    JSONObject jsonObject = new JSONObject(response);
                    status = jsonObject.getInt("status");
                    message = jsonObject.getString("msg");

                    if (status == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        Type type = new com.google.gson.reflect.TypeToken<ArrayList<TreeNode>>() {
                        }.getType();

                        if (jsonArray.length() > 0) {

                            ArrayList<TreeNode> nodes = new GsonBuilder().create().fromJson(jsonArray.toString(), type);

                            if (nodes.size() > 0) {
                                database.deleteLocalStartListEntries(preferences.getString("user_id", ""));

                                // Roots whose id is already a root entry are skipped. Every other
                                // root has its old children removed by parent id and is inserted
                                // with parent 0, then each child is inserted with the root's id as
                                // parent; a root "12" with two children yields one row under
                                // parent 0 and two under parent 12.
                                for (int i = 0; i < nodes.size(); i++) {
                                    if (!database.isRootStartListEntry(Integer.parseInt(nodes.get(i).getStartListId()))) {

                                        database.deleteStartListByParent(Integer.parseInt(nodes.get(i).getStartListId()));

                                        TreeNode treeNode = new TreeNode();
                                        treeNode.setStartListId(nodes.get(i).getStartListId());
                                        treeNode.setParentId(0);
                                        treeNode.setInitial(nodes.get(i).getInitial());
                                        treeNode.setStartId(nodes.get(i).getStartId());
                                        treeNode.setUserId(nodes.get(i).getUserId());
                                        treeNode.setEntryType(nodes.get(i).getEntryType());
                                        treeNode.setCreatedAt(nodes.get(i).getCreatedAt());

                                        database.insertStartListNode(treeNode);

                                        for (int j = 0; j < nodes.get(i).getChildren().size(); j++) {
                                            TreeNode childNode = new TreeNode();
                                            childNode.setStartListId(nodes.get(i).getChildren().get(j).getStartListId());
                                            childNode.setParentId(Integer.parseInt(nodes.get(i).getStartListId()));
                                            childNode.setInitial(nodes.get(i).getChildren().get(j).getInitial());
                                            childNode.setStartId(nodes.get(i).getChildren().get(j).getStartId());
                                            childNode.setEntryType(nodes.get(i).getChildren().get(j).getEntryType());
                                            childNode.setCreatedAt(nodes.get(i).getChildren().get(j).getCreatedAt());

                                            database.insertStartListNode(childNode);
                                        }

                                    }
                                }
                            }
                        }
                    }
                }

                // loadTreeNodes runs both here and in the catch, so treeNodes reflects the
                // database after any reply, whether or not it parses.
                loadTreeNodes();
            } catch (JSONException ex) {
                loadTreeNodes();
            }
        } else if (requestCode == 222) {
            try {
                if (response != null && !response.equalsIgnoreCase("Error")) {
                    JSONObject jsonObject = new JSONObject(response);
                    status = jsonObject.getInt("status");
                    message = jsonObject.getString("msg");

                    if (status == 200) {

                        JSONObject obj = jsonObject.getJSONObject("data");

                        // Code 222: a null or empty username opens the username dialog, and status
                        // 402 shows the message and logs out.
                        String username = obj.isNull("username") ? "" : obj.getString("username");
                        if (username.equalsIgnoreCase("")) {
                            showUsernameDialog();
                        }
                    }else if(status == 402) {
                        showErrorAndLogout(message);
                    }

                }

            } catch (JSONException ex) {

            }
        } else if (requestCode == 271) {
            try {
                if (response != null) {
                    // Code 271 skips the "Error" check, so that text fails to parse and is dropped
                    // in the catch. The dialog is dismissed only on 200; on any other status the
                    // message is shown and the dialog stays open for another try.
                    JSONObject jsonObject = new JSONObject(response.toString());
                    status = jsonObject.getInt("status");
                    message = jsonObject.getString("msg");

                    if (status == 200) {
                        usernameDialog.dismiss();
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException ex) {
            }

        }else if (requestCode == 269) {
            try {
                if (response != null && !response.equalsIgnoreCase("Error")) {
                    JSONObject jsonObject = new JSONObject(response);
                    status = jsonObject.getInt("status");
                    message = jsonObject.getString("msg");

                    if (status == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        Type type = new com.google.gson.reflect.TypeToken<ArrayList<RosterEntry>>() {
                        }.getType();

                        // Unlike the other caches, the user's roster is cleared before the size
                        // check, so an empty data array leaves no roster entries.
                        database.deleteRosterListForUser(preferences.getString("user_id", ""));

                        if (jsonArray.length() > 0) {

                            ArrayList<RosterEntry> rosterEntries = new GsonBuilder().create().fromJson(jsonArray.toString(), type);

                            for (int i = 0; i < rosterEntries.size(); i++) {

                                // For each entry, its old children are deleted by roster list id,
                                // then the entry and every item of its nested list are inserted.
                                database.deleteRosterListByParent(rosterEntries.get(i).getRosterListId());
                                database.insertLocalRosterEntry(rosterEntries.get(i));

                                for(int j = 0; j < rosterEntries.get(i).getList().size(); j++) {
                                    database.insertLocalRosterEntry(rosterEntries.get(i).getList().get(j));
                                }
                            }
                        }
                    }else if(status == 402) {
                        showErrorAndLogout(message);
                    }else {
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }

                }

            } catch (JSONException ex) {
                ex.printStackTrace();
            }

        }else if (requestCode == 260) {
            try {
                if (response != null && !response.equalsIgnoreCase("Error")) {
                    JSONObject jsonObject = new JSONObject(response);
                    status = jsonObject.getInt("status");
                    message = jsonObject.getString("msg");

                    if (status == 200) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        String version = jsonObject1.isNull("android_version") ? "" : jsonObject1.getString("android_version");

                        // The server's android_version is compared with "4.8(51)". A missing value
                        // or any other value, such as "4.7(50)", makes updateVersion record this
                        // build, provided a network is available.
                        if(NetworkUtils.isNetworkAvailable(this) && (version.equalsIgnoreCase("") || !version.equalsIgnoreCase("4.8" + "(" + 51 + ")"))) {
                            updateVersion();
                        }
                    }

                }

            } catch (JSONException ex) {

            }
        }else if (requestCode == 261) {
            // Code 261 only parses status and msg; nothing else reacts to the reply.
            try {
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    status = jsonObject.getInt("status");
                    message = jsonObject.getString("msg");

                }
            } catch (JSONException ex) {
            }

        }
    }


    /**
     * Called from onCreate only when the countries table is empty; the reply is handled under code
     * 204.
     */
    public void loadCountries() {
        String url = "https://api.example/api-v15/getCountry/" + preferences.getString("language", "en");
        HashMap<String, String> params = new HashMap<>();
        apiClient.sendRequest(params, 204, url, false);
    }

    /**
     * Builds a non-cancelable dialog with a message and a whitespace-filtered text field. The
     * positive button's click handler is replaced after show(), because getButton returns null
     * before then and the builder's own handler would close the dialog on every click. This keeps
     * the dialog open until the code-271 reply reports success.
     */
    private void showUsernameDialog() {

        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.username));

        TextView tv_message = new TextView(this);
        tv_message.setText(getString(R.string.user_name_message));
        tv_message.setTextColor(getResources().getColor(R.color.white));
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        buttonLayoutParams.gravity = Gravity.CENTER;
        // Margins and padding are in raw pixels, not density-independent units.
        buttonLayoutParams.setMargins(50, 20, 50, 20);
        tv_message.setLayoutParams(buttonLayoutParams);
        tv_message.setPadding(20, 25, 20, 25);

        final EditText edittext = new EditText(this);
        edittext.setFilters(new InputFilter[] { whitespaceFilter});
        LinearLayout.LayoutParams buttonLayoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        buttonLayoutParams1.gravity = Gravity.CENTER;
        buttonLayoutParams1.setMargins(50, 20, 50, 20);
        edittext.setLayoutParams(buttonLayoutParams1);
        edittext.setBackground(getResources().getDrawable(R.drawable.shape_dialog_edittext));
        edittext.setPadding(25, 25, 25, 25);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        linearLayout.addView(tv_message);
        linearLayout.addView(edittext);

        builder.setView(linearLayout);

        builder.setCancelable(false);

        edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the keyboard's editor action fall through to default
                // handling.
                return false;
            }
        });



        builder.setPositiveButton(getString(R.string.submit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        usernameDialog = builder.create();
        usernameDialog.show();
        Button positiveButton = usernameDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        positiveButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Blank input, after trimming, only shows a toast. A request is sent only when
                // NetworkUtils reports a network and AppConfig.serverAvailable is true.
                if (!edittext.getText().toString().trim().equalsIgnoreCase("")) {

                    if (NetworkUtils.isNetworkAvailable(HomePageActivity.this) && AppConfig.serverAvailable) {
                        updateUsername(edittext.getText().toString().trim());
                    } else {
                        NetworkUtils.showNoInternetDialog(HomePageActivity.this);
                    }

                    // The keyboard is hidden after any non-blank submit, whether or not a request
                    // went out.
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } else {
                    Activity activity = HomePageActivity.this;
                    Toast.makeText(activity, activity.getString(R.string.enter_username), Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Set each time showUsernameDialog runs; the code-271 branch dismisses it.
     */
    androidx.appcompat.app.AlertDialog usernameDialog;

    /**
     * Posts the user id and the trimmed name to the profile edit endpoint under code 271.
     */
    private void updateUsername(String username) {
        String url = "https://api.example/api-v15/editprofile";
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("username", username);

        apiClient.sendRequest(params, 271, url, true);
    }


    /**
     * Request code 262; the reply replaces the device-type table.
     */
    public void loadBleDeviceTypes() {
        HashMap<String, String> params = new HashMap<>();
        apiClient.sendRequest(params, 262, "https://api.example/api-v15/Get_ble_device_type", false);
    }

    /**
     * Request code 207 for the current user; the reply refreshes the cached distances and the
     * workouts field.
     */
    public void loadTransmitterDistances() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        apiClient.sendRequest(params, 207, "https://api.example/api-v15/get_destance_transmitter", false);
    }

    /**
     * Request code 269 with operation "get"; the reply replaces the user's roster.
     */
    public void loadRoster() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("operation", "get");
        apiClient.sendRequest(params, 269, "https://api.example/api-v15/rosterList", false);
    }

    /**
     * Request code 214 with start_list_id "0" and operation "get"; the reply rebuilds the
     * start-list tables and treeNodes.
     */
    public void loadStartLists() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("start_list_id", "0");
        params.put("operation", "get");
        apiClient.sendRequest(params, 214, "https://api.example/api-v15/startlist", false);
    }

    /**
     * Request code 260. onResume calls it only when no last_update_time is stored or
     * isUpdateNeeded reports that 24 hours have passed.
     */
    public void checkVersion() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        apiClient.sendRequest(params, 260, "https://api.example/api-v15/get_version", false);
    }

    /**
     * Request code 228; the reply replaces the translation table.
     */
    public void loadLanguages() {
        HashMap<String, String> params = new HashMap<>();
        apiClient.sendRequest(params, 228, "https://api.example/api-v15/Getlanguage", false);
    }

    @Override
    public void onBackPressed() {
        // Presses at 0 ms and 1500 ms finish the activity. Presses at 0 ms and 2500 ms only show
        // the toast twice, because the handler has cleared the flag by then.
        if (backPressedOnce) {
            finish();
            return;
        }

        backPressedOnce = true;

        Toast.makeText(this, getString(R.string.press_again_back), Toast.LENGTH_SHORT).show();

        // A Handler created on the UI thread posts the reset to the main looper after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first. apiClient is then created before any of the requests below,
        // and the layout is inflated into mainContent.
        super.onCreate(savedInstanceState);

        apiClient = new ApiClient(this);
        rootView = getLayoutInflater().inflate(R.layout.activity_layout_home_page, mainContent);

        if (getIntent().hasExtra("fromNotification")) {
            fromNotification = getIntent().getBooleanExtra("fromNotification", false);
        }

        // A launch from a notification shows a non-cancelable dialog with the intent's message.
        // Group invitations get accept and reject buttons that call the server with the group and
        // notification ids; other notifications get OK, which reloads the unread count.
        if (fromNotification) {

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(getIntent().getStringExtra("message"));

            if (getIntent().getBooleanExtra("isGroupInvitation", false)) {
                builder.setTitle(getString(R.string.invitation));
                builder.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        if (NetworkUtils.isNetworkAvailable(HomePageActivity.this)) {
                            acceptGroupInvitation(getIntent().getStringExtra("groupId"), getIntent().getStringExtra("notification_id"));
                        }
                    }
                });

                builder.setNegativeButton(getString(R.string.reject), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        if (NetworkUtils.isNetworkAvailable(HomePageActivity.this)) {
                            rejectGroupInvitation(getIntent().getStringExtra("groupId"), getIntent().getStringExtra("notification_id"));
                        }
                    }
                });
            } else {

                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // alertDialog is assigned before show, so it is already set when a button
                        // is pressed.
                        alertDialog.dismiss();

                        if (NetworkUtils.isNetworkAvailable(HomePageActivity.this)) {
                            loadUnreadNotifications();
                        }
                    }
                });

            }

            // The session button appears only for a sessionId that is non-null, non-empty and not
            // "0".
            if (getIntent().getStringExtra("sessionId") != null && !getIntent().getStringExtra("sessionId").equalsIgnoreCase("") && !getIntent().getStringExtra("sessionId").equalsIgnoreCase("0")) {
                builder.setNeutralButton(getString(R.string.goto_session), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        alertDialog.dismiss();

                        if (NetworkUtils.isNetworkAvailable(HomePageActivity.this)) {
                            fetchSessionDetails(getIntent().getStringExtra("sessionId"));
                        }
                    }
                });
            }

            alertDialog = builder.create();
            // requestWindowFeature has to come before show, since the window content is set up
            // when the dialog is first shown.
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.show();

            fromNotification = false;

            // The notification is marked read as soon as the dialog shows, whichever button is
            // later pressed.
            markNotificationRead(getIntent().getStringExtra("notification_id"));
        }

        // With a network, countries are fetched only into an empty table, while languages, device
        // types, activities and the profile are fetched on every create.
        if (NetworkUtils.isNetworkAvailable(this)) {

           if (database.getAllCountries().size() <=0) {
               loadCountries();
           }
           loadLanguages();
           loadBleDeviceTypes();
            loadActivities();
            loadProfile();
        }

        setCustomRegularFont(rootView);
        // initViews comes last; it selects the workout tab, which shows WorkoutFragment and
        // requests settings.
        initViews();
    }

    /**
     * The notification icon is cast to LayerDrawable, so the menu resource must define it as a
     * layer list with an ic_badge layer for setBadgeCount to work. The badge shows unreadCount as
     * it stands when the menu is built.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        notificationMenuItem = menu.findItem(R.id.notification);
        notificationMenuItem.setVisible(true);
        setBadgeCount(this, (LayerDrawable) notificationMenuItem.getIcon(), unreadCount);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The notification item opens NotificationActivity; other items go to the superclass.
            case R.id.notification:

                loginIntent = new Intent(this, NotificationActivity.class);
                startActivity(loginIntent);
                return true;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reads androidVersionCode once from Firebase Realtime Database. A value above 51, such as
        // 52, opens the update dialog; 51, a lower value or a missing value does nothing.
        com.google.firebase.database.FirebaseDatabase.getInstance()
                .getReference("androidVersionCode")
                .addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                        Log.e("Databse eRror", databaseError.getMessage());
                    }

                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                        Integer fba = dataSnapshot.getValue(Integer.class);

                        if (fba != null && 51 < fba) {
                            showUpdateDialog();
                        }
                    }
                });


        // Preferences and AppConfig are filled from the locally stored settings first, so screens
        // get values at once. The settings request below may overwrite them when its reply
        // arrives.
        preferences.edit().putString("language", database.getUserSettings(preferences.getString("user_id", "")).getLanguage()).apply();
        AppConfig.timeFormat = database.getUserSettings(preferences.getString("user_id", "")).getTimeFormat();
        AppConfig.fullScreenLive = database.getUserSettings(preferences.getString("user_id", "")).getFullScreenLive();
        AppConfig.fullScreenType = database.getUserSettings(preferences.getString("user_id", "")).getFullScreenType();

        // treeNodes and workouts are rebuilt from the database before any network refresh, so they
        // hold the cached data while offline.
        loadTreeNodes();

        workouts = database.getWorkouts(preferences.getString("user_id", ""));

        if (NetworkUtils.isNetworkAvailable(this)) {
            loadSettings();

            loadTransmitterDistances();
            loadStartLists();
            loadRoster();

            loadUnreadNotifications();

            // The version check runs only when no last update time is stored or at least 24 hours
            // have passed since it.
            if(preferences.getString("last_update_time", "").equalsIgnoreCase("") || isUpdateNeeded(preferences.getString("last_update_time", ""))) {
                checkVersion();
            }

        }

    }

    /**
     * The dialog is non-cancelable, so back presses and outside touches do not close it. The
     * update button opens the store app by market URI and falls back to the web page for the same
     * package when no app handles that URI.
     */
    private void showUpdateDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.update) + " " + getString(R.string.app_name));
        builder.setCancelable(false);
        builder.setIcon(R.mipmap.app_icon);
        builder.setMessage(getString(R.string.update_message));

        builder.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
        builder.show();

    }

    /**
     * Request code 236; the reply sets unreadCount and redraws the badge.
     */
    public void loadUnreadNotifications() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        apiClient.sendRequest(params, 236, "https://api.example/api-v15/get_unread_notification", false);
    }

    /**
     * Saves the current GMT time as last_update_time before sending, so the next version check
     * waits 24 hours even if this request fails. The version is sent as "4.8(51)", and the
     * last-update time is formatted again from a second Date.
     */
    public void updateVersion() {
        String timeStamp = "";
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        TimeZone tz = TimeZone.getTimeZone("GMT");
        df.setTimeZone(tz);
        timeStamp = df.format(new Date());

        preferences.edit().putString("last_update_time", timeStamp).apply();

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("android_version", "4.8" + "(" + 51 + ")");
        params.put("android_last_update", df.format(new Date()));

        apiClient.sendRequest(params, 261, "https://api.example/api-v15/set_version", false);
    }

    /**
     * Request code 208; called from each tab switch and from onResume when online.
     */
    public void loadSettings() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        apiClient.sendRequest(params, 208, "https://api.example/api-v15/get_settings", false);
    }

    /**
     * Request code 222; the reply may prompt for a username or log out.
     */
    public void loadProfile() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        apiClient.sendRequest(params, 222, "https://api.example/api-v15/get_profile", false);
    }

    /**
     * Replaces treeNodes with the user's root entries from the database, then attaches each root's
     * children, looked up by its start list id parsed as an int.
     */
    public void loadTreeNodes() {

        treeNodes = database.getRootStartListEntries(preferences.getString("user_id", ""));

        for (int i = 0; i < treeNodes.size(); i++) {
            treeNodes.get(i).setChildren(database.getStartListChildren(Integer.parseInt(treeNodes.get(i).getStartListId())));
        }
    }

    /**
     * The current time is formatted in GMT, then both strings are parsed with a formatter in the
     * default zone, so both are read alike and their difference matches the stored GMT text. Whole
     * days come from integer division, and the result is true exactly when at least 24 full hours
     * have passed: 23 h 59 min gives days 0 and false, while 24 h gives days 1 and true. A stored
     * time in the future gives false, an empty string gives true, and a ParseException gives
     * false.
     */
    public boolean isUpdateNeeded(String updateTime){
        boolean update = false;
        try {
            if(!updateTime.equalsIgnoreCase("")) {
                String pattern = "yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat df = new SimpleDateFormat(pattern);
                TimeZone tz = TimeZone.getTimeZone("GMT");
                df.setTimeZone(tz);
                String currentTime = df.format(new Date());

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Date date1 = format.parse(currentTime);
                Date date2 = format.parse(updateTime);

                long difference = date1.getTime() - date2.getTime();
                long seconds = difference / 1000;
                long minutes = seconds / 60;
                long hours = minutes / 60;
                long days = hours / 24;

                if (days == 0 || days < 1) {
                    if (hours == 0 || hours <= 24) {
                        update = false;
                    } else{
                        update = true;
                    }

                } else {
                    update = true;
                }

            }else{
                update = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return update;
    }

    /**
     * Does nothing when no view has focus. HIDE_NOT_ALWAYS leaves open a keyboard that the user
     * opened explicitly.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();

        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }


    /**
     * Hides the keyboard, then replaces whatever fragment is in frameLayoutContainer.
     * fragmentManager is set in setupBottomNavigation, so this must not run before initViews.
     * commit is asynchronous and throws if called after the activity's state has been saved.
     */
    public void showFragment(Fragment fragment) {
        hideKeyboard(this);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frameLayoutContainer, fragment);
        transaction.commit();
    }

}
