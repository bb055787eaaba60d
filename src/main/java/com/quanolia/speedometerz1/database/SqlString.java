package com.quanolia.speedometerz1.database;

/**
 * Values written as SQL literals.
 */
public class SqlString {

    public static String Int(long value) {
        return Long.toString(value);
    }
}
