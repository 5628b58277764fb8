/*
 * Pairs an initial name with a chip id, plus a download-from-chip flag. The two strings start
 * empty and the flag starts false.
 */
package soldarix.com.soldarix_android.model;

public class WorkoutDetailsSpinnerModel {

    String InitialName = "";
    String ChipId = "";
    boolean isDownloadFromChip = false;

    public WorkoutDetailsSpinnerModel() {
    }

    /**
     * Sets only the name and the chip id, leaving isDownloadFromChip false until
     * setDownloadFromChip is called.
     */
    public WorkoutDetailsSpinnerModel(String initialName, String chipId) {
        InitialName = initialName;
        ChipId = chipId;
    }

    public String getInitialName() {
        return InitialName;
    }

    public void setInitialName(String initialName) {
        InitialName = initialName;
    }

    public String getChipId() {
        return ChipId;
    }

    public void setChipId(String chipId) {
        ChipId = chipId;
    }

    public boolean isDownloadFromChip() {
        return isDownloadFromChip;
    }

    public void setDownloadFromChip(boolean downloadFromChip) {
        isDownloadFromChip = downloadFromChip;
    }
}
