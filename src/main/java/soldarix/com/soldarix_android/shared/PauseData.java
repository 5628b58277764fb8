/*
 * Holds one pause entry's position, chip id and pause time as text, and formats the gap between
 * two counter readings as clock text.
 */
package soldarix.com.soldarix_android.shared;

public class PauseData
{
    String pos = "";
    String chipID = "";
    String pauseTime = "";

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getChipID() {
        return chipID;
    }

    public void setChipID(String chipID) {
        this.chipID = chipID;
    }

    public String getPauseTime() {
        return pauseTime;
    }

    public void setPauseTime(String pauseTime) {
        this.pauseTime = pauseTime;
    }

    /**
     * Applies the same rounding as FxScanRecord.toStrCents to NEW - OLD in 1/1024 s counts: 20480
     * and 10240 give 10240 counts, which is 1000 hundredths, shown as "00:10.00".
     */
    public static String calcPauseTime(long NEW, long OLD) {
        double DC = NEW - OLD;
        double secs = (DC / 10.24);
        secs /= 100;
        secs *= 100;
        secs += 0.5;
        secs /= 100;

        int isec = (int) secs;
        int min = isec / 60;
        int sec = isec % 60;
        int ihun = (int) ((secs - (long) secs) * 100);

        int hour = min / 60;
        min = min % 60;

        if (hour == 0) {
            return (String.format("%02d:%02d.%02d", min, sec, ihun));
        }
        return (String.format("%02d:%02d:%02d.%02d", hour, min, sec, ihun));
    }
}
