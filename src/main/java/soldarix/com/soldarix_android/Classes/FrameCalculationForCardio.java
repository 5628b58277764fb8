/*
 * Decodes hex-encoded radio frames from timing chips into FramePacketModel entries and keeps
 * running per-chip lists for either a live session or a workout. getListOfFrameDistribution splits
 * a frame into bytes and pulls the chip fields out of its data record. It turns the block counters
 * into lap, split and cumulative effective times, then files the model into the lists for the mode
 * chosen in the constructor. The helper queries look entries up by chip ID and initial name in
 * those same lists, so their answers depend on what earlier calls stored and in which order. In
 * live mode a changed lap frame number plays a beep and advances a per-chip distance count. A
 * full-screen list, which grows only while it holds fewer than four entries, is updated in place,
 * and the changed slot is published through two static fields.
 */
package soldarix.com.soldarix_android.Classes;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.activity.LiveActivityNew;
import soldarix.com.soldarix_android.model.FramePacketModel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class FrameCalculationForCardio {

    /**
     * Static, so shared by every instance; set to the full-screen slot that the latest call
     * changed, or left at -1 when no slot changed.
     */
    public static int changedValuePosition = -1;
    /**
     * True when that slot change came from a new lap, false when it came from a heart-rate update
     * or a no-lap-yet entry; static like changedValuePosition.
     */
    public static boolean isLapChanged = false;
    /**
     * Live-mode lap entries, newest first (inserted at index 0), so lookups that scan from the
     * front see the latest lap for a chip.
     */
    public ArrayList<FramePacketModel> listFramePacketLive = new ArrayList<>();
    /**
     * Every live frame that was stored, laps and heart-rate updates alike, also newest first; used
     * to decide whether a chip was seen and whether its counters moved.
     */
    public ArrayList<FramePacketModel> listFrameAll = new ArrayList<>();
    /**
     * Full-screen slots, one per chip and initial name, replaced in place with set rather than
     * prepended.
     */
    public ArrayList<FramePacketModel> listFrameFullScreen = new ArrayList<>();
    /**
     * Slot indexes recorded as side effects of isHeartRateCounterChange and
     * isLapFrameCounterChange in full-screen mode, read right after those calls.
     */
    public int heartRatePositionForFullScreen = -1, lapFramePositionForFullScreen = -1;
    /**
     * Workout-mode entries in arrival order (appended), so lookups scan from the end to find the
     * newest.
     */
    public ArrayList<FramePacketModel> listFramePacketWorkout = new ArrayList<>();
    boolean isLive;
    String sessionName;
    /**
     * Distance multiplier; in workout mode one counter serves all chips, while live mode loads and
     * saves it per chip through distanceCalPosMap.
     */
    int distanceCalPos = 1;
    /**
     * Next distance multiplier for each key made of chip ID, a bar and the initial name.
     */
    private final HashMap<String, Integer> distanceCalPosMap = new HashMap<>();
    /**
     * Replaced with a fresh beep player on each live lap; the previous one is released first.
     */
    private MediaPlayer mediaPlayer;
    private Context context;

    /**
     * isLive fixes, for the object's lifetime, which lists getListOfFrameDistribution fills and
     * which list the lookup methods search.
     */
    public FrameCalculationForCardio(Context context, boolean isLive, String sessionName) {
        this.context = context;
        this.isLive = isLive;
        this.sessionName = sessionName;
    }

    /**
     * Decodes one frame and stores it. Frame holds two hex characters per byte, and only the first
     * entry of the comma-separated DistanceSelected is used. Returns the accumulated list field
     * itself, so the caller sees every earlier entry too. If the frame is too short for the byte
     * offsets read below, the ArrayIndexOutOfBoundsException is caught during parsing, before any
     * list is touched, and the list comes back without a new entry.
     */
    public ArrayList<FramePacketModel> getListOfFrameDistribution(String Frame, String initialName, String DistanceSelected, boolean isSoundEnable) {
        //----reset variable---
        heartRatePositionForFullScreen = -1;
        lapFramePositionForFullScreen = -1;
        // changedValuePosition stays -1 unless the full-screen step below changes or adds a slot.
        changedValuePosition = -1;
        isLapChanged = false;

        //decimalformat for time
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "UK"));
        // English symbols give '.' as decimal separator, which the splits on "\\." below rely on;
        // the pattern always yields two decimals, e.g. 100 becomes 100.00.
        decimalFormat.applyPattern("0.00");
        // Distances print with up to two decimals and no trailing zeros, e.g. 37.5 or 12.25.
        DecimalFormat decimalFormatForDistance = new DecimalFormat("#.##");

        ArrayList<String> listFrame = new ArrayList<String>();
        // Expects an even length: with an odd one, substring(i, i + 2) at the last index throws
        // StringIndexOutOfBoundsException.
        for (int i = 0; i < Frame.length(); i++) {
            if ((i % 2) == 0) {
                listFrame.add(Frame.substring(i, i + 2));
            }
        }
        String[] FrameData = new String[listFrame.size()];
        FrameData = listFrame.toArray(FrameData);

        // An empty selection leaves the array empty, so no total distance is set later.
        String[] distance = new String[]{};
        if (!DistanceSelected.equalsIgnoreCase(""))
            distance = DistanceSelected.split(",");

        try {
            String LFN = "", PREF = "", ID = "", HRFN = "", HR_VALUE = "",
                    BAT = "", OFFSET = "", FROMLAP = "", BLOCK = "", hexversion = "";

            // walk the (length)(type)(data) records of the frame
            int ptr = 0;
            // Scans only the first 30 bytes; a record is a length byte followed by that many bytes
            // starting with a type byte, so the next record begins at ptr + 1 + len.
            while (ptr < 30) {
                int i = ptr + 1;
                int len = hex2Decimal(FrameData[ptr]);
                // A zero length, or a type with no case below, leaves i at ptr + 1, so the scan
                // moves on by one byte only.
                if (len > 0) {
                    String Description = FrameData[i];
                    switch (Description) {
                        case "01":
                            i = i + len;
                            break;
                        case "0A":
                            i = i + len;
                            break;
                        case "FF":
                            // Only an FF record whose next two bytes are 63 and 03 carries the
                            // chip data; any other FF record is skipped whole.
                            if (FrameData[i + 1].equalsIgnoreCase("63") && FrameData[i + 2].equalsIgnoreCase("03")) {
                                LFN = FrameData[i + 4];
                                PREF = FrameData[i + 5] + FrameData[i + 6];
                                // Multi-byte fields arrive low byte first, so their bytes are
                                // joined in reverse to give a normal hex number, e.g. bytes 34 12
                                // become ID 1234, which is 4660 in decimal.
                                ID = FrameData[i + 8] + FrameData[i + 7];
                                OFFSET = FrameData[i + 12] + FrameData[i + 11] + FrameData[i + 10] + FrameData[i + 9];
                                FROMLAP = FrameData[i + 16] + FrameData[i + 15] + FrameData[i + 14] + FrameData[i + 13];
                                BLOCK = FrameData[i + 20] + FrameData[i + 19] + FrameData[i + 18] + FrameData[i + 17];
                                HRFN = FrameData[i + 21];
                                HR_VALUE = FrameData[i + 22];
                                // The version byte in decimal is padded on the right to three
                                // digits and dotted after the first: 0C (12) gives 120 and then
                                // 1.20, 05 gives 500 and then 5.00.
                                hexversion = String.valueOf(hex2Decimal(FrameData[i + 23]));
                                if (hexversion.length() == 1)
                                    hexversion = hexversion + "00";
                                else if (hexversion.length() == 2)
                                    hexversion = hexversion + "0";

                                hexversion = hexversion.substring(0, 1) + "." + hexversion.substring(1);
                                BAT = FrameData[i + 25];
                            }
                            i = i + len;
                            break;
                    }
                }
                ptr = i;
            }
            Log.e("Battery", "Frame " + hex2Decimal(BAT));
            // The chip ID is the two prefix bytes as characters, a dash and the ID as at least
            // four decimal digits, e.g. prefix 4142 with ID 7 gives AB-0007. If no chip record was
            // found, every field is still empty and converts to 0 or an empty string.
            String ChipID = hex2Ascii(PREF) + "-" + String.format("%04d", hex2Decimal(ID));
            String strLapInterval, strSplitInterval;
            // Lap time in hundredths: counter ticks since FROMLAP divided by 9.93, e.g. a
            // difference of 99300 gives 10000, which is 100.00 seconds after the division by 100
            // below.
            double LapInterval = (float) ((hex2Decimal(BLOCK) - hex2Decimal(FROMLAP)) / 9.93);
            // When the chip's offset differs from its newest stored entry, 2.5 seconds are added
            // to the lap time.
            if (isPauseDetect(OFFSET, ChipID, initialName)) {
                strLapInterval = decimalFormat.format((LapInterval / 100) + 2.5);
            } else {
                strLapInterval = decimalFormat.format((LapInterval / 100));
            }
            // Whole seconds are split into hours, minutes and seconds, and the two decimals are
            // kept as the last field; 100.00 gives 00, 01, 40 and 00.
            String[] strLapTime = strLapInterval.split("\\.");
            String LapHour = String.valueOf((String.format("%1$02d", Integer.parseInt(strLapTime[0]) / 3600)));
            String LapMin = String.valueOf((String.format("%1$02d", Integer.parseInt(strLapTime[0]) % 3600 / 60)));
            String LapSec = String.valueOf((String.format("%1$02d", Integer.parseInt(strLapTime[0]) % 3600 % 60)));
            String LapMilisec = String.format("%1$02d", Integer.parseInt(strLapTime[1]));

            // Split time works the same way but counts from OFFSET instead of FROMLAP, and uses
            // isSplitPauseDetect, which looks at every stored entry of the chip instead of only
            // the newest.
            double SPLIT = (float) ((hex2Decimal(BLOCK) - hex2Decimal(OFFSET)) / 9.93);
            if (isSplitPauseDetect(OFFSET, ChipID, initialName)) {
                strSplitInterval = decimalFormat.format((SPLIT / 100) + 2.5);
            } else {
                strSplitInterval = decimalFormat.format((SPLIT / 100));
            }
            String[] strSplitTime = strSplitInterval.split("\\.");
            String SplitHour = String.valueOf((String.format("%1$02d", Integer.parseInt(strSplitTime[0]) / 3600)));
            String SplitMin = String.valueOf((String.format("%1$02d", Integer.parseInt(strSplitTime[0]) % 3600 / 60)));
            String SplitSec = String.valueOf((String.format("%1$02d", Integer.parseInt(strSplitTime[0]) % 3600 % 60)));
            String SplitMilisec = String.format("%1$02d", Integer.parseInt(strSplitTime[1]));

            String LapDisplayTime, SplitDisplayTime;
            // Hours are shown only when nonzero: 100.00 prints 01:40.00, while 3725.50 prints
            // 01:02:05.50.
            if (!LapHour.equalsIgnoreCase("00")) {
                LapDisplayTime = LapHour + ":" + LapMin + ":" + LapSec + "." + LapMilisec;
            } else {
                LapDisplayTime = LapMin + ":" + LapSec + "." + LapMilisec;
            }
            if (!SplitHour.equalsIgnoreCase("00")) {
                SplitDisplayTime = SplitHour + ":" + SplitMin + ":" + SplitSec + "." + SplitMilisec;
            } else {
                SplitDisplayTime = SplitMin + ":" + SplitSec + "." + SplitMilisec;
            }

            // Live mode writes a readable dump of the decoded fields under the session name and
            // logs it.
            if (isLive) {
                String value = "LFN : " + hex2Decimal(LFN) + ", PREFIX : " + hex2Ascii(PREF) + ", ID : " + String.format("%04d", hex2Decimal(ID)) + "\n" +
                        "BAT : " + hex2Decimal(BAT) + ", HRFN : " + hex2Decimal(HRFN) + ", HR_VALUE : " + hex2Decimal(HR_VALUE) + "\n" +
                        "LAP TIME : " + LapDisplayTime + ", SPLIT TIME : " + SplitDisplayTime + "\n" +
                        "OFFSET : " + OFFSET + " , BLOCK : " + BLOCK;
                LiveActivityNew.saveFrameIntoFile("\n" + value, sessionName);
                Log.e("DATA", " " + value);
            }

            // The model keeps raw hex for lap (BLOCK) and offset, the formatted interval strings
            // and the decimal counters; the stored offset is what the pause checks compare against
            // in later calls.
            FramePacketModel framePacketModel = new FramePacketModel();
            framePacketModel.setFrame(Frame);
            framePacketModel.setChip_Id(ChipID);
            framePacketModel.setHexVersion(hexversion);
            framePacketModel.setBattery_Level(String.valueOf(hex2Decimal(BAT)));
            framePacketModel.setTotalLapTime(String.valueOf(LapDisplayTime));
            framePacketModel.setTotalSplitTime(SplitDisplayTime);
            framePacketModel.setLapFrameNumber(hex2Decimal(LFN));
            framePacketModel.setHeartRateFrameNumber(hex2Decimal(HRFN));
            framePacketModel.setHrValue(String.valueOf(hex2Decimal(HR_VALUE)));
            framePacketModel.setLap(BLOCK);
            framePacketModel.setOffset(OFFSET);
            framePacketModel.setInitialName(initialName);
            framePacketModel.setDistance(DistanceSelected);
            framePacketModel.setSplit(strSplitInterval);
            framePacketModel.setLapInterval(strLapInterval);
            // Effective time is cumulative per chip and initial name: the first entry uses its own
            // lap interval, later ones add the newest stored effective value, e.g. 100.0 stored
            // plus a lap of 35.50 gives 135.50, shown as 02:15.50.
            if (!isChipInitialAvailable(ChipID, initialName)) {
                framePacketModel.setEffectiveValue(strLapInterval);
                framePacketModel.setEffectiveDisplayTime(String.valueOf(LapDisplayTime));
            } else {
                float eff_value = (float) (Float.parseFloat(strLapInterval) + getPreviousEffectiveTime(ChipID, initialName));
                String EffectiveTime = decimalFormat.format(eff_value);
                String[] strEffTime = EffectiveTime.split("\\.");
                String EffHour = String.valueOf((String.format("%1$02d", Integer.parseInt(strEffTime[0]) / 3600)));
                String EffMin = String.valueOf((String.format("%1$02d", Integer.parseInt(strEffTime[0]) % 3600 / 60)));
                String EffSec = String.valueOf((String.format("%1$02d", Integer.parseInt(strEffTime[0]) % 3600 % 60)));
                String EffMilisec = String.format("%1$02d", Integer.parseInt(strEffTime[1]));
                String EffectiveDisplayTime;
                if (!EffHour.equalsIgnoreCase("00")) {
                    EffectiveDisplayTime = EffHour + ":" + EffMin + ":" + EffSec + "." + EffMilisec;
                } else {
                    EffectiveDisplayTime = EffMin + ":" + EffSec + "." + EffMilisec;
                }

                // Stored as plain float text (135.5), not as the two-decimal string, and parsed
                // back by getPreviousEffectiveTime on the next frame.
                framePacketModel.setEffectiveValue(String.valueOf(eff_value));
                framePacketModel.setEffectiveDisplayTime(EffectiveDisplayTime);
            }


            if (isLive) {
                // Position is one more than the newest live lap of this chip ID, whatever its
                // initial name, or 1 for its first lap.
                framePacketModel.setPos(getPosition(ChipID));
                // A chip already in listFrameAll counts a lap only when its lap frame number is
                // nonzero and differs from the newest stored one. Otherwise a changed heart-rate
                // frame number stores the frame in listFrameAll only, and a frame with neither
                // change is not added to either list here.
                if (isChipAvailableForSwim(ChipID, initialName, false)) {
                    if (hex2Decimal(LFN) != 0 && isLapFrameCounterChange(hex2Decimal(LFN), ChipID, initialName, false)) {
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        // A new player per lap, released before the next one is created.
                        mediaPlayer = MediaPlayer.create(context, R.raw.beep_once);
                        playBeepSound(isSoundEnable);
                        // Live distance counting is per chip and initial name: start at 1, reset
                        // to 1 when the offset changed, multiply the first selected distance, then
                        // save the next multiplier; e.g. distance 25 at multiplier 3 gives 75, and
                        // 12.5 gives 37.5.
                        Integer chipDistancePos = distanceCalPosMap.get(ChipID + "|" + initialName);
                        distanceCalPos = chipDistancePos != null ? chipDistancePos : 1;
                        // Checked before the new frame is stored, so it compares against the
                        // previous newest entry.
                        if (isPauseDetect(OFFSET, ChipID, initialName)) {
                            distanceCalPos = 1;
                        }
                        if (distance.length > 0) {
                            float totDistance = Float.parseFloat(distance[0]) * distanceCalPos;
                            framePacketModel.setTotal_distance(totDistance % 1.0f == 0.0f ? String.valueOf((int) totDistance) : decimalFormatForDistance.format(totDistance));
                            distanceCalPos++;
                        }
                        distanceCalPosMap.put(ChipID + "|" + initialName, distanceCalPos);
                        // Laps go to the front of both lists so later front-to-back scans find
                        // them first.
                        listFramePacketLive.add(0, framePacketModel);
                        listFrameAll.add(0, framePacketModel);
                    } else if (isHeartRateCounterChange(hex2Decimal(HRFN), ChipID, initialName, false)) {
                        listFrameAll.add(0, framePacketModel);
                    }
                } else {
                    // The first frame of an unseen chip counts as a lap whenever its lap frame
                    // number is nonzero; with zero it is only recorded in listFrameAll.
                    if (hex2Decimal(LFN) != 0) {
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        mediaPlayer = MediaPlayer.create(context, R.raw.beep_once);
                        playBeepSound(isSoundEnable);
                        Integer chipDistancePos = distanceCalPosMap.get(ChipID + "|" + initialName);
                        distanceCalPos = chipDistancePos != null ? chipDistancePos : 1;
                        if (isPauseDetect(OFFSET, ChipID, initialName)) {
                            distanceCalPos = 1;
                        }
                        if (distance.length > 0) {
                            float totDistance = Float.parseFloat(distance[0]) * distanceCalPos;
                            framePacketModel.setTotal_distance(totDistance % 1.0f == 0.0f ? String.valueOf((int) totDistance) : decimalFormatForDistance.format(totDistance));
                            distanceCalPos++;
                        }
                        distanceCalPosMap.put(ChipID + "|" + initialName, distanceCalPos);
                        listFramePacketLive.add(0, framePacketModel);
                        listFrameAll.add(0, framePacketModel);
                    } else {
                        listFrameAll.add(0, framePacketModel);
                    }
                }

                // Runs after the lists above were updated and looks only at listFrameFullScreen,
                // whose slots keep their own last counters.
                if (isChipAvailableForSwim(ChipID, initialName, true)) {
                    // isLapFrameCounterChange sets lapFramePositionForFullScreen before the get
                    // below reads it; the && keeps it from running when the lap frame number is 0.
                    if (hex2Decimal(LFN) != 0 && isLapFrameCounterChange(hex2Decimal(LFN), ChipID, initialName, true)) {
                        // A fresh model replaces the slot, taking lap fields from this frame but
                        // keeping the slot's own initial name.
                        FramePacketModel demo = new FramePacketModel();
                        demo.setChip_Id(framePacketModel.getChip_Id());
                        demo.setTotalLapTime(framePacketModel.getTotalLapTime());
                        demo.setLapFrameNumber(framePacketModel.getLapFrameNumber());
                        demo.setInitialName(listFrameFullScreen.get(lapFramePositionForFullScreen).getInitialName());
                        demo.setPos(framePacketModel.getPos());
                        demo.setTotal_distance(framePacketModel.getTotal_distance());
                        demo.setHeartRateFrameNumber(framePacketModel.getHeartRateFrameNumber());
                        demo.setHrValue(framePacketModel.getHrValue());
                        listFrameFullScreen.set(lapFramePositionForFullScreen, demo);
                        changedValuePosition = lapFramePositionForFullScreen;
                        isLapChanged = true;
                    } else if (isHeartRateCounterChange(hex2Decimal(HRFN), ChipID, initialName, true)) {
                        // A heart-rate update keeps the slot's lap data and changes only the
                        // heart-rate frame number and value; heartRatePositionForFullScreen was
                        // set by the call just above.
                        FramePacketModel demo = new FramePacketModel();
                        demo.setChip_Id(listFrameFullScreen.get(heartRatePositionForFullScreen).getChip_Id());
                        demo.setTotalLapTime(listFrameFullScreen.get(heartRatePositionForFullScreen).getTotalLapTime());
                        demo.setLapFrameNumber(listFrameFullScreen.get(heartRatePositionForFullScreen).getLapFrameNumber());
                        demo.setInitialName(listFrameFullScreen.get(heartRatePositionForFullScreen).getInitialName());
                        demo.setPos(listFrameFullScreen.get(heartRatePositionForFullScreen).getPos());
                        demo.setTotal_distance(listFrameFullScreen.get(heartRatePositionForFullScreen).getTotal_distance());
                        demo.setHeartRateFrameNumber(hex2Decimal(HRFN));
                        demo.setHrValue(String.valueOf(hex2Decimal(HR_VALUE)));
                        listFrameFullScreen.set(heartRatePositionForFullScreen, demo);
                        changedValuePosition = heartRatePositionForFullScreen;
                        isLapChanged = false;
                    }
                } else {

                    // A new chip gets a slot only while fewer than four exist; later chips are not
                    // added here.
                    if (listFrameFullScreen.size() < 4) {
                        if (hex2Decimal(LFN) != 0) {
                            listFrameFullScreen.add(framePacketModel);
                            changedValuePosition = listFrameFullScreen.size() - 1;
                            isLapChanged = true;
                        } else {
                            // No lap yet: time and distance are set to dash strings and position
                            // to 0. This is the same object that may already sit in listFrameAll,
                            // so those values show there too.
                            framePacketModel.setTotalLapTime("- -:- -.- -");
                            framePacketModel.setTotal_distance("-----");
                            framePacketModel.setPos(0);
                            listFrameFullScreen.add(framePacketModel);
                            changedValuePosition = listFrameFullScreen.size() - 1;
                            isLapChanged = false;
                        }
                    }
                }
            } else {
                // Workout mode has no lap check: every frame is stored, and the one shared
                // distanceCalPos advances on each frame unless an offset change resets it to 1.
                if (isPauseDetect(OFFSET, ChipID, initialName)) {
                    distanceCalPos = 1;
                }
                if (distance.length > 0) {
                    float totDistance = Float.parseFloat(distance[0]) * distanceCalPos;
                    framePacketModel.setTotal_distance(totDistance % 1.0f == 0.0f ? String.valueOf((int) totDistance) : decimalFormatForDistance.format(totDistance));
                    distanceCalPos++;
                }
                // Position is one more than the newest workout entry of the same chip and initial
                // name; the frame is appended, keeping arrival order.
                framePacketModel.setPos(getPosition(ChipID, initialName));
                listFramePacketWorkout.add(framePacketModel);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return (isLive) ? listFramePacketLive : listFramePacketWorkout;
    }

    /**
     * Does nothing when isSoundEnable is false; the callers create mediaPlayer just before
     * calling.
     */
    public void playBeepSound(boolean isSoundEnable) {

        if (isSoundEnable) {

            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        }
    }

    /**
     * True when any stored entry of this chip and initial name has an offset different from the
     * given one. Live scans from the front and returns on the first such entry, workout scans from
     * the end; both give the same answer.
     */
    public boolean isSplitPauseDetect(String offset, String ChipID, String initialName) {
        boolean isPauseDetect = false;
        if (isLive) {
            for (int i = 0; i < listFramePacketLive.size(); i++) {
                if (listFramePacketLive.get(i).getChip_Id().equalsIgnoreCase(ChipID) && listFramePacketLive.get(i).getInitialName().equalsIgnoreCase(initialName)) {
                    if (!listFramePacketLive.get(i).getOffset().equalsIgnoreCase(offset)) {
                        return true;
                    }
                }
            }
        } else {
            for (int i = listFramePacketWorkout.size() - 1; i >= 0; i--) {
                if (listFramePacketWorkout.get(i).getChip_Id().equalsIgnoreCase(ChipID) && listFramePacketWorkout.get(i).getInitialName().equalsIgnoreCase(initialName)) {
                    if (!listFramePacketWorkout.get(i).getOffset().equalsIgnoreCase(offset)) {
                        isPauseDetect = true;
                        break;
                    }
                }
            }
        }
        return isPauseDetect;
    }

    /**
     * Compares only with the newest stored entry of the chip and initial name (front of the live
     * list, end of the workout list): true if its offset differs, false if it is equal or if there
     * is no entry.
     */
    public boolean isPauseDetect(String offset, String ChipID, String initialName) {
        boolean isPauseDetect = false;
        if (isLive) {
            for (int i = 0; i < listFramePacketLive.size(); i++) {
                if (listFramePacketLive.get(i).getChip_Id().equalsIgnoreCase(ChipID) && listFramePacketLive.get(i).getInitialName().equalsIgnoreCase(initialName)) {
                    return !listFramePacketLive.get(i).getOffset().equalsIgnoreCase(offset);
                }
            }
        } else {
            for (int i = listFramePacketWorkout.size() - 1; i >= 0; i--) {
                if (listFramePacketWorkout.get(i).getChip_Id().equalsIgnoreCase(ChipID) && listFramePacketWorkout.get(i).getInitialName().equalsIgnoreCase(initialName)) {
                    if (listFramePacketWorkout.get(i).getOffset().equalsIgnoreCase(offset)) {
                        return false;
                    }
                    isPauseDetect = true;
                    break;
                }
            }
        }
        return isPauseDetect;
    }

    /**
     * Whether the pair already has a full-screen slot or, in the other mode, an entry in
     * listFrameAll; tells a first frame from a repeat.
     */
    public boolean isChipAvailableForSwim(String cId, String initialName, boolean isFullScreen) {
        boolean isAvailable = false;
        if (isFullScreen) {
            for (int i = 0; i < listFrameFullScreen.size(); i++) {
                if (listFrameFullScreen.get(i).getChip_Id().equalsIgnoreCase(cId) && listFrameFullScreen.get(i).getInitialName().equalsIgnoreCase(initialName)) {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < listFrameAll.size(); i++) {
                if (listFrameAll.get(i).getChip_Id().equalsIgnoreCase(cId) && listFrameAll.get(i).getInitialName().equalsIgnoreCase(initialName)) {
                    isAvailable = true;
                    break;
                }
            }
        }
        return isAvailable;
    }

    /**
     * Compares with the first matching entry only, which is the newest in listFrameAll or the
     * pair's slot in the full-screen list, and returns false when nothing matches. In full-screen
     * mode a change also records the slot index for the caller.
     */
    public boolean isLapFrameCounterChange(int LFN, String cId, String initialName, boolean isFullScreen) {
        boolean isLFNChange = false;
        if (isFullScreen) {
            for (int i = 0; i < listFrameFullScreen.size(); i++) {
                if (listFrameFullScreen.get(i).getChip_Id().equalsIgnoreCase(cId) && listFrameFullScreen.get(i).getInitialName().equalsIgnoreCase(initialName)) {
                    if (listFrameFullScreen.get(i).getLapFrameNumber() != LFN) {
                        lapFramePositionForFullScreen = i;
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } else {
            for (int i = 0; i < listFrameAll.size(); i++) {
                if (listFrameAll.get(i).getChip_Id().equalsIgnoreCase(cId) && listFrameAll.get(i).getInitialName().equalsIgnoreCase(initialName)) {
                    if (listFrameAll.get(i).getLapFrameNumber() != LFN) {
                        isLFNChange = true;
                        break;
                    } else {
                        isLFNChange = false;
                        break;
                    }
                }
            }
        }
        return isLFNChange;
    }

    /**
     * Same lookup as isLapFrameCounterChange, but on the heart-rate frame number, recording
     * heartRatePositionForFullScreen on a full-screen change.
     */
    public boolean isHeartRateCounterChange(int HRFN, String cId, String initialName, boolean isFullScreen) {
        boolean isHRFNChange = false;
        if (isFullScreen) {
            for (int i = 0; i < listFrameFullScreen.size(); i++) {
                if (listFrameFullScreen.get(i).getChip_Id().equalsIgnoreCase(cId) && listFrameFullScreen.get(i).getInitialName().equalsIgnoreCase(initialName)) {
                    if (HRFN != listFrameFullScreen.get(i).getHeartRateFrameNumber()) {
                        heartRatePositionForFullScreen = i;
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } else {
            for (int i = 0; i < listFrameAll.size(); i++) {
                if (listFrameAll.get(i).getChip_Id().equalsIgnoreCase(cId) && listFrameAll.get(i).getInitialName().equalsIgnoreCase(initialName)) {
                    if (HRFN != listFrameAll.get(i).getHeartRateFrameNumber()) {
                        isHRFNChange = true;
                        break;
                    } else {
                        isHRFNChange = false;
                        break;
                    }
                }
            }
        }
        return isHRFNChange;
    }

    /**
     * Newest stored effective value of the pair, or 0.0 if there is none; a stored value that is
     * not numeric makes parseDouble throw.
     */
    public double getPreviousEffectiveTime(String cId, String initialName) {
        double eff_value = 0.0;
        if (isLive) {
            for (int i = 0; i < listFramePacketLive.size(); i++) {
                if (listFramePacketLive.get(i).getChip_Id().equalsIgnoreCase(cId) && listFramePacketLive.get(i).getInitialName().equalsIgnoreCase(initialName)) {
                    eff_value = Double.parseDouble(listFramePacketLive.get(i).getEffectiveValue());
                    break;
                }
            }
        } else {
            for (int i = listFramePacketWorkout.size() - 1; i >= 0; i--) {
                if (listFramePacketWorkout.get(i).getChip_Id().equalsIgnoreCase(cId) && listFramePacketWorkout.get(i).getInitialName().equalsIgnoreCase(initialName)) {
                    eff_value = Double.parseDouble(listFramePacketWorkout.get(i).getEffectiveValue());
                    break;
                }
            }
        }
        return eff_value;
    }

    /**
     * Searches only the list of the current mode, live laps or workout entries; listFrameAll is
     * not consulted, so frames stored only for heart rate do not count.
     */
    public boolean isChipInitialAvailable(String cId, String initialName) {
        boolean isAvailable = false;
        if (isLive) {
            for (int i = 0; i < listFramePacketLive.size(); i++) {
                if (listFramePacketLive.get(i).getChip_Id().equalsIgnoreCase(cId) && listFramePacketLive.get(i).getInitialName().equalsIgnoreCase(initialName)) {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < listFramePacketWorkout.size(); i++) {
                if (listFramePacketWorkout.get(i).getChip_Id().equalsIgnoreCase(cId) && listFramePacketWorkout.get(i).getInitialName().equalsIgnoreCase(initialName)) {
                    isAvailable = true;
                    break;
                }
            }
        }
        return isAvailable;
    }

    /**
     * Matches on chip ID alone and takes the newest live lap, since that list is newest first;
     * returns 1 when the chip has none.
     */
    public int getPosition(String cId) {
        int pos = 1;
        for (int i = 0; i < listFramePacketLive.size(); i++) {
            if (listFramePacketLive.get(i).getChip_Id().equalsIgnoreCase(cId)) {
                pos = listFramePacketLive.get(i).getPos() + 1;
                break;
            }
        }
        return pos;
    }

    /**
     * The workout variant matches chip and initial name and scans from the end to reach the newest
     * entry.
     */
    public int getPosition(String cId, String initialName) {
        int pos = 1;
        for (int i = listFramePacketWorkout.size() - 1; i >= 0; i--) {
            if (listFramePacketWorkout.get(i).getChip_Id().equalsIgnoreCase(cId) && listFramePacketWorkout.get(i).getInitialName().equalsIgnoreCase(initialName)) {
                pos = listFramePacketWorkout.get(i).getPos() + 1;
                break;
            }
        }

        return pos;
    }


    /**
     * Builds the value digit by digit, e.g. 1A gives 1*16+10 = 26, and an empty string gives 0.
     * Eight digits above 7FFFFFFF overflow int and come out negative, which four-byte fields can
     * reach.
     */
    public int hex2Decimal(String s) {
        String digits = "0123456789ABCDEF";
        String hex = s.toUpperCase();
        int val = 0;
        for (int i = 0; i < hex.length(); i++) {
            char c = hex.charAt(i);
            int d = digits.indexOf(c);
            val = 16 * val + d;
        }
        return val;
    }

    /**
     * Turns each pair of hex digits into one character, e.g. 4142 gives AB; an odd length or a
     * non-hex digit throws.
     */
    public String hex2Ascii(String hexStr) {
        int n = hexStr.length();
        StringBuilder output = new StringBuilder(n / 2);
        for (int i = 0; i < n; i += 2) {
            char high = hexStr.charAt(i);
            char low = hexStr.charAt(i + 1);
            output.append((char) (hexToInt(high) << 4 | hexToInt(low)));
        }

        return output.toString();
    }

    /**
     * Accepts either letter case; any other character throws IllegalArgumentException naming that
     * character.
     */
    private int hexToInt(char ch) {
        if ('a' <= ch && ch <= 'f') {
            return ch - 'a' + 10;
        }
        if ('A' <= ch && ch <= 'F') {
            return ch - 'A' + 10;
        }
        if ('0' <= ch && ch <= '9') {
            return ch - '0';
        }
        throw new IllegalArgumentException(String.valueOf(ch));
    }

}
