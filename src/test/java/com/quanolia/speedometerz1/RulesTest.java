/*
 * JUnit tests on AppTestBase's running app and DataManager that pin the rules the app's features
 * depend on. They cover unit conversion under the metric choice, duration and coordinate strings,
 * and route points packed into JSON. They also cover insert, update, load and delete of the route
 * table, average speed, and which GPS fixes count. Further tests cover the limit toggle buttons,
 * the five GPS lights and accuracy colour, and the weather icon chosen from the condition id and
 * daylight.
 */
package com.quanolia.speedometerz1;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.model.LatLng;
import com.quanolia.speedometerz1.core.JsonUtils;
import com.quanolia.speedometerz1.core.StringUtils;
import com.quanolia.speedometerz1.data.WeatherData;
import com.quanolia.speedometerz1.database.DatabaseHelper;
import com.quanolia.speedometerz1.database.RouteDataSource;
import com.quanolia.speedometerz1.database.elements.Route;
import com.quanolia.speedometerz1.unit.Distance;
import com.quanolia.speedometerz1.unit.Metric;
import com.quanolia.speedometerz1.unit.Speed;
import com.quanolia.speedometerz1.unit.Temperature;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the jobs rest on: units, formats, the route table, fix quality, limit buttons, lights
 * and weather icons.
 */
public class RulesTest extends AppTestBase {

    @Test
    public void unitsFollowTheMetricChoice() {
        Distance distance = new Distance();
        distance.setValue(1609.344);
        Speed speed = new Speed(36, Speed.Unit.KMH);
        Temperature temperature = new Temperature(212, Temperature.Unit.F);

        // With the default metric choice, 1609.344 m gives 1.609 in the distance unit and stays
        // 1609.344 in the accuracy unit. 36 km/h stays 36, and 212 °F gives 100.008, not exactly
        // 100, so this follows the rounding of the code's conversion factors.
        assertEquals(1.609, distance.getValueWithUnit(dm().getDistanceUnit()), 0.001);
        assertEquals(1609.344, distance.getValueWithUnit(dm().getAccuracyUnit()), 0.001);
        assertEquals(36, speed.getValueWithUnit(dm().getSpeedUnit()), 0.001);
        assertEquals(100.008, temperature.getValueWithUnit(dm().getTemperatureUnit()), 0.001);

        dm().setMetric(Metric.IMPERIAL);
        // Under imperial, 1609.344 m is 1.0 mile and 5280 feet, and 36 km/h is 22.37 mph. 212 °F
        // comes back as 212.01 after conversion.
        assertEquals(1.0, distance.getValueWithUnit(dm().getDistanceUnit()), 0.0001);
        assertEquals(5280, distance.getValueWithUnit(dm().getAccuracyUnit()), 0.01);
        assertEquals(22.37, speed.getValueWithUnit(dm().getSpeedUnit()), 0.01);
        assertEquals(212.01, temperature.getValueWithUnit(dm().getTemperatureUnit()), 0.01);
    }

    @Test
    public void durationsAndCoordinatesArePadded() {
        // 3725999 ms is 3725.999 s, which gives 1 h 2 m 5 s: the fraction is dropped, not rounded.
        // The second case, 100 h, shows that hours grow past two digits.
        assertEquals("01h 02m 05s", StringUtils.getDurationString(3725999));
        assertEquals("100h 00m 00s", StringUtils.getDurationString(360000000L));
        // 52.52 gives 31.2 minutes, so 31' and 0.2 × 60 = 12''. For -33.875, 0.875 × 60 = 52.5
        // gives 52'30'' with the sign kept in front. Degrees are padded to two digits, as in 05.
        assertEquals("05°30'00''", Utilities.doubleToCoordinate(5.5));
        assertEquals("52°31'12''", Utilities.doubleToCoordinate(52.52));
        assertEquals("-33°52'30''", Utilities.doubleToCoordinate(-33.875));
    }

    @Test
    public void routePointsRoundTripThroughJson() throws Exception {
        List<LatLng> points = Arrays.asList(new LatLng(1, 2), new LatLng(3, 4));
        JSONArray array = JsonUtils.toJsonArray(points);
        // Points are packed flat as latitude, longitude pairs.
        assertEquals("[1,2,3,4]", array.toString());
        List<LatLng> back = JsonUtils.toLatLngList(array);
        assertEquals(3, back.get(1).latitude, 0);
        assertEquals(4, back.get(1).longitude, 0);

        // An odd-length array still yields a second point, whose missing longitude is NaN.
        assertTrue(Double.isNaN(JsonUtils.toLatLngList(new JSONArray("[1,2,3]")).get(1).longitude));
    }

    @Test
    public void routeTableInsertsUpdatesRenamesLoadsPointsAndDeletes() {
        RouteDataSource routeDataSource = new RouteDataSource();
        routeDataSource.openDatabase(new DatabaseHelper(app));
        Route route = new Route();
        route.setName("Trip");
        route.getRoutePoints().add(new LatLng(52.52, 13.405));
        long id = routeDataSource.insert(route);
        assertTrue(id > 0);

        route.getDistance().setValue(250);
        assertTrue(routeDataSource.update(route));
        route.setName("Home");
        assertTrue(routeDataSource.updateName(route));

        // Routes read back are marked saved but come without points. Calling loadRoutePoints twice
        // still leaves one point, so loading replaces the list rather than appending to it.
        Route stored = routeDataSource.getAllRoutes().get(0);
        assertEquals("Home", stored.getName());
        assertEquals(250, stored.getDistance().getValue(), 0);
        assertTrue(stored.isSaved());
        assertTrue(stored.getRoutePoints().isEmpty());
        routeDataSource.loadRoutePoints(stored);
        routeDataSource.loadRoutePoints(stored);
        assertEquals(1, stored.getRoutePoints().size());
        assertEquals("Home", routeDataSource.selectById((int) id).getName());

        // Delete reports true only when a row went, and false for an id already gone.
        assertTrue(routeDataSource.delete(id));
        assertFalse(routeDataSource.delete(id));
        assertNull(routeDataSource.selectById((int) id));
        routeDataSource.close();
    }

    @Test
    public void averageSpeedIsDistanceOverWholeSeconds() {
        Route route = new Route();
        route.getDistance().setValue(150);
        route.setStartTime(1000);
        route.setEndTime(61500);
        // 150 m over 60500 ms counts as 60 whole seconds, giving 2.5. At 999 ms there are zero
        // whole seconds, and the result is 0, not a division error.
        assertEquals(2.5, route.getAvgSpeed().getValue(), 0.0001);
        route.setEndTime(1999);
        assertEquals(0, route.getAvgSpeed().getValue(), 0);
        // An end time of 0 makes the current time the end: 150 m over about 10 s is 15, give or
        // take 1.
        route.setEndTime(0);
        route.setStartTime(System.currentTimeMillis() - 10000);
        assertEquals(15, route.getAvgSpeed().getValue(), 1);
    }

    /**
     * Builds a fix with only accuracy, an optional speed of 10 and an optional satellites extra.
     * It hands the fix straight to the activity, without the location manager.
     */
    private void onFix(float accuracy, Integer satellites, boolean hasSpeed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setAccuracy(accuracy);
        if (hasSpeed) {
            location.setSpeed(10);
        }
        if (satellites != null) {
            Bundle extras = new Bundle();
            extras.putInt("satellites", satellites);
            location.setExtras(extras);
        }
        activity.onLocationChanged(location);
    }

    @Test
    public void onlyAccurateFixesWithSevenSatellitesGiveSpeedAndPoints() {
        start();
        tap(R.id.startStopButton);
        // Fixes are counted only while accuracy is below 50 (49.9 passes, 50 fails) and at least 7
        // satellites are reported (6 fails). A missing satellites extra fails and gives -1. A
        // counted fix without speed shows speed 0 but still adds a point. A rejected fix sets
        // speed back to 0. Of the seven fixes, the four that pass are 49.9/7 and the three
        // 9-satellite fixes, including the one without speed.
        onFix(49.9f, 7, true);
        assertEquals(10, dm().getSpeed().getValue(), 0);
        assertEquals(1, dm().getCurrentRoute().getRoutePoints().size());

        onFix(50, 9, true);
        assertEquals(0, dm().getSpeed().getValue(), 0);
        onFix(5, 9, true);
        onFix(5, 6, true);
        assertEquals(0, dm().getSpeed().getValue(), 0);
        onFix(5, 9, true);
        onFix(5, null, true);
        assertEquals(0, dm().getSpeed().getValue(), 0);
        assertEquals(-1, dm().getSatellites());
        onFix(5, 9, false);
        assertEquals(0, dm().getSpeed().getValue(), 0);
        assertEquals(4, dm().getCurrentRoute().getRoutePoints().size());
    }

    @Test
    public void limitButtonsMirrorTheLimit() {
        start();
        // 130 checks the last of the twelve buttons and disables it. 20 checks the first one, and
        // 0 leaves all of them unchecked and enabled.
        dm().setLimit(130);
        ToggleButton last = view(R.id.limit11ToggleButton);
        assertTrue(last.isChecked());
        assertFalse(last.isEnabled());
        dm().setLimit(20);
        assertTrue(((ToggleButton) view(R.id.limit0ToggleButton)).isChecked());
        assertFalse(last.isChecked());
        dm().setLimit(0);
        for (int i = 0; i <= 11; i++) {
            ToggleButton button = view(app.getResources().getIdentifier("limit" + i + "ToggleButton", "id", app.getPackageName()));
            assertFalse(button.isChecked());
            assertTrue(button.isEnabled());
        }
    }

    private int[] lights() {
        int[] lights = new int[5];
        for (int i = 0; i < 5; i++) {
            ImageView light = view(app.getResources().getIdentifier("gpsLight" + i + "ImageView", "id", app.getPackageName()));
            // Reads the drawable resource each light was created from, via Robolectric's shadow.
            lights[i] = shadowOf(light.getDrawable()).getCreatedFromResId();
        }
        return lights;
    }

    @Test
    public void lightsShowSatellitesAndAccuracyColourShowsQuality() {
        start();
        int on = R.drawable.gps_on_light, bad = R.drawable.gps_on_bad, off = R.drawable.gps_off_light;
        TextView accuracy = view(R.id.accuracyTextView);
        int accurate = app.getResources().getColor(R.color.accurateColor);
        int inaccurate = app.getResources().getColor(R.color.inaccurateColor);

        // Here 5, 11 lights all five green with the accurate colour. Then 51, 9 lights four, turns
        // the fifth off and switches to the inaccurate colour. Then 5, 6 gives three bad lights,
        // dashes for the accuracy and the inaccurate colour.
        fix(52.52, 13.405, 10, 5, 11);
        assertEquals(Arrays.toString(new int[]{on, on, on, on, on}), Arrays.toString(lights()));
        assertEquals(accurate, accuracy.getCurrentTextColor());
        fix(52.52, 13.405, 10, 51, 9);
        assertEquals(Arrays.toString(new int[]{on, on, on, on, off}), Arrays.toString(lights()));
        assertEquals(inaccurate, accuracy.getCurrentTextColor());
        fix(52.52, 13.405, 10, 5, 6);
        assertEquals(Arrays.toString(new int[]{bad, bad, bad, off, off}), Arrays.toString(lights()));
        assertEquals("+/- -- M", accuracy.getText().toString());
        assertEquals(inaccurate, accuracy.getCurrentTextColor());
    }

    @Test
    public void weatherIconFollowsTheConditionAndDaylight() {
        start();
        WeatherData weatherData = dm().getWeatherData();
        // Each condition id maps to one icon. With sunrise and sunset unset, a clear sky (800)
        // shows the moon.
        int[][] cases = {{200, R.drawable.weather_thunderstorm}, {500, R.drawable.weather_rain},
                {600, R.drawable.weather_snow}, {701, R.drawable.weather_mist}, {800, R.drawable.weather_moon},
                {801, R.drawable.weather_clouds}, {-1, R.drawable.weather_na}};
        for (int[] c : cases) {
            weatherData.setId(c[0]);
            // Each change to the data is followed by a Weather notification so the image view is
            // redrawn from it.
            dm().notifyOnDataUpdate(DataManager.DataUpdateType.Weather);
            assertEquals(c[1], shadowOf(((ImageView) view(R.id.weatherImageView)).getDrawable()).getCreatedFromResId());
        }
        weatherData.setId(800);
        // Sunrise a second ago and sunset a minute ahead put now in daytime, so 800 gives the sun.
        weatherData.setSunrise(System.currentTimeMillis() - 1000);
        weatherData.setSunset(System.currentTimeMillis() + 60000);
        dm().notifyOnDataUpdate(DataManager.DataUpdateType.Weather);
        assertEquals(R.drawable.weather_sun, shadowOf(((ImageView) view(R.id.weatherImageView)).getDrawable()).getCreatedFromResId());
    }
}
