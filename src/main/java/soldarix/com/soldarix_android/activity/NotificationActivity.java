/*
 * Shows the signed-in user's notifications in a list and lets the user delete all of them, accept
 * or reject group invitations, and open a linked workout session. Each server call goes through
 * ApiClient with a numeric request code, and onResult handles every response by switching on that
 * code. onResume shows a progress dialog, waits 500 ms, and then loads the list if the network and
 * server are available. A successful load replaces the adapter and marks every listed notification
 * as read. The delete menu item's visibility follows whether the list has entries and is kept when
 * the menu is re-created, through the deleteMenuItem field.
 */
package soldarix.com.soldarix_android.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.Classes.ResultListener;
import soldarix.com.soldarix_android.adapter.NotificationAdapter;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.model.Notification2;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity implements ResultListener {

    private View rootView;
    private RecyclerView recyclerView;
    private TextView noNotificationsText;
    /**
     * Holds the last successfully parsed list; each non-empty load replaces it, and the delete and
     * mark-read id strings are built from it. An empty load leaves the previous contents in place.
     */
    private ArrayList<Notification2> notifications = new ArrayList<>();
    /**
     * Created in onResume and dismissed when the load response (code 231) arrives or when loading
     * is skipped.
     */
    private ProgressDialog progressDialog;
    public ApiClient apiClient;
    /**
     * Kept across menu re-creation so onCreateOptionsMenu can carry over the item's last
     * visibility.
     */
    MenuItem deleteMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity implements ResultListener, and onResult receives responses keyed by the
        // request codes passed to apiClient.sendRequest.
        apiClient = new ApiClient(this);
        LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
        rootView = inflater.inflate(R.layout.activity_notification_list, mainContent);
        setCustomRegularFont(rootView);
        setupScreen();
    }

    public void setupScreen() {
        setupActionBar(getString(R.string.notifications), true);
        bindViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // The visibility is read before findItem replaces the reference. On first creation the
        // field is null and the item is shown; after invalidateOptionsMenu the newly inflated item
        // takes the old item's visibility, so a hidden delete button stays hidden.
        boolean showDelete = deleteMenuItem == null || deleteMenuItem.isVisible();
        deleteMenuItem = menu.findItem(R.id.delete);
        deleteMenuItem.setVisible(showDelete);
        // SHOW_AS_ACTION_ALWAYS puts delete directly in the action bar instead of the overflow
        // menu.
        deleteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.delete) {
            showDeleteDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage((this.getString(R.string.delete_notification_message)));

        builder.setPositiveButton(this.getString(R.string.delete),
                (dialog, which) -> {
                    // Deletion is requested only when the network is up and
                    // AppConfig.serverAvailable is set; otherwise the dialog just closes and
                    // nothing is sent.
                    if (NetworkUtils.isNetworkAvailable(NotificationActivity.this) && AppConfig.serverAvailable) {
                        // Comma-separated ids of all listed notifications
                        String notificationIds = "";
                        // The first id is added without a comma and each later id with one, so ids
                        // 4, 7 and 9 give "4,7,9"; an empty list sends an empty string.
                        for (int pos = 0; pos < notifications.size(); pos++) {
                            if (notificationIds.equalsIgnoreCase("")) {
                                notificationIds = "";
                            } else {
                                notificationIds = notificationIds + ",";
                            }
                            notificationIds = notificationIds + notifications.get(pos).getPushNotificationId();
                        }
                        // The response arrives as request code 232, which reloads the list on
                        // success.
                        deleteNotifications(notificationIds);
                    } else {
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(this.getString(R.string.cancel),
                (dialog, id) -> dialog.cancel());

        // With setCancelable(false), only the two buttons can close the dialog.
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();

    }


    @Override
    public void onResult(String result, int requestCode, HashMap<String, String> params) {
        // Each branch ignores a null result, and all but the mark-read branch treat a literal
        // "Error" string as a server failure before any JSON parsing.
        super.onResult(result, requestCode, params);
        if (requestCode == 231) {
            if (result != null) {
                try {
                    if (!result.equalsIgnoreCase("Error")) {
                        JSONObject jsonResult = new JSONObject(result);
                        // The body must be a JSON object with an int status and a string msg; a
                        // missing key throws JSONException and goes to the catch block.
                        int status = jsonResult.getInt("status");
                        String msg = jsonResult.getString("msg");
                        if (status == 200) {
                            JSONArray data = jsonResult.getJSONArray("data");
                            // The TypeToken captures the generic ArrayList<Notification2> type so
                            // Gson builds typed elements from the data array.
                            Type collectionType = new TypeToken<ArrayList<Notification2>>() {
                            }.getType();
                            if (data.length() > 0) {
                                notifications = new GsonBuilder().create().fromJson(data.toString(), collectionType);
                                // A new layout manager and adapter are attached on every non-empty
                                // load, so the list always shows the newly parsed notifications.
                                final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                                recyclerView.setLayoutManager(layoutManager);
                                final NotificationAdapter notificationAdapter = new NotificationAdapter(this, notifications);
                                recyclerView.setAdapter(notificationAdapter);
                                recyclerView.setVisibility(View.VISIBLE);
                                noNotificationsText.setVisibility(View.GONE);
                                if (deleteMenuItem != null) {
                                    deleteMenuItem.setVisible(true);
                                }
                                // Marks every notification just loaded as read on the server,
                                // using request code 234.
                                markAllRead();
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                noNotificationsText.setVisibility(View.VISIBLE);
                                noNotificationsText.setText(this.getString(R.string.no_notification));
                                if (deleteMenuItem != null) {
                                    deleteMenuItem.setVisible(false);
                                }
                            }
                        } else if (status == 402) {
                            showErrorAndLogout(msg);
                        } else {
                            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                            recyclerView.setVisibility(View.GONE);
                            noNotificationsText.setVisibility(View.VISIBLE);
                            noNotificationsText.setText(this.getString(R.string.no_notification));
                            if (deleteMenuItem != null) {
                                deleteMenuItem.setVisible(false);
                            }
                        }
                    } else {
                        noNotificationsText.setText(getString(R.string.server_down));
                        noNotificationsText.setVisibility(View.VISIBLE);
                        if (deleteMenuItem != null) {
                            deleteMenuItem.setVisible(false);
                        }
                        // The rebuilt menu keeps the delete item hidden, because
                        // onCreateOptionsMenu copies its current visibility.
                        invalidateOptionsMenu();
                    }
                } catch (JSONException e) {
                    noNotificationsText.setText(getString(R.string.server_down));
                    noNotificationsText.setVisibility(View.VISIBLE);
                    if (deleteMenuItem != null) {
                        deleteMenuItem.setVisible(false);
                    }
                }
                // Runs even after a JSONException, but only for a non-null 231 result.
                // This closes the dialog that onResume opened.
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        } else if (requestCode == 232) {
            if (result != null) {
                try {
                    if (!result.equalsIgnoreCase("Error")) {
                        JSONObject jsonResult = new JSONObject(result);
                        int status = jsonResult.getInt("status");
                        String msg = jsonResult.getString("msg");
                        if (status == 200) {
                            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                            // After a successful delete, the list is reloaded with the ApiClient
                            // loader shown; an empty result then hides the delete item.
                            loadNotifications(true);

                        }
                        else if (status == 402) {
                            showErrorAndLogout(msg);
                        }
                        else {
                            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        NetworkUtils.showServerErrorDialog(this);
                    }
                } catch (JSONException e) {
                    NetworkUtils.showServerErrorDialog(this);
                    // A malformed delete response shows the server error dialog and still reloads,
                    // so the list matches the server.
                    loadNotifications(true);
                }
            }
        }
        else if (requestCode == 234) {
            if (result != null) {
                try {
                    // The mark-read response is parsed, but neither status nor msg is acted on and
                    // parse errors are ignored, so the screen does not change.
                    JSONObject jsonResult = new JSONObject(result);
                    int status = jsonResult.getInt("status");
                    String msg = jsonResult.getString("msg");
                } catch (JSONException e) {
                }
            }
        } else if (requestCode == 251) {
            if (result != null) {
                try {
                    if (!result.equalsIgnoreCase("Error")) {
                        JSONObject jsonResult = new JSONObject(result);
                        int status = jsonResult.getInt("status");
                        String msg = jsonResult.getString("msg");
                        if (status == 200) {
                            // On success, the system notification with the same id is cancelled,
                            // so the id string must parse as an int. This is the field acceptGroup
                            // sent, and it must still hold that id when the response arrives.
                            if (pushNotificationId != null) {
                                if (!pushNotificationId.equalsIgnoreCase("")) {
                                    NotificationManager notifManager = (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                    notifManager.cancel(Integer.parseInt(pushNotificationId));
                                }
                            }
                        }
                        // The list is reloaded for any parsed status, not only 200.
                        loadNotifications(true);
                    } else {
                        NetworkUtils.showServerErrorDialog(this);
                    }
                } catch (JSONException e) {

                }
            }
        } else if (requestCode == 252) {
            if (result != null) {
                try {
                    if (!result.equalsIgnoreCase("Error")) {
                        JSONObject jsonResult = new JSONObject(result);
                        int status = jsonResult.getInt("status");
                        String msg = jsonResult.getString("msg");
                        if (status == 200) {
                            // Handled the same way as the accept response, but for a rejected
                            // invitation.
                            if (pushNotificationId != null) {
                                if (!pushNotificationId.equalsIgnoreCase("")) {
                                    NotificationManager notifManager = (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                    notifManager.cancel(Integer.parseInt(pushNotificationId));
                                }
                            }
                        }
                        loadNotifications(true);
                    } else {
                        NetworkUtils.showServerErrorDialog(this);
                    }
                } catch (JSONException e) {

                }
            }
        } else if (requestCode == 224) {
            if (result != null) {
                try {
                    if (!result.equalsIgnoreCase("Error")) {
                        JSONObject obj = new JSONObject(result);
                        int status = obj.getInt("status");
                        String msg = obj.getString("msg");
                        if (status == 200) {
                            // Session details response: the data object is mapped to SessionInfo
                            // and opens WorkoutDetailsActivity for that server-side session.
                            JSONObject jsonData = obj.getJSONObject("data");
                            Type collectionType = new TypeToken<SessionInfo>() {
                            }.getType();
                            if (jsonData != null) {
                                SessionInfo session_data = (SessionInfo) new GsonBuilder().create().fromJson(jsonData.toString(), collectionType);
                                Intent intent = new Intent(NotificationActivity.this, WorkoutDetailsActivity.class);
                                intent.putExtra("session_id", session_data.getSessionId());
                                intent.putExtra("sport_id", session_data.getSportId());
                                // Both local flags are false because the session comes from the
                                // server; the other extras are copied from the SessionInfo fields
                                // as returned.
                                intent.putExtra("is_local", false);
                                intent.putExtra("isWatch", session_data.getWatch());
                                intent.putExtra("imei", session_data.getImei());
                                intent.putExtra("is_Session_Local", false);
                                intent.putExtra("session_owner", session_data.getOwner());
                                // The device type is converted to a trimmed string, so
                                // getBleDeviceType must be non-null here.
                                intent.putExtra("deviceType", session_data.getBleDeviceType().toString().trim());
                                intent.putExtra("s3_path", session_data.getS3Paths());
                                startActivity(intent);
                            }
                        } else {
                            // Any status other than 200, including 402, only shows msg in a toast
                            // here.
                            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        NetworkUtils.showServerErrorDialog(this);
                    }
                } catch (JSONException e) {
                    NetworkUtils.showServerErrorDialog(this);
                }
            }
        }
    }


    public void loadNotifications(boolean showLoader) {
        HashMap<String, String> postParams = new HashMap<>();
        // A missing user_id is sent as an empty string; the response comes back as code 231.
        postParams.put("user_id", preferences.getString("user_id", ""));
        // showLoader is passed through to ApiClient; onResume passes false because its own
        // progress dialog is already showing.
        apiClient.sendRequest(postParams, 231, "https://service.example/api-v15/notification_get", showLoader);
    }

    public void deleteNotifications(String notificationIds) {
        HashMap<String, String> postParams = new HashMap<>();
        // Receives the comma-joined id string built in showDeleteDialog.
        postParams.put("push_notification_id", notificationIds);
        apiClient.sendRequest(postParams, 232, "https://service.example/api-v15/notification_delete", true);
    }

    public void acceptGroup(String groupId) {

        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("user_id", preferences.getString("user_id", ""));
        postParams.put("group_id", groupId);
        // pushNotificationId must be set to the invitation's notification id before this call,
        // because the 251 handler reads the same field to clear the matching system notification.
        // No loader is shown.
        postParams.put("push_notification_id", pushNotificationId);
        apiClient.sendRequest(postParams, 251, "https://service.example/api-v15/groups_accept", false);
    }

    public void rejectGroup(String groupId) {

        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("user_id", preferences.getString("user_id", ""));
        postParams.put("group_id", groupId);
        postParams.put("push_notification_id", pushNotificationId);
        apiClient.sendRequest(postParams, 252, "https://service.example/api-v15/groups_reject", false);
    }

    /**
     * Joins ids the same way as the delete dialog: ids 2 and 5 give "2,5". In this activity it is
     * called only after a non-empty load, so the string is not empty here.
     */
    public void markAllRead() {
        String pushNotificationIds = "";
        for (int pos = 0; pos < notifications.size(); pos++) {

            if (pushNotificationIds.equalsIgnoreCase("")) {
                pushNotificationIds = "";
            } else {
                pushNotificationIds = pushNotificationIds + ",";
            }
            pushNotificationIds = pushNotificationIds + notifications.get(pos).getPushNotificationId();
        }
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("push_notification_id", pushNotificationIds);
        apiClient.sendRequest(postParams, 234, "https://service.example/api-v15/notification_read_unread", false);
    }

    public void bindViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewNotifications);
        noNotificationsText = (TextView) rootView.findViewById(R.id.textViewNoNotifications);
        noNotificationsText.setTypeface(boldTypeface);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume already runs on the UI thread, so this runs immediately; a dialog still showing
        // from an earlier resume is dismissed first so dialogs do not stack.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = new ProgressDialog(NotificationActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getResources().getString(R.string.loading));
                progressDialog.setIndeterminate(false);
                progressDialog.show();
            }
        });

        // The Handler is created on the main thread, so the delayed check runs there 500 ms later,
        // after the dialog is shown.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isNetworkAvailable(NotificationActivity.this)) {
                    if (AppConfig.serverAvailable) {
                        // The early return skips invalidateOptionsMenu, and the dialog stays up
                        // until the 231 response dismisses it.
                        loadNotifications(false);
                        return;
                    } else {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                        // Server flagged unavailable: loading is skipped, so the dialog is closed
                        // here and the delete item is hidden.
                        noNotificationsText.setText(getString(R.string.server_down));
                        noNotificationsText.setVisibility(View.VISIBLE);
                        if (deleteMenuItem != null) {
                            deleteMenuItem.setVisible(false);
                        }
                    }
                } else {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    // No network: the message asks the user to turn on internet access, and the
                    // delete item is hidden.
                    noNotificationsText.setText(getString(R.string.switch_on_internet_to_view_notification));
                    noNotificationsText.setVisibility(View.VISIBLE);
                    if (deleteMenuItem != null) {
                        deleteMenuItem.setVisible(false);
                    }
                }
                // Rebuilds the menu so the hidden delete item takes effect; this runs on both
                // failure paths but not after a load starts.
                invalidateOptionsMenu();
            }
        }, 500);
    }

    /**
     * Must be set before an accept or reject; the empty default makes the 251 and 252 handlers
     * skip cancelling a system notification.
     */
    public String pushNotificationId = "";


}
