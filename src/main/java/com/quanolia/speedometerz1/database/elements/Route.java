/*
 * A recorded trip that moves between memory and database rows. toContentValues flattens it into
 * one row, with the point list turned into JSON text. fromCursor fills the scalar fields from a
 * row and marks the route saved. Duration and average speed are derived from the start and end
 * times and the accumulated distance. An end time of zero means the route is still being recorded.
 */
package com.quanolia.speedometerz1.database.elements;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;
import com.quanolia.speedometerz1.core.JsonUtils;
import com.quanolia.speedometerz1.database.constants.RouteColumns;
import com.quanolia.speedometerz1.unit.Distance;
import com.quanolia.speedometerz1.unit.Speed;

import java.util.ArrayList;
import java.util.List;

public class Route {
    private long id;
    private String name;
    private long startTime;
    private long endTime;
    private final Distance distance = new Distance();
    private final List<LatLng> routePoints = new ArrayList<>();
    private final Speed maxSpeed = new Speed();

    private boolean saved;

    public Route() {
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        // A zero id is left out of the row, so the database can assign one on insert; a nonzero id
        // is written so the row keeps its key.
        if (id != 0) {
            values.put(RouteColumns.ID, id);
        }

        values.put(RouteColumns.NAME, name);
        values.put(RouteColumns.START_TIME, startTime);
        values.put(RouteColumns.END_TIME, endTime);
        values.put(RouteColumns.DISTANCE, distance.getValue());
        // The whole point list is stored as a single JSON array string in one column.
        values.put(RouteColumns.ROUTE_POINTS, JsonUtils.toJsonArray(routePoints).toString());
        values.put(RouteColumns.MAX_SPEED, maxSpeed.getValue());

        return values;
    }

    /**
     * Points are not read here, so routePoints stays as it was; LibraryView loads them separately
     * through RouteDataSource.loadRoutePoints before opening a route.
     */
    public void fromCursor(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex(RouteColumns.ID));
        name = cursor.getString(cursor.getColumnIndex(RouteColumns.NAME));
        startTime = cursor.getLong(cursor.getColumnIndex(RouteColumns.START_TIME));
        endTime = cursor.getLong(cursor.getColumnIndex(RouteColumns.END_TIME));
        distance.setValue(cursor.getDouble(cursor.getColumnIndex(RouteColumns.DISTANCE)));
        maxSpeed.setValue(cursor.getDouble(cursor.getColumnIndex(RouteColumns.MAX_SPEED)));

        saved = true;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        // While recording, the end time is still zero, so elapsed time runs up to the current
        // clock.
        if (endTime == 0) {
            return System.currentTimeMillis() - startTime;
        }

        return endTime - startTime;
    }

    public Speed getAvgSpeed() {
        long duration = this.getDuration();
        // Integer division drops partial seconds. For example, 299999 ms becomes 299 s, and a
        // distance of 1500 then gives 1500 / 299 ≈ 5.02 in MS.
        duration /= 1000;

        // Durations under one second truncate to zero; dividing by them would give an infinite or
        // NaN speed, so zero is returned instead.
        if (duration == 0) {
            return new Speed(0, Speed.Unit.MS);
        }

        return new Speed(distance.getValue() / duration, Speed.Unit.MS);
    }

    public Distance getDistance() {
        return distance;
    }

    public List<LatLng> getRoutePoints() {
        return routePoints;
    }

    public Speed getMaxSpeed() {
        return maxSpeed;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }
}
