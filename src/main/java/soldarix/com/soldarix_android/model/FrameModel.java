/*
 * Holds one frame record as eleven text fields: ids for the frame, session, run session and user,
 * plus the frame text and its descriptive values. Every field is a String with a plain getter and
 * setter, so number-like values such as the lap count, distance or position are kept exactly as
 * given and never parsed or checked here. Implementing Serializable lets a whole record be written
 * out with Java serialization.
 */
package soldarix.com.soldarix_android.model;

import java.io.Serializable;

public class FrameModel implements Serializable {

    /**
     * All eleven start as empty strings, so the getter for an unset field returns "" rather than
     * null.
     */
    String frame_id="", session_id="", frame="", source="", InitialName="", lapscount="", date="", distance="", position="", runSession_id="", user_id="";

    public String getFrame_id() {
        return frame_id;
    }

    public void setFrame_id(String frame_id) {
        this.frame_id = frame_id;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getInitialName() {
        return InitialName;
    }

    /**
     * Assigns the capitalised field InitialName directly; the parameter differs from it only in
     * case, so no this prefix is needed.
     */
    public void setInitialName(String initialName) {
        InitialName = initialName;
    }

    public String getLapscount() {
        return lapscount;
    }

    public void setLapscount(String lapscount) {
        this.lapscount = lapscount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
