/*
 * Wraps a live marker string with a list of WorkoutChildModel entries. The list starts empty and
 * getData returns it directly, so additions made through it change this header.
 */
package soldarix.com.soldarix_android.model;

import java.util.ArrayList;

public class WorkoutHeaderModel  {

    private String live = "";
    private ArrayList<WorkoutChildModel> data = new ArrayList<>();

    public String getLive() {
        return live;
    }

    public void setLive(String live) {
        this.live = live;
    }

    public ArrayList<WorkoutChildModel> getData() {
        return data;
    }

    public void setData(ArrayList<WorkoutChildModel> data) {
        this.data = data;
    }
}
