package com.quanolia.speedometerz1;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Keeps GPS provider updates coming while it runs, also with the activity in the background, and
 * hands every callback on to locationListener.
 */
public class LocationService extends Service implements LocationListener {

	/**
	 * Set by MainActivity before it starts the service.
	 */
	public static LocationListener locationListener;

	private LocationManager locationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		locationManager.removeUpdates(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
		locationListener.onLocationChanged(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		locationListener.onStatusChanged(provider, status, extras);
	}

	@Override
	public void onProviderEnabled(String provider) {
		locationListener.onProviderEnabled(provider);
	}

	@Override
	public void onProviderDisabled(String provider) {
		locationListener.onProviderDisabled(provider);
	}
}
