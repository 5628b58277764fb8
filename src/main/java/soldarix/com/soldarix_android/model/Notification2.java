/*
 * Receives one push notification record from JSON through Gson, where seventeen annotated String
 * fields match the server keys and selected is a local flag outside JSON. Apart from selected, no
 * field has a setter, so values arrive through Gson's reflective field writes and are read through
 * the getters. Every field defaults to the empty string when its key is absent.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Notification2
{
    @Expose
    @SerializedName("push_notification_id")
    private String pushNotificationId = "";

    @Expose
    @SerializedName("user_id")
    private String userId = "";

    @Expose
    @SerializedName("username")
    private String username = "";

    @Expose
    @SerializedName("Devicetype")
    private String deviceType = "";

    @Expose
    @SerializedName("Devicetokens")
    private String deviceTokens = "";

    @Expose
    @SerializedName("message")
    private String message = "";

    /**
     * is_read is text, not a boolean, so it is compared as a string.
     */
    @Expose
    @SerializedName("is_read")
    private String read = "";

    @Expose
    @SerializedName("common_noti_id")
    private String commonNotiId = "";

    @Expose
    @SerializedName("language")
    private String language = "";

    @Expose
    @SerializedName("date_time")
    private String dateTime = "";

    @Expose
    @SerializedName("ios_url")
    private String iosUrl = "";

    @Expose
    @SerializedName("android_url")
    private String androidUrl = "";

    @Expose
    @SerializedName("group_id")
    private String groupId = "";

    /**
     * group_is_accept is likewise a String, so any accept state is matched by text.
     */
    @Expose
    @SerializedName("group_is_accept")
    private String groupIsAccept = "";

    @Expose
    @SerializedName("notification_for")
    private String notificationFor = "";

    @Expose
    @SerializedName("session_id")
    private String sessionId = "";

    @Expose
    @SerializedName("icon")
    private String icon = "";

    boolean selected = false;

    public String getAndroidUrl() {
        return androidUrl;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupIsAccept() {
        return groupIsAccept;
    }

    public String getIcon() {
        return icon;
    }

    public String getMessage() {
        return message;
    }

    public String getNotificationFor() {
        return notificationFor;
    }

    public String getPushNotificationId() {
        return pushNotificationId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
