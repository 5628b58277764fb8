// Stand-in for Highcharts Android (com.highsoft.highcharts, 6.x layout), which no registry here
// serves: only the members this app calls. A Y axis.
package com.highsoft.highcharts.Common.HIChartsClasses;

import com.highsoft.highcharts.Common.HIColor;

/**
 * Each value set is only kept in a private field with no getter or params export, unlike the
 * library class, so nothing reaches a chart.
 */
public class HIYAxis {

    private HIColor gridLineColor;
    private Number gridLineWidth;
    private HILabels labels;
    private Number max;
    private Number min;
    private Boolean opposite;
    private Boolean startOnTick;
    private HITitle title;
    private String type;

    public void setGridLineColor(HIColor gridLineColor) {
        this.gridLineColor = gridLineColor;
    }

    public void setGridLineWidth(Number gridLineWidth) {
        this.gridLineWidth = gridLineWidth;
    }

    public void setLabels(HILabels labels) {
        this.labels = labels;
    }

    public void setMax(Number max) {
        this.max = max;
    }

    public void setMin(Number min) {
        this.min = min;
    }

    public void setOpposite(Boolean opposite) {
        this.opposite = opposite;
    }

    public void setStartOnTick(Boolean startOnTick) {
        this.startOnTick = startOnTick;
    }

    public void setTitle(HITitle title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
