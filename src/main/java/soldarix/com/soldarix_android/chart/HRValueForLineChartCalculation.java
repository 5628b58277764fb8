/*
 * Turns a hex-encoded heart-rate frame into chart points, stopping at a 0D 0A terminator. Each
 * nonzero byte becomes a point: its value is the Y axis, and its X is the running total of
 * 60/value, which is how many seconds one beat lasts at that rate. The list and the running time
 * are instance fields, so repeated calls on one object append to the same series and continue its
 * time axis.
 */
package soldarix.com.soldarix_android.chart;

import soldarix.com.soldarix_android.model.HRLineChartModel;

import java.util.ArrayList;

public class HRValueForLineChartCalculation {

    /**
     * The method returns this same list object rather than a copy, so callers share it and it
     * grows with every call.
     */
    ArrayList<HRLineChartModel> hrValueForLineChartList = new ArrayList<>();
    float hrSecondsForXAxis = 0f;

    public ArrayList<HRLineChartModel> getHrValueForLineChart(
            String frame) {

        // Split frame into two-character hex bytes
        ArrayList<String> listFrame = new ArrayList<>();
        for (int i = 0; i < frame.length(); i++) {
            if (i % 2 == 0) {
                listFrame.add(frame.substring(i, i + 2));
            }
        }
        String[] frameData = new String[listFrame.size()];
        frameData = listFrame.toArray(frameData);
        // Get output values
        for (int i = 0; i < frameData.length; i++) {
            // Stop processing data if end of frame
            // Frame ends with 'HEX 0D 0A'
            if ((frameData[i].equalsIgnoreCase("0D")) && i + 1 < frameData.length && (frameData[i + 1].equalsIgnoreCase("0A"))) {
                break;
            }

            // Zero bytes make no point, and skipping them also keeps the division below from
            // dividing by zero.
            if(hex2Decimal(frameData[i]) != 0) {

                HRLineChartModel hrLineChartModel = new HRLineChartModel();
                hrLineChartModel.setHrValueForYAxis(hex2Decimal(frameData[i]));
                //Calculate seconds for X Axis => seconds per beat
                hrSecondsForXAxis += (float) 60 / hex2Decimal(frameData[i]);
                // For byte 3C (60 bpm) the time advances by 1.0 s; for 78 (120 bpm) it advances by
                // 0.5 s.
                hrLineChartModel.setHrSecondsForXAxis(hrSecondsForXAxis);
                //Add value to ArrayList
                hrValueForLineChartList.add(hrLineChartModel);
            }

        }

        return hrValueForLineChartList;
    }

    public int hex2Decimal(String s) {

        String digits = "0123456789ABCDEF";
        s = s.toUpperCase();
        int val = 0;

        for(int i = 0;i<s.length();i++) {

            char c = s.charAt(i);
            int d = digits.indexOf(c);

            // Each step shifts the value one hex digit left; for 3C, val goes 0, then 3, then
            // 3*16+12=60.
            val = 16 * val + d;

        }

        return val;
    }

}
