/*
 * Decodes a hex-encoded advertising frame from a timing chip into lap, split, speed and distance
 * results, and keeps running lists of those results for live and workout sessions.
 * getListOfFrameDistribution does the whole job: it splits the frame into bytes, reads chip
 * identity, counters and versions from a manufacturer block, and collects lap counter values. It
 * then converts counter differences into formatted times and speeds and builds two models on the
 * final lap. The display model goes into the live or workout list. The ranking model replaces or
 * extends an entry in the matching ranking list, chosen by the isLive flag fixed at construction,
 * and the hex helpers at the end serve the parsing.
 */
package soldarix.com.soldarix_android.Classes;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import soldarix.com.soldarix_android.R;
import soldarix.com.soldarix_android.model.FramePacketModel;
import soldarix.com.soldarix_android.model.LapChildModel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Result lists belong to the instance, so positions and ranking loops build up across every frame
 * passed to the same object.
 */
public class FrameCalculationForFxChip {

    private Context context;
    /**
     * Replaced for each live result, with the previous player released first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Live display results, newest first because each one is inserted at index 0;
     * getPosition(String) reads the first match for a chip.
     */
    public ArrayList<FramePacketModel> listFramePacketLive = new ArrayList<>();
    /**
     * Live ranking rows keyed by chip, initial name and session; a repeat with the same offset
     * overwrites its row in place.
     */
    public ArrayList<FramePacketModel> listFramePacketRankingLive = new ArrayList<>();
    /**
     * Workout display results, appended so the newest is last; getPosition(String, String) scans
     * from the end.
     */
    public ArrayList<FramePacketModel> listFramePacketWorkout = new ArrayList<>();
    public ArrayList<FramePacketModel> listFramePacketRankingWorkout = new ArrayList<>();
    /**
     * Selects the live or workout lists throughout, and also enables the offset check and the
     * beep.
     */
    boolean isLive;
    /**
     * Only the value 6 is tested, to drop live frames whose offset and from-lap counters differ.
     */
    String sport_id = "";

    public FrameCalculationForFxChip(Context ctx, boolean isLive, String sport_id) {
        this.context = ctx;
        this.isLive = isLive;
        this.sport_id = sport_id;
    }


    /**
     * Returns the display model for a frame, or null in three cases: a sport 6 live frame with
     * unequal offset and from-lap, a single lap whose value equals from-lap, or a frame too short
     * to reach the final lap. Frame must be hex text with two characters per byte, and
     * DistanceSelected is empty or a comma-separated list of per-lap distances. A non-numeric
     * distance makes Float.parseFloat throw NumberFormatException out of the method.
     */
    public FramePacketModel getListOfFrameDistribution(String Frame, String initialName, String DistanceSelected, String runSessionID, boolean isSoundEnable) {

        double TotalLapTime;
        float TotalDistance;
        double speedMeterPerSecond, speedKmPerHour;
        double TotalSpeedMeterPerSecond, TotalSpeedKmPerHour;
        FramePacketModel framePacketModel = null;
        ArrayList<LapChildModel> listLapChild = new ArrayList<>();
        String ID = "";
        String ChipID = "";
        String Prefix = "";
        String Offset = "";
        String FromLap = "";
        String Block = "";
        String HexVersion = "";
        String BLEVersion = "";
        String strLapTime[], strSplitTime[];
        String LapHour, LapMin, LapSec, LapMilisec;
        String SplitHour, SplitMin, SplitSec, SplitMilisec;
        String LapDisplayTime, SplitDisplayTime;
        int iFrameValue, iLength, i = 0;
        String TempArray = null;
        int LapCount = 1;
        int Battery = 0;
        // Zero-pads to two digits; used for every hour, minute, second and hundredths part.
        String format = "%1$02d";
        Locale loc = new Locale("en", "UK");
        // Pattern 0.00 under an English locale gives a period decimal and no grouping, so each
        // result splits cleanly into whole seconds and hundredths.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(loc);
        decimalFormat.applyPattern("0.00");
        // Drops trailing zeros, so 12.5 prints as 12.5 rather than 12.50.
        DecimalFormat decimalFormatForDistance = new DecimalFormat("#.##");
        ArrayList<String> listFrame = new ArrayList<>();
        // Keeps only pairs starting at even indexes, so 0201FF becomes 02, 01, FF; a trailing odd
        // character is dropped.
        for (i = 0; i + 1 < Frame.length(); i++) {
            if (i % 2 == 0) {
                listFrame.add(Frame.substring(i, i + 2));
            }
        }
        int j1 = 0;
        iFrameValue = 0;
        String FrameData[] = new String[listFrame.size()];
        // Byte array indexed by position in the frame; every offset below refers to it.
        String finalFrameData[] = listFrame.toArray(FrameData);
        String DistanceArray[] = new String[0];

        // if not distance string null split distance string into distance array
        if (!DistanceSelected.equalsIgnoreCase(""))
            DistanceArray = DistanceSelected.split(",");

        try {

            // Walk the length-prefixed blocks of the first 30 bytes
            for (i = 0; i < 30; ) {

                // Byte i is the block length and byte j1 its type. For FF, 01 and 0A, the next
                // length byte is at i + 1 + length, so length 02 at index 0 moves to index 3. Type
                // 09, other types and zero lengths move on by one byte only.
                j1 = i + 1;
                iLength = hex2Decimal(finalFrameData[j1 - 1]);

                if (iLength > 0) {

                    iFrameValue = j1;
                    switch (finalFrameData[iFrameValue]) {
                        case "FF":
                            // Manufacturer specific data: prefix, ID, offset, from-lap, block, versions and battery
                            if ((finalFrameData[iFrameValue + 1]).equalsIgnoreCase("63") && (finalFrameData[iFrameValue + 2]).equalsIgnoreCase("03")) {
                                // The prefix keeps wire order, while the other fields are stored
                                // low byte first and are joined in reverse. For example, bytes 10
                                // and 27 at j1+7 and j1+8 give ID 2710.
                                Prefix = finalFrameData[j1 + 5] + finalFrameData[j1 + 6];
                                ID = finalFrameData[j1 + 8] + finalFrameData[j1 + 7];
                                // Offset, from-lap and block counters are four bytes each, with
                                // the low byte at the lowest index.
                                Offset = finalFrameData[j1 + 12] + finalFrameData[j1 + 11] + finalFrameData[j1 + 10] + finalFrameData[j1 + 9];
                                FromLap = finalFrameData[j1 + 16] + finalFrameData[j1 + 15] + finalFrameData[j1 + 14] + finalFrameData[j1 + 13];
                                Block = finalFrameData[j1 + 20] + finalFrameData[j1 + 19] + finalFrameData[j1 + 18] + finalFrameData[j1 + 17];

                                // Turns a version byte into three decimal digits with a dot after
                                // the first, e.g. byte 66 hex is 102 and becomes 1.02.
                                HexVersion = String.format(Locale.US, "%03d", hex2Decimal((finalFrameData[j1 + 23])));
                                HexVersion = HexVersion.substring(0, 1) + "." + HexVersion.substring(1);
                                Float.parseFloat(HexVersion);

                                BLEVersion = String.format(Locale.US, "%03d", hex2Decimal((finalFrameData[j1 + 24])));
                                BLEVersion = BLEVersion.substring(0, 1) + "." + BLEVersion.substring(1);
                                Float.parseFloat(BLEVersion);

                                Log.e("Hex Version : ", " " + HexVersion + " BLE Vesrion : " + BLEVersion + " Chip ID: " + hex2Decimal(ID));

                                // Reported as the byte's decimal value minus 48, so byte 5A (90)
                                // gives 42.
                                Battery = (hex2Decimal(finalFrameData[j1 + 25]) - 48);
                                Log.e("Battery : ", "" + hex2Decimal(finalFrameData[j1 + 25]) + " " + (Battery));
                            }

                            // Skips past this block; the type byte is counted inside its length.
                            j1 = j1 + iLength;
                            break;

                        case "01":
                            j1 = j1 + iLength;
                            break;

                        case "0A":
                            j1 = j1 + iLength;
                            break;

                        // No advance here, so the walk resumes at the byte right after the type.
                        case "09":
                            break;

                        default:
                            break;
                    }

                }

                i = j1;
            }

            // Prefix bytes are read as characters and the ID as four decimal digits, so prefix
            // 4142 with ID 0012 gives AB-0018.
            ChipID = hex2Ascii(Prefix) + "-" + String.format("%04d", hex2Decimal(ID));

            if (this.isLive) {
                Log.e("Offset : ", (Offset) + " FromLap: " + FromLap + " Chip Id : " + ChipID);
            }

            if (sport_id.equalsIgnoreCase("6")) {
                // Check if offset or FromLap value is not equal then dont process data
                if (this.isLive && !Offset.equalsIgnoreCase(FromLap)) {
                    return null;
                }
            }


            // Lap values follow FF 63 03 as 3-byte little-endian entries, 00 00 00 ends the list
            if (((finalFrameData[32]).equalsIgnoreCase("ff") == true) && ((finalFrameData[33]).equalsIgnoreCase("63") == true) && ((finalFrameData[34]).equalsIgnoreCase("03") == true)) {

                // Entries start right after the marker bytes at 32 to 34.
                iFrameValue = 35;
                // Check if the next laps are set or not
                TempArray = (finalFrameData[iFrameValue + 2] + finalFrameData[iFrameValue + 1] + finalFrameData[iFrameValue]);
                // LapCount starts at 1 for the block counter and rises by one for each nonzero
                // entry. Reaching 10 stops the loop before another entry is read, so at most nine
                // entries are used. For example, two nonzero entries followed by 000000 give
                // LapCount 3.
                while (!TempArray.equalsIgnoreCase("000000") && LapCount < 10) {
                    LapCount = LapCount + 1;

                    // Stop counting once the lap count reaches 10
                    if (LapCount == 10) {
                        break;
                    }

                    iFrameValue = iFrameValue + 3;
                    TempArray = (finalFrameData[iFrameValue + 2] + finalFrameData[iFrameValue + 1] + finalFrameData[iFrameValue]);
                }
            }

            // Collect the lap values, the last one is the block value
            String tempLapCount[] = new String[LapCount];
            int a = 0;

            // Without the marker, LapCount stays 1 and the only value is Block. Otherwise entries
            // are re-read from byte 35 in the same reversed order, so tempLapCount runs oldest
            // first with Block last.
            for (i = 0; i < LapCount; i++) {
                if (i == LapCount - 1) {
                    TempArray = Block;
                } else {
                    TempArray = (finalFrameData[37 + a] + finalFrameData[36 + a] + finalFrameData[35 + a]);
                    a = a + 3;
                }
                tempLapCount[i] = TempArray;
            }

            // if the laps are greater than distance array
            if (DistanceArray.length > 0 && LapCount > DistanceArray.length) {
                // get the difference between lapcount and disance array's length
                int distanceDiffrence = LapCount - DistanceArray.length;
                // Pads by reusing earlier distances in order, because index k can reach entries
                // appended in this same loop. For example, 100,200 with five laps becomes
                // 100,200,100,200,100.
                for (int k = 0; k < distanceDiffrence; k++) {
                    DistanceArray = append(DistanceArray, DistanceArray[k]);
                }
            }


            TotalLapTime = 0.0;
            TotalDistance = 0;

            // Each pass formats one lap; the final pass also builds and stores the results, then
            // breaks out.
            for (i = 0; i < LapCount; i++) {

                // if lap count is 1 and lap time equal from lap then no need to caclulate the frame
                if (LapCount == 1) {
                    // Catches the case where the only counter has not moved past from-lap.
                    if (tempLapCount[0].equalsIgnoreCase(FromLap)) {
                        Log.e("Offset, Lap Value", "00:00.00");
                        return null;
                    }
                }

                double LapInterval;
                double SPLIT;

                // get sum of lap intervals in hundredths of a second
                try {
                    if (i == 0) {
                        // Dividing a counter difference by 10.24 gives hundredths, so 1024 counts
                        // are 100 hundredths, or one second. The first lap counts from FromLap and
                        // later laps from the previous entry. The float cast narrows each lap
                        // before it is summed.
                        LapInterval = (float) ((hex2Decimal(tempLapCount[i]) - hex2Decimal(FromLap)) / 10.24);

                    } else {
                        LapInterval = (float) ((hex2Decimal(tempLapCount[i]) - hex2Decimal(tempLapCount[i - 1])) / 10.24);
                    }
                    TotalLapTime = TotalLapTime + LapInterval;
                    // Split is measured from Offset rather than FromLap, giving the elapsed time
                    // up to this lap's counter.
                    SPLIT = (float) ((hex2Decimal(tempLapCount[i]) - hex2Decimal(Offset)) / 10.24);

                    // Prepare the Lap time as 00:00.00 in HH:MM:SS.AA format
                    String strDate = decimalFormat.format(LapInterval / 100);
                    // For example, 7523 hundredths formats as 75.23, which gives 75 whole seconds
                    // and 23 hundredths; 75 seconds then splits into 00 hours, 01 minute and 15
                    // seconds.
                    strLapTime = strDate.split("\\.");
                    LapHour = String.valueOf(
                            String.format(format, (Integer.parseInt(strLapTime[0])) / 3600));
                    LapMin = String.valueOf(String.format(format,
                            ((Integer.parseInt(strLapTime[0])) % 3600) / 60));
                    LapSec = String.valueOf(String.format(format, ((Integer.parseInt(strLapTime[0])) % 3600) % 60));

                    LapMilisec = String.format(format, Integer.parseInt(strLapTime[1]));
                    Log.i("StrLapInterval", "" + strDate);

                    // With no distances, speed is set to zero instead of being divided out.
                    if (DistanceSelected.equalsIgnoreCase("") || DistanceSelected.equalsIgnoreCase("0")) {
                        speedMeterPerSecond = 0.0;
                        speedKmPerHour = 0.0;
                    } else {
                        // Speed is divided by the formatted seconds, and multiplying by 18/5 turns
                        // m/s into km/h. For example, 100 over 12.50 gives 8 and 28.8.
                        speedMeterPerSecond = Float.parseFloat(DistanceArray[i]) / Float.parseFloat(strDate);
                        speedKmPerHour = ((Float.parseFloat(DistanceArray[i]) / Float.parseFloat(strDate))
                                * 18) / 5;
                    }
                    // Distances are summed only when a list was given; the sum feeds the total
                    // speed.
                    if (DistanceArray.length > 0)
                        TotalDistance = TotalDistance + Float.parseFloat(DistanceArray[i]);

                    // Prepare the Split time as 00:00.00 in HH:MM:SS.AA format
                    String strSplitInterval = decimalFormat.format(SPLIT / 100);
                    // Follows the same steps as the lap time; the last pass's split becomes the
                    // total split.
                    strSplitTime = strSplitInterval.split("\\.");
                    SplitHour = String.valueOf(String.format(format,
                            (Integer.parseInt(strSplitTime[0]) / 3600)));
                    SplitMin = String.valueOf(String.format(format,
                            ((Integer.parseInt(strSplitTime[0])) % 3600) / 60));
                    SplitSec = String
                            .valueOf(String.format(format, ((Integer.parseInt(strSplitTime[0])) % 3600) % 60));

                    SplitMilisec = String.format(format, Integer.parseInt(strSplitTime[1]));

                    // Hours are shown only when nonzero, so the result reads 01:15.23 rather than
                    // 00:01:15.23.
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

                    LapChildModel lapChildModel;
                    // A single lap gets no child rows; its only result is the totals.
                    if (LapCount > 1) {

                        lapChildModel = new LapChildModel();
                        lapChildModel.setLapNumber("L" + (i + 1));
                        lapChildModel.setLapTime(LapDisplayTime);
                        lapChildModel.setSplitTime(SplitDisplayTime);
                        // Whole values print without decimals, such as 8 rather than 8.00; others
                        // get two places, such as 28.80.
                        lapChildModel.setSpeedMeterPerSecond(speedMeterPerSecond % 1 == 0 ? String.valueOf((int) speedMeterPerSecond) : decimalFormat.format(speedMeterPerSecond));
                        lapChildModel.setSpeedKmPerHour(speedKmPerHour % 1 == 0 ? String.valueOf((int) speedKmPerHour) : decimalFormat.format(speedKmPerHour));
                        if (DistanceArray.length > 0) {
                            float dis = Float.valueOf(DistanceArray[i]);
                            // Applies the same whole-number rule, using the trimming distance
                            // format.
                            lapChildModel.setDistance(dis % 1 == 0 ? String.valueOf((int) dis) : decimalFormatForDistance.format(dis));
                        }

                        listLapChild.add(lapChildModel);
                    }

                    // On the final lap, totals are built from the sums gathered over all passes.
                    if (i == LapCount - 1) {

                        // Prepare the total Lap time as 00:00.00 in HH:MM:SS.AA format
                        strDate = decimalFormat.format(TotalLapTime / 100);
                        strLapTime = strDate.split("\\.");
                        LapHour = String.valueOf(
                                String.format(format, (Integer.parseInt(strLapTime[0])) / 3600));
                        LapMin = String.valueOf(String.format(format,
                                ((Integer.parseInt(strLapTime[0])) % 3600) / 60));
                        LapSec = String
                                .valueOf(String.format(format, ((Integer.parseInt(strLapTime[0])) % 3600) % 60));

                        LapMilisec = String.format(format, Integer.parseInt(strLapTime[1]));
                        Log.i("strTotalLap", "" + strDate);

                        if (DistanceSelected.equalsIgnoreCase("") || DistanceSelected.equalsIgnoreCase("0")) {
                            TotalSpeedMeterPerSecond = 0.0;
                            TotalSpeedKmPerHour = 0.0;
                        } else {
                            // Average speed over the whole run: total distance divided by total
                            // seconds.
                            TotalSpeedMeterPerSecond = TotalDistance / Float.parseFloat((strDate));
                            TotalSpeedKmPerHour = ((TotalDistance / Float.parseFloat((strDate))) * 18) / 5;
                        }
                        if (!LapHour.equalsIgnoreCase("00")) {
                            LapDisplayTime = LapHour + ":" + LapMin + ":" + LapSec + "." + LapMilisec;
                        } else {
                            LapDisplayTime = LapMin + ":" + LapSec + "." + LapMilisec;
                        }

                        // The display model carries the totals, the child lap rows and the last
                        // lap's split.
                        framePacketModel = new FramePacketModel();
                        framePacketModel.setFrame(Frame);
                        framePacketModel.setChip_Id(ChipID);
                        framePacketModel.setLapCount(String.valueOf(LapCount));
                        framePacketModel.setTotalLapTime(String.valueOf(LapDisplayTime));
                        framePacketModel.setTotalSplitTime(SplitDisplayTime);
                        framePacketModel.setHexVersion(HexVersion);
                        framePacketModel.setBattery_Level(String.valueOf(Battery));
                        framePacketModel.setSpeedMeterPerSeconds(TotalSpeedMeterPerSecond % 1 == 0 ? String.valueOf((int) TotalSpeedMeterPerSecond) : decimalFormat.format(TotalSpeedMeterPerSecond));
                        framePacketModel.setSpeedKmPerHour(TotalSpeedKmPerHour % 1 == 0 ? String.valueOf((int) TotalSpeedKmPerHour) : decimalFormat.format(TotalSpeedKmPerHour));
                        framePacketModel.setDistance(DistanceSelected);
                        framePacketModel.setTotal_distance(TotalDistance % 1 == 0 ? String.valueOf((int) TotalDistance) : decimalFormatForDistance.format(TotalDistance));
                        // Holds the final counter, which is always Block.
                        framePacketModel.setLap(tempLapCount[LapCount - 1]);
                        framePacketModel.setOffset(Offset);
                        framePacketModel.setSplit(strSplitInterval);

                        framePacketModel.setListChildLap(listLapChild);
                        framePacketModel.setInitialName(initialName);

                        // The ranking copy adds the session ID and the last split as a number of
                        // seconds.
                        FramePacketModel framePacketModelRanking = new FramePacketModel();
                        framePacketModelRanking.setFrame(Frame);
                        framePacketModelRanking.setChip_Id(ChipID);
                        framePacketModelRanking.setLapCount(String.valueOf(LapCount));
                        framePacketModelRanking.setTotalLapTime(String.valueOf(LapDisplayTime));
                        framePacketModelRanking.setTotalSplitTime(SplitDisplayTime);
                        framePacketModelRanking.setBattery_Level(String.valueOf(Battery));
                        framePacketModelRanking.setSpeedMeterPerSeconds(TotalSpeedMeterPerSecond % 1 == 0 ? String.valueOf((int) TotalSpeedMeterPerSecond) : decimalFormat.format(TotalSpeedMeterPerSecond));
                        framePacketModelRanking.setSpeedKmPerHour(TotalSpeedKmPerHour % 1 == 0 ? String.valueOf((int) TotalSpeedKmPerHour) : decimalFormat.format(TotalSpeedKmPerHour));
                        framePacketModelRanking.setDistance(DistanceSelected);
                        framePacketModelRanking.setTotal_distance(TotalDistance % 1 == 0 ? String.valueOf((int) TotalDistance) : String.valueOf(TotalDistance));
                        framePacketModelRanking.setLap(tempLapCount[LapCount - 1]);
                        framePacketModelRanking.setOffset(Offset);
                        framePacketModelRanking.setSplit(strSplitInterval);
                        // Ties the row to its session; an empty session ID keeps the row out of
                        // both ranking lists.
                        framePacketModelRanking.setRunSession_id(runSessionID);
                        framePacketModelRanking.setTotalSplitInterval((float) SPLIT / 100);
                        framePacketModelRanking.setInitialName(initialName);

                        // Add the model data for activity
                        if (this.isLive) {
                            // Position is one more than this chip's newest live entry, so it
                            // counts live results per chip, starting at 1.
                            framePacketModel.setPos(this.getPosition(ChipID));
                            listFramePacketLive.add(0, framePacketModel);

                            // The previous player is released before a new one replaces it for
                            // this beep.
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                            }
                            mediaPlayer = MediaPlayer.create(context, R.raw.beep_once);
                            playBeepSound(isSoundEnable);

                            if (!runSessionID.equalsIgnoreCase("")) {
                                if (isChipAvailable(ChipID, initialName, runSessionID)) {
                                    // Scans from the end to the latest row for this chip, name and
                                    // session. A row with the same offset is overwritten and its
                                    // loop count raised by one, while a different offset appends a
                                    // new row. Only the latest matching row is compared.
                                    for (int z = listFramePacketRankingLive.size() - 1; z >= 0; z--) {
                                        if (listFramePacketRankingLive.get(z).getChip_Id().equalsIgnoreCase(ChipID) && listFramePacketRankingLive.get(z).getInitialName().equalsIgnoreCase(initialName) && listFramePacketRankingLive.get(z).getRunSession_id().equalsIgnoreCase(runSessionID)) {
                                            if (listFramePacketRankingLive.get(z).getOffset().equalsIgnoreCase(Offset)) {
                                                framePacketModelRanking.setLoop(listFramePacketRankingLive.get(z).getLoop() + 1);
                                                listFramePacketRankingLive.set(z, framePacketModelRanking);
                                                break;
                                            } else {
                                                listFramePacketRankingLive.add(framePacketModelRanking);
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    // This is the first row for this chip, name and session.
                                    listFramePacketRankingLive.add(framePacketModelRanking);
                                }
                            }
                        } else {
                            // Workout positions also match the initial name, and read the newest
                            // entry at the end of the list.
                            framePacketModel.setPos(getPosition(ChipID, initialName));
                            listFramePacketWorkout.add(framePacketModel);

                            if (!runSessionID.equalsIgnoreCase("")) {
                                if (isChipAvailable(ChipID, initialName, runSessionID)) {
                                    // Uses the same replace-or-append rule as the live ranking
                                    // list.
                                    for (int z = listFramePacketRankingWorkout.size() - 1; z >= 0; z--) {
                                        if (listFramePacketRankingWorkout.get(z).getChip_Id().equalsIgnoreCase(ChipID) && listFramePacketRankingWorkout.get(z).getInitialName().equalsIgnoreCase(initialName) && listFramePacketRankingWorkout.get(z).getRunSession_id().equalsIgnoreCase(runSessionID)) {
                                            if (listFramePacketRankingWorkout.get(z).getOffset().equalsIgnoreCase(Offset)) {
                                                framePacketModelRanking.setLoop(listFramePacketRankingWorkout.get(z).getLoop() + 1);
                                                listFramePacketRankingWorkout.set(z, framePacketModelRanking);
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
                        // The final lap is handled, so this leaves the lap loop.
                        break;
                    }

                } catch (ArrayIndexOutOfBoundsException e) {
                    // Any index error ends the lap loop. framePacketModel is set only on the final
                    // pass, so an earlier failure returns null.
                    e.printStackTrace();
                    break;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // An index error while reading the header or lap entries skips all remaining work and
            // returns null.
            e.printStackTrace();
        }

        if (this.isLive) {

        } else {

        }

        return framePacketModel;
    }

    /**
     * Plays only when sound is enabled and a player exists; in live mode a fresh player is created
     * just before each call.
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
     * Returns a copy one slot longer with the element at the end; the array passed in is left
     * unchanged.
     */
    static <T> T[] append(T[] arr, T element) {
        final int N = arr.length;
        arr = Arrays.copyOf(arr, N + 1);
        arr[N] = element;
        return arr;
    }

    /**
     * Matches chip, initial name and session ID without regard to case, within the ranking list of
     * the current mode; one match is enough.
     */
    public boolean isChipAvailable(String chipID, String iniName, String runSessionId) {
        boolean isAvailable = false;
        ArrayList<FramePacketModel> listFramePacketSearch = new ArrayList<>();
        if (this.isLive) {
            listFramePacketSearch = this.listFramePacketRankingLive;
        } else {
            listFramePacketSearch = this.listFramePacketRankingWorkout;
        }

        for (int i = 0; i < listFramePacketSearch.size(); i++) {
            if (listFramePacketSearch.get(i).getChip_Id().equalsIgnoreCase(chipID) && listFramePacketSearch.get(i).getInitialName().equalsIgnoreCase(iniName) && listFramePacketSearch.get(i).getRunSession_id().equalsIgnoreCase(runSessionId)) {
                isAvailable = true;
                break;
            }
        }

        return isAvailable;
    }

    /**
     * The live lookup ignores the initial name and takes the first match, which is the newest
     * since live results go to the front. A chip not yet listed gets 1.
     */
    public int getPosition(String chipID) {
        int position = 1;

        for (int i = 0; i < this.listFramePacketLive.size(); i++) {
            if (listFramePacketLive.get(i).getChip_Id().equalsIgnoreCase(chipID)) {
                position = listFramePacketLive.get(i).getPos() + 1;
                break;
            }
        }

        return position;
    }

    /**
     * The workout lookup scans from the end, where the newest entry sits, and needs both chip and
     * initial name to match.
     */
    public int getPosition(String chipID, String init_name) {
        int position = 1;

        for (int i = this.listFramePacketWorkout.size() - 1; i >= 0; i--) {
            if (listFramePacketWorkout.get(i).getChip_Id().equalsIgnoreCase(chipID) && listFramePacketWorkout.get(i).getInitialName().equalsIgnoreCase(init_name)) {
                position = listFramePacketWorkout.get(i).getPos() + 1;
                break;
            }
        }

        return position;
    }


    /**
     * Builds the value digit by digit, so 1A gives 1*16 + 10 = 26. Seven hex digits always fit in
     * an int; eight-digit values from 80000000 up wrap to negative.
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
     * Turns each pair of hex digits into one character, so 4142 gives AB. The input must have an
     * even length, since charAt(i + 1) throws StringIndexOutOfBoundsException on an odd one.
     */
    public String hex2Ascii(String hexStr) {
        int l = hexStr.length();
        StringBuilder output = new StringBuilder(l / 2);
        for (int i = 0; i < l; i += 2) {
            char a = hexStr.charAt(i);
            char b = hexStr.charAt(i + 1);
            output.append((char) ((hexToInt(a) << 4) | hexToInt(b)));
        }
        return output.toString();
    }

    /**
     * Accepts either letter case; any other character throws IllegalArgumentException, which
     * propagates out of hex2Ascii.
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
