/*
 * Holds one locally stored session record as an int id, three int fields named as flags and
 * twenty-two text fields. The text fields cover the user, session name, device, sport, scheduling,
 * source, counts, state and download location. Every value is stored exactly as set through a
 * plain getter and setter, and none is derived from another. A caller must therefore keep related
 * pairs such as sport_id and sport_name in agreement itself. Number-like text such as frame_count
 * and no_athletes is never parsed here.
 */
package soldarix.com.soldarix_android.model;

public class LocalSessionModel {

    /**
     * session_id has no initializer and starts at 0 by Java's default, and the three is_ fields
     * are set to 0 explicitly; because 0 is the starting id, a record whose id was never set
     * cannot be told from one with id 0.
     */
    int session_id, is_Watch_Session=0, is_Local=0, is_session_Local=0;
    /**
     * All text fields start empty except frame_count, which starts as "0"; state-like values such
     * as is_session_open, IsOldUser and isLive are text, not booleans, and no allowed values are
     * enforced here.
     */
    String user_id="", username="", session_name="", imei="", sport_id="", sport_name="",
            sport_icon="", date="", time="", startlist_id="", distance_id="", description="",
            source="", no_athletes="", frame_count="0", is_session_open="", IsOldUser="",
            exitChipIdInitial="", isLive="", BLE_DEVICE_TYPE="", session_owner="", download_path="";

    public int getSession_id() {
        return session_id;
    }

    public void setSession_id(int session_id) {
        this.session_id = session_id;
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

    public String getSession_name() {
        return session_name;
    }

    public void setSession_name(String session_name) {
        this.session_name = session_name;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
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

    public String getStartlist_id() {
        return startlist_id;
    }

    public void setStartlist_id(String startlist_id) {
        this.startlist_id = startlist_id;
    }

    public String getDistance_id() {
        return distance_id;
    }

    public void setDistance_id(String distance_id) {
        this.distance_id = distance_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getNo_athletes() {
        return no_athletes;
    }

    public void setNo_athletes(String no_athletes) {
        this.no_athletes = no_athletes;
    }

    public String getFrame_count() {
        return frame_count;
    }

    /**
     * Accepts any text; nothing checks that it holds a number, so getFrame_count can return a
     * non-numeric string if one was stored.
     */
    public void setFrame_count(String frame_count) {
        this.frame_count = frame_count;
    }

    public String getIs_session_open() {
        return is_session_open;
    }

    public void setIs_session_open(String is_session_open) {
        this.is_session_open = is_session_open;
    }

    public int getIs_Watch_Session() {
        return is_Watch_Session;
    }

    /**
     * Stores any int; no check limits it to 0 or 1.
     */
    public void setIs_Watch_Session(int is_Watch_Session) {
        this.is_Watch_Session = is_Watch_Session;
    }

    public int getIs_Local() {
        return is_Local;
    }

    /**
     * Stores any int without a check, like setIs_Watch_Session.
     */
    public void setIs_Local(int is_Local) {
        this.is_Local = is_Local;
    }

    public int getIs_session_Local() {
        return is_session_Local;
    }

    /**
     * Stores any int without a check, like setIs_Local.
     */
    public void setIs_session_Local(int is_session_Local) {
        this.is_session_Local = is_session_Local;
    }

    public String getIsOldUser() {
        return IsOldUser;
    }

    /**
     * Assigns the capitalised field IsOldUser; the parameter differs only in case, so no this
     * prefix is needed.
     */
    public void setIsOldUser(String isOldUser) {
        IsOldUser = isOldUser;
    }

    public String getExitChipIdInitial() {
        return exitChipIdInitial;
    }

    public void setExitChipIdInitial(String exitChipIdInitial) {
        this.exitChipIdInitial = exitChipIdInitial;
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

    /**
     * Field and parameter share the name BLE_DEVICE_TYPE, so the this prefix is required to reach
     * the field.
     */
    public void setBLE_DEVICE_TYPE(String BLE_DEVICE_TYPE) {
        this.BLE_DEVICE_TYPE = BLE_DEVICE_TYPE;
    }

    public String getSession_owner() {
        return session_owner;
    }

    public void setSession_owner(String session_owner) {
        this.session_owner = session_owner;
    }

    public String getDownload_path() {
        return download_path;
    }

    /**
     * Stored as given; the path is not checked or normalised here.
     */
    public void setDownload_path(String download_path) {
        this.download_path = download_path;
    }
}
