/*
 * Turns downloaded hex frames into rows of lap and pause data: lap and split times, heart-rate
 * min, average and max, and running distance. getListDownloadFrames is called once per frame. It
 * finds a 0D 0A marker, reads three little-endian 4-byte counters after it, and appends zero, one
 * or two FramePacketModel rows to listDownloadFrames, which persists across calls and is returned
 * each time. isPauseDetect and isSplitPauseDetect compare the new offset with earlier rows, or
 * with the first frame's offset while no rows exist, so the first call should pass isFirstFrame
 * true. startBarChartSeconds and the two start counters carry the chart position and heart-rate
 * scan positions from call to call, so each row's time window picks samples from the two lists
 * given to the constructor.
 */
package soldarix.com.soldarix_android.Classes;

import soldarix.com.soldarix_android.model.FramePacketModel;
import soldarix.com.soldarix_android.model.HRLineChartModel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Keeps state between calls, so one instance should handle the frames of a single download in
 * order.
 */
public class FrameCalculationForDownloadData {
    /**
     * Result list shared by every call; each call appends to it and returns this same list, and
     * the pause checks read its entries.
     */
    public ArrayList<FramePacketModel> listDownloadFrames = new ArrayList<>();
    /**
     * Offset and block of the first frame's marker, captured only when isFirstFrame is true; they
     * stay empty strings until then, and the pause logic compares against them while no rows exist
     * yet.
     */
    String firstOffset = "",
            firstBlock = "";
    /**
     * Running x-axis position in seconds: seeded from the bytes before the first frame's marker,
     * then advanced by each pause and lap interval so the next heart-rate window starts where the
     * previous one ended.
     */
    float startBarChartSeconds = 0;
    /**
     * Pause rows and lap rows are numbered separately, each counting from 1.
     */
    int pausePos = 1;
    int lapPos = 1;
    /**
     * Multiplier for the per-lap distance; reset to 1 after a pause and incremented after each lap
     * that gets a distance.
     */
    int distanceCalPos = 1;

    /**
     * Indexes into the two heart-rate lists where the next scan begins; each is moved past the
     * last sample that fell inside a window, so samples already counted are not scanned again.
     */
    int startCounterWithoutFilter = 0,
            startCounterWithFilter = 0;

    ArrayList<HRLineChartModel> listHrWithoutFilter = new ArrayList<>(),
            listHrWithFilter = new ArrayList<>();

    /**
     * Keeps the given list references, so samples the caller adds to them later are seen by later
     * calls.
     */
    public FrameCalculationForDownloadData(ArrayList<HRLineChartModel> listHrWithoutFilter,
                                           ArrayList<HRLineChartModel> listHrWithFilter) {

        this.listHrWithoutFilter = listHrWithoutFilter;
        this.listHrWithFilter = listHrWithFilter;
    }


    /**
     * Parses one frame and appends up to two rows, a pause then a lap, to listDownloadFrames
     * before returning that shared list; a frame without a usable marker adds nothing.
     * isFirstFrame must be true on the first frame so that firstOffset, firstBlock and the chart
     * start are seeded.
     */
    public ArrayList<FramePacketModel> getListDownloadFrames(String Frame, String DistanceSelected, boolean isFirstFrame) {
        String BLOCK;
        String FROMLAP;
        String OFFSET;
        // An English locale gives a dot as the decimal separator, which the later splits on "\\."
        // depend on to yield whole seconds and fraction.
        Locale locale = new Locale("en", "UK");
        String pattern = "0.00";
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(locale);
        decimalFormat.applyPattern(pattern);
        // Distance format drops trailing zeros, e.g. 0.5 gives "0.5" and 1.25 gives "1.25".
        DecimalFormat decimalFormatForDistance = new DecimalFormat("#.##");

        String[] FrameData1;
        ArrayList<String> listFrame = new ArrayList<>();

        // split the hex string into two-character bytes
        for (int i = 0; i < Frame.length(); i++) {
            // Precondition: Frame holds an even number of hex characters, because an odd length
            // makes the final substring run past the end and throw. Example: "0D0A10" becomes
            // ["0D", "0A", "10"].
            if (i % 2 == 0) {
                listFrame.add(Frame.substring(i, i + 2));
            }
        }


        String[] FrameData = new String[listFrame.size()];
        FrameData1 = listFrame.toArray(FrameData);

        // Only the first comma-separated value is used later; an empty DistanceSelected leaves
        // this array empty, and then no distance is set.
        String[] distance = new String[0];
        if (!DistanceSelected.equalsIgnoreCase("")) {
            distance = DistanceSelected.split(",");
        }


        // Empty values mean no marker was found, and the whole row-building block below is then
        // skipped.
        OFFSET = "";
        FROMLAP = "";
        BLOCK = "";


        for (int i = 0; i < FrameData1.length; i++) {
            // Needs 14 bytes from the marker (i to i+13) so all three counters are in range; a
            // marker too near the end is ignored. The break below means only the first usable
            // marker counts.
            if (i + 13 < FrameData1.length &&
                    FrameData1[i].equalsIgnoreCase("0D") &&
                    FrameData1[i + 1].equalsIgnoreCase("0A")) {

                // little-endian 4-byte values following the 0D 0A marker
                OFFSET = FrameData1[i + 5] + FrameData1[i + 4] + FrameData1[i + 3] + FrameData1[i + 2];
                // The bytes are reversed so the string reads most significant first; e.g. bytes 10
                // 27 00 00 give "00002710", which hex2Decimal turns into 10000.
                FROMLAP = FrameData1[i + 9] + FrameData1[i + 8] + FrameData1[i + 7] + FrameData1[i + 6];
                BLOCK = FrameData1[i + 13] + FrameData1[i + 12] + FrameData1[i + 11] + FrameData1[i + 10];

                // Seeding from the first frame lets isPauseDetect and the pause branch compare
                // later frames against it.
                if (isFirstFrame) {
                    firstBlock = BLOCK;
                    firstOffset = OFFSET;
                }
                break;
            } else if (listDownloadFrames.size() <= 0 && isFirstFrame) {
                if (hex2Decimal(FrameData1[i]) != 0) {
                    startBarChartSeconds += 60.0F / hex2Decimal(FrameData1[i]);
                }

            }

        }

        // A row is built only when a marker was found and the lap start differs from the block
        // end; equal strings mean a zero-length lap, and nothing is added.
        if (!BLOCK.equalsIgnoreCase("") && !FROMLAP.equalsIgnoreCase(BLOCK)) {

            //if there is pause between laps then add pause on download laps
            if (isPauseDetect(OFFSET)) {

                // With earlier rows, the pause runs from the previous row's stored lap value (its
                // BLOCK) to this OFFSET; with none, it runs from firstBlock. In both cases nothing
                // is added unless OFFSET is the larger value.
                if (listDownloadFrames.size() > 0) {

                    if (hex2Decimal(OFFSET)
                            > hex2Decimal(listDownloadFrames.get(listDownloadFrames.size() - 1)
                            .getLap())) {

                        // Counter ticks are divided by 9.93 and then by 100 to get seconds, and
                        // 2.5 s is taken off the pause; e.g. a gap of 19860 gives 2000, then 20.00
                        // - 2.5 = "17.50".
                        double PauseInterval = (float) ((hex2Decimal(OFFSET)
                                - hex2Decimal(listDownloadFrames.get(listDownloadFrames.size() - 1).getLap())) / 9.93);

                        // Find hours, minutes and seconds Pause.
                        String strPauseInterval = decimalFormat.format((PauseInterval / 100) - (2.5));
                        // Splitting "17.50" gives the whole seconds "17" and the two-digit
                        // fraction "50", and the fraction is shown unchanged after the seconds.
                        String[] strPauseTime = strPauseInterval.split("\\.");

                        // Whole seconds are broken into hours, minutes and seconds, each
                        // zero-padded; e.g. 3725 gives 01, 02 and 05.
                        String PauseHour = String.valueOf(String.format("%1$02d", Integer.parseInt(strPauseTime[0]) / 3600));
                        String PauseMin = String.valueOf(String.format("%1$02d", (Integer.parseInt(strPauseTime[0]) % 3600) / 60));
                        String PauseSec = String.valueOf(String.format("%1$02d", (Integer.parseInt(strPauseTime[0]) % 3600) % 60));
                        String PauseMilisec = String.format("%1$02d", Integer.parseInt(strPauseTime[1]));

                        String PauseDisplayTime;

                        // Hours appear only when nonzero: 17.50 shows as "00:17.50" and 3725.40 as
                        // "01:02:05.40".
                        if (!PauseHour.equalsIgnoreCase("00")) {
                            PauseDisplayTime = PauseHour + ":" + PauseMin + ":" + PauseSec + "." + PauseMilisec;
                        } else {
                            PauseDisplayTime = PauseMin + ":" + PauseSec + "." + PauseMilisec;
                        }

                        int hrPauseMin = 0, hrPauseMax = 0;
                        int hrPauseAvgTotal = 0, hrPauseAvgCounter = 0;

                        // Scans the unfiltered heart-rate samples whose x value lies in
                        // [startBarChartSeconds, startBarChartSeconds + pause). The window is
                        // half-open, so a sample exactly on a boundary goes to the later row.
                        for (int i = startCounterWithoutFilter; i < listHrWithoutFilter.size(); i++) {
                            if (listHrWithoutFilter.get(i).getHrSecondsForXAxis() >= (startBarChartSeconds) &&
                                    listHrWithoutFilter.get(i).getHrSecondsForXAxis() < (startBarChartSeconds + Float.parseFloat(strPauseInterval))) {

                                // Both values at zero mark that no sample has been seen yet, so
                                // the first matching value seeds min and max. Values are cast to
                                // int, which drops any fraction.
                                if (hrPauseMin == 0 && hrPauseMax == 0) {
                                    hrPauseMin = (int) listHrWithoutFilter.get(i).getHrValueForYAxis();
                                    hrPauseMax = (int) listHrWithoutFilter.get(i).getHrValueForYAxis();
                                }

                                if (listHrWithoutFilter.get(i).getHrValueForYAxis() < hrPauseMin) {
                                    hrPauseMin = (int) listHrWithoutFilter.get(i).getHrValueForYAxis();
                                }

                                if (listHrWithoutFilter.get(i).getHrValueForYAxis() > hrPauseMax) {
                                    hrPauseMax = (int) listHrWithoutFilter.get(i).getHrValueForYAxis();
                                }

                                hrPauseAvgTotal += (int) listHrWithoutFilter.get(i).getHrValueForYAxis();
                                hrPauseAvgCounter++;
                                startCounterWithoutFilter = i + 1;
                            }
                        }

                        // With no matching samples this is 0f/0, which is NaN, and Math.round
                        // returns 0, so an empty window reports 0 for min, average and max.
                        int hrPauseAvg = Math.round((float) hrPauseAvgTotal / hrPauseAvgCounter);

                        //start findings of hr with filter

                        int hrPauseMinWithFilter = 0, hrPauseMaxWithFilter = 0;
                        int hrPauseAvgTotalWithFilter = 0, hrPauseAvgCounterWithFilter = 0;

                        // Same window and aggregation over the filtered list, using its own resume
                        // index.
                        for (int i = startCounterWithFilter; i < listHrWithFilter.size(); i++) {
                            if (listHrWithFilter.get(i).getHrSecondsForXAxis() >= (startBarChartSeconds) &&
                                    listHrWithFilter.get(i).getHrSecondsForXAxis() < (startBarChartSeconds + Float.parseFloat(strPauseInterval))) {

                                if (hrPauseMinWithFilter == 0 && hrPauseMaxWithFilter == 0) {
                                    hrPauseMinWithFilter = (int) listHrWithFilter.get(i).getHrValueForYAxis();
                                    hrPauseMaxWithFilter = (int) listHrWithFilter.get(i).getHrValueForYAxis();
                                }

                                if (listHrWithFilter.get(i).getHrValueForYAxis() < hrPauseMinWithFilter) {
                                    hrPauseMinWithFilter = (int) listHrWithFilter.get(i).getHrValueForYAxis();
                                }

                                if (listHrWithFilter.get(i).getHrValueForYAxis() > hrPauseMaxWithFilter) {
                                    hrPauseMaxWithFilter = (int) listHrWithFilter.get(i).getHrValueForYAxis();
                                }

                                hrPauseAvgTotalWithFilter += (int) listHrWithFilter.get(i).getHrValueForYAxis();
                                hrPauseAvgCounterWithFilter++;
                                startCounterWithFilter = i + 1;
                            }
                        }

                        int hrPauseAvgWithFilter = Math.round((float) hrPauseAvgTotalWithFilter / hrPauseAvgCounterWithFilter);


                        FramePacketModel framePacketModelPause = new FramePacketModel();
                        framePacketModelPause.setLapInterval(strPauseInterval);
                        framePacketModelPause.setTotalLapTime(PauseDisplayTime);
                        framePacketModelPause.setPos(pausePos++);
                        framePacketModelPause.setPause(true);
                        framePacketModelPause.setHrMinValue(hrPauseMin);
                        framePacketModelPause.setHrAvgValue(hrPauseAvg);
                        framePacketModelPause.setHrMaxValue(hrPauseMax);
                        framePacketModelPause.setHrMinValueWithFilter(hrPauseMinWithFilter);
                        framePacketModelPause.setHrAvgValueWithFilter(hrPauseAvgWithFilter);
                        framePacketModelPause.setHrMaxValueWithFilter(hrPauseMaxWithFilter);

                        listDownloadFrames.add(framePacketModelPause);

                        // Advances the chart position past the pause so the lap window that
                        // follows starts at the pause's end.
                        startBarChartSeconds += Float.parseFloat(strPauseInterval);

                    }
                } else {

                    // Reached only while no rows exist and OFFSET differs from firstOffset, which
                    // cannot happen on the frame that set firstOffset; the gap is then measured
                    // from firstBlock.
                    if (hex2Decimal(OFFSET)
                            > hex2Decimal(firstBlock)) {

                        double PauseInterval = (float) ((hex2Decimal(OFFSET) - hex2Decimal(firstBlock)) / 9.93);

                        // Find hours, minutes and seconds Pause.
                        String strPauseInterval = decimalFormat.format((PauseInterval / 100) - (2.5));
                        String[] strPauseTime = strPauseInterval.split("\\.");


                        String PauseHour = String.valueOf(String.format("%1$02d", Integer.parseInt(strPauseTime[0]) / 3600));
                        String PauseMin = String.valueOf(String.format("%1$02d", (Integer.parseInt(strPauseTime[0]) % 3600) / 60));
                        String PauseSec = String.valueOf(String.format("%1$02d", (Integer.parseInt(strPauseTime[0]) % 3600) % 60));
                        String PauseMilisec = String.format("%1$02d", Integer.parseInt(strPauseTime[1]));


                        String PauseDisplayTime;

                        if (!PauseHour.equalsIgnoreCase("00")) {
                            PauseDisplayTime = PauseHour + ":" + PauseMin + ":" + PauseSec + "." + PauseMilisec;
                        } else {
                            PauseDisplayTime = PauseMin + ":" + PauseSec + "." + PauseMilisec;
                        }

                        int hrPauseMin = 0, hrPauseMax = 0;
                        int hrPauseAvgTotal = 0, hrPauseAvgCounter = 0;

                        // Same half-open window aggregation as the branch above, over this pause's
                        // window.
                        for (int i = startCounterWithoutFilter; i < listHrWithoutFilter.size(); i++) {
                            if (listHrWithoutFilter.get(i).getHrSecondsForXAxis() >= (startBarChartSeconds) &&
                                    listHrWithoutFilter.get(i).getHrSecondsForXAxis() < (startBarChartSeconds + Float.parseFloat(strPauseInterval))) {

                                if (hrPauseMin == 0 && hrPauseMax == 0) {
                                    hrPauseMin = (int) listHrWithoutFilter.get(i).getHrValueForYAxis();
                                    hrPauseMax = (int) listHrWithoutFilter.get(i).getHrValueForYAxis();
                                }

                                if (listHrWithoutFilter.get(i).getHrValueForYAxis() < hrPauseMin) {
                                    hrPauseMin = (int) listHrWithoutFilter.get(i).getHrValueForYAxis();
                                }

                                if (listHrWithoutFilter.get(i).getHrValueForYAxis() > hrPauseMax) {
                                    hrPauseMax = (int) listHrWithoutFilter.get(i).getHrValueForYAxis();
                                }

                                hrPauseAvgTotal += (int) listHrWithoutFilter.get(i).getHrValueForYAxis();
                                hrPauseAvgCounter++;
                                startCounterWithoutFilter = i + 1;
                            }
                        }

                        int hrPauseAvg = Math.round((float) hrPauseAvgTotal / hrPauseAvgCounter);

                        //start findings of hr with filter

                        int hrPauseMinWithFilter = 0, hrPauseMaxWithFilter = 0;
                        int hrPauseAvgTotalWithFilter = 0, hrPauseAvgCounterWithFilter = 0;

                        for (int i = startCounterWithFilter; i < listHrWithFilter.size(); i++) {
                            if (listHrWithFilter.get(i).getHrSecondsForXAxis() >= (startBarChartSeconds) &&
                                    listHrWithFilter.get(i).getHrSecondsForXAxis() < (startBarChartSeconds + Float.parseFloat(strPauseInterval))) {

                                if (hrPauseMinWithFilter == 0 && hrPauseMaxWithFilter == 0) {
                                    hrPauseMinWithFilter = (int) listHrWithFilter.get(i).getHrValueForYAxis();
                                    hrPauseMaxWithFilter = (int) listHrWithFilter.get(i).getHrValueForYAxis();
                                }

                                if (listHrWithFilter.get(i).getHrValueForYAxis() < hrPauseMinWithFilter) {
                                    hrPauseMinWithFilter = (int) listHrWithFilter.get(i).getHrValueForYAxis();
                                }

                                if (listHrWithFilter.get(i).getHrValueForYAxis() > hrPauseMaxWithFilter) {
                                    hrPauseMaxWithFilter = (int) listHrWithFilter.get(i).getHrValueForYAxis();
                                }

                                hrPauseAvgTotalWithFilter += (int) listHrWithFilter.get(i).getHrValueForYAxis();
                                hrPauseAvgCounterWithFilter++;
                                startCounterWithFilter = i + 1;
                            }
                        }

                        int hrPauseAvgWithFilter = Math.round((float) hrPauseAvgTotalWithFilter / hrPauseAvgCounterWithFilter);


                        FramePacketModel framePacketModelPause = new FramePacketModel();
                        framePacketModelPause.setLapInterval(strPauseInterval);
                        framePacketModelPause.setTotalLapTime(PauseDisplayTime);
                        framePacketModelPause.setPos(pausePos++);
                        framePacketModelPause.setPause(true);
                        framePacketModelPause.setHrMinValue(hrPauseMin);
                        framePacketModelPause.setHrAvgValue(hrPauseAvg);
                        framePacketModelPause.setHrMaxValue(hrPauseMax);
                        framePacketModelPause.setHrMinValueWithFilter(hrPauseMinWithFilter);
                        framePacketModelPause.setHrAvgValueWithFilter(hrPauseAvgWithFilter);
                        framePacketModelPause.setHrMaxValueWithFilter(hrPauseMaxWithFilter);

                        listDownloadFrames.add(framePacketModelPause);

                        startBarChartSeconds += Float.parseFloat(strPauseInterval);

                    }

                }
            }

            // Lap time spans FROMLAP to BLOCK and split time spans OFFSET to BLOCK, both in ticks
            // divided by 9.93; e.g. BLOCK - FROMLAP = 9930 gives 1000, which becomes 10.00 s after
            // the division by 100 below.
            double LapInterval = (float) ((hex2Decimal(BLOCK) - hex2Decimal(FROMLAP)) / 9.93);
            double SPLIT = (float) ((hex2Decimal(BLOCK) - hex2Decimal(OFFSET)) / 9.93);

            // Find hours, minutes and seconds Lap.
            String strLapInterval;
            // After a pause the lap gets 2.5 s added back, the same amount taken off the pause
            // row; e.g. 10.00 becomes "12.50" and shows as "00:12.50".
            if (isPauseDetect(OFFSET)) {
                strLapInterval = decimalFormat.format((LapInterval / 100) + (2.5));
            } else {
                strLapInterval = decimalFormat.format((LapInterval / 100));
            }


            String[] strLapTime = strLapInterval.split("\\.");


            String LapHour = String.valueOf(String.format("%1$02d", Integer.parseInt(strLapTime[0]) / 3600));
            String LapMin = String.valueOf(String.format("%1$02d", (Integer.parseInt(strLapTime[0]) % 3600) / 60));
            String LapSec = String.valueOf(String.format("%1$02d", (Integer.parseInt(strLapTime[0]) % 3600) % 60));
            String LapMilisec = String.format("%1$02d", Integer.parseInt(strLapTime[1]));

            // Find hours, minutes and seconds Split
            String strSplitInterval;

            // The split uses a wider test: it adds 2.5 s if any earlier row's offset differs from
            // this one, not only the last row's.
            if (isSplitPauseDetect(OFFSET)) {
                strSplitInterval = decimalFormat.format((SPLIT / 100) + (2.5));
            } else {
                strSplitInterval = decimalFormat.format((SPLIT / 100));
            }

            String[] strSplitTime = strSplitInterval.split("\\.");


            String SplitHour = String.valueOf(String.format("%1$02d", Integer.parseInt(strSplitTime[0]) / 3600));
            String SplitMin = String.valueOf(String.format("%1$02d", (Integer.parseInt(strSplitTime[0]) % 3600) / 60));
            String SplitSec = String.valueOf(String.format("%1$02d", (Integer.parseInt(strSplitTime[0]) % 3600) % 60));
            String SplitMilisec = String.format("%1$02d", Integer.parseInt(strSplitTime[1]));

            String LapDisplayTime, SplitDisplayTime;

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


            int hrMin = 0, hrMax = 0;
            int hrAvgTotal = 0, hrAvgCounter = 0;

            // The lap's heart-rate window starts where the preceding pause ended, if there was
            // one, because startBarChartSeconds was already advanced past it.
            for (int i = startCounterWithoutFilter; i < listHrWithoutFilter.size(); i++) {
                if (listHrWithoutFilter.get(i).getHrSecondsForXAxis() >= (startBarChartSeconds) &&
                        listHrWithoutFilter.get(i).getHrSecondsForXAxis() < (startBarChartSeconds + Float.parseFloat(strLapInterval))) {

                    if (hrMin == 0 && hrMax == 0) {
                        hrMin = (int) listHrWithoutFilter.get(i).getHrValueForYAxis();
                        hrMax = (int) listHrWithoutFilter.get(i).getHrValueForYAxis();
                    }

                    if (listHrWithoutFilter.get(i).getHrValueForYAxis() < hrMin) {
                        hrMin = (int) listHrWithoutFilter.get(i).getHrValueForYAxis();
                    }

                    if (listHrWithoutFilter.get(i).getHrValueForYAxis() > hrMax) {
                        hrMax = (int) listHrWithoutFilter.get(i).getHrValueForYAxis();
                    }

                    hrAvgTotal += (int) listHrWithoutFilter.get(i).getHrValueForYAxis();
                    hrAvgCounter++;
                    startCounterWithoutFilter = i + 1;
                }
            }

            // Zero when no samples fall in the lap window, the same as for pauses.
            int hrAvg = Math.round((float) hrAvgTotal / hrAvgCounter);

//start findings of hr with filter

            int hrMinWithFilter = 0, hrMaxWithFilter = 0;
            int hrAvgTotalWithFilter = 0, hrAvgCounterWithFilter = 0;

            // Filtered samples use the same lap window, resuming from their own index.
            for (int i = startCounterWithFilter; i < listHrWithFilter.size(); i++) {
                if (listHrWithFilter.get(i).getHrSecondsForXAxis() >= (startBarChartSeconds) &&
                        listHrWithFilter.get(i).getHrSecondsForXAxis() < (startBarChartSeconds + Float.parseFloat(strLapInterval))) {

                    if (hrMinWithFilter == 0 && hrMaxWithFilter == 0) {
                        hrMinWithFilter = (int) listHrWithFilter.get(i).getHrValueForYAxis();
                        hrMaxWithFilter = (int) listHrWithFilter.get(i).getHrValueForYAxis();
                    }

                    if (listHrWithFilter.get(i).getHrValueForYAxis() < hrMinWithFilter) {
                        hrMinWithFilter = (int) listHrWithFilter.get(i).getHrValueForYAxis();
                    }

                    if (listHrWithFilter.get(i).getHrValueForYAxis() > hrMaxWithFilter) {
                        hrMaxWithFilter = (int) listHrWithFilter.get(i).getHrValueForYAxis();
                    }

                    hrAvgTotalWithFilter += (int) listHrWithFilter.get(i).getHrValueForYAxis();
                    hrAvgCounterWithFilter++;
                    startCounterWithFilter = i + 1;
                }
            }

            int hrAvgWithFilter = Math.round((float) hrAvgTotalWithFilter / hrAvgCounterWithFilter);

            FramePacketModel framePacketModel = new FramePacketModel();

            // Lap rows store OFFSET and BLOCK so that the next call can compare offsets in
            // isPauseDetect and measure a pause from this row's BLOCK through getLap.
            framePacketModel.setPos(lapPos++);
            framePacketModel.setTotalLapTime(LapDisplayTime);
            framePacketModel.setTotalSplitTime(SplitDisplayTime);
            framePacketModel.setOffset(OFFSET);
            framePacketModel.setLap(BLOCK);

            framePacketModel.setSplit(strSplitInterval);
            framePacketModel.setLapInterval(strLapInterval);

            framePacketModel.setHrMinValue(hrMin);
            framePacketModel.setHrAvgValue(hrAvg);
            framePacketModel.setHrMaxValue(hrMax);
            framePacketModel.setHrMinValueWithFilter(hrMinWithFilter);
            framePacketModel.setHrAvgValueWithFilter(hrAvgWithFilter);
            framePacketModel.setHrMaxValueWithFilter(hrMaxWithFilter);

            // After a pause the distance starts again from one lap's worth.
            if (isPauseDetect(OFFSET)) {
                distanceCalPos = 1;
            }

            if (distance.length > 0) {
                // Running distance is the first selected value times the lap count since the last
                // pause; e.g. "500" on the third lap gives 1500, shown as "1500", while 0.25 × 3 =
                // 0.75 shows as "0.75".
                float totDistance = Float.parseFloat(distance[0]) * distanceCalPos;
                framePacketModel.setTotal_distance(totDistance % 1 == 0 ?
                        String.valueOf((int) totDistance) :
                        decimalFormatForDistance.format(totDistance));

                distanceCalPos++;
            }
            listDownloadFrames.add(framePacketModel);
            // Moves the chart start to the end of this lap for the next call's windows.
            startBarChartSeconds += Float.parseFloat(strLapInterval);

        }

        return listDownloadFrames;
    }

    /**
     * Converts a hex string to int by base-16 accumulation; e.g. "00002710" gives 10000. Eight
     * digits with a leading digit of 8 or more overflow int and come out negative.
     */
    public int hex2Decimal(String s) {
        String digits = "0123456789ABCDEF";
        // Upper-casing lets lower-case digits match the lookup string.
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
     * True when newOffset differs from the last row's offset, or from firstOffset while there are
     * no rows yet; an unchanged offset means the laps continued without a pause.
     */
    public boolean isPauseDetect(String newOffset) {
        boolean isPauseDetect;
        if (listDownloadFrames.size() > 0) {
            if (listDownloadFrames.get(listDownloadFrames.size() - 1).getOffset().equalsIgnoreCase(newOffset)) {
                isPauseDetect = false;
            } else {
                isPauseDetect = true;
            }
        } else {
            if (firstOffset.equalsIgnoreCase(newOffset)) {
                isPauseDetect = false;
            } else {
                isPauseDetect = true;
            }
        }


        return isPauseDetect;
    }

    /**
     * Walks the rows from newest to oldest and returns true at the first one whose offset differs,
     * so it is false only if every row matches; with no rows it behaves like isPauseDetect.
     */
    public boolean isSplitPauseDetect(String newOffset) {
        boolean isPauseDetect = false;
        if (listDownloadFrames.size() > 0) {
            for (int i = listDownloadFrames.size() - 1; i >= 0; i--) {

                if (!listDownloadFrames.get(i).getOffset().equalsIgnoreCase(newOffset)) {
                    isPauseDetect = true;
                    break;
                } else {
                    isPauseDetect = false;
                }
            }
        } else {
            if (firstOffset.equalsIgnoreCase(newOffset)) {
                isPauseDetect = false;
            } else {
                isPauseDetect = true;
            }
        }


        return isPauseDetect;
    }


}
