/*
 * Describes one workout session, combining text attributes, nested objects for the start list, the
 * distance and sharing, and lists of runs, chip initials and path entries. It is Serializable, so
 * writing it also writes every nested object and list element. StartListModel and
 * ShareSessionUserGroupIdModel implement Serializable; any non-null Workout and every Athlete or
 * GroupMember2 element must do so as well, or writing fails with NotSerializableException.
 */
package soldarix.com.soldarix_android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkoutChildModel implements Serializable {

    String session_id = "";
    String imei = "";
    String session_name = "";
    String user_id = "";
    String username = "";
    String sport_id = "";
    String sport_name = "";
    String sport_icon = "";
    String no_athletes = "";
    String date = "";
    String time = "";
    /**
     * download is a boolean here, while SubmitAllSessionModel keeps it as the text "false", so
     * copying between the two needs a conversion.
     */
    boolean download = false;
    String is_session_open = "";
    String description = "";
    /**
     * The two nested fields start as null, unlike the text fields, so getStartlist_id and
     * getDistance_id return null until a setter runs, and a caller reading their members must
     * check first.
     */
    StartListModel startlist_id;
    Workout distance_id;

    String iswatch = "";
    /**
     * frame_count starts as the text "0" rather than an empty string, so Integer.parseInt on a
     * fresh instance yields 0 instead of throwing.
     */
    String frame_count = "0";
    String IsOldUser = "";
    /**
     * getExistChipIdInitial returns this live list of strings, so callers editing it change the
     * model.
     */
    ArrayList<String> existChipIdInitial = new ArrayList<>();
    String isLive = "";
    String BLE_DEVICE_TYPE = "";
    /**
     * run holds Athlete objects here, whereas the run list in SubmitAllSessionModel holds
     * LapUpload objects, so the two lists cannot be passed to each other's setters.
     */
    ArrayList<Athlete> run = new ArrayList<>();
    String session_owner = "";
    /**
     * This field also starts null, so writing an untouched instance records no user or group
     * lists, and reading code must check for null.
     */
    ShareSessionUserGroupIdModel shared_session_with_users_or_group;
    ArrayList<GroupMember2> session_s3_path = new ArrayList<>();

    /**
     * isLocal and isSessionLocal are separate flags, both false by default. Their setters drop the
     * is prefix, as in setLocal and setSessionLocal.
     */
    boolean isLocal = false;
    boolean isSessionLocal = false;

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getSession_name() {
        return session_name;
    }

    public void setSession_name(String session_name) {
        this.session_name = session_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSport_id() {
        return sport_id;
    }

    public void setSport_id(String sport_id) {
        this.sport_id = sport_id;
    }

    public String getSport_name() {
        return sport_name;
    }

    public void setSport_name(String sport_name) {
        this.sport_name = sport_name;
    }

    public String getSport_icon() {
        return sport_icon;
    }

    public void setSport_icon(String sport_icon) {
        this.sport_icon = sport_icon;
    }

    public String getNo_athletes() {
        return no_athletes;
    }

    public void setNo_athletes(String no_athletes) {
        this.no_athletes = no_athletes;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public String getIs_session_open() {
        return is_session_open;
    }

    public void setIs_session_open(String is_session_open) {
        this.is_session_open = is_session_open;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public StartListModel getStartlist_id() {
        return startlist_id;
    }

    public void setStartlist_id(StartListModel startlist_id) {
        this.startlist_id = startlist_id;
    }

    public Workout getDistance_id() {
        return distance_id;
    }

    public void setDistance_id(Workout distance_id) {
        this.distance_id = distance_id;
    }

    public String getIswatch() {
        return iswatch;
    }

    public void setIswatch(String iswatch) {
        this.iswatch = iswatch;
    }

    public String getFrame_count() {
        return frame_count;
    }

    public void setFrame_count(String frame_count) {
        this.frame_count = frame_count;
    }

    public String getIsOldUser() {
        return IsOldUser;
    }

    /**
     * The parameter differs from IsOldUser only in case, so the field is assigned without this.
     */
    public void setIsOldUser(String isOldUser) {
        IsOldUser = isOldUser;
    }

    public ArrayList<String> getExistChipIdInitial() {
        return existChipIdInitial;
    }

    public void setExistChipIdInitial(ArrayList<String> existChipIdInitial) {
        this.existChipIdInitial = existChipIdInitial;
    }

    public String getIsLive() {
        return isLive;
    }

    public void setIsLive(String isLive) {
        this.isLive = isLive;
    }

    public String getBLE_DEVICE_TYPE() {
        return BLE_DEVICE_TYPE;
    }

    public void setBLE_DEVICE_TYPE(String BLE_DEVICE_TYPE) {
        this.BLE_DEVICE_TYPE = BLE_DEVICE_TYPE;
    }

    public ArrayList<Athlete> getRun() {
        return run;
    }

    public void setRun(ArrayList<Athlete> run) {
        this.run = run;
    }

    public String getSession_owner() {
        return session_owner;
    }

    public void setSession_owner(String session_owner) {
        this.session_owner = session_owner;
    }

    public ShareSessionUserGroupIdModel getShared_session_with_users_or_group() {
        return shared_session_with_users_or_group;
    }

    public void setShared_session_with_users_or_group(ShareSessionUserGroupIdModel shared_session_with_users_or_group) {
        this.shared_session_with_users_or_group = shared_session_with_users_or_group;
    }

    public ArrayList<GroupMember2> getSession_s3_path() {
        return session_s3_path;
    }

    public void setSession_s3_path(ArrayList<GroupMember2> session_s3_path) {
        this.session_s3_path = session_s3_path;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public boolean isSessionLocal() {
        return isSessionLocal;
    }

    public void setSessionLocal(boolean sessionLocal) {
        isSessionLocal = sessionLocal;
    }
}
