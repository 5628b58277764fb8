/*
 * Builds timed split entries from a hex byte string that holds a record after a 0D 0A marker. Each
 * entry also gets the rounded average lap values from two lap lists whose times fall inside it.
 * Each buildSplits call decodes the last complete record in the string. It may first add a gap
 * entry for the time since the previous split, and it then adds the measured split. The entry
 * list, the running clock elapsedSeconds and the two lap cursors persist across calls, so each
 * call continues from the point where the last one ended. Laps are consumed in list order.
 */
package soldarix.com.soldarix_android.timing;

import soldarix.com.soldarix_android.model.Coordinate;
import soldarix.com.soldarix_android.model.RunMetrics;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SplitBuilder {

    /**
     * Entries returned by every call. The list only grows, and its last entry is what
     * differsFromLastSplit and the gap calculation compare against.
     */
    ArrayList<RunMetrics> splits = new ArrayList<>();
    /**
     * Start time in seconds for the next entry. Before the first split it is offset by leading
     * bytes, and after that it grows by each entry's duration.
     */
    float elapsedSeconds = 0.0f;
    /**
     * Start and end codes of the last record decoded with record set. They are read only while
     * splits is still empty.
     */
    String lastStartCode = "";
    String lastEndCode = "";
    ArrayList<Coordinate> lapsA = new ArrayList<>();
    ArrayList<Coordinate> lapsB = new ArrayList<>();
    /**
     * Index of the first lap not yet given to an entry, so each lap is counted in at most one
     * window.
     */
    int lapsACursor = 0;
    int lapsBCursor = 0;

    /**
     * Keeps the given list objects themselves, so laps added to them later are seen by later
     * calls.
     */
    public SplitBuilder(ArrayList<Coordinate> lapsA, ArrayList<Coordinate> lapsB) {
        this.lapsA = lapsA;
        this.lapsB = lapsB;
    }

    /**
     * record decides whether the decoded codes are remembered in lastStartCode and lastEndCode,
     * and whether leading bytes move the clock. Returns the shared splits list with zero, one or
     * two new entries.
     */
    public ArrayList<RunMetrics> buildSplits(String splits, boolean record) {
        // The "0.00" pattern gives two decimals after a point, which the later split on "\\."
        // relies on to separate whole seconds from hundredths.
        DecimalFormat formatter = (DecimalFormat)NumberFormat.getNumberInstance(new Locale("en", "UK"));
        formatter.applyPattern("0.00");
        String startCode = "";
        String startTime = "";
        String endTime = "";
        ArrayList<String> splitList = new ArrayList<>();
        // Cut the string into two-character byte codes at even offsets; an odd trailing character
        // is dropped.
        for (int i = 0; i + 1 < splits.length(); i++) {
            if (i % 2 == 0) {
                splitList.add(splits.substring(i, i + 2));
            }
        }

        String[] splitCodes = splitList.toArray(new String[splitList.size()]);
        for (int i = 0; i < splitCodes.length; i++) {
            // A record is the 0D 0A marker followed by twelve bytes, which form three four-byte
            // fields, each stored lowest byte first.
            if (splitCodes[i].equalsIgnoreCase("0D") && i + 1 < splitCodes.length && splitCodes[i + 1].equalsIgnoreCase("0A")) {
                // A marker without all twelve following bytes ends parsing, and any earlier
                // complete record is kept.
                if (i + 13 >= splitCodes.length) {
                    break;
                }
                // Reversing the bytes gives big-endian hex: bytes 01 02 03 04 after the marker
                // become startCode "04030201".
                startCode = splitCodes[i + 5] + splitCodes[i + 4] + splitCodes[i + 3] + splitCodes[i + 2];
                startTime = splitCodes[i + 9] + splitCodes[i + 8] + splitCodes[i + 7] + splitCodes[i + 6];
                endTime = splitCodes[i + 13] + splitCodes[i + 12] + splitCodes[i + 11] + splitCodes[i + 10];
                if (record) {
                    lastStartCode = startCode;
                    lastEndCode = endTime;
                }
                // Skip the record's bytes so that the loop's increment lands on the byte after the
                // last field. A later record overwrites these values, so only the last complete
                // one is used.
                i += 13;
            } else if (this.splits.size() <= 0 && record && hexToInt(splitCodes[i]) != 0){
                elapsedSeconds += (60.0f / hexToInt(splitCodes[i]));
            }
        }
        // Nothing is added when no record was decoded or when its start and end times are equal.
        if (!endTime.equalsIgnoreCase("")) {
            if (!startTime.equalsIgnoreCase(endTime)) {
                // Duration in seconds is the tick difference divided by 9.93 and then by 100. A
                // difference of 99300 gives 10000.0 and then 100.00 seconds.
                float speed = (float)((hexToInt(endTime) - hexToInt(startTime)) / 9.93);
                double mySeconds = speed / 100.0;
                // A start code that differs from the previous one adds 2.5 seconds, the same
                // amount taken off the gap entry below.
                if (differsFromLastSplit(startCode)) {
                    mySeconds = mySeconds + 2.5;
                }
                String elapsedCalculation = formatter.format(mySeconds);

                // This local array hides the elapsedSeconds field, hence the this. prefix below.
                // Whole seconds and hundredths become hours, minutes, seconds and hundredths:
                // 102.50 becomes 00:01:42.50.
                String[] elapsedSeconds = elapsedCalculation.split("\\.");

                String zeroSeconds = String.format("%1$02d", (Integer.parseInt(elapsedSeconds[0])/3600)) + ":"
                        + String.format("%1$02d", (Integer.parseInt(elapsedSeconds[0]) % 3600) / 60) + ":"
                        + String.format("%1$02d", (Integer.parseInt(elapsedSeconds[0]) % 3600) % 60) + "."
                        + String.format("%1$02d", (Integer.parseInt(elapsedSeconds[1])));

                // Each average is the sum divided by the lap count, rounded. A window with no laps
                // gives 0/0, which is NaN, and Math.round turns that into 0.
                int sumB = 0;
                int minB = 0;
                int maxB = 0;
                int avgB = 0;
                int sumA = 0;
                int minA = 0;
                int maxA = 0;
                int avgA = 0;
                int laps = 0;

                // A new start code first adds an entry for the gap since the previous end code
                if (differsFromLastSplit(startCode)) {

                    // With no entries yet, the gap is measured from the end code of the last
                    // recorded call. When record is true, lastStartCode was just set to this
                    // startCode, so this path runs only on calls with record false.
                    if (!(this.splits.size() > 0)) {
                        // A gap entry is added only when the new start lies after the previous
                        // end.
                        if (hexToInt(startCode) > hexToInt(lastEndCode)) {

                            speed = (float) ((hexToInt(startCode) - hexToInt(lastEndCode)) / 9.93);
                            // The gap length takes off the 2.5 seconds that were added to the
                            // measured split. A difference of 49650 ticks gives 50.00 - 2.5 =
                            // 47.50 seconds.
                            String gapCalculation = formatter.format((speed / 100.0) - 2.5);
                            String[] gapSeconds = gapCalculation.split("\\.");
                            String gapTime = String.format("%1$02d", (Integer.parseInt(gapSeconds[0]) / 3600)) + ":"
                                    + String.format("%1$02d", (Integer.parseInt(gapSeconds[0]) % 3600) / 60) + ":"
                                    + String.format("%1$02d", (Integer.parseInt(gapSeconds[0]) % 3600) % 60) + "."
                                    + String.format("%1$02d", (Integer.parseInt(gapSeconds[1])));

                            laps = 0;
                            sumA = 0;
                            minA = 0;
                            maxA = 0;

                            // Collects laps whose time lies in [elapsedSeconds, elapsedSeconds +
                            // gap), starting from the cursor. The cursor ends just past the last
                            // lap collected, so later windows start after it.
                            for (int i = lapsACursor; i < lapsA.size(); i++) {
                                if ((lapsA.get(i).getY() >= this.elapsedSeconds) && (lapsA.get(i).getY() < this.elapsedSeconds + Float.parseFloat(gapCalculation))) {
                                    // When both bounds are still 0, this is the first lap in the
                                    // window, and it seeds min and max.
                                    if (minA == 0 && maxA == 0) {
                                        minA = (int) lapsA.get(i).getX();
                                        maxA = (int) lapsA.get(i).getX();
                                    }
                                    if (lapsA.get(i).getX() < minA) {
                                        minA = (int) lapsA.get(i).getX();
                                    }
                                    if (lapsA.get(i).getX() > maxA) {
                                        maxA = (int) lapsA.get(i).getX();
                                    }
                                    sumA += (int) lapsA.get(i).getX();
                                    laps++;
                                    lapsACursor = i + 1;
                                }
                            }
                            avgA = Math.round((float) sumA / (float) laps);

                            laps = 0;
                            sumB = 0;
                            minB = 0;
                            maxB = 0;

                            for (int i = lapsBCursor; i < lapsB.size(); i++) {
                                if ((lapsB.get(i).getY() >= this.elapsedSeconds) && (lapsB.get(i).getY() < this.elapsedSeconds + Float.parseFloat(gapCalculation))) {
                                    if (minB == 0 && maxB == 0) {
                                        minB = (int) lapsB.get(i).getX();
                                        maxB = (int) lapsB.get(i).getX();
                                    }
                                    if (lapsB.get(i).getX() < minB) {
                                        minB = (int) lapsB.get(i).getX();
                                    }
                                    if (lapsB.get(i).getX() > maxB) {
                                        maxB = (int) lapsB.get(i).getX();
                                    }
                                    sumB += (int) lapsB.get(i).getX();
                                    laps++;
                                    lapsBCursor = i + 1;
                                }
                            }
                            avgB = Math.round((float) sumB / (float) laps);

                            // Gap entries are active and carry no label or name. Each starts at
                            // the current clock and lasts the gap length. The clock then moves
                            // past the gap, so the measured split starts after it.
                            RunMetrics rn = new RunMetrics();
                            rn.setDistance(this.elapsedSeconds);
                            rn.setSpeed(Float.parseFloat(gapCalculation));
                            rn.setActive(true);
                            rn.setCount(avgA);
                            rn.setIndex(avgB);
                            rn.setUnit(gapTime);
                            this.splits.add(rn);
                            this.elapsedSeconds += Float.parseFloat(gapCalculation);
                        }
                    } else {

                        // Otherwise the gap is measured from the previous split's end code. The
                        // last entry is always a measured split, because each gap entry is
                        // followed by one in the same call, so getName holds an end code.
                        if (hexToInt(startCode) > hexToInt(this.splits.get(this.splits.size() - 1).getName())) {

                            speed = (float) ((hexToInt(startCode) - hexToInt(this.splits.get(this.splits.size() - 1).getName())) / 9.93);
                            // Same gap rule as above: the tick difference divided by 9.93 and then
                            // by 100, less 2.5 seconds.
                            String gapCalculation = formatter.format((speed / 100.0) - 2.5);
                            String[] gapSeconds = gapCalculation.split("\\.");
                            String gapTime = String.format("%1$02d", (Integer.parseInt(gapSeconds[0]) / 3600)) + ":"
                                    + String.format("%1$02d", (Integer.parseInt(gapSeconds[0]) % 3600) / 60) + ":"
                                    + String.format("%1$02d", (Integer.parseInt(gapSeconds[0]) % 3600) % 60) + "."
                                    + String.format("%1$02d", (Integer.parseInt(gapSeconds[1])));

                            laps = 0;
                            sumA = 0;
                            minA = 0;
                            maxA = 0;

                            // The lap windows for this gap work as in the branch above, so their
                            // cursors advance before the measured split's window.
                            for (int i = lapsACursor; i < lapsA.size(); i++) {
                                if ((lapsA.get(i).getY() >= this.elapsedSeconds) && (lapsA.get(i).getY() < this.elapsedSeconds + Float.parseFloat(gapCalculation))) {
                                    if (minA == 0 && maxA == 0) {
                                        minA = (int) lapsA.get(i).getX();
                                        maxA = (int) lapsA.get(i).getX();
                                    }
                                    if (lapsA.get(i).getX() < minA) {
                                        minA = (int) lapsA.get(i).getX();
                                    }
                                    if (lapsA.get(i).getX() > maxA) {
                                        maxA = (int) lapsA.get(i).getX();
                                    }
                                    sumA += (int) lapsA.get(i).getX();
                                    laps++;
                                    lapsACursor = i + 1;
                                }
                            }
                            avgA = Math.round((float) sumA / (float) laps);

                            laps = 0;
                            sumB = 0;
                            minB = 0;
                            maxB = 0;

                            for (int i = lapsBCursor; i < lapsB.size(); i++) {
                                if ((lapsB.get(i).getY() >= this.elapsedSeconds) && (lapsB.get(i).getY() < this.elapsedSeconds + Float.parseFloat(gapCalculation))) {
                                    if (minB == 0 && maxB == 0) {
                                        minB = (int) lapsB.get(i).getX();
                                        maxB = (int) lapsB.get(i).getX();
                                    }
                                    if (lapsB.get(i).getX() < minB) {
                                        minB = (int) lapsB.get(i).getX();
                                    }
                                    if (lapsB.get(i).getX() > maxB) {
                                        maxB = (int) lapsB.get(i).getX();
                                    }
                                    sumB += (int) lapsB.get(i).getX();
                                    laps++;
                                    lapsBCursor = i + 1;
                                }
                            }
                            avgB = Math.round((float) sumB / (float) laps);

                            RunMetrics rn = new RunMetrics();
                            rn.setDistance(this.elapsedSeconds);
                            rn.setSpeed(Float.parseFloat(gapCalculation));
                            rn.setActive(true);
                            rn.setCount(avgA);
                            rn.setIndex(avgB);
                            rn.setUnit(gapTime);
                            this.splits.add(rn);
                            this.elapsedSeconds += Float.parseFloat(gapCalculation);
                        }
                    }
                }

                // The measured split's window starts at the clock after any gap entry, so its laps
                // follow the gap's laps.
                laps = 0;
                sumA = 0;
                minA = 0;
                maxA = 0;

                for (int i = lapsACursor; i < lapsA.size(); i++) {
                    if ((lapsA.get(i).getY() >= this.elapsedSeconds) && (lapsA.get(i).getY() < this.elapsedSeconds + Float.parseFloat(elapsedCalculation))) {
                        if (minA == 0 && maxA == 0) {
                            minA = (int) lapsA.get(i).getX();
                            maxA = (int) lapsA.get(i).getX();
                        }
                        if (lapsA.get(i).getX() < minA) {
                            minA = (int) lapsA.get(i).getX();
                        }
                        if (lapsA.get(i).getX() > maxA) {
                            maxA = (int) lapsA.get(i).getX();
                        }
                        sumA += (int) lapsA.get(i).getX();
                        laps++;
                        lapsACursor = i + 1;
                    }
                }
                avgA = Math.round((float) sumA / (float) laps);

                laps = 0;
                sumB = 0;
                minB = 0;
                maxB = 0;

                for (int i = lapsBCursor; i < lapsB.size(); i++) {
                    if ((lapsB.get(i).getY() >= this.elapsedSeconds) && (lapsB.get(i).getY() < this.elapsedSeconds + Float.parseFloat(elapsedCalculation))) {
                        if (minB == 0 && maxB == 0) {
                            minB = (int) lapsB.get(i).getX();
                            maxB = (int) lapsB.get(i).getX();
                        }
                        if (lapsB.get(i).getX() < minB) {
                            minB = (int) lapsB.get(i).getX();
                        }
                        if (lapsB.get(i).getX() > maxB) {
                            maxB = (int) lapsB.get(i).getX();
                        }
                        sumB += (int) lapsB.get(i).getX();
                        laps++;
                        lapsBCursor = i + 1;
                    }
                }
                avgB = Math.round((float) sumB / (float) laps);

                // Measured entries are inactive and keep startCode as label and endTime as name.
                // differsFromLastSplit and the next gap calculation read these back.
                RunMetrics rn = new RunMetrics();
                rn.setDistance(this.elapsedSeconds);
                rn.setSpeed(Float.parseFloat(elapsedCalculation));
                rn.setLabel(startCode);
                rn.setName(endTime);
                rn.setActive(false);
                rn.setCount(avgA);
                rn.setIndex(avgB);
                rn.setUnit(zeroSeconds);
                this.splits.add(rn);
                // Advance the clock so the next call's entries start where this one ends.
                this.elapsedSeconds += Float.parseFloat(elapsedCalculation);
            }
        }
        return this.splits;
    }

    public int hexToInt(String hex) {
        hex = hex.toUpperCase();
        String hexCharacters = "0123456789ABCDEF";
        int result = 0;

        for (int i = 0; i < hex.length(); i++) {
            // Each digit shifts the total one hex place: "0A" gives 10, and "0104" gives 260.
            result = result * 16 + hexCharacters.indexOf(hex.charAt(i));
        }
        return result;
    }

    /**
     * True unless start matches the last entry's label, or, when there are no entries yet, the
     * last recorded start code. The match ignores case.
     */
    public boolean differsFromLastSplit(String start) {
        boolean result = true;
        if (this.splits.size() > 0) {
            if (this.splits.get(this.splits.size() - 1).getLabel().equalsIgnoreCase(start)) {
                result = false;
            }
        } else if (lastStartCode.equalsIgnoreCase(start)) {
            result = false;
        }
        return result;
    }

}
