/*
 * Formats decimal degrees as D°M'S'' text. Each field is truncated, not rounded, and padded to at
 * least two digits.
 */
package com.quanolia.speedometerz1;

public class Utilities {

	public static String doubleToCoordinate(double coordinate){
		StringBuilder stringBuilder = new StringBuilder();

		// A southern or western coordinate keeps its sign once, in front of the degrees.
		if (coordinate < 0) {
			stringBuilder.append("-");
		}

		// 48.8584 gives 48 degrees, 51.504 minutes, hence 51, and 30.24 seconds, hence 30:
		// "48°51'30''".
		double degrees_value = Math.abs(coordinate);
		int degrees = (int)degrees_value;
		double minutes_value = (degrees_value % 1)*60;
		int minutes = (int)minutes_value;
		int seconds = (int)((minutes_value % 1)*60);

		if (degrees < 10) {
			stringBuilder.append("0");
		}
		stringBuilder.append(degrees);
		stringBuilder.append("°");

		if (minutes < 10) {
			stringBuilder.append("0");
		}
		stringBuilder.append(minutes);
		stringBuilder.append("'");

		if (seconds < 10) {
			stringBuilder.append("0");
		}
		stringBuilder.append(seconds);
		stringBuilder.append("''");

		return stringBuilder.toString();
	}

}
