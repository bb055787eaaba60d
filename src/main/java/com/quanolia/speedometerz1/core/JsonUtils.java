/*
 * Converts a list of map coordinates to a flat JSON array and back, so route points can be stored
 * as text.
 */
package com.quanolia.speedometerz1.core;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class JsonUtils {

    /**
     * Writes each point as two entries, latitude then longitude, so n points give 2n entries.
     */
    public static JSONArray toJsonArray(List<LatLng> points) {
        JSONArray routePointsArray = new JSONArray();
        try {
            for (LatLng point : points) {
                routePointsArray.put(point.latitude);
                routePointsArray.put(point.longitude);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return routePointsArray;
    }

    public static List<LatLng> toLatLngList(JSONArray jsonArray) {
        List<LatLng> latLngList = new ArrayList<>();
        // Steps two entries at a time, so the array must alternate latitude and longitude as
        // toJsonArray writes it.
        for (int i = 0; i < jsonArray.length(); i += 2) {
            double lat = jsonArray.optDouble(i);
            double lon = jsonArray.optDouble(i + 1);
            LatLng point = new LatLng(lat, lon);

            latLngList.add(point);
        }
        return latLngList;
    }
}
