// Stand-in for Highcharts Android (com.highsoft.highcharts, 6.x layout), which no registry here
// serves: only the members this app calls. All options of one chart.
package com.highsoft.highcharts.Common.HIChartsClasses;

import java.util.ArrayList;

/**
 * Unlike Highcharts, this stub only holds the options, and only series and title can be read back;
 * nothing turns them into a chart.
 */
public class HIOptions {

    private HIBoost boost;
    private HIChart chart;
    private HICredits credits;
    private HILegend legend;
    private HIPlotOptions plotOptions;
    private ArrayList<HISeries> series;
    private HITitle title;
    private HITooltip tooltip;
    private ArrayList<HIXAxis> xAxis;
    private ArrayList<HIYAxis> yAxis;

    public void setBoost(HIBoost boost) {
        this.boost = boost;
    }

    public void setChart(HIChart chart) {
        this.chart = chart;
    }

    public void setCredits(HICredits credits) {
        this.credits = credits;
    }

    public void setLegend(HILegend legend) {
        this.legend = legend;
    }

    public void setPlotOptions(HIPlotOptions plotOptions) {
        this.plotOptions = plotOptions;
    }

    public void setSeries(ArrayList<HISeries> series) {
        this.series = series;
    }

    public ArrayList<HISeries> getSeries() {
        return series;
    }

    public void setTitle(HITitle title) {
        this.title = title;
    }

    public HITitle getTitle() {
        return title;
    }

    public void setTooltip(HITooltip tooltip) {
        this.tooltip = tooltip;
    }

    public void setXAxis(ArrayList<HIXAxis> xAxis) {
        this.xAxis = xAxis;
    }

    public void setYAxis(ArrayList<HIYAxis> yAxis) {
        this.yAxis = yAxis;
    }
}
