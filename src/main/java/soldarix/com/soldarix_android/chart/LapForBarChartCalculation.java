/*
 * Turns hex-encoded device frames into a running list of lap and pause bars for a bar chart, each
 * carrying its start second, length, display time and two heart-rate averages.
 * getLapValueForBarChart splits a frame into bytes and reads the last 0D 0A record's three
 * little-endian words. The difference between two of those words gives a lap duration. When the
 * record's offset word differs from the previous lap's, a pause bar is placed before the lap. The
 * bar list, the running start second, the first frame's offset and block, and two resume indexes
 * into the heart-rate lists all live on the instance, so results depend on the order in which
 * frames arrive, starting with the one flagged as first. isPauseDetect and hex2Decimal serve that
 * method.
 */
package soldarix.com.soldarix_android.chart;

import soldarix.com.soldarix_android.model.HRLineChartModel;
import soldarix.com.soldarix_android.model.LapBarChartModel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One instance follows one sequence of frames; every call appends to the bars built by the calls
 * before it.
 */
public class LapForBarChartCalculation {
    /**
     * Grows with every call and is itself what getLapValueForBarChart returns, so callers see all
     * bars built so far, not only the ones from the latest frame.
     */
    ArrayList<LapBarChartModel> lapValueForBarChartList = new ArrayList<>();

    /**
     * X-axis second where the next bar begins. It starts as the sum of 60/b over the first frame's
     * data bytes, then moves forward by each bar's length, pause bars included.
     */
    float startbarChartSeconds = 0;

    /**
     * Set to the OFFSET of the first frame's last record and compared by isPauseDetect until the
     * first bar exists; it stays empty if the first frame held no complete record.
     */
    String firstofset="";
    /**
     * Holds the first frame's BLOCK word, not its fromLap word. A pause ahead of the very first
     * bar is measured from it, and while it is empty hex2Decimal reads it as 0.
     */
    String firstlap="";

    /**
     * Samples whose x values are tested against each bar's time window; only each sample's y
     * value, truncated to int, is averaged into the bar.
     */
    ArrayList<HRLineChartModel> listHRNotfilter = new ArrayList<>();
    /**
     * Second series, averaged the same way into each bar's filtered average.
     */
    ArrayList<HRLineChartModel> listHRWithFilter = new ArrayList<>();
    /**
     * Resume points in the two heart-rate lists. Once a sample falls inside a bar's window, the
     * index moves past it, so later bars start scanning there and never count that sample or any
     * earlier one again.
     */
    int startCounterForHrNotFilter=0,startCounterForHRWithFilter=0;

    /**
     * Keeps the caller's list references in place of the empty defaults, so later changes to those
     * lists are seen by later calls.
     */
    public LapForBarChartCalculation(ArrayList<HRLineChartModel> listHRNotfilter, ArrayList<HRLineChartModel> listHRWithFilter) {
        this.listHRNotfilter=listHRNotfilter;
        this.listHRWithFilter=listHRWithFilter;
    }

    /**
     * Parses one frame and appends zero, one or two bars. Nothing is added when the frame has no
     * complete record or when its fromLap and BLOCK words are equal.
     */
    public ArrayList<LapBarChartModel> getLapValueForBarChart(String frame, boolean isFirstFrame) {

        // Zero-padded two-digit format, used for the hours, minutes, seconds and hundredths of
        // every display time.
        String hourformat = "%1$02d";

        // An English locale gives a dot as the decimal separator, so formatted durations can be
        // split on '.' and read back with Float.parseFloat.
        Locale locale = new Locale("en", "UK");
        String pattern = "0.00";

        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(locale);
        // Two fixed decimals and no grouping: 100 becomes "100.00", so the split yields whole
        // seconds and a two-digit hundredths part.
        decimalFormat.applyPattern(pattern);

        ArrayList<String> listFrame = new ArrayList<>();

        // split the hex frame into two-character bytes
        for (int c = 0; c < frame.length(); c++)
        {
            // Takes characters in pairs starting at even indexes. The frame must have even length;
            // an odd trailing character makes the substring run past the end and throw.
            if (c % 2 == 0)
            {
                listFrame.add(frame.substring(c, (c + 2)));
            }
        }

        String[] frameData = new String[listFrame.size()];
        // Copies the pairs into an array for index arithmetic, so "ABCD" becomes {"AB","CD"}.
        frameData = listFrame.toArray(frameData);

        // These three words stay empty unless a record is found. When several records appear, the
        // last one's values win.
        String OFFSET = "";
        String fromLap = "";
        String BLOCK ="";

        for (int i = 0; i < frameData.length; i++)
        {
                // A record is the two marker bytes plus twelve data bytes. The bound test makes
                // sure byte i+13 exists before anything is read, so a marker too close to the end
                // is handled as an ordinary data byte instead.
                if (i + 13 < frameData.length && frameData[i].equalsIgnoreCase("0D") && frameData[i + 1].equalsIgnoreCase("0A"))
                {
                    // values are stored little-endian after the 0D 0A marker
                    OFFSET = frameData[i + 5] + frameData[i + 4] + frameData[i + 3] + frameData[i + 2];

                    // Each word reverses its four bytes: record bytes 10 27 00 00 give "00002710",
                    // which hex2Decimal reads as 10000. This middle word is subtracted from BLOCK
                    // to get the lap span.
                    fromLap = frameData[i + 9] + frameData[i + 8] + frameData[i + 7] + frameData[i + 6];

                    // Taken from bytes i+10 to i+13. It is also stored on each lap bar, so the
                    // next pause can be measured from it.
                    BLOCK = frameData[i + 13] + frameData[i + 12] + frameData[i + 11] + frameData[i + 10];
                    // Together with the loop's own increment, this steps past all fourteen record
                    // bytes.
                    i += 13;

                    // Only the first frame sets the baseline. Because it stores that frame's own
                    // OFFSET, isPauseDetect finds no pause for that same frame.
                    if(isFirstFrame){
                        firstofset=OFFSET;
                        firstlap=BLOCK;
                    }
                }
                else {
                    // Data bytes move the chart start only while no bar exists yet, and the inner
                    // test limits this further to the first frame.
                    if(lapValueForBarChartList.size()<=0){
                        //calculation for first lap..................................

                        if (isFirstFrame && hex2Decimal(frameData[i]) != 0)
                        {
                            float sixty = 60;
                            // A nonzero byte b adds 60/b seconds: "3C" (60) adds 1.0 and "1E" (30)
                            // adds 2.0. Zero bytes are skipped, so there is no division by zero.
                            float calculationBlockValue = (float) (sixty / (float) hex2Decimal(frameData[i]));
                            startbarChartSeconds=startbarChartSeconds+calculationBlockValue;
                        }

                    }

                }
        }

            //--------------------------------------------------------------------------------------------------

            if((!BLOCK.equalsIgnoreCase("") && !fromLap.equalsIgnoreCase(BLOCK))) {

                // The lap span is BLOCK minus fromLap in plain ints. This block runs only when a
                // record was read and its two words differ as strings.
                double totalTime = hex2Decimal(BLOCK) - hex2Decimal(fromLap);
                // Counts become seconds by dividing by 9.93 and then by 100: a span of 99300 gives
                // 10000, then 100.00 seconds, shown as 00:01:40.00.
                double decimaltime = (float) (totalTime / 9.93);
                String decimalTimeString;
                // When a pause is found, 2.5 seconds are added to the lap here and taken off the
                // pause bar below, so the two bars together still equal the two raw spans.
                if(isPauseDetect(OFFSET)){
                     decimalTimeString = decimalFormat.format(((decimaltime / 100)+2.5));
                }else{
                     decimalTimeString = decimalFormat.format(((decimaltime / 100)));
                }
                // Splitting on the dot gives whole seconds and hundredths; the whole seconds are
                // then broken into hours, minutes and seconds.
                String[] timeFractionSplit = decimalTimeString.split("\\.");
                // For 3725 whole seconds: 3725/3600 = 1 hour, 3725%3600/60 = 2 minutes, and
                // 3725%3600%60 = 5 seconds.
                String hour = String.valueOf(String.format(hourformat, Integer.parseInt(timeFractionSplit[0]) / 3600));
                String min = String.valueOf(String.format(hourformat, Integer.parseInt(timeFractionSplit[0]) % 3600 / 60));
                String sec = String.valueOf(String.format(hourformat, Integer.parseInt(timeFractionSplit[0]) % 3600 % 60));
                // The part after the dot is hundredths of a second, always two digits because of
                // the 0.00 pattern.
                String milisec = String.format(hourformat, Integer.parseInt(timeFractionSplit[1]));
                String displayTime = hour + ":" + min + ":" + sec + "." + milisec;

                //************************************************************************************************'
                //When the offset changed, add a pause bar before the lap bar
                //*************************************************************************************************
                if(isPauseDetect(OFFSET)){
                    // With bars already present, the pause runs from the last lap's BLOCK to this
                    // record's OFFSET. The list always ends with a lap bar at this point, because
                    // every pause bar is followed by its lap bar.
                    if (lapValueForBarChartList.size() > 0) {
                        // A pause bar is added only when OFFSET lies past that BLOCK. Otherwise
                        // the lap is still built, and it still carries the extra 2.5 seconds.
                        if(hex2Decimal(OFFSET)> hex2Decimal(lapValueForBarChartList.get((lapValueForBarChartList.size() - 1)).getBLOCK())) {
                            double totalPauseTime = hex2Decimal(OFFSET) -hex2Decimal(lapValueForBarChartList.get((lapValueForBarChartList.size() - 1)).getBLOCK());
                            // Example: a gap of 49650 counts is 5000 after /9.93, 50 after /100,
                            // and 47.50 seconds once 2.5 is taken off.
                            double decimalpauseTime = (float) (totalPauseTime / 9.93);
                            String decimalPauseTimeString = decimalFormat.format(((decimalpauseTime / 100)-2.5));
                            String[] timeFractionpauseSplit = decimalPauseTimeString.split("\\.");
                            String hourpause = String.valueOf(String.format(hourformat, Integer.parseInt(timeFractionpauseSplit[0]) / 3600));
                            String minpause = String.valueOf(String.format(hourformat, Integer.parseInt(timeFractionpauseSplit[0]) % 3600 / 60));
                            String secpause = String.valueOf(String.format(hourformat, Integer.parseInt(timeFractionpauseSplit[0]) % 3600 % 60));
                            String milisecpause = String.format(hourformat, Integer.parseInt(timeFractionpauseSplit[1]));

                            String displayTimeForPause = hourpause + ":" + minpause + ":" + secpause + "." + milisecpause;

                            //****************************************************************************************************************************************************************
                            //HR Calculation For Pause after the previous lap....
                            //****************************************************************************************************************************************************************

                            int forHrMinNoFilter=0,forHrMaxNoFilter=0,forHrAvgCounterNoFilter=0,forHrAvgTotalNoFilter=0;
                            // Scans the unfiltered samples from the resume index to the end,
                            // keeping those whose x lies in the half-open window from the start
                            // second to start plus the pause length.
                            for (int j = startCounterForHrNotFilter; j < listHRNotfilter.size(); j++) {
                                if (listHRNotfilter.get(j).getHrSecondsForXAxis() >= startbarChartSeconds && listHRNotfilter.get(j).getHrSecondsForXAxis() < startbarChartSeconds + Float.parseFloat(decimalPauseTimeString)) {

                                //Min Max HRCal......................
                                if(forHrMinNoFilter==0 && forHrMaxNoFilter==0){
                                    // The first matching sample sets both the running min and the
                                    // running max.
                                    forHrMinNoFilter = (int)listHRNotfilter.get(j).getHrValueForYAxis();
                                    forHrMaxNoFilter = (int)listHRNotfilter.get(j).getHrValueForYAxis();
                                }
                                if (listHRNotfilter.get(j).getHrValueForYAxis() <forHrMinNoFilter) {
                                    forHrMinNoFilter= (int)listHRNotfilter.get(j).getHrValueForYAxis();
                                }
                                if (listHRNotfilter.get(j).getHrValueForYAxis() > forHrMaxNoFilter) {
                                    forHrMaxNoFilter= (int)listHRNotfilter.get(j).getHrValueForYAxis();
                                }
                                // Each y value is cast to int before summing, so fractions are
                                // dropped: 120.7 and 130.2 add up to 250, an average of 125.
                                forHrAvgTotalNoFilter=forHrAvgTotalNoFilter+(int)listHRNotfilter.get(j).getHrValueForYAxis();
                                forHrAvgCounterNoFilter++;
                                //Min Max HRCal......................
                                startCounterForHrNotFilter=j+1;
                            }
                            }
                            // With no matching samples this is 0/0, which is NaN as a float, and
                            // Math.round of NaN returns 0, so an empty window stores 0.
                            int HrAvgNoFilterForStartOne=Math.round((float)forHrAvgTotalNoFilter/forHrAvgCounterNoFilter);

                            //-----------------------------------------------------------------------------------------------
                            int forHrMinForStartCounter=0,forHrMaxForStartCounter=0,forHrAvgCounterForStartCounter=0,forHrAvgTotalForStartCounter=0;
                            // Same window and resume logic over the filtered series, using its own
                            // index.
                            for (int j = startCounterForHRWithFilter; j < listHRWithFilter.size(); j++) {
                                if (listHRWithFilter.get(j).getHrSecondsForXAxis() >= startbarChartSeconds && listHRWithFilter.get(j).getHrSecondsForXAxis() < startbarChartSeconds + Float.parseFloat(decimalPauseTimeString)) {
                                    //Min Max HRCal......................

                                    if(forHrMinForStartCounter==0 && forHrMaxForStartCounter==0){
                                        forHrMinForStartCounter = (int)listHRWithFilter.get(j).getHrValueForYAxis();
                                        forHrMaxForStartCounter = (int)listHRWithFilter.get(j).getHrValueForYAxis();
                                    }

                                    if (listHRWithFilter.get(j).getHrValueForYAxis() <forHrMinForStartCounter) {
                                        forHrMinForStartCounter= (int)listHRWithFilter.get(j).getHrValueForYAxis();
                                    }
                                    if (listHRWithFilter.get(j).getHrValueForYAxis() > forHrMaxForStartCounter) {
                                        forHrMaxForStartCounter= (int)listHRWithFilter.get(j).getHrValueForYAxis();
                                    }
                                    forHrAvgTotalForStartCounter=forHrAvgTotalForStartCounter+(int)listHRWithFilter.get(j).getHrValueForYAxis();
                                    forHrAvgCounterForStartCounter++;
                                    //Min Max HRCal......................
                                    startCounterForHRWithFilter=j+1;
                                }
                            }

                            // Rounds to the nearest int: a total of 251 over 2 samples gives
                            // 125.5, which rounds to 126.
                            int HrAvgForStartCalFIrst=Math.round((float)forHrAvgTotalForStartCounter/forHrAvgCounterForStartCounter);

                            // Pause bars get no OFFSET or BLOCK, which is why isPauseDetect and
                            // the gap above always read those values from a lap bar.
                            LapBarChartModel lapBarChartModel = new LapBarChartModel();
                            lapBarChartModel.setLapBarStartValue(startbarChartSeconds);
                            lapBarChartModel.setLapValue(Float.parseFloat(decimalPauseTimeString));
                            lapBarChartModel.setPause(true);
                            lapBarChartModel.setHrAvgWithoutFilter(HrAvgNoFilterForStartOne);
                            lapBarChartModel.setHrAvgWithFilter(HrAvgForStartCalFIrst);
                            lapBarChartModel.setDisplayTime(displayTimeForPause);
                            lapValueForBarChartList.add(lapBarChartModel);
                            // The lap bar built next starts where this pause ends.
                            startbarChartSeconds=startbarChartSeconds+Float.parseFloat(decimalPauseTimeString);
                            //****************************************************************************************************************************************************************

                        }
                    }else {

                        //no bar yet: pause measured from the first frame's lap
                        if(hex2Decimal(OFFSET)> hex2Decimal(firstlap)) {

                        // Reached on a later frame while no bar exists yet, for example when the
                        // first frame's fromLap and BLOCK were equal. The first frame's own call
                        // never reaches this branch, because its OFFSET matches firstofset. If
                        // firstlap is empty, the gap is measured from 0.
                        double totalPauseTime = hex2Decimal(OFFSET) - hex2Decimal(firstlap);
                        double decimalpauseTime = (float) (totalPauseTime / 9.93);
                        // As in the branch above, 2.5 seconds come off the pause to match the 2.5
                        // added to the lap.
                        String decimalPauseTimeString = decimalFormat.format(((decimalpauseTime / 100)-2.5));
                        String[] timeFractionpauseSplit = decimalPauseTimeString.split("\\.");
                        String hourpause = String.valueOf(String.format(hourformat, Integer.parseInt(timeFractionpauseSplit[0]) / 3600));
                        String minpause = String.valueOf(String.format(hourformat, Integer.parseInt(timeFractionpauseSplit[0]) % 3600 / 60));
                        String secpause = String.valueOf(String.format(hourformat, Integer.parseInt(timeFractionpauseSplit[0]) % 3600 % 60));
                        String milisecpause = String.format(hourformat,Integer.parseInt(timeFractionpauseSplit[1]));

                        String displayTimeForPause = hourpause + ":" + minpause + ":" + secpause + "." + milisecpause;

                        //****************************************************************************************************************************************************************
                        //HR Calculation For Pause before the first lap....
                        //****************************************************************************************************************************************************************

                        int forHrMinNoFilter=0,forHrMaxNoFilter=0,forHrAvgCounterNoFilter=0,forHrAvgTotalNoFilter=0;
                        // This window starts at the second built from the first frame's data
                        // bytes, so heart-rate samples before that point are never counted by any
                        // bar.
                        for (int j = startCounterForHrNotFilter; j < listHRNotfilter.size(); j++) {
                            if (listHRNotfilter.get(j).getHrSecondsForXAxis() >= startbarChartSeconds && listHRNotfilter.get(j).getHrSecondsForXAxis() < startbarChartSeconds + Float.parseFloat(decimalPauseTimeString)) {

                            //Min Max HRCal......................
                            if(forHrMinNoFilter==0 && forHrMaxNoFilter==0){
                                forHrMinNoFilter = (int)listHRNotfilter.get(j).getHrValueForYAxis();
                                forHrMaxNoFilter = (int)listHRNotfilter.get(j).getHrValueForYAxis();
                            }
                            if (listHRNotfilter.get(j).getHrValueForYAxis() <forHrMinNoFilter) {
                                forHrMinNoFilter= (int)listHRNotfilter.get(j).getHrValueForYAxis();
                            }
                            if (listHRNotfilter.get(j).getHrValueForYAxis() > forHrMaxNoFilter) {
                                forHrMaxNoFilter= (int)listHRNotfilter.get(j).getHrValueForYAxis();
                            }
                            forHrAvgTotalNoFilter=forHrAvgTotalNoFilter+(int)listHRNotfilter.get(j).getHrValueForYAxis();
                            forHrAvgCounterNoFilter++;
                            //Min Max HRCal......................
                            startCounterForHrNotFilter=j+1;
                        }
                        }
                        // Average of the unfiltered samples in this opening pause, or 0 when none
                        // fall inside its window.
                        int HrAvgNoFilterForStartOne=Math.round((float)forHrAvgTotalNoFilter/forHrAvgCounterNoFilter);

                        //-----------------------------------------------------------------------------------------------
                        int forHrMinForStartCounter=0,forHrMaxForStartCounter=0,forHrAvgCounterForStartCounter=0,forHrAvgTotalForStartCounter=0;
                        // The filtered index moves independently, so the two series can resume at
                        // different positions.
                        for (int j = startCounterForHRWithFilter; j < listHRWithFilter.size(); j++) {
                            if (listHRWithFilter.get(j).getHrSecondsForXAxis() >= startbarChartSeconds && listHRWithFilter.get(j).getHrSecondsForXAxis() < startbarChartSeconds + Float.parseFloat(decimalPauseTimeString)) {
                                //Min Max HRCal......................

                                if(forHrMinForStartCounter==0 && forHrMaxForStartCounter==0){
                                    forHrMinForStartCounter = (int)listHRWithFilter.get(j).getHrValueForYAxis();
                                    forHrMaxForStartCounter = (int)listHRWithFilter.get(j).getHrValueForYAxis();
                                }

                                if (listHRWithFilter.get(j).getHrValueForYAxis() <forHrMinForStartCounter) {
                                    forHrMinForStartCounter= (int)listHRWithFilter.get(j).getHrValueForYAxis();
                                }
                                if (listHRWithFilter.get(j).getHrValueForYAxis() > forHrMaxForStartCounter) {
                                    forHrMaxForStartCounter= (int)listHRWithFilter.get(j).getHrValueForYAxis();
                                }
                                forHrAvgTotalForStartCounter=forHrAvgTotalForStartCounter+(int)listHRWithFilter.get(j).getHrValueForYAxis();
                                forHrAvgCounterForStartCounter++;
                                //Min Max HRCal......................
                                startCounterForHRWithFilter=j+1;
                            }
                        }

                        int HrAvgForStartCalFIrst=Math.round((float)forHrAvgTotalForStartCounter/forHrAvgCounterForStartCounter);

                        // Appended first, so this pause sits before the lap bar built next.
                        LapBarChartModel lapBarChartModel = new LapBarChartModel();
                        lapBarChartModel.setLapBarStartValue(startbarChartSeconds);
                        lapBarChartModel.setLapValue(Float.parseFloat(decimalPauseTimeString));
                        lapBarChartModel.setPause(true);
                        lapBarChartModel.setHrAvgWithoutFilter(HrAvgNoFilterForStartOne);
                        lapBarChartModel.setHrAvgWithFilter(HrAvgForStartCalFIrst);
                        lapBarChartModel.setDisplayTime(displayTimeForPause);
                        lapValueForBarChartList.add(lapBarChartModel);
                        // Moves the lap window past the pause, so the two bars never share
                        // samples.
                        startbarChartSeconds=startbarChartSeconds+Float.parseFloat(decimalPauseTimeString);
                        //****************************************************************************************************************************************************************

                        }
                    }

                    // The lap's own heart-rate window begins at the start second, which has
                    // already moved past any pause bar just added.
                    int forHrMinNoFilter=0,forHrMaxNoFilter=0,forHrAvgCounterNoFilter=0,forHrAvgTotalNoFilter=0;

                    for (int j = startCounterForHrNotFilter; j < listHRNotfilter.size(); j++) {
                        // The window length is the lap duration, including the 2.5 seconds when a
                        // pause was detected.
                        if (listHRNotfilter.get(j).getHrSecondsForXAxis() >= startbarChartSeconds && listHRNotfilter.get(j).getHrSecondsForXAxis() < startbarChartSeconds + Float.parseFloat(decimalTimeString)) {

                        //Min Max HRCal......................
                        if(forHrMinNoFilter==0 && forHrMaxNoFilter==0){
                            forHrMinNoFilter = (int)listHRNotfilter.get(j).getHrValueForYAxis();
                            forHrMaxNoFilter = (int)listHRNotfilter.get(j).getHrValueForYAxis();
                        }
                        if (listHRNotfilter.get(j).getHrValueForYAxis() <forHrMinNoFilter) {
                            forHrMinNoFilter= (int)listHRNotfilter.get(j).getHrValueForYAxis();
                        }
                        if (listHRNotfilter.get(j).getHrValueForYAxis() > forHrMaxNoFilter) {
                            forHrMaxNoFilter= (int)listHRNotfilter.get(j).getHrValueForYAxis();
                        }
                        forHrAvgTotalNoFilter=forHrAvgTotalNoFilter+(int)listHRNotfilter.get(j).getHrValueForYAxis();
                        forHrAvgCounterNoFilter++;
                        //Min Max HRCal......................
                        startCounterForHrNotFilter=j+1;
                    }
                    }
                    // Unfiltered lap average; an empty window gives 0, as for the pause bars.
                    int HrAvgNoFilter=Math.round((float)forHrAvgTotalNoFilter/forHrAvgCounterNoFilter);

                    //----------------------------------------------------------------------------------------------
                    int forHrMinForStartCounter=0,forHrMaxForStartCounter=0,forHrAvgCounterForStartCounter=0,forHrAvgTotalForStartCounter=0;
                    // Filtered lap average over the same window, using the filtered resume index.
                    for (int j = startCounterForHRWithFilter; j < listHRWithFilter.size(); j++) {
                        if (listHRWithFilter.get(j).getHrSecondsForXAxis() >= startbarChartSeconds && listHRWithFilter.get(j).getHrSecondsForXAxis() < startbarChartSeconds + Float.parseFloat(decimalTimeString)) {
                            //Min Max HRCal......................

                            if(forHrMinForStartCounter==0 && forHrMaxForStartCounter==0){
                                forHrMinForStartCounter = (int)listHRWithFilter.get(j).getHrValueForYAxis();
                                forHrMaxForStartCounter = (int)listHRWithFilter.get(j).getHrValueForYAxis();
                            }
                            if (listHRWithFilter.get(j).getHrValueForYAxis() <forHrMinForStartCounter) {
                                forHrMinForStartCounter= (int)listHRWithFilter.get(j).getHrValueForYAxis();
                            }
                            if (listHRWithFilter.get(j).getHrValueForYAxis() > forHrMaxForStartCounter) {
                                forHrMaxForStartCounter= (int)listHRWithFilter.get(j).getHrValueForYAxis();
                            }
                            forHrAvgTotalForStartCounter=forHrAvgTotalForStartCounter+(int)listHRWithFilter.get(j).getHrValueForYAxis();
                            forHrAvgCounterForStartCounter++;
                            //Min Max HRCal......................
                            startCounterForHRWithFilter=j+1;
                        }
                    }

                    int HrAvgForStartCal=Math.round((float)forHrAvgTotalForStartCounter/forHrAvgCounterForStartCounter);


                    // Lap bars store OFFSET and BLOCK: the next call compares OFFSET to detect a
                    // pause and measures the next pause from BLOCK.
                    LapBarChartModel lapBarChartModel = new LapBarChartModel();
                    lapBarChartModel.setLapBarStartValue(startbarChartSeconds);
                    lapBarChartModel.setLapValue(Float.parseFloat(decimalTimeString));
                    lapBarChartModel.setOFFSET(OFFSET);
                    lapBarChartModel.setBLOCK(BLOCK);
                    lapBarChartModel.setPause(false);
                    lapBarChartModel.setHrAvgWithoutFilter(HrAvgNoFilter);
                    lapBarChartModel.setHrAvgWithFilter(HrAvgForStartCal);
                    lapBarChartModel.setDisplayTime(displayTime);
                    lapValueForBarChartList.add(lapBarChartModel);
                    // Moving forward by the lap length makes the next frame's first bar start
                    // where this one ends.
                    startbarChartSeconds=startbarChartSeconds+Float.parseFloat(decimalTimeString);
                }

                else {

                    // Without a pause, the lap is placed directly at the current start second and
                    // its window is the unadjusted duration.
                    int forHrMinNoFilter=0,forHrMaxNoFilter=0,forHrAvgCounterNoFilter=0,forHrAvgTotalNoFilter=0;

                    for (int j = startCounterForHrNotFilter; j < listHRNotfilter.size(); j++) {
                        // Same half-open window test as in the paused case, but without the extra
                        // 2.5 seconds.
                        if (listHRNotfilter.get(j).getHrSecondsForXAxis() >= startbarChartSeconds && listHRNotfilter.get(j).getHrSecondsForXAxis() < startbarChartSeconds + Float.parseFloat(decimalTimeString)) {

                        //Min Max HRCal......................
                        if(forHrMinNoFilter==0 && forHrMaxNoFilter==0){
                            forHrMinNoFilter = (int)listHRNotfilter.get(j).getHrValueForYAxis();
                            forHrMaxNoFilter = (int)listHRNotfilter.get(j).getHrValueForYAxis();
                        }
                        if (listHRNotfilter.get(j).getHrValueForYAxis() <forHrMinNoFilter) {
                            forHrMinNoFilter= (int)listHRNotfilter.get(j).getHrValueForYAxis();
                        }
                        if (listHRNotfilter.get(j).getHrValueForYAxis() > forHrMaxNoFilter) {
                            forHrMaxNoFilter= (int)listHRNotfilter.get(j).getHrValueForYAxis();
                        }
                        forHrAvgTotalNoFilter=forHrAvgTotalNoFilter+(int)listHRNotfilter.get(j).getHrValueForYAxis();
                        forHrAvgCounterNoFilter++;
                        //Min Max HRCal......................
                        startCounterForHrNotFilter=j+1;
                    }
                    }
                    int HrAvgNoFilter=Math.round((float)forHrAvgTotalNoFilter/forHrAvgCounterNoFilter);

                    //-------------------------------------------------------------------------------------------------------------
                    int forHrMinForStartCounter=0,forHrMaxForStartCounter=0,forHrAvgCounterForStartCounter=0,forHrAvgTotalForStartCounter=0;
                    for (int j = startCounterForHRWithFilter; j < listHRWithFilter.size(); j++) {
                        if (listHRWithFilter.get(j).getHrSecondsForXAxis() >= startbarChartSeconds && listHRWithFilter.get(j).getHrSecondsForXAxis() < startbarChartSeconds + Float.parseFloat(decimalTimeString)) {
                            //Min Max HRCal......................

                            if(forHrMinForStartCounter==0 && forHrMaxForStartCounter==0){
                                forHrMinForStartCounter = (int)listHRWithFilter.get(j).getHrValueForYAxis();
                                forHrMaxForStartCounter = (int)listHRWithFilter.get(j).getHrValueForYAxis();
                            }
                            if (listHRWithFilter.get(j).getHrValueForYAxis() <forHrMinForStartCounter) {
                                forHrMinForStartCounter= (int)listHRWithFilter.get(j).getHrValueForYAxis();
                            }
                            if (listHRWithFilter.get(j).getHrValueForYAxis() > forHrMaxForStartCounter) {
                                forHrMaxForStartCounter= (int)listHRWithFilter.get(j).getHrValueForYAxis();
                            }
                            forHrAvgTotalForStartCounter=forHrAvgTotalForStartCounter+(int)listHRWithFilter.get(j).getHrValueForYAxis();
                            forHrAvgCounterForStartCounter++;
                            //Min Max HRCal......................
                            startCounterForHRWithFilter=j+1;
                        }
                    }

                    // Rounded filtered average; 0 when no filtered sample falls in the lap window.
                    int HrAvgForStartCal=Math.round((float)forHrAvgTotalForStartCounter/forHrAvgCounterForStartCounter);

                    //---------------------------------------------------------------------------------------------------------------

                    LapBarChartModel lapBarChartModel = new LapBarChartModel();
                    lapBarChartModel.setLapBarStartValue(startbarChartSeconds);
                    lapBarChartModel.setLapValue(Float.parseFloat(decimalTimeString));
                    // Set exactly as in the paused case, so later calls treat both kinds of lap
                    // bar the same way.
                    lapBarChartModel.setOFFSET(OFFSET);
                    lapBarChartModel.setBLOCK(BLOCK);
                    lapBarChartModel.setPause(false);
                    lapBarChartModel.setHrAvgWithoutFilter(HrAvgNoFilter);
                    lapBarChartModel.setHrAvgWithFilter(HrAvgForStartCal);
                    lapBarChartModel.setDisplayTime(displayTime);
                    lapValueForBarChartList.add(lapBarChartModel);
                    // Without this step, the next bar would overlap this lap on the x axis and
                    // rescan its time window.
                    startbarChartSeconds=startbarChartSeconds+Float.parseFloat(decimalTimeString);
                }

                //------------------------------------------------------------------------------------------------------
            }


        // Returns the instance's own list, holding every bar from every call so far, not a copy.
        return lapValueForBarChartList;
    }

    /**
     * Reports a pause when OFFSET differs, ignoring case, from the last bar's OFFSET, or from the
     * first frame's OFFSET while no bar exists. An empty firstofset therefore turns any nonempty
     * OFFSET into a pause.
     */
    public boolean isPauseDetect(String OFFSET) {
        boolean pauseStatue;
        if(lapValueForBarChartList.size()>0){
            // Depends on the last bar being a lap bar, since only lap bars have OFFSET set.
            if (lapValueForBarChartList.get((lapValueForBarChartList.size()-1)).getOFFSET().equalsIgnoreCase(OFFSET)) {
                pauseStatue = false;
            } else {
                pauseStatue = true;
            }
        }else{
            if (firstofset.equalsIgnoreCase(OFFSET)) {
                pauseStatue = false;
            } else {
                pauseStatue = true;
            }
        }
        return pauseStatue;
    }

    /**
     * Builds the value digit by digit as 16*val + d: "1E" gives 1*16 + 14 = 30, and an empty
     * string gives 0.
     */
    public int hex2Decimal(String s) {
        String digits = "0123456789ABCDEF";
        // Upper-casing lets lowercase hex letters match the digit table.
        s = s.toUpperCase();
        int val = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A character outside 0-9 and A-F gives index -1, which is folded in as if it were a
            // digit worth -1.
            int d = digits.indexOf(c);
            // Int arithmetic wraps for eight-digit words above 7FFFFFFF, which then come out
            // negative.
            val = 16 * val + d;
        }
        return val;
    }
}
