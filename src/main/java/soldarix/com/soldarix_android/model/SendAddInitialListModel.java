/*
 * Pairs a start id with an initial as text, both starting empty, through plain getters and
 * setters.
 */
package soldarix.com.soldarix_android.model;

public class SendAddInitialListModel {

    String start_id="", initial="";

    public String getStart_id() {
        return start_id;
    }

    public void setStart_id(String start_id) {
        this.start_id = start_id;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }
}
