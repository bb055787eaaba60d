/*
 * Turns a millisecond duration into text of the form "HHh MMm SSs".
 */
package com.quanolia.speedometerz1.core;

public class StringUtils {
    public static String getDurationString(long duration) {
        StringBuilder stringBuilder = new StringBuilder();

        // For 3725000 ms this gives 3725 s, then 1 hour, 2 minutes and 5 seconds, which prints as
        // "01h 02m 05s".
        long diffInSeconds = duration / 1000;
        long hours = diffInSeconds / 3600;
        long minutes = (diffInSeconds / 60) % 60;
        long seconds = diffInSeconds % 60;

        // Hours are not capped at 24; values of 100 or more print with all their digits and no
        // leading zero.
        if (hours < 10) {
            stringBuilder.append("0");
        }
        stringBuilder.append(hours);
        stringBuilder.append("h ");

        if (minutes < 10) {
            stringBuilder.append("0");
        }
        stringBuilder.append(minutes);
        stringBuilder.append("m ");

        if (seconds < 10) {
            stringBuilder.append("0");
        }
        stringBuilder.append(seconds);
        stringBuilder.append("s");

        return stringBuilder.toString();
    }
}
