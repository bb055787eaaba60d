/*
 * Runs the whole app under Robolectric as a phone would, then starts the LocationService that
 * MainActivity asked for. It plays the fixes from a CSV file through the shadowed GPS provider,
 * moving the main looper on one second after each fix. It then waits a bounded time for weather
 * data to arrive. Last, it clicks each tab in turn and prints every shown TextView that has an id.
 */
package com.quanolia.speedometerz1;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as a phone would (mvn -q test -Dtest=Launch -DweatherUrl=...), feeds the
 * fixes of -Dfixes through the GPS provider and prints each tab's visible texts by id.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        String weatherUrl = System.getProperty("weatherUrl");
        // The property is optional; it is written to UserDefaults before the activity is built, so
        // the value is already stored when the app starts.
        if (weatherUrl != null) {
            UserDefaults.putString(RuntimeEnvironment.getApplication(), "weatherUrl", weatherUrl);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        // The phone starts the service the app asks for.
        Robolectric.buildService(LocationService.class, shadowOf(activity).getNextStartedService()).create();
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        // Each line must hold at least seven comma-separated numbers: latitude, longitude, speed,
        // accuracy, satellites, bearing, altitude. There is no header or quote handling, so a
        // header line or a short line throws and ends the test. The default path is relative to
        // the working directory.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("fixes", "stubs/gps-fixes.csv")))) {
            String[] f = line.split(",");
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(f[0]));
            location.setLongitude(Double.parseDouble(f[1]));
            location.setSpeed(Float.parseFloat(f[2]));
            location.setAccuracy(Float.parseFloat(f[3]));
            Bundle extras = new Bundle();
            extras.putInt("satellites", Integer.parseInt(f[4]));
            location.setExtras(extras);
            location.setBearing(Float.parseFloat(f[5]));
            location.setAltitude(Double.parseDouble(f[6]));
            // The fix is stamped with wall-clock time, not with the looper's advanced clock.
            location.setTime(System.currentTimeMillis());
            shadowOf(locationManager).simulateLocation(location);
            // Moves the main looper's clock one second, so tasks posted with delays of up to a
            // second run before the next fix.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Polls at most 100 times, 100 ms apart (about 10 s), until the weather's last update is
        // non-zero. The real sleep gives time to work outside the looper, and idle runs whatever
        // was posted back. On timeout it carries on and prints what the tabs show.
        for (int i = 0; i < 100 && DataManager.getInstance().getWeatherData().getLastUpdate() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        int[] tabs = {R.id.mapButton, R.id.hudButton, R.id.infoButton, R.id.compassButton, R.id.limitButton, R.id.weatherButton, R.id.libraryButton};
        for (int tab : tabs) {
            // The looper is idled after the click so the tab's views are updated before they are
            // printed.
            activity.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + activity.getResources().getResourceEntryName(tab));
            print(activity.getWindow().getDecorView());
        }
    }


    /**
     * Walks the view tree depth first. A view that is not shown returns at once, so its children
     * are skipped too, since none of them can be shown. Any TextView subclass with an id, buttons
     * included, prints as "entryName: text".
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
