/*
 * Runs the settings screen inside the home activity. It reads the user's settings from the server
 * or from the local database, shows them in radio groups, two spinners and a switch, and sends the
 * whole set back whenever one of them changes. Field values are applied to the widgets first, and
 * the listeners are attached afterwards on a delayed task. While offline, or when the server is
 * marked unavailable, a change is rolled back to the stored field, and ignore flags swallow the
 * callback that the rollback triggers. Server replies come back through onResult and are routed by
 * request code: fetch, save, activity reload and logout.
 */
package soldarix.com.soldarix_android.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ch.myfreelap.R;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;

import soldarix.com.soldarix_android.Classes.ResultListener;
import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.adapter.LanguageAdapter;
import soldarix.com.soldarix_android.adapter.DeviceTypeAdapter;
import soldarix.com.soldarix_android.activity.DistanceBetweenTransmittersActivity;
import soldarix.com.soldarix_android.activity.HomePageActivity;
import soldarix.com.soldarix_android.activity.LoginActivity;
import soldarix.com.soldarix_android.activity.ProfileActivity;
import soldarix.com.soldarix_android.activity.RosterListActivity;
import soldarix.com.soldarix_android.activity.StartListActivity;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;
import soldarix.com.soldarix_android.model.ActivityItem;
import soldarix.com.soldarix_android.model.Device;
import soldarix.com.soldarix_android.model.Translation;
import soldarix.com.soldarix_android.model.UserSettings;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the ApiClient's result listener, so every request sent here is answered in onResult.
 * It also receives connection failures from the auto-managed Google client built in onCreateView.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener, ResultListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Inflated once in onCreateView. Every view lookup in bindViews goes through it, so it must be
     * set before bindViews runs.
     */
    private View rootView;
    private TextView profileText, distanceBetweenTransmittersText, rosterListText, startListText, timeFormatLabel, distanceUnitLabel, speedLabel, fullScreenLabel, modeLabel, languageLabel, versionNameText, versionTitleText, bleDeviceTypeLabel, newsletterLabel;
    private RadioGroup timeFormatGroup, distanceUnitGroup, speedGroup, fullScreenGroup, modeGroup;
    private RadioButton twentyFourHourButton, twelveHourButton, meterButton, distanceYardButton, meterPerSecondButton, kmPerHourButton, milesPerHourButton, oneLapButton, twoLapsButton, fourLapsButton, lapModeButton, speedModeButton;
    private Spinner deviceTypeSpinner, languageSpinner;
    private Button logoutButton;
    private Switch newsletterSwitch;
    /**
     * The host activity, cast in onCreateView. It supplies the database, the preferences,
     * typefaces, the bottom navigation and the shared loginIntent. Hosting this fragment in any
     * other activity type throws ClassCastException at that cast.
     */
    private HomePageActivity homeActivity;
    /**
     * Created in bindViews with this fragment as the listener. Each sendRequest call carries a
     * request code that onResult uses to tell the replies apart.
     */
    private ApiClient apiClient;
    /**
     * Loaded from the database in onCreateView. The spinner adapter is built from this same list,
     * so a spinner position indexes straight into it to get the device key.
     */
    private ArrayList<Device> deviceTypes = new ArrayList<>();
    /**
     * Same role as deviceTypes, but for the language spinner. The key at each position is the
     * language code stored in preferences.
     */
    private ArrayList<Translation> languages = new ArrayList<>();
    /**
     * These hold the last accepted value of each setting. saveSettings sends them, and the offline
     * rollback in each listener re-checks the widget that matches them. They start empty until a
     * load fills them.
     */
    private String timeFormat = "", distanceUnit = "", speedUnit = "", deviceType = "", newsletterValue = "";
    // Set while a change is reverted or mirrored programmatically, so the next listener callback is skipped
    private boolean ignoreListenerEvents = false, ignoreDistanceEvents = false, languageChanged = false;
    /**
     * Built with auto-manage on the host activity. performLogout uses it to sign out of Google,
     * and onDestroy releases it.
     */
    private GoogleApiClient googleApiClient;

    /**
     * The order matters here. The host cast and the Google client come first, then both lists are
     * read from the database, then bindViews runs. bindViews builds the spinner adapters from
     * those lists and then loads settings, which map stored keys to spinner positions.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        homeActivity = (HomePageActivity) getActivity();
        // Without this, onCreateOptionsMenu would not be called and the notification item would
        // stay visible on this screen.
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.activity_settings, container, false);

        // Sign-in options for the Google Sign-In API added to the client below. performLogout
        // signs out through that API.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(getContext());
        // Auto-manage ties the client's connection to the host's lifecycle and sends failures to
        // onConnectionFailed. The library allows only one auto-managed client per id on an
        // activity, which is why onDestroy stops auto-management before the fragment can be
        // created again.
        clientBuilder.enableAutoManage(homeActivity, this);
        clientBuilder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
        googleApiClient = clientBuilder.build();

        // Both lists must be filled before bindViews, because the adapters and the key-to-position
        // loops read them.
        deviceTypes = homeActivity.database.getAllDevices();
        languages = homeActivity.database.getAllTranslations();
        bindViews();

        return rootView;
    }

    /**
     * Asks the user to confirm logout. When online it first tells the server; the local logout
     * then runs in onResult under code 210, whatever the reply. When offline it logs out locally
     * right away.
     */
    private void showLogoutDialog() {
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        dialogBuilder.setMessage(getString(R.string.are_you_sure_want_to_logout));
        dialogBuilder.setPositiveButton(getString(R.string.logout), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    requestLogout();
                } else {
                    performLogout();
                }
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Not cancelable, so only the two buttons can close the dialog; back and outside taps do
        // nothing.
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the shared menu and then hides the host's notification item while this screen
        // is shown.
        inflater.inflate(R.menu.menu, menu);
        homeActivity.notificationMenuItem.setVisible(false);
    }

    /**
     * Fetches the activity list in the current language under request code 202, so onResult can
     * replace the local activity table. It is called only after a language change has been saved.
     */
    private void loadActivities() {
        HashMap<String, String> params = new HashMap<>();
        // The language code is appended to the request path. It comes from preferences and
        // defaults to "en".
        apiClient.sendRequest(params, 202, "https://api.example/api-v15/getActivity/" + homeActivity.preferences.getString("language", "en"), false);
    }

    /**
     * Requests the user's stored settings under code 208. onResult either applies the reply or
     * falls back to loadLocalSettings, and both paths end by scheduling setListeners.
     */
    private void fetchSettings() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", homeActivity.preferences.getString("user_id", ""));
        apiClient.sendRequest(params, 208, "https://api.example/api-v15/get_settings", true);
    }

    /**
     * Server-side logout under code 210. The local logout runs in onResult after any reply that
     * arrives while the fragment is still added.
     */
    private void requestLogout() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", homeActivity.preferences.getString("user_id", ""));
        apiClient.sendRequest(params, 210, "https://api.example/api-v15/logout", true);
    }

    /**
     * Every save sends the full settings set, not only the changed field, so each field must
     * already hold its new value before this runs. Language is read from preferences and the
     * newsletter flag from the switch's current state. newsletterValue is not updated here; the
     * switch listener sets it before saving and reverts to it.
     */
    private void saveSettings() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", homeActivity.preferences.getString("user_id", ""));
        params.put("time_format", timeFormat);
        params.put("distance", distanceUnit);
        params.put("speed", speedUnit);
        params.put("language", homeActivity.preferences.getString("language", "en"));
        params.put("BLE_DEVICE_TYPE", deviceType);
        // The two full-screen values live in static AppConfig fields, not in this fragment, so the
        // fullScreen and mode listeners write them there before saving.
        params.put("full_screen_live", AppConfig.fullScreenLive);
        params.put("full_screen_type", AppConfig.fullScreenType);

        if (newsletterSwitch.isChecked()) {
            params.put("news_letter", "yes");
        } else {
            params.put("news_letter", "no");
        }
        // Save request under code 209. onResult rebuilds the cached row from the server's echo
        // and, if languageChanged is set, switches the locale.
        apiClient.sendRequest(params, 209, "https://api.example/api-v15/set_settings", true);
    }

    /**
     * Server settings are used only when a network is present and AppConfig.serverAvailable is true;
     * otherwise the local database copy is shown. Both paths end by scheduling setListeners.
     */
    private void loadSettings() {
        if (NetworkUtils.isNetworkAvailable(homeActivity) && AppConfig.serverAvailable) {
            fetchSettings();
        } else {
            loadLocalSettings();
        }
    }

    /**
     * Fallback when offline, when the server is unavailable, or when the server reply can't be
     * used. It reads the cached row for the current user id, copies it into the fields and
     * AppConfig, and then checks the matching widgets. Example: if the cached distance is "" and
     * speed is "km/h", no distance button is checked and the km/h button is checked.
     */
    private void loadLocalSettings() {
        UserSettings settings = homeActivity.database.getUserSettings(homeActivity.preferences.getString("user_id", ""));
        timeFormat = settings.getTimeFormat();
        distanceUnit = settings.getDistance();
        speedUnit = settings.getSpeed();
        deviceType = settings.getBleDeviceType();
        // Language goes into preferences rather than a field, because saveSettings and both
        // spinner lookups read it from there.
        homeActivity.preferences.edit().putString("language", settings.getLanguage()).apply();
        newsletterValue = settings.getNewsLetter();
        // A null full-screen value falls back to "2", and a null type to "1", the same defaults
        // onResult uses. These fallbacks also keep the equalsIgnoreCase calls below from running
        // on null.
        AppConfig.fullScreenLive = settings.getFullScreenLive() != null ? settings.getFullScreenLive() : "2";
        AppConfig.fullScreenType = settings.getFullScreenType() != null ? settings.getFullScreenType() : "1";

        // Any value other than "24" (including null or empty) checks the 12-hour button. The
        // server path in onResult instead leaves both unchecked for values other than "24" and
        // "12".
        if (timeFormat != null && timeFormat.equalsIgnoreCase("24")) {
            twentyFourHourButton.setChecked(true);
        } else {
            twelveHourButton.setChecked(true);
        }

        // Only "m" or "yd" check a distance button. Any other value leaves the group as it was.
        if (distanceUnit != null && distanceUnit.equalsIgnoreCase("m")) {
            meterButton.setChecked(true);
        } else if (distanceUnit != null && distanceUnit.equalsIgnoreCase("yd")) {
            distanceYardButton.setChecked(true);
        }

        if (speedUnit != null && speedUnit.equalsIgnoreCase("m/s")) {
            meterPerSecondButton.setChecked(true);
        } else if (speedUnit != null && speedUnit.equalsIgnoreCase("km/h")) {
            kmPerHourButton.setChecked(true);
        } else if (speedUnit != null && speedUnit.equalsIgnoreCase("mph")) {
            milesPerHourButton.setChecked(true);
        }

        // Maps the stored key to a spinner index with a case-insensitive linear scan. If no key
        // matches, the spinner keeps its current selection. With an empty list no adapter was set,
        // and the loop body never runs.
        for (int i = 0; i < deviceTypes.size(); i++) {
            if (deviceType != null && deviceType.equalsIgnoreCase(deviceTypes.get(i).getKey())) {
                deviceTypeSpinner.setSelection(i);
                break;
            }
        }
        // Matches against the language just written to preferences a few lines above, defaulting
        // to "en".
        for (int i = 0; i < languages.size(); i++) {
            if (homeActivity.preferences.getString("language", "en").equalsIgnoreCase(languages.get(i).getKey())) {
                languageSpinner.setSelection(i);
                break;
            }
        }

        if (newsletterValue != null && newsletterValue.equalsIgnoreCase("yes")) {
            newsletterSwitch.setChecked(true);
        } else {
            newsletterSwitch.setChecked(false);
        }

        // The three full-screen button labels depend on the device type: the fxSwim key gets the
        // id-style strings, and every other type gets the lap strings. The same choice is repeated
        // in refreshLabels and in both settings branches of onResult.
        if (deviceType != null && deviceType.equalsIgnoreCase("fxSwim")) {
            oneLapButton.setText(getString(R.string.one_id));
            twoLapsButton.setText(getString(R.string.two_id));
            fourLapsButton.setText(getString(R.string.four_id));
        } else {
            oneLapButton.setText(getString(R.string.one_lap));
            twoLapsButton.setText(getString(R.string.two_lap));
            fourLapsButton.setText(getString(R.string.four_lap));
        }

        // "1", "2" and "4" select the one, two and four buttons. Any other value, such as the ""
        // that performLogout leaves behind, checks none of them.
        if (AppConfig.fullScreenLive.equalsIgnoreCase("1")) {
            oneLapButton.setChecked(true);
        } else if (AppConfig.fullScreenLive.equalsIgnoreCase("2")) {
            twoLapsButton.setChecked(true);
        } else if (AppConfig.fullScreenLive.equalsIgnoreCase("4")) {
            fourLapsButton.setChecked(true);
        }

        if (AppConfig.fullScreenType.equalsIgnoreCase("1")) {
            lapModeButton.setChecked(true);
        } else if (AppConfig.fullScreenType.equalsIgnoreCase("2")) {
            speedModeButton.setChecked(true);
        }

        // The setChecked calls above run before any group listener exists, so they cause no saves.
        // A spinner reports its selection later, during layout, and attaching listeners only after
        // this delay keeps those initial selections from arriving as user changes. The Handler
        // posts to the looper of the thread that creates it, here the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setListeners();
            }
        }, 500);
    }

    /**
     * Needs rootView and both lists already set. It creates the ApiClient, finds every view,
     * applies the bold typeface, fills the version label and spinner adapters, and finally loads
     * the settings into those views.
     */
    private void bindViews() {
        apiClient = new ApiClient(this, homeActivity);
        profileText = rootView.findViewById(R.id.textViewProfile);
        distanceBetweenTransmittersText = rootView.findViewById(R.id.textViewDistanceBetweenTransmitters);
        rosterListText = rootView.findViewById(R.id.textViewRosterList);
        startListText = rootView.findViewById(R.id.textViewStartList);
        timeFormatLabel = rootView.findViewById(R.id.textViewTimeFormat);
        distanceUnitLabel = rootView.findViewById(R.id.textViewDistanceUnit);
        speedLabel = rootView.findViewById(R.id.textViewSpeed);
        fullScreenLabel = rootView.findViewById(R.id.textViewFullScreenMode);
        modeLabel = rootView.findViewById(R.id.textViewMode);
        languageLabel = rootView.findViewById(R.id.textViewLanguage);
        versionNameText = rootView.findViewById(R.id.textViewVersionName);
        versionTitleText = rootView.findViewById(R.id.textViewVersionTitle);
        bleDeviceTypeLabel = rootView.findViewById(R.id.textViewBleDeviceType);
        newsletterLabel = rootView.findViewById(R.id.textViewUpdateNewsLetters);
        timeFormatGroup = rootView.findViewById(R.id.radioGroupTimeFormat);
        distanceUnitGroup = rootView.findViewById(R.id.radioGroupDistanceUnit);
        speedGroup = rootView.findViewById(R.id.radioGroupSpeed);
        fullScreenGroup = rootView.findViewById(R.id.radioGroupFullScreenMode);
        modeGroup = rootView.findViewById(R.id.radioGroupMode);
        twentyFourHourButton = rootView.findViewById(R.id.radioButtonTwentyFourHours);
        twelveHourButton = rootView.findViewById(R.id.radioButtonTwelveHours);
        meterButton = rootView.findViewById(R.id.radioButtonDistanceUnitMeter);
        distanceYardButton = rootView.findViewById(R.id.radioButtonDistanceUnitYard);
        meterPerSecondButton = rootView.findViewById(R.id.radioButtonMeterPerSecond);
        kmPerHourButton = rootView.findViewById(R.id.radioButtonKmPerHour);
        milesPerHourButton = rootView.findViewById(R.id.radioButtonMilesPerHour);
        oneLapButton = rootView.findViewById(R.id.radioButtonOneLap);
        twoLapsButton = rootView.findViewById(R.id.radioButtonTwoLaps);
        fourLapsButton = rootView.findViewById(R.id.radioButtonFourLaps);
        lapModeButton = rootView.findViewById(R.id.radioButtonLap);
        speedModeButton = rootView.findViewById(R.id.radioButtonSpeed);
        deviceTypeSpinner = rootView.findViewById(R.id.spinnerDeviceType);
        languageSpinner = rootView.findViewById(R.id.spinnerLanguage);
        logoutButton = rootView.findViewById(R.id.buttonLogout);
        newsletterSwitch = rootView.findViewById(R.id.switchUpdateNewsLetters);

        profileText.setTypeface(homeActivity.boldTypeface);
        distanceBetweenTransmittersText.setTypeface(homeActivity.boldTypeface);
        rosterListText.setTypeface(homeActivity.boldTypeface);
        startListText.setTypeface(homeActivity.boldTypeface);
        timeFormatLabel.setTypeface(homeActivity.boldTypeface);
        distanceUnitLabel.setTypeface(homeActivity.boldTypeface);
        speedLabel.setTypeface(homeActivity.boldTypeface);
        fullScreenLabel.setTypeface(homeActivity.boldTypeface);
        modeLabel.setTypeface(homeActivity.boldTypeface);
        languageLabel.setTypeface(homeActivity.boldTypeface);
        versionTitleText.setTypeface(homeActivity.boldTypeface);
        bleDeviceTypeLabel.setTypeface(homeActivity.boldTypeface);
        newsletterLabel.setTypeface(homeActivity.boldTypeface);
        logoutButton.setTypeface(homeActivity.boldTypeface);

        // The version label is built from constants in this line, so it does not follow the
        // installed package's version.
        versionNameText.setText("4.8" + "(" + 51 + ")");

        // An adapter is set only for a non-empty list. With an empty list the spinner stays
        // without items, and every setSelection loop over that list does nothing because its size
        // is 0.
        if (languages.size() > 0) {
            LanguageAdapter languageAdapter = new LanguageAdapter(getContext(), languages);
            languageSpinner.setAdapter(languageAdapter);
        }

        if (deviceTypes.size() > 0) {
            DeviceTypeAdapter deviceTypeAdapter = new DeviceTypeAdapter(getContext(), deviceTypes);
            deviceTypeSpinner.setAdapter(deviceTypeAdapter);
        }

        // Runs last so that every widget and adapter exists before values are applied to them.
        loadSettings();
    }

    /**
     * Runs after a confirmed language change, once the host's Resources configuration has been
     * switched. Every getString call here then returns text in the new language. It also retitles
     * the host's bottom navigation items and action bar, which this fragment does not own.
     */
    private void refreshLabels() {
        profileText.setText(getString(R.string.profile));
        startListText.setText(getString(R.string.start_list));
        distanceBetweenTransmittersText.setText(getString(R.string.distance_between_trnsmittor));
        rosterListText.setText(getString(R.string.roster_list));
        timeFormatLabel.setText(getString(R.string.time_format));
        twentyFourHourButton.setText(getString(R.string.twentyfour_hours));
        twelveHourButton.setText(getString(R.string.twelve_hours));
        distanceUnitLabel.setText(getString(R.string.distance_unit));
        meterButton.setText(getString(R.string.meter));
        distanceYardButton.setText(getString(R.string.yard));
        speedLabel.setText(getString(R.string.Speed));
        meterPerSecondButton.setText(getString(R.string.meterpersecond));
        kmPerHourButton.setText(getString(R.string.kmperhour));
        milesPerHourButton.setText(getString(R.string.milesperhour));
        fullScreenLabel.setText(getString(R.string.full_screen));
        modeLabel.setText(getString(R.string.mode));
        // The device-type label choice is repeated here so that the full-screen buttons are
        // translated too.
        if (deviceType != null && deviceType.equalsIgnoreCase("fxSwim")) {
            oneLapButton.setText(getString(R.string.one_id));
            twoLapsButton.setText(getString(R.string.two_id));
            fourLapsButton.setText(getString(R.string.four_id));
        } else {
            oneLapButton.setText(getString(R.string.one_lap));
            twoLapsButton.setText(getString(R.string.two_lap));
            fourLapsButton.setText(getString(R.string.four_lap));
        }
        bleDeviceTypeLabel.setText(getString(R.string.ble_device_type));
        languageLabel.setText(getString(R.string.language));
        newsletterLabel.setText(getString(R.string.sign_up_checkbox_text));
        versionTitleText.setText(getString(R.string.version));
        logoutButton.setText(getString(R.string.logout));
        // Indexes 0, 1 and 2 assume the order of items in the host's bottom navigation menu. The
        // menu needs at least three items, or getItem throws.
        homeActivity.bottomNavigationView.getMenu().getItem(0).setTitle(getString(R.string.workout));
        homeActivity.bottomNavigationView.getMenu().getItem(1).setTitle(getString(R.string.groups));
        homeActivity.bottomNavigationView.getMenu().getItem(2).setTitle(getString(R.string.settings));
        homeActivity.setupActionBar(getString(R.string.settings), false);
    }

    /**
     * Every preference listener follows the same pattern. If the ignore flag is set, it clears the
     * flag and stops. If network and server are both available, it updates the field and saves the
     * whole set. Otherwise it shows a dialog, sets the flag, and re-checks the stored value, and
     * the callback that re-check triggers is the one swallowed.
     */
    private void setListeners() {
        // The four text rows and the logout button all go to onClick, which tells them apart by
        // view id.
        profileText.setOnClickListener(this);
        distanceBetweenTransmittersText.setOnClickListener(this);
        rosterListText.setOnClickListener(this);
        startListText.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        timeFormatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!ignoreListenerEvents) {
                    if (NetworkUtils.isNetworkAvailable(homeActivity) && AppConfig.serverAvailable) {
                        // Any checked id other than the 24-hour button is stored as "12".
                        if (checkedId == R.id.radioButtonTwentyFourHours) {
                            timeFormat = "24";
                        } else {
                            timeFormat = "12";
                        }
                        saveSettings();
                    } else {
                        // The flag is set before the re-check because RadioGroup calls this
                        // listener again when setChecked switches the button. Example: stored
                        // "24", user taps 12-hour while offline. The flag is set and the 24-hour
                        // button is checked, which calls back once. That callback clears the flag,
                        // and timeFormat stays "24".
                        ignoreListenerEvents = true;
                        if (AppConfig.serverAvailable) {
                            // serverAvailable being true here means the network check failed, so
                            // the no-internet dialog fits; otherwise the server error dialog is
                            // shown.
                            NetworkUtils.showNoInternetDialog(homeActivity);
                        } else {
                            NetworkUtils.showServerErrorDialog(homeActivity);
                        }
                        if (timeFormat != null && timeFormat.equalsIgnoreCase("24")) {
                            twentyFourHourButton.setChecked(true);
                        } else {
                            twelveHourButton.setChecked(true);
                        }
                    }
                } else {
                    ignoreListenerEvents = false;
                }
            }
        });

        // Choosing a distance unit also forces the matching speed: meter goes with m/s, yard with
        // mph. speedGroup checks ignoreDistanceEvents first, so this flag decides whether the
        // forced speed change triggers a second save.
        distanceUnitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!ignoreDistanceEvents) {
                    if (!ignoreListenerEvents) {
                        if (NetworkUtils.isNetworkAvailable(homeActivity) && AppConfig.serverAvailable) {
                            if (checkedId == R.id.radioButtonDistanceUnitMeter) {
                                distanceUnit = "m";
                                // The flag is set only when m/s is not already checked.
                                // setChecked(true) on a checked button changes nothing and fires
                                // no callback, so a set flag would be left over. Example: yard and
                                // mph, user picks meter. The flag becomes true, speedUnit becomes
                                // "m/s", the speed callback clears the flag, and one save sends m
                                // with m/s.
                                ignoreDistanceEvents = !meterPerSecondButton.isChecked();
                                // speedUnit is assigned before setChecked and before saveSettings,
                                // so the single save below carries both new units.
                                speedUnit = "m/s";
                                meterPerSecondButton.setChecked(true);
                            } else if (checkedId == R.id.radioButtonDistanceUnitYard) {
                                distanceUnit = "yd";
                                ignoreDistanceEvents = !milesPerHourButton.isChecked();
                                speedUnit = "mph";
                                milesPerHourButton.setChecked(true);
                            }
                            saveSettings();
                        } else {
                            // Offline rollback restores only the distance button. The speed group
                            // was not touched on this path, so it needs no change.
                            ignoreListenerEvents = true;
                            if (AppConfig.serverAvailable) {
                                NetworkUtils.showNoInternetDialog(homeActivity);
                            } else {
                                NetworkUtils.showServerErrorDialog(homeActivity);
                            }

                            if (distanceUnit != null && distanceUnit.equalsIgnoreCase("m")) {
                                meterButton.setChecked(true);
                            } else if (distanceUnit != null && distanceUnit.equalsIgnoreCase("yd")) {
                                distanceYardButton.setChecked(true);
                            }
                        }
                    } else {
                        ignoreListenerEvents = false;
                    }
                } else {
                    ignoreDistanceEvents = false;
                }
            }
        });

        // Mirrors the distance listener. m/s and km/h both force meters, and mph forces yards.
        // ignoreDistanceEvents, shared with distanceUnitGroup, swallows the distance callback
        // caused by the forced check. Example: meter with m/s, user picks km/h. The meter button
        // is already checked, so the flag stays false, setChecked does nothing, and one save sends
        // m with km/h.
        speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!ignoreDistanceEvents) {
                    if (!ignoreListenerEvents) {
                        if (NetworkUtils.isNetworkAvailable(homeActivity) && AppConfig.serverAvailable) {
                            if (checkedId == R.id.radioButtonMeterPerSecond) {
                                speedUnit = "m/s";
                                ignoreDistanceEvents = !meterButton.isChecked();
                                distanceUnit = "m";
                                meterButton.setChecked(true);
                            } else if (checkedId == R.id.radioButtonKmPerHour) {
                                speedUnit = "km/h";
                                ignoreDistanceEvents = !meterButton.isChecked();
                                distanceUnit = "m";
                                meterButton.setChecked(true);
                            } else if (checkedId == R.id.radioButtonMilesPerHour) {
                                speedUnit = "mph";
                                ignoreDistanceEvents = !distanceYardButton.isChecked();
                                distanceUnit = "yd";
                                distanceYardButton.setChecked(true);
                            }
                            saveSettings();
                        } else {
                            ignoreListenerEvents = true;
                            if (AppConfig.serverAvailable) {
                                NetworkUtils.showNoInternetDialog(homeActivity);
                            } else {
                                NetworkUtils.showServerErrorDialog(homeActivity);
                            }

                            if (speedUnit != null && speedUnit.equalsIgnoreCase("m/s")) {
                                meterPerSecondButton.setChecked(true);
                            } else if (speedUnit != null && speedUnit.equalsIgnoreCase("km/h")) {
                                kmPerHourButton.setChecked(true);
                            } else if (speedUnit != null && speedUnit.equalsIgnoreCase("mph")) {
                                milesPerHourButton.setChecked(true);
                            }
                        }
                    } else {
                        ignoreListenerEvents = false;
                    }
                } else {
                    ignoreDistanceEvents = false;
                }
            }
        });

        // Maps the three buttons to "1", "2" and "4" in the static AppConfig field. Any other id
        // leaves the field unchanged, but the save still runs.
        fullScreenGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!ignoreListenerEvents) {
                    if (NetworkUtils.isNetworkAvailable(homeActivity) && AppConfig.serverAvailable) {
                        if (checkedId == R.id.radioButtonOneLap) {
                            AppConfig.fullScreenLive = "1";
                        } else if (checkedId == R.id.radioButtonTwoLaps) {
                            AppConfig.fullScreenLive = "2";
                        } else if (checkedId == R.id.radioButtonFourLaps) {
                            AppConfig.fullScreenLive = "4";
                        }
                        saveSettings();
                    } else {
                        ignoreListenerEvents = true;
                        if (AppConfig.serverAvailable) {
                            NetworkUtils.showNoInternetDialog(homeActivity);
                        } else {
                            NetworkUtils.showServerErrorDialog(homeActivity);
                        }

                        // Restores from AppConfig.fullScreenLive, which this path left unchanged,
                        // so the previously saved button is checked again.
                        if (AppConfig.fullScreenLive.equalsIgnoreCase("1")) {
                            oneLapButton.setChecked(true);
                        } else if (AppConfig.fullScreenLive.equalsIgnoreCase("2")) {
                            twoLapsButton.setChecked(true);
                        } else if (AppConfig.fullScreenLive.equalsIgnoreCase("4")) {
                            fourLapsButton.setChecked(true);
                        }
                    }
                } else {
                    ignoreListenerEvents = false;
                }
            }
        });

        // The lap button stores "1" and the speed button stores "2" in AppConfig.fullScreenType.
        // saveSettings then sends it together with every other field.
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!ignoreListenerEvents) {
                    if (NetworkUtils.isNetworkAvailable(homeActivity) && AppConfig.serverAvailable) {
                        if (checkedId == R.id.radioButtonLap) {
                            AppConfig.fullScreenType = "1";
                        } else if (checkedId == R.id.radioButtonSpeed) {
                            AppConfig.fullScreenType = "2";
                        }
                        saveSettings();
                    } else {
                        ignoreListenerEvents = true;
                        if (AppConfig.serverAvailable) {
                            NetworkUtils.showNoInternetDialog(homeActivity);
                        } else {
                            NetworkUtils.showServerErrorDialog(homeActivity);
                        }
                        if (AppConfig.fullScreenType.equalsIgnoreCase("1")) {
                            lapModeButton.setChecked(true);
                        } else if (AppConfig.fullScreenType.equalsIgnoreCase("2")) {
                            speedModeButton.setChecked(true);
                        }
                    }
                } else {
                    ignoreListenerEvents = false;
                }
            }
        });

        newsletterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!ignoreListenerEvents) {
                    if (NetworkUtils.isNetworkAvailable(homeActivity) && AppConfig.serverAvailable) {
                        // The value is stored before saving so that a later offline rollback
                        // restores this state instead of the one loaded first.
                        newsletterValue = isChecked ? "yes" : "no";
                        saveSettings();
                    } else {
                        // The switch doesn't call this listener again from inside it, so the
                        // revert below needs no ignored event.
                        if (AppConfig.serverAvailable) {
                            NetworkUtils.showNoInternetDialog(homeActivity);
                        } else {
                            NetworkUtils.showServerErrorDialog(homeActivity);
                        }
                        if (newsletterValue != null && newsletterValue.equalsIgnoreCase("yes")) {
                            newsletterSwitch.setChecked(true);
                        } else {
                            newsletterSwitch.setChecked(false);
                        }
                    }
                } else {
                    ignoreListenerEvents = false;
                }
            }
        });

        // The spinner position indexes deviceTypes, which has the same order as the adapter. The
        // full-screen button labels are not changed here; they follow the device type in the save
        // reply that onResult handles under code 209.
        deviceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!ignoreListenerEvents) {
                    if (NetworkUtils.isNetworkAvailable(homeActivity) && AppConfig.serverAvailable) {
                        deviceType = deviceTypes.get(position).getKey();
                        saveSettings();
                    } else {
                        // The spinner reports the rolled-back selection later, during layout. The
                        // flag stays set until that callback arrives and clears it.
                        ignoreListenerEvents = true;
                        if (AppConfig.serverAvailable) {
                            NetworkUtils.showNoInternetDialog(homeActivity);
                        } else {
                            NetworkUtils.showServerErrorDialog(homeActivity);
                        }
                        for (int i = 0; i < deviceTypes.size(); i++) {
                            if (deviceType != null && deviceType.equalsIgnoreCase(deviceTypes.get(i).getKey())) {
                                deviceTypeSpinner.setSelection(i);
                                break;
                            }
                        }
                    }
                } else {
                    ignoreListenerEvents = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The selected key is written to preferences before the save, because saveSettings reads
        // the language from there. languageChanged tells the 209 reply handler to switch the
        // locale, refresh labels and reload activities.
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!ignoreListenerEvents) {
                    if (NetworkUtils.isNetworkAvailable(homeActivity) && AppConfig.serverAvailable) {
                        homeActivity.preferences.edit().putString("language", languages.get(position).getKey()).apply();
                        languageChanged = true;
                        saveSettings();
                    } else {
                        ignoreListenerEvents = true;
                        if (AppConfig.serverAvailable) {
                            NetworkUtils.showNoInternetDialog(homeActivity);
                        } else {
                            NetworkUtils.showServerErrorDialog(homeActivity);
                        }
                        // The offline path never wrote the new key, so preferences still hold the
                        // previous language, and that is the entry reselected here.
                        for (int i = 0; i < languages.size(); i++) {
                            if (homeActivity.preferences.getString("language", "en").equalsIgnoreCase(languages.get(i).getKey())) {
                                languageSpinner.setSelection(i);
                                break;
                            }
                        }
                    }
                } else {
                    ignoreListenerEvents = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Dispatches taps by view id. The profile, transmitter-distance and start-list intents are
     * also stored in the host's loginIntent field before they start. The roster list intent starts
     * without being stored.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.textViewProfile:
                intent = new Intent(homeActivity, ProfileActivity.class);
                homeActivity.loginIntent = intent;
                startActivity(homeActivity.loginIntent);
                break;

            case R.id.textViewDistanceBetweenTransmitters:
                intent = new Intent(homeActivity, DistanceBetweenTransmittersActivity.class);
                homeActivity.loginIntent = intent;
                startActivity(homeActivity.loginIntent);
                break;

            case R.id.textViewRosterList:
                intent = new Intent(homeActivity, RosterListActivity.class);
                startActivity(intent);
                break;

            case R.id.textViewStartList:
                intent = new Intent(homeActivity, StartListActivity.class);
                homeActivity.loginIntent = intent;
                startActivity(homeActivity.loginIntent);
                break;

            case R.id.buttonLogout:
                // Logout goes through the confirmation dialog; neither requestLogout nor
                // performLogout is called directly from here.
                showLogoutDialog();
                break;
        }
    }

    /**
     * Clears the login flag, user id and auth key in preferences, resets two AppConfig values, and
     * signs out of Firebase, the Facebook login manager and Google. It then starts the login
     * screen. Each preference edit is applied on its own and written asynchronously.
     */
    private void performLogout() {
        homeActivity.preferences.edit().putBoolean("logged_in", false).apply();
        homeActivity.preferences.edit().putString("user_id", "").apply();
        AppConfig.timeFormat = "24";
        AppConfig.fullScreenLive = "";
        homeActivity.preferences.edit().putString("auth_key", "").apply();
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        Auth.GoogleSignInApi.signOut(googleApiClient);
        homeActivity.loginIntent = new Intent(homeActivity, LoginActivity.class);
        // CLEAR_TOP together with finishAffinity below removes the activities of this task, so
        // back can't return to the logged-in screens.
        homeActivity.loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeActivity.loginIntent);
        homeActivity.finishAffinity();
    }

    /**
     * Routes replies by request code. Every branch needs a non-null result and an added fragment,
     * so views and getString can be used. A reply that arrives after the fragment is detached is
     * dropped without any action.
     */
    @Override
    public void onResult(String result, int requestCode, HashMap<String, String> params) {
        if (requestCode == 208 && result != null && isAdded()) {
            try {
                // A reply equal to "Error" (any case) skips parsing and drops to the local
                // fallback at the end of this branch.
                if (!result.equalsIgnoreCase("Error")) {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");
                    if (status == 200) {
                        JSONArray settingArray = jsonObject.getJSONArray("data");
                        // Only a non-empty data array replaces the cache. The user's old rows are
                        // deleted and each element is inserted. With several elements, the fields
                        // end up holding the last element's values. With an empty array, the
                        // fields keep their earlier values and the widgets are set from them.
                        if (settingArray.length() > 0) {
                            homeActivity.database.deleteSettings(homeActivity.preferences.getString("user_id", ""));
                            for (int i = 0; i < settingArray.length(); i++) {
                                JSONObject singleObject = settingArray.getJSONObject(i);
                                // Null JSON values become "" here, except that language falls back
                                // to "en", full-screen live to "2" and full-screen type to "1",
                                // the same defaults loadLocalSettings uses.
                                timeFormat = !singleObject.isNull("time_format") ? singleObject.getString("time_format") : "";
                                distanceUnit = !singleObject.isNull("distance") ? singleObject.getString("distance") : "";
                                speedUnit = !singleObject.isNull("speed") ? singleObject.getString("speed") : "";
                                deviceType = !singleObject.isNull("BLE_DEVICE_TYPE") ? singleObject.getString("BLE_DEVICE_TYPE") : "";
                                homeActivity.preferences.edit().putString("language", !singleObject.isNull("language") ? singleObject.getString("language") : "en").apply();
                                newsletterValue = !singleObject.isNull("news_letter") ? singleObject.getString("news_letter") : "";
                                AppConfig.fullScreenLive = !singleObject.isNull("full_screen_live") ? singleObject.getString("full_screen_live") : "2";
                                AppConfig.fullScreenType = !singleObject.isNull("full_screen_type") ? singleObject.getString("full_screen_type") : "1";
                                // AppConfig.timeFormat is a static copy of the time format, set
                                // from the same key as the field above.
                                AppConfig.timeFormat = !singleObject.isNull("time_format") ? singleObject.getString("time_format") : "";

                                UserSettings settings = new UserSettings();
                                settings.setSettingId(!singleObject.isNull("settig_id") ? singleObject.getString("settig_id") : "");
                                settings.setUserId(!singleObject.isNull("user_id") ? singleObject.getString("user_id") : "");
                                settings.setTimeFormat(!singleObject.isNull("time_format") ? singleObject.getString("time_format") : "");
                                settings.setDistance(!singleObject.isNull("distance") ? singleObject.getString("distance") : "");
                                settings.setSpeed(!singleObject.isNull("speed") ? singleObject.getString("speed") : "");
                                settings.setLanguage(!singleObject.isNull("language") ? singleObject.getString("language") : "");
                                settings.setBleDeviceType(!singleObject.isNull("BLE_DEVICE_TYPE") ? singleObject.getString("BLE_DEVICE_TYPE") : "");
                                settings.setNewsLetter(!singleObject.isNull("news_letter") ? singleObject.getString("news_letter") : "");
                                settings.setCreatedAt(!singleObject.isNull("created_at") ? singleObject.getString("created_at") : "");
                                settings.setFullScreenLive(!singleObject.isNull("full_screen_live") ? singleObject.getString("full_screen_live") : "2");
                                settings.setFullScreenType(!singleObject.isNull("full_screen_type") ? singleObject.getString("full_screen_type") : "1");
                                homeActivity.database.insertUserSettings(settings);
                            }
                        }

                        // Unlike the local path, only "12" checks the 12-hour button. Any other
                        // value leaves the group unchanged.
                        if (timeFormat != null && timeFormat.equalsIgnoreCase("24")) {
                            twentyFourHourButton.setChecked(true);
                        } else if (timeFormat != null && timeFormat.equalsIgnoreCase("12")) {
                            twelveHourButton.setChecked(true);
                        }

                        if (distanceUnit != null && distanceUnit.equalsIgnoreCase("m")) {
                            meterButton.setChecked(true);
                        } else if (distanceUnit != null && distanceUnit.equalsIgnoreCase("yd")) {
                            distanceYardButton.setChecked(true);
                        }

                        if (speedUnit != null && speedUnit.equalsIgnoreCase("m/s")) {
                            meterPerSecondButton.setChecked(true);
                        } else if (speedUnit != null && speedUnit.equalsIgnoreCase("km/h")) {
                            kmPerHourButton.setChecked(true);
                        } else if (speedUnit != null && speedUnit.equalsIgnoreCase("mph")) {
                            milesPerHourButton.setChecked(true);
                        }

                        if (newsletterValue != null && newsletterValue.equalsIgnoreCase("yes")) {
                            newsletterSwitch.setChecked(true);
                        } else {
                            newsletterSwitch.setChecked(false);
                        }

                        for (int i = 0; i < deviceTypes.size(); i++) {
                            if (deviceType != null && deviceType.equalsIgnoreCase(deviceTypes.get(i).getKey())) {
                                deviceTypeSpinner.setSelection(i);
                                break;
                            }
                        }

                        // The language was just written to preferences from the reply, so the
                        // spinner is matched against the server's value.
                        for (int i = 0; i < languages.size(); i++) {
                            if (homeActivity.preferences.getString("language", "en").equalsIgnoreCase(languages.get(i).getKey())) {
                                languageSpinner.setSelection(i);
                                break;
                            }
                        }

                        if (deviceType != null && deviceType.equalsIgnoreCase("fxSwim")) {
                            oneLapButton.setText(getString(R.string.one_id));
                            twoLapsButton.setText(getString(R.string.two_id));
                            fourLapsButton.setText(getString(R.string.four_id));
                        } else {
                            oneLapButton.setText(getString(R.string.one_lap));
                            twoLapsButton.setText(getString(R.string.two_lap));
                            fourLapsButton.setText(getString(R.string.four_lap));
                        }

                        if (AppConfig.fullScreenLive.equalsIgnoreCase("1")) {
                            oneLapButton.setChecked(true);
                        } else if (AppConfig.fullScreenLive.equalsIgnoreCase("2")) {
                            twoLapsButton.setChecked(true);
                        } else if (AppConfig.fullScreenLive.equalsIgnoreCase("4")) {
                            fourLapsButton.setChecked(true);
                        }

                        if (AppConfig.fullScreenType.equalsIgnoreCase("1")) {
                            lapModeButton.setChecked(true);
                        } else if (AppConfig.fullScreenType.equalsIgnoreCase("2")) {
                            speedModeButton.setChecked(true);
                        }

                        // Same delayed listener attachment as in loadLocalSettings. The return
                        // keeps the local fallback from running as well.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setListeners();
                            }
                        }, 500);
                        return;
                    } else if (status == 402) {
                        // Status 402 hands the message to the host, which shows it and logs out.
                        // The return skips the local fallback.
                        homeActivity.showErrorAndLogout(msg);
                        return;
                    } else {
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
                // Reached for an "Error" reply and for a status other than 200 or 402 (after the
                // toast). A JSON error below ends the same way. The fallback then also schedules
                // setListeners, so listeners are attached on every path of this branch.
                loadLocalSettings();
            } catch (JSONException e) {
                loadLocalSettings();
            }

        } else if (requestCode == 209 && result != null && isAdded()) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.getInt("status");
                String msg = jsonObject.getString("msg");

                if (status == 200) {
                    JSONArray settingArray = jsonObject.getJSONArray("data");
                    if (settingArray.length() > 0) {
                        homeActivity.database.deleteSettings(homeActivity.preferences.getString("user_id", ""));
                        for (int i = 0; i < settingArray.length(); i++) {
                            JSONObject singleObject = settingArray.getJSONObject(i);
                            UserSettings settings = new UserSettings();
                            settings.setSettingId(!singleObject.isNull("settig_id") ? singleObject.getString("settig_id") : "");
                            settings.setUserId(!singleObject.isNull("user_id") ? singleObject.getString("user_id") : "");
                            settings.setTimeFormat(!singleObject.isNull("time_format") ? singleObject.getString("time_format") : "");
                            // A missing distance is cached as "m" here, while the fetch branch
                            // caches an empty string.
                            settings.setDistance(!singleObject.isNull("distance") ? singleObject.getString("distance") : "m");
                            settings.setSpeed(!singleObject.isNull("speed") ? singleObject.getString("speed") : "");
                            settings.setBleDeviceType(!singleObject.isNull("BLE_DEVICE_TYPE") ? singleObject.getString("BLE_DEVICE_TYPE") : "");
                            settings.setLanguage(!singleObject.isNull("language") ? singleObject.getString("language") : "");
                            settings.setCreatedAt(!singleObject.isNull("created_at") ? singleObject.getString("created_at") : "");
                            settings.setNewsLetter(!singleObject.isNull("news_letter") ? singleObject.getString("news_letter") : "");
                            settings.setFullScreenType(!singleObject.isNull("full_screen_type") ? singleObject.getString("full_screen_type") : "1");
                            settings.setFullScreenLive(!singleObject.isNull("full_screen_live") ? singleObject.getString("full_screen_live") : "2");
                            AppConfig.timeFormat = !singleObject.isNull("time_format") ? singleObject.getString("time_format") : "";
                            homeActivity.preferences.edit().putString("language", !singleObject.isNull("language") ? singleObject.getString("language") : "en").apply();
                            AppConfig.fullScreenLive = !singleObject.isNull("full_screen_live") ? singleObject.getString("full_screen_live") : "2";
                            homeActivity.database.insertUserSettings(settings);
                            if (!singleObject.isNull("BLE_DEVICE_TYPE") && singleObject.getString("BLE_DEVICE_TYPE").equalsIgnoreCase("fxSwim")) {
                                oneLapButton.setText(getString(R.string.one_id));
                                twoLapsButton.setText(getString(R.string.two_id));
                                fourLapsButton.setText(getString(R.string.four_id));
                            } else {
                                oneLapButton.setText(getString(R.string.one_lap));
                                twoLapsButton.setText(getString(R.string.two_lap));
                                fourLapsButton.setText(getString(R.string.four_lap));
                            }
                        }

                        // The locale is switched only after the server confirms with status 200
                        // and data. The activity list is reloaded in the new language under code
                        // 202. Then the default locale is set and the host's Resources
                        // configuration is updated, so refreshLabels gets translated strings. The
                        // flag is cleared so later saves don't repeat this.
                        if (languageChanged) {
                            loadActivities();
                            Locale locale = new Locale(homeActivity.preferences.getString("language", "en"));
                            Locale.setDefault(locale);
                            Resources activityResources = homeActivity.getResources();
                            Configuration activityConfig = activityResources.getConfiguration();
                            activityConfig.setLocale(locale);
                            activityResources.updateConfiguration(activityConfig, activityResources.getDisplayMetrics());
                            refreshLabels();
                            languageChanged = false;
                        }
                    }
                } else if (status == 402) {
                    homeActivity.showErrorAndLogout(msg);
                } else {
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A reply that can't be parsed shows the server error dialog. The widgets keep the
                // values the user picked.
                NetworkUtils.showServerErrorDialog(homeActivity);
            }

        } else if (requestCode == 202 && result != null && isAdded()) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                if (status.equals("200")) {
                    JSONArray activityArray = jsonObject.getJSONArray("data");
                    ArrayList<ActivityItem> activities;
                    // The anonymous TypeToken subclass keeps the generic list type at runtime, so
                    // Gson can build ActivityItem objects from the re-serialised data array.
                    Type type = new com.google.gson.reflect.TypeToken<ArrayList<ActivityItem>>() {
                    }.getType();
                    activities = (ArrayList<ActivityItem>) new com.google.gson.GsonBuilder().create().fromJson(activityArray.toString(), type);

                    // Only a non-empty list replaces the table: all activities are deleted, then
                    // each one is inserted in order.
                    if (activities.size() > 0) {
                        homeActivity.database.deleteActivities();
                        for (int i = 0; i < activities.size(); i++) {
                            homeActivity.database.insertActivity(activities.get(i));
                        }
                    }
                }
            } catch (JSONException e) {

            }
        } else if (requestCode == 210 && result != null && isAdded()) {
            try {
                if (!result.equalsIgnoreCase("Error")) {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");
                    if (status == 200) {
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                }
                performLogout();
            } catch (JSONException e) {
                performLogout();
            }
        }
    }

    /**
     * Required by enableAutoManage. Connection failures are passed here and nothing is done with
     * them.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release the Google API client that was bound to the activity
        googleApiClient.stopAutoManage(getActivity());
        googleApiClient.disconnect();
    }
}
