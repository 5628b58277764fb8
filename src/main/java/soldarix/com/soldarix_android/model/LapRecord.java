/*
 * Holds one entry of a run: ids for the user, run session, frame, session and student, plus the
 * lap count, date, time, distance and position, all as strings, and a nested RosterEntry. Gson
 * maps each field to the key in its annotation, and some keys such as runSession_id and lapscount
 * keep their own casing. student and time have no accessors, so only Gson reads or writes them.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LapRecord implements Serializable {

	@Expose
	@SerializedName("user_id")
	private String userId;

	@Expose
	@SerializedName("runSession_id")
	private String runSessionId;

	@Expose
	@SerializedName("frame_id")
	private String frameId;

	@Expose
	@SerializedName("session_id")
	private String sessionId;

	@Expose
	@SerializedName("student_id")
	private String studentId;

	/**
	 * Nested object under the key student. For Java serialization, a non-null value here must
	 * itself be Serializable, or writeObject throws NotSerializableException.
	 */
	@Expose
	@SerializedName("student")
	private RosterEntry student;

	@Expose
	@SerializedName("frame")
	private String frame;

	@Expose
	@SerializedName("attempt")
	private String attempt;

	/**
	 * The key is InitialName with capitals. Gson matches keys case-sensitively, so this exact
	 * casing is what gets read and written.
	 */
	@Expose
	@SerializedName("InitialName")
	private String initialName;

	@Expose
	@SerializedName("lapscount")
	private String lapsCount;

	@Expose
	@SerializedName("date")
	private String date;

	@Expose
	@SerializedName("time")
	private String time;

	@Expose
	@SerializedName("distance")
	private String distance;

	@Expose
	@SerializedName("position")
	private String position;

	/**
	 * Leaves studentId, attempt, student and time null, so getStudentId and getAttempt can return
	 * null, and a default Gson leaves those keys out on output.
	 */
	public LapRecord() {
		userId = "";
		runSessionId = "";
		frameId = "";
		sessionId = "";
		frame = "";
		initialName = "";
		lapsCount = "";
		date = "";
		distance = "";
		position = "";
	}

	public String getAttempt() {
		return this.attempt;
	}

	public String getDistance() {
		return this.distance;
	}

	public String getFrame() {
		return this.frame;
	}

	public String getFrameId() {
		return this.frameId;
	}

	public String getInitialName() {
		return this.initialName;
	}

	public String getLapsCount() {
		return this.lapsCount;
	}

	public String getPosition() {
		return this.position;
	}

	public String getRunSessionId() {
		return this.runSessionId;
	}

	public String getSessionId() {
		return this.sessionId;
	}

	public String getStudentId() {
		return this.studentId;
	}

	public String getUserId() {
		return this.userId;
	}

	public void setAttempt(String attempt) {
		this.attempt = attempt;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setFrame(String frame) {
		this.frame = frame;
	}

	public void setFrameId(String frameId) {
		this.frameId = frameId;
	}

	public void setInitialName(String name) {
		this.initialName = name;
	}

	public void setLapsCount(String laps) {
		this.lapsCount = laps;
	}

	public void setPosition(String pos) {
		this.position = pos;
	}

	public void setRunSessionId(String id) {
		this.runSessionId = id;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setStudentId(String id) {
		this.studentId = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
