/*
 * Holds one frame tied to a session, a student and an attempt; Gson maps it to frame_id,
 * session_id, student_id, frame and attempt, and it can also pass through Java object streams.
 * Only frameId and frame get empty-string defaults, so sessionId, studentId and attempt start null
 * and a default Gson leaves them out when writing until they are set. sessionId has a setter but
 * no getter, so only serialization reads it back.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FrameRecord implements Serializable {

	@Expose
	@SerializedName("frame_id")
	private String frameId;

	@Expose
	@SerializedName("session_id")
	private String sessionId;

	@Expose
	@SerializedName("student_id")
	private String studentId;

	@Expose
	@SerializedName("frame")
	private String frame;

	@Expose
	@SerializedName("attempt")
	private String attempt;

	public FrameRecord() {
		frameId = "";
		frame = "";
	}

	public String getAttempt() {
		return this.attempt;
	}

	public String getFrame() {
		return this.frame;
	}

	public String getFrameId() {
		return this.frameId;
	}

	public String getStudentId() {
		return this.studentId;
	}

	public void setAttempt(String attempt) {
		this.attempt = attempt;
	}

	public void setFrame(String frame) {
		this.frame = frame;
	}

	public void setFrameId(String frameId) {
		this.frameId = frameId;
	}

	public void setSessionId(String id) {
		this.sessionId = id;
	}

	public void setStudentId(String id) {
		this.studentId = id;
	}

}
