/*
 * Decodes one hex-encoded timing frame from a chip into lap, split, speed and distance figures,
 * and files the result into history lists kept per mode. getListOfFrameDistribution reads fixed
 * byte positions for the chip id, battery, offset, reference lap and lap timestamps, turns counter
 * differences into formatted times, and on the last lap builds a display model and a ranking
 * model. In live mode, display models are put at the front of listFramePacketLive. When
 * LiveActivityNew.startList has entries, only chips found by isInitialAvailable are stored, and
 * that method also sets initialName. In workout mode, models are appended to
 * listFramePacketWorkout under the caller's initial name, and ranking entries are merged per chip,
 * initial name and run session through isChipAvailable and a backward scan.
 */
package soldarix.com.soldarix_android.Classes;

import android.util.Log;

import soldarix.com.soldarix_android.activity.LiveActivityNew;
import soldarix.com.soldarix_android.model.FramePacketModel;
import soldarix.com.soldarix_android.model.LapChildModel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class FrameCalculationForRelay {
    /**
     * Live display history, newest first: each stored frame is inserted at index 0, so
     * getPosition(String) finds a chip's latest entry by scanning from the front.
     */
    public ArrayList<FramePacketModel> listFramePacketLive = new ArrayList<>();
    /**
     * Live ranking entries in arrival order; an entry is replaced in place when a new frame has
     * the same chip, initial name, run session and offset, otherwise a new entry is appended.
     */
    public ArrayList<FramePacketModel> listFramePacketRankingLive = new ArrayList<>();
    /**
     * Workout display history in arrival order; getPosition(String, String) scans it from the back
     * to reach the latest entry.
     */
    public ArrayList<FramePacketModel> listFramePacketWorkout = new ArrayList<>();
    /**
     * Workout counterpart of the ranking list, merged by the same rule but keyed on the caller's
     * initial name.
     */
    public ArrayList<FramePacketModel> listFramePacketRankingWorkout = new ArrayList<>();
    /**
     * Cleared at the start of each decode and filled by isInitialAvailable, so it only holds the
     * initial found for the frame being decoded now.
     */
    public String initialName = "";
    String sport_id = "";
    /**
     * Chooses between the live branch (start-list filter, front-inserted history) and the workout
     * branch (caller's name, appended history), and which ranking list isChipAvailable searches.
     */
    boolean isLive;

    public FrameCalculationForRelay(boolean isLive, String sport_id) {
        this.isLive = isLive;
        this.sport_id = sport_id;
    }

    /**
     * Returns the display model, or null when the frame is rejected (sport "6" offset mismatch in
     * live mode, a single lap equal to the reference lap, zero laps) or an array index fails;
     * storing into the lists is a side effect. DistanceSelected holds comma-separated per-lap
     * distances, which the speed maths treats as metres.
     */
    public FramePacketModel getListOfFrameDistribution(String Frame, String ini_name, String DistanceSelected, String runSessionID) {
        ArrayList<LapChildModel> listLapChild = new ArrayList<>();
        FramePacketModel framePacketModel = null;
        initialName = "";
        try {
            // Pads each time component to two digits, e.g. 5 becomes "05".
            String prfix = "%1$02d";
            // A fixed English locale makes the formatter use '.' as decimal separator, which every
            // split("\\.") below relies on; the pattern "0.00" always gives two fractional digits,
            // so index 1 of each split is the hundredths.
            Locale mylocale = new Locale("en", "UK");
            String decimalFormat = "0.00";
            DecimalFormat numberFromat = (DecimalFormat) NumberFormat.getNumberInstance(mylocale);
            numberFromat.applyPattern(decimalFormat);

            // "#.##" drops trailing zeros and is used only for non-whole distances, e.g. 12.5
            // prints as "12.5".
            decimalFormat = "#.##";
            DecimalFormat numberFormatForDistance = new DecimalFormat(decimalFormat);


            // split the hex frame into two-character bytes
            ArrayList<String> listFrame = new ArrayList<>();
            // An odd-length string makes the last substring throw StringIndexOutOfBoundsException,
            // which reaches the caller because only ArrayIndexOutOfBoundsException is caught
            // below.
            for (int i = 0; i < Frame.length(); i++) {
                if (i % 2 == 0) {
                    listFrame.add(Frame.substring(i, i + 2));
                }
            }

            // Passing an array of the right size lets toArray fill and return that same array, so
            // FrameData and FrameData1 are one object.
            String[] FrameData = new String[listFrame.size()];
            String[] FrameData1 = listFrame.toArray(FrameData);

            // Multi-byte numbers are stored low byte first, so bytes are joined highest index
            // first; e.g. byte 11 "2A" and byte 12 "00" give "002A", which is 42 and appears as
            // "0042" in the chip id.
            String ID = FrameData1[12] + FrameData1[11];
            // The prefix bytes are taken in stored order, unlike the numeric fields.
            String Prefix = FrameData1[15] + FrameData1[16];
            int Battery = hex2Decimal(FrameData1[23]);

            // Offset and FromLap are four-byte little-endian counters kept as 8-digit hex text, so
            // they can be compared as strings and converted with hex2Decimal; e.g. bytes 25 to 28
            // "10","27","00","00" give "00002710", which is 10000.
            String Offset = FrameData1[28] + FrameData1[27] + FrameData1[26] + FrameData1[25];
            String FromLap = FrameData1[36] + FrameData1[35] + FrameData1[34] + FrameData1[33];
            // Byte 31 counts the four-byte lap timestamps that start at byte 37; the frame must
            // have at least 37 + 4 * LapCount bytes, or the reads below fail into the catch.
            int LapCount = hex2Decimal(FrameData1[31]);

            // An empty selection leaves distance empty, which disables distance totals and per-lap
            // distances; speed is gated separately on DistanceSelected itself.
            String distance[] = {};
            if (!DistanceSelected.equalsIgnoreCase("")) {
                distance = DistanceSelected.split(",");
            }
            String[] LapArray;
            double TotalLapTime = 0;
            float TotalDistance = 0;

            // The two prefix bytes become characters, and the 16-bit ID is shown as a zero-padded
            // four-digit decimal.
            String ChipID = hex2Ascii(Prefix) + "-" + String.format("%04d", hex2Decimal(ID));
            if (isLive)
                Log.e("Offset : ", "" + Offset + " FromLap: " + FromLap + " Chip Id : " + ChipID);
            // For sport "6" in live mode, a frame is accepted only when its offset equals its
            // reference lap; otherwise null is returned before anything is stored.
            if (sport_id.equalsIgnoreCase("6") && isLive) {
                if (!Offset.equalsIgnoreCase(FromLap)) {
                    return framePacketModel;
                }
            }
            Log.e("Battery : ", "" + Battery);
            int j = 0;
            // Lap i is read from bytes 37+4i to 40+4i, highest first: the first lap uses bytes 40,
            // 39, 38, 37 and the second uses 44, 43, 42, 41.
            LapArray = new String[LapCount];
            for (int i = 0; i < LapCount; i++) {
                String TempArray = FrameData1[j + 39 + 1] + FrameData1[j + 39] + FrameData1[j + 38] + FrameData1[j + 38 - 1];
                j = j + 4;
                LapArray[i] = TempArray;
            }

            // repeat the selected distances when there are more laps than distances
            if (distance.length > 0) {
                if (LapCount > distance.length) {
                    int distanceDifference = LapCount - distance.length;
                    for (int i = 0; i < distanceDifference; i++) {
                        // Each appended value is read from the growing array itself, so the values
                        // cycle: "100,200" with 5 laps becomes 100,200,100,200,100.
                        distance = append(distance, distance[i]);

                    }
                }
            }
            // A single lap whose timestamp equals the reference lap carries no elapsed time and is
            // dropped; with LapCount 0 the else loop never runs and null is returned.
            if (LapCount == 1 && LapArray[0].equalsIgnoreCase(FromLap)) {
                Log.e("Offset, Lap Value", "00:00.00");
                return framePacketModel;
            } else {
                for (int i = 0; i < LapCount; i++) {
                    double LapInterval;
                    if (i == 0) {
                        // The first lap is measured from FromLap and later laps from the previous
                        // timestamp; dividing the counter difference by 10.24 gives hundredths of
                        // a second, e.g. a difference of 2048 becomes 200, shown as 2.00 seconds.
                        LapInterval = (float) ((hex2Decimal(LapArray[i]) - hex2Decimal(FromLap)) / 10.24);
                    } else {
                        LapInterval = (float) ((hex2Decimal(LapArray[i]) - hex2Decimal(LapArray[i - 1])) / 10.24);
                    }

                    // The summed intervals equal, apart from float rounding, the last lap counter
                    // minus FromLap.
                    TotalLapTime = TotalLapTime + LapInterval;
                    // The split is measured from Offset rather than FromLap, giving the running
                    // time at this lap since the offset point.
                    double SPLIT = (float) ((hex2Decimal(LapArray[i]) - hex2Decimal(Offset)) / 10.24);


                    // Dividing by 100 gives seconds with two decimals; e.g. 12345 hundredths
                    // becomes "123.45", which splits into "123" and "45".
                    String strLapInterval = numberFromat.format(LapInterval / 100);
                    String[] strLapTime = strLapInterval.split("\\.");

                    // Whole seconds become hours, minutes and seconds: 123 gives "00", "02" and
                    // "03", and the "Milisec" part is the two hundredths digits, so the example
                    // displays "02:03.45".
                    String LapHour = String.valueOf(String.format(prfix, (Integer.parseInt(strLapTime[0]) / 3600)));
                    String LapMin = String.valueOf(String.format(prfix, (Integer.parseInt(strLapTime[0]) % 3600 / 60)));
                    String LapSec = String.valueOf(String.format(prfix, (Integer.parseInt(strLapTime[0]) % 3600 % 60)));
                    String LapMilisec = String.format(prfix, Integer.parseInt(strLapTime[1]));
                    double speedMeterPerSecond = 0, speedKmParHour = 0;
                    // Speed divides by the rounded seconds string, and km/h is m/s times 18/5;
                    // e.g. 100 over "12.50" gives 8 m/s and 28.8 km/h.
                    if (!DistanceSelected.equalsIgnoreCase("") && !DistanceSelected.equalsIgnoreCase("0")) {
                        speedMeterPerSecond = (Float.parseFloat(distance[i]) / Float.parseFloat(strLapInterval));
                        speedKmParHour = ((Float.parseFloat(distance[i]) / Float.parseFloat(strLapInterval)) * 18 / 5);
                    }

                    // This checks distance.length rather than DistanceSelected, so a selection of
                    // "0" is still summed and adds nothing.
                    if (distance.length > 0) {
                        TotalDistance = TotalDistance + Float.parseFloat(distance[i]);
                    }

                    String strSplitInterval = numberFromat.format(SPLIT / 100);
                    String[] strSplitTime = strSplitInterval.split("\\.");
                    String SplitHour = String.valueOf(String.format(prfix, (Integer.parseInt(strSplitTime[0]) / 3600)));
                    String SplitMin = String.valueOf(String.format(prfix, (Integer.parseInt(strSplitTime[0]) % 3600 / 60)));
                    String SplitSec = String.valueOf(String.format(prfix, (Integer.parseInt(strSplitTime[0]) % 3600 % 60)));
                    String SplitMilisec = String.format(prfix, Integer.parseInt(strSplitTime[1]));

                    String LapDisplayTime;
                    // The hour field appears only when it is nonzero, giving mm:ss.hh for shorter
                    // times and hh:mm:ss.hh otherwise.
                    if (!LapHour.equalsIgnoreCase("00")) {
                        LapDisplayTime = LapHour + ":" + LapMin + ":" + LapSec + "." + LapMilisec;
                    } else {
                        LapDisplayTime = LapMin + ":" + LapSec + "." + LapMilisec;
                    }
                    String SplitDisplayTime;
                    if (!SplitHour.equalsIgnoreCase("00")) {
                        SplitDisplayTime = SplitHour + ":" + SplitMin + ":" + SplitSec + "." + SplitMilisec;
                    } else {
                        SplitDisplayTime = SplitMin + ":" + SplitSec + "." + SplitMilisec;
                    }

                    // Per-lap rows are kept only for multi-lap frames; a single-lap frame carries
                    // just its totals.
                    if (LapCount > 1) {
                        LapChildModel lapChildModel = new LapChildModel();
                        lapChildModel.setLapNumber("L" + (i + 1));
                        lapChildModel.setLapTime(LapDisplayTime);
                        lapChildModel.setSplitTime(SplitDisplayTime);
                        // Whole speeds print without decimals (8 rather than 8.00), and other
                        // speeds use two decimals.
                        lapChildModel.setSpeedMeterPerSecond(speedMeterPerSecond % 1 == 0 ? String.valueOf((int) speedMeterPerSecond) : numberFromat.format(speedMeterPerSecond));
                        lapChildModel.setSpeedKmPerHour(speedKmParHour % 1 == 0 ? String.valueOf((int) speedKmParHour) : numberFromat.format(speedKmParHour));
                        if (distance.length > 0) {
                            float dis = Float.valueOf(distance[i]);
                            lapChildModel.setDistance(dis % 1 == 0 ? String.valueOf((int) dis) : numberFormatForDistance.format(dis));
                        }
                        listLapChild.add(lapChildModel);
                    }

                    // Totals and both models are built only on the final iteration, where
                    // SplitDisplayTime and strSplitInterval hold the last lap's split.
                    if (i == LapCount - 1) {
                        String strTotalLap = numberFromat.format(TotalLapTime / 100);

                        String[] strTotalLapTime = strTotalLap.split("\\.");
                        String TotalLapHour = String.valueOf(String.format(prfix, (Integer.parseInt(strTotalLapTime[0]) / 3600)));
                        String TotalLapMin = String.valueOf(String.format(prfix, (Integer.parseInt(strTotalLapTime[0]) % 3600 / 60)));
                        String TotalLapSec = String.valueOf(String.format(prfix, (Integer.parseInt(strTotalLapTime[0]) % 3600 % 60)));
                        String TotalLapMilisec = String.format(prfix, Integer.parseInt(strTotalLapTime[1]));
                        double TotalSpeedMeterPerSecond = 0, TotalSpeedKmParHour = 0;
                        if (!DistanceSelected.equalsIgnoreCase("") && !DistanceSelected.equalsIgnoreCase("0")) {
                            // Total speed divides the summed distances by the rounded total
                            // seconds.
                            TotalSpeedMeterPerSecond = (TotalDistance / Float.parseFloat(strTotalLap));
                            TotalSpeedKmParHour = ((TotalDistance / Float.parseFloat(strTotalLap)) * 18 / 5);
                        }

                        String TotalLapDisplayTime;
                        if (!TotalLapHour.equalsIgnoreCase("00")) {
                            TotalLapDisplayTime = TotalLapHour + ":" + TotalLapMin + ":" + TotalLapSec + "." + TotalLapMilisec;
                        } else {
                            TotalLapDisplayTime = TotalLapMin + ":" + TotalLapSec + "." + TotalLapMilisec;
                        }

                        // Display model, which is both returned and stored in the display history
                        // list.
                        framePacketModel = new FramePacketModel();
                        framePacketModel.setFrame(Frame);
                        framePacketModel.setChip_Id(ChipID);
                        framePacketModel.setLapCount(String.valueOf(LapCount));
                        framePacketModel.setTotalLapTime(String.valueOf(TotalLapDisplayTime));
                        framePacketModel.setTotalSplitTime(SplitDisplayTime);
                        framePacketModel.setBattery_Level(String.valueOf(Battery));
                        framePacketModel.setSpeedMeterPerSeconds(TotalSpeedMeterPerSecond % 1 == 0 ? String.valueOf((int) TotalSpeedMeterPerSecond) : numberFromat.format(TotalSpeedMeterPerSecond));
                        framePacketModel.setSpeedKmPerHour(TotalSpeedKmParHour % 1 == 0 ? String.valueOf((int) TotalSpeedKmParHour) : numberFromat.format(TotalSpeedKmParHour));
                        framePacketModel.setDistance(DistanceSelected);
                        framePacketModel.setTotal_distance(TotalDistance % 1 == 0 ? String.valueOf((int) TotalDistance) : numberFormatForDistance.format(TotalDistance));
                        framePacketModel.setLap(LapArray[LapCount - 1]);
                        framePacketModel.setOffset(Offset);
                        framePacketModel.setSplit(strSplitInterval);
                        framePacketModel.setListChildLap(listLapChild);

                        // A separate ranking object carries the same totals plus the run session
                        // and a numeric split, so changes to ranking entries do not touch the
                        // display entries.
                        FramePacketModel framePacketModelRanking = new FramePacketModel();
                        framePacketModelRanking.setFrame(Frame);
                        framePacketModelRanking.setChip_Id(ChipID);

                        framePacketModelRanking.setLapCount(String.valueOf(LapCount));
                        framePacketModelRanking.setTotalLapTime(String.valueOf(TotalLapDisplayTime));
                        framePacketModelRanking.setTotalSplitTime(SplitDisplayTime);
                        framePacketModelRanking.setBattery_Level(String.valueOf(Battery));
                        framePacketModelRanking.setSpeedMeterPerSeconds(TotalSpeedMeterPerSecond % 1 == 0 ? String.valueOf((int) TotalSpeedMeterPerSecond) : numberFromat.format(TotalSpeedMeterPerSecond));
                        framePacketModelRanking.setSpeedKmPerHour(TotalSpeedKmParHour % 1 == 0 ? String.valueOf((int) TotalSpeedKmParHour) : numberFromat.format(TotalSpeedKmParHour));
                        framePacketModelRanking.setDistance(DistanceSelected);


                        // Here a non-whole total distance uses String.valueOf instead of the
                        // "#.##" formatter, so it is not rounded to two decimals.
                        framePacketModelRanking.setTotal_distance(TotalDistance % 1 == 0 ? String.valueOf((int) TotalDistance) : String.valueOf(TotalDistance));

                        framePacketModelRanking.setLap(LapArray[LapCount - 1]);
                        framePacketModelRanking.setOffset(Offset);
                        framePacketModelRanking.setSplit(strSplitInterval);
                        framePacketModelRanking.setRunSession_id(runSessionID);
                        // The cast binds to SPLIT before the division, giving the split in seconds
                        // as a float, e.g. 12345 becomes 123.45.
                        framePacketModelRanking.setTotalSplitInterval((float) SPLIT / 100);

                        if (isLive) {
                            // Position is taken before this frame is inserted, so it is one more
                            // than the chip's latest live entry, or 1 for a chip not yet seen.
                            framePacketModel.setPos(getPosition(ChipID));

                            // With a non-empty start list, a frame is stored only if its chip id
                            // matches a start entry; otherwise it is still returned, but no list
                            // receives it.
                            if (LiveActivityNew.startList.size() > 0) {
                                // isInitialAvailable also fills initialName, which is then copied
                                // onto both models.
                                if (isInitialAvailable(ChipID)) {
                                    framePacketModel.setInitialName(initialName);
                                    listFramePacketLive.add(0, framePacketModel);
                                    // With an empty run session id, no ranking entry is created in
                                    // either mode.
                                    if (!runSessionID.equalsIgnoreCase("")) {
                                        framePacketModelRanking.setInitialName(initialName);
                                        if (isChipAvailable(ChipID, initialName, runSessionID)) {

                                            // The scan runs from the end to reach the chip's
                                            // latest ranking entry, and only that first match is
                                            // examined: the same offset replaces it and sets loop
                                            // from its loop plus one, while a different offset
                                            // appends a new entry.
                                            for (int p = listFramePacketRankingLive.size() - 1; p >= 0; p--) {
                                                if (listFramePacketRankingLive.get(p).getChip_Id().equalsIgnoreCase(ChipID) && listFramePacketRankingLive.get(p).getInitialName().equalsIgnoreCase(initialName) && listFramePacketRankingLive.get(p).getRunSession_id().equalsIgnoreCase(runSessionID)) {
                                                    if (listFramePacketRankingLive.get(p).getOffset().equalsIgnoreCase(Offset)) {
                                                        framePacketModelRanking.setLoop(listFramePacketRankingLive.get(p).getLoop() + 1);
                                                        listFramePacketRankingLive.set(p, framePacketModelRanking);
                                                        break;
                                                    } else {
                                                        listFramePacketRankingLive.add(framePacketModelRanking);
                                                        break;
                                                    }
                                                }
                                            }

                                        } else {


                                            // First ranking entry for this chip, initial name and
                                            // run session.
                                            listFramePacketRankingLive.add(framePacketModelRanking);
                                        }
                                    }
                                }
                            } else {
                                // Without a start list, every live frame is stored, and ranking
                                // entries are matched against an empty initial name.
                                listFramePacketLive.add(0, framePacketModel);
                                if (!runSessionID.equalsIgnoreCase("")) {
                                    if (isChipAvailable(ChipID, "", runSessionID)) {

                                        for (int p = listFramePacketRankingLive.size() - 1; p >= 0; p--) {

                                            if (listFramePacketRankingLive.get(p).getChip_Id().equalsIgnoreCase(ChipID) && listFramePacketRankingLive.get(p).getInitialName().equalsIgnoreCase("") && listFramePacketRankingLive.get(p).getRunSession_id().equalsIgnoreCase(runSessionID)) {
                                                if (listFramePacketRankingLive.get(p).getOffset().equalsIgnoreCase(Offset)) {
                                                    framePacketModelRanking.setLoop(listFramePacketRankingLive.get(p).getLoop() + 1);
                                                    listFramePacketRankingLive.set(p, framePacketModelRanking);
                                                    break;
                                                } else {
                                                    listFramePacketRankingLive.add(framePacketModelRanking);
                                                    break;
                                                }
                                            }
                                        }

                                    } else {

                                        listFramePacketRankingLive.add(framePacketModelRanking);
                                    }
                                }
                            }

                        } else {
                            // Workout frames use the caller's initial name for position, storage
                            // and ranking, and are appended, so the list stays in arrival order.
                            framePacketModel.setPos(getPosition(ChipID, ini_name));
                            framePacketModel.setInitialName(ini_name);
                            framePacketModel.setRunSession_id(runSessionID);
                            listFramePacketWorkout.add(framePacketModel);
                            framePacketModelRanking.setInitialName(ini_name);

                            if (!runSessionID.equalsIgnoreCase("")) {
                                if (isChipAvailable(ChipID, ini_name, runSessionID)) {

                                    // Same merge rule as the live branch, applied to
                                    // listFramePacketRankingWorkout.
                                    for (int p = listFramePacketRankingWorkout.size() - 1; p >= 0; p--) {
                                        if (listFramePacketRankingWorkout.get(p).getChip_Id().equalsIgnoreCase(ChipID) && listFramePacketRankingWorkout.get(p).getInitialName().equalsIgnoreCase(ini_name) && listFramePacketRankingWorkout.get(p).getRunSession_id().equalsIgnoreCase(runSessionID)) {
                                            if (listFramePacketRankingWorkout.get(p).getOffset().equalsIgnoreCase(Offset)) {
                                                framePacketModelRanking.setLoop(listFramePacketRankingWorkout.get(p).getLoop() + 1);
                                                listFramePacketRankingWorkout.set(p, framePacketModelRanking);
                                                break;
                                            } else {
                                                listFramePacketRankingWorkout.add(framePacketModelRanking);
                                                break;
                                            }
                                        }
                                    }

                                } else {

                                    listFramePacketRankingWorkout.add(framePacketModelRanking);
                                }
                            }

                        }
                    }

                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Only array index failures, such as a frame shorter than its lap count needs, reach
            // this handler; other exceptions go to the caller.
            e.printStackTrace();
            // incomplete frame: reset the buffered frame data
            LiveActivityNew.strData = "";
            LiveActivityNew.finalByteData = "";
            LiveActivityNew.byteLength = 0;
            LiveActivityNew.Framelength = 0;
            LiveActivityNew.count = 1;
        }

        if (isLive) {
        }


        // Null unless the final lap iteration built a model, which includes the path through the
        // catch when the bytes could not be read.
        return framePacketModel;

    }

    /**
     * Searches the ranking list for the current mode and returns true when any entry matches chip
     * id, initial name and run session, each compared ignoring case; the caller then scans again
     * to find which entry it was.
     */
    public boolean isChipAvailable(String chipID, String iniName, String runSesionId) {
        boolean available = false;

        ArrayList<FramePacketModel> listFrame = new ArrayList<>();
        if (isLive) {

            listFrame = listFramePacketRankingLive;
        } else {
            listFrame = listFramePacketRankingWorkout;
        }

        for (int i = 0; i < listFrame.size(); i++) {

            if (listFrame.get(i).getChip_Id().equalsIgnoreCase(chipID) && listFrame.get(i).getInitialName().equalsIgnoreCase(iniName) && listFrame.get(i).getRunSession_id().equalsIgnoreCase(runSesionId)) {
                available = true;
                break;
            }


        }


        return available;
    }

    /**
     * Looks the chip up in LiveActivityNew.startList by start id and, on the first match, stores
     * that entry's initial in initialName for the caller to read right after; with no match,
     * initialName is left as it was.
     */
    public boolean isInitialAvailable(String chipId) {
        boolean available = false;
        for (int i = 0; i < LiveActivityNew.startList.size(); i++) {
            if (LiveActivityNew.startList.get(i).getStart_id().equalsIgnoreCase(chipId)) {
                initialName = LiveActivityNew.startList.get(i).getInitial();
                available = true;
                break;
            }
        }

        return available;
    }

    /**
     * Returns a new array one longer with the element at the end, so callers must use the returned
     * array; e.g. ["100","200"] plus "100" gives ["100","200","100"].
     */
    static <T> T[] append(T[] arr, T element) {
        final int N = arr.length;
        arr = Arrays.copyOf(arr, N + 1);
        arr[N] = element;
        return arr;
    }


    /**
     * listFramePacketLive is newest first, so the first match is the chip's latest frame and the
     * result is its position plus one, e.g. 3 becomes 4; an unseen chip gets 1.
     */
    public int getPosition(String chipID) {
        int pos = 1;
        for (int i = 0; i < listFramePacketLive.size(); i++) {
            if (listFramePacketLive.get(i).getChip_Id().equalsIgnoreCase(chipID)) {
                pos = (listFramePacketLive.get(i).getPos()) + 1;
                break;
            }
        }
        return pos;
    }

    /**
     * Scans from the back because listFramePacketWorkout is appended to, and matches both chip id
     * and initial name, so the same chip under another name starts again at 1.
     */
    public int getPosition(String chipID, String inti_name) {
        int pos = 1;
        for (int i = listFramePacketWorkout.size() - 1; i >= 0; i--) {
            if (listFramePacketWorkout.get(i).getChip_Id().equalsIgnoreCase(chipID) && listFramePacketWorkout.get(i).getInitialName().equalsIgnoreCase(inti_name)) {
                pos = (listFramePacketWorkout.get(i).getPos()) + 1;
                break;
            }
        }

        return pos;


    }


    /**
     * Accumulates base-16 digits left to right, e.g. "1A" gives 16*1 + 10 = 26; a character
     * outside 0-9/A-F makes indexOf return -1, which is folded in as that digit, and eight-digit
     * values above 7FFFFFFF wrap negative through int overflow.
     */
    public int hex2Decimal(String s) {
        String digits = "0123456789ABCDEF";
        s = s.toUpperCase();
        int val = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int d = digits.indexOf(c);
            val = 16 * val + d;
        }
        return val;
    }


    /**
     * Turns each pair of hex digits into one char holding that byte value; an odd length makes
     * charAt throw StringIndexOutOfBoundsException on the last pair.
     */
    public String hex2Ascii(String hexStr) {
        int n = hexStr.length();
        StringBuilder output = new StringBuilder(n / 2);

        for (int i = 0; i < n; i += 2) {
            char high = hexStr.charAt(i);
            char low = hexStr.charAt(i + 1);
            // The high digit is shifted left 4 bits and ORed with the low one, e.g. "7" and "3"
            // give 7*16 + 3 = 115.
            output.append((char) (hexToInt(high) << 4 | hexToInt(low)));
        }
        return output.toString();
    }

    /**
     * Accepts either letter case directly, where hex2Decimal upper-cases the whole string first.
     */
    private int hexToInt(char ch) {
        if ('a' <= ch && ch <= 'f') {
            return ch - 'a' + 10;
        } else if ('A' <= ch && ch <= 'F') {
            return ch - 'A' + 10;
        } else if ('0' <= ch && ch <= '9') {
            return ch - '0';
        } else {
            // The exception carries the offending character and is not caught by the decode
            // method's handler, so it reaches that method's caller.
            throw new IllegalArgumentException(String.valueOf(ch));
        }
    }
}
