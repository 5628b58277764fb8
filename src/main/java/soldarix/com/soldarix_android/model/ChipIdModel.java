/*
 * Pairs a chip id with an initial and a selection flag, each read and written directly through
 * getters and setters.
 */
package soldarix.com.soldarix_android.model;

public class ChipIdModel {

    /**
     * Both strings have no initializer and stay null until set, unlike the flag, which starts
     * false.
     */
    String chipId;
    String initial;
    boolean isSelected=false;

    public String getChipId() {
        return chipId;
    }

    public void setChipId(String chipId) {
        this.chipId = chipId;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
