package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Has setters only, so it is built to be written out as JSON. Unset fields are sent as "" rather
 * than left out, since none is null.
 */
public class StartListEdit
{
    @Expose
    @SerializedName("start_list_id")
    private String startListId = "";

    @Expose
    @SerializedName("start_id")
    private String startId = "";

    @Expose
    @SerializedName("initial")
    private String initial = "";

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public void setStartId(String startId) {
        this.startId = startId;
    }

    public void setStartListId(String startListId) {
        this.startListId = startListId;
    }
}
