/*
 * Base screen for the app's activities, holding shared setup and helpers that subclasses use
 * through inherited fields and methods. onCreate sets the saved language, opens the local
 * database, inflates the common layout with its network banner and mainContent container, and
 * starts watching layout changes to report keyboard height. Between onResume and onPause two
 * receivers show network banners and push-notification dialogs; dialog buttons send API requests
 * whose answers come back through onResult by numeric id. The photo helpers pair showPhotoChooser
 * with chosenPhoto through request codes 1 and 2, and logout clears the saved session before
 * returning to login.
 */
package soldarix.com.soldarix_android.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ch.myfreelap.R;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.Classes.FontApplier;
import soldarix.com.soldarix_android.Classes.ResultListener;
import soldarix.com.soldarix_android.database.SoldarixDatabase;
import soldarix.com.soldarix_android.model.SessionInfo;
import soldarix.com.soldarix_android.model.GroupMember2;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ResultListener for its own ApiClient, so every response for a request sent from here
 * arrives in onResult tagged with the id passed to sendRequest.
 */
public class BaseActivity extends AppCompatActivity implements ResultListener, View.OnClickListener {
    /**
     * Used both to join and to split lists, so a value that contains this separator comes back as
     * two items after a round trip.
     */
    public static String LIST_SEPARATOR = ",";
    public SoldarixDatabase database;
    public Dialog alertDialog;
    public SharedPreferences preferences;
    public Typeface boldTypeface;
    public ViewGroup rootView;
    public MenuItem menuItemA, menuItemB, menuItemC, menuItemD, menuItemE, menuItemF, menuItemG, menuItemH, menuItemI, menuItemJ, menuItemK, menuItemV, menuItemW, menuItemX, menuItemY, menuItemZ;
    public LinearLayout actionBarTitleLayout;
    public Intent loginIntent;
    /**
     * Registered in onResume and unregistered in onPause, so the banner updates only while the
     * screen is in front; networkStatusView must already be set by onCreate.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                boolean isNetworkAvailable = intent.getBooleanExtra("isNetworkAvailable", false);
                // Only the presence of the serverDown extra matters, not its value.
                boolean isServerNotAvailable = intent.hasExtra("serverDown");
                if (!isNetworkAvailable) {
                    networkStatusView.setText(getString(R.string.no_internet_connection));
                    networkStatusView.setVisibility(View.VISIBLE);
                } else {
                    // A broadcast that says the network is available is checked again with
                    // NetworkUtils, and the no-connection banner is shown if that check fails.
                    boolean isAppRunning = NetworkUtils.isNetworkAvailable(BaseActivity.this);
                    if (isAppRunning) {
                        if (isServerNotAvailable) {
                            networkStatusView.setText(getString(R.string.server_down_header));
                            networkStatusView.setVisibility(View.VISIBLE);
                        } else
                            networkStatusView.setVisibility(View.GONE);
                    } else {
                        networkStatusView.setText(getString(R.string.no_internet_connection));
                        networkStatusView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };
    // Rejects surrogate and other-symbol characters, such as emoji.
    public InputFilter controlCharFilter = new InputFilter() {
        // Scans only the newly inserted range; returning an empty string drops the whole
        // insertion, so pasting text with one emoji inserts nothing, while returning null keeps
        // the input unchanged.
        public CharSequence filter(CharSequence source, int start, int end, Spanned paramAnonymousSpanned, int paramAnonymousInt3, int paramAnonymousInt4) {
            while (start < end) {
                int k = Character.getType(source.charAt(start));
                if ((k == 19) || (k == 28)) {
                    return "";
                }
                start++;
            }
            return null;
        }
    };
    public RelativeLayout mainContent;
    TextView networkStatusView;
    ApiClient apiClient;
    /** Set by screens whose chosen photo goes through ImageCropActivity; it answers with "imagePath". */
    boolean cropPhoto;
    /**
     * Registered with the local broadcast manager for "pushNotification" in onResume; a broadcast
     * without a "message" extra is ignored.
     */
    BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent != null) {
                if (intent.getStringExtra("message") != null) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BaseActivity.this);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setMessage(intent.getStringExtra("message"));
                    // Group invitations get Accept and Reject buttons that call the server with
                    // the group and notification ids; any other message gets a single OK button.
                    if (intent.getBooleanExtra("isGroupInvitation", false)) {
                        alertDialogBuilder.setTitle(getString(R.string.invitation));
                        alertDialogBuilder.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                if (NetworkUtils.isNetworkAvailable(BaseActivity.this)) {
                                    BaseActivity.this.acceptGroupInvitation(intent.getStringExtra("groupId"), intent.getStringExtra("notification_id"));
                                }
                            }
                        });
                        alertDialogBuilder.setNegativeButton(getString(R.string.reject), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (NetworkUtils.isNetworkAvailable(BaseActivity.this)) {
                                    BaseActivity.this.rejectGroupInvitation(intent.getStringExtra("groupId"), intent.getStringExtra("notification_id"));
                                }
                            }
                        });
                    } else {
                        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                alertDialog.dismiss();
                            }
                        });
                    }
                    // Both this block and the session block set the neutral button, and the
                    // builder keeps only the last one, so when both apply only the session button
                    // appears.
                    if (intent.getBooleanExtra("isUpdation", false)) {
                        alertDialogBuilder.setNeutralButton(getString(R.string.go_to_play_store), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                alertDialog.dismiss();
                                Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(intent.getStringExtra("android_url")));
                                startActivity(browserIntent);
                            }
                        });
                    }
                    // A session id that is null, empty or "0" adds no session button.
                    if (intent.getStringExtra("sessionId") != null && !intent.getStringExtra("sessionId").equalsIgnoreCase("") && !intent.getStringExtra("sessionId").equalsIgnoreCase("0")) {
                        alertDialogBuilder.setNeutralButton(getString(R.string.goto_session), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                alertDialog.dismiss();
                                if (NetworkUtils.isNetworkAvailable(BaseActivity.this)) {
                                    fetchSessionDetails(intent.getStringExtra("sessionId"));
                                }
                            }
                        });
                    }
                    // The dialog is kept in alertDialog because the OK, store and session buttons
                    // dismiss it through that field.
                    alertDialog = alertDialogBuilder.create();
                    alertDialog.requestWindowFeature(1);
                    alertDialog.show();
                    // The notification is marked read as soon as the dialog is shown, whatever
                    // button is pressed later.
                    if (NetworkUtils.isNetworkAvailable(BaseActivity.this)) {
                        markNotificationRead(intent.getStringExtra("notification_id"));
                    }
                }
            }
        }
    };
    /**
     * Runs on every global layout pass of rootView and reports keyboard height both to
     * onKeyboardShown or onKeyboardHidden and as local "KeyboardWillShow" or "KeyboardWillHide"
     * broadcasts.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int navigationBarHeight;
            ////////////////// Code for Removing navigation bar height from Keyboard height starts

            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            // Missing system dimensions count as zero, which makes the computed keyboard height
            // larger.
            navigationBarHeight = 0;
            if (resourceId > 0) {
                navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
            }

            int statusBarHeightId;
            int statusBarHeight = 0;
            statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (statusBarHeightId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
            }

            Rect dm = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(dm);
            // Window height minus bars minus visible frame; with a window of 2000 px, status bar
            // 60 and navigation bar 120, a visible frame of 1820 gives 0 (hidden), and a frame of
            // 1000 gives 820 (shown).
            int keyboardHeight = rootView.getRootView().getHeight() - (statusBarHeight + navigationBarHeight + dm.height());

            ////////////////// Code for Removing navigation bar height from Keyboard height ends

            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(BaseActivity.this);
            // Zero or a negative result both count as hidden, so rounding gaps in the bar sizes do
            // not report a keyboard.
            if (keyboardHeight <= 0) {
                onKeyboardHidden();
                localBroadcastManager.sendBroadcast(new Intent("KeyboardWillHide"));
            } else {
                onKeyboardShown(keyboardHeight);
                Intent intent = new Intent("KeyboardWillShow");
                intent.putExtra("KeyboardHeight", keyboardHeight);
                localBroadcastManager.sendBroadcast(intent);
            }
        }
    };
    /**
     * Keeps onDestroy from removing the listener when onCreate did not get as far as adding it.
     */
    private boolean layoutListenerAdded = false;

    /**
     * Joins items with LIST_SEPARATOR, so ["a","b","c"] gives "a,b,c"; an empty list gives an
     * empty string, and a null list throws.
     */
    public static String joinStrings(ArrayList<String> temp) {
        String temp1 = "";
        if (temp.size() > 0) {
            for (int i = 0; i < temp.size(); i++) {
                temp1 = temp1 + temp.get(i);
                if (i < temp.size() - 1)
                    temp1 = temp1 + LIST_SEPARATOR;
            }
        }
        return temp1;
    }

    public static ArrayList<String> splitStrings(String allNames) {
        ArrayList<String> nameList = new ArrayList<>();
        // Null or empty input gives an empty list; String.split drops trailing empty pieces, so
        // "a,b," gives ["a","b"].
        if (allNames != null && !allNames.equalsIgnoreCase(""))
            nameList = new ArrayList<>(Arrays.asList(allNames.split(LIST_SEPARATOR)));
        return nameList;
    }

    /**
     * Splits like splitStrings and wraps each piece as the path of a new GroupMember2;
     * joinMemberIds turns such a list back into one string.
     */
    public static ArrayList<GroupMember2> splitMembers(String allNames) {
        ArrayList<String> nameList = new ArrayList<>();
        ArrayList<GroupMember2> nameList1 = new ArrayList<>();
        if (allNames != null && !allNames.equalsIgnoreCase("")) {
            ArrayList<String> nameList2 = new ArrayList<>(Arrays.asList(allNames.split(LIST_SEPARATOR)));
            for (int i = 0; i < nameList2.size(); i++) {
                GroupMember2 member = new GroupMember2();
                member.setPath(nameList2.get(i));
                nameList1.add(member);
            }
        }
        return nameList1;
    }

    /**
     * Result arrives under request code 1, which chosenPhoto reads from the temp file or from the
     * crop screen's "imagePath" extra.
     */
    private void openCamera(Context context) {
        if (cropPhoto) {
            startActivityForResult(new Intent(context, ImageCropActivity.class).putExtra("ACTION", "action-camera"), 1);
            return;
        }
        Intent iten = null;
        PackageManager pm = getPackageManager();
        // The back camera is checked first and the front camera is the fallback; both launch the
        // same capture intent, and a device with neither only gets a toast.
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            iten = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        } else if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            iten = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            Toast.makeText(context, getString(R.string.camera_not_support), Toast.LENGTH_LONG).show();
            return;
        }
        // The camera writes to the file made by createTempImageUri, which chosenPhoto later
        // rebuilds by name for request code 1; if file creation failed, the extra is null.
        iten.putExtra(MediaStore.EXTRA_OUTPUT, createTempImageUri(context));
        iten.putExtra("return-data", true);
        startActivityForResult(iten, 1);
    }

    /**
     * Result arrives under request code 2, where chosenPhoto reads the picked document's URI from
     * the intent data.
     */
    private void openGallery(Context context) {
        if (cropPhoto) {
            startActivityForResult(new Intent(context, ImageCropActivity.class).putExtra("ACTION", "action-gallery"), 2);
            return;
        }
        // The document picker is limited to openable items with an image MIME type.
        Intent ggIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(ggIntent, 2);
    }

    /**
     * The picture that showPhotoChooser's camera (request 1) or gallery (request 2) returned,
     * or ImageCropActivity cropped, turned upright; null when there is none.
     */
    public Bitmap chosenPhoto(int requestCode, Intent data) {
        Uri uri = null;
        // An "imagePath" extra takes precedence over the request code, so crop results for either
        // code go through this branch.
        if (data != null && data.getStringExtra("imagePath") != null) {
            uri = Uri.parse(data.getStringExtra("imagePath"));
        } else if (requestCode == 1) {
            // Builds the same temp.jpg location that createTempImageUri used, so camera output is
            // found without the intent returning a URI.
            uri = FileProvider.getUriForFile(this, "com.ch.myfreelap.provider",
                    new File(getExternalFilesDir(Environment.DIRECTORY_DCIM), "temp.jpg"));
        } else if (requestCode == 2 && data != null) {
            uri = data.getData();
        }
        // When no URI is found or decoding fails, the method returns null instead of passing a
        // null bitmap on to prepareBitmap.
        Bitmap bitmap = uri == null ? null : NetworkUtils.getBitmapFromUri(uri, this);
        return bitmap == null ? null : NetworkUtils.prepareBitmap(bitmap, uri, this);
    }

    /**
     * Choices are matched by their localized label text rather than by index; the dialog cannot be
     * cancelled from outside, only through the Cancel item.
     */
    public void showPhotoChooser(final Context context) {
        final CharSequence[] options = new CharSequence[]{getString(R.string.take_photo), getString(R.string.choose_from_gallery), getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.add_photo));
        builder.setCancelable(false);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (options[which].equals(getString(R.string.take_photo))) {
                    int permissionCheck = BaseActivity.this.checkSelfPermission(Manifest.permission.CAMERA);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        // Without camera permission the request is made with code 103 and the
                        // camera opens later from onRequestPermissionsResult, using this activity
                        // as the context instead of the one passed here.
                        BaseActivity.this.requestPermissions(new String[]{Manifest.permission.CAMERA}, 103);
                        return;
                    }
                    openCamera(context);
                } else if (options[which].equals(getString(R.string.choose_from_gallery))) {
                    openGallery(context);
                } else if (options[which].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * The user id comes from preferences and is an empty string when none is stored; the answer
     * returns under id 251, which the onResult here does not handle.
     */
    public void acceptGroupInvitation(String groupId, String notificationId) {

        HashMap<String, String> postDataParams = new HashMap<String, String>();
        postDataParams.put("user_id", preferences.getString("user_id", ""));
        postDataParams.put("group_id", groupId);
        postDataParams.put("push_notification_id", notificationId);
        apiClient.sendRequest(postDataParams, 251, "https://api.example/api-v15/groups_accept", false);
    }

    public void rejectGroupInvitation(String groupId, String notificationId) {
        HashMap<String, String> postDataParams = new HashMap<String, String>();
        postDataParams.put("user_id", preferences.getString("user_id", ""));
        postDataParams.put("group_id", groupId);
        postDataParams.put("push_notification_id", notificationId);
        apiClient.sendRequest(postDataParams, 252, "https://api.example/api-v15/groups_reject", false);
    }

    /**
     * Sent without a user id; the answer returns under id 234.
     */
    public void markNotificationRead(String notificationId) {

        HashMap<String, String> postDataParams = new HashMap<String, String>();
        postDataParams.put("push_notification_id", notificationId);
        apiClient.sendRequest(postDataParams, 234, "https://api.example/api-v15/notification_read_unread", false);
    }

    /**
     * The answer returns under id 256, which onResult turns into a WorkoutDetailsActivity launch.
     */
    public void fetchSessionDetails(String sessionId) {

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // The current time is sent in GMT, formatted as "yyyy-MM-dd HH:mm:ss".
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        HashMap<String, String> postDataParams = new HashMap<String, String>();
        postDataParams.put("user_id", preferences.getString("user_id", ""));
        postDataParams.put("session_id", sessionId);
        postDataParams.put("dateTime", dateFormat.format(new Date()));
        apiClient.sendRequest(postDataParams, 256, "https://api.example/api-v15/get_sessions_details", false);
    }

    /**
     * Joins each member's path with LIST_SEPARATOR, so paths "x" and "y" give "x,y"; an empty list
     * gives an empty string.
     */
    public String joinMemberIds(ArrayList<GroupMember2> member) {
        String temp = "";
        if (member.size() > 0) {
            for (int i = 0; i < member.size(); i++) {
                temp = temp + member.get(i).getPath();
                if (i < member.size() - 1)
                    temp = temp + LIST_SEPARATOR;
            }
        }
        return temp;
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Uses the system display density and truncates, so 10 dp at density 2.625 gives 26.25,
        // which becomes 26.
        int px = (int) (dp * (displayMetrics.density));
        return px;
    }

    /**
     * Each call replaces temp.jpg with a new empty file, so a photo taken earlier is lost; on
     * IOException it returns null.
     */
    public Uri createTempImageUri(Context context) {
        Uri temp = null;
        try {
            File file = new File(String.valueOf(getExternalFilesDir(Environment.DIRECTORY_DCIM)));
            file.mkdirs();
            File tempFile = new File(file, "temp.jpg");
            if (tempFile.exists())
                tempFile.delete();
            tempFile.createNewFile();
            // The provider authority must match the one chosenPhoto uses, or the camera result
            // cannot be found again.
            temp = FileProvider.getUriForFile(context, "com.ch.myfreelap.provider", tempFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return temp;
    }

    /**
     * Hook for subclasses; the keyboard listener calls it on every layout pass where no keyboard
     * height is measured.
     */
    protected void onKeyboardHidden() {
    }

    protected void onKeyboardShown(int keyboardHeight) {
    }

    /**
     * Replaces the action bar title with a custom view; with the back button shown, a tap anywhere
     * on the title layout finishes the activity.
     */
    public void setupActionBar(String title, boolean needBackButton) {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View view = getLayoutInflater().inflate(R.layout.actionbar_title, null);
        actionBarTitleLayout = (LinearLayout) view.findViewById(R.id.linearLayoutActionbarTitle);

        ImageView backButton = (ImageView) view.findViewById(R.id.imageViewBackButton);
        TextView textViewtitle = (TextView) view.findViewById(R.id.textViewTitle);
        if (needBackButton) {
            backButton.setVisibility(View.VISIBLE);
            actionBarTitleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else
            backButton.setVisibility(View.GONE);

        textViewtitle.setText(title);
        textViewtitle.setTypeface(boldTypeface);
        getSupportActionBar().setCustomView(view);
    }

    /**
     * Clears the login flag, user id and auth key, and resets the shared AppConfig search, paging
     * and time-format values so the next user starts fresh.
     */
    public void logout() {
        preferences.edit().putBoolean("logged_in", false).apply();
        preferences.edit().putString("user_id", "").apply();
        AppConfig.timeFormat = "24";
        AppConfig.searchText = "";
        AppConfig.pageNumber = "1";
        preferences.edit().putString("auth_key", "").apply();
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        // FLAG_ACTIVITY_CLEAR_TOP with finishAffinity closes every activity of this task, so Back
        // cannot return to a logged-in screen.
        finishAffinity();
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which always logs out.
     */
    public void showErrorAndLogout(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                logout();
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Handles only id 256; a null response is ignored, and a JSON parse failure shows the server
     * error dialog.
     */
    @Override
    public void onResult(String jsonData, int dataID, HashMap<String, String> postDataParams) {
        if (dataID == 256) {
            if (jsonData != null) {
                JSONObject jsonObject = null;
                try {

                    jsonObject = new JSONObject(jsonData);
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");
                    // Any status other than 200 shows the server's msg as a toast.
                    if (status == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        Type AthleteStores = new TypeToken<SessionInfo>() {
                        }.getType();
                        SessionInfo session = null;
                        if (data != null) {
                            // Maps the "data" object to SessionInfo with a Gson TypeToken and
                            // passes its fields as extras to the workout details screen.
                            session = (SessionInfo) new GsonBuilder().create().fromJson(data.toString(),
                                    AthleteStores);

                            Intent intent = new Intent(getApplicationContext(), WorkoutDetailsActivity.class);
                            intent.putExtra("session_id", session.getSessionId());
                            intent.putExtra("sport_id", session.getSportId());
                            intent.putExtra("is_local", false);
                            intent.putExtra("isWatch", session.getWatch());
                            intent.putExtra("imei", session.getImei());

                            intent.putExtra("is_Session_Local", false);
                            intent.putExtra("session_owner", session.getOwner());
                            intent.putExtra("deviceType", session.getBleDeviceType().toString().trim());
                            intent.putExtra("s3_path", session.getS3Paths());
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e1) {
                    NetworkUtils.showServerErrorDialog(this);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Order matters: preferences and locale are set before setContentView so the inflated layout
     * uses the chosen language, and the views that the receivers use are found before onResume
     * registers them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        apiClient = new ApiClient(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // An empty stored language is replaced with "en" so the Locale built below is never empty.
        if (preferences.getString("language", "en").equalsIgnoreCase("")) {
            preferences.edit().putString("language", "en").apply();

        }

        // Opened once per activity instance and closed in onDestroy.
        database = new SoldarixDatabase(this);
        database.openDatabase();

        Locale locale = new Locale(preferences.getString("language", "en"));
        Locale.setDefault(locale);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(locale);
        res.updateConfiguration(conf, dm);


        setContentView(R.layout.base_activity);

        Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        boldTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
        // rootView is the window's root view, so the font and the layout listener cover the whole
        // window, action bar included.
        rootView = (ViewGroup) findViewById(android.R.id.content).getRootView();
        new FontApplier(getAssets(), "Roboto-Regular.ttf").applyFont(rootView);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        layoutListenerAdded = true;
        // Subclasses inflate their own layout into mainContent, the container inside
        // base_activity.
        mainContent = (RelativeLayout) findViewById(R.id.main_content);
        networkStatusView = (TextView) findViewById(R.id.textViewNetworkStatus);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the deprecated removal method, which has the same effect as
        // removeOnGlobalLayoutListener.
        if (layoutListenerAdded)
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        database.close();
    }

    /**
     * Unregisters both receivers that onResume registered; the two calls must stay paired with
     * those registrations.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 103 is the camera request made by showPhotoChooser; a grant opens the camera at
        // once, and an empty result array counts as a denial.
        if (requestCode == 103) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera(BaseActivity.this);
            } else {
                Toast.makeText(BaseActivity.this, getString(R.string.denied_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("pushNotification"));
        registerReceiver(networkReceiver, new IntentFilter("network_service"));
    }

    /**
     * The passed view must be a ViewGroup, or the cast throws.
     */
    public void setCustomRegularFont(View view) {
        FontApplier fontApplier = new FontApplier(getAssets(), "Roboto-Regular.ttf");
        fontApplier.applyFont((ViewGroup) view);
    }

    /**
     * Rejects the whole insertion when any inserted character is whitespace, so typing a space or
     * pasting "a b" adds nothing.
     */
    InputFilter whitespaceFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; ++i) {
                if (Character.isWhitespace(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };
}
