/*
 * Detail screen for one saved route. onCreate reads the static route field and writes the route's
 * name, distance, duration, times and speeds into text views, in the units DataManager currently
 * selects. When the map is ready, it draws the route's points as a geodesic polyline. Each
 * lifecycle override calls super and then passes the same call on to the MapView.
 */
package com.quanolia.speedometerz1;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.PolylineOptions;
import com.quanolia.speedometerz1.core.StringUtils;
import com.quanolia.speedometerz1.database.elements.Route;
import com.quanolia.speedometerz1.unit.Distance;
import com.quanolia.speedometerz1.unit.Speed;
import com.quanolia.speedometerz1.view.InfoView;

import org.joda.time.LocalDateTime;

/**
 * One saved route: its figures and its points drawn on a map.
 */
public class LibraryItemActivity extends Activity {

	/**
	 * Set by the library before it starts this activity, with the route's points loaded.
	 */
	public static Route route;

	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_item_activity);

		DataManager dm = DataManager.getInstance();
		Distance.Unit distanceUnit = dm.getDistanceUnit();
		Speed.Unit speedUnit = dm.getSpeedUnit();

		setText(R.id.nameTextView, route.getName());
		// Distance is kept in metres and converted here, so 12345 m × 0.001 = 12.345 shows as 12.3
		// KM.
		setText(R.id.distanceTextView, String.format("%.1f %s", route.getDistance().getValueWithUnit(distanceUnit), distanceUnit.getName()));
		setText(R.id.durationTextView, StringUtils.getDurationString(route.getDuration()));
		// Joda's LocalDateTime turns the stored time into local date-time fields in the default
		// time zone, formatted with InfoView's pattern.
		setText(R.id.startTimeTextView, new LocalDateTime(route.getStartTime()).toString(InfoView.TIME_FORMAT));
		setText(R.id.endTimeTextView, new LocalDateTime(route.getEndTime()).toString(InfoView.TIME_FORMAT));
		setText(R.id.maxSpeedTextView, String.format("%.1f %s", route.getMaxSpeed().getValueWithUnit(speedUnit), speedUnit.getName()));
		setText(R.id.avgSpeedTextView, String.format("%.1f %s", route.getAvgSpeed().getValueWithUnit(speedUnit), speedUnit.getName()));

		mapView = (MapView) findViewById(R.id.mapView);
		// The MapView gets onCreate with the saved state before getMapAsync, so it can restore
		// itself.
		mapView.onCreate(savedInstanceState);
		mapView.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				// The polyline is added with style only, then given the route's points through
				// setPoints.
				googleMap.addPolyline(new PolylineOptions()
						.width(getResources().getDimensionPixelSize(R.dimen.routeStrokeWidth))
						.color(getResources().getColor(R.color.routeColor))
						.geodesic(true)).setPoints(route.getRoutePoints());

				// An empty route draws nothing and leaves the camera where the map puts it.
				// Otherwise the camera starts at the first point, zoom 16.
				if (!route.getRoutePoints().isEmpty()) {
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(route.getRoutePoints().get(0), 16));
				}
			}
		});
	}

	/**
	 * The id must name a TextView in this layout; anything else fails on the cast or on null.
	 */
	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	/**
	 * From here on, each override passes its lifecycle call on to the MapView after super.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mapView.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mapView.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
}
