/*
 * Turns one hex-encoded receiver frame per parseFrame call into a lap record. It scans the frame
 * for a tagged timing block and builds a transponder number, battery level, lap and total times
 * and a cumulative distance, then files the record into lists kept on the instance. In live mode a
 * record enters sessionLaps only when its rank differs from the newest stored one for the same
 * transponder and sport, and a beep may play; batchLaps also takes lap-count changes. Otherwise
 * every record is appended to liveLaps. Both modes keep recentLaps as up to four slots, and the
 * lookup helpers scan these lists, some leaving the found position in hitIndex or matchIndex for
 * parseFrame to use right after, while the static changed and changedIndex report which slot was
 * touched.
 */
package soldarix.com.soldarix_android.Classes;

import android.content.Context;
import android.media.MediaPlayer;

import com.ch.myfreelap.R;

import soldarix.com.soldarix_android.activity.LiveActivityNew;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * All lap history lives in the instance lists and the lapNumbers map, so one instance must persist
 * across the frames of a session for lap numbers, running totals and start detection to work; a
 * fresh instance treats every transponder as being on its first lap.
 */
public class LapProcessor {

    private Context context;
    /**
     * Static, so shared by every LapProcessor; parseFrame clears it on entry and sets it true only
     * when a recentLaps slot receives a new lap time (a new ranked slot or a rank change), false
     * for count-only updates and placeholders.
     */
    public static boolean changed = false;
    /**
     * Also static: the recentLaps position that the last live-mode parseFrame added or replaced,
     * or -1 when none; non-live calls never set it, so it stays -1 after them.
     */
    public static int changedIndex = -1;

    /**
     * Live mode only: records accepted as new laps, inserted at index 0, so a scan from the start
     * meets the newest record first; parseFrame returns this list in live mode.
     */
    public ArrayList<SessionDetails> sessionLaps = new ArrayList<>();
    /**
     * Live mode only: newest-first record of frames taken as a new lap or a lap-count change; the
     * rank and count checks compare a frame against its first match here, so this list is the
     * baseline for deciding whether a frame is new.
     */
    public ArrayList<SessionDetails> batchLaps = new ArrayList<>();
    /**
     * At most four slots, one per transponder and sport pair, in order of first appearance; a
     * later frame for the same pair replaces its slot in place, and a fifth pair is never stored.
     */
    public ArrayList<SessionDetails> recentLaps = new ArrayList<>();

    /**
     * Only the context and mode are kept; the mode is fixed for the instance's life and decides
     * which list the lookups search and which one parseFrame returns.
     */
    public LapProcessor(Context context, boolean liveMode,String sport_id) {
        this.context = context;
        this.liveMode = liveMode;
    }

    /**
     * Set as side effects: hitIndex by hasDifferentCount with true, matchIndex by hasRecentLap and
     * by hasDifferentLapNumber with true; parseFrame resets both to -1, so each is only valid
     * right after the call that set it.
     */
    public int hitIndex = -1;
    public int matchIndex = -1;

    /**
     * At most one player is held, since parseFrame releases the previous one before creating a new
     * one for each accepted lap.
     */
    private MediaPlayer beepPlayer;

    // Value of a single hex digit
    private int hexDigitValue(final char c)
    {
        // Either letter case is accepted, so 'b' and 'B' both give 11; any other character throws,
        // so hexToString rejects malformed input instead of producing a wrong char.
        if ('a' <= c && c <= 'f') return c - 'a' + 10;
        if ('A' <= c && c <= 'F') return c - 'A' + 10;
        if ('0' <= c && c <= '9') return c - '0';
        throw new IllegalArgumentException(String.valueOf(c));
    }

    /**
     * Working value loaded from lapNumbers at each accepted lap and written back afterwards; what
     * it holds between calls is not used.
     */
    int lapNumber = 1;
    /**
     * Key is the transponder number, '|' and the sport id; the value is the multiplier for the
     * next distance, one more than the last one used when a distance was set.
     */
    private final HashMap<String, Integer> lapNumbers = new HashMap<>();
    boolean liveMode;
    /**
     * Non-live mode only: every parsed record, appended in arrival order, so the lookups scan it
     * from the end to reach the newest; parseFrame returns it in non-live mode.
     */
    public ArrayList<SessionDetails> liveLaps = new ArrayList<>();

    /**
     * Expects response as a hex string of two characters per byte; lanes is used only in non-live
     * mode and beepOnReceive only in live mode. The result is the instance's own list, not a copy,
     * so later calls keep changing what the caller holds.
     */
    public ArrayList<SessionDetails> parseFrame(String response, String sport_id, String distance_mts,int lanes, boolean beepOnReceive) {
        // Reset so positions from the previous frame cannot leak into this one; non-live calls
        // leave changed and changedIndex at these values.
        hitIndex = -1;
        matchIndex = -1;
        changedIndex = -1;
        changed = false;

        // A fixed locale keeps '.' as the decimal separator; the time formatting below splits on
        // '.' and would find no fraction part with a comma.
        Locale locale = new Locale("en", "UK");
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(locale);
        // The pattern has no grouping, so 3725.4 becomes "3725.40" and a split on '.' yields
        // exactly whole seconds and two hundredths digits.
        decimalFormat.applyPattern("0.00");

        DecimalFormat distanceFormat = (DecimalFormat) NumberFormat.getNumberInstance(locale);
        // '#' drops trailing zeros: 109.3613 gives "109.36" and 300.0 gives "300".
        distanceFormat.applyPattern("#.##");

        ArrayList<String> stringList = new ArrayList<>();
        // Cuts the string into two-character byte tokens at even offsets; an odd length makes the
        // last substring run past the end and throw StringIndexOutOfBoundsException here, outside
        // the try.
        for (int b = 0; b < response.length(); b++) {
            if (b % 2 == 0) {
                String data = response.substring(b, b + 2);
                stringList.add(data);
            }
        }
        String[] newData = stringList.toArray(new String[stringList.size()]);

        // using Lap multiplicaton feature
        String[] meterList = new String[0];
        // An empty distance leaves meterList empty, which turns off every distance step below;
        // those steps use only the first entry.
        if(!distance_mts.equalsIgnoreCase("")) {
            meterList = distance_mts.split(",");
        }
        int listCount = meterList.length;
        String[] yardList = new String[listCount];
        for (int j = 0; j < meterList.length; j++) {
            // Each metre value times 1.093613 gives yards rounded to two places, so "100" becomes
            // "109.36"; an entry that is not a number throws NumberFormatException.
            yardList[j] = distanceFormat.format(Float.parseFloat(meterList[j]) * 1.093613);
        }
        // End of multiplication feature
        String id = "", serial = "", stsDate = "", endDate = "", frame = "", rank = "", lapCount = "", startTime = "", status = "", lastLapStartDate = "";
        try {
            // Walks length-prefixed blocks whose start lies in the first 30 tokens: token i is the
            // length and i+1 the block type, and the next block starts at i+1+length, so the
            // length covers the type byte and payload. A length 05 at i=0 with type 01 moves i to
            // 6. Running past the data throws ArrayIndexOutOfBoundsException, caught below.
            for (int i = 0; i < 30; ) {
                int frameValue = hexToInt(newData[i]);
                if (frameValue > 0) {

                    int index = i + 1; // Skipping Transponder lenght Value
                    // The string switch is case-sensitive, so a lowercase "ff" or "0a" falls to
                    // default and moves ahead one token.
                    switch (newData[index]) {
                        case "0A":
                        case "01":
                            i = index + frameValue;
                            break;
                        case "FF":
                            // Only an FF block whose next two bytes are 63 and 03 is read; if
                            // several qualify, the last one's fields win.
                            if (newData[index + 1].equalsIgnoreCase("63") && newData[index + 2].equalsIgnoreCase("03")) {
                                rank = newData[index + 4];
                                id = newData[index + 5] + "" + newData[index + 6];
                                // The serial and the three four-byte dates arrive
                                // least-significant byte first, so they are joined in reverse to
                                // form a big-endian hex string; bytes 34 12 give serial "1234".
                                serial = newData[index + 8] + "" + newData[index + 7];
                                stsDate = newData[index + 12] + "" + newData[index + 11] + "" + newData[index + 10] + "" + newData[index + 9];
                                endDate = newData[index + 16] + "" + newData[index + 15] + "" + newData[index + 14] + "" + newData[index + 13];

                                lastLapStartDate = newData[index + 20] + "" + newData[index + 19] + "" + newData[index + 18] + "" + newData[index + 17];

                                lapCount = newData[index + 21];
                                startTime = newData[index + 22]; // hex care for start time
                                // The battery byte in decimal is padded on the right to three
                                // digits and a point goes after the first: 0x21 = 33 gives "330"
                                // then "3.30", 5 gives "5.00", 123 gives "1.23".
                                String batStr = String.valueOf(hexToInt(newData[index + 23]));
                                if (batStr.length() == 1) {
                                    batStr = batStr + "00";
                                } else if (batStr.length() == 2) {
                                    batStr = batStr + "0";
                                }
                                status = batStr.substring(0, 1) + "." + batStr.substring(1);

                                frame = newData[index + 25];
                            }
                            i = index + frameValue;
                            break;
                        default:
                            // Unknown type: advance by one token, so the type byte is read as the
                            // next length.
                            i = index;
                            break;
                    }
                } else {
                    // check for length is 0
                    ++i;
                }
            }


            // An empty frame field parses to 0, giving "0".
            String frameNumber = String.valueOf(hexToInt(frame));
            NetworkUtils.log("Battery", "Frame " + frameNumber);

            // Converting Hex to String
            String id1 = hexToString(id);
            // The serial shows as four zero-padded decimal digits: hex "1234" is 4660, "0102"
            // gives "0258"; the id bytes become characters before the dash.
            String serial1 = String.format("%04d", hexToInt(serial));
            String tranponderNumber = id1 + "-" + serial1;

            // Average speed calulation Frist lap
            double fdiff1 = (float) ((hexToInt(lastLapStartDate) - hexToInt(endDate)) / 9.93);
            String start_avg1 = "";

            // Adding 2.5 Sec if driver enter
            if (isStartLap(stsDate, tranponderNumber, sport_id)) {
                start_avg1 = decimalFormat.format((fdiff1 / 100) + 2.5);
            } else {
                start_avg1 = decimalFormat.format((fdiff1 / 100));
            }
            // Splits e.g. "3725.40" into 3725 and "40": 3725/3600 = 1 h, 3725%3600/60 = 2 min,
            // 3725%60 = 5 s, giving "01:02:05.40"; below one hour the hour part is dropped, so
            // 100.00 shows "01:40.00".
            String[] fsttime = start_avg1.split("\\.");
            String hs = String.valueOf(String.format("%1$02d", (Integer.parseInt(fsttime[0]) / 3600)));
            String ms = String.valueOf(String.format("%1$02d", (Integer.parseInt(fsttime[0]) % 3600) / 60));
            String ss = String.valueOf(String.format("%1$02d", ((Integer.parseInt(fsttime[0]) % 3600) % 60)));
            String msec = String.format("%1$02d", (Integer.parseInt(fsttime[1])));

            // Average speed calucation Total
            int diff = (hexToInt(lastLapStartDate) - hexToInt(stsDate));
            // Unlike isStartLap, this is true when any earlier record for the pair has a different
            // start date, not only the newest.
            boolean isOtherEntry = hasOtherEntry(stsDate, tranponderNumber, sport_id);
            // Adding 2.5 Sec if driver enter in other ramp parsed
            double fdiff = (((float) (diff / 9.93)) / 100.0);
            String start_avg = "";
            if (isOtherEntry) {
                start_avg = decimalFormat.format(fdiff + 2.5);
            } else {
                start_avg = decimalFormat.format(fdiff);
            }
            String[] time = start_avg.split("\\.");
            String h = String.valueOf(String.format("%1$02d", (Integer.parseInt(time[0]) / 3600)));
            String m = String.valueOf(String.format("%1$02d", (Integer.parseInt(time[0]) % 3600) / 60));
            String s = String.valueOf(String.format("%1$02d", ((Integer.parseInt(time[0]) % 3600) % 60)));
            String ms1 = String.format("%1$02d", (Integer.parseInt(time[1])));


            String time1 = "";
            String time2 = "";

            if (!hs.equalsIgnoreCase("00")) {
                time1 = hs + ":" + ms + ":" + ss + "." + msec;
            } else {
                time1 = ms + ":" + ss + "." + msec;
            }

            if (!h.equalsIgnoreCase("00")) {
                time2 = h + ":" + m + ":" + s + "." + ms1;
            } else {
                time2 = m + ":" + s + "." + ms1;
            }

            // Display forms go in here: lap time as subtitle, total time as location, battery as
            // status, frame number as notes. The hex start date is kept as route, which isStartLap
            // and hasOtherEntry compare against later frames.
            SessionDetails addItem = new SessionDetails();
            addItem.setTitle(response);
            addItem.setTag(tranponderNumber);
            addItem.setStatus(status);
            addItem.setNotes(frameNumber);

            addItem.setSubtitle(String.valueOf(time1));
            addItem.setLocation(time2);

            addItem.setRank(hexToInt(rank));
            addItem.setLaps(hexToInt(lapCount));
            addItem.setStartTime(String.valueOf(hexToInt(startTime)));
            addItem.setMode(lastLapStartDate);
            addItem.setRoute(stsDate);
            addItem.setCategory(sport_id);
            addItem.setCode(distance_mts);

            // Plain second values, before clock formatting, of the total and lap times.
            addItem.setElapsed(start_avg);
            addItem.setEndTime(start_avg1);

            // Suffix holds the running sum of lap seconds for the pair: the first record stores
            // its own lap time, each later one adds its lap to the newest earlier suffix, so 100.0
            // plus 10.50 gives 110.5 with label "01:50.50".
            if (!hasLapPair(tranponderNumber, sport_id)) {
                addItem.setSuffix(start_avg1);
                addItem.setLabel(String.valueOf(time1));
            } else {
                double previoustime = getPreviousTime(tranponderNumber, sport_id);
                float currentTime = Float.parseFloat(start_avg1);
                float overAllTime = (float) (currentTime + previoustime);
                start_avg1 = decimalFormat.format(overAllTime); // Avg

                String[] overAlltime = start_avg1.split("\\.");
                String tHr = String.valueOf(String.format("%1$02d", (Integer.parseInt(overAlltime[0]) / 3600)));
                String tMs = String.valueOf(String.format("%1$02d", (Integer.parseInt(overAlltime[0]) % 3600) / 60));
                String tSs = String.valueOf(String.format("%1$02d", ((Integer.parseInt(overAlltime[0]) % 3600) % 60)));
                String tMsec = String.format("%1$02d", (Integer.parseInt(overAlltime[1])));

                String finalOverAll = "";
                if (!tHr.equalsIgnoreCase("00")) {
                    finalOverAll = tHr + ":" + tMs + ":" + tSs + "." + tMsec;
                } else {
                    finalOverAll = tMs + ":" + tSs + "." + tMsec;
                }


                // Stored from the float sum, so the text is Float.toString output such as "110.5"
                // rather than the two-place format.
                addItem.setSuffix(String.valueOf(overAllTime));
                addItem.setLabel(finalOverAll);
            }

            if (liveMode) {
                // One more than the count of the newest sessionLaps record with the same
                // transponder, matched on tag only, not sport; 1 when there is none.
                addItem.setCount(getNextLapNumber(tranponderNumber));
                // batchLaps decides whether the frame is new: with an earlier record, only a
                // nonzero rank that differs counts as a new lap, while a lap-count change alone is
                // added to batchLaps with no beep and no session entry.
                if (containsLap(tranponderNumber, sport_id, false)) {
                    if (hexToInt(rank) != 0 && hasDifferentLapNumber(hexToInt(rank), tranponderNumber, sport_id, false)) {
                        if (beepPlayer != null) {
                            beepPlayer.release();
                        }
                        // MediaPlayer.create returns null when it fails, and playBeep then does
                        // nothing.
                        beepPlayer = MediaPlayer.create(context, R.raw.beep_once);
                        playBeep(beepOnReceive);
                        // lapNumber is kept per transponder; it starts at 1 when this transponder
                        // has no lap yet, or its newest stored lap has a different start date. It
                        // grows only when a distance is set.
                        Integer storedLapNumber = lapNumbers.get(tranponderNumber + "|" + sport_id);
                        lapNumber = storedLapNumber != null ? storedLapNumber : 1;
                        if (isStartLap(stsDate, tranponderNumber, sport_id)) {
                            lapNumber = 1;
                        }
                        // listCount equals meterList.length, so this is the same test as in the
                        // other branches.
                        if (meterList.length > 0 && listCount > 0) {
                            String newCalulatedDistance = "";
                            // Cumulative distance is the first configured distance times the lap
                            // number: "100" on lap 3 gives 300, shown as "300"; yards use the
                            // already rounded 109.36, giving 328.08 through "#.##".
                            float distaceTotalInMeter = Float.parseFloat(meterList[0]) * lapNumber;
                            if (distaceTotalInMeter % 1 == 0) {
                                newCalulatedDistance = String.valueOf((int) distaceTotalInMeter);
                            } else {
                                newCalulatedDistance = distanceFormat.format(distaceTotalInMeter);
                            }
                            addItem.setSummary(newCalulatedDistance);

                            String newCalculatedYardDistance = "";
                            float distanceTotalInYard = (Float.parseFloat(yardList[0]) * lapNumber);
                            if (distanceTotalInYard % 1 == 0) {
                                newCalculatedYardDistance = String.valueOf((int) distanceTotalInYard);
                            } else {
                                newCalculatedYardDistance = distanceFormat.format(distanceTotalInYard);
                            }
                            addItem.setType(newCalculatedYardDistance);
                            lapNumber = lapNumber + 1;
                        }
                        lapNumbers.put(tranponderNumber + "|" + sport_id, lapNumber);
                        // Order comes from a static counter in LiveActivityNew, raised once per
                        // accepted lap.
                        addItem.setOrder(LiveActivityNew.frameCount++);
                        // Inserted at the front so scans from index 0 in the lookups find this
                        // newest record first.
                        sessionLaps.add(0, addItem);
                        batchLaps.add(0, addItem);
                    } else {
                        if (hasDifferentCount(hexToInt(lapCount), tranponderNumber, sport_id, false)) {
                            batchLaps.add(0, addItem);
                        }
                    }
                } else {
                    // The pair is new to batchLaps: a nonzero rank is accepted as a lap at once,
                    // while a zero rank only seeds batchLaps so later frames have a baseline.
                    if (hexToInt(rank) != 0) {
                        if (beepPlayer != null) {
                            beepPlayer.release();
                        }
                        beepPlayer = MediaPlayer.create(context, R.raw.beep_once);
                        playBeep(beepOnReceive);
                        Integer storedLapNumber = lapNumbers.get(tranponderNumber + "|" + sport_id);
                        lapNumber = storedLapNumber != null ? storedLapNumber : 1;
                        if (isStartLap(stsDate, tranponderNumber, sport_id)) {
                            lapNumber = 1;
                        }
                        if (meterList.length > 0) {
                            String newCalulatedDistance = "";
                            float distaceTotalInMeter = Float.parseFloat(meterList[0]) * lapNumber;
                            if (distaceTotalInMeter % 1 == 0) {
                                newCalulatedDistance = String.valueOf((int) distaceTotalInMeter);
                            } else {
                                newCalulatedDistance = distanceFormat.format(distaceTotalInMeter);
                            }
                            addItem.setSummary(newCalulatedDistance);

                            String newCalculatedYardDistance = "";
                            float distanceTotalInYard = (Float.parseFloat(yardList[0]) * lapNumber);
                            if (distanceTotalInYard % 1 == 0) {
                                newCalculatedYardDistance = String.valueOf((int) distanceTotalInYard);
                            } else {
                                newCalculatedYardDistance = distanceFormat.format(distanceTotalInYard);
                            }
                            addItem.setType(newCalculatedYardDistance);
                            lapNumber = lapNumber + 1;
                        }
                        lapNumbers.put(tranponderNumber + "|" + sport_id, lapNumber);
                        addItem.setOrder(LiveActivityNew.frameCount++);
                        sessionLaps.add(0, addItem);
                        batchLaps.add(0, addItem);
                    } else {
                        batchLaps.add(0, addItem);
                    }
                }

                // The pair's recentLaps slot is then refreshed, whether or not the frame was
                // accepted above.
                if (containsLap(tranponderNumber, sport_id, true)) {
                    // hasDifferentLapNumber sets matchIndex only when it returns true, and &&
                    // skips it for rank 0, so matchIndex is valid exactly inside this branch.
                    if (hexToInt(rank) != 0 && hasDifferentLapNumber(hexToInt(rank), tranponderNumber, sport_id, true)) {
                        SessionDetails item = new SessionDetails();
                        item.setTag(addItem.getTag());
                        item.setSubtitle(addItem.getSubtitle());
                        item.setRank(addItem.getRank());
                        // The slot matched on category, so the copied category equals sport_id.
                        item.setCategory(recentLaps.get(matchIndex).getCategory());
                        item.setCount(addItem.getCount());
                        item.setSummary(addItem.getSummary());
                        item.setType(addItem.getType());
                        item.setLaps(addItem.getLaps());
                        item.setStartTime(addItem.getStartTime());
                        recentLaps.set(matchIndex, item);
                        changedIndex = matchIndex;
                        changed = true;
                    } else {
                        // Same rank but a new lap count: the slot keeps its shown time, rank and
                        // distance and only the lap count and start value change, at the hitIndex
                        // this call set.
                        if (hasDifferentCount(hexToInt(lapCount), tranponderNumber, sport_id, true)) {
                            SessionDetails item = new SessionDetails();
                            item.setTag(recentLaps.get(hitIndex).getTag());
                            item.setSubtitle(recentLaps.get(hitIndex).getSubtitle());
                            item.setRank(recentLaps.get(hitIndex).getRank());
                            item.setCategory(recentLaps.get(hitIndex).getCategory());
                            item.setCount(recentLaps.get(hitIndex).getCount());
                            item.setSummary(recentLaps.get(hitIndex).getSummary());
                            item.setType(recentLaps.get(hitIndex).getType());
                            item.setLaps(hexToInt(lapCount));
                            item.setStartTime(String.valueOf(hexToInt(startTime)));
                            recentLaps.set(hitIndex, item);
                            changedIndex = hitIndex;
                            changed = false;
                        }
                    }
                } else {
                    // A pair seen for the first time takes a slot only while fewer than four
                    // exist; with zero rank it shows dash placeholders and count 0 until a ranked
                    // frame, whose rank then differs, replaces it.
                    if (recentLaps.size() < 4) {
                        if (hexToInt(rank) != 0) {
                            recentLaps.add(addItem);
                            changedIndex = recentLaps.size() - 1;
                            changed = true;
                        } else {
                            addItem.setSubtitle("- -:- -.- -");
                            addItem.setSummary("-----");
                            addItem.setType("-----");
                            addItem.setCount(0);
                            recentLaps.add(addItem);
                            changedIndex = recentLaps.size() - 1;
                            changed = false;
                        }
                    }
                }
            } else {

                //norml mode
                Integer storedLapNumber = lapNumbers.get(tranponderNumber + "|" + sport_id);
                // Non-live mode accepts every frame as a lap, with no rank check and no beep; the
                // lap number follows the same per-pair rule as in live mode.
                lapNumber = storedLapNumber != null ? storedLapNumber : 1;
                if (isStartLap(stsDate, tranponderNumber, sport_id)) {
                    lapNumber = 1;
                }
                if (meterList.length > 0) {
                    String newCalulatedDistance = "";
                    float distaceTotalInMeter = Float.parseFloat(meterList[0]) * lapNumber;
                    if (distaceTotalInMeter % 1 == 0) {
                        newCalulatedDistance = String.valueOf((int) distaceTotalInMeter);
                    } else {
                        newCalulatedDistance = distanceFormat.format(distaceTotalInMeter);
                    }
                    addItem.setSummary(newCalulatedDistance);

                    String newCalculatedYardDistance = "";
                    float distanceTotalInYard = (Float.parseFloat(yardList[0]) * lapNumber);
                    if (distanceTotalInYard % 1 == 0) {
                        newCalculatedYardDistance = String.valueOf((int) distanceTotalInYard);
                    } else {
                        newCalculatedYardDistance = distanceFormat.format(distanceTotalInYard);
                    }
                    addItem.setType(newCalculatedYardDistance);
                    lapNumber = lapNumber + 1;
                }
                lapNumbers.put(tranponderNumber + "|" + sport_id, lapNumber);

                // Count continues from the newest liveLaps record of the same transponder and
                // sport; lanes becomes the order.
                addItem.setCount(getNextLiveLapNumber(tranponderNumber, sport_id));
                addItem.setOrder(lanes);
                // hasRecentLap leaves matchIndex at the pair's slot, which the replacement below
                // overwrites.
                if (hasRecentLap(tranponderNumber, sport_id)) {
                    SessionDetails item = new SessionDetails();
                    item.setTag(addItem.getTag());
                    item.setSubtitle(addItem.getSubtitle());
                    item.setRank(addItem.getRank());
                    item.setCategory(recentLaps.get(matchIndex).getCategory());
                    item.setCount(addItem.getCount());
                    item.setSummary(addItem.getSummary());
                    item.setType(addItem.getType());
                    item.setLaps(addItem.getLaps());
                    item.setStartTime(addItem.getStartTime());
                    recentLaps.set(matchIndex, item);
                } else {
                    if (recentLaps.size() < 4) {
                        recentLaps.add(addItem);
                    }
                }
                // Appended after every lookup, so isStartLap, hasLapPair and getPreviousTime saw
                // only earlier frames.
                liveLaps.add(addItem);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }


        if (liveMode) {
            return sessionLaps;
        } else {
            return liveLaps;
        }
    }

    /**
     * sessionLaps is newest first, so the first tag match is the latest record for that
     * transponder.
     */
    public int getNextLapNumber(String tranponderNumber) {
        for (int x = 0; x < sessionLaps.size(); x++) {
            if (sessionLaps.get(x).getTag().equalsIgnoreCase(tranponderNumber)) {
                return sessionLaps.get(x).getCount() + 1;
            }
        }
        return 1;
    }

    public int getNextLiveLapNumber(String tranponderNumber, String sectionName) {
        // Scans from the end because liveLaps is oldest first; returns 1 when the pair has no
        // record.
        for (int x = liveLaps.size() - 1; x >= 0; x--) {
            if (liveLaps.get(x).getTag().equalsIgnoreCase(tranponderNumber) && liveLaps.get(x).getCategory().equalsIgnoreCase(sectionName)) {
                return liveLaps.get(x).getCount() + 1;
            }
        }
        return 1;
    }

    /**
     * Returns the running total in the suffix of the newest matching record, or 0 when there is
     * none; each mode scans its list from its newest end.
     */
    public double getPreviousTime(String tranponderNumber, String sectionName) {
        if (liveMode) {
            for (int x = 0; x < sessionLaps.size(); x++) {
                if (sessionLaps.get(x).getTag().equalsIgnoreCase(tranponderNumber) && sessionLaps.get(x).getCategory().equalsIgnoreCase(sectionName)) {
                    return Double.parseDouble(sessionLaps.get(x).getSuffix());
                }
            }
        } else {
            for (int x = liveLaps.size() - 1; x >= 0; x--) {
                if (liveLaps.get(x).getTag().equalsIgnoreCase(tranponderNumber) && liveLaps.get(x).getCategory().equalsIgnoreCase(sectionName)) {
                    return Double.parseDouble(liveLaps.get(x).getSuffix());
                }
            }
        }
        return 0;
    }

    /**
     * Each pair of hex digits becomes one char, so "4142" gives "AB"; an odd length throws
     * StringIndexOutOfBoundsException and a non-hex digit throws IllegalArgumentException.
     */
    public String hexToString(String s) {
        int len = s.length();
        StringBuilder data = new StringBuilder(len / 2);
        for (int i = 0; i < len; i += 2) {
            data.append((char) ((hexDigitValue(s.charAt(i)) << 4) + hexDigitValue(s.charAt(i + 1))));
        }
        return data.toString();
    }


    public int hexToInt(String hexValue) {
        hexValue = hexValue.toUpperCase();
        int result = 0;
        for (int i = 0; i < hexValue.length(); i++) {
            // Accumulates base 16 from the left, so "1A" gives 1*16+10 = 26 and an empty string
            // gives 0; a character outside 0-9 and A-F adds the -1 from indexOf without an error.
            result = result * 16 + "0123456789ABCDEF".indexOf(hexValue.charAt(i));
        }
        return result;
    }

    public boolean hasRecentLap(String tranponderNumber, String sectionName) {
        // Only sets matchIndex when it finds the pair; with no match, matchIndex keeps its
        // previous value.
        for (int i = 0; i < recentLaps.size(); i++) {
            if (recentLaps.get(i).getTag().equalsIgnoreCase(tranponderNumber) && recentLaps.get(i).getCategory().equalsIgnoreCase(sectionName)) {
                matchIndex = i;
                return true;
            }
        }
        return false;
    }

    public boolean containsLap(String tranponderNumber, String sectionName, boolean isCurrentList) {
        // true searches recentLaps, false searches batchLaps; unlike the other helpers, it sets no
        // index.
        if (isCurrentList) {
            for (int i = 0; i < recentLaps.size(); i++) {
                if (recentLaps.get(i).getTag().equalsIgnoreCase(tranponderNumber) && recentLaps.get(i).getCategory().equalsIgnoreCase(sectionName)) {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < batchLaps.size(); i++) {
                if (batchLaps.get(i).getTag().equalsIgnoreCase(tranponderNumber) && batchLaps.get(i).getCategory().equalsIgnoreCase(sectionName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasLapPair(String tranponderNumber, String sectionName) {
        // Tells whether any earlier record for the pair exists in this mode's main list, which
        // decides whether a running total is started or continued.
        if (liveMode) {
            for (int i = 0; i < sessionLaps.size(); i++) {
                if (sessionLaps.get(i).getTag().equalsIgnoreCase(tranponderNumber) && sessionLaps.get(i).getCategory().equalsIgnoreCase(sectionName)) {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < liveLaps.size(); i++) {
                if (liveLaps.get(i).getTag().equalsIgnoreCase(tranponderNumber) && liveLaps.get(i).getCategory().equalsIgnoreCase(sectionName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasDifferentCount(int count, String tranponderNumber, String sectionName, boolean isCurrentList) {
        // Only the first matching record is compared: the newest in batchLaps, the single slot in
        // recentLaps. No match gives false, and hitIndex is set only for recentLaps and only when
        // the counts differ.
        if (isCurrentList) {
            for (int i = 0; i < recentLaps.size(); i++) {
                if (recentLaps.get(i).getTag().equalsIgnoreCase(tranponderNumber) && recentLaps.get(i).getCategory().equalsIgnoreCase(sectionName)) {
                    if (count != recentLaps.get(i).getLaps()) {
                        hitIndex = i;
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } else {
            for (int i = 0; i < batchLaps.size(); i++) {
                if (batchLaps.get(i).getTag().equalsIgnoreCase(tranponderNumber) && batchLaps.get(i).getCategory().equalsIgnoreCase(sectionName)) {
                    if (count != batchLaps.get(i).getLaps()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public boolean hasDifferentLapNumber(int count, String tranponderNumber, String sectionName, boolean isCurrentList) {
        // Same first-match rule as hasDifferentCount but compares rank; matchIndex is set only for
        // recentLaps and only when the ranks differ.
        if (isCurrentList) {
            for (int i = 0; i < recentLaps.size(); i++) {
                if (recentLaps.get(i).getTag().equalsIgnoreCase(tranponderNumber) && recentLaps.get(i).getCategory().equalsIgnoreCase(sectionName)) {
                    if (recentLaps.get(i).getRank() != count) {
                        matchIndex = i;
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } else {
            for (int i = 0; i < batchLaps.size(); i++) {
                if (batchLaps.get(i).getTag().equalsIgnoreCase(tranponderNumber) && batchLaps.get(i).getCategory().equalsIgnoreCase(sectionName)) {
                    if (batchLaps.get(i).getRank() != count) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public boolean isStartLap(String lastLapRamp, String tranponderNumber, String sectionName) {
        // True only when the newest record for the pair has a route, its stored start date,
        // different from the given one; false when they match or no record exists.
        if (liveMode) {
            for (int i = 0; i < sessionLaps.size(); i++) {
                if (sessionLaps.get(i).getTag().equalsIgnoreCase(tranponderNumber) && sessionLaps.get(i).getCategory().equalsIgnoreCase(sectionName)) {
                    if (!sessionLaps.get(i).getRoute().equalsIgnoreCase(lastLapRamp)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } else {
            for (int i = liveLaps.size() - 1; i >= 0; i--) {
                if (liveLaps.get(i).getTag().equalsIgnoreCase(tranponderNumber) && liveLaps.get(i).getCategory().equalsIgnoreCase(sectionName)) {
                    if (!liveLaps.get(i).getRoute().equalsIgnoreCase(lastLapRamp)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public boolean hasOtherEntry(String lastLapRamp, String tranponderNumber, String sectionName) {
        // Checks every matching record rather than the newest, returning true at the first one
        // whose route differs from the given start date.
        if (liveMode) {
            for (int i = 0; i < sessionLaps.size(); i++) {
                if (sessionLaps.get(i).getTag().equalsIgnoreCase(tranponderNumber) && sessionLaps.get(i).getCategory().equalsIgnoreCase(sectionName)) {
                    if (!sessionLaps.get(i).getRoute().equalsIgnoreCase(lastLapRamp)) {
                        return true;
                    }
                }
            }
        } else {
            for (int i = liveLaps.size() - 1; i >= 0; i--) {
                if (liveLaps.get(i).getTag().equalsIgnoreCase(tranponderNumber) && liveLaps.get(i).getCategory().equalsIgnoreCase(sectionName)) {
                    if (!liveLaps.get(i).getRoute().equalsIgnoreCase(lastLapRamp)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void playBeep(boolean isPlaySound) {
        // Does nothing unless sound is requested and a player exists.
        if (isPlaySound && beepPlayer != null) {
            if (beepPlayer.isPlaying()) {
                beepPlayer.stop();
                beepPlayer.release();
            }
            if (beepPlayer != null) {
                beepPlayer.start();
            }
        }
    }
}
