/*
 * Holds one settings record as nine text fields, each starting as an empty string. No value is
 * parsed or checked, so switch-like entries such as news_letter and full_screen_live stay strings
 * and callers must compare their text. It does not implement Serializable, so it cannot be written
 * with an ObjectOutputStream or passed where Serializable is required.
 */
package soldarix.com.soldarix_android.model;

public class SettingsModel {

    /**
     * The name is used as spelled, and the getter and setter follow it, so renaming the field
     * means renaming both accessors.
     */
    String settig_id = "";
    String user_id = "";
    String time_format = "";
    String speed = "";
    String language = "";
    String BLE_DEVICE_TYPE = "";
    String created_at = "";
    String news_letter = "";
    String full_screen_live = "";

    public String getSettig_id() {
        return settig_id;
    }

    public void setSettig_id(String settig_id) {
        this.settig_id = settig_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTime_format() {
        return time_format;
    }

    public void setTime_format(String time_format) {
        this.time_format = time_format;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getBLE_DEVICE_TYPE() {
        return BLE_DEVICE_TYPE;
    }

    public void setBLE_DEVICE_TYPE(String BLE_DEVICE_TYPE) {
        this.BLE_DEVICE_TYPE = BLE_DEVICE_TYPE;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getNews_letter() {
        return news_letter;
    }

    public void setNews_letter(String news_letter) {
        this.news_letter = news_letter;
    }

    public String getFull_screen_live() {
        return full_screen_live;
    }

    public void setFull_screen_live(String full_screen_live) {
        this.full_screen_live = full_screen_live;
    }
}
