/*
 * Base for Robolectric tests that drive MainActivity end to end. Before each test it resets
 * DataManager's singleton by reflection and resets the static switches of the InterstitialAd and
 * GooglePlayServicesUtil classes the tests control. start builds and resumes the activity, creates
 * the LocationService it asked for, and runs queued main-thread work. fix sends a GPS fix through
 * the shadow LocationManager. view, text and tap find or click views by chains of ids.
 */
package com.quanolia.speedometerz1;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs MainActivity as a phone does: the app's state starts fresh, the service the app asks for is
 * started, and fixes arrive through the GPS provider.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected final Context app = RuntimeEnvironment.getApplication();
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected ServiceController<LocationService> service;

    @Before
    public void freshState() throws Exception {
        // Nulling the private static field makes the next getInstance build an empty DataManager,
        // so no listener, route or setting carries over from the previous test. Stored
        // UserDefaults are not touched here.
        Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Each test starts with no interstitial shown, ad loads succeeding and Play services
        // available; tests change these to reach other branches.
        InterstitialAd.shows = 0;
        InterstitialAd.failLoads = false;
        GooglePlayServicesUtil.status = ConnectionResult.SUCCESS;
    }

    protected DataManager dm() {
        return DataManager.getInstance();
    }

    protected LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    protected MainActivity start() {
        // setup() takes the activity through create, start, post-create, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The service is built from the intent the activity started and only created, which is
        // where it requests GPS updates. Reading that intent consumes it, so later checks see only
        // newer starts.
        service = Robolectric.buildService(LocationService.class, shadowOf(activity).getNextStartedService()).create();
        idle();
        return activity;
    }

    protected void fix(double latitude, double longitude, float speed, float accuracy, int satellites) {
        // Every fix is tagged with the GPS provider, the one LocationService listens to.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        Bundle extras = new Bundle();
        extras.putInt("satellites", satellites);
        location.setExtras(extras);
        location.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to listeners registered for GPS, here the service, which
        // passes it on; idle then runs whatever that posted.
        shadowOf(locationManager()).simulateLocation(location);
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward and runs delayed tasks that fall due, such as
     * one-second clock ticks.
     */
    protected void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int... ids) {
        View view = activity.getWindow().getDecorView();
        for (int id : ids) {
            view = view.findViewById(id);
        }
        return (T) view;
    }

    protected String text(int... ids) {
        return ((TextView) view(ids)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected void tap(int... ids) {
        // The click runs synchronously, and idle then lets work it posted finish before the test
        // checks.
        view(ids).performClick();
        idle();
    }

    protected String notification(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(id);
        // Null when no notification with that id is posted, which tests use to check that it was
        // cancelled.
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TEXT);
    }
}
