/*
 * Asks the user for a username and submits it as a profile edit (request 205). After a 200 reply
 * it opens the home page when started with isAccept true. Otherwise it opens the policy acceptance
 * screen and also stores that intent in loginIntent. In either case this screen finishes. Error
 * statuses show the server message, and a reply that is not valid JSON shows the server error
 * dialog.
 */
package soldarix.com.soldarix_android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ch.myfreelap.R;

import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.Classes.ResultListener;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserNameActivity extends BaseActivity implements View.OnClickListener, ResultListener {
    /**
     * Read from the isAccept intent extra (default false); it decides which screen follows a
     * successful submit.
     */
    boolean fromAccept = false;
    Button submitButton;
    View rootView;
    EditText userNameInput;

    private void submitUserName() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", this.preferences.getString("user_id", ""));
        // The name is trimmed before sending, matching the emptiness check in onClick.
        params.put("username", this.userNameInput.getText().toString().trim());
        this.apiClient.sendRequest(params, 205, "https://service.example/api-v15/editprofile", true);
    }

    private void bindViews() {
        this.userNameInput = (EditText) this.rootView.findViewById(R.id.editTextUserName);
        // Replaces any existing filters with only the inherited whitespaceFilter.
        this.userNameInput.setFilters(new InputFilter[]{this.whitespaceFilter});
        this.submitButton = (Button) this.rootView.findViewById(R.id.buttonSubmit);
        this.submitButton.setTypeface(this.boldTypeface);
        this.submitButton.setOnClickListener(this);
    }

    private void setupScreen() {
        setupActionBar(getString(R.string.username), false);
        bindViews();
    }

    @Override
    public void onResult(String response, int requestCode, HashMap<String, String> params) {
        super.onResult(response, requestCode, params);
        if (requestCode == 205 && response != null) {
            try {
                // There is no "Error" string check, so any reply that is not JSON throws and shows
                // the server error dialog.
                JSONObject responseJson = new JSONObject(response.toString());
                int status = responseJson.getInt("status");
                String message = responseJson.getString("msg");
                if (status == 200) {
                    Intent intent;
                    if (this.fromAccept) {
                        intent = new Intent(this, HomePageActivity.class);
                    } else {
                        intent = new Intent(this, UpdatePolicyTermsActivity.class);
                        // Only this path sets loginIntent; the home page path leaves it unchanged.
                        this.loginIntent = intent;
                    }
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException unused) {
                NetworkUtils.showServerErrorDialog(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first for every click; only the submit button is handled here.
        super.onClick(view);
        if (view.getId() == R.id.buttonSubmit) {
            // A blank or all-space name shows a short prompt and sends nothing.
            if (this.userNameInput.getText().toString().trim().length() <= 0) {
                Toast.makeText(this, getString(R.string.enter_username), Toast.LENGTH_SHORT).show();
            } else if (NetworkUtils.isNetworkAvailable(this)) {
                submitUserName();
            } else {
                NetworkUtils.showNoInternetDialog(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.fromAccept = getIntent().getBooleanExtra("isAccept", false);
        this.apiClient = new ApiClient(this);
        setCustomRegularFont(this.rootView = getLayoutInflater().inflate(R.layout.activity_user_name, this.mainContent));
        setupScreen();
    }
}
