package soldarix.com.soldarix_android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ch.myfreelap.R;

import soldarix.com.soldarix_android.Constant.Constant;
import soldarix.com.soldarix_android.model.UserDetails;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. A signed-in user (prefs logged_in and user_id) goes straight to the home page.
 * Otherwise email and password are sent to login; on success the user id and auth key go to the
 * preferences that logout clears, the account to the local database, and the user on to the
 * username step, the privacy policy or the home page.
 */
public class LoginActivity extends BaseActivity {

    private EditText emailField, passwordField;
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (preferences.getBoolean("logged_in", false) && !preferences.getString("user_id", "").equals("")) {
            startActivity(new Intent(this, HomePageActivity.class));
            finish();
            return;
        }
        rootView = getLayoutInflater().inflate(R.layout.activity_login, mainContent);
        setCustomRegularFont(rootView);
        setupActionBar(getString(R.string.sign_in), false);
        emailField = (EditText) rootView.findViewById(R.id.editTextEmail);
        passwordField = (EditText) rootView.findViewById(R.id.editTextPassword);
        Button loginButton = (Button) rootView.findViewById(R.id.buttonLogin);
        loginButton.setTypeface(boldTypeface);
        loginButton.setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.textViewForgotPassword)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textViewForgotPassword) {
            startActivity(new Intent(this, ForgotPasswordActivity.class));
        } else if (v.getId() == R.id.buttonLogin) {
            String email = emailField.getText().toString().trim();
            if (email.length() == 0) {
                Toast.makeText(this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
            } else if (passwordField.getText().length() == 0) {
                Toast.makeText(this, getString(R.string.enter_password), Toast.LENGTH_SHORT).show();
            } else if (NetworkUtils.isNetworkAvailable(this)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", passwordField.getText().toString());
                apiClient.sendRequest(params, Constant.LOGIN_REQUEST_CODE, "https://api.example/api-v15/login", true);
            } else {
                NetworkUtils.showNoInternetDialog(this);
            }
        }
    }

    @Override
    public void onResult(String response, int requestCode, HashMap<String, String> params) {
        super.onResult(response, requestCode, params);
        if (requestCode != Constant.LOGIN_REQUEST_CODE || response == null) {
            return;
        }
        if (response.equalsIgnoreCase("Error")) {
            NetworkUtils.showServerErrorDialog(this);
            return;
        }
        try {
            JSONObject reply = new JSONObject(response);
            if (reply.getInt("status") != 200) {
                Toast.makeText(this, reply.getString("msg"), Toast.LENGTH_SHORT).show();
                return;
            }
            UserDetails user = toUserDetails(reply.getJSONObject("data"));
            database.deleteUserDetails(user.getUserId());
            database.insertUserDetails(user);

            preferences.edit().putBoolean("logged_in", true).putString("user_id", user.getUserId())
                    .putString("auth_key", user.getAuthKey()).apply();

            boolean accepted = user.getAcceptPrivacyPolicy().equalsIgnoreCase("yes");
            Intent next;
            if (user.getUserName().equals("")) {
                next = new Intent(this, UserNameActivity.class).putExtra("isAccept", accepted);
            } else if (!accepted) {
                next = new Intent(this, UpdatePolicyTermsActivity.class);
            } else {
                next = new Intent(this, HomePageActivity.class);
            }
            startActivity(next);
            finish();
        } catch (JSONException e) {
            NetworkUtils.showServerErrorDialog(this);
        }
    }

    /** The account fields of a login or profile reply (data = the user). */
    static UserDetails toUserDetails(JSONObject data) {
        UserDetails user = new UserDetails();
        user.setUserId(data.optString("user_id"));
        user.setUserName(data.optString("username"));
        user.setEmail(data.optString("email"));
        user.setFirstName(data.optString("firstname"));
        user.setLastName(data.optString("lastname"));
        user.setAddress(data.optString("address"));
        user.setZip(data.optString("zip"));
        user.setCity(data.optString("city"));
        user.setCountry(data.optString("country"));
        user.setGender(data.optString("gender"));
        user.setDob(data.optString("dob"));
        user.setInitial(data.optString("initial"));
        user.setPreferredActivity(data.optString("prefered_activity"));
        user.setProfilePic(data.optString("profile_url"));
        user.setAcceptPrivacyPolicy(data.optString("accept_privacy_policy"));
        user.setAuthKey(data.optString("auth_key"));
        user.setSocialEmailHide(data.optString("is_social_email_hide"));
        user.setLoginType(data.optString("loginType"));
        return user;
    }
}
