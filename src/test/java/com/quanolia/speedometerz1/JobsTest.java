/*
 * End-to-end tests, each following one feature from a tap or a GPS fix to what shows on screen, in
 * notifications, in the database or in UserDefaults. Tabs are checked through the parallel TABS
 * and VIEWS arrays. Routes are written straight to the database before start. The weather test
 * serves responses from a local HTTP server whose address goes into UserDefaults. Several tests
 * destroy and restart the activity to check what survives, and reflection reaches the private
 * listener list and the ad timer.
 */
package com.quanolia.speedometerz1;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.quanolia.speedometerz1.database.DatabaseHelper;
import com.quanolia.speedometerz1.database.RouteDataSource;
import com.quanolia.speedometerz1.database.elements.Route;
import com.quanolia.speedometerz1.unit.Metric;
import com.quanolia.speedometerz1.view.MyMapView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test per job of the app, driven as a user meets it.
 */
public class JobsTest extends AppTestBase {

    /**
     * TABS[i] is the button that shows VIEWS[i]; assertTab indexes both, so the two arrays must
     * keep the same order.
     */
    private static final int[] TABS = {R.id.mapButton, R.id.hudButton, R.id.infoButton, R.id.compassButton,
            R.id.limitButton, R.id.weatherButton, R.id.libraryButton};
    private static final int[] VIEWS = {R.id.myMapView, R.id.hudView, R.id.infoView, R.id.compassView,
            R.id.limitView, R.id.weatherView, R.id.libraryView};

    /**
     * Exactly the chosen tab's toggle is checked and its view visible; every other view must be
     * INVISIBLE, not GONE.
     */
    private void assertTab(int index) {
        for (int i = 0; i < TABS.length; i++) {
            assertEquals(i == index, ((ToggleButton) view(TABS[i])).isChecked());
            assertEquals(i == index ? View.VISIBLE : View.INVISIBLE, view(VIEWS[i]).getVisibility());
        }
        // The top bar and digital dashboard are GONE only on the HUD (index 1) and library (index
        // 6) tabs.
        int bars = index == 1 || index == 6 ? View.GONE : View.VISIBLE;
        assertEquals(bars, view(R.id.topBar).getVisibility());
        assertEquals(bars, view(R.id.digitalDashboard).getVisibility());
    }

    private GoogleMap map(MapView mapView) {
        // The array lets the lambda store the map, so this returns null unless the callback runs
        // before getMapAsync returns.
        final GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(googleMap -> map[0] = googleMap);
        return map[0];
    }

    /**
     * Writes the route straight to the database, bypassing DataManager. Call it before start() so
     * the route is stored when the app loads its list.
     */
    private void saveRoute(double metres, long millis) {
        Route route = new Route();
        route.setName("Trip");
        // Starting at 1000 and ending millis later makes the duration millis; for example, 3725000
        // ms is 1 h 2 min 5 s.
        route.setStartTime(1000);
        route.setEndTime(1000 + millis);
        route.getDistance().setValue(metres);
        route.getRoutePoints().add(new LatLng(52.52, 13.405));
        route.getRoutePoints().add(new LatLng(52.53, 13.41));
        RouteDataSource routeDataSource = new RouteDataSource();
        routeDataSource.openDatabase(new DatabaseHelper(app));
        routeDataSource.insert(route);
        routeDataSource.close();
    }

    private ListView openLibraryWithOneRoute() {
        // 12345 m over 3725000 ms gives the figures the library tests expect: 12.3 km, 01h 02m 05s
        // and 11.9 km/h.
        saveRoute(12345, 3725000);
        start();
        tap(R.id.libraryButton);
        return view(R.id.libraryListView);
    }

    /**
     * Reads the database directly, so assertions check what was persisted, not the in-memory list.
     */
    private List<Route> storedRoutes() {
        RouteDataSource routeDataSource = new RouteDataSource();
        routeDataSource.openDatabase(new DatabaseHelper(app));
        List<Route> routes = routeDataSource.getAllRoutes();
        routeDataSource.close();
        return routes;
    }

    @Test
    public void startOpensMapTabAndAsksToEnableLocationWhileGpsIsOff() {
        // GPS is turned off before start, so the enable prompt appears at launch.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();
        assertTab(0);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location is off.\nDo you want to enable?", shadowOf(dialog).getMessage().toString());
        // Yes on the prompt must start the system location settings activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        controller.pause().stop().destroy();
        // The restart reports Play services missing, and the app must still open on the map tab.
        GooglePlayServicesUtil.status = ConnectionResult.SERVICE_MISSING;
        start();
        assertTab(0);
    }

    @Test
    public void tabsShowOneViewAndTheTabIsRestored() {
        start();
        tap(R.id.hudButton);
        assertTab(1);
        tap(R.id.libraryButton);
        assertTab(6);
        tap(R.id.infoButton);
        assertTab(2);

        // The last tab chosen, Info, must come back after the activity is destroyed and rebuilt.
        controller.pause().stop().destroy();
        start();
        assertTab(2);
    }

    @Test
    public void liveSpeedReachesDashboardAndHud() {
        start();
        // 10 m/s × 3.6 = 36 km/h, shown zero-padded as 036.0; 5 m accuracy shows as +/- 5 M.
        fix(52.52, 13.405, 10, 5, 9);
        assertEquals("036.0", text(R.id.digitalDashboard, R.id.speedTextView));
        assertEquals("KM/H", text(R.id.digitalDashboard, R.id.unitTextView));
        assertEquals("+/- 5 M", text(R.id.accuracyTextView));
        assertEquals("036.0", text(R.id.hudView, R.id.speedTextView));

        // The same speed with 50 m accuracy makes the dashboard read 000.0.
        fix(52.52, 13.405, 10, 50, 9);
        assertEquals("000.0", text(R.id.digitalDashboard, R.id.speedTextView));

        // Disabling the provider must blank both speed readouts to ---.-.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertEquals("---.-", text(R.id.digitalDashboard, R.id.speedTextView));
        assertEquals("---.-", text(R.id.hudView, R.id.speedTextView));
    }

    @Test
    public void unitButtonSwitchesEveryScreenAndIsSaved() {
        // 16093.4 m × 0.000621371 ≈ 10.0, so after the switch this route lists as 0010.0 MI.
        saveRoute(16093.4, 60000);
        // The stored 100 must read 212.0 with F after the switch (100 × 9/5 + 32).
        UserDefaults.putFloat(app, "temperature", 100);
        start();
        fix(52.52, 13.405, 10, 5, 9);

        tap(R.id.kmhButton);
        assertEquals("Imperial", text(R.id.kmhButton));
        assertEquals(Metric.IMPERIAL.name(), UserDefaults.getString(app, "metric", null));
        // 10 m/s is 22.37 mph, shown as 022.4; 5 m accuracy is 16.4 ft, shown as 16.
        assertEquals("022.4", text(R.id.digitalDashboard, R.id.speedTextView));
        assertEquals("MP/H", text(R.id.digitalDashboard, R.id.unitTextView));
        assertEquals("+/- 16 FT", text(R.id.accuracyTextView));
        assertEquals("0.0 MI", text(R.id.infoView, R.id.distanceTextView));
        assertEquals("212.0°", text(R.id.temperatureTextView));
        assertEquals("F", text(R.id.temperatureUnitTextView));

        tap(R.id.libraryButton);
        ListView list = view(R.id.libraryListView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("0010.0 MI", text(row, R.id.libraryItemDistanceTextView));
    }

    @Test
    public void trackingRecordsAGoodFixRouteOnTheMap() {
        start();
        tap(R.id.startStopButton);
        Route route = dm().getCurrentRoute();
        assertTrue(dm().isTracking());
        assertEquals("STOP", text(R.id.startStopButton));
        // The default name is the start time as two-digit day, three-letter month, four-digit year
        // and hh:mm.
        assertTrue(route.getName().matches("\\d\\d-\\w{3}-\\d{4} \\d\\d:\\d\\d"));
        assertEquals("Tracking is Enabled", notification(MainActivity.TRACK_ID));

        // The first two fixes are 0.01° of latitude apart, about 1112 m. The third has 60 m
        // accuracy and must add no point, no distance and no max speed, so max stays 20 m/s.
        fix(52.52, 13.405, 10, 5, 9);
        fix(52.53, 13.405, 20, 5, 9);
        fix(52.54, 13.405, 30, 60, 9);
        assertEquals(2, route.getRoutePoints().size());
        assertEquals(1112, route.getDistance().getValue(), 5);
        assertEquals(20, route.getMaxSpeed().getValue(), 0.001);
        GoogleMap map = map(((MyMapView) view(R.id.myMapView)).getMapView());
        assertEquals(route.getRoutePoints().size(), map.getPolylines().get(0).getPoints().size());
        // The camera must be within 0.006° of 52.525, the middle of the two recorded points.
        assertEquals(52.525, map.getCameraTarget().latitude, 0.006);

        // Stopping must set an end time and cancel the tracking notification.
        tap(R.id.startStopButton);
        assertFalse(dm().isTracking());
        assertTrue(route.getEndTime() > 0);
        assertNull(notification(MainActivity.TRACK_ID));
    }

    @Test
    public void startWithGpsOffAsksForLocationAndDoesNotTrack() {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();
        // Drops the dialog recorded at launch, so the check below sees only the one raised by the
        // Start tap.
        ShadowAlertDialog.reset();
        tap(R.id.startStopButton);
        assertEquals("Location is off.\nDo you want to enable?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(dm().isTracking());
        assertNull(dm().getCurrentRoute());
    }

    @Test
    public void stoppedRouteIsSavedToTheLibrary() {
        start();
        tap(R.id.startStopButton);
        fix(52.52, 13.405, 10, 5, 9);
        // Save stays hidden while tracking and appears once tracking stops with two points
        // recorded.
        assertEquals(View.GONE, view(R.id.saveLocationButton).getVisibility());
        fix(52.53, 13.405, 10, 5, 9);
        tap(R.id.startStopButton);
        assertEquals(View.VISIBLE, view(R.id.saveLocationButton).getVisibility());

        tap(R.id.saveLocationButton);
        // Saving must confirm with a dialog, hide the button, write one database row and add one
        // library item.
        assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, view(R.id.saveLocationButton).getVisibility());
        assertEquals(1, storedRoutes().size());
        assertEquals(1, ((ListView) view(R.id.libraryListView)).getAdapter().getCount());
    }

    @Test
    public void routeWithOnePointOffersNoSave() {
        start();
        tap(R.id.startStopButton);
        fix(52.52, 13.405, 10, 5, 9);
        tap(R.id.startStopButton);
        // With only one point recorded, the save button stays hidden after stopping.
        assertEquals(View.GONE, view(R.id.saveLocationButton).getVisibility());
    }

    @Test
    public void speedLimitAlertsAndSurvivesARestart() throws Exception {
        start();
        tap(R.id.limitButton);
        // This preset sets the limit to 70 and posts the limit notification.
        tap(R.id.limit5ToggleButton);
        assertEquals(70, dm().getLimit());
        assertEquals("70", text(R.id.speedLimitTextView));
        assertEquals("Speed Limit is Enabled", notification(MainActivity.LIMIT_ID));

        // The limit is in display units: 19 m/s is 68.4 km/h, under 70, so no tone; 20 m/s is 72
        // km/h, over, so one tone.
        fix(52.52, 13.405, 19, 5, 9);
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
        fix(52.52, 13.405, 20, 5, 9);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

        controller.pause().stop().destroy();
        // freshState resets the singleton, so the limit seen after the restart must come from
        // UserDefaults.
        freshState();
        start();
        assertEquals(70, dm().getLimit());
        assertTrue(((ToggleButton) view(R.id.limit5ToggleButton)).isChecked());

        tap(R.id.noLimitButton);
        assertEquals(0, dm().getLimit());
        assertNull(notification(MainActivity.LIMIT_ID));
    }

    @Test
    public void infoTabShowsTheClockPositionAndRoute() {
        start();
        fix(52.52, 13.405, 10, 5, 9);
        tap(R.id.infoButton);
        // 52.52° is 52° 31' 12'' (0.52 × 60 = 31.2 minutes, 0.2 × 60 = 12 seconds).
        assertEquals("52°31'12''", text(R.id.latTextView));
        assertEquals("--:--:--", text(R.id.startTimeTextView));
        // Before tracking, the start time is dashes and max speed is 0.0; after a 10 m/s fix while
        // tracking, it is 36.0 KM/H.
        assertEquals("0.0 KM/H", text(R.id.maxSpeedTextView));

        ((android.widget.TextView) view(R.id.timeTextView)).setText("");
        // The clock was blanked just above, so a time here proves a tick rewrote it within one
        // second.
        idleFor(1);
        assertTrue(text(R.id.timeTextView).matches("\\d\\d:\\d\\d:\\d\\d"));

        tap(R.id.startStopButton);
        fix(52.52, 13.405, 10, 5, 9);
        assertTrue(text(R.id.startTimeTextView).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("36.0 KM/H", text(R.id.maxSpeedTextView));
        idleFor(1);
        assertTrue(text(R.id.timeElapsedTextView).matches("00h 00m \\d\\ds"));
    }

    @Test
    public void compassShowsTheBearingWhileResumed() {
        start();
        tap(R.id.compassButton);
        android.location.Location location = new android.location.Location(LocationManager.GPS_PROVIDER);
        location.setBearing(90);
        // The fix goes straight to the activity, not through the location manager.
        activity.onLocationChanged(location);
        assertEquals("90°", text(R.id.headingTextView));
        assertEquals(-90f, ((ImageView) view(R.id.compassImageView)).getRotation(), 0.01);

        // After pause, a new bearing of 45 must leave the heading at 90°.
        controller.pause();
        location.setBearing(45);
        activity.onLocationChanged(location);
        assertEquals("90°", text(R.id.headingTextView));
    }

    @Test
    public void weatherArrivesFromTheServiceAndABadBodyIsRetried() throws Exception {
        // The server answers with whatever body[0] holds at each request, starting with text that
        // is not JSON.
        final String[] body = {"not json"};
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            // The app takes its weather base URL from UserDefaults, which points it at this
            // server.
            UserDefaults.putString(app, "weatherUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            start();
            fix(52.52, 13.405, 10, 5, 9);
            // A bad body must leave the weather unset (last update 0); the next fix must send a
            // second request.
            awaitRequests(requests, 1);
            assertEquals(0, dm().getWeatherData().getLastUpdate());

            body[0] = "{\"weather\":[{\"id\":803,\"main\":\"Clouds\",\"description\":\"broken clouds\"}],"
                    + "\"main\":{\"temp\":3.4,\"pressure\":1012,\"humidity\":81,\"temp_min\":1.2,\"temp_max\":5},"
                    + "\"wind\":{\"speed\":5},\"sys\":{\"sunrise\":1,\"sunset\":2},\"name\":\"Berlin\"}";
            fix(52.52, 13.405, 10, 5, 9);
            awaitRequests(requests, 2);
            // The response is handled off the main thread, so the test polls up to 50 × 100 ms,
            // idling the looper each time, until lastUpdate is set.
            for (int i = 0; i < 50 && dm().getWeatherData().getLastUpdate() == 0; i++) {
                Thread.sleep(100);
                idle();
            }
        } finally {
            server.stop(0);
        }
        assertEquals("Weather was set", ShadowToast.getTextOfLatestToast());
        tap(R.id.weatherButton);
        assertEquals("BERLIN", text(R.id.cityTextView));
        assertEquals("broken clouds", text(R.id.weatherConditionTextView));
        assertEquals("3.4°", text(R.id.temperatureTextView));
        assertEquals("L 1.2°", text(R.id.lowTemperatureTextView));
        assertEquals("H 5.0°", text(R.id.highTemperatureTextView));
        // Wind of 5 m/s × 3.6 shows as 18 KM/H.
        assertEquals("18 KM/H", text(R.id.windTextView));
        assertEquals("81 %", text(R.id.humidityTextView));
        assertEquals("1012 mb", text(R.id.pressureTextView));
        assertEquals(R.drawable.weather_clouds, shadowOf(((ImageView) view(R.id.weatherImageView)).getDrawable()).getCreatedFromResId());
        assertEquals("Berlin", UserDefaults.getString(app, "city", null));
    }

    /**
     * Waits up to 5 s for the server to count the requests, then 200 ms more, then runs what the
     * main looper has queued.
     */
    private void awaitRequests(AtomicInteger requests, int count) throws InterruptedException {
        for (int i = 0; i < 50 && requests.get() < count; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        idle();
    }

    @Test
    public void libraryListsRenamesAndDeletesRoutes() {
        ListView list = openLibraryWithOneRoute();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Trip", text(row, R.id.libraryItemNameTextView));
        // The list pads the distance to four integer digits: 12345 m shows as 0012.3 KM.
        assertEquals("0012.3 KM", text(row, R.id.libraryItemDistanceTextView));
        assertEquals("01h 02m 05s", text(row, R.id.libraryItemDurationTextView));
        assertEquals(View.GONE, row.findViewById(R.id.libraryButtonsLayout).getVisibility());

        tap(R.id.libraryEditButton);
        assertEquals("Done", text(R.id.libraryEditButton));
        // Rebinding with the old row as convertView must pick up edit mode.
        row = list.getAdapter().getView(0, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.libraryButtonsLayout).getVisibility());

        row.findViewById(R.id.libraryRenameButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The rename dialog's view is an EditText prefilled with the current name.
        EditText name = (EditText) shadowOf(dialog).getView();
        assertEquals("Trip", name.getText().toString());
        name.setText("Home");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Home", storedRoutes().get(0).getName());

        row.findViewById(R.id.libraryDeleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, storedRoutes().size());
        // After the delete, the database and the adapter are both empty and the empty-library
        // label is visible.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, view(R.id.libraryEmptyTextView).getVisibility());
    }

    @Test
    public void libraryRowOpensTheRouteDetail() {
        ListView list = openLibraryWithOneRoute();
        // The row click must start LibraryItemActivity; the test then builds that activity from
        // the recorded intent.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LibraryItemActivity.class.getName(), intent.getComponent().getClassName());
        LibraryItemActivity detail = Robolectric.buildActivity(LibraryItemActivity.class, intent).setup().get();
        View screen = detail.getWindow().getDecorView();
        assertEquals("Trip", text(screen, R.id.nameTextView));
        assertEquals("12.3 KM", text(screen, R.id.distanceTextView));
        assertEquals("01h 02m 05s", text(screen, R.id.durationTextView));
        // 12345 m over 3725 s is 3.314 m/s, × 3.6 = 11.93, shown as 11.9 KM/H.
        assertEquals("11.9 KM/H", text(screen, R.id.avgSpeedTextView));
        assertEquals(2, map((MapView) detail.findViewById(R.id.mapView)).getPolylines().get(0).getPoints().size());
    }

    @Test
    public void serviceStopsOnPauseUnlessTrackingAndNotificationsReopenTheApp() {
        // A stored limit of 50 posts the limit notification at launch, and tapping it opens
        // MainActivity.
        UserDefaults.putInt(app, "limit", 50);
        start();
        assertEquals("Speed Limit is Enabled", notification(MainActivity.LIMIT_ID));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(MainActivity.LIMIT_ID);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        tap(R.id.startStopButton);
        // While tracking, pause must not stop the service, so a fix in the background still adds a
        // point.
        controller.pause();
        assertNull(shadowOf(activity).getNextStoppedService());
        fix(52.52, 13.405, 10, 5, 9);
        assertEquals(1, dm().getCurrentRoute().getRoutePoints().size());

        controller.resume();
        tap(R.id.startStopButton);
        tap(R.id.limitButton);
        tap(R.id.noLimitButton);
        // With tracking off and no limit, pause stops the service. After destroy, fixes no longer
        // arrive and the route keeps one point.
        controller.pause();
        assertEquals(LocationService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        fix(52.53, 13.405, 10, 5, 9);
        assertEquals(1, dm().getCurrentRoute().getRoutePoints().size());
    }

    @Test
    public void interstitialShowsAtMostOncePerMinuteInTheForeground() throws Exception {
        start();
        // One interstitial shows at launch, and a tab change shows none.
        assertEquals(1, InterstitialAd.shows);
        tap(R.id.hudButton);
        assertEquals(1, InterstitialAd.shows);

        Field lastAdShown = MainActivity.class.getDeclaredField("lastAdShown");
        lastAdShown.setAccessible(true);
        // Moving lastAdShown back 61 s puts it past the one-minute gap.
        lastAdShown.set(activity, System.currentTimeMillis() - 61000);
        controller.pause();
        // A SHOW_AD broadcast while paused shows nothing; the ad must appear once the activity
        // resumes.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(MyApplication.SHOW_AD));
        idle();
        assertEquals(1, InterstitialAd.shows);

        controller.resume();
        idle();
        assertEquals(2, InterstitialAd.shows);
    }

    @Test
    public void failedAdLoadIsRetriedAfterTenSeconds() {
        // With loads failing, no ad shows at launch. Ten seconds later the load is retried and
        // succeeds, so SHOW_AD shows one.
        InterstitialAd.failLoads = true;
        start();
        assertEquals(0, InterstitialAd.shows);
        InterstitialAd.failLoads = false;
        idleFor(10);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(MyApplication.SHOW_AD));
        idle();
        assertEquals(1, InterstitialAd.shows);
    }

    private int listenerCount() throws Exception {
        Field listeners = DataManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        // The cast requires the listeners field to be a List.
        return ((List<?>) listeners.get(dm())).size();
    }

    @Test
    public void backKeepsTheAppAndRotationRebindsTheScreen() throws Exception {
        start();
        // Back must leave the activity running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        tap(R.id.infoButton);
        // Rotation must leave the listener count unchanged, so the old screen's views are no
        // longer registered.
        int listeners = listenerCount();
        TextView oldClock = view(R.id.timeTextView);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        idle();
        assertTab(2);
        assertEquals(listeners, listenerCount());
        // The clock view from before rotation must get no more ticks.
        oldClock.setText("");
        idleFor(1);
        assertEquals("", oldClock.getText().toString());

        tap(R.id.startStopButton);
        fix(52.52, 13.405, 10, 5, 9);
        assertEquals("036.0", text(R.id.digitalDashboard, R.id.speedTextView));
        // After rotation, the new map view must receive the tracked point.
        assertEquals(1, map(((MyMapView) view(R.id.myMapView)).getMapView()).getPolylines().get(0).getPoints().size());
        tap(R.id.hudButton);
        assertTab(1);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletIsLockedToLandscape() {
        start();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }
}
