/*
 * Keeps a temperature in Celsius, converting Fahrenheit input on the way in and converting back on
 * request.
 */
package com.quanolia.speedometerz1.unit;

public class Temperature {
    private double value = 0d;

    public Temperature() {
    }

    public Temperature(double value, Unit unit) {
        setValueWithUnit(value, unit);
    }

    public void setValueWithUnit(double value, Unit unit) {
        switch (unit) {
            case C: {
                this.value = value;
                break;
            }

            // Fahrenheit input is shifted by 32 and scaled by about 5/9. For example, 212 F gives
            // 180 × 0.5556 = 100.008 C.
            case F: {
                this.value = (value - 32) * 0.5556;
            }
        }
    }

    public double getValueWithUnit(Unit unit) {
        // Inverse conversion: 100 C × 1.8 + 32 = 212 F. Any other unit returns the stored Celsius
        // value unchanged.
        if (unit == Unit.F) {
            return this.value * 1.8 + 32;
        }

        return this.value;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public enum Unit {
        C("C"),
        F("F");

        private String name;

        private Unit(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
