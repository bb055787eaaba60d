/*
 * Keeps a speed in metres per second and converts it on the way in and out using each unit's
 * ratio.
 */
package com.quanolia.speedometerz1.unit;

public class Speed {
    private double value = 0d;

    public Speed() {
    }

    public Speed(double value, Unit unit) {
        setValueWithUnit(value, unit);
    }

    /**
     * Divides by the ratio, so 36 KMH stores 36 / 3.6 = 10.
     */
    public void setValueWithUnit(double value, Unit unit) {
        this.value = value / unit.getRatio();
    }

    /**
     * Multiplies by the ratio, so a stored 10 reads as 22.37 MPH or 36 KMH.
     */
    public double getValueWithUnit(Unit unit) {
        return this.value * unit.getRatio();
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * Each ratio is how many of that unit make one metre per second. MS is 1.0, so the raw value
     * and the MS value are the same.
     */
    public enum Unit {
        MS(1.0, "M/S"),
        FTS(3.28084, "FT/S"),
        KMH(3.6, "KM/H"),
        MPH(2.236936, "MP/H");

        private double ratio;
        private String name;

        private Unit(double ratio, String name) {
            this.ratio = ratio;
            this.name = name;
        }

        public double getRatio() {
            return ratio;
        }

        public String getName() {
            return name;
        }
    }
}
