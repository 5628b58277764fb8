/*
 * Turns a hex-encoded record into lap entries with timing text and min, mean and max summaries of
 * two reading series. Each buildLaps call finds the first 0D 0A marker and reads three
 * little-endian 32-bit counters after it. When the start counter moved past the previous lap's end
 * counter, it first adds a gap lap, then adds one main lap. The laps list, the reading cursors,
 * elapsed, the counters and splitMultiplier persist between calls, so successive records must go
 * to the same instance in order for times and reading windows to line up.
 */
package soldarix.com.soldarix_android.Classes;

import soldarix.com.soldarix_android.model.Coordinate;
import soldarix.com.soldarix_android.model.SessionDetails;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class LapBuilder {
    /**
     * Shared result list: every buildLaps call appends to and returns this same instance, and
     * isDistinctFromLast and isDistinctFromAll read route values from it.
     */
    public ArrayList<SessionDetails> laps = new ArrayList<>();
    /**
     * Start and end counters captured from the record in X9 mode; while laps is empty they are
     * what the new record is compared against.
     */
    String startCode = "";
    String endCode = "";
    /**
     * Running time offset: the sum of every lap duration added so far plus the X9 pre-marker
     * contribution; each reading window starts here.
     */
    float elapsed = 0;
    /**
     * Gap laps and main laps are numbered separately: lapCount counts gap laps, nextIndex counts
     * main laps.
     */
    int lapCount = 1;
    int nextIndex = 1;
    /**
     * Factor applied to the first distance of the main lap; it resets to 1 when the route changes
     * and grows by one per lap otherwise, giving cumulative distances.
     */
    int splitMultiplier = 1;
    /**
     * Index of the first reading not yet taken by a lap in each series; every window scan starts
     * here so earlier readings are not counted again.
     */
    int readingsACursor = 0;
    int readingsBCursor = 0;

    /**
     * Readings whose Y is compared with the elapsed time scale and whose X is the summarised
     * value; the constructor replaces these lists with the passed references.
     */
    ArrayList<Coordinate> readingsA = new ArrayList<>();
    ArrayList<Coordinate> readingsB = new ArrayList<>();

    public LapBuilder(ArrayList<Coordinate> A, ArrayList<Coordinate> B) {
      readingsA = A;
      readingsB = B;
    }

    /**
     * incoming must hold an even number of hex characters; distances is empty or a comma-separated
     * list, of which only the first number feeds the summaries. Returns the shared laps list.
     */
    public ArrayList<SessionDetails> buildLaps(String incoming, String distances, boolean isX9) {
        // A fixed English locale keeps '.' as the decimal separator, which every later split on
        // "\\." relies on; the "0.00" pattern always gives two decimals, so part [1] exists.
        Locale localeNZ = new Locale("en", "UK");
        DecimalFormat decFormat = (DecimalFormat) NumberFormat.getNumberInstance(localeNZ);
        decFormat.applyPattern("0.00");
        DecimalFormat decFormat2 = (DecimalFormat) NumberFormat.getNumberInstance(localeNZ);
        decFormat2.applyPattern("#.##");

        String first = "";
        String last = "";
        ArrayList<String> tempList = new ArrayList<>();
        String[] parts = new String[0];
        String lTotal = "";
        // Splits the hex text into two-character byte strings; an odd length makes the last
        // substring run past the end and throw.
        for (int i = 0; i < incoming.length(); i++) {
            if (i % 2 == 0) {
                tempList.add(incoming.substring(i, i + 2));
            }
        }
        String[] dataIn = tempList.toArray(new String[tempList.size()]);
        // An empty distances string leaves parts empty, which skips the distance summaries further
        // down.
        if (!distances.equalsIgnoreCase("")) {
            parts = distances.split(",");
        }

        String[] partsKM = new String[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Each distance is also multiplied by 1.093613 and formatted with up to two decimals;
            // 100 gives "109.36".
            partsKM[i] = decFormat2.format(Float.parseFloat(parts[i]) * 1.093613);
        }

        // Only the first 0D0A record is read
        for (int i = 0; i < dataIn.length; i++) {
            // The record needs 14 bytes: the marker, then three 4-byte fields whose bytes are
            // joined in reverse, so 01 02 00 00 becomes "00000201", which is 513.
            if (i + 13 < dataIn.length && dataIn[i].equalsIgnoreCase("0D") && dataIn[i + 1].equalsIgnoreCase("0A")) {
                first = dataIn[i + 5] + dataIn[i + 4] + dataIn[i + 3] + dataIn[i + 2];
                last = dataIn[i + 9] + dataIn[i + 8] + dataIn[i + 7] + dataIn[i + 6];
                lTotal = dataIn[i + 13] + dataIn[i + 12] + dataIn[i + 11] + dataIn[i + 10];
                // In X9 mode the record's own counters become the reference, so startCode equals
                // first on that call and no gap lap is built from it.
                if (isX9) {
                    endCode = lTotal;
                    startCode = first;
                }
                break;
            }
            // Only before any lap exists and only in X9 mode, each byte before the marker adds 60
            // divided by its value to elapsed, skipping zero bytes; byte 3C (60) adds 1.0.
            if (laps.size() <= 0) {
                if (isX9) {
                    if (hexToInt(dataIn[i]) != 0) {
                        elapsed += 60.0F / hexToInt(dataIn[i]);
                    }
                }
            }
        }
        // No marker found, or a zero-length span where last equals lTotal, returns the list
        // unchanged.
        if (lTotal.equalsIgnoreCase("") || last.equalsIgnoreCase(lTotal)) {
            return laps;
        }
        // A start counter that differs from the previous lap's route (or from startCode) means a
        // gap before this record, stored as an extra lap when the counter moved forward.
        if (isDistinctFromLast(first)) {
            if (laps.size() > 0) {
                if (hexToInt(first) > hexToInt(laps.get(laps.size() - 1).getMode())) {
                    // Duration is the counter difference divided by 9.93, then by 100, minus 2.5;
                    // a difference of 9930 gives 1000 / 100 - 2.5 = 7.5, formatted "7.50".
                    String testElapsed = decFormat.format(((float) ((hexToInt(first) - hexToInt(laps.get(laps.size() - 1).getMode())) / 9.93)) / 100.0 - 2.5);
                    String[] testTimeParts = testElapsed.split("\\.");
                    // The whole part is split into hours, minutes and seconds and the two decimals
                    // become the fraction; 7.50 gives 00, 00, 07 and 50.
                    String testHours = String.valueOf(String.format("%1$02d", (int) Integer.parseInt(testTimeParts[0]) / 3600));
                    String testMins = String.valueOf(String.format("%1$02d", (int) Integer.parseInt(testTimeParts[0]) % 3600 / 60));
                    String testSecs = String.valueOf(String.format("%1$02d", (int) Integer.parseInt(testTimeParts[0]) % 3600 % 60));
                    String testFract = (String) String.format("%1$02d", Integer.parseInt(testTimeParts[1]));


                    String TimeFirst;
                    // Hours appear only when non-zero: 7.50 reads "00:07.50" and 3725.10 reads
                    // "01:02:05.10".
                    if (!testHours.equalsIgnoreCase("00")) {
                        TimeFirst = testHours + ":" + testMins + ":" + testSecs + "." + testFract;
                    } else {
                        TimeFirst = testMins + ":" + testSecs + "." + testFract;
                    }

                    int minA = 0;
                    int maxA = 0;
                    int interimA = 0;
                    int countA = 0;

                    // Collects min, max and sum of X over readings with Y in [elapsed, elapsed +
                    // duration); the cursor moves past the last match, and the scan runs to the
                    // end of the list without stopping early.
                    for (int i = readingsACursor; i < readingsA.size(); i++) {
                        if (readingsA.get(i).getY() >= elapsed && readingsA.get(i).getY() < (elapsed + Float.parseFloat(testElapsed))) {
                            if (countA == 0) {
                                minA = (int) readingsA.get(i).getX();
                                maxA = (int) readingsA.get(i).getX();
                            }
                            if (readingsA.get(i).getX() < minA) {
                                minA = (int) readingsA.get(i).getX();
                            }
                            if (readingsA.get(i).getX() > maxA) {
                                maxA = (int) readingsA.get(i).getX();
                            }
                            interimA += (int) readingsA.get(i).getX();
                            countA++;
                            readingsACursor = i + 1;
                        }
                    }

                    // Integer mean, rounded; with no matching readings 0 / 0 is NaN in float,
                    // Math.round returns 0, and min, mean and max all stay 0.
                    interimA = Math.round((float) interimA / countA);

                    int minB = 0;
                    int maxB = 0;
                    int interimB = 0;
                    int countB = 0;
                    for (int i = readingsBCursor; i < readingsB.size(); i++) {
                        if (readingsB.get(i).getY() >= elapsed && readingsB.get(i).getY() < (elapsed + Float.parseFloat(testElapsed))) {
                            if (minB == 0 && maxB == 0) {
                                minB = (int) readingsB.get(i).getX();
                                maxB = (int) readingsB.get(i).getX();
                            }
                            if (readingsB.get(i).getX() < minB) {
                                minB = (int) readingsB.get(i).getX();
                            }
                            if (readingsB.get(i).getX() > maxB) {
                                maxB = (int) readingsB.get(i).getX();
                            }
                            interimB += (int) readingsB.get(i).getX();
                            countB++;
                            readingsBCursor = i + 1;
                        }
                    }

                    interimB = Math.round((float) interimB / countB);

                    // Gap lap: notes hold the raw duration, subtitle the formatted time, the
                    // splits the A then B min, mean and max; this code gives it no route or mode.
                    SessionDetails lap = new SessionDetails();
                    lap.setNotes(testElapsed);
                    lap.setSubtitle(TimeFirst);
                    lap.setCount(lapCount++);
                    lap.setFlagB(true);
                    lap.setSplitOne(minA);
                    lap.setSplitTwo(interimA);
                    lap.setSplitThree(maxA);
                    lap.setSplitFour(minB);
                    lap.setSplitFive(interimB);
                    lap.setSplitSix(maxB);
                    laps.add(lap);
                    // elapsed moves past the gap so the main lap's reading window starts after it.
                    elapsed += Float.parseFloat(testElapsed);
                }
            } else {
                // With no laps yet, the gap is measured from endCode instead of the previous lap's
                // mode; the steps below repeat those of the branch above.
                if (hexToInt(first) > hexToInt(endCode)) {
                    String testElapsed = decFormat.format(((float) ((hexToInt(first) - hexToInt(endCode)) / 9.93)) / 100.0 - 2.5);

                    String[] testTimeParts = testElapsed.split("\\.");
                    String testHours = String.valueOf(String.format("%1$02d", (int) Integer.parseInt(testTimeParts[0]) / 3600));
                    String testMins = String.valueOf(String.format("%1$02d", (int) Integer.parseInt(testTimeParts[0]) % 3600 / 60));
                    String testSecs = String.valueOf(String.format("%1$02d", (int) Integer.parseInt(testTimeParts[0]) % 3600 % 60));
                    String testFract = (String) String.format("%1$02d", Integer.parseInt(testTimeParts[1]));

                    String TimeFirst;
                    if (!testHours.equalsIgnoreCase("00")) {
                        TimeFirst = testHours + ":" + testMins + ":" + testSecs + "." + testFract;
                    } else {
                        TimeFirst = testMins + ":" + testSecs + "." + testFract;
                    }

                    int minA = 0;
                    int maxA = 0;
                    int interimA = 0;
                    int countA = 0;

                    for (int i = readingsACursor; i < readingsA.size(); i++) {
                        if (readingsA.get(i).getY() >= elapsed && readingsA.get(i).getY() < (elapsed + Float.parseFloat(testElapsed))) {
                            if (minA == 0 && maxA == 0) {
                                minA = (int) readingsA.get(i).getX();
                                maxA = (int) readingsA.get(i).getX();
                            }
                            if (readingsA.get(i).getX() < minA) {
                                minA = (int) readingsA.get(i).getX();
                            }
                            if (readingsA.get(i).getX() > maxA) {
                                maxA = (int) readingsA.get(i).getX();
                            }
                            interimA += (int) readingsA.get(i).getX();
                            countA++;
                            readingsACursor = i + 1;
                        }
                    }

                    interimA = Math.round((float) interimA / countA);

                    int minB = 0;
                    int maxB = 0;
                    int interimB = 0;
                    int countB = 0;
                    for (int i = readingsBCursor; i < readingsB.size(); i++) {
                        if (readingsB.get(i).getY() >= elapsed && readingsB.get(i).getY() < (elapsed + Float.parseFloat(testElapsed))) {
                            if (minB == 0 && maxB == 0) {
                                minB = (int) readingsB.get(i).getX();
                                maxB = (int) readingsB.get(i).getX();
                            }
                            if (readingsB.get(i).getX() < minB) {
                                minB = (int) readingsB.get(i).getX();
                            }
                            if (readingsB.get(i).getX() > maxB) {
                                maxB = (int) readingsB.get(i).getX();
                            }
                            interimB += (int) readingsB.get(i).getX();
                            countB++;
                            readingsBCursor = i + 1;
                        }
                    }

                    interimB = Math.round((float) interimB / countB);

                    SessionDetails lap = new SessionDetails();
                    lap.setNotes(testElapsed);
                    lap.setSubtitle(TimeFirst);
                    lap.setCount(lapCount++);
                    lap.setFlagB(true);
                    lap.setSplitOne(minA);
                    lap.setSplitTwo(interimA);
                    lap.setSplitThree(maxA);
                    lap.setSplitFour(minB);
                    lap.setSplitFive(interimB);
                    lap.setSplitSix(maxB);
                    laps.add(lap);
                    elapsed += Float.parseFloat(testElapsed);
                }
            }
        }
        String timePair;
        String timeFirst;
        String timeSecond;
        String timeTotal;
        // Main lap duration spans last to lTotal, with 2.5 added when the route changed, the same
        // 2.5 the gap lap subtracts; a difference of 19860 gives 20.0 + 2.5 = 22.5, or "22.50".
        timePair = decFormat.format(((float) ((hexToInt(lTotal) - hexToInt(last)) / 9.93)) / 100.0 + (isDistinctFromLast(first) ? 2.5 : 0));
        String[] timePairParts = timePair.split("\\.");
        String timePairHours = String.valueOf(String.format("%1$02d", (int) Integer.parseInt(timePairParts[0]) / 3600));
        String timePairMins = String.valueOf(String.format("%1$02d", (int) Integer.parseInt(timePairParts[0]) % 3600 / 60));
        String timePairSecs = String.valueOf(String.format("%1$02d", (int) Integer.parseInt(timePairParts[0]) % 3600 % 60));
        String timePairFract = (String) String.format("%1$02d", Integer.parseInt(timePairParts[1]));

        // Total time runs from first to lTotal and gets the extra 2.5 unless every earlier lap
        // shares this route, or, with no laps, first equals startCode.
        timeTotal = decFormat.format(((float) ((hexToInt(lTotal) - hexToInt(first)) / 9.93)) / 100.0 + (isDistinctFromAll(first) ? 2.5 : 0));
        String[] timeTotalParts = timeTotal.split("\\.");
        String timeTotalHours = String.valueOf(String.format("%1$02d", (int) Integer.parseInt(timeTotalParts[0]) / 3600));
        String timeTotalMins = String.valueOf(String.format("%1$02d", (int) Integer.parseInt(timeTotalParts[0]) % 3600 / 60));
        String timeTotalSecs = String.valueOf(String.format("%1$02d", (int) Integer.parseInt(timeTotalParts[0]) % 3600 % 60));
        String timeToatFract = (String) String.format("%1$02d", Integer.parseInt(timeTotalParts[1]));

        if (!timePairHours.equalsIgnoreCase("00")) {
            timeFirst = timePairHours + ":" + timePairMins + ":" + timePairSecs + "." + timePairFract;
        } else {
            timeFirst = timePairMins + ":" + timePairSecs + "." + timePairFract;
        }

        if (!timeTotalHours.equalsIgnoreCase("00")) {
            timeSecond = timeTotalHours + ":" + timeTotalMins + ":" + timeTotalSecs + "." + timeToatFract;
        } else {
            timeSecond = timeTotalMins + ":" + timeTotalSecs + "." + timeToatFract;
        }

        int minA = 0;
        int maxA = 0;
        int interimA = 0;
        int countA = 0;

        // Same window scan as for the gap lap, over the main lap's duration from the current
        // elapsed.
        for (int i = readingsACursor; i < readingsA.size(); i++) {
            if (readingsA.get(i).getY() >= elapsed && readingsA.get(i).getY() < (elapsed + Float.parseFloat(timePair))) {
                if (minA == 0 && maxA == 0) {
                    minA = (int) readingsA.get(i).getX();
                    maxA = (int) readingsA.get(i).getX();
                }
                if (readingsA.get(i).getX() < minA) {
                    minA = (int) readingsA.get(i).getX();
                }
                if (readingsA.get(i).getX() > maxA) {
                    maxA = (int) readingsA.get(i).getX();
                }
                interimA += (int) readingsA.get(i).getX();
                countA++;
                readingsACursor = i + 1;
            }
        }

        interimA = Math.round((float) interimA / countA);

        int minB = 0;
        int maxB = 0;
        int interimB = 0;
        int countB = 0;
        for (int i = readingsBCursor; i < readingsB.size(); i++) {
            if (readingsB.get(i).getY() >= elapsed && readingsB.get(i).getY() < (elapsed + Float.parseFloat(timePair))) {
                if (minB == 0 && maxB == 0) {
                    minB = (int) readingsB.get(i).getX();
                    maxB = (int) readingsB.get(i).getX();
                }
                if (readingsB.get(i).getX() < minB) {
                    minB = (int) readingsB.get(i).getX();
                }
                if (readingsB.get(i).getX() > maxB) {
                    maxB = (int) readingsB.get(i).getX();
                }
                interimB += (int) readingsB.get(i).getX();
                countB++;
                readingsBCursor = i + 1;
            }
        }

        interimB = Math.round((float) interimB / countB);

        // Main lap: subtitle holds the lap time, location the total time, route and mode the start
        // and end counters the next call compares against, and suffix and notes the raw numbers.
        SessionDetails lap = new SessionDetails();
        lap.setCount(nextIndex++);
        lap.setSubtitle(timeFirst);
        lap.setLocation(timeSecond);
        lap.setRoute(first);
        lap.setMode(lTotal);
        lap.setSuffix(timeTotal);
        lap.setNotes(timePair);
        lap.setSplitOne(minA);
        lap.setSplitTwo(interimA);
        lap.setSplitThree(maxA);
        lap.setSplitFour(minB);
        lap.setSplitFive(interimB);
        lap.setSplitSix(maxB);
        // A new route restarts the distance count, so the first lap of a route shows the base
        // distance.
        if (isDistinctFromLast(first)) {
            splitMultiplier = 1;
        }
        // With parts[0] = 100 and splitMultiplier 3 the summary is "300"; a fractional product
        // such as 2.5 is formatted with up to two decimals, and the type field does the same with
        // the scaled distance.
        if (parts.length > 0) {
            Float dTest = Float.parseFloat(parts[0]) * splitMultiplier;
            if (dTest % 1 == 0) {
                lap.setSummary(String.valueOf((int) (float) dTest));
            } else {
                lap.setSummary(decFormat2.format(dTest));
            }
            Float dKTest = Float.parseFloat(partsKM[0]) * splitMultiplier;
            if (dKTest % 1 == 0) {
                lap.setType(String.valueOf((int) (float) dKTest));
            } else {
                lap.setType(decFormat2.format(dKTest));
            }
            // Advanced only when distances were given; without them it stays at 1.
            splitMultiplier++;
        }
        laps.add(lap);
        // elapsed now sits at the end of this lap, where the next call's reading windows begin.
        elapsed += Float.parseFloat(timePair);

        return laps;
    }

    /**
     * Reads hex digits most significant first, case-insensitive: "0A1" gives (0 * 16 + 10) * 16 +
     * 1 = 161; a character outside 0-9 and A-F contributes indexOf's -1 as its digit.
     */
    public int hexToInt(String hex) {
        hex = hex.toUpperCase();
        String hexDigits = "0123456789ABCDEF";
        int val = 0;
        for (int i = 0; i < hex.length(); i++) {
            int d = hex.charAt(i);
            val = 16 * val + hexDigits.indexOf(d);
        }
        return val;
    }

    /**
     * False when code matches the route of the newest lap, or, with no laps, the start code; true
     * otherwise.
     */
    public boolean isDistinctFromLast(String code) {
        if (laps.size() > 0) {
            if (laps.get(laps.size() - 1).getRoute().equalsIgnoreCase(code)) {
                return false;
            }
        } else {
            if (startCode.equalsIgnoreCase(code)) {
                return false;
            }
        }
        return true;
    }

    // False only when every lap so far has this route, or with no laps when it equals the start code
    public boolean isDistinctFromAll(String code) {
        if (laps.size() > 0) {
            for (int i = laps.size() - 1; i >= 0; i--) {
                if (!laps.get(i).getRoute().equalsIgnoreCase(code)) {
                    return true;
                }
            }
            return false;
        } else {
            if (startCode.equalsIgnoreCase(code)) {
                return false;
            }
        }
        return true;
    }
}
