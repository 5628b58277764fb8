/*
 * Builds the JSON body for a session, which Gson writes under the annotated keys: identity and
 * timing strings, flag strings, and four nested lists of frames, runs, start-list items and roster
 * items. Callers fill it through setters and reach three of the lists through getters to append to
 * them, since the getters return the stored lists. Every field is a String or a list, so even
 * yes/no values travel as text.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SessionData implements Serializable {

    @SerializedName("session_id")
    @Expose
    private String sessionId = "";

    @SerializedName("user_id")
    @Expose
    private String userId = "";

    @SerializedName("session_name")
    @Expose
    private String sessionName = "";

    @SerializedName("imei")
    @Expose
    private String imei = "";

    @SerializedName("sport_id")
    @Expose
    private String sportId = "";

    @SerializedName("date")
    @Expose
    private String date = "";

    @SerializedName("time")
    @Expose
    private String time = "";

    /**
     * startlistId and distanceId start null, unlike the other strings; with Gson's default
     * settings null fields are left out of the JSON, so these keys appear only once set.
     */
    @SerializedName("startlist_id")
    @Expose
    private String startlistId = null;

    @SerializedName("distance_id")
    @Expose
    private String distanceId = null;

    @SerializedName("description")
    @Expose
    private String description = "";

    @SerializedName("source")
    @Expose
    private String source = "";

    @SerializedName("no_athletes")
    @Expose
    private String noAthletes = "";

    /**
     * is_session_open is text as well; callers choose its exact value through setSessionOpen.
     */
    @SerializedName("is_session_open")
    @Expose
    private String sessionOpen = "";

    /**
     * download and iswatch default to the text false and isLive to the text no, so an untouched
     * session sends these literal strings.
     */
    @SerializedName("download")
    @Expose
    private String download = "false";

    @SerializedName("iswatch")
    @Expose
    private String watch = "false";

    @SerializedName("BLE_DEVICE_TYPE")
    @Expose
    private String bleDeviceType = "";

    @SerializedName("isLive")
    @Expose
    private String live = "no";

    @SerializedName("frame")
    @Expose
    private ArrayList<FrameRecord2> frames = new ArrayList<>();

    /**
     * No accessor in this class touches runs, so as shown it is written as the empty list it
     * starts with.
     */
    @SerializedName("run")
    @Expose
    private ArrayList<LapUpload> runs = new ArrayList<>();

    @SerializedName("start_list_data")
    @Expose
    private ArrayList<StartListItem> startListData = new ArrayList<>();

    @SerializedName("roster_list_id")
    @Expose
    private ArrayList<RosterItem> rosterListIds = new ArrayList<>();

    /**
     * Returns the live list, so frames added by the caller are serialized with this session.
     */
    public ArrayList<FrameRecord2> getFrames() {
        return frames;
    }

    public ArrayList<RosterItem> getRosterListIds() {
        return rosterListIds;
    }

    public ArrayList<StartListItem> getStartListData() {
        return startListData;
    }

    public void setBleDeviceType(String bleDeviceType) {
        this.bleDeviceType = bleDeviceType;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDistanceId(String distanceId) {
        this.distanceId = distanceId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLive(String live) {
        this.live = live;
    }

    public void setSessionOpen(String sessionOpen) {
        this.sessionOpen = sessionOpen;
    }

    public void setWatch(String watch) {
        this.watch = watch;
    }

    public void setNoAthletes(String noAthletes) {
        this.noAthletes = noAthletes;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSportId(String sportId) {
        this.sportId = sportId;
    }

    public void setStartlistId(String startlistId) {
        this.startlistId = startlistId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
