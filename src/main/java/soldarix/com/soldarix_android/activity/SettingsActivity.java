/*
 * Shows and edits the signed-in user's app settings: time format, speed unit, full-screen layout,
 * BLE device type, language and newsletter opt-in, plus rows that open the profile, transmitter
 * distance and start list screens and a logout action. On start, device types and languages come
 * from the local database, and the current settings come either from the local database when
 * offline or from the server through callGetSettingsAPI, whose reply arrives in onTaskComplete.
 * Only after the controls show those values does setListener attach change handlers. When online
 * and not guarded, each change updates a field or a shared Constant value and posts the whole
 * settings set through callSetSettingsAPI. Replies are routed by request code in onTaskComplete,
 * which rewrites the stored settings rows; a language change also switches the locale, relabels
 * the screen and refetches the activity list.
 */
package soldarix.com.soldarix_android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import soldarix.com.soldarix_android.Adapter.DeviceTypeAdapter;
import soldarix.com.soldarix_android.Adapter.LanguageAdapter;
import soldarix.com.soldarix_android.Classes.VolleyRequestCommon;
import soldarix.com.soldarix_android.Constant.Constant;
import soldarix.com.soldarix_android.Constant.PreferenceManager;
import soldarix.com.soldarix_android.Constant.URLS;
import soldarix.com.soldarix_android.Constant.UTILS;
import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.model.ActivityModel;
import soldarix.com.soldarix_android.model.DeviceTypeModel;
import soldarix.com.soldarix_android.model.LanguageModel;
import soldarix.com.soldarix_android.model.SettingsModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener for the navigation rows and logout button, and the
 * connection-failure callback that enableAutoManage on the Google client requires.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Built in onCreate with the Google sign-in API and kept so setLogoutParameters can sign the
     * user out of Google.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * Set from inflate with a parent, so it is the base activity's container holding the settings
     * layout; every findViewById in init searches it.
     */
    View view;
    TextView textViewProfile, textViewDistanceBetweenTransmitters, textViewStartList, textViewTimeFormat, textViewSpeed, textViewLanguage, textViewVersionName, textViewVersionTitle,
            textViewBleDeviceType, textViewUpdateNewsLetters, textViewFullScreenMode;
    RadioGroup radioGroupTimeFormat, radioGroupSpeed, radioGroupFullScreenMode;
    /**
     * The last three buttons carry lap or id labels depending on the device type, but they always
     * stand for full-screen modes 1, 2 and 4.
     */
    RadioButton radioButtonTwentyFourHours, radioButtonTwelveHours, radioButtonMeterPerSecond, radioButtonKmPerHour, radioButtonOneLap, radioButtonTwoLaps, radioButtonFourLaps;
    Spinner spinnerLanguage, spinnerDeviceType;
    Button buttonLogout;
    /**
     * Working copies of the settings last loaded or chosen. callSetSettingsAPI sends them, and the
     * offline branches of the listeners use them to put a control back. Language and full-screen
     * mode live in Constant instead.
     */
    String time_format = "", speed = "", ble_device_type = "", updateNewsLetters = "";
    Switch switchUpdateNewsLetters;
    /**
     * Language options in spinner order: position p in the language spinner maps to
     * listLanguage.get(p), so the adapter must be built from this same list.
     */
    public ArrayList<LanguageModel> listLanguage = new ArrayList<>();
    /**
     * Set when the user picks a language; the SET_SETTINGS reply then applies the locale and
     * clears it.
     */
    public boolean languageChange = false;
    PreferenceManager mPrefs;
    /**
     * Device types in spinner order; spinner position p maps to deviceTypeList.get(p).getKey().
     */
    private ArrayList<DeviceTypeModel> deviceTypeList = new ArrayList<>();
    public LanguageAdapter languageAdapter;
    public DeviceTypeAdapter deviceTypeAdapter;
    /**
     * Keeps a listener from acting on its own revert. Offline, a listener sets this flag and
     * reverts the control. The listener call caused by that revert sees the flag set and only
     * clears it, so nothing is sent.
     */
    boolean isInternetDialogOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preference wrapper used in onPause and when a language change is saved.
        mPrefs = new PreferenceManager(this);
        // Requests the email scope; in this class the client built next is only used to sign out.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // reports failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */,
                        this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        view = getLayoutInflater().inflate(R.layout.activity_settings, main_content);
        // Both lists must be loaded before setHeader, because init builds the spinner adapters
        // from them and callSettings matches stored keys against them.
        deviceTypeList = dbHelper.getDeviceTypeList();
        listLanguage = dbHelper.getLanguageList();
        setCustomRegularFont(view);
        setHeader();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause repeats the same fetch, edit, store and commit sequence used for the language
        // preference in onTaskComplete, so the preferences are written whenever the user leaves
        // this screen.
        mPrefs.getPrefs();
        mPrefs.editPrefs();
        mPrefs.storeInPrefs();
        mPrefs.commitPrefs();
    }

    /**
     * Called once from onCreate after the layout is inflated. It sets the title and marks the
     * settings tab as selected in the base activity before init binds the controls.
     */
    public void setHeader() {
        setActionBarTitle(getString(R.string.settings), false);
        setSelectionSettingMenu(true);
        init();
    }

    /**
     * Binds the controls, applies the bold typeface to headings, fills the two spinners and then
     * loads settings. A spinner gets an adapter only when its list is non-empty; with an empty
     * list the matching loops in callSettings find nothing to select.
     */
    public void init() {
        textViewProfile = (TextView) view.findViewById(R.id.textViewProfile);
        textViewDistanceBetweenTransmitters = (TextView) view.findViewById(R.id.textViewDistanceBetweenTransmitters);
        textViewStartList = (TextView) view.findViewById(R.id.textViewStartList);
        textViewTimeFormat = (TextView) view.findViewById(R.id.textViewTimeFormat);
        textViewSpeed = (TextView) view.findViewById(R.id.textViewSpeed);
        textViewFullScreenMode = (TextView) view.findViewById(R.id.textViewFullScreenMode);
        textViewLanguage = (TextView) view.findViewById(R.id.textViewLanguage);
        textViewVersionName = (TextView) view.findViewById(R.id.textViewVersionName);
        textViewVersionTitle = (TextView) view.findViewById(R.id.textViewVersionTitle);
        textViewBleDeviceType = (TextView) view.findViewById(R.id.textViewBleDeviceType);
        textViewUpdateNewsLetters = (TextView) view.findViewById(R.id.textViewUpdateNewsLetters);
        radioGroupTimeFormat = (RadioGroup) view.findViewById(R.id.radioGroupTimeFormat);
        radioGroupSpeed = (RadioGroup) view.findViewById(R.id.radioGroupSpeed);
        radioGroupFullScreenMode = (RadioGroup) view.findViewById(R.id.radioGroupFullScreenMode);
        radioButtonTwentyFourHours = (RadioButton) view.findViewById(R.id.radioButtonTwentyFourHours);
        radioButtonTwelveHours = (RadioButton) view.findViewById(R.id.radioButtonTwelveHours);
        radioButtonMeterPerSecond = (RadioButton) view.findViewById(R.id.radioButtonMeterPerSecond);
        radioButtonKmPerHour = (RadioButton) view.findViewById(R.id.radioButtonKmPerHour);
        radioButtonOneLap = (RadioButton) view.findViewById(R.id.radioButtonOneLap);
        radioButtonTwoLaps = (RadioButton) view.findViewById(R.id.radioButtonTwoLaps);
        radioButtonFourLaps = (RadioButton) view.findViewById(R.id.radioButtonFourLaps);
        spinnerDeviceType = (Spinner) view.findViewById(R.id.spinnerDeviceType);
        spinnerLanguage = (Spinner) view.findViewById(R.id.spinnerLanguage);
        buttonLogout = (Button) view.findViewById(R.id.buttonLogout);
        switchUpdateNewsLetters = (Switch) view.findViewById(R.id.switchUpdateNewsLetters);

        textViewProfile.setTypeface(typefaceBold);
        textViewDistanceBetweenTransmitters.setTypeface(typefaceBold);
        textViewStartList.setTypeface(typefaceBold);
        textViewTimeFormat.setTypeface(typefaceBold);
        textViewSpeed.setTypeface(typefaceBold);
        textViewFullScreenMode.setTypeface(typefaceBold);
        textViewLanguage.setTypeface(typefaceBold);
        textViewVersionTitle.setTypeface(typefaceBold);
        textViewBleDeviceType.setTypeface(typefaceBold);
        textViewUpdateNewsLetters.setTypeface(typefaceBold);
        buttonLogout.setTypeface(typefaceBold);

        // Shown as a fixed label; with these values the text reads 3.0(32).
        String versionName = "3.0";
        int versionCode = 32;

        textViewVersionName.setText(versionName + "(" + versionCode + ")");

        if (listLanguage.size() > 0) {
            languageAdapter = new LanguageAdapter(this, listLanguage);
            spinnerLanguage.setAdapter(languageAdapter);
        }

        if (deviceTypeList.size() > 0) {
            deviceTypeAdapter = new DeviceTypeAdapter(SettingsActivity.this, deviceTypeList);
            spinnerDeviceType.setAdapter(deviceTypeAdapter);
        }
        // Must come last: it checks radio buttons and selects spinner items, which needs the
        // bindings and adapters above.
        callSettings();
    }

    /**
     * Chooses where the current settings come from. Offline, it reads the user's row from the
     * local database and applies it at once. Online, it only sends the request, and the same
     * display update happens later in the GET_SETTINGS branch of onTaskComplete.
     */
    public void callSettings() {
        if (!UTILS.isNetworkAvailable(SettingsActivity.this)) {
            SettingsModel settingsModel = dbHelper.getSettingsInfoByID(Constant.User_id);
            time_format = settingsModel.getTime_format();
            speed = settingsModel.getSpeed();
            ble_device_type = settingsModel.getBLE_DEVICE_TYPE();
            Constant.language = settingsModel.getLanguage();
            updateNewsLetters = settingsModel.getNews_letter();
            // A null full-screen value falls back to 2, which selects the second button below.
            Constant.fullScreenMode = settingsModel.getFull_screen_live() != null ? settingsModel.getFull_screen_live() : "2";

            // Any value other than 24, including an empty string, selects the twelve-hour button.
            if (time_format.equalsIgnoreCase("24")) {
                radioButtonTwentyFourHours.setChecked(true);
            } else {
                radioButtonTwelveHours.setChecked(true);
            }

            // Only m/s, in any case, selects metres per second; km/h, an empty string or anything
            // else selects km/h.
            if (speed.equalsIgnoreCase("m/s")) {
                radioButtonMeterPerSecond.setChecked(true);
            } else {
                radioButtonKmPerHour.setChecked(true);
            }

            // Selects the first device type whose key matches ignoring case; with no match the
            // spinner keeps its default first item.
            for (int i = 0; i < deviceTypeList.size(); i++) {
                if (ble_device_type.equalsIgnoreCase(deviceTypeList.get(i).getKey())) {
                    spinnerDeviceType.setSelection(i);
                    break;
                }
            }

            for (int i = 0; i < listLanguage.size(); i++) {
                if (Constant.language.equalsIgnoreCase(listLanguage.get(i).getKey())) {
                    spinnerLanguage.setSelection(i);
                    break;
                }
            }

            // Only yes, in any case, turns the switch on; no or an empty string leaves it off.
            if (settingsModel.getNews_letter().equalsIgnoreCase("yes")) {
                switchUpdateNewsLetters.setChecked(true);
            } else {
                switchUpdateNewsLetters.setChecked(false);
            }

            // The fxSwim device type relabels the three full-screen buttons with the id strings,
            // and every other type uses the lap strings. Which button is checked below does not
            // depend on this.
            if (ble_device_type.equalsIgnoreCase("fxSwim")) {
                radioButtonOneLap.setText(getString(R.string.one_id));
                radioButtonTwoLaps.setText(getString(R.string.two_id));
                radioButtonFourLaps.setText(getString(R.string.four_id));
            } else {
                radioButtonOneLap.setText(getString(R.string.one_lap));
                radioButtonTwoLaps.setText(getString(R.string.two_lap));
                radioButtonFourLaps.setText(getString(R.string.four_lap));
            }

            // Maps the mode to a button: 1 to the first, 2 to the second and any other value to
            // the third. For example, 4 or an empty string checks the third button.
            if (Constant.fullScreenMode.equalsIgnoreCase("1")) {
                radioButtonOneLap.setChecked(true);
            } else if (Constant.fullScreenMode.equalsIgnoreCase("2")) {
                radioButtonTwoLaps.setChecked(true);
            } else {
                radioButtonFourLaps.setChecked(true);
            }

            // Listeners are attached only after the stored values are shown, so these programmatic
            // checks and selections do not send a settings update. The 500 ms delay lets spinner
            // selection events, which Android delivers after layout, pass before the spinner
            // listeners exist.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setListener();
                }
            }, 500);
        } else {
            callGetSettingsAPI();
        }
    }

    /**
     * Wires click handling for the navigation rows and logout, then one change listener per
     * setting. If the guard flag is clear and the network is up, a change listener stores the new
     * value and posts all settings. If the network is down, it sets the flag, shows the network
     * alert and puts the control back to the stored value. If the flag was already set, it clears
     * the flag and does nothing else.
     */
    public void setListener() {
        textViewProfile.setOnClickListener(this);
        textViewDistanceBetweenTransmitters.setOnClickListener(this);
        textViewStartList.setOnClickListener(this);
        buttonLogout.setOnClickListener(this);

        radioGroupTimeFormat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!isInternetDialogOpen) {
                    if (UTILS.isNetworkAvailable(SettingsActivity.this)) {
                        // Any other checked id, here the twelve-hour button, means 12.
                        if (checkedId == R.id.radioButtonTwentyFourHours) {
                            time_format = "24";
                        } else {
                            time_format = "12";
                        }
                        Log.e("Setting", "Time Format");
                        // Sends every setting, not only the one that changed.
                        callSetSettingsAPI();
                    } else {
                        // Set before the revert so the listener call caused by the revert is
                        // swallowed.
                        isInternetDialogOpen = true;
                        UTILS.showNetworkAlertDialog(SettingsActivity.this);
                        // Reverts to the last stored format. For example, with time_format 24 and
                        // the user tapping twelve hours while offline, the twenty-four-hour button
                        // is checked again.
                        if (time_format.equalsIgnoreCase("24")) {
                            radioButtonTwentyFourHours.setChecked(true);
                        } else {
                            radioButtonTwelveHours.setChecked(true);
                        }
                    }
                } else {
                    // This is the call caused by the revert; clearing the flag lets the next real
                    // change be handled.
                    isInternetDialogOpen = false;
                }
            }
        });

        radioGroupSpeed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!isInternetDialogOpen) {
                    if (UTILS.isNetworkAvailable(SettingsActivity.this)) {
                        if (checkedId == R.id.radioButtonMeterPerSecond) {
                            // Values written here are the ones callSettings and the GET reply
                            // compare against, m/s or km/h.
                            speed = "m/s";
                        } else {
                            speed = "km/h";
                        }
                        Log.e("Setting", "Speed");
                        callSetSettingsAPI();
                    } else {
                        isInternetDialogOpen = true;
                        UTILS.showNetworkAlertDialog(SettingsActivity.this);
                        if (speed.equalsIgnoreCase("m/s")) {
                            radioButtonMeterPerSecond.setChecked(true);
                        } else {
                            radioButtonKmPerHour.setChecked(true);
                        }
                    }
                } else {
                    isInternetDialogOpen = false;
                }
            }
        });

        radioGroupFullScreenMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!isInternetDialogOpen) {
                    if (UTILS.isNetworkAvailable(SettingsActivity.this)) {
                        if (checkedId == R.id.radioButtonOneLap) {
                            // The mode is stored in the shared Constant, so other code reading it
                            // sees the new value before the server answers.
                            Constant.fullScreenMode = "1";
                        } else if (checkedId == R.id.radioButtonTwoLaps) {
                            Constant.fullScreenMode = "2";
                        } else {
                            // The remaining id, the third button, maps to 4.
                            Constant.fullScreenMode = "4";
                        }
                        callSetSettingsAPI();
                    } else {
                        isInternetDialogOpen = true;
                        UTILS.showNetworkAlertDialog(SettingsActivity.this);
                        if (Constant.fullScreenMode.equalsIgnoreCase("1")) {
                            radioButtonOneLap.setChecked(true);
                        } else if (Constant.fullScreenMode.equalsIgnoreCase("2")) {
                            radioButtonTwoLaps.setChecked(true);
                        } else {
                            radioButtonFourLaps.setChecked(true);
                        }
                    }
                } else {
                    isInternetDialogOpen = false;
                }
            }
        });

        switchUpdateNewsLetters.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isInternetDialogOpen) {
                    if (UTILS.isNetworkAvailable(SettingsActivity.this)) {
                        Log.e("Setting", "News");
                        // Records the choice; callSetSettingsAPI itself reads the switch state for
                        // news_letter.
                        updateNewsLetters = isChecked ? "yes" : "no";
                        callSetSettingsAPI();
                    } else {
                        UTILS.showNetworkAlertDialog(SettingsActivity.this);
                        // Restores the switch from the last stored yes or no value.
                        if (updateNewsLetters.equalsIgnoreCase("yes")) {
                            switchUpdateNewsLetters.setChecked(true);
                        } else {
                            switchUpdateNewsLetters.setChecked(false);
                        }
                    }
                } else {
                    isInternetDialogOpen = false;
                }
            }
        });

        spinnerDeviceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isInternetDialogOpen) {
                    if (UTILS.isNetworkAvailable(SettingsActivity.this)) {
                        // Position indexes deviceTypeList, the same list the adapter was built
                        // from.
                        ble_device_type = deviceTypeList.get(position).getKey();
                        Log.e("Setting", "Type");
                        callSetSettingsAPI();
                    } else {
                        isInternetDialogOpen = true;
                        UTILS.showNetworkAlertDialog(SettingsActivity.this);
                        // Reselects the previously stored type by matching its key ignoring case.
                        for (int i = 0; i < deviceTypeList.size(); i++) {
                            if (ble_device_type.equalsIgnoreCase(deviceTypeList.get(i).getKey())) {
                                spinnerDeviceType.setSelection(i);
                                break;
                            }
                        }
                    }
                } else {
                    isInternetDialogOpen = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isInternetDialogOpen) {
                    if (UTILS.isNetworkAvailable(SettingsActivity.this)) {
                        // Language lives in Constant. Setting languageChange makes the
                        // SET_SETTINGS reply switch the app locale and relabel the screen.
                        Constant.language = listLanguage.get(position).getKey();
                        languageChange = true;
                        Log.e("Setting", "Language");
                        callSetSettingsAPI();
                    } else {
                        isInternetDialogOpen = true;
                        UTILS.showNetworkAlertDialog(SettingsActivity.this);
                        // Reselects the previously stored language by key.
                        for (int i = 0; i < listLanguage.size(); i++) {
                            if (Constant.language.equalsIgnoreCase(listLanguage.get(i).getKey())) {
                                spinnerLanguage.setSelection(i);
                                break;
                            }
                        }
                    }
                } else {
                    isInternetDialogOpen = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first. intent is not declared in this class, so it
        // comes from BaseActivity.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.buttonLogout:
                OpenLogoutConfirmationDialog();
                break;
            case R.id.textViewDistanceBetweenTransmitters:
                intent = new Intent(SettingsActivity.this, DistanceBetweenTransmittersActivity.class);
                startActivity(intent);
                break;
            case R.id.textViewProfile:
                intent = new Intent(SettingsActivity.this, ProfileActivity.class);
                startActivity(intent);
                break;
            case R.id.textViewStartList:
                intent = new Intent(SettingsActivity.this, StartListActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Asks for confirmation before logging out. Confirming calls the server when online and
     * otherwise logs out locally at once; both paths end in setLogoutParameters.
     */
    public void OpenLogoutConfirmationDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
        alertDialogBuilder.setMessage(getString(R.string.are_you_sure_want_to_logout));
        alertDialogBuilder.setPositiveButton(getString(R.string.logout),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (UTILS.isNetworkAvailable(SettingsActivity.this)) {
                            callLogoutAPI();
                        } else {
                            setLogoutParameters();
                        }
                    }
                });

        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Back presses and outside taps do not dismiss the dialog, so the user must choose logout
        // or cancel.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Fetches the language list with an empty parameter map and false as the last argument, unlike
     * the settings and logout calls. The reply is handled in the GET_LANGUAGE branch of
     * onTaskComplete.
     */
    public void callLanguageAPI() {
        HashMap<String, String> params = new HashMap<>();
        VolleyRequestCommon.makeStringRequest(SettingsActivity.this, params, Constant.GET_LANGUAGE_REQUEST_CODE, URLS.GET_LANGUAGE_URL, false);
    }

    /**
     * Asks for the stored settings of the current user; the reply is handled in the GET_SETTINGS
     * branch of onTaskComplete.
     */
    public void callGetSettingsAPI() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Constant.User_id);
        VolleyRequestCommon.makeStringRequest(SettingsActivity.this, params, Constant.GET_SETTINGS_REQUEST_CODE, URLS.GET_SETTINGS_URL, true);
    }

    /**
     * Posts the full settings set on each change, using keys that match those read back from the
     * reply. news_letter comes from the switch's current state rather than from updateNewsLetters.
     * The reply goes to the SET_SETTINGS branch.
     */
    public void callSetSettingsAPI() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Constant.User_id);
        params.put("time_format", time_format);
        params.put("speed", speed);
        params.put("language", Constant.language);
        params.put("BLE_DEVICE_TYPE", ble_device_type);
        params.put("full_screen_live", Constant.fullScreenMode);
        params.put("news_letter", switchUpdateNewsLetters.isChecked() ? "yes" : "no");
        VolleyRequestCommon.makeStringRequest(SettingsActivity.this, params, Constant.SET_SETTINGS_REQUEST_CODE, URLS.SET_SETTINGS_URL, true);
    }

    public void callLogoutAPI() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Constant.User_id);
        // Whatever the server answers, the LOGOUT branch of onTaskComplete logs the user out
        // locally.
        VolleyRequestCommon.makeStringRequest(SettingsActivity.this, params, Constant.LOGOUT_REQUEST_CODE, URLS.LOGOUT_URL, true);
    }

    @Override
    public void onTaskComplete(String result, int requestcode) {
        super.onTaskComplete(result, requestcode);
        if (requestcode == Constant.GET_LANGUAGE_REQUEST_CODE && result != null) {
            try {
                JSONObject jsonObjectResponse = new JSONObject(result);
                int status = jsonObjectResponse.getInt("status");
                // Read only to require the msg key; a missing key throws and skips the rest of
                // this branch.
                jsonObjectResponse.getString("msg");
                if (status == 200) {
                    JSONArray jsonArray = jsonObjectResponse.getJSONArray("data");

                    Type listType = new TypeToken<ArrayList<LanguageModel>>() {
                    }.getType();
                    // Gson maps each element of data into a LanguageModel.
                    listLanguage = (new GsonBuilder().create()).fromJson(jsonArray.toString(), listType);

                    // The local table is replaced only when the server returned at least one
                    // language, so an empty reply keeps the stored list.
                    if (listLanguage.size() > 0) {
                        dbHelper.deleteFromLanguageData();
                        for (int i = 0; i < listLanguage.size(); i++) {
                            dbHelper.addLanguageData(listLanguage.get(i));
                        }
                    }
                    // The adapter is rebuilt because listLanguage now refers to a new list, and
                    // spinner positions must index the list the adapter shows.
                    if (spinnerLanguage != null) {
                        languageAdapter = new LanguageAdapter(this, listLanguage);
                        spinnerLanguage.setAdapter(languageAdapter);
                        // Reselects the current language in the new list by key.
                        if (Constant.language != null) {
                            for (int i = 0; i < listLanguage.size(); i++) {
                                if (Constant.language.equalsIgnoreCase(listLanguage.get(i).getKey())) {
                                    spinnerLanguage.setSelection(i);
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestcode == Constant.GET_SETTINGS_REQUEST_CODE && result != null) {
            try {
                JSONObject jsonObjectResponse = new JSONObject(result);
                int status = jsonObjectResponse.getInt("status");
                String msg = jsonObjectResponse.getString("msg");
                if (status == 200) {
                    JSONArray data = jsonObjectResponse.getJSONArray("data");
                    if (data.length() > 0) {
                        // The user's stored rows are removed only when data is non-empty, then
                        // each returned row is stored. With several rows, the activity fields end
                        // up holding the last row's values.
                        dbHelper.deleteSettingsById(Constant.User_id);
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.getJSONObject(i);
                            time_format = (!jsonObject.isNull("time_format")) ? jsonObject.getString("time_format") : "";
                            speed = (!jsonObject.isNull("speed")) ? jsonObject.getString("speed") : "";
                            ble_device_type = (!jsonObject.isNull("BLE_DEVICE_TYPE")) ? jsonObject.getString("BLE_DEVICE_TYPE") : "";
                            // A null language defaults to en for the running app while the stored
                            // model gets an empty string; a null full-screen value defaults to 2
                            // in both.
                            Constant.language = (!jsonObject.isNull("language")) ? jsonObject.getString("language") : "en";
                            updateNewsLetters = (!jsonObject.isNull("news_letter")) ? jsonObject.getString("news_letter") : "";
                            Constant.fullScreenMode = (!jsonObject.isNull("full_screen_live")) ? jsonObject.getString("full_screen_live") : "2";

                            // Also published to Constant so other screens use the server's time
                            // format.
                            Constant.time_format = (!jsonObject.isNull("time_format")) ? jsonObject.getString("time_format") : "";

                            SettingsModel settingsModel = new SettingsModel();
                            settingsModel.setSettig_id((!jsonObject.isNull("settig_id")) ? jsonObject.getString("settig_id") : "");
                            settingsModel.setUser_id((!jsonObject.isNull("user_id")) ? jsonObject.getString("user_id") : "");
                            settingsModel.setTime_format((!jsonObject.isNull("time_format")) ? jsonObject.getString("time_format") : "");
                            settingsModel.setSpeed((!jsonObject.isNull("speed")) ? jsonObject.getString("speed") : "");
                            settingsModel.setLanguage((!jsonObject.isNull("language")) ? jsonObject.getString("language") : "");
                            settingsModel.setBLE_DEVICE_TYPE((!jsonObject.isNull("BLE_DEVICE_TYPE")) ? jsonObject.getString("BLE_DEVICE_TYPE") : "");
                            settingsModel.setNews_letter((!jsonObject.isNull("news_letter")) ? jsonObject.getString("news_letter") : "");
                            settingsModel.setCreated_at((!jsonObject.isNull("created_at")) ? jsonObject.getString("created_at") : "");
                            settingsModel.setFull_screen_live((!jsonObject.isNull("full_screen_live")) ? jsonObject.getString("full_screen_live") : "2");

                            dbHelper.addSettingsData(settingsModel);
                        }
                    }

                    // From here the same display rules as the offline branch of callSettings
                    // apply. If data was empty, the fields keep the values they held before.
                    if (time_format.equalsIgnoreCase("24")) {
                        radioButtonTwentyFourHours.setChecked(true);
                    } else {
                        radioButtonTwelveHours.setChecked(true);
                    }

                    if (speed.equalsIgnoreCase("m/s")) {
                        radioButtonMeterPerSecond.setChecked(true);
                    } else {
                        radioButtonKmPerHour.setChecked(true);
                    }

                    if (updateNewsLetters.equalsIgnoreCase("yes")) {
                        switchUpdateNewsLetters.setChecked(true);
                    } else {
                        switchUpdateNewsLetters.setChecked(false);
                    }

                    for (int i = 0; i < deviceTypeList.size(); i++) {
                        if (ble_device_type.equalsIgnoreCase(deviceTypeList.get(i).getKey())) {
                            spinnerDeviceType.setSelection(i);
                            break;
                        }
                    }

                    for (int i = 0; i < listLanguage.size(); i++) {
                        if (Constant.language.equalsIgnoreCase(listLanguage.get(i).getKey())) {
                            spinnerLanguage.setSelection(i);
                            break;
                        }
                    }

                    if (ble_device_type.equalsIgnoreCase("fxSwim")) {
                        radioButtonOneLap.setText(getString(R.string.one_id));
                        radioButtonTwoLaps.setText(getString(R.string.two_id));
                        radioButtonFourLaps.setText(getString(R.string.four_id));
                    } else {
                        radioButtonOneLap.setText(getString(R.string.one_lap));
                        radioButtonTwoLaps.setText(getString(R.string.two_lap));
                        radioButtonFourLaps.setText(getString(R.string.four_lap));
                    }

                    if (Constant.fullScreenMode.equalsIgnoreCase("1")) {
                        radioButtonOneLap.setChecked(true);
                    } else if (Constant.fullScreenMode.equalsIgnoreCase("2")) {
                        radioButtonTwoLaps.setChecked(true);
                    } else {
                        radioButtonFourLaps.setChecked(true);
                    }

                    // Listeners attach only after the controls show the server values; see the
                    // matching delay in callSettings.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setListener();
                        }
                    }, 500);
                } else {
                    // A non-200 status shows the server message and leaves the change listeners
                    // unattached.
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestcode == Constant.SET_SETTINGS_REQUEST_CODE && result != null) {
            try {
                JSONObject jsonObjectResponse = new JSONObject(result);
                int status = jsonObjectResponse.getInt("status");
                String msg = jsonObjectResponse.getString("msg");
                if (status == 200) {
                    JSONArray data = jsonObjectResponse.getJSONArray("data");
                    if (data.length() > 0) {
                        // The reply carries the saved settings, which replace this user's rows in
                        // the local database.
                        dbHelper.deleteSettingsById(Constant.User_id);
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.getJSONObject(i);

                            SettingsModel settingsModel = new SettingsModel();
                            settingsModel.setSettig_id((!jsonObject.isNull("settig_id")) ? jsonObject.getString("settig_id") : "");
                            settingsModel.setUser_id((!jsonObject.isNull("user_id")) ? jsonObject.getString("user_id") : "");
                            settingsModel.setTime_format((!jsonObject.isNull("time_format")) ? jsonObject.getString("time_format") : "");
                            settingsModel.setSpeed((!jsonObject.isNull("speed")) ? jsonObject.getString("speed") : "");
                            settingsModel.setBLE_DEVICE_TYPE((!jsonObject.isNull("BLE_DEVICE_TYPE")) ? jsonObject.getString("BLE_DEVICE_TYPE") : "");
                            settingsModel.setLanguage((!jsonObject.isNull("language")) ? jsonObject.getString("language") : "");
                            settingsModel.setCreated_at((!jsonObject.isNull("created_at")) ? jsonObject.getString("created_at") : "");
                            settingsModel.setNews_letter((!jsonObject.isNull("news_letter")) ? jsonObject.getString("news_letter") : "");
                            settingsModel.setFull_screen_live((!jsonObject.isNull("full_screen_live")) ? jsonObject.getString("full_screen_live") : "2");

                            // Constant values follow the server's saved copy, with the same en and
                            // 2 defaults as the GET branch.
                            Constant.time_format = (!jsonObject.isNull("time_format")) ? jsonObject.getString("time_format") : "";
                            Constant.language = (!jsonObject.isNull("language")) ? jsonObject.getString("language") : "en";
                            Constant.fullScreenMode = (!jsonObject.isNull("full_screen_live")) ? jsonObject.getString("full_screen_live") : "2";
                            dbHelper.addSettingsData(settingsModel);

                            // Relabels the full-screen buttons from the device type the server
                            // saved: id strings for fxSwim, lap strings otherwise.
                            if (jsonObject.getString("BLE_DEVICE_TYPE").equalsIgnoreCase("fxSwim")) {
                                radioButtonOneLap.setText(getString(R.string.one_id));
                                radioButtonTwoLaps.setText(getString(R.string.two_id));
                                radioButtonFourLaps.setText(getString(R.string.four_id));
                            } else {
                                radioButtonOneLap.setText(getString(R.string.one_lap));
                                radioButtonTwoLaps.setText(getString(R.string.two_lap));
                                radioButtonFourLaps.setText(getString(R.string.four_lap));
                            }
                        }
                        // Runs only after a language pick. It saves the language preference,
                        // refetches activity names in the new language, switches the default
                        // locale and resource configuration, then relabels this screen. Clearing
                        // the flag keeps later setting changes from repeating this.
                        if (languageChange) {
                            mPrefs.getPrefs();
                            mPrefs.editPrefs();
                            mPrefs.storeLanguagePrefs();
                            mPrefs.commitPrefs();

                            // Uses Constant.language, already set from the reply above, to build
                            // the request path.
                            callActivityListAPI();

                            // The locale is built from the language key, for example en.
                            // updateConfiguration makes later getString calls return strings for
                            // that locale, which refreshView relies on.
                            Locale locale = new Locale(Constant.language);
                            Locale.setDefault(locale);
                            Configuration config = new Configuration();
                            config.locale = locale;
                            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                            refreshView();
                            languageChange = false;
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestcode == Constant.LOGOUT_REQUEST_CODE && result != null) {
            try {
                JSONObject jsonObjectResponse = new JSONObject(result);
                int status = jsonObjectResponse.getInt("status");
                String msg = jsonObjectResponse.getString("msg");
                if (status == 200) {
                    // Success and failure both show the message and log out locally, so a non-200
                    // status still signs the user out here.
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    setLogoutParameters();
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    setLogoutParameters();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // An unreadable reply also ends in a local logout.
                setLogoutParameters();
            }
        } else if (requestcode == Constant.GET_ACTIVITY_LIST_REQUEST_CODE && result != null) {
            try {
                JSONObject jsonObjectResponse = new JSONObject(result);
                // Status is compared as a string here. Android's org.json getString returns the
                // text form of a numeric value, so a numeric 200 also matches.
                if (jsonObjectResponse.getString("status").equals("200")) {
                    JSONArray jsonarray = jsonObjectResponse.getJSONArray("data");

                    Type listType = new TypeToken<ArrayList<ActivityModel>>() {
                    }.getType();
                    ArrayList<ActivityModel> activityList = (new GsonBuilder().create()).fromJson(jsonarray.toString(), listType);

                    // Stored activities are replaced only when the list is non-empty.
                    if (activityList.size() > 0) {
                        dbHelper.deleteFromActivityData();
                        for (int i = 0; i < activityList.size(); i++) {
                            dbHelper.addActivityData(activityList.get(i));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends the current language key to the URL path, so with language en the path ends in /en
     * and the list comes back in that language.
     */
    public void callActivityListAPI() {
        HashMap<String, String> params = new HashMap<>();
        VolleyRequestCommon.makeStringRequest(this, params, Constant.GET_ACTIVITY_LIST_REQUEST_CODE, URLS.GET_ACTIVITY_LIST_URL + "/" + Constant.language, false);
    }

    /**
     * Re-reads every label listed here after the locale has changed, including the bottom bar
     * titles and action bar title owned by the base activity. Views not listed keep their old
     * text.
     */
    public void refreshView() {
        textViewProfile.setText(getString(R.string.profile));
        textViewStartList.setText(getString(R.string.start_list));
        textViewDistanceBetweenTransmitters.setText(getString(R.string.distance_between_trnsmittor));
        textViewTimeFormat.setText(getString(R.string.time_format));
        radioButtonTwentyFourHours.setText(getString(R.string.twentyfour_hours));
        radioButtonTwelveHours.setText(getString(R.string.twelve_hours));
        textViewSpeed.setText(getString(R.string.Speed));
        radioButtonMeterPerSecond.setText(getString(R.string.meterpersecond));
        radioButtonKmPerHour.setText(getString(R.string.kmperhour));
        textViewFullScreenMode.setText(getString(R.string.full_screen_mode));
        // Uses the current device type so the full-screen labels stay in id or lap form after
        // relabelling.
        if (ble_device_type.equalsIgnoreCase("fxSwim")) {
            radioButtonOneLap.setText(getString(R.string.one_id));
            radioButtonTwoLaps.setText(getString(R.string.two_id));
            radioButtonFourLaps.setText(getString(R.string.four_id));
        } else {
            radioButtonOneLap.setText(getString(R.string.one_lap));
            radioButtonTwoLaps.setText(getString(R.string.two_lap));
            radioButtonFourLaps.setText(getString(R.string.four_lap));
        }
        textViewBleDeviceType.setText(getString(R.string.ble_device_type));
        textViewLanguage.setText(getString(R.string.language));
        textViewUpdateNewsLetters.setText(getString(R.string.sign_up_checkbox_text));
        textViewVersionTitle.setText(getString(R.string.version));

        buttonLogout.setText(getString(R.string.logout));

        textViewWorkoutBottomTitle.setText(getString(R.string.workout));
        textViewGroupBottomTitle.setText(getString(R.string.groups));
        textViewSettingsBottomTitle.setText(getString(R.string.settings));

        setActionBarTitle(getString(R.string.settings), false);
    }

    /**
     * Clears the login state in Constant, resetting time format to 24 and emptying the full-screen
     * mode, and signs out of Facebook and Google. It then opens the login screen. CLEAR_TOP
     * together with finishAffinity removes this task's activities, so pressing back does not
     * return to settings.
     */
    public void setLogoutParameters() {
        Constant.logged_in = false;
        Constant.User_id = "";
        Constant.time_format = "24";
        Constant.fullScreenMode = "";
        LoginManager.getInstance().logOut();
        Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        intent = new Intent(SettingsActivity.this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finishAffinity();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
