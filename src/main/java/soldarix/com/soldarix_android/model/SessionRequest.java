/*
 * Builds the request body for one session, which Gson writes under the keys in each annotation. It
 * holds identity and scheduling strings, text settings and three lists of FrameEntry, LapUpload
 * and StartListItem items. Callers fill the scalars through setters and add to the lists through
 * the getters, which return the stored lists themselves. Every scalar is a String, so values the
 * constructor sets to "false" or "no" are text, not booleans.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SessionRequest {

	@Expose
	@SerializedName("session_id")
	private String sessionId;

	@Expose
	@SerializedName("user_id")
	private String userId;

	@Expose
	@SerializedName("session_name")
	private String sessionName;

	@Expose
	@SerializedName("imei")
	private String imei;

	@Expose
	@SerializedName("sport_id")
	private String sportId;

	@Expose
	@SerializedName("date")
	private String date;

	@Expose
	@SerializedName("time")
	private String time;

	@Expose
	@SerializedName("startlist_id")
	private String startlistId;

	@Expose
	@SerializedName("distance_id")
	private String distanceId;

	@Expose
	@SerializedName("description")
	private String description;

	@Expose
	@SerializedName("source")
	private String source;

	@Expose
	@SerializedName("no_athletes")
	private String noAthletes;

	@Expose
	@SerializedName("is_session_open")
	private String isSessionOpen;

	@Expose
	@SerializedName("download")
	private String download;

	/**
	 * The Java field watch is sent under the key iswatch, and setWatch is its only accessor.
	 */
	@Expose
	@SerializedName("iswatch")
	private String watch;

	/**
	 * The key BLE_DEVICE_TYPE is upper case, and Gson matches it exactly.
	 */
	@Expose
	@SerializedName("BLE_DEVICE_TYPE")
	private String bleDeviceType;

	@Expose
	@SerializedName("isLive")
	private String isLive;

	@Expose
	@SerializedName("frame")
	private ArrayList<FrameEntry> frames;

	@Expose
	@SerializedName("run")
	private ArrayList<LapUpload> runs;

	@Expose
	@SerializedName("start_list_data")
	private ArrayList<StartListItem> startListData;

	/**
	 * download and watch start as the text "false" and isLive as "no"; the other scalars start
	 * empty, except startlistId and distanceId, which start null. A default Gson leaves those two
	 * keys out entirely instead of sending empty strings, unless serializeNulls is turned on.
	 */
	public SessionRequest() {
		sessionId = "";
		userId = "";
		sessionName = "";
		imei = "";
		sportId = "";
		date = "";
		time = "";
		startlistId = null;
		distanceId = null;
		description = "";
		source = "";
		noAthletes = "";
		isSessionOpen = "";
		download = "false";
		watch = "false";
		bleDeviceType = "";
		isLive = "no";
		frames = new ArrayList<FrameEntry>();
		runs = new ArrayList<>();
		startListData = new ArrayList<StartListItem>();
	}

	/**
	 * The lists have no setters, so callers add items to the returned instance, and that same
	 * instance is what Gson writes under frame; runs and startListData work the same way.
	 */
	public ArrayList<FrameEntry> getFrames() {
		return this.frames;
	}

	public ArrayList<LapUpload> getRuns() {
		return this.runs;
	}

	public ArrayList<StartListItem> getStartListData() {
		return this.startListData;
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

	/**
	 * Stores the text as given with no check; the constructor's default is "no".
	 */
	public void setLive(String live) {
		this.isLive = live;
	}

	public void setSessionOpen(String status) {
		this.isSessionOpen = status;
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
