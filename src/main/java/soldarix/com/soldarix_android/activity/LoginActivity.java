/*
 * Takes a user into the app by one of four sign-in paths that all end in the shared onResult.
 * Email login and registration are checked in onClick and posted through the inherited apiClient.
 * A Facebook result goes through onActivityResult to the callback registered in onCreate, then
 * through a Graph request. A Google result is read in onActivityResult itself. Both social paths
 * then call socialLogin. onResult stores the returned account in the inherited database and
 * preferences and picks the next screen, and ProfileActivity reuses toUserDetails to read its own
 * replies.
 */
package soldarix.com.soldarix_android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ch.myfreelap.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import soldarix.com.soldarix_android.Constant.Constant;
import soldarix.com.soldarix_android.model.UserDetails;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. A signed-in user (prefs logged_in and user_id) goes straight to the home page.
 * Otherwise email and password are sent to login, username, email and password to register, or
 * the account that Facebook or Google hands back to social_login; on success the user id and auth
 * key go to the preferences that logout clears, the account to the local database, and the user
 * on to the username step, the privacy policy or the home page.
 */
public class LoginActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {

    private EditText emailField, passwordField, userNameField;
    private View rootView;
    private GoogleApiClient googleApiClient;
    /**
     * Gets every activity result that is not Google's from onActivityResult and passes it to the
     * callback registered in onCreate, so it must exist before the Facebook button is used.
     */
    private CallbackManager facebookCallbacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both checks are needed: the flag alone, with an empty user id, does not count as signed
        // in; finish and return skip building the login layout so this screen does not stay behind
        // the home page.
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
        userNameField = (EditText) rootView.findViewById(R.id.editTextUserName);
        for (int id : new int[]{R.id.buttonLogin, R.id.buttonRegister, R.id.buttonFacebook, R.id.buttonGoogle}) {
            Button button = (Button) rootView.findViewById(id);
            button.setTypeface(boldTypeface);
            button.setOnClickListener(this);
        }
        ((TextView) rootView.findViewById(R.id.textViewForgotPassword)).setOnClickListener(this);

        // Asking for the email makes it available for socialLogin; enableAutoManage ties the
        // client's connection to this activity's lifecycle and reports failures to
        // onConnectionFailed.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        facebookCallbacks = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookCallbacks, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The signed-in Facebook user's id, name and email come from the Graph API.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject me, GraphResponse response) {
                        // A null result means the Graph request failed, so only the failure toast
                        // is shown and nothing is sent; a missing email or name reads as ""
                        // through optString.
                        if (me == null) {
                            Toast.makeText(LoginActivity.this, getString(R.string.social_sign_in_failed), Toast.LENGTH_SHORT).show();
                        } else {
                            socialLogin(me.optString("email"), me.optString("name"), me.optString("id"), "facebook");
                        }
                    }
                });
                // The Graph request returns only the fields listed here, so id, name and email
                // must all be named for the callback above to read them.
                Bundle fields = new Bundle();
                fields.putString("fields", "id,name,email");
                request.setParameters(fields);
                request.executeAsync();
            }

            // A cancelled Facebook sign-in leaves the screen as it was, with no message.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(LoginActivity.this, getString(R.string.social_sign_in_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google's result is matched by the request code used in onClick; every other code is
        // handed to Facebook's CallbackManager, which is how onSuccess, onCancel or onError get
        // called.
        if (requestCode == Constant.RESULT_CODE_FOR_GOOGLE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                socialLogin(account.getEmail(), account.getDisplayName(), account.getId(), "google");
            } else {
                Toast.makeText(this, getString(R.string.social_sign_in_failed), Toast.LENGTH_SHORT).show();
            }
        } else {
            facebookCallbacks.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Sends the account Facebook or Google handed back to social_login; a missing field goes as "". */
    private void socialLogin(String email, String name, String socialId, String loginType) {
        // The network is checked again here because both social callers run later, after the
        // external sign-in screen has returned.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            NetworkUtils.showNoInternetDialog(this);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email == null ? "" : email);
        params.put("username", name == null ? "" : name);
        params.put("social_id", socialId == null ? "" : socialId);
        // loginType is "facebook" or "google" as passed by the two callers, and the request code
        // lets onResult recognise this reply.
        params.put("login_type", loginType);
        apiClient.sendRequest(params, Constant.SOCIAL_MEDIA_LOGIN_REQUEST_CODE, "https://api.example/api-v15/social_login", true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textViewForgotPassword) {
            startActivity(new Intent(this, ForgotPasswordActivity.class));
        } else if (v.getId() == R.id.buttonFacebook) {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
        } else if (v.getId() == R.id.buttonGoogle) {
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), Constant.RESULT_CODE_FOR_GOOGLE_SIGN_IN);
        } else if (v.getId() == R.id.buttonLogin || v.getId() == R.id.buttonRegister) {
            boolean register = v.getId() == R.id.buttonRegister;
            String email = emailField.getText().toString().trim();
            // Only the first missing field is reported: registering with everything blank shows
            // the username toast, logging in blank shows the email toast. The password is not
            // trimmed, so spaces count as a password and are sent as typed.
            if (register && userNameField.getText().toString().trim().length() == 0) {
                Toast.makeText(this, getString(R.string.enter_username), Toast.LENGTH_SHORT).show();
            } else if (email.length() == 0) {
                Toast.makeText(this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
            } else if (passwordField.getText().length() == 0) {
                Toast.makeText(this, getString(R.string.enter_password), Toast.LENGTH_SHORT).show();
            } else if (NetworkUtils.isNetworkAvailable(this)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", passwordField.getText().toString());
                if (register) {
                    // Only registration sends a username; login sends just email and password.
                    params.put("username", userNameField.getText().toString().trim());
                    apiClient.sendRequest(params, Constant.REGISTRATION_REQUEST_CODE, "https://api.example/api-v15/register", true);
                } else {
                    apiClient.sendRequest(params, Constant.LOGIN_REQUEST_CODE, "https://api.example/api-v15/login", true);
                }
            } else {
                NetworkUtils.showNoInternetDialog(this);
            }
        }
    }

    @Override
    public void onResult(String response, int requestCode, HashMap<String, String> params) {
        super.onResult(response, requestCode, params);
        // Replies for other request codes, and a null reply, are left to the base class call
        // above.
        if ((requestCode != Constant.LOGIN_REQUEST_CODE && requestCode != Constant.REGISTRATION_REQUEST_CODE
                && requestCode != Constant.SOCIAL_MEDIA_LOGIN_REQUEST_CODE) || response == null) {
            return;
        }
        // The literal reply "Error", in any case, marks a failed request rather than a JSON body.
        if (response.equalsIgnoreCase("Error")) {
            NetworkUtils.showServerErrorDialog(this);
            return;
        }
        try {
            JSONObject reply = new JSONObject(response);
            // getInt and getString throw when status or msg is missing, which lands in the catch
            // below and shows the server error dialog.
            if (reply.getInt("status") != 200) {
                Toast.makeText(this, reply.getString("msg"), Toast.LENGTH_SHORT).show();
                return;
            }
            UserDetails user = toUserDetails(reply.getJSONObject("data"));
            // Deleting before inserting keeps one local row per user id, replacing any older copy
            // of the same account.
            database.deleteUserDetails(user.getUserId());
            database.insertUserDetails(user);

            // These are the keys onCreate checks on the next launch; apply writes them in the
            // background.
            preferences.edit().putBoolean("logged_in", true).putString("user_id", user.getUserId())
                    .putString("auth_key", user.getAuthKey()).apply();

            // A missing accept_privacy_policy reads as "" and so counts as not accepted.
            boolean accepted = user.getAcceptPrivacyPolicy().equalsIgnoreCase("yes");
            Intent next;
            // The username step comes first: an account with username "" and policy "no" goes to
            // UserNameActivity with isAccept false; only once a username exists does "no" lead to
            // UpdatePolicyTermsActivity.
            if (user.getUserName().equals("")) {
                next = new Intent(this, UserNameActivity.class).putExtra("isAccept", accepted);
            } else if (!accepted) {
                next = new Intent(this, UpdatePolicyTermsActivity.class);
            } else {
                next = new Intent(this, HomePageActivity.class);
            }
            startActivity(next);
            // Finishing keeps the login screen off the back stack after any of the three
            // destinations.
            finish();
        } catch (JSONException e) {
            NetworkUtils.showServerErrorDialog(this);
        }
    }

    /** The account fields of a login or profile reply (data = the user). */
    static UserDetails toUserDetails(JSONObject data) {
        UserDetails user = new UserDetails();
        // optString gives "" for a missing key, so no field is left null; the keys, spellings such
        // as prefered_activity and loginType included, must match the reply exactly.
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
        // A reply without auth_key gives "" here; ProfileActivity replaces it with the stored key
        // before saving.
        user.setAuthKey(data.optString("auth_key"));
        user.setSocialEmailHide(data.optString("is_social_email_hide"));
        user.setLoginType(data.optString("loginType"));
        return user;
    }
}
