/*
 * Holds one session as read from JSON by Gson, with nested objects for sharing, roster, distance
 * and start list, a list of runs and a list of storage paths, plus local shared and exported
 * state. It is Serializable, so it can be passed through Java serialization as long as its nested
 * objects are too. Many fields have both setters and getters; list getters return the stored list
 * itself, and list setters replace it outright, so a null argument leaves that field null.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SessionInfo implements Serializable {

    /**
     * sharedWith has only a getter here, so it is null unless the JSON supplies it.
     */
    @SerializedName("shared_session_with_users_or_group")
    @Expose
    private GroupData sharedWith;

    @SerializedName("session_id")
    @Expose
    private String sessionId = "";

    @SerializedName("imei")
    @Expose
    private String imei = "";

    @SerializedName("session_name")
    @Expose
    private String sessionName = "";

    @SerializedName("user_id")
    @Expose
    private String userId = "";

    @SerializedName("username")
    @Expose
    private String username = "";

    /**
     * rosterList, distance and startList have no initializer and stay null when their keys are
     * absent, so their getters can return null.
     */
    @SerializedName("roster_list_id")
    @Expose
    private RosterEntry rosterList;

    /**
     * The JSON key distance_id is read into a Workout object here, whereas SessionData sends
     * distance_id as a plain String.
     */
    @SerializedName("distance_id")
    @Expose
    private Workout distance;

    @SerializedName("startlist_id")
    @Expose
    private TreeNode startList;

    @SerializedName("sport_name")
    @Expose
    private String sportName = "";

    @SerializedName("sport_icon")
    @Expose
    private String sportIcon = "";

    @SerializedName("sport_id")
    @Expose
    private String sportId = "";

    @SerializedName("no_athletes")
    @Expose
    private String noAthletes = "";

    @SerializedName("date")
    @Expose
    private String date = "";

    @SerializedName("time")
    @Expose
    private String time = "";

    /**
     * download is a boolean here, while SessionData writes download as a String, so the two
     * classes expect different JSON forms of this key.
     */
    @SerializedName("download")
    @Expose
    private boolean download = false;

    @SerializedName("is_session_open")
    @Expose
    private String sessionOpen = "";

    @SerializedName("description")
    @Expose
    private String description = "";

    @SerializedName("iswatch")
    @Expose
    private String watch = "";

    /**
     * frameCount is a String defaulting to the text 0, so callers must parse it before doing
     * arithmetic.
     */
    @SerializedName("frame_count")
    @Expose
    private String frameCount = "0";

    @SerializedName("IsOldUser")
    @Expose
    private String oldUser = "";

    /**
     * chipIds starts empty; setChipIds replaces the list outright and getChipIds returns whatever
     * list is stored.
     */
    @SerializedName("existChipIdInitial")
    @Expose
    private ArrayList<String> chipIds = new ArrayList<>();

    @SerializedName("isLive")
    @Expose
    private String live = "";

    @SerializedName("BLE_DEVICE_TYPE")
    @Expose
    private String bleDeviceType = "";

    @SerializedName("run")
    @Expose
    private ArrayList<Athlete> runs = new ArrayList<>();

    @SerializedName("session_owner")
    @Expose
    private String owner = "";

    @SerializedName("session_s3_path")
    @Expose
    private ArrayList<GroupMember2> s3Paths = new ArrayList<>();

    boolean shared = false;
    boolean exported = false;

    public boolean isShared() {
        return shared;
    }

    public boolean isExported() {
        return exported;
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

    public void setDistance(Workout distance) {
        this.distance = distance;
    }

    /**
     * Storing the caller's list means later changes to that list show through this object.
     */
    public void setChipIds(ArrayList<String> chipIds) {
        this.chipIds = chipIds;
    }

    public void setFrameCount(String frameCount) {
        this.frameCount = frameCount;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLive(String live) {
        this.live = live;
    }

    public void setOldUser(String oldUser) {
        this.oldUser = oldUser;
    }

    public void setSessionOpen(String sessionOpen) {
        this.sessionOpen = sessionOpen;
    }

    public void setWatch(String watch) {
        this.watch = watch;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setNoAthletes(String noAthletes) {
        this.noAthletes = noAthletes;
    }

    public void setExported(boolean exported) {
        this.exported = exported;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setS3Paths(ArrayList<GroupMember2> s3Paths) {
        this.s3Paths = s3Paths;
    }

    public void setSportIcon(String sportIcon) {
        this.sportIcon = sportIcon;
    }

    public void setSportId(String sportId) {
        this.sportId = sportId;
    }

    public void setSportName(String sportName) {
        this.sportName = sportName;
    }

    public void setStartList(TreeNode startList) {
        this.startList = startList;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBleDeviceType() {
        return bleDeviceType;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public Workout getDistance() {
        return distance;
    }

    public ArrayList<String> getChipIds() {
        return chipIds;
    }

    public String getFrameCount() {
        return frameCount;
    }

    public String getImei() {
        return imei;
    }

    public String getLive() {
        return live;
    }

    public String getOldUser() {
        return oldUser;
    }

    public String getSessionOpen() {
        return sessionOpen;
    }

    public String getWatch() {
        return watch;
    }

    public String getNoAthletes() {
        return noAthletes;
    }

    public RosterEntry getRosterList() {
        return rosterList;
    }

    /**
     * Returns the stored list of Athlete runs, which stays empty when the run key is absent.
     */
    public ArrayList<Athlete> getRuns() {
        return runs;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSessionName() {
        return sessionName;
    }

    public String getOwner() {
        return owner;
    }

    public ArrayList<GroupMember2> getS3Paths() {
        return s3Paths;
    }

    public String getSportIcon() {
        return sportIcon;
    }

    public String getSportId() {
        return sportId;
    }

    public String getSportName() {
        return sportName;
    }

    public TreeNode getStartList() {
        return startList;
    }

    public String getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    @SerializedName("distance")
    private String distanceText = "";

    /**
     * frame starts as an empty list and holds LapRecord entries, unlike SessionData, whose frame
     * key holds FrameRecord2 entries.
     */
    @SerializedName("frame")
    private ArrayList<LapRecord> frame = new ArrayList<LapRecord>();

    /**
     * rosterEntries has no annotation and starts empty; it is filled through setRosterEntries or
     * by adding to the list from getRosterEntries.
     */
    private ArrayList<RosterEntry> rosterEntries = new ArrayList<RosterEntry>();

    /**
     * Returns false unless the JSON download value is true, since this class has no setter for it.
     */
    public boolean isDownload() {
        return download;
    }

    public void setFrame(ArrayList<LapRecord> frame) {
        this.frame = frame;
    }

    public ArrayList<LapRecord> getFrame() {
        return frame;
    }

    public void setRosterEntries(ArrayList<RosterEntry> rosterEntries) {
        this.rosterEntries = rosterEntries;
    }

    public ArrayList<RosterEntry> getRosterEntries() {
        return rosterEntries;
    }

    public GroupData getSharedWith() {
        return sharedWith;
    }
}
