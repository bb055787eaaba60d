/*
 * A trip information panel that shows the date and time, distance, altitude, visibility, position,
 * and the current route's start time, end time, elapsed time, top speed and average speed. Data
 * fields are redrawn when DataManager reports GPS, unit or tracking changes. A Handler loop ticks
 * once a second for the clock and elapsed time, which change with no data event. Both the
 * subscription and the loop are stopped when the view is detached.
 */
package com.quanolia.speedometerz1.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanolia.speedometerz1.DataManager;
import com.quanolia.speedometerz1.R;
import com.quanolia.speedometerz1.Utilities;
import com.quanolia.speedometerz1.core.StringUtils;
import com.quanolia.speedometerz1.database.elements.Route;
import com.quanolia.speedometerz1.unit.Speed;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class InfoView extends RelativeLayout implements DataManager.OnDataUpdateListener {

    /**
     * Joda formatters: full weekday name, month name with a two-digit day, and a 24-hour time with
     * seconds.
     */
    public static final DateTimeFormatter DAY_FORMAT = DateTimeFormat.forPattern("EEEE");
    public static final DateTimeFormatter MONTH_FORMAT = DateTimeFormat.forPattern("MMMM dd");
    public static final DateTimeFormatter TIME_FORMAT = DateTimeFormat.forPattern("HH:mm:ss");

    private TextView dayOfWeekTextView;
    private TextView dateTextView;
    private TextView timeTextView;

    private TextView distanceTextView;
    private TextView altitudeTextView;
    private TextView visibilityTextView;

    private TextView latTextView;
    private TextView longTextView;

    private TextView timeElapsedTextView;
    private TextView startTimeTextView;
    private TextView endTimeTextView;
    private TextView maxSpeedTextView;
    private TextView avgSpeedTextView;

    /**
     * Posts to the looper of the thread that built the view, so the timer runnable runs there.
     */
    private final Handler handler = new Handler();

    public InfoView(Context context) {
        super(context);
        init();
    }

    public InfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The views are looked up before the listener registers and before the first update, because
     * update writes to all of them.
     */
    private void init() {
        inflate(getContext(), R.layout.info_view, this);

        if (!isInEditMode()) {
            dayOfWeekTextView = (TextView)findViewById(R.id.dayOfWeekTextView);
            dateTextView = (TextView)findViewById(R.id.dateTextView);
            timeTextView = (TextView)findViewById(R.id.timeTextView);

            distanceTextView = (TextView)findViewById(R.id.distanceTextView);
            altitudeTextView = (TextView)findViewById(R.id.altitudeTextView);
            visibilityTextView = (TextView)findViewById(R.id.visibilityTextView);

            latTextView = (TextView)findViewById(R.id.latTextView);
            longTextView = (TextView)findViewById(R.id.longTextView);

            timeElapsedTextView = (TextView)findViewById(R.id.timeElapsedTextView);
            startTimeTextView = (TextView)findViewById(R.id.startTimeTextView);
            endTimeTextView = (TextView)findViewById(R.id.endTimeTextView);
            maxSpeedTextView = (TextView)findViewById(R.id.maxSpeedTextView);
            avgSpeedTextView = (TextView)findViewById(R.id.avgSpeedTextView);

            DataManager.getInstance().addOnDataUpdateListener(this);

            update(DataManager.getInstance());
            // Started last, after the views exist, because its first run happens right away
            // through post.
            startTimer();
        }
    }

    /**
     * A view that leaves the window (rotation, or its activity destroyed) stops its clock and
     * takes no more updates.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
        DataManager.getInstance().removeOnDataUpdateListener(this);
    }

    public void onDataUpdate(DataManager dm, DataManager.DataUpdateType updateType) {
        if (updateType == DataManager.DataUpdateType.Gps ||
                updateType == DataManager.DataUpdateType.Metric ||
                updateType == DataManager.DataUpdateType.Tracking) {
            update(dm);
        }
    }

    public void update(DataManager dm) {
        Route route = dm.getCurrentRoute();

        // Altitude and visibility are converted with the distance unit the user has chosen, and
        // printed with one decimal and the unit name.
        altitudeTextView.setText(String.format("%.1f %s", dm.getAltitude().getValueWithUnit(dm.getDistanceUnit()), dm.getDistanceUnit().getName()));
        visibilityTextView.setText(String.format("%.1f %s", dm.getWeatherData().getVisibility().getValueWithUnit(dm.getDistanceUnit()), dm.getDistanceUnit().getName()));

        latTextView.setText(Utilities.doubleToCoordinate(dm.getLatitude()));
        longTextView.setText(Utilities.doubleToCoordinate(dm.getLongitude()));

        // With no active route, the times show as placeholders and the speeds show as zero in the
        // current speed unit.
        if (route == null) {
            distanceTextView.setText(String.format("%.1f %s", 0f, dm.getDistanceUnit().getName()));
            Speed.Unit speedUnit = dm.getSpeedUnit();

            startTimeTextView.setText("--:--:--");
            endTimeTextView.setText("--:--:--");
            maxSpeedTextView.setText(String.format("%.1f %s", 0f, speedUnit.getName()));
            avgSpeedTextView.setText(String.format("%.1f %s", 0f, speedUnit.getName()));
        } else {
            distanceTextView.setText(String.format("%.1f %s", route.getDistance().getValueWithUnit(dm.getDistanceUnit()), dm.getDistanceUnit().getName()));
            Speed.Unit speedUnit = dm.getSpeedUnit();

            // The start time in epoch milliseconds is turned into a local date-time in the
            // device's default time zone and shown as HH:mm:ss.
            startTimeTextView.setText(new LocalDateTime(route.getStartTime()).toString(TIME_FORMAT));

            // An end time of zero marks a route that is still recording, the same rule
            // Route.getDuration uses.
            if (route.getEndTime() == 0) {
                endTimeTextView.setText("--:--:--");
            } else {
                endTimeTextView.setText(new LocalDateTime(route.getEndTime()).toString(TIME_FORMAT));
            }

            maxSpeedTextView.setText(String.format("%.1f %s", route.getMaxSpeed().getValueWithUnit(speedUnit), speedUnit.getName()));
            // The average comes from Route.getAvgSpeed, which divides distance by whole seconds of
            // duration.
            avgSpeedTextView.setText(String.format("%.1f %s", route.getAvgSpeed().getValueWithUnit(speedUnit), speedUnit.getName()));
        }
    }

    /**
     * Redraws the clock and elapsed time every second, because they change without any data
     * update. The runnable reposts itself after each run until the view is detached.
     */
    private void startTimer() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateTime();
                handler.postDelayed(this, 1000);
            }
        });
    }

    /**
     * Called every second by the timer loop; it reads the route straight from DataManager rather
     * than waiting for a data update.
     */
    private void updateTime() {
        LocalDateTime dateTime = new LocalDateTime();

        dayOfWeekTextView.setText(dateTime.toString(DAY_FORMAT));
        dateTextView.setText(dateTime.toString(MONTH_FORMAT));
        timeTextView.setText(dateTime.toString(TIME_FORMAT));

        Route route = DataManager.getInstance().getCurrentRoute();

        if (route == null) {
            timeElapsedTextView.setText("--:--:--");
        } else {
            // For a route still recording, getDuration measures up to now, so this value grows
            // each tick; once the route has an end time it stays fixed.
            timeElapsedTextView.setText(StringUtils.getDurationString(route.getDuration()));
        }
    }
}
