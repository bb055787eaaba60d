package com.quanolia.speedometerz1.unit;

/**
 * Stores distance in metres. Each unit's ratio is how many of that unit make one metre.
 */
public class Distance {
    private double value = 0d;

    public Distance() {
    }

    public double getValueWithUnit(Unit unit) {
        return this.value * unit.ratio;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public enum Unit {
        M(1.0, "M"),
        KM(0.001, "KM"),
        FT(3.28084, "FT"),
        MI(0.000621371, "MI");

        private double ratio;
        private String name;

        private Unit(double ratio, String name) {
            this.ratio = ratio;
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
