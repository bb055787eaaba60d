/*
 * Holds the table name that route storage code queries.
 */
package com.quanolia.speedometerz1.database.constants;

public class Tables {
    public static final String ROUTES = "routes";
}
