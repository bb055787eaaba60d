/*
 * Column names for stored routes. Route writes every one of them into ContentValues, and reads all
 * but route_points back from a cursor.
 */
package com.quanolia.speedometerz1.database.constants;

public class RouteColumns {
    public static final String ID           = "id";
    public static final String NAME         = "name";
    public static final String START_TIME   = "start_time";
    public static final String END_TIME     = "end_time";
    public static final String DISTANCE     = "distance";
    public static final String MAX_SPEED    = "max_speed";
    public static final String ROUTE_POINTS = "route_points";
}
