/*
 * Reads and writes Route rows in the routes table. openDatabase must be called first, because
 * every other method uses the database it stores. Routes are turned into ContentValues and read
 * back from cursors by Route itself. getAllRoutes leaves out the point data, which loadRoutePoints
 * adds later for one route when needed.
 */
package com.quanolia.speedometerz1.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quanolia.speedometerz1.core.JsonUtils;
import com.quanolia.speedometerz1.database.constants.RouteColumns;
import com.quanolia.speedometerz1.database.constants.Tables;
import com.quanolia.speedometerz1.database.elements.Route;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RouteDataSource {
    private SQLiteDatabase database;

    public void openDatabase(DatabaseHelper dbHelper) {
        database = dbHelper.getWritableDatabase();
    }

    public long insert(Route route) {
        // SQLiteDatabase.insert returns -1 on failure, and that value is still copied into the
        // route's id.
        long id = database.insert(Tables.ROUTES, null, route.toContentValues());
        route.setId(id);
        return id;
    }

    public boolean update(Route route) {
        // Updates by id; true means at least one row changed, false means no row had that id.
        int affectedRow = database.update(Tables.ROUTES, route.toContentValues(), RouteColumns.ID + "=" + route.getId(), null);
        return affectedRow != 0;
    }

    public boolean delete(long id) {
        int affectedRow = database.delete(Tables.ROUTES, RouteColumns.ID + "=" + SqlString.Int(id), null);
        return affectedRow != 0;
    }

    public Route selectById(int id) {
        String query = "SELECT * FROM " + Tables.ROUTES + " WHERE " + RouteColumns.ID + "=" + SqlString.Int(id);

        Cursor cr = database.rawQuery(query, null);
        Route route = null;
        if (cr != null) {
            cr.moveToFirst();
            // Reads only the first row; the loop ends on its break, and an empty result leaves
            // route null.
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

    /**
     * Leaves route_points out of the query, so lists stay light and each route's point list is
     * empty until loadRoutePoints fills it.
     */
    public List<Route> getAllRoutes() {
        List<Route> routes = new ArrayList<>();

        String query = String.format("SELECT %s, %s, %s, %s, %s, %s from %s",
                RouteColumns.ID,
                RouteColumns.DISTANCE,
                RouteColumns.END_TIME,
                RouteColumns.MAX_SPEED,
                RouteColumns.NAME,
                RouteColumns.START_TIME,
                Tables.ROUTES);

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
        // Skips unsaved routes (id 0) and routes that already have points, so calling it again
        // does not add the points twice.
        if (route.getId() != 0 && route.getRoutePoints().size() <= 0) {

            String query = String.format("SELECT %s from %s where id = %s",
                    RouteColumns.ROUTE_POINTS,
                    Tables.ROUTES,
                    route.getId());

            Cursor c = database.rawQuery(query, null);
            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String routePointsStr = c.getString(c.getColumnIndex(RouteColumns.ROUTE_POINTS));
                    JSONArray routePointsArray = null;
                    try {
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
     * Writes only the name column, leaving times, distance and points as they are.
     */
    public boolean updateName(Route route) {
        ContentValues values = new ContentValues();
        values.put(RouteColumns.NAME, route.getName());
        int affectedRow = database.update(Tables.ROUTES, values, RouteColumns.ID
                + "=" + route.getId(), null);
        return affectedRow != 0;
    }
}
