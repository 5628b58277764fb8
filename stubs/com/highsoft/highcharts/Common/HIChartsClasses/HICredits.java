// Stand-in for Highcharts Android (com.highsoft.highcharts, 6.x layout), which no registry here
// serves: only the members this app calls. The credits label.
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HICredits {

    private Boolean enabled;

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
