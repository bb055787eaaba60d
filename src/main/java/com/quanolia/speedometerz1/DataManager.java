/*
 * Singleton holding the live GPS reading, weather, unit system, speed limit, tracking flag, the
 * route being recorded and the saved route list. setLimit, setTracking, setMetric and
 * addRoutePoint notify listeners themselves. The GPS field setters do not, which leaves the Gps
 * update to whoever calls the public notifyOnDataUpdate. Settings persist through UserDefaults in
 * saveData and loadData. Routes go through a RouteDataSource that is opened and closed inside each
 * call.
 */
package com.quanolia.speedometerz1;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.quanolia.speedometerz1.data.WeatherData;
import com.quanolia.speedometerz1.database.DatabaseHelper;
import com.quanolia.speedometerz1.database.RouteDataSource;
import com.quanolia.speedometerz1.database.elements.Route;
import com.quanolia.speedometerz1.unit.Distance;
import com.quanolia.speedometerz1.unit.Metric;
import com.quanolia.speedometerz1.unit.Speed;
import com.quanolia.speedometerz1.unit.Temperature;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one state: GPS readings, weather, units, speed limit, tracking and routes. Listeners
 * are held weakly and told of every change by its update type.
 */
public class DataManager {

	public interface OnDataUpdateListener {
		void onDataUpdate(DataManager dm, DataUpdateType updateType);
	}

	/**
	 * Listeners use the type to skip changes they do not show; CompassView, for example, redraws
	 * only on Gps.
	 */
	public enum DataUpdateType {
		Weather, Gps, Tracking, Limit, Metric
	}

	private static DataManager instance;

	private final WeakList<OnDataUpdateListener> listeners = new WeakList<>();

	/**
	 * These value objects are created once and changed in place, so a caller holding one sees
	 * later readings without fetching it again.
	 */
	private final WeatherData weatherData = new WeatherData();
	private final Speed speed = new Speed();
	private final Distance accuracy = new Distance();
	private final Distance altitude = new Distance();
	private double latitude;
	private double longitude;
	private float bearing;
	private int satellites;
	private boolean gpsProviderEnabled;

	/**
	 * 0 means no speed limit.
	 */
	private int limit;
	private boolean tracking;
	/**
	 * The value in use before loadData runs, and also loadData's fallback when nothing is stored.
	 */
	private Metric metric = Metric.METRIC;

	/**
	 * Null while no route exists; addRoutePoint and updateMaxSpeed then do nothing.
	 */
	private Route currentRoute;
	/**
	 * The saved routes. The library's adapter holds this list, so it is refilled, never replaced.
	 */
	private final List<Route> routes = new ArrayList<>();

	/**
	 * Only creation is synchronized; the fields are read and written without locks.
	 */
	public static synchronized DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	public void addOnDataUpdateListener(OnDataUpdateListener listener) {
		listeners.add(listener);
	}

	public void removeOnDataUpdateListener(OnDataUpdateListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Listeners are called synchronously in list order, before this method returns.
	 */
	public void notifyOnDataUpdate(DataUpdateType updateType) {
		for (OnDataUpdateListener listener : listeners) {
			// A listener collected since the iteration began comes back as null.
			if (listener != null) {
				listener.onDataUpdate(this, updateType);
			}
		}
	}

	public WeatherData getWeatherData() {
		return weatherData;
	}

	public Speed getSpeed() {
		return speed;
	}

	public Distance getAccuracy() {
		return accuracy;
	}

	public Distance getAltitude() {
		return altitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getBearing() {
		return bearing;
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	public int getSatellites() {
		return satellites;
	}

	public void setSatellites(int satellites) {
		this.satellites = satellites;
	}

	public boolean isGpsProviderEnabled() {
		return gpsProviderEnabled;
	}

	public void setGpsProviderEnabled(boolean gpsProviderEnabled) {
		this.gpsProviderEnabled = gpsProviderEnabled;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
		// Listeners are notified even when the value is unchanged.
		notifyOnDataUpdate(DataUpdateType.Limit);
	}

	public boolean isTracking() {
		return tracking;
	}

	public void setTracking(boolean tracking) {
		this.tracking = tracking;
		notifyOnDataUpdate(DataUpdateType.Tracking);
	}

	public Metric getMetric() {
		return metric;
	}

	public void setMetric(Metric metric) {
		this.metric = metric;
		notifyOnDataUpdate(DataUpdateType.Metric);
	}

	/**
	 * Every unit getter looks at metric alone: METRIC gives km/h, km, m and °C, and IMPERIAL gives
	 * mph, mi, ft and °F.
	 */
	public Speed.Unit getSpeedUnit() {
		return metric == Metric.METRIC ? Speed.Unit.KMH : Speed.Unit.MPH;
	}

	public Distance.Unit getDistanceUnit() {
		return metric == Metric.METRIC ? Distance.Unit.KM : Distance.Unit.MI;
	}

	/**
	 * Accuracy uses the small unit, so 5 m shows as 5 M or as 16 FT (5 × 3.28084 = 16.4).
	 */
	public Distance.Unit getAccuracyUnit() {
		return metric == Metric.METRIC ? Distance.Unit.M : Distance.Unit.FT;
	}

	public Temperature.Unit getTemperatureUnit() {
		return metric == Metric.METRIC ? Temperature.Unit.C : Temperature.Unit.F;
	}

	public Route getCurrentRoute() {
		return currentRoute;
	}

	public void setCurrentRoute(Route currentRoute) {
		this.currentRoute = currentRoute;
	}

	public List<Route> getRoutes() {
		return routes;
	}

	/**
	 * Adds the point to the current route with its distance from the route's last point, then
	 * tells the map through a Tracking update.
	 */
	public void addRoutePoint(LatLng point) {
		// With no route, the point is dropped and no update is sent.
		if (currentRoute == null) {
			return;
		}

		List<LatLng> points = currentRoute.getRoutePoints();
		// The first point adds no distance. Each later point adds the distance from the previous
		// one; for example, 52.52,13.405 to 52.53,13.405 adds about 1112 m.
		if (!points.isEmpty()) {
			LatLng last = points.get(points.size() - 1);
			// distanceBetween writes the metres into results[0]; a one-element array asks for the
			// distance without bearings.
			float[] results = new float[1];
			Location.distanceBetween(last.latitude, last.longitude, point.latitude, point.longitude, results);
			Distance distance = currentRoute.getDistance();
			distance.setValue(distance.getValue() + results[0]);
		}
		// The point is appended only after measuring, so last above is the previous point.
		points.add(point);

		notifyOnDataUpdate(DataUpdateType.Tracking);
	}

	/**
	 * Speed in m/s; raises the current route's max speed while tracking.
	 */
	public void updateMaxSpeed(float speed) {
		// Both sides are m/s, so a new 20 beats a stored 10. Outside tracking, nothing changes.
		if (tracking && currentRoute != null && speed > currentRoute.getMaxSpeed().getValue()) {
			currentRoute.getMaxSpeed().setValue(speed);
		}
	}

	/**
	 * Only the reference is dropped. Saved routes are untouched and no update is sent.
	 */
	public void clearCurrentLibraryData() {
		currentRoute = null;
	}

	/**
	 * Needs a current route. The database insert comes first; the saved flag and the list entry
	 * follow.
	 */
	public void saveCurrentRoute(Context context) {
		RouteDataSource routeDataSource = openRouteDataSource(context);
		routeDataSource.insert(currentRoute);
		routeDataSource.close();

		currentRoute.setSaved(true);
		// The same object stays currentRoute, so a later change through either reference shows in
		// both.
		routes.add(currentRoute);
	}

	public void renameRoute(Context context, Route route, String name) {
		// The name changes in memory first and is then written through updateName.
		route.setName(name);

		RouteDataSource routeDataSource = openRouteDataSource(context);
		routeDataSource.updateName(route);
		routeDataSource.close();
	}

	public void removeRoute(Context context, Route route) {
		RouteDataSource routeDataSource = openRouteDataSource(context);
		// The database row is deleted by id, then the object is removed from the shared list.
		routeDataSource.delete(route.getId());
		routeDataSource.close();

		routes.remove(route);
	}

	public void saveData(Context context) {
		// The metric is stored by enum name and read back with valueOf, so renaming a Metric
		// constant makes loadData throw on an old stored value.
		UserDefaults.putString(context, "metric", metric.name());
		UserDefaults.putInt(context, "limit", limit);
		UserDefaults.putBoolean(context, "tracking", tracking);
	}

	/**
	 * Reads the settings back and refills routes from the database.
	 */
	public void loadData(Context context) {
		// Missing keys fall back to METRIC, no limit and not tracking. No listener is notified
		// here.
		metric = Metric.valueOf(UserDefaults.getString(context, "metric", Metric.METRIC.name()));
		limit = UserDefaults.getInt(context, "limit", 0);
		tracking = UserDefaults.getBoolean(context, "tracking", false);

		RouteDataSource routeDataSource = openRouteDataSource(context);
		routes.clear();
		routes.addAll(routeDataSource.getAllRoutes());
		routeDataSource.close();
	}

	/**
	 * The caller must close the source it gets back; no connection is kept between calls.
	 */
	private RouteDataSource openRouteDataSource(Context context) {
		RouteDataSource routeDataSource = new RouteDataSource();
		routeDataSource.openDatabase(new DatabaseHelper(context));
		return routeDataSource;
	}
}
