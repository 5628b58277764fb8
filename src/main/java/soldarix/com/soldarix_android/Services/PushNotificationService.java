package soldarix.com.soldarix_android.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import soldarix.com.soldarix_android.Constant.Constant;
import soldarix.com.soldarix_android.Constant.PreferenceManager;
import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.activity.HomePageActivity;

/**
 * The app's push messages. A push's data carries a notification's keys as the server lists them
 * (push_notification_id, message, notification_for, group_id, session_id, android_url). Each push
 * becomes the local broadcast "pushNotification", which the open screen (BaseActivity) shows as a
 * dialog, and a system notification whose tap opens HomePageActivity with "fromNotification" and
 * the same extras. The notification's id is the push_notification_id, which NotificationActivity
 * cancels once the invitation is answered.
 */
public class PushNotificationService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // Sent with every request as the "Devicetokens" header.
        Constant.refresh_token = token;
        PreferenceManager preferenceManager = new PreferenceManager(this);
        preferenceManager.getPrefs();
        preferenceManager.editPrefs();
        preferenceManager.setString(preferenceManager.KEY_TOKEN, token);
        preferenceManager.commitPrefs();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        LocalBroadcastManager.getInstance(this).sendBroadcast(putExtras(new Intent("pushNotification"), data));

        Intent homeIntent = putExtras(new Intent(this, HomePageActivity.class), data)
                .putExtra("fromNotification", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int notificationId = 0;
        try {
            notificationId = Integer.parseInt(data.get("push_notification_id"));
        } catch (NumberFormatException e) {
            // no id: the notification is posted under 0
        }
        PendingIntent intent = PendingIntent.getActivity(this, notificationId, homeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("push",
                    getString(R.string.notifications), NotificationManager.IMPORTANCE_DEFAULT));
        }
        notificationManager.notify(notificationId, new NotificationCompat.Builder(this, "push")
                .setSmallIcon(R.drawable.logoicon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(data.get("message"))
                .setAutoCancel(true)
                .setContentIntent(intent)
                .build());
    }

    /** The extras that BaseActivity's push dialog and HomePageActivity read. */
    private static Intent putExtras(Intent intent, Map<String, String> data) {
        return intent.putExtra("message", data.get("message"))
                .putExtra("notification_id", data.get("push_notification_id"))
                .putExtra("isGroupInvitation", "group".equalsIgnoreCase(data.get("notification_for")))
                .putExtra("groupId", data.get("group_id"))
                .putExtra("isUpdation", "update_app".equalsIgnoreCase(data.get("notification_for")))
                .putExtra("android_url", data.get("android_url"))
                .putExtra("sessionId", data.get("session_id"));
    }
}
