/*
 * Covers the start area's jobs by building each activity in Robolectric and acting through its
 * views against the test API server. Tests then check the next started screen, default
 * preferences, the app's local database and the server's stored values. Sign-in, registration,
 * Google sign-in, username and privacy-policy screens are chained by reading each started intent
 * and building the next screen by hand. Home tabs, settings, notifications and profile changes
 * wait with TestServers.waitFor for work that finishes after the click. Fresh users come from
 * register with password "secret", and nanoTime suffixes keep names and emails unique.
 */
package soldarix.com.soldarix_android.start;

import static soldarix.com.soldarix_android.TestServers.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import soldarix.com.soldarix_android.TestServers;
import soldarix.com.soldarix_android.activity.ForgotPasswordActivity;
import soldarix.com.soldarix_android.activity.HomePageActivity;
import soldarix.com.soldarix_android.activity.ImageCropActivity;
import soldarix.com.soldarix_android.activity.LoginActivity;
import soldarix.com.soldarix_android.activity.NotificationActivity;
import soldarix.com.soldarix_android.activity.ProfileActivity;
import soldarix.com.soldarix_android.activity.UpdatePolicyTermsActivity;
import soldarix.com.soldarix_android.activity.UserNameActivity;
import soldarix.com.soldarix_android.database.SoldarixDatabase;
import soldarix.com.soldarix_android.fragments.GroupsFragment;
import soldarix.com.soldarix_android.fragments.SettingsFragment;
import soldarix.com.soldarix_android.model.UserDetails;

/** The start area's jobs, each through the app's own screens against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends StartTestBase {

    private static AlertDialog latestDialog() {
        // Casts whatever dialog was shown last. Callers use it only right after an action that
        // opens an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Fragment shownTab(HomePageActivity home) {
        // The tab's fragment lives in frameLayoutContainer, so this returns whichever tab the
        // bottom navigation last switched to.
        return home.getSupportFragmentManager().findFragmentById(R.id.frameLayoutContainer);
    }

    @Test
    public void signInWithTheDemoUserGoesHomeAndStoresTheAccount() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextEmail)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("demo123");
        // Sign-in starts the next screen on its own, and nextStarted then reads it.
        login.findViewById(R.id.buttonLogin).performClick();

        Intent next = nextStarted(login);
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        // Sign-in must leave logged_in, a non-empty user_id and an auth_key in preferences.
        assertTrue(prefs().getBoolean("logged_in", false));
        String userId = prefs().getString("user_id", "");
        assertNotEquals("", userId);
        assertNotEquals("", prefs().getString("auth_key", ""));
        // A separate connection to the app's database shows that sign-in saved the user row
        // locally. It is closed at the end.
        SoldarixDatabase database = new SoldarixDatabase(login);
        database.openDatabase();
        UserDetails user = database.getUserDetails(userId);
        assertEquals("demo@example.com", user.getEmail());
        assertEquals("demo", user.getUserName());
        database.close();
    }

    @Test
    public void registrationRefusesATakenEmailAndSignsTheNewUserIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A unique username, so only the email can cause the first refusal.
        String name = "reg" + System.nanoTime();
        ((EditText) login.findViewById(R.id.editTextUserName)).setText(name);
        ((EditText) login.findViewById(R.id.editTextEmail)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("secret");
        login.findViewById(R.id.buttonRegister).performClick();
        // The first attempt reuses the demo email, so the refusal appears as a toast. Polling
        // waits until that exact text is shown.
        TestServers.waitFor(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal must not start any screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.editTextEmail)).setText(name + "@example.com");
        login.findViewById(R.id.buttonRegister).performClick();
        assertEquals(UpdatePolicyTermsActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // The new user's row is read through the login screen's own database, keyed by the user_id
        // just stored.
        assertEquals(name, login.database.getUserDetails(prefs().getString("user_id", "")).getUserName());
    }

    /** Google's sign-in screen (the host's part) hands back a new account that has no name. */
    @Test
    public void aNewGoogleAccountGetsAUsernameAndGoesHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.buttonGoogle).performClick();
        // The started intent stands for the Google screen, and its result is delivered back to the
        // login screen.
        Intent google = shadowOf(login).getNextStartedActivity();
        String email = "google" + System.nanoTime() + "@example.com";
        // The account travels in the extra named googleSignInAccount.
        shadowOf(login).receiveResult(google, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account(email, "com.google"))));

        Intent next = nextStarted(login);
        // An account without a name is sent to choose a username before anything else.
        assertEquals(UserNameActivity.class.getName(), next.getComponent().getClassName());
        UserNameActivity userName = Robolectric.buildActivity(UserNameActivity.class, next).setup().get();
        ((EditText) userName.findViewById(R.id.editTextUserName)).setText("g" + System.nanoTime());
        userName.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(UpdatePolicyTermsActivity.class.getName(), nextStarted(userName).getComponent().getClassName());
        // The policy screen is built without an intent, so it works from the stored sign-in alone.
        UpdatePolicyTermsActivity policy = Robolectric.buildActivity(UpdatePolicyTermsActivity.class).setup().get();
        policy.findViewById(R.id.buttonIAccept).performClick();
        assertEquals(HomePageActivity.class.getName(), nextStarted(policy).getComponent().getClassName());
        // The server profile must hold the Google email for the user id stored in preferences.
        assertEquals(email, post("get_profile", "user_id", prefs().getString("user_id", "")).getJSONObject("data").getString("email"));
    }

    @Test
    public void aSignedInUserStartsAtHome() throws Exception {
        signedInDemo();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a stored sign-in, the login screen forwards to home without any input.
        assertEquals(HomePageActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signOutClearsTheAccountAndReturnsToLogin() throws Exception {
        signedInDemo();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.bottomNavigationView.setSelectedItemId(R.id.navigation_settings);
        // 600 ms lets the tab switch finish before its view is searched.
        idle(600);
        shownTab(home).getView().findViewById(R.id.buttonLogout).performClick();
        // Sign-out asks for confirmation, and the positive button carries it out.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = nextStarted(home);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The defaults differ from the expected values (true, "x"), so each check proves the key
        // was rewritten rather than left absent.
        assertFalse(prefs().getBoolean("logged_in", true));
        assertEquals("", prefs().getString("user_id", "x"));
        assertEquals("", prefs().getString("auth_key", "x"));
    }

    @Test
    public void aSettingsChangeIsSavedAndReadBack() throws Exception {
        String userId = signedIn(register("settings"), "secret");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.bottomNavigationView.setSelectedItemId(R.id.navigation_settings);
        idle(0);
        // Waits until the fresh user's server settings have loaded, with 24 hours checked, before
        // changing them.
        TestServers.waitFor(() -> ((RadioButton) shownTab(home).getView().findViewById(R.id.radioButtonTwentyFourHours)).isChecked());
        idle(600);
        shownTab(home).getView().findViewById(R.id.radioButtonTwelveHours).performClick();
        // Choosing 12 hours is stored locally as time format "12".
        TestServers.waitFor(() -> "12".equals(home.database.getUserSettings(userId).getTimeFormat()));
        shownTab(home).getView().findViewById(R.id.radioButtonSpeed).performClick();
        // Choosing speed is stored as full-screen type "2".
        TestServers.waitFor(() -> "2".equals(home.database.getUserSettings(userId).getFullScreenType()));

        // The server copy must agree, so the change was also uploaded.
        JSONObject stored = post("get_settings", "user_id", userId).getJSONArray("data").getJSONObject(0);
        assertEquals("12", stored.getString("time_format"));
        // reopened offline, the screen shows the stored row
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomePageActivity again = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        again.bottomNavigationView.setSelectedItemId(R.id.navigation_settings);
        idle(0);
        assertTrue(((RadioButton) shownTab(again).getView().findViewById(R.id.radioButtonTwelveHours)).isChecked());
        assertTrue(((RadioButton) shownTab(again).getView().findViewById(R.id.radioButtonSpeed)).isChecked());
    }

    @Test
    public void forgotPasswordShowsTheServersMessageAndCloses() {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.editTextEmail)).setText("demo@example.com");
        forgot.findViewById(R.id.buttonRecover).performClick();
        // Polls until the latest dialog is an AlertDialog, not just any dialog.
        TestServers.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // The server's message must mention the email it was sent for.
        assertTrue(((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString().contains("demo@example.com"));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Closing the message dialog also finishes the screen.
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void aNewUsernameIsSavedAndLeadsOn() throws Exception {
        String userId = signedIn(register("name"), "secret");
        // With isAccept true, submitting a name goes straight home. In the Google flow, the same
        // screen led to the policy screen first.
        Intent start = new Intent(Intent.ACTION_MAIN).putExtra("isAccept", true);
        UserNameActivity screen = Robolectric.buildActivity(UserNameActivity.class, start).setup().get();
        String name = "coach" + System.nanoTime();
        ((EditText) screen.findViewById(R.id.editTextUserName)).setText(name);
        screen.findViewById(R.id.buttonSubmit).performClick();

        assertEquals(HomePageActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        // The new username is checked at the server, not only on screen.
        assertEquals(name, post("get_profile", "user_id", userId).getJSONObject("data").getString("username"));
    }

    @Test
    public void aNewUserSignsInToThePolicyAndAcceptingItGoesHome() throws Exception {
        String email = register("policy");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("secret");
        login.findViewById(R.id.buttonLogin).performClick();
        // A registered user who has not accepted the policy is sent to it at sign-in.
        assertEquals(UpdatePolicyTermsActivity.class.getName(), nextStarted(login).getComponent().getClassName());

        UpdatePolicyTermsActivity policy = Robolectric.buildActivity(UpdatePolicyTermsActivity.class).setup().get();
        policy.findViewById(R.id.buttonIAccept).performClick();
        assertEquals(HomePageActivity.class.getName(), nextStarted(policy).getComponent().getClassName());
        String userId = prefs().getString("user_id", "");
        // Acceptance is stored both locally and at the server as yes.
        assertEquals("yes", policy.database.getUserDetails(userId).getAcceptPrivacyPolicy());
        assertEquals("yes", post("check_privacy_policy", "user_id", userId).getJSONObject("data").getString("accept_privacy_policy"));
    }

    @Test
    public void notificationsAreListedAndDeleted() throws Exception {
        String demoId = signedInDemo();
        String inviter = register("inviter");
        String inviterId = post("login", "email", inviter, "password", "secret").getJSONObject("data").getString("user_id");
        // Creating a group that lists the demo user sends that user an invitation notification
        // mentioning Club.
        post("groups_create", "user_id", inviterId, "name", "Club", "users_id_list", "[{\"user_id\":\"" + demoId + "\"}]");

        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        idle(600);
        RecyclerView list = screen.findViewById(R.id.recyclerViewNotifications);
        // The adapter is filled asynchronously, so the test waits for at least one row.
        TestServers.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // A RecyclerView creates no child views until it is measured and laid out. A 1000 x 2000
        // size makes row 0 exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View row = list.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.textViewNotificationMessage)).getText().toString().contains("Club"));
        // An invitation row shows its accept and decline buttons.
        assertEquals(View.VISIBLE, row.findViewById(R.id.linearLayoutActionButtons).getVisibility());

        shadowOf(screen).clickMenuItem(R.id.delete);
        // Deleting all notifications needs confirmation first.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView empty = screen.findViewById(R.id.textViewNoNotifications);
        TestServers.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // The server list must be empty too, not just hidden on screen.
        assertEquals(0, post("notification_get", "user_id", demoId).getJSONArray("data").length());
        assertEquals(screen.getString(R.string.no_notification), empty.getText().toString());
    }

    @Test
    public void theHomeTabsSwitchFragments() throws Exception {
        signedInDemo();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.bottomNavigationView.setSelectedItemId(R.id.navigation_groups);
        idle(0);
        assertTrue(shownTab(home) instanceof GroupsFragment);
        home.bottomNavigationView.setSelectedItemId(R.id.navigation_settings);
        idle(0);
        assertTrue(shownTab(home) instanceof SettingsFragment);
    }

    @Test
    public void profileChangesAreSavedAtTheServerAndLocally() throws Exception {
        String userId = signedIn(register("profile"), "secret");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The email appears once the profile has loaded, so the edits come after the load.
        TestServers.waitFor(() -> !((TextView) profile.findViewById(R.id.textViewEmail)).getText().toString().isEmpty());
        ((EditText) profile.findViewById(R.id.editTextFirstName)).setText("Ada");
        ((EditText) profile.findViewById(R.id.editTextCity)).setText("Basel");
        profile.findViewById(R.id.buttonSave).performClick();
        // The save counts as done when the local row shows the new city.
        TestServers.waitFor(() -> "Basel".equals(profile.database.getUserDetails(userId).getCity()));

        JSONObject stored = post("get_profile", "user_id", userId).getJSONObject("data");
        assertEquals("Ada", stored.getString("firstname"));
        assertEquals("Basel", stored.getString("city"));
    }

    /** A photo picked for the profile goes through the crop screen; the cropped square is shown and uploaded. */
    @Test
    public void aProfilePhotoIsCroppedAndUploaded() throws Exception {
        String userId = signedIn(register("photo"), "secret");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestServers.waitFor(() -> !((TextView) profile.findViewById(R.id.textViewEmail)).getText().toString().isEmpty());
        profile.findViewById(R.id.imageViewProfilePic).performClick();
        // Picks the second entry of the photo dialog's list, which must lead to the crop screen.
        latestDialog().getListView().performItemClick(null, 1, 1);
        Intent toCrop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(ImageCropActivity.class.getName(), toCrop.getComponent().getClassName());
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, toCrop).setup().get();
        // The crop screen asks for a picture itself. It is answered with a 40 x 20 image.
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(crop, 40, 20)));
        shadowOf(crop).clickMenuItem(R.id.save);
        // The crop result is handed back to the profile by hand, because both activities were
        // built separately.
        shadowOf(profile).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.imageViewProfilePic)).getDrawable()).getBitmap();
        // A 40 x 20 picture is cropped to a square of its shorter side, 20 x 20.
        assertEquals(20, shown.getWidth());
        assertEquals(20, shown.getHeight());

        profile.findViewById(R.id.buttonSave).performClick();
        // The save counts as done once the local profile picture path names profile_pic.jpg.
        TestServers.waitFor(() -> profile.database.getUserDetails(userId).getProfilePic().contains("profile_pic.jpg"));
        String url = post("get_profile", "user_id", userId).getJSONObject("data").getString("profile_pic");
        // Downloads the stored URL to check that the server holds the cropped 20 x 20 image, not
        // the original.
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(url).openStream());
        assertEquals(20, uploaded.getWidth());
        assertEquals(20, uploaded.getHeight());
    }

    private static Uri picture(Activity activity, int width, int height) throws Exception {
        // Writes a blank PNG of the given size into the activity's cache directory and returns its
        // file URI as the picked image.
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
