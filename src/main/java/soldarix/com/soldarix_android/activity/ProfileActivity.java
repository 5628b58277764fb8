/*
 * Lets the signed-in user view and edit the account row kept in the inherited database. onCreate
 * fills the country and activity spinners from the database, shows the stored user at once and,
 * when online, asks for a fresh copy. onClick either opens the photo picker or checks the form and
 * calls saveProfile. onActivityResult turns a chosen picture into JPEG bytes held in photo until
 * an edit succeeds. onResult writes each good reply back to the database and redraws the form
 * through showUser.
 */
package soldarix.com.soldarix_android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ch.myfreelap.R;
import com.squareup.picasso.Picasso;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import soldarix.com.soldarix_android.Constant.Constant;
import soldarix.com.soldarix_android.SoldarixApplication;
import soldarix.com.soldarix_android.model.ActivityItem;
import soldarix.com.soldarix_android.model.Country;
import soldarix.com.soldarix_android.model.UserDetails;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's profile: shown from the local copy, refreshed by get_profile (222) and saved by
 * editprofile (205) as a multipart form that carries the new photo, if one was picked through
 * showPhotoChooser (camera 1, gallery 2) and cropped by ImageCropActivity.
 */
public class ProfileActivity extends BaseActivity {

    private View rootView;
    private ImageView photoView;
    private TextView emailText;
    private EditText userNameField, firstNameField, lastNameField, addressField, zipField, cityField, dobField, initialField;
    private RadioButton maleButton, femaleButton;
    private Spinner countrySpinner, activitySpinner;
    /**
     * Loaded once in onCreate; spinner positions index these lists, so their order must stay the
     * same as the name lists given to the adapters.
     */
    private ArrayList<Country> countries;
    private ArrayList<ActivityItem> activities;
    /**
     * JPEG bytes of a newly chosen picture; null means none was chosen since the last successful
     * save.
     */
    private byte[] photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.activity_profile, mainContent);
        setCustomRegularFont(rootView);
        setupActionBar(getString(R.string.profile), true);
        // Inherited flag, set before any photo can be picked, that the base class's photo handling
        // reads.
        cropPhoto = true;

        photoView = (ImageView) rootView.findViewById(R.id.imageViewProfilePic);
        emailText = (TextView) rootView.findViewById(R.id.textViewEmail);
        userNameField = (EditText) rootView.findViewById(R.id.editTextUserName);
        firstNameField = (EditText) rootView.findViewById(R.id.editTextFirstName);
        lastNameField = (EditText) rootView.findViewById(R.id.editTextLastName);
        addressField = (EditText) rootView.findViewById(R.id.editTextAddress);
        zipField = (EditText) rootView.findViewById(R.id.editTextZip);
        cityField = (EditText) rootView.findViewById(R.id.editTextCity);
        dobField = (EditText) rootView.findViewById(R.id.editTextDob);
        initialField = (EditText) rootView.findViewById(R.id.editTextInitial);
        maleButton = (RadioButton) rootView.findViewById(R.id.radioButtonMale);
        femaleButton = (RadioButton) rootView.findViewById(R.id.radioButtonFemale);
        countrySpinner = (Spinner) rootView.findViewById(R.id.spinnerCountry);
        activitySpinner = (Spinner) rootView.findViewById(R.id.spinnerPreferredActivity);
        Button saveButton = (Button) rootView.findViewById(R.id.buttonSave);
        saveButton.setTypeface(boldTypeface);
        saveButton.setOnClickListener(this);
        photoView.setOnClickListener(this);

        countries = database.getAllCountries();
        activities = database.getAllActivities();
        ArrayList<String> names = new ArrayList<>();
        for (Country country : countries) names.add(country.getName());
        countrySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        names = new ArrayList<>();
        for (ActivityItem activity : activities) names.add(activity.getName());
        activitySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));

        // The stored copy shows at once; when offline it is all the user sees, since the refresh
        // is only sent when a network is available.
        showUser(database.getUserDetails(preferences.getString("user_id", "")));
        if (NetworkUtils.isNetworkAvailable(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", preferences.getString("user_id", ""));
            apiClient.sendRequest(params, Constant.GET_USER_PROFILE_REQUEST_CODE, "https://api.example/api-v15/get_profile", true);
        }
    }

    private void showUser(UserDetails user) {
        emailText.setText(user.getEmail());
        userNameField.setText(user.getUserName());
        firstNameField.setText(user.getFirstName());
        lastNameField.setText(user.getLastName());
        addressField.setText(user.getAddress());
        zipField.setText(user.getZip());
        cityField.setText(user.getCity());
        dobField.setText(user.getDob());
        initialField.setText(user.getInitial());
        // A gender other than male or female, or "", leaves both buttons unchecked, and
        // saveProfile then sends "".
        maleButton.setChecked("male".equalsIgnoreCase(user.getGender()));
        femaleButton.setChecked("female".equalsIgnoreCase(user.getGender()));
        // The whole list is scanned; with no matching id the spinner keeps its current item, which
        // is the first on first display.
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getCountryId().equals(user.getCountry())) countrySpinner.setSelection(i);
        }
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).getActivityId().equals(user.getPreferredActivity())) activitySpinner.setSelection(i);
        }
        // A picked but unsaved photo is not replaced by the server picture when the get_profile
        // reply arrives after the pick.
        if (photo == null && user.getProfilePic() != null && !user.getProfilePic().equals("")) {
            Picasso.get().load(user.getProfilePic()).placeholder(R.drawable.icn_default_member_dp).into(photoView);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageViewProfilePic) {
            showPhotoChooser(this);
        } else if (v.getId() == R.id.buttonSave) {
            // The username is the only required field; the others may be sent empty.
            if (userNameField.getText().toString().trim().length() == 0) {
                Toast.makeText(this, getString(R.string.enter_username), Toast.LENGTH_SHORT).show();
            } else if (NetworkUtils.isNetworkAvailable(this)) {
                saveProfile();
            } else {
                NetworkUtils.showNoInternetDialog(this);
            }
        }
    }

    private void saveProfile() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("username", userNameField.getText().toString().trim());
        params.put("firstname", firstNameField.getText().toString().trim());
        params.put("lastname", lastNameField.getText().toString().trim());
        params.put("address", addressField.getText().toString().trim());
        params.put("zip", zipField.getText().toString().trim());
        params.put("city", cityField.getText().toString().trim());
        params.put("dob", dobField.getText().toString().trim());
        params.put("initial", initialField.getText().toString().trim());
        // Male wins if both buttons read checked; neither checked sends "".
        params.put("gender", maleButton.isChecked() ? "male" : femaleButton.isChecked() ? "female" : "");
        // The selected position indexes the same list the adapter was built from; an empty list
        // sends "" instead of indexing into it.
        params.put("country", countries.isEmpty() ? "" : countries.get(countrySpinner.getSelectedItemPosition()).getCountryId());
        params.put("prefered_activity", activities.isEmpty() ? "" : activities.get(activitySpinner.getSelectedItemPosition()).getActivityId());

        // photo is null unless a new picture was chosen since the last successful save.
        apiClient.sendMultipart(params, "profile_pic", photo, Constant.EDIT_PROFILE_REQUEST_CODE, "https://api.example/api-v15/editprofile", false);
    }

    @Override
    public void onResult(String response, int requestCode, HashMap<String, String> params) {
        super.onResult(response, requestCode, params);
        if ((requestCode != Constant.GET_USER_PROFILE_REQUEST_CODE && requestCode != Constant.EDIT_PROFILE_REQUEST_CODE) || response == null) {
            return;
        }
        if (response.equalsIgnoreCase("Error")) {
            NetworkUtils.showServerErrorDialog(this);
            return;
        }
        try {
            JSONObject reply = new JSONObject(response);
            int status = reply.getInt("status");
            // msg is required in every reply; without it getString throws and the server error
            // dialog shows, even with status 200.
            String msg = reply.getString("msg");
            if (status == 200) {
                UserDetails user = LoginActivity.toUserDetails(reply.getJSONObject("data"));
                // The profile reply may carry no auth_key, which toUserDetails would read as "";
                // the stored key is used instead so the saved row keeps it.
                user.setAuthKey(preferences.getString("auth_key", ""));
                database.deleteUserDetails(user.getUserId());
                database.insertUserDetails(user);
                if (requestCode == Constant.EDIT_PROFILE_REQUEST_CODE) {
                    // Clearing photo lets showUser load the server's picture again on the next
                    // refresh; only the edit reply shows its message.
                    photo = null;
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }
                showUser(user);
            } else if (status == 402) {
                // Status 402 goes to the base class's error-and-logout path instead of a toast.
                showErrorAndLogout(msg);
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            NetworkUtils.showServerErrorDialog(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or crop result changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The base class turns the result into a bitmap; a null bitmap leaves the current picture
        // and bytes as they were.
        Bitmap bitmap = chosenPhoto(requestCode, data);
        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // The picture is kept as JPEG at quality 90, and these bytes, not the bitmap, are what
            // saveProfile uploads.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            photo = jpeg.toByteArray();
        }
    }
}
