/*
 * Wraps a property map passed in by package code and answers lookups by key; an absent key and a
 * key mapped to null both give null.
 */
package com.highsoft.highcharts.Core;

import java.util.Map;

public final class HIChartContext {
    private Map<String, Object> properties;

    HIChartContext(Map<String, Object> properties) {
        this.properties = properties;
    }

    public Object getProperty(String property) {
        Object result = this.properties.get(property);
        if (result != null) {
            return result;
        }

        return null;
    }

}
