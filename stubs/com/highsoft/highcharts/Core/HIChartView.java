// Stand-in for Highcharts Android (com.highsoft.highcharts, 6.x layout), which no registry here
// serves: only the members this app calls. The view draws nothing; it keeps the options it is given
// (getOptions) so that a test can read the series back.
package com.highsoft.highcharts.Core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.highsoft.highcharts.Common.HIChartsClasses.HIOptions;

import java.util.List;

public class HIChartView extends RelativeLayout {

    /** Additional Highcharts modules to load (e.g. "variwide", "boost"). */
    public List<String> plugins;

    private HIOptions options;

    public HIChartView(Context context) {
        super(context);
    }

    public HIChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOptions(HIOptions options) {
        this.options = options;
    }

    public HIOptions getOptions() {
        return options;
    }

    /** Draws the chart again from the current options; the stand-in has nothing to draw. */
    public void reload() {
    }
}
