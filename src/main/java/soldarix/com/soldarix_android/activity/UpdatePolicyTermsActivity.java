/*
 * Shows the privacy policy text. When the accept button is pressed with network and server
 * available, it sends the user's acceptance with the newsletter declined. A status 200 reply to
 * request 258 records the acceptance in the local database, opens the home page and closes this
 * screen; other statuses show the server message. The views are looked up from rootView, so
 * onCreate must inflate it before setupScreen runs.
 */
package soldarix.com.soldarix_android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ch.myfreelap.R;

import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.JustifiedTextView.JustifiedTextView;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePolicyTermsActivity extends BaseActivity implements View.OnClickListener {
    Button acceptButton;
    ApiClient apiClient;
    JustifiedTextView policyText;
    View rootView;

    /**
     * Sends the fixed values privacy_policy=yes and news_letter=no; the reply arrives in onResult
     * as code 258.
     */
    public void submitPolicyAcceptance() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", this.preferences.getString("user_id", ""));
        params.put("privacy_policy", "yes");
        params.put("news_letter", "no");
        this.apiClient.sendRequest(params, 258, "https://service.example/api-v15/privacy_policy_and_news_letter", true);
    }

    public void bindViews() {
        this.policyText = (JustifiedTextView) this.rootView.findViewById(R.id.textViewPrivacyPolicyText);
        this.acceptButton = (Button) this.rootView.findViewById(R.id.buttonIAccept);
        this.policyText.setMovementMethod(LinkMovementMethod.getInstance());
        // The policy string is parsed as HTML, and the LinkMovementMethod set above makes its
        // links tappable.
        this.policyText.setText(Html.fromHtml(getString(R.string.privacy_policy_text)));
        this.acceptButton.setTypeface(this.boldTypeface);
        setupAcceptButton();
    }

    public void setupScreen() {
        setupActionBar(getString(R.string.privacy_policy), false);
        bindViews();
    }

    @Override
    public void onResult(String response, int requestCode, HashMap<String, String> params) {
        super.onResult(response, requestCode, params);
        if (requestCode == 258 && response != null) {
            try {
                // There is no "Error" string check here, so a non-JSON reply lands in the catch,
                // which shows the server error dialog.
                JSONObject responseJson = new JSONObject(response.toString());
                int status = responseJson.getInt("status");
                String message = responseJson.getString("msg");
                if (status == 200) {
                    // The acceptance is stored locally before navigating, and this activity
                    // finishes right after.
                    this.database.updatePrivacyPolicy(this.preferences.getString("user_id", ""), "yes");
                    startActivity(new Intent(this, HomePageActivity.class));
                    // Finishing removes this screen, so going back from the home page does not
                    // return to the policy.
                    finish();
                } else {
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException unused) {
                NetworkUtils.showServerErrorDialog(this);
            }
        }
    }

    public void setupAcceptButton() {
        this.acceptButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttonIAccept) {
            // Without a network the no-internet dialog is shown; with a network but no available
            // server, the server error dialog is shown.
            if (NetworkUtils.isNetworkAvailable(this)) {
                if (AppConfig.serverAvailable) {
                    submitPolicyAcceptance();
                } else {
                    NetworkUtils.showServerErrorDialog(this);
                }
            } else {
                NetworkUtils.showNoInternetDialog(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.apiClient = new ApiClient(this);
        setCustomRegularFont(this.rootView = getLayoutInflater().inflate(R.layout.activity_policy_terms, this.mainContent));
        setupScreen();
    }
}
