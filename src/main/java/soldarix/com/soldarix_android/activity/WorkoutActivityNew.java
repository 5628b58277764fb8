/*
 * Shows the signed-in user's workout sessions as a list grouped under month headers, keeps cached
 * reference data up to date, and pulls session files from a paired watch. Each network request
 * goes through VolleyRequestCommon, and its reply comes back to onTaskComplete, which branches on
 * the request code. That handler writes parsed rows through dbHelper and then rebuilds the list
 * from the local database with getWorkoutDataFromLocalStore or getWorkoutFirstPageFromLocalStore.
 * The lifecycle methods, swipe refresh, pagination listener and broadcast receiver all share
 * listWorkoutDetails, pageNumber and the adapter, and each full reload replaces all three before
 * it requests page one. Watch files arrive through the bound ConsumerService into the WatchFiles
 * directory; sendData posts each one and broadcasts "done", and mReceiver, registered only between
 * onResume and onPause, then reloads the list.
 */
package soldarix.com.soldarix_android.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import soldarix.com.soldarix_android.Adapter.WorkoutSectionListAdapter;
import soldarix.com.soldarix_android.Classes.BadgeDrawable;
import soldarix.com.soldarix_android.Classes.EndlessScrollListener;
import soldarix.com.soldarix_android.Classes.UploadFileOnS3;
import soldarix.com.soldarix_android.Classes.VolleyRequestCommon;
import soldarix.com.soldarix_android.Constant.Constant;
import soldarix.com.soldarix_android.Constant.PreferenceManager;
import soldarix.com.soldarix_android.Constant.URLS;
import soldarix.com.soldarix_android.Constant.UTILS;
import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.Services.CallApi;
import soldarix.com.soldarix_android.Services.ConsumerService;
import soldarix.com.soldarix_android.Services.FileTransferReceiver;
import soldarix.com.soldarix_android.Services.FxScanRecord;
import soldarix.com.soldarix_android.Services.SendFirstMessage;
import soldarix.com.soldarix_android.Services.Utils;
import soldarix.com.soldarix_android.model.ActivityModel;
import soldarix.com.soldarix_android.model.CountryModel;
import soldarix.com.soldarix_android.model.DeviceTypeModel;
import soldarix.com.soldarix_android.model.DistanceModel;
import soldarix.com.soldarix_android.model.LanguageModel;
import soldarix.com.soldarix_android.model.LocalSessionModel;
import soldarix.com.soldarix_android.model.RunModel;
import soldarix.com.soldarix_android.model.SettingsModel;
import soldarix.com.soldarix_android.model.StartListModel;
import soldarix.com.soldarix_android.model.WorkoutChildModel;
import soldarix.com.soldarix_android.model.WorkoutHeaderModel;
import soldarix.com.soldarix_android.model.WorkoutS3PathDetailsModel;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity uses members it does not declare here (dbHelper, main_content, intent, the
 * bottom-bar title views, menuWatch, menuNotification, dialogShowNotification, typeface fields),
 * so they come from BaseActivity or its ancestors. The same holds for the onTaskComplete hook that
 * receives every request reply.
 */
public class WorkoutActivityNew extends BaseActivity implements View.OnClickListener {
    /**
     * Root of the layout inflated into main_content in onCreate. Every findViewById in init goes
     * through it, so init (reached through setHeader) has to run after that inflation.
     */
    View view;

    public ImageView imageViewPlusCreateSession;
    public TextView textViewNoSession;

    public RecyclerView recyclerViewWorkoutList;
    private GridLayoutManager gridLayoutManager;
    private EndlessScrollListener paginationScrollListener;
    /**
     * Picasso keeps only weak references to a Target. Holding each one in this list stops it from
     * being garbage-collected before its callback runs. Nothing in this class ever clears the
     * list, so it grows with every activity-list reply.
     */
    private final ArrayList<Target> iconTargets = new ArrayList<>();
    public WorkoutSectionListAdapter workoutSectionListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Parent start-list rows, each with its inner rows attached by getStartListFromLocal. The
     * local-store rebuilds match a session's stored start-list id against this list to attach the
     * full model.
     */
    public ArrayList<StartListModel> listStartList = new ArrayList<>();
    /**
     * Loaded from the database in onCreate and replaced by a non-empty distance reply. The
     * local-store rebuilds match each session's distance id against it.
     */
    ArrayList<DistanceModel> listDistance = new ArrayList<>();
    private Dialog dialogSyncWatchDatToLocal, dialogSyncAllDataToServer;
    private Context mContext;
    /**
     * These hold the id and path of the most recent watch file transfer request, both set in
     * onFileActionTransferRequested just before the file is accepted.
     */
    private String mFilePath;
    private int mTransId;
    /**
     * Stays null until onServiceConnected runs, so the watch sync dialog checks it before sending
     * "GIVE_FILE".
     */
    private ConsumerService mConsumerService = null;

    /**
     * Read from the launching intent in onCreate. It is cleared right after the notification
     * dialog is shown, so the dialog is built at most once per onCreate.
     */
    boolean isNotification = false;
    public PreferenceManager mPrefs;

    private ArrayList<WorkoutHeaderModel> listWorkoutDetails = new ArrayList<>();
    /**
     * Page index sent as page_number. It is reset to 1 on every full reload and set to the page
     * number that EndlessScrollListener passes to onLoadMore.
     */
    private int pageNumber = 1;

    /**
     * Id of the local session whose sync reply is handled in onTaskComplete. This class only reads
     * it there and sets it back to 0 once the local rows for that session are cleaned up.
     */
    public int SyncSessionIntoLocal = 0;

    /**
     * These flags steer the sync reply. isLocalSession chooses between deleting the local session
     * row and calling updateIsLocalInSession. isFxSwimSessionToSync turns on the FxSwimData folder
     * rename and the uploads.
     */
    public boolean isLocalSession = false, isFxSwimSessionToSync = false;

    /**
     * Unread notification count from the server. It is drawn onto the menu badge each time
     * invalidateOptionsMenu rebuilds the menu.
     */
    public int notificationCount = 0;

    /**
     * Set from the totalCount field of each first-page reply, or 0 when that field is not an
     * integer. onLoadMore only requests more pages when it is at least 20.
     */
    public int totalWorkoutCount = 0;

    /**
     * Start-list id of the session being synced; an empty value or "0" skips the start-list
     * replacement in the sync reply.
     */
    public String session_start_list_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is added as a child of main_content, and the returned view is kept for the
        // lookups in init.
        view = getLayoutInflater().inflate(R.layout.activity_workout, main_content);
        setCustomRegularFont(view);

        setHeader();

        // The PreferenceManager calls run before the settings are read, so the stored last update
        // time is loaded before onResume compares Constant.last_update_time.
        mPrefs = new PreferenceManager(this);
        mPrefs.getPrefs();
        mPrefs.editPrefs();
        mPrefs.loadFromPrefs();
        mPrefs.loadUpdateTimeFromPref();

        // All three values come from the same settings row for Constant.User_id and become global
        // Constant fields. Constant.language is used later in URLs and in the month-year header
        // format, so it has to be set before callCountryListAPI and callActivityListAPI build
        // their URLs.
        Constant.language = dbHelper.getSettingsInfoByID(Constant.User_id).getLanguage();
        Constant.time_format = dbHelper.getSettingsInfoByID(Constant.User_id).getTime_format();
        Constant.fullScreenMode = dbHelper.getSettingsInfoByID(Constant.User_id).getFull_screen_live();

        // This fills listStartList from the database before any reply arrives, so an offline
        // rebuild in onResume can still attach start-list models.
        getStartListFromLocal();

        listDistance = dbHelper.getDistanceList(Constant.User_id);

        if (getIntent().hasExtra("fromNotification"))
            isNotification = getIntent().getBooleanExtra("fromNotification", false);
        Log.e("FromNotification", String.valueOf(isNotification));

        // A launch from a push notification shows a non-cancelable dialog with the message extra.
        // A group invitation gets Accept and Reject buttons that call the matching API; any other
        // notification gets a single OK button that refreshes the unread count.
        if (isNotification) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(getIntent().getStringExtra("message"));

            // The group id and notification id are read from the intent only when a button is
            // pressed, and each call is skipped when no network is available.
            if (getIntent().getBooleanExtra("isGroupInvitation", false)) {
                alertDialogBuilder.setTitle(getString(R.string.invitation));
                alertDialogBuilder.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (UTILS.isNetworkAvailable(WorkoutActivityNew.this))
                            callGroupRequestAcceptAPI(getIntent().getStringExtra("groupId"), getIntent().getStringExtra("notification_id"));
                    }
                });

                alertDialogBuilder.setNegativeButton(getString(R.string.reject), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (UTILS.isNetworkAvailable(WorkoutActivityNew.this))
                            callGroupRequestRejectAPI(getIntent().getStringExtra("groupId"), getIntent().getStringExtra("notification_id"));
                    }
                });
            } else {
                alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogShowNotification.dismiss();
                        if (UTILS.isNetworkAvailable(WorkoutActivityNew.this))
                            callNotificationCountAPI();
                    }
                });
            }

            // The "go to session" button is added only when the sessionId extra is neither empty
            // nor "0".
            if (!getIntent().getStringExtra("sessionId").equalsIgnoreCase("") && !getIntent().getStringExtra("sessionId").equalsIgnoreCase("0")) {
                alertDialogBuilder.setNeutralButton(getString(R.string.goto_session), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogShowNotification.dismiss();
                        if (UTILS.isNetworkAvailable(WorkoutActivityNew.this))
                            callSessionDetailAPI(getIntent().getStringExtra("sessionId"));
                    }
                });
            }
            // dialogShowNotification is assigned only at this point, after the listeners that
            // refer to it were created. Those listeners run only after the user taps, so by then
            // the field holds this dialog.
            dialogShowNotification = alertDialogBuilder.create();
            dialogShowNotification.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogShowNotification.show();

            isNotification = false;

            // The notification is marked read as soon as the dialog appears, whichever button the
            // user picks afterwards.
            callNotificationReadAPI(getIntent().getStringExtra("notification_id"));
        }

        // Reference data is refreshed only when a network is available. The country list is
        // fetched only when the local country table is empty, while languages, device types,
        // activities, distances, start lists and settings are requested on every create.
        if (UTILS.isNetworkAvailable(this)) {
            if (dbHelper.getCountryList().size() <= 0)
                callCountryListAPI();
            callLanguageAPI();
            callGetBLEDeviceTypeAPI();
            callActivityListAPI();
            callGetDistanceAPI();
            callGetStartListAPI();
            callSettingsAPI();
        }
        mContext = getApplicationContext();


        // This makes sure the watch-file folder exists. mkdirs returns false when the folder
        // already exists, and the empty branch ignores the result either way.
        File f = new File(Environment.getExternalStorageDirectory() + "/MySoldarix/WatchFiles");
        if (f.mkdirs()){

        }

        // The last argument 1 equals Context.BIND_AUTO_CREATE, so the service is started if
        // needed. Binding goes through the application context stored in mContext, and onDestroy
        // unbinds through that same context.
        mContext.bindService(new Intent(getApplicationContext(), ConsumerService.class), mServiceConnection, 1);
    }

    /**
     * This sets the toolbar title, highlights the workout tab and then calls init, so the views
     * are ready as soon as onCreate returns from here.
     */
    public void setHeader() {
        setActionBarTitle(getString(R.string.workout), false);
        setSelectionWorkoutMenu(true);
        init();
    }

    /**
     * This looks up the views, styles the pull-to-refresh spinner and attaches an empty adapter on
     * a one-column grid. The adapter is given the same layout manager as the RecyclerView so both
     * refer to one instance.
     */
    @SuppressLint("ResourceAsColor")
    public void init() {

        imageViewPlusCreateSession = (ImageView) view.findViewById(R.id.imageViewPlusCreateSession);
        textViewNoSession = (TextView) view.findViewById(R.id.textViewNoSession);

        recyclerViewWorkoutList = (RecyclerView) view.findViewById(R.id.recyclerViewWorkoutList);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(android.R.color.transparent);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);

        workoutSectionListAdapter = new WorkoutSectionListAdapter(WorkoutActivityNew.this, listWorkoutDetails);
        gridLayoutManager = new GridLayoutManager(WorkoutActivityNew.this, 1);
        recyclerViewWorkoutList.setLayoutManager(gridLayoutManager);
        workoutSectionListAdapter.setLayoutManager(gridLayoutManager);
        recyclerViewWorkoutList.setAdapter(workoutSectionListAdapter);

        textViewNoSession.setTypeface(typefaceBold);

        setListener();
    }

    /**
     * Pull-to-refresh with a network replaces the list, page, adapter and layout manager and then
     * requests page one without a progress dialog. Without a network it only stops the spinner. In
     * both cases the pagination listener is rebuilt afterwards.
     */
    public void setListener() {
        imageViewPlusCreateSession.setOnClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (UTILS.isNetworkAvailable(WorkoutActivityNew.this)) {
                    listWorkoutDetails = new ArrayList<>();
                    pageNumber = 1;
                    workoutSectionListAdapter = new WorkoutSectionListAdapter(WorkoutActivityNew.this, listWorkoutDetails);
                    gridLayoutManager = new GridLayoutManager(WorkoutActivityNew.this, 1);
                    recyclerViewWorkoutList.setLayoutManager(gridLayoutManager);
                    workoutSectionListAdapter.setLayoutManager(gridLayoutManager);
                    recyclerViewWorkoutList.setAdapter(workoutSectionListAdapter);

                    callGetWorkoutsList(false);
                } else {
                    if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                }
                // This runs after the layout manager may have been replaced, so the scroll
                // listener is recreated against the current gridLayoutManager rather than a stale
                // one.
                setRecyclerViewPaginationListener();
            }
        });
    }

    /**
     * Only one pagination listener is kept attached: any earlier one is removed before a new one
     * is built for the current layout manager. Adding a second without removing the first would
     * make each scroll trigger two loads.
     */
    public void setRecyclerViewPaginationListener() {
        if (paginationScrollListener != null)
            recyclerViewWorkoutList.removeOnScrollListener(paginationScrollListener);
        paginationScrollListener = new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // With fewer than 20 sessions in total the first page already holds everything, so
                // no further page is requested. The page number from the listener is stored before
                // the request so the request sends it.
                if (totalWorkoutCount >= 20 && UTILS.isNetworkAvailable(WorkoutActivityNew.this)) {
                    pageNumber = page;
                    callGetWorkoutsListWithPagination();
                }

            }
        };
        recyclerViewWorkoutList.addOnScrollListener(paginationScrollListener);
    }

    @Override
    protected void onResume() {
        // The bottom-bar labels and the title are set again on every resume, which picks up a
        // language change made by the settings reply or elsewhere while paused.
        super.onResume();
        textViewWorkoutBottomTitle.setText(getString(R.string.workout));
        textViewGroupBottomTitle.setText(getString(R.string.groups));
        textViewSettingsBottomTitle.setText(getString(R.string.settings));
        setActionBarTitle(getString(R.string.workout), false);

        if (UTILS.isNetworkAvailable(this))
            callNotificationCountAPI();

        // Every resume starts from an empty list and a fresh adapter. Page one then comes from the
        // server when online (with a progress dialog), or from getWorkoutFirstPageFromLocalStore
        // when offline.
        listWorkoutDetails = new ArrayList<>();
        workoutSectionListAdapter = new WorkoutSectionListAdapter(WorkoutActivityNew.this, listWorkoutDetails);
        gridLayoutManager = new GridLayoutManager(WorkoutActivityNew.this, 1);
        recyclerViewWorkoutList.setLayoutManager(gridLayoutManager);
        workoutSectionListAdapter.setLayoutManager(gridLayoutManager);
        recyclerViewWorkoutList.setAdapter(workoutSectionListAdapter);

        if (UTILS.isNetworkAvailable(this))
            callGetWorkoutsList(true);
        else
            getWorkoutFirstPageFromLocalStore();

        setRecyclerViewPaginationListener();

        // The receiver listens only while resumed for the "com.mydata" action that sendData
        // broadcasts with message "done". A broadcast sent while paused is not seen here.
        IntentFilter myFilter = new IntentFilter("com.mydata");
        registerReceiver(mReceiver, myFilter);

        if (UTILS.isNetworkAvailable(this)) {
            // The version check runs when no update time is known, or when
            // getVersionUpdateInterval reports at least one full day since the last update. The
            // reply may then trigger callSetVersionAPI.
            if (Constant.last_update_time.equalsIgnoreCase("") || getVersionUpdateInterval(Constant.last_update_time))
                callGetVersionAPI();
        }
    }

    @Override
    protected void onPause() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // That exception is caught and logged so pause still completes.
        super.onPause();
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Clearing the list and page here means onResume always rebuilds from page one.
        listWorkoutDetails = new ArrayList<>();
        pageNumber = 1;
    }

    @Override
    protected void onDestroy() {
        // This unbinds through mContext, the application context used for bindService in onCreate;
        // the unbind is done before the superclass teardown.
        mContext.unbindService(mServiceConnection);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first (it sees every view click). Only the plus icon is
        // handled here, and it opens CreateNewSessionActivity.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.imageViewPlusCreateSession:
                intent = new Intent(this, CreateNewSessionActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt on every invalidateOptionsMenu. The watch item is shown only while
        // Constant.WATCH_COUNTER is above 0, which the service connection callback sets to 1 on
        // connect.
        getMenuInflater().inflate(R.menu.menu, menu);
        menuWatch = menu.findItem(R.id.watch);
        if (Constant.WATCH_COUNTER > 0)
            menuWatch.setVisible(true);
        else
            menuWatch.setVisible(false);

        menuNotification = menu.findItem(R.id.notification);
        menuNotification.setVisible(true);

        // The notification icon must be a LayerDrawable with an ic_badge layer, because the cast
        // and setBadgeCount both depend on that layer.
        LayerDrawable icon = (LayerDrawable) menuNotification.getIcon();
        setBadgeCount(this, icon, notificationCount);
        return true;
    }

    /**
     * An existing BadgeDrawable in the ic_badge layer is reused, otherwise a new one is created.
     * The count is passed as text, so 0 is passed as "0". mutate gives this icon its own drawable
     * state, so replacing the layer does not change other users of the same icon resource.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, int count) {
        BadgeDrawable badge;
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        badge.setCount(String.valueOf(count));
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returning true marks the watch and notification items as handled here; any other item
        // goes to the superclass.
        boolean z;

        switch (item.getItemId()) {
            case R.id.watch:
                OpenSyncWatchDatIntoLocalDialog();
                z = true;
                break;
            case R.id.notification:
                intent = new Intent(this, NotificationActivity.class);
                startActivity(intent);
                z = true;
                break;
            default:
                z = super.onOptionsItemSelected(item);
                break;
        }
        return z;
    }

    public void OpenSyncWatchDatIntoLocalDialog() {
        // The Yes button deletes the old Log file in WatchFiles and then asks the watch for data.
        // It sends "GIVE_FILE" through ConsumerService when Constant.IS_TIZEN is set and the
        // service is bound; otherwise it constructs SendFirstMessage. With the service path, the
        // reply comes back through getFileAction and ends in sendData.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(getString(R.string.message_sync_watch_data));
        alertDialogBuilder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        File file = new File(Environment.getExternalStorageDirectory() + "/MySoldarix/WatchFiles/Log");
                        if (file.exists())
                            file.delete();
                        // Constant.IS_TIZEN is true only after the service connection callback
                        // reports a connection. If the service is not bound yet, this branch sends
                        // nothing.
                        if (Constant.IS_TIZEN) {
                            if (mConsumerService != null)
                                mConsumerService.sendData("GIVE_FILE");
                        } else {
                            new SendFirstMessage(WorkoutActivityNew.this);
                        }


                    }
                });

        alertDialogBuilder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialogSyncWatchDatToLocal.dismiss();
                    }
                });
        dialogSyncWatchDatToLocal = alertDialogBuilder.create();
        dialogSyncWatchDatToLocal.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSyncWatchDatToLocal.show();
    }

    /**
     * Stores the target strongly in iconTargets and returns the same instance, so it can wrap the
     * argument of Picasso's into().
     */
    private Target keepIconTarget(Target target) {
        iconTargets.add(target);
        return target;
    }

    /*========================== API Call Start =====================================*/

    @Override
    public void callNotificationReadAPI(String notification_id) {
        // This request runs without a progress dialog. Its reply code is not handled in this
        // class's onTaskComplete beyond the superclass call.
        HashMap<String, String> params = new HashMap<>();
        params.put("push_notification_id", notification_id);
        VolleyRequestCommon.makeStringRequest(this, params, Constant.READ_NOTIFICATION_REQUEST_CODE, URLS.READ_UNREAD_NOTIFICATION_URL, false);

    }

    public void callCountryListAPI() {
        HashMap<String, String> params = new HashMap<>();
        // The language code is appended as a URL path segment, so Constant.language must already
        // be set, which onCreate does before calling this.
        VolleyRequestCommon.makeStringRequest(this, params, Constant.GET_COUNTRY_LIST_REQUEST_CODE, URLS.GET_COUNTRY_LIST_URL + "/" + Constant.language, false);
    }

    public void callLanguageAPI() {
        HashMap<String, String> params = new HashMap<>();
        VolleyRequestCommon.makeStringRequest(this, params, Constant.GET_LANGUAGE_REQUEST_CODE, URLS.GET_LANGUAGE_URL, false);
    }

    public void callGetBLEDeviceTypeAPI() {
        HashMap<String, String> params = new HashMap<>();
        VolleyRequestCommon.makeStringRequest(this, params, Constant.GET_BLE_DEVICE_TYPE_REQUEST_CODE, URLS.GET_BLE_DEVICE_TYPE_URL, false);
    }

    public void callActivityListAPI() {
        HashMap<String, String> params = new HashMap<>();
        VolleyRequestCommon.makeStringRequest(this, params, Constant.GET_ACTIVITY_LIST_REQUEST_CODE, URLS.GET_ACTIVITY_LIST_URL + "/" + Constant.language, false);
    }

    public void callGetDistanceAPI() {
        HashMap<String, String> params = new HashMap<>();
        // The reply is stored per user, which is why deleteFromDistance and getDistanceList are
        // both keyed by Constant.User_id.
        params.put("user_id", Constant.User_id);
        VolleyRequestCommon.makeStringRequest(this, params, Constant.GET_DISTANCE_BETWEEN_TRANSMITTERS_REQUEST_CODE, URLS.GET_DISTANCE_BETWEEN_TRANSMITTERS_URL, false);
    }

    public void callGetStartListAPI() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Constant.User_id);
        // start_list_id "0" with operation "get" is the request whose reply the GET_START_LIST
        // branch stores; it is not tied to one start list.
        params.put("start_list_id", "0");
        params.put("operation", "get");
        VolleyRequestCommon.makeStringRequest(this, params, Constant.GET_START_LIST_REQUEST_CODE, URLS.START_LIST_URL, false);
    }

    public void callSettingsAPI() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Constant.User_id);
        VolleyRequestCommon.makeStringRequest(this, params, Constant.GET_SETTINGS_REQUEST_CODE, URLS.GET_SETTINGS_URL, false);
    }

    public void callGetWorkoutsList(boolean isProgressShow) {
        // page_number and a current GMT timestamp in yyyy-MM-dd HH:mm:ss are sent. The reply code
        // routes the result to the branch that clears and reloads the local session cache, unlike
        // the pagination variant.
        SimpleDateFormat outputTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        outputTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Constant.User_id);
        params.put("page_number", "" + pageNumber);
        params.put("dateTime", outputTimeFormat.format(new Date()));
        VolleyRequestCommon.makeStringRequest(this, params, Constant.GET_WORKOUT_LIST_REQUEST_CODE, URLS.GET_SESSIONS_LIST_URL, isProgressShow);
    }

    /**
     * The parameters are the same as in callGetWorkoutsList, but the different request code sends
     * the reply to the branch that appends sessions without deleting cached rows. It always shows
     * a progress dialog.
     */
    public void callGetWorkoutsListWithPagination() {
        SimpleDateFormat outputTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        outputTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Constant.User_id);
        params.put("page_number", "" + pageNumber);
        params.put("dateTime", outputTimeFormat.format(new Date()));
        VolleyRequestCommon.makeStringRequest(this, params, Constant.GET_WORKOUT_WITH_PAGINATION_REQUEST_CODE, URLS.GET_SESSIONS_LIST_URL, true);
    }

    public void callNotificationCountAPI() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Constant.User_id);
        VolleyRequestCommon.makeStringRequest(this, params, Constant.GET_UNREAD_NOTIFICATION_COUNT_REQUEST_CODE, URLS.GET_UNREAD_NOTIFICATION_COUNT_URL, false);
    }

    public void callGetVersionAPI() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Constant.User_id);
        VolleyRequestCommon.makeStringRequest(this, params, Constant.GET_VERSION_REQUEST_CODE, URLS.GET_VERSION_URL, false);
    }

    public void callSetVersionAPI() {
        // Constant.last_update_time is set to the current GMT time before the request is sent, so
        // getVersionUpdateInterval measures from this moment even before the reply arrives.
        SimpleDateFormat outputTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        outputTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Constant.last_update_time = outputTimeFormat.format(new Date());

        // These two values form the reported version string "3.0(32)". The GET_VERSION reply
        // compares against the same two values, so a change here has to be made there as well.
        int versionCode = 32;
        String versionName = "3.0";

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Constant.User_id);
        params.put("android_version", versionName + "(" + versionCode + ")");
        params.put("android_last_update", outputTimeFormat.format(new Date()));
        VolleyRequestCommon.makeStringRequest(this, params, Constant.SET_VERSION_REQUEST_CODE, URLS.SET_VERSION_URL, false);
    }

    //count noOfAthletes
    private int countNoOfAthletes(ArrayList<String> array, ArrayList<WorkoutS3PathDetailsModel> pathArray) {
        // The ids are collected from two sources. Each chip entry contributes its text before the
        // first space, and each file path contributes the part of its third slash segment after
        // the first underscore, with ".txt" removed. Path ids already present are skipped, but
        // repeated chip entries are each counted. For example, entries "A1 x" and "B2 y" with path
        // "p/q/7_A1.txt" yield ids A1 and B2, so the count is 2.
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            ids.add(array.get(i).split(" ")[0].toString().trim());
        }
        for (int i = 0; i < pathArray.size(); i++) {
            // A path with fewer than three slash segments, or a third segment without an
            // underscore, throws ArrayIndexOutOfBoundsException here.
            if (!ids.contains(pathArray.get(i).getPath().split("/")[2].toString().split("_")[1].replace(".txt", "")))
                ids.add(pathArray.get(i).getPath().split("/")[2].toString().split("_")[1].replace(".txt", ""));
        }
        return ids.size();
    }

    /*====================== API Call End =====================*/

    @Override
    public void onTaskComplete(String response, int int_task_type) {
        // The superclass sees every reply first. Each branch below then requires a non-null
        // response and parses its JSON; JSONException is logged, and some branches also fall back
        // to the local store.
        super.onTaskComplete(response, int_task_type);
        if (int_task_type == Constant.GET_SETTINGS_REQUEST_CODE && response != null) {
            try {
                JSONObject jsonObjectResponse = new JSONObject(response);
                int status = jsonObjectResponse.getInt("status");
                String msg = jsonObjectResponse.getString("msg");
                if (status == 200) {
                    JSONArray data = jsonObjectResponse.getJSONArray("data");
                    if (data.length() > 0) {
                        // The user's settings rows are replaced only when the reply holds at least
                        // one row. For each row, time_format and fullScreenMode are copied to
                        // Constant, so the last row wins.
                        dbHelper.deleteSettingsById(Constant.User_id);
                        for (int i = 0; i < data.length(); i++) {
                            SettingsModel settingsModel;
                            JSONObject jsonObjectInner = data.getJSONObject(i);
                            settingsModel = new SettingsModel();
                            settingsModel.setSettig_id(!jsonObjectInner.isNull("settig_id") ? jsonObjectInner.getString("settig_id") : "");
                            settingsModel.setUser_id(!jsonObjectInner.isNull("user_id") ? jsonObjectInner.getString("user_id") : "");
                            settingsModel.setTime_format(!jsonObjectInner.isNull("time_format") ? jsonObjectInner.getString("time_format") : "");
                            settingsModel.setSpeed(!jsonObjectInner.isNull("speed") ? jsonObjectInner.getString("speed") : "");
                            settingsModel.setLanguage(!jsonObjectInner.isNull("language") ? jsonObjectInner.getString("language") : "");
                            settingsModel.setBLE_DEVICE_TYPE(!jsonObjectInner.isNull("BLE_DEVICE_TYPE") ? jsonObjectInner.getString("BLE_DEVICE_TYPE") : "");
                            settingsModel.setCreated_at(!jsonObjectInner.isNull("created_at") ? jsonObjectInner.getString("created_at") : "");
                            // A null full_screen_live defaults to "2" and a null news_letter to
                            // "no"; other null fields become empty strings.
                            settingsModel.setFull_screen_live(!jsonObjectInner.isNull("full_screen_live") ? jsonObjectInner.getString("full_screen_live") : "2");
                            settingsModel.setNews_letter(!jsonObjectInner.isNull("news_letter") ? jsonObjectInner.getString("news_letter") : "no");

                            Constant.time_format = !jsonObjectInner.isNull("time_format") ? jsonObjectInner.getString("time_format") : "";
                            Constant.fullScreenMode = !jsonObjectInner.isNull("full_screen_live") ? jsonObjectInner.getString("full_screen_live") : "2";

                            dbHelper.addSettingsData(settingsModel);
                        }
                        // The language is read back from the database instead of the reply, so it
                        // always matches the stored row for Constant.User_id.
                        Constant.language = dbHelper.getSettingsInfoByID(Constant.User_id).getLanguage();

                        // The new locale becomes the default and is applied to the base context's
                        // resources. The getString calls below then return text in that language
                        // right away.
                        Locale locale = new Locale(Constant.language);
                        Locale.setDefault(locale);
                        Configuration config = new Configuration();
                        config.locale = locale;
                        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

                        textViewWorkoutBottomTitle.setText(getString(R.string.workout));
                        textViewGroupBottomTitle.setText(getString(R.string.groups));
                        textViewSettingsBottomTitle.setText(getString(R.string.settings));
                        setActionBarTitle(getString(R.string.workout), false);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (int_task_type == Constant.GET_COUNTRY_LIST_REQUEST_CODE && response != null) {
            try {
                JSONObject jsonObjectResponse = new JSONObject(response);
                int status = jsonObjectResponse.getInt("status");
                String msg = jsonObjectResponse.getString("msg");
                if (status == 200) {
                    JSONArray jsonarray = jsonObjectResponse.getJSONArray("data");
                    Type listType = new TypeToken<ArrayList<CountryModel>>() {
                    }.getType();
                    ArrayList<CountryModel> listCountry = new GsonBuilder().create().fromJson(jsonarray.toString(), listType);

                    // The country table is wiped and refilled only when the reply list is
                    // non-empty, so an empty reply keeps the cached countries. Database errors
                    // during the refill are caught and ignored.
                    if (listCountry.size() > 0) {
                        try {
                            dbHelper.deleteFromCountryData();
                            for (int i = 0; i < listCountry.size(); i++)
                                dbHelper.addCountryData(listCountry.get(i));
                        } catch (Exception e) {
                        }
                    }

                    Log.e("CountryList", "" + listCountry.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (int_task_type == Constant.GET_LANGUAGE_REQUEST_CODE && response != null) {
            try {
                JSONObject jsonObjectResponse = new JSONObject(response);
                int status = jsonObjectResponse.getInt("status");
                String msg = jsonObjectResponse.getString("msg");
                if (status == 200) {
                    JSONArray jsonArray = jsonObjectResponse.getJSONArray("data");
                    Type listType = new TypeToken<ArrayList<LanguageModel>>() {
                    }.getType();
                    ArrayList<LanguageModel> listLanguage = new GsonBuilder().create().fromJson(jsonArray.toString(), listType);

                    // As with countries, an empty language list leaves the cached rows untouched.
                    if (listLanguage.size() > 0) {
                        dbHelper.deleteFromLanguageData();
                        for (int i = 0; i < listLanguage.size(); i++)
                            dbHelper.addLanguageData(listLanguage.get(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (int_task_type == Constant.GET_BLE_DEVICE_TYPE_REQUEST_CODE && response != null) {
            try {
                JSONObject jsonObjectResponse = new JSONObject(response);
                int status = jsonObjectResponse.getInt("status");
                String msg = jsonObjectResponse.getString("msg");
                if (status == 200) {
                    JSONArray jsonarray = jsonObjectResponse.getJSONArray("data");
                    Type listType = new TypeToken<ArrayList<DeviceTypeModel>>() {
                    }.getType();
                    ArrayList<DeviceTypeModel> deviceTypeList = new GsonBuilder().create().fromJson(jsonarray.toString(), listType);

                    if (deviceTypeList.size() > 0) {
                        dbHelper.deleteFromBLEDeviceData();
                        for (int i = 0; i < deviceTypeList.size(); i++)
                            dbHelper.addDeviceTypeData(deviceTypeList.get(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (int_task_type == Constant.GET_ACTIVITY_LIST_REQUEST_CODE && response != null) {
            try {
                JSONObject jsonObjectResponse = new JSONObject(response);
                // This branch compares status as a string equal to "200" rather than using getInt,
                // and it ignores msg.
                if (jsonObjectResponse.getString("status").equals("200")) {
                    JSONArray jsonarray = jsonObjectResponse.getJSONArray("data");
                    Type listType = new TypeToken<ArrayList<ActivityModel>>() {
                    }.getType();
                    ArrayList<ActivityModel> activityList = new GsonBuilder().create().fromJson(jsonarray.toString(), listType);

                    // Each activity icon URL is loaded once with Picasso. The callbacks only log,
                    // so the bitmaps are not used here. Every Target passes through keepIconTarget
                    // so it survives until Picasso calls back.
                    for (int i = 0; i < activityList.size(); i++) {
                        Picasso.get().load(activityList.get(i).getIcon()).into(keepIconTarget(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                Log.i("ImageLoad", "Success");
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                Log.i("ImageLoad", "Failed");

                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                Log.i("ImageLoad", "Prepare");

                            }
                        }));
                    }


                    // Activity rows are replaced only when the reply list is non-empty.
                    if (activityList.size() > 0) {
                        dbHelper.deleteFromActivityData();
                        for (int i = 0; i < activityList.size(); i++)
                            dbHelper.addActivityData(activityList.get(i));
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (int_task_type == Constant.GET_DISTANCE_BETWEEN_TRANSMITTERS_REQUEST_CODE && response != null) {
            try {
                JSONObject jsonObjectResponse = new JSONObject(response);
                int status = jsonObjectResponse.getInt("status");
                String msg = jsonObjectResponse.getString("msg");
                if (status == 200) {
                    JSONObject data = jsonObjectResponse.getJSONObject("data");
                    JSONArray distance_between_transmitter = data.getJSONArray("distance_between_transmitter");

                    Type listType = new TypeToken<ArrayList<DistanceModel>>() {
                    }.getType();

                    // An empty distance array leaves both listDistance and the database unchanged.
                    // A non-empty one replaces the in-memory list first and then the user's stored
                    // rows.
                    if (distance_between_transmitter.length() > 0) {
                        listDistance = new GsonBuilder().create().fromJson(distance_between_transmitter.toString(), listType);

                        if (listDistance.size() > 0) {
                            dbHelper.deleteFromDistance(Constant.User_id);
                            for (int i = 0; i < listDistance.size(); i++)
                                dbHelper.addDistanceData(listDistance.get(i));
                        }
                    }
                } else
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (int_task_type == Constant.GET_START_LIST_REQUEST_CODE && response != null) {
            try {
                JSONObject jsonObjectResponse = new JSONObject(response);
                int status = jsonObjectResponse.getInt("status");
                String msg = jsonObjectResponse.getString("msg");
                if (status == 200) {
                    JSONArray data = jsonObjectResponse.getJSONArray("data");
                    Type listType = new TypeToken<ArrayList<StartListModel>>() {
                    }.getType();
                    if (data.length() > 0) {
                        ArrayList<StartListModel> startList = new GsonBuilder().create().fromJson(data.toString(), listType);
                        if (startList.size() > 0) {
                            // All of the user's start lists are deleted before the loop, so
                            // isStartListAvailable is checked against what remains after that
                            // delete. Each parent that is not found is stored with parent_id 0,
                            // and its inner rows are stored with parent_id set to the parent's
                            // start_list_id.
                            dbHelper.deleteFromStartList(Constant.User_id);
                            for (int i = 0; i < startList.size(); i++) {
                                // start_list_id has to be an integer string; a non-numeric id
                                // throws NumberFormatException, which this branch does not catch.
                                if (!dbHelper.isStartListAvailable(Integer.parseInt(startList.get(i).getStart_list_id()))) {
                                    dbHelper.deleteInnerList(Integer.parseInt(startList.get(i).getStart_list_id()));

                                    StartListModel startListModel = new StartListModel();
                                    startListModel.setStart_list_id(startList.get(i).getStart_list_id());
                                    startListModel.setParent_id(0);
                                    startListModel.setStart_id(startList.get(i).getStart_id());
                                    startListModel.setInitial(startList.get(i).getInitial());
                                    startListModel.setUser_id(startList.get(i).getUser_id());
                                    startListModel.setCreated_at(startList.get(i).getCreated_at());
                                    dbHelper.addStartList(startListModel);

                                    for (int j = 0; j < startList.get(i).getList().size(); j++) {
                                        StartListModel startListModelInner = new StartListModel();
                                        startListModelInner.setStart_list_id(startList.get(i).getList().get(j).getStart_list_id());
                                        startListModelInner.setParent_id(Integer.parseInt(startList.get(i).getStart_list_id()));
                                        startListModelInner.setStart_id(startList.get(i).getList().get(j).getStart_id());
                                        startListModelInner.setInitial(startList.get(i).getList().get(j).getInitial());
                                        startListModelInner.setUser_id(startList.get(i).getList().get(j).getUser_id());
                                        startListModelInner.setCreated_at(startList.get(i).getList().get(j).getCreated_at());
                                        dbHelper.addStartList(startListModelInner);
                                    }
                                }
                            }
                        }

                        // The in-memory listStartList is rebuilt on every outcome (success, empty
                        // data, non-200 and JSON error), so it always reflects the database after
                        // this reply.
                        getStartListFromLocal();
                    } else {
                        getStartListFromLocal();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    getStartListFromLocal();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                getStartListFromLocal();
            }
        } else if (int_task_type == Constant.GET_UNREAD_NOTIFICATION_COUNT_REQUEST_CODE && response != null) {
            try {
                JSONObject jsonObjectResponse = new JSONObject(response);
                int status = jsonObjectResponse.getInt("status");
                String msg = jsonObjectResponse.getString("msg");
                if (status == 200) {
                    JSONArray data = jsonObjectResponse.getJSONArray("data");
                    // Only the first element of data is read, and its "unread" string must parse
                    // as an integer.
                    JSONObject jsonObjectInner = data.getJSONObject(0);
                    notificationCount = Integer.parseInt(jsonObjectInner.getString("unread"));

                    // Rebuilding the menu runs onCreateOptionsMenu, which draws the new
                    // notificationCount on the badge.
                    invalidateOptionsMenu();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (int_task_type == Constant.GET_WORKOUT_LIST_REQUEST_CODE && response != null) {
            try {
                JSONObject jsonObjectResponse = new JSONObject(response);
                int status = jsonObjectResponse.getInt("status");
                String msg = jsonObjectResponse.getString("msg");

                // optString returns "" for a missing totalCount, and parseInt then throws, so a
                // missing or non-numeric count becomes 0. This is set before the status check, so
                // a JSON error on the first line leaves the previous value in place.
                try {
                    totalWorkoutCount = Integer.parseInt(jsonObjectResponse.optString("totalCount"));
                } catch (Exception e) {
                    totalWorkoutCount = 0;
                }

                if (status == 200) {
                    JSONArray jsonArrayData = jsonObjectResponse.getJSONArray("data");
                    Type listType = new TypeToken<ArrayList<WorkoutChildModel>>() {
                    }.getType();
                    if (jsonArrayData.length() > 0) {
                        recyclerViewWorkoutList.setVisibility(View.VISIBLE);
                        textViewNoSession.setVisibility(View.GONE);

                        ArrayList<WorkoutChildModel> listChildData = new GsonBuilder().create().fromJson(jsonArrayData.toString(), listType);

                        // Delete previous fetch data
                        dbHelper.deleteSessionInLocal(Constant.User_id);
                        // Cached sessions and server-sourced runs for this user are cleared before
                        // page one is stored, so the rebuild below shows page one plus whatever
                        // deleteSessionInLocal kept.
                        dbHelper.deleteFromRunListByUserIdOfServer(Constant.User_id);

                        for (int i = 0; i < listChildData.size(); i++) {
                            // A session already in the database is not inserted again, but its
                            // runs are still added in the loop below.
                            if (!dbHelper.isSessionAvailable(Integer.parseInt(listChildData.get(i).getSession_id()))) {
                                LocalSessionModel localSessionModel = new LocalSessionModel();
                                localSessionModel.setSession_id(Integer.parseInt(listChildData.get(i).getSession_id()));
                                localSessionModel.setSession_name(listChildData.get(i).getSession_name());
                                // Sessions with owner "received" are stored under the current
                                // user's id; all other sessions keep the user_id sent by the
                                // server.
                                if (listChildData.get(i).getSession_owner().equalsIgnoreCase("received"))
                                    localSessionModel.setUser_id(Constant.User_id);
                                else {
                                    localSessionModel.setUser_id(listChildData.get(i).getUser_id());
                                }
                                localSessionModel.setUsername(listChildData.get(i).getUsername());
                                localSessionModel.setImei(listChildData.get(i).getImei());
                                localSessionModel.setSport_id(listChildData.get(i).getSport_id());
                                localSessionModel.setSport_name(listChildData.get(i).getSport_name());
                                localSessionModel.setSport_icon(listChildData.get(i).getSport_icon());
                                // The athlete count is computed from the chip list and path list
                                // before those lists are flattened to strings for storage. The
                                // local-store rebuild recomputes it from the stored strings.
                                localSessionModel.setNo_athletes(String.valueOf(countNoOfAthletes(listChildData.get(i).getExistChipIdInitial(), listChildData.get(i).getSession_s3_path())));//Count no of Athletes
                                localSessionModel.setDate(listChildData.get(i).getDate());
                                localSessionModel.setTime(listChildData.get(i).getTime());
                                localSessionModel.setIs_session_open(listChildData.get(i).getIs_session_open());
                                localSessionModel.setDescription(listChildData.get(i).getDescription());
                                if (listChildData.get(i).getStartlist_id() != null)
                                    localSessionModel.setStartlist_id(listChildData.get(i).getStartlist_id().getStart_list_id());
                                if (listChildData.get(i).getDistance_id() != null)
                                    localSessionModel.setDistance_id(listChildData.get(i).getDistance_id().getId());
                                localSessionModel.setFrame_count(listChildData.get(i).getFrame_count());
                                // The watch flag is stored as 1 only for the string "true" (any
                                // case); every other value, including "false", is stored as 0.
                                if (listChildData.get(i).getIswatch().equalsIgnoreCase("true"))
                                    localSessionModel.setIs_Watch_Session(1);
                                else
                                    localSessionModel.setIs_Watch_Session(0);
                                // Rows from the server are stored with Is_Local 0, which the
                                // rebuild turns into setLocal(false).
                                localSessionModel.setIs_Local(0);
                                localSessionModel.setIsOldUser(listChildData.get(i).getIsOldUser());
                                localSessionModel.setExitChipIdInitial(convertArrayListToString(listChildData.get(i).getExistChipIdInitial()));
                                localSessionModel.setIsLive(listChildData.get(i).getIsLive());
                                localSessionModel.setBLE_DEVICE_TYPE(listChildData.get(i).getBLE_DEVICE_TYPE());
                                localSessionModel.setSession_owner(listChildData.get(i).getSession_owner());
                                localSessionModel.setDownload_path(convertPathListToString(listChildData.get(i).getSession_s3_path()));
                                dbHelper.addNewSession(localSessionModel);
                            }

                            if (listChildData.get(i).getRun().size() > 0) {
                                for (int j = 0; j < listChildData.get(i).getRun().size(); j++) {
                                    RunModel runModel = new RunModel();
                                    runModel.setRunSession_id(listChildData.get(i).getRun().get(j).getRunSession_id());
                                    runModel.setName(listChildData.get(i).getRun().get(j).getName());
                                    runModel.setSession_id(listChildData.get(i).getRun().get(j).getSession_id());
                                    runModel.setUser_id(listChildData.get(i).getRun().get(j).getUser_id());
                                    runModel.setIsActive(listChildData.get(i).getRun().get(j).getIsActive());
                                    runModel.setCreated_at(listChildData.get(i).getRun().get(j).getCreated_at());
                                    dbHelper.addRunList(runModel);
                                }
                            }

                        }

                        // The screen is always redrawn from the database rather than from the
                        // reply, so server sessions and locally cached ones are grouped and sorted
                        // together.
                        getWorkoutDataFromLocalStore();
                    } else {
                        // With no sessions on the server, the empty message is shown and the
                        // user's server-sourced sessions and runs are removed. The local rebuild
                        // may still show the list again if local rows remain, because it sets
                        // visibility itself.
                        recyclerViewWorkoutList.setVisibility(View.GONE);
                        textViewNoSession.setVisibility(View.VISIBLE);
                        textViewNoSession.setText(getString(R.string.no_training_session));

                        dbHelper.deleteSessionOfServer(Constant.User_id);
                        dbHelper.deleteFromRunListByUserIdOfServer(Constant.User_id);

                        getWorkoutDataFromLocalStore();
                    }
                } else {
                    // A non-200 reply keeps the cache and shows it through
                    // getWorkoutFirstPageFromLocalStore.
                    getWorkoutFirstPageFromLocalStore();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On a JSON error, the user's local sessions are cleared and the empty message is
                // shown when no total count is known. Otherwise the cached first page is shown.
                if (totalWorkoutCount <= 0) {
                    dbHelper.deleteSessionInLocal(Constant.User_id);

                    recyclerViewWorkoutList.setVisibility(View.GONE);
                    textViewNoSession.setVisibility(View.VISIBLE);
                    textViewNoSession.setText(getString(R.string.no_training_session));
                    getWorkoutDataFromLocalStore();
                } else {
                    getWorkoutFirstPageFromLocalStore();
                }
            }
        } else if (int_task_type == Constant.GET_WORKOUT_WITH_PAGINATION_REQUEST_CODE && response != null) {
            try {
                JSONObject jsonObjectResponse = new JSONObject(response);
                int status = jsonObjectResponse.getInt("status");
                String msg = jsonObjectResponse.getString("msg");
                if (status == 200) {
                    JSONArray jsonArrayData = jsonObjectResponse.getJSONArray("data");
                    Type listType = new TypeToken<ArrayList<WorkoutChildModel>>() {
                    }.getType();
                    // temp_list receives only the month headers created by this page. Sessions
                    // whose month header already exists are added to that header inside
                    // isMonthAvailable instead of being sent to the adapter again.
                    ArrayList<WorkoutHeaderModel> temp_list = new ArrayList<>();
                    if (jsonArrayData.length() > 0) {
                        recyclerViewWorkoutList.setVisibility(View.VISIBLE);
                        textViewNoSession.setVisibility(View.GONE);

                        ArrayList<WorkoutChildModel> listChildData = new GsonBuilder().create().fromJson(jsonArrayData.toString(), listType);

                        // Pagination rows are added to the database without deleting earlier
                        // pages. Sessions already stored are skipped, but their runs are still
                        // added.
                        for (int i = 0; i < listChildData.size(); i++) {
                            if (!dbHelper.isSessionAvailable(Integer.parseInt(listChildData.get(i).getSession_id()))) {
                                LocalSessionModel localSessionModel = new LocalSessionModel();
                                localSessionModel.setSession_id(Integer.parseInt(listChildData.get(i).getSession_id()));
                                localSessionModel.setSession_name(listChildData.get(i).getSession_name());
                                if (listChildData.get(i).getSession_owner().equalsIgnoreCase("received"))
                                    localSessionModel.setUser_id(Constant.User_id);
                                else {
                                    localSessionModel.setUser_id(listChildData.get(i).getUser_id());
                                }
                                localSessionModel.setUsername(listChildData.get(i).getUsername());
                                localSessionModel.setImei(listChildData.get(i).getImei());
                                localSessionModel.setSport_id(listChildData.get(i).getSport_id());
                                localSessionModel.setSport_name(listChildData.get(i).getSport_name());
                                localSessionModel.setSport_icon(listChildData.get(i).getSport_icon());
                                localSessionModel.setNo_athletes(String.valueOf(countNoOfAthletes(listChildData.get(i).getExistChipIdInitial(), listChildData.get(i).getSession_s3_path())));//Count no of Athletes
                                localSessionModel.setDate(listChildData.get(i).getDate());
                                localSessionModel.setTime(listChildData.get(i).getTime());
                                localSessionModel.setIs_session_open(listChildData.get(i).getIs_session_open());
                                localSessionModel.setDescription(listChildData.get(i).getDescription());
                                if (listChildData.get(i).getStartlist_id() != null)
                                    localSessionModel.setStartlist_id(listChildData.get(i).getStartlist_id().getStart_list_id());
                                if (listChildData.get(i).getDistance_id() != null)
                                    localSessionModel.setDistance_id(listChildData.get(i).getDistance_id().getId());
                                localSessionModel.setFrame_count(listChildData.get(i).getFrame_count());
                                if (listChildData.get(i).getIswatch().equalsIgnoreCase("true"))
                                    localSessionModel.setIs_Watch_Session(1);
                                else
                                    localSessionModel.setIs_Watch_Session(0);
                                localSessionModel.setIs_Local(0);
                                localSessionModel.setIsOldUser(listChildData.get(i).getIsOldUser());
                                localSessionModel.setExitChipIdInitial(convertArrayListToString(listChildData.get(i).getExistChipIdInitial()));
                                localSessionModel.setIsLive(listChildData.get(i).getIsLive());
                                localSessionModel.setBLE_DEVICE_TYPE(listChildData.get(i).getBLE_DEVICE_TYPE());
                                localSessionModel.setSession_owner(listChildData.get(i).getSession_owner());
                                localSessionModel.setDownload_path(convertPathListToString(listChildData.get(i).getSession_s3_path()));
                                dbHelper.addNewSession(localSessionModel);
                            }

                            if (listChildData.get(i).getRun().size() > 0) {
                                for (int j = 0; j < listChildData.get(i).getRun().size(); j++) {
                                    RunModel runModel = new RunModel();
                                    runModel.setRunSession_id(listChildData.get(i).getRun().get(j).getRunSession_id());
                                    runModel.setName(listChildData.get(i).getRun().get(j).getName());
                                    runModel.setSession_id(listChildData.get(i).getRun().get(j).getSession_id());
                                    runModel.setUser_id(listChildData.get(i).getRun().get(j).getUser_id());
                                    runModel.setIsActive(listChildData.get(i).getRun().get(j).getIsActive());
                                    runModel.setCreated_at(listChildData.get(i).getRun().get(j).getCreated_at());
                                    dbHelper.addRunList(runModel);
                                }
                            }
                        }

                        // Each session either joins an existing month header or starts a new one.
                        // New headers go both into listWorkoutDetails and into temp_list.
                        for (int i = 0; i < listChildData.size(); i++) {
                            if (!isMonthAvailable(listChildData.get(i))) {
                                WorkoutHeaderModel workoutHeaderModel = new WorkoutHeaderModel();
                                workoutHeaderModel.setLive(convertDateIntoMonthYear(listChildData.get(i).getDate()));
                                workoutHeaderModel.getData().add(listChildData.get(i));
                                temp_list.add(workoutHeaderModel);
                                listWorkoutDetails.add(workoutHeaderModel);
                            }
                        }

                        // Only the new headers are passed to the adapter; an empty temp_list is
                        // still passed when every session joined an existing month.
                        workoutSectionListAdapter.addValue(temp_list);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (int_task_type == Constant.SYNC_SINGLE_SESSION_TO_SERVER_REQUEST_CODE && response != null) {
            try {
                JSONObject jsonObjectResponse = new JSONObject(response);
                int status = jsonObjectResponse.getInt("status");
                String msg = jsonObjectResponse.getString("msg");
                if (status == 200) {
                    // Only the first data element is read, and its session_id is the server id of
                    // the synced session.
                    JSONObject jsonObjectData = jsonObjectResponse.getJSONArray("data").getJSONObject(0);
                    String Session_id = jsonObjectData.getString("session_id");

                    boolean isFileUpload = false;

                    // For FxSwim sessions, the local data folder is first renamed from the local
                    // id to the server id. Every file in it is then uploaded under that server id.
                    if (isFxSwimSessionToSync) {
                        if (isLocalSession) {
                            // The folder is named after the local id SyncSessionIntoLocal, and
                            // only local sessions have their folder renamed.
                            File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + SyncSessionIntoLocal);
                            if (dir.exists()) {
                                File[] file_array = dir.listFiles();
                                if (file_array != null && file_array.length > 0) {
                                    for (int i = 0; i < file_array.length; i++) {
                                        if (file_array[i].isFile()) {
                                            File oldFile = new File(dir.getPath(), File.separator + file_array[i].getName());
                                            // The new name keeps only the text between the first
                                            // and second underscore of the old name. For example,
                                            // "12_A1.txt" with server id 55 becomes "55_A1.txt".
                                            File newFile = new File(dir.getPath(), File.separator + Session_id + "_" + file_array[i].getName().split("_")[1]);
                                            oldFile.renameTo(newFile);
                                        }
                                    }

                                    // The folder itself is renamed only when it contains at least
                                    // one entry; an empty folder keeps the local id.
                                    File newDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + Session_id);
                                    dir.renameTo(newDir);
                                }
                            }
                        }

                        // One UploadFileOnS3 task is started per file, but only while a network is
                        // available. isFileUpload records that at least one upload started, and
                        // that sets the reload delay.
                        File folder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + File.separator + "FxSwimData" + File.separator + Session_id);
                        if (folder.exists()) {
                            File[] files_list = folder.listFiles();
                            if (files_list != null && files_list.length > 0) {
                                for (int i = 0; i < files_list.length; i++) {
                                    if (UTILS.isNetworkAvailable(this)) {
                                        isFileUpload = true;
                                        UploadFileOnS3 uploadFileOnS3 = new UploadFileOnS3(this, files_list[i], files_list[i].getName(), Session_id);
                                        uploadFileOnS3.execute();
                                    }
                                }
                            }
                        }
                    }

                    // Runs and frame data stored under the local id are deleted. A local-only
                    // session row is then deleted, while a server session row is updated with
                    // updateIsLocalInSession. SyncSessionIntoLocal is reset afterwards.
                    dbHelper.deleteRunOfSessionIsLocal(String.valueOf(SyncSessionIntoLocal));
                    dbHelper.deleteFromFrameDataBySessionId(SyncSessionIntoLocal);
                    if (isLocalSession)
                        dbHelper.deleteFromSessionDataById(SyncSessionIntoLocal);
                    else
                        dbHelper.updateIsLocalInSession(SyncSessionIntoLocal);
                    SyncSessionIntoLocal = 0;


                    // When the session used a start list that exists only locally, the local copy
                    // is replaced by startlist_data[0] from the reply. Its inner rows get
                    // parent_id set to the server's start_list_id.
                    if (!session_start_list_id.equalsIgnoreCase("") && !session_start_list_id.equalsIgnoreCase("0")) {
                        if (dbHelper.checkLocalStartList(Integer.parseInt(session_start_list_id)) == 1) {//Start List is local
                            // This reads startlist_data only when checkLocalStartList returns 1; a
                            // reply without that array makes getJSONArray throw, which the catch
                            // below shows as a toast.
                            JSONObject jsonObjectStartList = jsonObjectResponse.getJSONArray("data").getJSONObject(0).getJSONArray("startlist_data").getJSONObject(0);
                            Type listType = new TypeToken<StartListModel>() {
                            }.getType();
                            StartListModel startListModelResponse = new GsonBuilder().create().fromJson(jsonObjectStartList.toString(), listType);


                            dbHelper.deleteParticularStartList(Integer.parseInt(session_start_list_id));
                            dbHelper.deleteInnerList(Integer.parseInt(session_start_list_id));

                            StartListModel startListModel = new StartListModel();
                            startListModel.setStart_list_id(startListModelResponse.getStart_list_id());
                            startListModel.setParent_id(0);
                            startListModel.setStart_id(startListModelResponse.getStart_id());
                            startListModel.setInitial(startListModelResponse.getInitial());
                            startListModel.setUser_id(startListModelResponse.getUser_id());
                            startListModel.setCreated_at(startListModelResponse.getCreated_at());
                            dbHelper.addStartList(startListModel);

                            for (int j = 0; j < startListModelResponse.getList().size(); j++) {
                                StartListModel startListModelInner = new StartListModel();
                                startListModelInner.setStart_list_id(startListModelResponse.getList().get(j).getStart_list_id());
                                startListModelInner.setParent_id(Integer.parseInt(startListModelResponse.getStart_list_id()));
                                startListModelInner.setStart_id(startListModelResponse.getList().get(j).getStart_id());
                                startListModelInner.setInitial(startListModelResponse.getList().get(j).getInitial());
                                startListModelInner.setUser_id(startListModelResponse.getList().get(j).getUser_id());
                                startListModelInner.setCreated_at(startListModelResponse.getList().get(j).getCreated_at());
                                dbHelper.addStartList(startListModelInner);
                            }
                        }
                    }

                    // The list is rebuilt from page one after a 2000 ms delay when at least one
                    // file upload was started, otherwise with no delay. The existing layout
                    // manager is kept.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listWorkoutDetails = new ArrayList<>();
                            pageNumber = 1;
                            workoutSectionListAdapter = new WorkoutSectionListAdapter(WorkoutActivityNew.this, listWorkoutDetails);
                            recyclerViewWorkoutList.setAdapter(workoutSectionListAdapter);
                            callGetWorkoutsList(true);
                        }
                    }, (isFxSwimSessionToSync && isFileUpload) ? 2000 : 0);

                } else if (status == 409) {

                    // Status 409 runs the same local cleanup as success and reloads at once,
                    // without the folder rename, uploads or start-list replacement.
                    dbHelper.deleteRunOfSessionIsLocal(String.valueOf(SyncSessionIntoLocal));
                    dbHelper.deleteFromFrameDataBySessionId(SyncSessionIntoLocal);
                    if (isLocalSession)
                        dbHelper.deleteFromSessionDataById(SyncSessionIntoLocal);
                    else
                        dbHelper.updateIsLocalInSession(SyncSessionIntoLocal);
                    SyncSessionIntoLocal = 0;

                    listWorkoutDetails = new ArrayList<>();
                    pageNumber = 1;
                    workoutSectionListAdapter = new WorkoutSectionListAdapter(WorkoutActivityNew.this, listWorkoutDetails);
                    recyclerViewWorkoutList.setAdapter(workoutSectionListAdapter);
                    callGetWorkoutsList(true);
                } else {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else if (int_task_type == Constant.GET_VERSION_REQUEST_CODE && response != null) {
            try {
                JSONObject jsonObjectResponse = new JSONObject(response);
                int status = jsonObjectResponse.getInt("status");
                String msg = jsonObjectResponse.getString("msg");
                if (status == 200) {
                    JSONObject data = jsonObjectResponse.getJSONObject("data");
                    String savedVersion = "";

                    // A null android_version is treated as empty, and that always triggers
                    // callSetVersionAPI below.
                    savedVersion = !data.isNull("android_version") ? data.getString("android_version") : "";


                    // These must match the values in callSetVersionAPI, because the saved string
                    // is compared with versionName + "(" + versionCode + ")", i.e. "3.0(32)".
                    int versionCode = 32;
                    String versionName = "3.0";

                    if (UTILS.isNetworkAvailable(this)) {
                        if (savedVersion.equalsIgnoreCase("") || !savedVersion.equalsIgnoreCase(versionName + "(" + versionCode + ")"))
                            callSetVersionAPI();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (int_task_type == Constant.SET_VERSION_REQUEST_CODE && response != null) {
            try {
                JSONObject jsonObjectResponse = new JSONObject(response);
                int status = jsonObjectResponse.getInt("status");
                String msg = jsonObjectResponse.getString("msg");
                if (status == 200) {
                    // On a 200 reply the preference store is updated through storeUpdateTimePrefs;
                    // any other status leaves it as it was.
                    mPrefs.storeUpdateTimePrefs();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parent rows for the user are loaded and each gets its inner rows, looked up by the parent's
     * start_list_id parsed as an integer. A non-numeric id throws NumberFormatException.
     */
    public void getStartListFromLocal() {
        listStartList = dbHelper.getParentStartList(Constant.User_id);
        for (int i = 0; i < listStartList.size(); i++) {
            listStartList.get(i).setList(dbHelper.getInnerStartList(Integer.parseInt(listStartList.get(i).getStart_list_id())));
        }
    }

    /**
     * Returns true when the previous time is empty or at least one full day has passed since it,
     * and false otherwise. It also returns false when either string fails to parse.
     */
    public boolean getVersionUpdateInterval(String previousDateTime) {
        boolean isSetNewVersion = false;
        try {
            if (!previousDateTime.equalsIgnoreCase("")) {
                SimpleDateFormat newDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                newDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

                // Now is formatted in GMT and then parsed with a zone-less format, the same form
                // in which callSetVersionAPI stored the previous time. Both values therefore
                // differ by the real elapsed time.
                SimpleDateFormat oldDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                String dateString = newDateFormat.format(new Date());


                Date newDate = oldDateFormat.parse(dateString);


                Date oldDate = oldDateFormat.parse(previousDateTime);

                long difference = newDate.getTime() - oldDate.getTime();

                long seconds = difference / 1000;
                long minutes = seconds / 60;
                long hours = minutes / 60;
                long days = hours / 24;
                // For example, a difference of 90,000,000 ms gives 90,000 s, 1,500 min and 25 h,
                // which is 1 day, so the result is true. A difference of 23 hours gives 0 days and
                // 23 hours, which is false.
                if (days != 0 && days >= 1)
                    isSetNewVersion = true;
                else if (hours != 0 && hours > 24)
                    isSetNewVersion = true;
                else
                    isSetNewVersion = false;
            } else {
                isSetNewVersion = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isSetNewVersion;
    }

    /**
     * Rebuilds the whole list from the user's cached sessions. Each row becomes a
     * WorkoutChildModel, sessions are grouped into month headers through isMonthAvailable, headers
     * are sorted newest first, and the result goes to the adapter. The pull-to-refresh spinner is
     * stopped at the end.
     */
    public void getWorkoutDataFromLocalStore() {
        listWorkoutDetails = new ArrayList<>();
        ArrayList<WorkoutHeaderModel> temp_list = new ArrayList<>();
        ArrayList<LocalSessionModel> listLocalSession = dbHelper.getAllSessionData(Constant.User_id);
        ArrayList<WorkoutChildModel> listChildData = new ArrayList<>();
        for (int i = 0; i < listLocalSession.size(); i++) {
            WorkoutChildModel workoutChildModel = new WorkoutChildModel();
            workoutChildModel.setSession_id(String.valueOf(listLocalSession.get(i).getSession_id()));
            workoutChildModel.setSession_name(listLocalSession.get(i).getSession_name());
            workoutChildModel.setUser_id(listLocalSession.get(i).getUser_id());
            workoutChildModel.setUsername(listLocalSession.get(i).getUsername());
            workoutChildModel.setImei(listLocalSession.get(i).getImei());
            workoutChildModel.setSport_id(listLocalSession.get(i).getSport_id());
            // The sport name comes from the local activity table and not from the stored session
            // row, so it follows the latest activity-list reply.
            workoutChildModel.setSport_name(dbHelper.getActivityNameFromId(listLocalSession.get(i).getSport_id()));
            workoutChildModel.setSport_icon(listLocalSession.get(i).getSport_icon());
            // The athlete count is recomputed from the stored chip and path strings, with the same
            // rules as countNoOfAthletes.
            workoutChildModel.setNo_athletes(String.valueOf(countNoOfAthletes(convertStringToArrayList(listLocalSession.get(i).getExitChipIdInitial()), convertStringToPathList(listLocalSession.get(i).getDownload_path()))));//Count no of Athletes
            workoutChildModel.setDate(listLocalSession.get(i).getDate());
            workoutChildModel.setTime(listLocalSession.get(i).getTime());
            workoutChildModel.setIs_session_open(listLocalSession.get(i).getIs_session_open());
            workoutChildModel.setDescription(listLocalSession.get(i).getDescription());
            // Each start list in listStartList whose id matches is set, so with duplicate ids the
            // last match wins. The same applies to distances below.
            if (listStartList.size() > 0) {
                for (int j = 0; j < listStartList.size(); j++) {
                    if (listLocalSession.get(i).getStartlist_id().equalsIgnoreCase(listStartList.get(j).getStart_list_id()))
                        workoutChildModel.setStartlist_id(listStartList.get(j));
                }
            }
            if (listDistance.size() > 0) {
                for (int j = 0; j < listDistance.size(); j++) {
                    if (listLocalSession.get(i).getDistance_id().equalsIgnoreCase(listDistance.get(j).getId()))
                        workoutChildModel.setDistance_id(listDistance.get(j));
                }
            }
            workoutChildModel.setFrame_count(listLocalSession.get(i).getFrame_count());
            if (listLocalSession.get(i).getIs_Watch_Session() == 1)
                workoutChildModel.setIswatch("true");
            else
                workoutChildModel.setIswatch("false");
            // Is_Local and Is_session_Local are separate stored flags; each maps only the value 1
            // to true.
            if (listLocalSession.get(i).getIs_Local() == 1)
                workoutChildModel.setLocal(true);
            else
                workoutChildModel.setLocal(false);

            if (listLocalSession.get(i).getIs_session_Local() == 1)
                workoutChildModel.setSessionLocal(true);
            else
                workoutChildModel.setSessionLocal(false);

            workoutChildModel.setIsOldUser(listLocalSession.get(i).getIsOldUser());
            workoutChildModel.setExistChipIdInitial(convertStringToArrayList(listLocalSession.get(i).getExitChipIdInitial()));
            workoutChildModel.setIsLive(listLocalSession.get(i).getIsLive());
            workoutChildModel.setBLE_DEVICE_TYPE(listLocalSession.get(i).getBLE_DEVICE_TYPE());
            workoutChildModel.setSession_owner(listLocalSession.get(i).getSession_owner());
            workoutChildModel.setSession_s3_path(convertStringToPathList(listLocalSession.get(i).getDownload_path()));

            listChildData.add(workoutChildModel);
        }

        // isMonthAvailable has to be called before a header is created. It adds the session to an
        // existing header for the same month, so a new header is made only for a month not yet
        // present.
        for (int i = 0; i < listChildData.size(); i++) {
            if (!isMonthAvailable(listChildData.get(i))) {
                WorkoutHeaderModel workoutHeaderModel = new WorkoutHeaderModel();
                workoutHeaderModel.setLive(convertDateIntoMonthYear(listChildData.get(i).getDate()));
                workoutHeaderModel.getData().add(listChildData.get(i));
                listWorkoutDetails.add(workoutHeaderModel);
            }
        }

        // Headers are parsed as MMMM-yyyy in Constant.language and ordered newest first; for
        // example, April of a year comes before March of that year. If a label fails to parse, the
        // two labels are compared as strings in reverse order.
        Collections.sort(listWorkoutDetails, new Comparator<WorkoutHeaderModel>() {
            @Override
            public int compare(WorkoutHeaderModel workoutHeaderModel, WorkoutHeaderModel workoutHeaderModelNew) {
                int compareResult = 0;
                SimpleDateFormat format = new SimpleDateFormat("MMMM-yyyy", new Locale(Constant.language));
                try {
                    Date firstDate = format.parse(workoutHeaderModel.getLive());
                    Date secondDate = format.parse(workoutHeaderModelNew.getLive());
                    compareResult = secondDate.compareTo(firstDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    compareResult = workoutHeaderModelNew.getLive().compareTo(workoutHeaderModel.getLive());
                }
                return compareResult;
            }
        });

        // Visibility depends only on whether any header was built, so local-only sessions can show
        // the list even after a server reply said there are none.
        if (listWorkoutDetails.size() > 0) {
            workoutSectionListAdapter.addValue(listWorkoutDetails);
            recyclerViewWorkoutList.setVisibility(View.VISIBLE);
            textViewNoSession.setVisibility(View.GONE);
        } else {
            recyclerViewWorkoutList.setVisibility(View.GONE);
            textViewNoSession.setVisibility(View.VISIBLE);
        }

        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Same rebuild as getWorkoutDataFromLocalStore. It runs only when
     * dbHelper.deleteAfterTwentySession returns true for the user; otherwise the current list is
     * left as it is and only the spinner is stopped.
     */
    public void getWorkoutFirstPageFromLocalStore() {
        if (dbHelper.deleteAfterTwentySession(Constant.User_id)) {
            listWorkoutDetails = new ArrayList<>();
            ArrayList<WorkoutHeaderModel> temp_list = new ArrayList<>();
            ArrayList<LocalSessionModel> listLocalSession = dbHelper.getAllSessionData(Constant.User_id);
            ArrayList<WorkoutChildModel> listChildData = new ArrayList<>();
            for (int i = 0; i < listLocalSession.size(); i++) {
                WorkoutChildModel workoutChildModel = new WorkoutChildModel();
                workoutChildModel.setSession_id(String.valueOf(listLocalSession.get(i).getSession_id()));
                workoutChildModel.setSession_name(listLocalSession.get(i).getSession_name());
                workoutChildModel.setUser_id(listLocalSession.get(i).getUser_id());
                workoutChildModel.setUsername(listLocalSession.get(i).getUsername());
                workoutChildModel.setImei(listLocalSession.get(i).getImei());
                workoutChildModel.setSport_id(listLocalSession.get(i).getSport_id());
                workoutChildModel.setSport_name(dbHelper.getActivityNameFromId(listLocalSession.get(i).getSport_id()));
                workoutChildModel.setSport_icon(listLocalSession.get(i).getSport_icon());
                workoutChildModel.setNo_athletes(String.valueOf(countNoOfAthletes(convertStringToArrayList(listLocalSession.get(i).getExitChipIdInitial()), convertStringToPathList(listLocalSession.get(i).getDownload_path()))));//Count no of Athletes
                workoutChildModel.setDate(listLocalSession.get(i).getDate());
                workoutChildModel.setTime(listLocalSession.get(i).getTime());
                workoutChildModel.setIs_session_open(listLocalSession.get(i).getIs_session_open());
                workoutChildModel.setDescription(listLocalSession.get(i).getDescription());
                if (listStartList.size() > 0) {
                    for (int j = 0; j < listStartList.size(); j++) {
                        if (listLocalSession.get(i).getStartlist_id().equalsIgnoreCase(listStartList.get(j).getStart_list_id()))
                            workoutChildModel.setStartlist_id(listStartList.get(j));
                    }
                }
                if (listDistance.size() > 0) {
                    for (int j = 0; j < listDistance.size(); j++) {
                        if (listLocalSession.get(i).getDistance_id().equalsIgnoreCase(listDistance.get(j).getId()))
                            workoutChildModel.setDistance_id(listDistance.get(j));
                    }
                }
                workoutChildModel.setFrame_count(listLocalSession.get(i).getFrame_count());
                if (listLocalSession.get(i).getIs_Watch_Session() == 1)
                    workoutChildModel.setIswatch("true");
                else
                    workoutChildModel.setIswatch("false");
                if (listLocalSession.get(i).getIs_Local() == 1)
                    workoutChildModel.setLocal(true);
                else
                    workoutChildModel.setLocal(false);

                if (listLocalSession.get(i).getIs_session_Local() == 1)
                    workoutChildModel.setSessionLocal(true);
                else
                    workoutChildModel.setSessionLocal(false);

                workoutChildModel.setIsOldUser(listLocalSession.get(i).getIsOldUser());
                workoutChildModel.setExistChipIdInitial(convertStringToArrayList(listLocalSession.get(i).getExitChipIdInitial()));
                workoutChildModel.setIsLive(listLocalSession.get(i).getIsLive());
                workoutChildModel.setBLE_DEVICE_TYPE(listLocalSession.get(i).getBLE_DEVICE_TYPE());

                workoutChildModel.setSession_owner(listLocalSession.get(i).getSession_owner());
                workoutChildModel.setSession_s3_path(convertStringToPathList(listLocalSession.get(i).getDownload_path()));

                listChildData.add(workoutChildModel);
            }

            for (int i = 0; i < listChildData.size(); i++) {
                if (!isMonthAvailable(listChildData.get(i))) {
                    WorkoutHeaderModel workoutHeaderModel = new WorkoutHeaderModel();
                    workoutHeaderModel.setLive(convertDateIntoMonthYear(listChildData.get(i).getDate()));
                    workoutHeaderModel.getData().add(listChildData.get(i));
                    listWorkoutDetails.add(workoutHeaderModel);
                }
            }

            Collections.sort(listWorkoutDetails, new Comparator<WorkoutHeaderModel>() {
                @Override
                public int compare(WorkoutHeaderModel workoutHeaderModel, WorkoutHeaderModel workoutHeaderModelNew) {
                    int compareResult = 0;
                    SimpleDateFormat format = new SimpleDateFormat("MMMM-yyyy", new Locale(Constant.language));
                    try {
                        Date firstDate = format.parse(workoutHeaderModel.getLive());
                        Date secondDate = format.parse(workoutHeaderModelNew.getLive());
                        compareResult = secondDate.compareTo(firstDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        compareResult = workoutHeaderModelNew.getLive().compareTo(workoutHeaderModel.getLive());
                    }
                    return compareResult;
                }
            });

            if (listWorkoutDetails.size() > 0) {
                recyclerViewWorkoutList.setVisibility(View.VISIBLE);
                textViewNoSession.setVisibility(View.GONE);
                workoutSectionListAdapter.addValue(listWorkoutDetails);
            } else {
                recyclerViewWorkoutList.setVisibility(View.GONE);
                textViewNoSession.setVisibility(View.VISIBLE);
            }

        }
        // The spinner is stopped even when the rebuild above was skipped.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Despite its name, this changes state. The session is added to every header whose label
     * equals the session's month-year, and every header's sessions are sorted newest first on each
     * call. The return value tells the caller whether to start a new header.
     */
    public boolean isMonthAvailable(WorkoutChildModel workoutChildModel) {
        boolean available = false;
        if (listWorkoutDetails.size() > 0) {
            for (int i = 0; i < listWorkoutDetails.size(); i++) {
                // Labels are compared ignoring case, and both sides come from
                // convertDateIntoMonthYear with the current Constant.language, so they match only
                // if the language did not change while the list was being built.
                if (listWorkoutDetails.get(i).getLive().equalsIgnoreCase(convertDateIntoMonthYear(workoutChildModel.getDate()))) {
                    available = true;
                    listWorkoutDetails.get(i).getData().add(workoutChildModel);
                }

                // Sessions are ordered by date plus time in yyyy-MM-dd HH:mm:ss, newest first. If
                // either value fails to parse, the date strings are compared in reverse order.
                Collections.sort(listWorkoutDetails.get(i).getData(), new Comparator<WorkoutChildModel>() {
                    @Override
                    public int compare(WorkoutChildModel workoutChildModel, WorkoutChildModel workoutChildModelNew) {
                        int compareResult = 0;
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        try {
                            Date firstDate = format.parse(workoutChildModel.getDate() + " " + workoutChildModel.getTime());
                            Date secondDate = format.parse(workoutChildModelNew.getDate() + " " + workoutChildModelNew.getTime());
                            compareResult = secondDate.compareTo(firstDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            compareResult = workoutChildModelNew.getDate().compareTo(workoutChildModel.getDate());
                        }
                        return compareResult;
                    }
                });
            }
        }

        return available;
    }

    /**
     * Turns a yyyy-MM-dd string into a full month name and year in Constant.language, for example
     * a March date into "March-" followed by its year in English.
     */
    public String convertDateIntoMonthYear(String date_time) {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM-yyyy", new Locale(Constant.language));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String result = "";
        try {
            // If parsing fails, date keeps the current time, so an unreadable date is placed under
            // the current month's header.
            date = format.parse(date_time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = simpleDateFormat.format(date);
        return result;
    }

    /*
     * Samsung TIZEN Code write here
     *
     */

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        // The disconnect callback does nothing, so mConsumerService keeps its last reference after
        // a disconnect.
        @Override
        public void onServiceDisconnected(ComponentName name) { }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder has to be ConsumerService.LocalBinder, since its getService gives direct
            // access to the service object.
            mConsumerService = ((ConsumerService.LocalBinder) binder).getService();
            // The file action handles transfers, and the StatusConnect callback reports connection
            // changes. A connection sets IS_TIZEN and WATCH_COUNTER to 1, a disconnection only
            // clears IS_TIZEN, and both cases rebuild the menu so the watch item updates.
            mConsumerService.registerFileAction(getFileAction(), new StatusConnect() {
                @Override
                public void onConnectionUpdate(boolean is_connected) {
                    if (is_connected) {
                        Constant.IS_TIZEN = true;
                        Constant.WATCH_COUNTER = 1;
                    }
                    else
                        Constant.IS_TIZEN = false;

                    invalidateOptionsMenu();
                }
            });

            // findPeers is called only after both callbacks are registered, so a peer found at
            // once is still reported.
            mConsumerService.findPeers();
        }
    };

    /**
     * Builds the callbacks for watch file transfers. Error and progress events are ignored, and a
     * completed transfer goes straight to sendData.
     */
    private FileTransferReceiver.FileAction getFileAction() {
        return new FileTransferReceiver.FileAction() {
            @Override
            public void onFileActionError() {

            }

            @Override
            public void onFileActionProgress(long progress) {

            }

            @Override
            public void onFileActionTransferComplete() {
                // Every completed transfer calls sendData, which processes all .txt files in
                // WatchFiles, not only the file just received.
                sendData();
            }

            @Override
            public void onFileActionTransferRequested(int id, String path) {
                mFilePath = path;
                mTransId = id;
                String DEST_DIRECTORY, receiveFileName;
                // The name is taken from the last "/" to the end, slash included. For example,
                // "a/b/run.txt" gives "/run.txt", so appending it to DEST_DIRECTORY yields a full
                // path.
                receiveFileName = mFilePath.substring(mFilePath.lastIndexOf("/"), mFilePath.length());
                DEST_DIRECTORY = Environment.getExternalStorageDirectory() + "/MySoldarix/WatchFiles";
                // The transfer is always accepted (true), and the file is saved under WatchFiles
                // with its original name.
                mConsumerService.receiveFile(mTransId, DEST_DIRECTORY + receiveFileName, true);
            }


        };
    }

    /**
     * Reacts only to a "message" extra equal to "done" (any case). It resets the list, page,
     * adapter and layout manager, then reloads page one from the server or from the cache, and
     * shows the sync-done toast.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getStringExtra("message") != null) {
                if (intent.getStringExtra("message").equalsIgnoreCase("done")) {
                    // The layout manager is replaced but the pagination listener is not rebuilt
                    // here. onResume and pull-to-refresh recreate it against the new layout
                    // manager.
                    listWorkoutDetails = new ArrayList<>();
                    pageNumber = 1;
                    workoutSectionListAdapter = new WorkoutSectionListAdapter(WorkoutActivityNew.this, listWorkoutDetails);
                    gridLayoutManager = new GridLayoutManager(WorkoutActivityNew.this, 1);
                    recyclerViewWorkoutList.setLayoutManager(gridLayoutManager);
                    workoutSectionListAdapter.setLayoutManager(gridLayoutManager);
                    recyclerViewWorkoutList.setAdapter(workoutSectionListAdapter);
                    if (UTILS.isNetworkAvailable(WorkoutActivityNew.this))
                        callGetWorkoutsList(true);
                    else
                        getWorkoutFirstPageFromLocalStore();

                    Toast.makeText(WorkoutActivityNew.this,getString(R.string.sync_done),Toast.LENGTH_SHORT).show();
                }
            }

        }

    };

    /**
     * Every file in WatchFiles whose name contains "txt" is read as frames and as text lines and
     * then posted through CallApi as one session. All of those files are then deleted, and a
     * "done" broadcast triggers the list reload in mReceiver.
     */
    public void sendData() {


        ArrayList<String> elements = new ArrayList<String>();
        ArrayList<byte[]> frames = new ArrayList<byte[]>();
        ArrayList<String> LineFrames = new ArrayList<String>();
        elements.clear();
        File f = new File(Environment.getExternalStorageDirectory() + "/MySoldarix/WatchFiles");
        // f.list() returns null when the directory is missing or unreadable. The list is then
        // empty and only the broadcast is sent.
        if (f.list() != null) {
            for (int i = 0; i < f.list().length; i++) {
                if (f.list()[i].contains("txt"))
                    elements.add(f.list()[i]);
            }
        }


        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // One JSONObject is reused for every file; each iteration overwrites all of its keys
        // before posting, so no value carries over between files.
        for (int i = 0; i < elements.size(); i++) {
            JSONArray FramesArray = new JSONArray();
            try {
                jsonArray = new JSONArray();
                frames = Utils.openFile(this, f.getPath() + "/" + elements.get(i));
                LineFrames = Utils.openTextFile(this, f.getPath() + "/" + elements.get(i));


                // frames and LineFrames are read in step by index, so the text file has to give at
                // least as many lines as there are binary frames. Each frame id comes from
                // FxScanRecord.
                for (int j = 0; j < frames.size(); j++) {
                    JSONObject fram = new JSONObject();
                    fram.put("InitialName", "");
                    fram.put("frame", LineFrames.get(j));
                    fram.put("id", new FxScanRecord(frames.get(j)).id());
                    FramesArray.put(fram);
                }
                // The fixed values are sent as they are: an empty activity, description "test" and
                // no_athletes "1". lapscount is the number of frames read.
                json.put("frame", FramesArray);
                json.put("activity", "");
                json.put("description", "test");
                json.put("no_athletes", "1");

                DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                DateFormat format_date = new SimpleDateFormat("yyyy-MM-dd");
                DateFormat format_time = new SimpleDateFormat("HH:mm:ss");
                format_date.setTimeZone(TimeZone.getTimeZone("GMT"));
                format_time.setTimeZone(TimeZone.getTimeZone("GMT"));
                try {
                    // The file name without ".txt" is read as yyyy-MM-dd HH:mm:ss in the default
                    // zone and sent as separate GMT date and time strings.
                    Date date = format1.parse(elements.get(i).replaceAll(".txt", ""));
                    json.put("date_time", format_date.format(date));
                    json.put("start_time", format_time.format(date));
                } catch (Exception ex) {
                    // If the name does not parse, it is split at the first space into the date
                    // part and the time part; a name without a space throws here and skips the
                    // rest of that file's processing.
                    String[] start = elements.get(i).split(" ");
                    json.put("date_time", start[0]);
                    json.put("start_time", start[1].replaceAll(".txt", ""));

                }


                // A JSONException skips posting that file, but the file is still deleted by the
                // loop below.
                json.put("source", "0");
                json.put("lapscount", String.valueOf(frames.size()));
                // Api call for send watch data
                new CallApi(this, json.toString());
            } catch (JSONException e) {
            }
        }
        // Deletion happens after all files are posted, whether or not each CallApi request
        // succeeded.
        for (int t = 0; t < elements.size(); t++) {
            File file = new File(f.getPath(), elements.get(t));
            file.delete();
        }
        try {
            // The broadcast goes through the application context with action "com.mydata". It
            // reaches mReceiver only while this activity is resumed.
            Intent message = new Intent("com.mydata").putExtra("message", "done");
            getApplicationContext().sendBroadcast(message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    /**
     * Callback that ConsumerService receives in registerFileAction; it reports whether the watch
     * is connected.
     */
    public interface StatusConnect {
        void onConnectionUpdate(boolean is_connected);
    }

}
