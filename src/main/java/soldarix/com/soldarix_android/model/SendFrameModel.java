/*
 * Holds one frame record as plain text fields, each starting as an empty string, so getters return
 * "" rather than null unless a setter is given null. The class is Serializable and declares no
 * serialVersionUID, so Java derives one from the class shape; adding, removing or renaming fields
 * changes which stored copies can be read back.
 */
package soldarix.com.soldarix_android.model;

import java.io.Serializable;

public class SendFrameModel implements Serializable {

    String source = "";
    String lapscount = "";
    String frame_id = "";
    String frame = "";
    String InitialName = "";
    String distance = "";
    String position = "";
    String runSession_id = "";

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getLapscount() {
        return lapscount;
    }

    public void setLapscount(String lapscount) {
        this.lapscount = lapscount;
    }

    public String getFrame_id() {
        return frame_id;
    }

    public void setFrame_id(String frame_id) {
        this.frame_id = frame_id;
    }

    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public String getInitialName() {
        return InitialName;
    }

    /**
     * The parameter differs from the field only in case, so the plain assignment reaches the field
     * without this.
     */
    public void setInitialName(String initialName) {
        InitialName = initialName;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getRunSession_id() {
        return runSession_id;
    }

    public void setRunSession_id(String runSession_id) {
        this.runSession_id = runSession_id;
    }
}
