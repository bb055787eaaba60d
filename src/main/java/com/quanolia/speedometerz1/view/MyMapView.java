/*
 * Wraps a Google Maps MapView together with a save-route button and a point-count label, and draws
 * DataManager's current route as a polyline. All map work runs inside getMapAsync callbacks, so it
 * waits until the GoogleMap is available. update runs at construction, after a save and on every
 * Tracking update from DataManager. It centres the camera while tracking, refreshes the count,
 * redraws the route and decides whether the save button is visible. The listener added in init is
 * removed when the view detaches.
 */
package com.quanolia.speedometerz1.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.quanolia.speedometerz1.ActivityUtils;
import com.quanolia.speedometerz1.DataManager;
import com.quanolia.speedometerz1.R;
import com.quanolia.speedometerz1.database.elements.Route;

public class MyMapView extends RelativeLayout implements DataManager.OnDataUpdateListener {
    /**
     * Zoom level used when the camera is centred on the current position.
     */
    private static final int ZOOM_LEVEL = 16;

    private final Handler handler = new Handler();
    private MapView mapView;
    private Button saveLocationButton;
    private TextView pointsCountTextView;

    public MyMapView(Context context) {
        super(context);
        init();
    }

    public MyMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        inflate(getContext(), R.layout.my_map_view, this);
        if (!isInEditMode()) {
            // Assigned here so that getMapView's lazy lookup finds it already set.
            mapView = (MapView) findViewById(R.id.mapView);
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.getUiSettings().setCompassEnabled(false);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                    googleMap.getUiSettings().setZoomControlsEnabled(true);

                    googleMap.setMyLocationEnabled(true);
                    // No other method in this view passes activity lifecycle calls to the MapView,
                    // so it is resumed here once the map is ready.
                    mapView.onResume();

                }
            });
            saveLocationButton = (Button) findViewById(R.id.saveLocationButton);
            saveLocationButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataManager dm = DataManager.getInstance();
                    // Refreshing through update re-checks isSaved. The save button stays visible
                    // only if the route still reads as unsaved.
                    dm.saveCurrentRoute(getContext());
                    update(DataManager.getInstance());
                    ActivityUtils.showAlert(getContext(), "Saved");
                }
            });
            pointsCountTextView = (TextView) findViewById(R.id.pointsCountTextView);

            DataManager.getInstance().addOnDataUpdateListener(this);
            // Draws the existing state before any listener callback arrives.
            update(DataManager.getInstance());

            // Hidden after update has filled in its text. update only ever sets text and never
            // visibility, so the label stays invisible.
            pointsCountTextView.setVisibility(INVISIBLE);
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
        if (type == DataManager.DataUpdateType.Tracking) {
            update(dm);
        }
    }

    public void update(final DataManager dm) {
        // The camera follows the position only while tracking. Otherwise it is not moved at all.
        if (dm.isTracking()) {
            getMapView().getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // A latitude or longitude of exactly 0 is treated as having no position yet,
                    // so the camera stays where it is until both are non-zero.
                    if (dm.getLatitude() != 0 && dm.getLongitude() != 0) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(dm.getLatitude(), dm.getLongitude()), ZOOM_LEVEL));
                    }
                }
            });
        }

        Route currentRoute = dm.getCurrentRoute();
        if (currentRoute != null) {
            pointsCountTextView.setText(dm.getCurrentRoute().getRoutePoints().size() + "");
        } else {
            pointsCountTextView.setText("0");
        }
        // Redraws the polyline on every update, whether or not tracking is active.
        updateRoutePoints(dm);

        // The save button appears only when tracking is stopped, the route has at least two points
        // and it is not yet saved. A stopped route with a single point keeps it hidden.
        if (!dm.isTracking() && currentRoute != null && currentRoute.getRoutePoints().size() > 1 && !currentRoute.isSaved()) {
            saveLocationButton.setVisibility(VISIBLE);
        } else {
            saveLocationButton.setVisibility(GONE);
        }
    }

    /**
     * Each call clears everything on the map before adding a fresh polyline, so repeated calls
     * never stack up lines. With no current route the map is left with an empty polyline.
     */
    public void updateRoutePoints(final DataManager dm) {
        getMapView().getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.clear();
                Polyline route = googleMap.addPolyline(new PolylineOptions()
                        .width(getResources().getDimensionPixelSize(R.dimen.routeStrokeWidth))
                        .color(getResources().getColor(R.color.routeColor))
                        .geodesic(true));

                Route currentRoute = dm.getCurrentRoute();
                if (currentRoute != null) {
                    route.setPoints(currentRoute.getRoutePoints());
                }

            }
        });
    }

    /**
     * Finds the MapView lazily, so callers still get it when init skipped the lookup, for example
     * in edit mode.
     */
    public MapView getMapView() {
        if (mapView == null) {
            mapView = (MapView) findViewById(R.id.mapView);
        }
        return mapView;
    }

}
