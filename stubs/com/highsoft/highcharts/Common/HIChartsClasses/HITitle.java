// Stand-in for Highcharts Android (com.highsoft.highcharts, 6.x layout), which no registry here
// serves: only the members this app calls. A chart or axis title.
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HITitle {

    private HICSSObject style;
    private String text;

    public void setStyle(HICSSObject style) {
        this.style = style;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
