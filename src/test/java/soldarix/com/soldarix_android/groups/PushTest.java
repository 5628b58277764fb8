/*
 * Drives the app's push handling through Robolectric. push reads the invited user's first
 * notification row from the test server, copies every field into a RemoteMessage's data, and hands
 * it to the service that the package manager resolves for the Firebase messaging action. The first
 * test builds HomePageActivity before the push and checks that its alertDialog shows the
 * invitation and that accepting it reaches the server. The second test pushes before any home
 * screen exists and follows the posted notification's tap intent into a new HomePageActivity.
 */
package soldarix.com.soldarix_android.groups;

import static soldarix.com.soldarix_android.TestServers.post;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Iterator;

import soldarix.com.soldarix_android.TestServers;
import soldarix.com.soldarix_android.activity.HomePageActivity;

/** Push messages: the service the manifest names for Firebase messaging gets the server's notification as a push's data. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends GroupsTestBase {

    /** Hands the user's newest notification at the stand-in to the app's messaging service, as Play services would. */
    @SuppressWarnings("unchecked")
    private static void push(String userId) throws Exception {
        // Only row 0 of the data array is used. A user with no notifications makes getJSONObject
        // throw before anything is delivered.
        JSONObject row = post("notification_get", "user_id", userId).getJSONArray("data").getJSONObject(0);
        RemoteMessage.Builder message = new RemoteMessage.Builder("app@fcm");
        // Each field is added through getString, so every value, numbers included, arrives as a
        // string in the message data.
        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
            String key = keys.next();
            message.addData(key, row.getString(key));
        }
        // The service is found through the manifest rather than named here, with the search
        // limited to the app's package. If no service is declared, info is null and the next
        // statement fails.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage("com.ch.myfreelap"), 0);
        Class<? extends FirebaseMessagingService> service =
                (Class<? extends FirebaseMessagingService>) Class.forName(info.serviceInfo.name);
        // setupService creates the service and runs its onCreate before onMessageReceived is
        // called. The idle() afterwards comes before any caller inspects dialogs or notifications.
        Robolectric.setupService(service).onMessageReceived(message.build());
        idle();
    }

    /**
     * android.R.id.message is the platform id of an AlertDialog's body text, so this reads exactly
     * what the user sees.
     */
    private static String dialogText(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aPushWhileHomeIsOpenShowsItsDialogAndAcceptJoinsTheGroup() throws Exception {
        String owner = newUser("owner");
        String userId = signedInUser("invited");
        String groupId = group(owner, "Sprinters", false, userId);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        push(userId);

        // The cast assumes the push left an androidx AlertDialog in the screen's alertDialog
        // field.
        AlertDialog dialog = (AlertDialog) home.alertDialog;
        assertEquals(username(owner) + " invited you to the group Sprinters", dialogText(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting is checked by polling the server's member list until it reads yes. Index 1
        // assumes the owner is listed first and the invited user second.
        TestServers.waitFor(() -> {
            try {
                return post("groups_members", "user_id", owner, "group_id", groupId).getJSONArray("data")
                        .getJSONObject(1).getString("is_accept").equals("yes");
            } catch (Exception e) {
                // Checked JSON and network exceptions are rethrown as AssertionError so they can
                // escape the polling lambda and end the wait with their cause.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aTappedPushOpensHomeWithItsDialog() throws Exception {
        String owner = newUser("owner");
        String userId = signedInUser("invited");
        group(owner, "Jumpers", false, userId);
        push(userId);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow keeps every notification the app posted. The first one is taken as the push's
        // notification.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The saved intent is the one the notification's PendingIntent would launch on a tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomePageActivity.class.getName(), tap.getComponent().getClassName());
        // Launching with the tap intent means this dialog comes from that intent, because no home
        // screen existed when the push arrived.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, tap).setup().get();

        AlertDialog dialog = (AlertDialog) home.alertDialog;
        assertEquals(username(owner) + " invited you to the group Jumpers", dialogText(dialog));
    }
}
