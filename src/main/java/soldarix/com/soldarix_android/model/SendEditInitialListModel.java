/*
 * Holds a start list id, start id and initial as text, each starting empty, through plain getters
 * and setters.
 */
package soldarix.com.soldarix_android.model;

public class SendEditInitialListModel {

    /**
     * Differs from SendAddInitialListModel only by the extra start_list_id field.
     */
    String start_list_id="", start_id="", initial="";

    public String getStart_list_id() {
        return start_list_id;
    }

    public void setStart_list_id(String start_list_id) {
        this.start_list_id = start_list_id;
    }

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
