/*
 * Carries one frame record of a run session, mapped by Gson from JSON keys such as lapscount and
 * frame_id into String fields. Each field starts as the empty string, so a key missing from the
 * JSON leaves "" rather than null when Gson builds the object through the implicit no-arg
 * constructor.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FrameEntry implements Serializable
{
    /**
     * Lap count, distance and position are all text, so numeric use needs parsing:
     * Integer.parseInt(getLapsCount()) on a fresh entry gets "" and throws NumberFormatException.
     */
    @Expose
    @SerializedName("lapscount")
    private String lapsCount = "";

    @Expose
    @SerializedName("frame_id")
    private String frameId = "";

    @Expose
    @SerializedName("frame")
    private String frame = "";

    @Expose
    @SerializedName("InitialName")
    private String initialName = "";

    @Expose
    @SerializedName("distance")
    private String distance = "";

    @Expose
    @SerializedName("position")
    private String position = "";

    /**
     * Links the frame to its run session under the same JSON key that Athlete uses.
     */
    @Expose
    @SerializedName("runSession_id")
    private String runSessionId = "";

    public String getDistance() {
        return distance;
    }

    public String getFrame() {
        return frame;
    }

    public String getFrameId() {
        return frameId;
    }

    public String getInitialName() {
        return initialName;
    }

    public String getLapsCount() {
        return lapsCount;
    }

    public String getPosition() {
        return position;
    }

    public String getRunSessionId() {
        return runSessionId;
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

    public void setInitialName(String initialName) {
        this.initialName = initialName;
    }

    public void setLapsCount(String lapsCount) {
        this.lapsCount = lapsCount;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setRunSessionId(String runSessionId) {
        this.runSessionId = runSessionId;
    }
}
