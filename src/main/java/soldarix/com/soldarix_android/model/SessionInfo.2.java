package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Session as exchanged with the server through Gson. Java serialization of an instance also
 * serializes every object it references, so the nested types must be serializable too.
 */
public class SessionInfo implements Serializable
{
    /**
     * Holds the object under "distance_id"; the plain "distance" key goes to distanceText below.
     */
    @Expose
    @SerializedName("distance_id")
    private Workout distance;

    @Expose
    @SerializedName("roster_list_id")
    private RosterEntry rosterList;

    @Expose
    @SerializedName("startlist_id")
    private TreeNode startList;

    /**
     * Defaults apply when a key is absent, because Gson uses the implicit no-argument constructor.
     * An explicit JSON null still replaces the default with null.
     */
    @Expose
    @SerializedName("session_id")
    private String sessionId = "";

    @Expose
    @SerializedName("session_name")
    private String sessionName = "";

    @Expose
    @SerializedName("user_id")
    private String userId = "";

    @Expose
    @SerializedName("username")
    private String username = "";

    @Expose
    @SerializedName("imei")
    private String imei = "";

    @Expose
    @SerializedName("sport_id")
    private String sportId = "";

    @Expose
    @SerializedName("sport_name")
    private String sportName = "";

    @Expose
    @SerializedName("sport_icon")
    private String sportIcon = "";

    @Expose
    @SerializedName("no_athletes")
    private String noAthletes = "";

    @Expose
    @SerializedName("date")
    private String date = "";

    @Expose
    @SerializedName("time")
    private String time = "";

    /**
     * As a primitive this stays false if the JSON value is null.
     */
    @Expose
    @SerializedName("download")
    private boolean download = false;

    /**
     * Flags here and below are kept as text ("false", "no", "0") and returned unparsed, so callers
     * compare strings.
     */
    @Expose
    @SerializedName("is_session_open")
    private String sessionOpen = "";

    @Expose
    @SerializedName("description")
    private String description = "";

    @Expose
    @SerializedName("distance")
    private String distanceText = "";

    @Expose
    @SerializedName("frame_count")
    private String frameCount = "0";

    @Expose
    @SerializedName("iswatch")
    private String watch = "false";

    @Expose
    @SerializedName("IsOldUser")
    private String oldUser = "no";

    @Expose
    @SerializedName("isLive")
    private String live = "no";

    @Expose
    @SerializedName("BLE_DEVICE_TYPE")
    private String bleDeviceType = "";

    @Expose
    @SerializedName("session_owner")
    private String owner = "";

    /**
     * These lists start empty, so a session without them yields an empty list rather than null
     * unless the server sends null.
     */
    @Expose
    @SerializedName("run")
    private ArrayList<Athlete> runs = new ArrayList<Athlete>();

    @Expose
    @SerializedName("shared_session_with_users_or_group")
    private GroupData sharedWith = new GroupData();

    @Expose
    @SerializedName("session_s3_path")
    private ArrayList<GroupMember2> s3Paths = new ArrayList<GroupMember2>();

    @Expose
    @SerializedName("frame")
    private ArrayList<LapRecord> frame = new ArrayList<LapRecord>();

    private ArrayList<RosterEntry> rosterEntries = new ArrayList<RosterEntry>();

    /**
     * Package-private, so same-package code can read and write these without the accessors.
     */
    boolean shared = false;
    boolean exported = false;

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public boolean isDownload() {
        return download;
    }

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
     * Stores the caller's list itself, so later changes to it show here.
     */
    public void setFrame(ArrayList<LapRecord> frame) {
        this.frame = frame;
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

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setSessionOpen(String sessionOpen) {
        this.sessionOpen = sessionOpen;
    }

    public void setWatch(String watch) {
        this.watch = watch;
    }

    public void setRosterEntries(ArrayList<RosterEntry> rosterEntries) {
        this.rosterEntries = rosterEntries;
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

    public String getBleDeviceType() {
        return bleDeviceType;
    }

    public void setSportName(String sportName) {
        this.sportName = sportName;
    }

    public String getDate() {
        return date;
    }

    public void setStartList(TreeNode startList) {
        this.startList = startList;
    }

    public String getDescription() {
        return description;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Workout getDistance() {
        return distance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the live list; changes made by the caller alter this session.
     */
    public ArrayList<LapRecord> getFrame() {
        return frame;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public ArrayList<RosterEntry> getRosterEntries() {
        return rosterEntries;
    }

    public String getNoAthletes() {
        return noAthletes;
    }

    /**
     * No setter; this is filled only by deserialization.
     */
    public RosterEntry getRosterList() {
        return rosterList;
    }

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

    public GroupData getSharedWith() {
        return sharedWith;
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
}
