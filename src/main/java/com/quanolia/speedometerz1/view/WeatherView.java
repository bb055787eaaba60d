/*
 * Fills a weather panel from DataManager's WeatherData: place, dates, condition text and icon,
 * temperatures, wind and other readings, and sunrise and sunset times. Temperatures, wind speed
 * and visibility are converted into the units DataManager currently holds each time the panel is
 * drawn. init only looks up the child views and registers as a listener. Nothing is filled in
 * until a Weather or Metric update calls update, which finishes by choosing the icon in
 * updateWeatherImageView.
 */
package com.quanolia.speedometerz1.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanolia.speedometerz1.DataManager;
import com.quanolia.speedometerz1.R;
import com.quanolia.speedometerz1.data.WeatherData;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WeatherView extends RelativeLayout implements DataManager.OnDataUpdateListener {
    /**
     * Short weekday name, day, short month name, four-digit year and 24-hour time. Used for the
     * current date and the last-update time.
     */
    public static final DateTimeFormatter DATE_MINUTE_FORMAT = DateTimeFormat.forPattern("EE, dd MMM yyyy HH:mm");
    /**
     * Hours and minutes only, for sunrise and sunset.
     */
    public static final DateTimeFormatter TIME_FORMAT = DateTimeFormat.forPattern("HH:mm");

    private TextView cityTextView, dateTextView, updateDateTextView, weatherConditionTextView;
    private TextView temperatureTextView, temperatureUnitTextView, highTemperatureTextView, lowTemperatureTextView, windTextView;
    private TextView humidityTextView, pressureTextView, visibilityTextView, sunriseTextView, sunsetTextView;
    private ImageView weatherImageView;

    public WeatherView(Context context) {
        super(context);
        init();
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeatherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.weather_view, this);

        if (!isInEditMode()) {
            cityTextView = (TextView) findViewById(R.id.cityTextView);
            dateTextView = (TextView) findViewById(R.id.dateTextView);
            updateDateTextView = (TextView) findViewById(R.id.updateDateTextView);
            weatherImageView = (ImageView) findViewById(R.id.weatherImageView);
            weatherConditionTextView = (TextView) findViewById(R.id.weatherConditionTextView);
            temperatureTextView = (TextView) findViewById(R.id.temperatureTextView);
            temperatureUnitTextView = (TextView) findViewById(R.id.temperatureUnitTextView);
            lowTemperatureTextView = (TextView) findViewById(R.id.lowTemperatureTextView);
            highTemperatureTextView = (TextView) findViewById(R.id.highTemperatureTextView);
            windTextView = (TextView) findViewById(R.id.windTextView);
            humidityTextView = (TextView) findViewById(R.id.humidityTextView);
            pressureTextView = (TextView) findViewById(R.id.pressureTextView);
            visibilityTextView = (TextView) findViewById(R.id.visibilityTextView);
            sunriseTextView = (TextView) findViewById(R.id.sunriseTextView);
            sunsetTextView = (TextView) findViewById(R.id.sunsetTextView);

            DataManager dm = DataManager.getInstance();
            // No update is called here, so the views keep their layout defaults until the first
            // Weather or Metric update arrives.
            dm.addOnDataUpdateListener(this);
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
        if (type == DataManager.DataUpdateType.Weather || type == DataManager.DataUpdateType.Metric) {
            update(dm);
        }
    }

    /**
     * String.format here uses the default locale, so the decimal separator follows the device
     * setting; "21.5°" can appear as "21,5°".
     */
    @SuppressLint("DefaultLocale")
    public void update(DataManager dm) {
        WeatherData weatherData = dm.getWeatherData();
        // toUpperCase without an argument also uses the default locale.
        cityTextView.setText(weatherData.getCity().toUpperCase());

        LocalDateTime localDateTime = new LocalDateTime();
        // Shows the time of this render, not of the weather data, so it only moves forward when
        // update runs again.
        dateTextView.setText(localDateTime.toString(DATE_MINUTE_FORMAT));
        // A last-update value of zero is shown as a placeholder instead of a converted time.
        if (weatherData.getLastUpdate() == 0) {
            updateDateTextView.setText("Updated: --");
        } else {
            // A LocalDateTime built from milliseconds uses the default time zone.
            LocalDateTime updateTime = new LocalDateTime(weatherData.getLastUpdate());
            updateDateTextView.setText(String.format("Updated: %s", updateTime.toString(DATE_MINUTE_FORMAT)));
        }
        weatherConditionTextView.setText(weatherData.getWeatherDescription());
        // Rounds to one decimal place; 21.46 is shown as "21.5°".
        temperatureTextView.setText(String.format("%.1f°", weatherData.getTemperature().getValueWithUnit(dm.getTemperatureUnit())));
        temperatureUnitTextView.setText(dm.getTemperatureUnit().getName());
        lowTemperatureTextView.setText(String.format("L %.1f°", weatherData.getLowTemp().getValueWithUnit(dm.getTemperatureUnit())));
        highTemperatureTextView.setText(String.format("H %.1f°", weatherData.getHighTemp().getValueWithUnit(dm.getTemperatureUnit())));
        // The cast truncates, so a wind speed of 12.9 is shown as 12.
        windTextView.setText(String.format("%d %s", (int) weatherData.getWind().getValueWithUnit(dm.getSpeedUnit()), dm.getSpeedUnit().getName()));
        // %% prints a literal percent sign.
        humidityTextView.setText(String.format("%d %%", (int) weatherData.getHumidity()));
        pressureTextView.setText(String.format("%d mb", (int) weatherData.getPressure()));
        visibilityTextView.setText(String.format("%d %s", (int) weatherData.getVisibility().getValueWithUnit(dm.getDistanceUnit()), dm.getDistanceUnit().getName()));
        // Zero is shown as "--". The same rule applies to sunset below.
        if (weatherData.getSunrise() == 0) {
            sunriseTextView.setText("--");
        } else {
            LocalDateTime sunriseTime = new LocalDateTime(weatherData.getSunrise());
            sunriseTextView.setText(sunriseTime.toString(TIME_FORMAT));
        }
        if (weatherData.getSunset() == 0) {
            sunsetTextView.setText("--");
        } else {
            LocalDateTime sunsetTime = new LocalDateTime(weatherData.getSunset());
            sunsetTextView.setText(sunsetTime.toString(TIME_FORMAT));
        }

        updateWeatherImageView(weatherData);
    }

    /**
     * Chooses the icon by id range: 200–298 thunderstorm, 300–599 rain, 600–698 snow, 700–798
     * mist, exactly 800 sun or moon, and 801–898 clouds. Anything else, including 299, 699, 799
     * and 899, gets the weather_na icon.
     */
    private void updateWeatherImageView(WeatherData weatherData) {
        if (weatherData.getId() >= 200 && weatherData.getId() < 299) {
            weatherImageView.setImageResource(R.drawable.weather_thunderstorm);
        } else if (weatherData.getId() >= 300 && weatherData.getId() <= 599) {
            weatherImageView.setImageResource(R.drawable.weather_rain);
        } else if (weatherData.getId() >= 600 && weatherData.getId() < 699) {
            weatherImageView.setImageResource(R.drawable.weather_snow);
        } else if (weatherData.getId() >= 700 && weatherData.getId() < 799) {
            weatherImageView.setImageResource(R.drawable.weather_mist);
        } else if (weatherData.getId() == 800) {
            long currentTime = System.currentTimeMillis();
            // The sun shows only strictly between sunrise and sunset. If both times are 0, this
            // test is never true, so the moon is shown.
            if (currentTime > weatherData.getSunrise() && currentTime < weatherData.getSunset()) {
                weatherImageView.setImageResource(R.drawable.weather_sun);
            } else {
                weatherImageView.setImageResource(R.drawable.weather_moon);
            }
        } else if (weatherData.getId() >= 801 && weatherData.getId() < 899) {
            weatherImageView.setImageResource(R.drawable.weather_clouds);
        } else {
            weatherImageView.setImageResource(R.drawable.weather_na);
        }
    }
}
