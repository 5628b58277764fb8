package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Not Serializable, unlike most models here. Both values are strings defaulting to "", so an
 * absent key reads as "".
 */
public class StartItem
{
    @Expose
    @SerializedName("start_id")
    private String startId = "";

    @Expose
    @SerializedName("initial")
    private String initial = "";

    public String getInitial() {
        return initial;
    }
    public String getStartId() {
        return startId;
    }
    public void setInitial(String initial) {
        this.initial = initial;
    }
    public void setStartId(String startId) {
        this.startId = startId;
    }
}
