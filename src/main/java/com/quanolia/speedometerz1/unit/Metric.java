/*
 * Two measurement systems, each carrying the display label returned by getName.
 */
package com.quanolia.speedometerz1.unit;

public enum Metric {
    METRIC("Metric"),
    IMPERIAL("Imperial");

    private String name;

    private Metric(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
