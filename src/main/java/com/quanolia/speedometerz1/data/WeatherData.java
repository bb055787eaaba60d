/*
 * Holds the current weather for one place and keeps it between runs in UserDefaults. saveData
 * writes each field under its own key, and loadData reads the same keys back, filling in defaults
 * for any that are missing. The temperature, wind and visibility objects are created once and
 * never replaced: loading changes their values in place, and the getters return those same
 * objects, so changes a caller makes through them show up here too.
 */
package com.quanolia.speedometerz1.data;

import android.content.Context;

import com.quanolia.speedometerz1.UserDefaults;
import com.quanolia.speedometerz1.unit.Distance;
import com.quanolia.speedometerz1.unit.Speed;
import com.quanolia.speedometerz1.unit.Temperature;

public class WeatherData {

    /**
     * Stored under the key "weatherId", not "id"; -1 after loading means nothing was ever saved.
     */
    private int id;
    private String city;
    /**
     * These final unit objects are created in the constructor and updated through setValue, never
     * reassigned.
     */
    private final Temperature temperature;
    private final Temperature lowTemp;
    private final Temperature highTemp;
    private String mainWeather;
    private String weatherDescription;
    private final Speed wind;
    private final Distance visibility;
    private float humidity;
    private float pressure;
    /**
     * Sunset, sunrise and lastUpdate are longs saved and loaded as they are; this class does no
     * time conversion on them.
     */
    private long sunset;
    private long sunrise;
    private long lastUpdate;

    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
     */
    public static long REQUEST_INTERVAL = 10 * 60 * 1000L;

    public WeatherData() {
        temperature = new Temperature();
        wind = new Speed();
        visibility = new Distance();
        lowTemp = new Temperature();
        highTemp = new Temperature();
    }

    /**
     * Double values are narrowed to float for storage, so a reload can come back with less
     * precision.
     */
    public void saveData(Context context) {
        UserDefaults.putInt(context, "weatherId", id);
        UserDefaults.putString(context, "city", city);
        UserDefaults.putFloat(context, "temperature", (float) temperature.getValue());
        UserDefaults.putFloat(context, "lowTemp", (float) lowTemp.getValue());
        UserDefaults.putFloat(context, "highTemp", (float) highTemp.getValue());
        UserDefaults.putString(context, "mainWeather", mainWeather);
        UserDefaults.putString(context, "weatherDescription", weatherDescription);
        UserDefaults.putFloat(context, "wind", (float) wind.getValue());
        UserDefaults.putFloat(context, "visibility", (float) visibility.getValue());
        UserDefaults.putFloat(context, "humidity", humidity);
        UserDefaults.putFloat(context, "pressure", pressure);
        UserDefaults.putLong(context, "sunset", sunset);
        UserDefaults.putLong(context, "sunrise", sunrise);
        UserDefaults.putLong(context, "lastUpdate", lastUpdate);
    }

    /**
     * Reads the same keys saveData writes; missing keys give -1 for the id, "--" for text fields
     * and 0 for numbers.
     */
    public void loadData(Context context) {
        this.id = UserDefaults.getInt(context, "weatherId", -1);
        this.city = UserDefaults.getString(context, "city", "--");
        this.temperature.setValue(UserDefaults.getFloat(context, "temperature", 0));
        this.lowTemp.setValue(UserDefaults.getFloat(context, "lowTemp", 0));
        this.highTemp.setValue(UserDefaults.getFloat(context, "highTemp", 0));
        this.mainWeather = UserDefaults.getString(context, "mainWeather", "--");
        this.weatherDescription = UserDefaults.getString(context, "weatherDescription", "--");
        this.wind.setValue(UserDefaults.getFloat(context, "wind", 0));
        this.visibility.setValue(UserDefaults.getFloat(context, "visibility", 0));
        this.humidity = UserDefaults.getFloat(context, "humidity", 0);
        this.pressure = UserDefaults.getFloat(context, "pressure", 0);
        this.sunset = UserDefaults.getLong(context, "sunset", 0);
        this.sunrise = UserDefaults.getLong(context, "sunrise", 0);
        this.lastUpdate = UserDefaults.getLong(context, "lastUpdate", 0);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Temperature getTemperature() {
        return temperature;
    }

    public Temperature getLowTemp() {
        return lowTemp;
    }

    public Temperature getHighTemp() {
        return highTemp;
    }

    public String getMainWeather() {
        return mainWeather;
    }

    public void setMainWeather(String mainWeather) {
        this.mainWeather = mainWeather;
    }

    public String getWeatherDescription() {
        return weatherDescription;
    }

    public void setWeatherDescription(String weatherDescription) {
        this.weatherDescription = weatherDescription;
    }

    public Speed getWind() {
        return wind;
    }

    public Distance getVisibility() {
        return visibility;
    }

    public long getSunset() {
        return sunset;
    }

    public void setSunset(long sunset) {
        this.sunset = sunset;
    }

    public long getSunrise() {
        return sunrise;
    }

    public void setSunrise(long sunrise) {
        this.sunrise = sunrise;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public float getHumidity() {
        return humidity;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    public float getPressure() {
        return pressure;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
