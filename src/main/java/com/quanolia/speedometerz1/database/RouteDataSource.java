package com.quanolia.speedometerz1.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quanolia.speedometerz1.core.JsonUtils;
import com.quanolia.speedometerz1.database.elements.Route;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Wraps the routes table. openDatabase must run before any other method, otherwise database is
 * still null.
 */
public class RouteDataSource {
    private SQLiteDatabase database;

    public void openDatabase(DatabaseHelper dbHelper) {
        database = dbHelper.getWritableDatabase();
    }

    public long insert(Route route) {
        long id = database.insert("routes", null, route.toContentValues());
        // insert returns -1 when the row could not be written, and that value is also stored as
        // the route's id.
        route.setId(id);
        return id;
    }

    public boolean update(Route route) {
        int affectedRow = database.update("routes", route.toContentValues(), "id" + "=" + route.getId(), null);
        // True when at least one row had the route's id.
        return affectedRow != 0;
    }

    public boolean delete(long id) {
        int affectedRow = database.delete("routes", "id" + "=" + SqlString.Int(id), null);
        return affectedRow != 0;
    }

    public Route selectById(int id) {
        String query = "SELECT * FROM " + "routes" + " WHERE " + "id" + "=" + SqlString.Int(id);

        Cursor cr = database.rawQuery(query, null);
        Route route = null;
        if (cr != null) {
            // Only the first row is read. On an empty cursor isAfterLast is already true, so null
            // is returned when no row matches.
            cr.moveToFirst();
            while (!cr.isAfterLast()) {
                route = new Route();
                route.fromCursor(cr);
                break;
            }
            cr.close();
        }

        return route;
    }

    public void close() {
        database.close();
    }

    public List<Route> getAllRoutes() {
        List<Route> routes = new ArrayList<>();

        // route_points is left out of this listing, so points have to be loaded per route through
        // loadRoutePoints.
        String query = String.format("SELECT %s, %s, %s, %s, %s, %s from %s",
                "id",
                "distance",
                "end_time",
                "max_speed",
                "name",
                "start_time",
                "routes");

        Cursor cr = database.rawQuery(query, null);
        if (cr != null) {
            cr.moveToFirst();
            while (!cr.isAfterLast()) {
                Route route = new Route();
                route.fromCursor(cr);
                routes.add(route);
                cr.moveToNext();
            }

            cr.close();
        }

        return routes;
    }

    public void loadRoutePoints(Route route) {
        // Skips routes with id 0 and routes that already hold points, so points are never appended
        // twice.
        if (route.getId() != 0 && route.getRoutePoints().size() <= 0) {

            String query = String.format("SELECT %s from %s where id = %s",
                    "route_points",
                    "routes",
                    route.getId());

            Cursor c = database.rawQuery(query, null);
            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String routePointsStr = c.getString(c.getColumnIndex("route_points"));
                    JSONArray routePointsArray = null;
                    try {
                        // If the JSON cannot be parsed, the error is printed and the route keeps
                        // an empty point list.
                        routePointsArray = new JSONArray(routePointsStr);
                        route.getRoutePoints().addAll(JsonUtils.toLatLngList(routePointsArray));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                c.close();
            }
        }
    }

    /**
     * Writes only the name column and leaves the other columns as they are.
     */
    public boolean updateName(Route route) {
        ContentValues values = new ContentValues();
        values.put("name", route.getName());
        int affectedRow = database.update("routes", values, "id"
                + "=" + route.getId(), null);
        return affectedRow != 0;
    }
}
