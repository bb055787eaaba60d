/*
 * A digital dashboard panel that shows speed, the trip distance, the speed limit, GPS signal
 * lights and accuracy, all read from the DataManager singleton. It subscribes to DataManager when
 * built and unsubscribes when detached, and redraws only for GPS, limit, tracking and unit
 * changes. Each redraw ends with a limit check that may play an audio alert. When the GPS provider
 * is off, speed and accuracy show dashes and every light shows the off image.
 */
package com.quanolia.speedometerz1.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanolia.speedometerz1.AudioManager;
import com.quanolia.speedometerz1.DataManager;
import com.quanolia.speedometerz1.R;
import com.quanolia.speedometerz1.core.StringUtils;
import com.quanolia.speedometerz1.database.elements.Route;
import com.quanolia.speedometerz1.unit.Speed;

import java.text.DecimalFormat;

public class DigitalDashboard extends RelativeLayout implements DataManager.OnDataUpdateListener {

    /**
     * Pads to five integer digits and two decimals, so 12.3 shows as 00012.30.
     */
    private static final DecimalFormat distanceFormatter = new DecimalFormat("00000.00");

    private TextView speedTextView;
    private TextView unitTextView;
    private TextView distanceTextView;
    private TextView distanceUnitTextView;
    private TextView speedLimitTextView;
    private TextView accuracyTextView;

    /**
     * Five signal lights, lit from left to right according to the satellite count.
     */
    private ImageView[] gpsLightsImageViews = new ImageView[5];

    public DigitalDashboard(Context context) {
        super(context);
        init();
    }

    public DigitalDashboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DigitalDashboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The layout is inflated even in edit mode so a design preview still renders. The lookups, the
     * listener and the first update happen only at run time, where DataManager is available.
     */
    private void init() {
        inflate(getContext(), R.layout.digital_dashboard, this);

        if (!isInEditMode()) {
            DataManager.getInstance().addOnDataUpdateListener(this);

            speedTextView = (TextView)findViewById(R.id.speedTextView);
            unitTextView = (TextView)findViewById(R.id.unitTextView);
            distanceTextView = (TextView)findViewById(R.id.distanceTextView);
            distanceUnitTextView = (TextView)findViewById(R.id.distanceUnitTextView);
            speedLimitTextView = (TextView)findViewById(R.id.speedLimitTextView);

            Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "Digital.ttf");
            speedTextView.setTypeface(myTypeface);
            unitTextView.setTypeface(myTypeface);
            distanceTextView.setTypeface(myTypeface);
            speedLimitTextView.setTypeface(myTypeface);

            gpsLightsImageViews[0] = (ImageView)findViewById(R.id.gpsLight0ImageView);
            gpsLightsImageViews[1] = (ImageView)findViewById(R.id.gpsLight1ImageView);
            gpsLightsImageViews[2] = (ImageView)findViewById(R.id.gpsLight2ImageView);
            gpsLightsImageViews[3] = (ImageView)findViewById(R.id.gpsLight3ImageView);
            gpsLightsImageViews[4] = (ImageView)findViewById(R.id.gpsLight4ImageView);

            accuracyTextView = (TextView)findViewById(R.id.accuracyTextView);

            // Fills every view at once instead of leaving the layout defaults until the first data
            // event arrives.
            update(DataManager.getInstance());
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

    /**
     * Other update types are ignored because nothing shown here depends on them.
     */
    public void onDataUpdate(DataManager dm, DataManager.DataUpdateType updateType) {
        if (updateType == DataManager.DataUpdateType.Gps || updateType == DataManager.DataUpdateType.Limit || updateType == DataManager.DataUpdateType.Tracking || updateType == DataManager.DataUpdateType.Metric) {
            update(dm);
        }
    }

    public void update(DataManager dm) {
        speedLimitTextView.setText(StringUtils.getDurationString(6));
        speedLimitTextView.setText(Integer.toString(dm.getLimit()));

        Route route = dm.getCurrentRoute();

        // With no active route, the distance shows as zeros in the current unit's format.
        if (route == null) {
            distanceTextView.setText(distanceFormatter.format(0));
        } else {
            distanceTextView.setText(distanceFormatter.format(route.getDistance().getValueWithUnit(dm.getDistanceUnit())));
        }

        distanceUnitTextView.setText(dm.getDistanceUnit().getName());

        if (dm.isGpsProviderEnabled()) {
            // Shows one decimal and at least three integer digits, so 72.46 shows as 072.5.
            DecimalFormat speedFormatter = new DecimalFormat("000.0");

            speedTextView.setText(speedFormatter.format(dm.getSpeed().getValueWithUnit(dm.getSpeedUnit())));
            unitTextView.setText(dm.getSpeedUnit().getName());

            int imageResource;

            // Below 7 satellites, the lit lights use the weak-signal image and the accuracy number
            // is replaced by dashes.
            if (dm.getSatellites() < 7) {
                imageResource = R.drawable.gps_on_bad;
                accuracyTextView.setText(String.format("+/- -- %s", dm.getAccuracyUnit().getName()));
            } else {
                imageResource = R.drawable.gps_on_light;
                accuracyTextView.setText(String.format("+/- %d %s",
                                        (int) dm.getAccuracy().getValueWithUnit(dm.getAccuracyUnit()),
                                        dm.getAccuracyUnit().getName()));
            }

            // One light is lit for every two satellites
            int satelliteRation = dm.getSatellites() / 2;

            for (int i = 0; i < gpsLightsImageViews.length; i++) {
                // Light i is lit when i is less than the ratio.
                if (satelliteRation-1 >= i) {
                    gpsLightsImageViews[i].setImageResource(imageResource);
                } else {
                    gpsLightsImageViews[i].setImageResource(R.drawable.gps_off_light);
                }
            }

            // Accuracy is coloured as inaccurate when its raw value exceeds 50 or there are too
            // few satellites, even if a number is shown.
            if (dm.getAccuracy().getValue() > 50 || dm.getSatellites() < 7) {
                accuracyTextView.setTextColor(getResources().getColor(R.color.inaccurateColor));
            } else {
                accuracyTextView.setTextColor(getResources().getColor(R.color.accurateColor));
            }
        } else {
            speedTextView.setText("---.-");
            unitTextView.setText(dm.getSpeedUnit().getName());
            accuracyTextView.setText(String.format("+/- -- %s", dm.getAccuracyUnit().getName()));
            accuracyTextView.setTextColor(getResources().getColor(R.color.inaccurateColor));

            for (int i = 0; i < gpsLightsImageViews.length; i++) {
                gpsLightsImageViews[i].setImageResource(R.drawable.gps_off_light);
            }
        }

        // Runs after every accepted update, so the alert can play again on each update while the
        // speed stays at or above the limit.
        soundCheck();
    }

    /**
     * Compares the speed in the user's chosen speed unit with the integer limit. A limit of zero
     * or less never alerts. For example, a limit of 100 in KMH and a stored speed of 27.8 m/s give
     * 100.08, which triggers playAlert.
     */
    private void soundCheck() {
        DataManager dataManager = DataManager.getInstance();

        int limit = dataManager.getLimit();
        Speed speed = dataManager.getSpeed();

        if (limit > 0 && speed.getValueWithUnit(dataManager.getSpeedUnit()) >= limit) {
            AudioManager.getInstance().playAlert(getContext());
        }
    }

}
