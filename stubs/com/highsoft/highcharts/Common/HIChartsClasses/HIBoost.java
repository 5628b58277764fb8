// Stand-in for Highcharts Android (com.highsoft.highcharts, 6.x layout), which no registry here
// serves: only the members this app calls. Options of the boost module.
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HIBoost {

    private Boolean useGPUTranslations;

    public void setUseGPUTranslations(Boolean useGPUTranslations) {
        this.useGPUTranslations = useGPUTranslations;
    }
}
