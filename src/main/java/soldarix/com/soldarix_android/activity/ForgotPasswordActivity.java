/*
 * Password recovery screen: the user enters an email and a tap on recover sends it to the server.
 * onCreate inflates the form into the base container, then setupScreen builds the action bar,
 * finds the views and attaches listeners in that order. The click handler checks for a non-blank
 * email and a connection before sending request 211, and onResult either toasts the server message
 * or shows it in a dialog that closes the screen.
 */
package soldarix.com.soldarix_android.activity;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ch.myfreelap.R;

import soldarix.com.soldarix_android.Classes.ApiClient;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {


    private EditText emailField;
    private Button recoverButton;
    private View contentView;
    /**
     * A second ApiClient built with this activity, so its responses also reach this class's
     * onResult.
     */
    private ApiClient apiRequest;

    /**
     * The dialog cannot be cancelled, so OK is the only way out and it always finishes the screen.
     */
    public void showMessageAndFinish(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * The email is trimmed before sending; the answer returns under id 211.
     */
    public void sendRecoveryEmail() {
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("email", emailField.getText().toString().trim());
        apiRequest.sendRequest(postDataParams, 211, "https://api.example/api-v15/forgot", true);
    }

    @Override
    public void onResult(String jsonData, int dataID, HashMap<String, String> postDataParams) {
        if (dataID == 211) {
            if (jsonData != null) {
                JSONObject jsonObject;
                try {
                    // The literal string "Error" and unparsable JSON both lead to the server error
                    // dialog.
                    if (!jsonData.equalsIgnoreCase("Error")) {
                        jsonObject = new JSONObject(jsonData);
                        int status = jsonObject.getInt("status");
                        String msg = jsonObject.getString("msg");
                        // On success the keyboard is hidden before the closing dialog appears; any
                        // other status only shows msg as a toast.
                        if (status == 200) {
                            hideKeyboard(emailField);
                            showMessageAndFinish(msg);
                        } else {
                            Toast.makeText(ForgotPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        NetworkUtils.showServerErrorDialog(this);
                    }
                } catch (JSONException e1) {
                    NetworkUtils.showServerErrorDialog(this);
                }
            }
        }
    }

    protected void hideKeyboard(View view) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Needs contentView to be set first, so it runs only after onCreate has inflated the layout.
     */
    public void initViews() {
        emailField = (EditText) contentView.findViewById(R.id.editTextEmail);
        recoverButton = (Button) contentView.findViewById(R.id.buttonRecover);
        Typeface boldTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
        recoverButton.setTypeface(boldTypeface);
        setupListeners();
    }

    public void setupScreen() {
        setupActionBar(getString(R.string.forgot_password_text), true);
        initViews();
    }

    /**
     * The keyboard follows the email field's focus, opening when it gains focus and closing when
     * it loses it.
     */
    public void setupListeners() {
        recoverButton.setOnClickListener(this);
        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    showKeyboard(emailField);
                } else {
                    hideKeyboard(emailField);
                }
            }
        });
    }

    protected void showKeyboard(View view) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.buttonRecover) {

            // A blank or space-only email shows a prompt instead of sending; with no connection, a
            // dialog is shown instead.
            if (emailField.getText().toString().trim().length() > 0) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    sendRecoveryEmail();
                } else
                    NetworkUtils.showNoInternetDialog(this);
            } else
                Toast.makeText(this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        apiRequest = new ApiClient(this);
        LayoutInflater inflater = getLayoutInflater();
        // Inflating with a parent returns that parent, so contentView is mainContent itself with
        // the form added to it, and lookups through it find the form's views.
        contentView = (View) inflater.inflate(R.layout.activity_forgot_password, mainContent);
        setCustomRegularFont(contentView);

        setupScreen();
    }

    /**
     * The home item closes the screen; every other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
