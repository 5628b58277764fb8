/*
 * Models one frame entry that Gson maps to and from the JSON keys frame_id, frame, attempt and
 * student_id; SessionData holds a list of these.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FrameRecord2 implements Serializable {
    @SerializedName("frame_id")
    @Expose
    private String frameId = "";

    @SerializedName("frame")
    @Expose
    private String frame = "";

    /**
     * With no initializer, attempt and studentId stay null until set, whereas frameId and frame
     * start empty.
     */
    @SerializedName("attempt")
    @Expose
    private String attempt;

    @SerializedName("student_id")
    @Expose
    private String studentId;

    public String getFrame() {
        return frame;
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

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }
}
