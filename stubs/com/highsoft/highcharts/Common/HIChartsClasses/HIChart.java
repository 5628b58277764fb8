// Stand-in for Highcharts Android (com.highsoft.highcharts, 6.x layout), which no registry here
// serves: only the members this app calls. General chart options.
package com.highsoft.highcharts.Common.HIChartsClasses;

import com.highsoft.highcharts.Common.HIColor;

public class HIChart {

    private HIColor backgroundColor;
    private Boolean panning;
    private String zoomType;

    public void setBackgroundColor(HIColor backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setPanning(Boolean panning) {
        this.panning = panning;
    }

    public void setZoomType(String zoomType) {
        this.zoomType = zoomType;
    }
}
