/*
 * Collects one session for submission: its text attributes plus three lists of frames, runs and
 * start list items. It does not implement Serializable, unlike SendFrameModel, whose objects fill
 * the frame list. Most text fields start as empty strings, but a few start with other values, so
 * an untouched instance is not all blank. Setters store whatever reference they are given, so
 * passing null to a list setter makes the matching getter return null.
 */
package soldarix.com.soldarix_android.model;

import java.util.ArrayList;

public class SubmitAllSessionModel {

    String session_id = "";
    String user_id = "";
    String session_name = "";
    String imei = "";
    String sport_id = "";
    String date = "";
    String time = "";
    /**
     * startlist_id and distance_id start as null rather than empty, so their getters return null
     * until set, and callers must check before using them as text.
     */
    String startlist_id = null;
    String distance_id = null;
    String description = "";
    String source = "";
    /**
     * no_athletes is held as text and is not derived from the size of run or start_list_data, so
     * it changes only through its setter.
     */
    String no_athletes = "";
    String is_session_open = "";
    /**
     * download and iswatch hold the string "false" rather than a boolean, and isLive starts as
     * "no", so code reading them must compare strings. WorkoutChildModel keeps download as a real
     * boolean instead.
     */
    String download = "false";
    String iswatch = "false";
    String BLE_DEVICE_TYPE = "";
    String isLive = "no";

    /**
     * The three lists start empty and their getters return the live lists, so adding through
     * getFrame, getRun or getStart_list_data changes this object without calling a setter.
     */
    ArrayList<SendFrameModel> frame = new ArrayList<>();
    ArrayList<LapUpload> run = new ArrayList<>();
    ArrayList<StartListItem> start_list_data = new ArrayList<>();

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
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

    public String getIs_session_open() {
        return is_session_open;
    }

    public void setIs_session_open(String is_session_open) {
        this.is_session_open = is_session_open;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getIswatch() {
        return iswatch;
    }

    public void setIswatch(String iswatch) {
        this.iswatch = iswatch;
    }

    public String getBLE_DEVICE_TYPE() {
        return BLE_DEVICE_TYPE;
    }

    public void setBLE_DEVICE_TYPE(String BLE_DEVICE_TYPE) {
        this.BLE_DEVICE_TYPE = BLE_DEVICE_TYPE;
    }

    public String getIsLive() {
        return isLive;
    }

    public void setIsLive(String isLive) {
        this.isLive = isLive;
    }

    public ArrayList<SendFrameModel> getFrame() {
        return frame;
    }

    public void setFrame(ArrayList<SendFrameModel> frame) {
        this.frame = frame;
    }

    public ArrayList<LapUpload> getRun() {
        return run;
    }

    public void setRun(ArrayList<LapUpload> run) {
        this.run = run;
    }

    public ArrayList<StartListItem> getStart_list_data() {
        return start_list_data;
    }

    public void setStart_list_data(ArrayList<StartListItem> start_list_data) {
        this.start_list_data = start_list_data;
    }
}
