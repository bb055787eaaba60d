/*
 * Top bar with a units toggle and a start/stop button for route tracking, both acting on the
 * shared DataManager. The units button flips between metric and imperial, saves that choice with
 * saveData and relabels itself. Start/stop either finishes the current route, stamping an end time
 * and logging its stats to Answers, or checks that GPS is on and then clears earlier data and
 * starts a new Route named by the current date and time. In both cases it then flips the tracking
 * flag, has MainActivity show or hide the tracking notification, and refreshes the labels.
 * Tracking updates from DataManager also refresh the labels.
 */
package com.quanolia.speedometerz1.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.quanolia.speedometerz1.ActivityUtils;
import com.quanolia.speedometerz1.DataManager;
import com.quanolia.speedometerz1.MainActivity;
import com.quanolia.speedometerz1.R;
import com.quanolia.speedometerz1.database.elements.Route;
import com.quanolia.speedometerz1.unit.Metric;
import com.quanolia.speedometerz1.unit.Speed;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TopBar extends RelativeLayout implements DataManager.OnDataUpdateListener {

    /**
     * Pattern for new route names: two-digit day, abbreviated month name, four-digit year and
     * 24-hour hours and minutes.
     */
    public static final DateTimeFormatter DATE_MINUTE_FORMAT = DateTimeFormat.forPattern("dd-MMM-yyyy HH:mm");

    private Button kmhButton, startStopButton;


    public TopBar(Context context) {
        super(context);
        init();
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.top_bar, this);
        // Looked up outside the edit-mode check, so these fields are set even in the layout
        // editor.
        kmhButton = (Button) findViewById(R.id.kmhButton);
        startStopButton = (Button) findViewById(R.id.startStopButton);

        if (!isInEditMode()) {
            final DataManager dataManager = DataManager.getInstance();
            dataManager.addOnDataUpdateListener(this);
            kmhButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Metric metric = dataManager.getMetric();
                    // Any value other than METRIC switches to METRIC, so the button works as a
                    // two-way flip.
                    if (metric == Metric.METRIC) {
                        dataManager.setMetric(Metric.IMPERIAL);
                    } else {
                        dataManager.setMetric(Metric.METRIC);
                    }

                    // The new unit is saved before the labels are refreshed.
                    dataManager.saveData(getContext());
                    update(dataManager);
                }
            });
            startStopButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dataManager.isTracking()) {

                        Route currentRoute = dataManager.getCurrentRoute();
                        // With no current route, nothing is stamped or logged, but tracking is
                        // still switched off further down.
                        if (currentRoute != null) {
                            // The end time is stamped before the stats event below reads
                            // getDuration.
                            currentRoute.setEndTime(System.currentTimeMillis());

                            Answers.getInstance().logCustom(new CustomEvent("Stop Route")
                                    .putCustomAttribute("Points Count", currentRoute.getRoutePoints().size())
                                    .putCustomAttribute("Max Speed", currentRoute.getMaxSpeed().getValueWithUnit(Speed.Unit.KMH))
                                    .putCustomAttribute("Duration", currentRoute.getDuration() / 1000)
                                    .putCustomAttribute("Distance", currentRoute.getDistance().getValue()));
                        }
                    } else {
                        // With GPS off, the dialog offers to open location settings and the
                        // handler returns before any tracking state changes, so tracking stays off
                        // and START has to be tapped again.
                        if (!dataManager.isGpsProviderEnabled()) {
                            ActivityUtils.showYesNoDialog(getContext(), "Location is off.\nDo you want to enable?", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Answers.getInstance().logCustom(new CustomEvent("Open Location Settings"));
                                    ActivityUtils.openLocationSettingsPage(getContext());
                                }
                            });
                            return;
                        }

                        // Earlier data is cleared before the new route becomes current.
                        dataManager.clearCurrentLibraryData();
                        Route route = new Route();
                        route.setStartTime(System.currentTimeMillis());
                        // The route name is the local start time in DATE_MINUTE_FORMAT.
                        route.setName(new LocalDateTime().toString(TopBar.DATE_MINUTE_FORMAT));
                        dataManager.setCurrentRoute(route);

                        Answers.getInstance().logCustom(new CustomEvent("Start Route"));
                    }

                    // Runs after either branch: stopping flips true to false, starting flips false
                    // to true.
                    dataManager.setTracking(!dataManager.isTracking());

                    // Reads the flag after the flip, so a start shows the notification and a stop
                    // hides it.
                    if (dataManager.isTracking()) {
                        ((MainActivity) getContext()).showOngoingNotification(MainActivity.TRACK_ID, "Tracking is Enabled");
                    } else {
                        ((MainActivity) getContext()).hideOngoingNotification(MainActivity.TRACK_ID);
                    }

                    // Refreshes straight away, so the labels show the new state without waiting
                    // for a DataManager callback.
                    update(dataManager);
                }
            });

            // Sets the initial button labels from the stored state.
            update(dataManager);
        }
    }

    /**
     * A view that leaves the window (rotation, or its activity destroyed) stops taking updates.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataManager.getInstance().removeOnDataUpdateListener(this);
    }

    @Override
    public void onDataUpdate(DataManager dm, DataManager.DataUpdateType type) {
        // Only Tracking updates refresh the bar. A Metric update reaches this view only as far as
        // the next update call.
        if (type == DataManager.DataUpdateType.Tracking) {
            update(dm);
        }
    }

    public void update(DataManager dataManager) {
        // The units button shows the name of the current Metric, and the start/stop button's text
        // and background follow isTracking.
        kmhButton.setText(dataManager.getMetric().getName());

        if (dataManager.isTracking()) {
            startStopButton.setText("STOP");
            startStopButton.setBackgroundResource(R.drawable.pause_background);
        } else {
            startStopButton.setText("START");
            startStopButton.setBackgroundResource(R.drawable.start_background);
        }
    }


}
