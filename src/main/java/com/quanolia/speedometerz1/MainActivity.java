/*
 * Runs the speedometer screen. LocationService receives this activity through a static field, and
 * the activity turns each location fix into values in the shared DataManager singleton, then
 * notifies that object's listeners. Seven toggle buttons pick one of seven panels by index. Once a
 * fix is known, current weather is fetched with Retrofit no more often than
 * WeatherData.REQUEST_INTERVAL. Each tab switch sends a local SHOW_AD broadcast, and
 * showInterstitial limits interstitials to one a minute. onResume restores and onPause saves state
 * through UserDefaults, and every lifecycle call is forwarded to the embedded map view.
 */
package com.quanolia.speedometerz1;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.quanolia.speedometerz1.data.WeatherData;
import com.quanolia.speedometerz1.view.CompassView;
import com.quanolia.speedometerz1.view.DigitalDashboard;
import com.quanolia.speedometerz1.view.MyMapView;
import com.quanolia.speedometerz1.view.TopBar;

import io.fabric.sdk.android.Fabric;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MainActivity extends Activity implements LocationListener, DataManager.OnDataUpdateListener {

	/**
	 * Notification ids passed to showOngoingNotification and hideOngoingNotification; they differ,
	 * so the limit and tracking notifications can be shown together.
	 */
	public static final int LIMIT_ID = 0;
	public static final int TRACK_ID = 1;
	/**
	 * Minimum gap in milliseconds between interstitials (60000 ms is one minute); showInterstitial
	 * needs the gap to be strictly larger.
	 */
	private static final long AdInterval = 60000;

	private DigitalDashboard digitalDashboard;
	private MyMapView myMapView;
	private CompassView compassView;
	private TopBar topBar;
	/**
	 * toggleButtons and views are parallel arrays: button i shows views[i], and initViews must
	 * fill both in the same order.
	 */
	private ToggleButton[] toggleButtons = new ToggleButton[7];
	private View[] views = new View[7];

	private int selectedTab;
	private LocationManager locationManager;
	/**
	 * Set only in onLocationChanged, so fetchWeather does nothing until the first fix arrives.
	 */
	private Location lastKnownLocation;
	/**
	 * Blocks a second weather request while one is in flight; both Retrofit callbacks clear it.
	 */
	private boolean fetchingWeather;
	private InterstitialAd mInterstitialAd;
	/**
	 * Starts at 0, so the first loaded interstitial can show at once because the current time
	 * minus 0 exceeds AdInterval.
	 */
	private long lastAdShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fabric fabric = new Fabric.Builder(this)
				.kits(new Crashlytics(), new Answers())
				.debuggable(false)
				.build();
		Fabric.with(fabric);

		if (getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		setContentView(R.layout.main_activity);
		// The views are bound in any case, since every lifecycle call uses them; the map and ads are
		// only set up when Play services are available.
		initViews();

		// If Play services are missing, only an error dialog is shown: the map is not created,
		// mInterstitialAd stays null and the ad receiver is not registered, so the ad methods do
		// nothing.
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (result != ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.getErrorDialog(result, this, 31337).show();
		} else {
			try {
				MapsInitializer.initialize(this);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				myMapView.getMapView().onCreate(savedInstanceState);
			} catch (Exception e) {
				e.printStackTrace();
			}
			initAdMob();

			// With this receiver registered, the broadcast that selectTab sends leads to
			// showInterstitial.
			LocalBroadcastManager.getInstance(this).registerReceiver(showAdReceiver,
					new IntentFilter(MyApplication.SHOW_AD));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set before the service starts so that the fixes it delivers reach this activity.
		LocationService.locationListener = this;

		Intent serviceIntent = new Intent(this, LocationService.class);
		startService(serviceIntent);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Restores selectedTab and the stored weather and DataManager state before fetchWeather
		// reads the weather's last update time.
		loadFromUserDefaults();
		fetchWeather();

		DataManager dm = DataManager.getInstance();
		dm.addOnDataUpdateListener(this);

		// Seeds the GPS flag from the system; when GPS is off, the dialog's yes button opens the
		// location settings page.
		dm.setGpsProviderEnabled(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));

		if (!dm.isGpsProviderEnabled()) {
			ActivityUtils.showYesNoDialog(this, "Location is off.\n" +
							"Do you want to enable?",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Answers.getInstance().logCustom(new CustomEvent("Open Location Settings"));

							ActivityUtils.openLocationSettingsPage(MainActivity.this);
						}
					});
		}

		compassView.start();

		try {
			myMapView.getMapView().onResume();
		} catch (Exception e) {
			e.printStackTrace();
		}

		myMapView.updateRoutePoints(dm);

		// Sends every update type so that listeners redraw at once from the state just loaded,
		// without waiting for a new fix.
		dm.notifyOnDataUpdate(DataManager.DataUpdateType.Weather);
		dm.notifyOnDataUpdate(DataManager.DataUpdateType.Gps);
		dm.notifyOnDataUpdate(DataManager.DataUpdateType.Tracking);
		dm.notifyOnDataUpdate(DataManager.DataUpdateType.Limit);

		// A limit above 0 means a speed limit is set; each ongoing notification is shown or
		// cleared to match the stored state.
		if (dm.getLimit() > 0) {
			showOngoingNotification(LIMIT_ID, "Speed Limit is Enabled");
		} else {
			hideOngoingNotification(LIMIT_ID);
		}

		if (dm.isTracking()) {
			showOngoingNotification(TRACK_ID, "Tracking is Enabled");
		} else {
			hideOngoingNotification(TRACK_ID);
		}

		// Shows the restored tab again; this also sends the SHOW_AD broadcast.
		selectTab(selectedTab);
	}

	@Override
	protected void onPause() {
		super.onPause();

		DataManager dm = DataManager.getInstance();
		// Paired with the add in onResume, so no updates reach a paused activity.
		dm.removeOnDataUpdateListener(this);

		saveToUserDefaults();

		compassView.stop();

		try {
			myMapView.getMapView().onPause();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The location service keeps running only while tracking or a speed limit is active, so
		// those features go on in the background.
		if (!dm.isTracking() && dm.getLimit() == 0) {
			// Dont need service
			Intent serviceIntent = new Intent(this, LocationService.class);
			stopService(serviceIntent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myMapView.getMapView().onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(showAdReceiver);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		myMapView.getMapView().onLowMemory();
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(showAdReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		myMapView.getMapView().onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			myMapView.getMapView().onStart();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			myMapView.getMapView().onStop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadFromUserDefaults() {

		DataManager dataManager = DataManager.getInstance();

		WeatherData weatherData = dataManager.getWeatherData();
		weatherData.loadData(this);
		dataManager.loadData(this);

		selectedTab = UserDefaults.getInt(this, "selectedTab", 0);
	}

	private void saveToUserDefaults() {

		DataManager dataManager = DataManager.getInstance();

		WeatherData weatherData = dataManager.getWeatherData();
		weatherData.saveData(this);
		dataManager.saveData(this);

		UserDefaults.putInt(this, "selectedTab", selectedTab);
	}

	/**
	 * Runs instead of a recreation for the changes the activity handles, so the layout is inflated
	 * and bound again by hand.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The old views' compass and map are stopped and released before they are replaced.
		compassView.stop();
		try {
			myMapView.getMapView().onPause();
			myMapView.getMapView().onStop();
			myMapView.getMapView().onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.main_activity);
		initViews();
		// The new views start with every tab shown, the compass idle and the map not created, so
		// the saved tab is selected again, the compass restarted and the map created and resumed.
		selectTab(selectedTab);
		compassView.start();
		try {
			// Passing null starts the new map with no saved state; the three calls follow the
			// map's create, start, resume order.
			myMapView.getMapView().onCreate(null);
			myMapView.getMapView().onStart();
			myMapView.getMapView().onResume();
		} catch (Exception e) {
			e.printStackTrace();
		}

		DataManager dm = DataManager.getInstance();
		// locationManager was set in onResume; only the GPS flag is refreshed here.
		dm.setGpsProviderEnabled(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
	}

	@Override
	public void onBackPressed() {
		// Sends the task to the background instead of finishing the activity, so the activity and
		// its state stay alive.
		moveTaskToBack(true);
	}

	private void initViews() {

		topBar = (TopBar) findViewById(R.id.topBar);
		digitalDashboard = (DigitalDashboard) findViewById(R.id.digitalDashboard);

		toggleButtons[0] = (ToggleButton) findViewById(R.id.mapButton);
		toggleButtons[1] = (ToggleButton) findViewById(R.id.hudButton);
		toggleButtons[2] = (ToggleButton) findViewById(R.id.infoButton);
		toggleButtons[3] = (ToggleButton) findViewById(R.id.compassButton);
		toggleButtons[4] = (ToggleButton) findViewById(R.id.limitButton);
		toggleButtons[5] = (ToggleButton) findViewById(R.id.weatherButton);
		toggleButtons[6] = (ToggleButton) findViewById(R.id.libraryButton);

		myMapView = (MyMapView) findViewById(R.id.myMapView);
		views[0] = myMapView;
		views[1] = findViewById(R.id.hudView);
		views[2] = findViewById(R.id.infoView);
		compassView = (CompassView) findViewById(R.id.compassView);
		views[3] = compassView;
		views[4] = findViewById(R.id.limitView);
		views[5] = findViewById(R.id.weatherView);
		views[6] = findViewById(R.id.libraryView);

		// Each listener captures its own final copy of the index, so a button always selects its
		// own panel.
		for (int i = 0; i < toggleButtons.length; i++) {
			final int index = i;
			toggleButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(index);
				}
			});
		}
	}

	/**
	 * Shows only the chosen panel and makes the rest INVISIBLE, which keeps their layout space.
	 * The chosen button is checked and disabled so it can't be toggled off. For index 3 the
	 * compass shows and buttons 0–2 and 4–6 are enabled and unchecked. Tabs 1 and 6 also set the
	 * dashboard and top bar to GONE.
	 */
	private void selectTab(int index) {
		selectedTab = index;

		for (int i = 0; i < toggleButtons.length; i++) {

			// A panel the layout lacks is skipped; its button is still updated.
			if (views[i] != null) {
				if (i == selectedTab) {
					views[i].setVisibility(View.VISIBLE);
				} else {
					views[i].setVisibility(View.INVISIBLE);
				}
			}

			toggleButtons[i].setEnabled(i != selectedTab);
			toggleButtons[i].setChecked(i == selectedTab);
		}

		if (index == 1 || index == 6) {
			digitalDashboard.setVisibility(View.GONE);
			topBar.setVisibility(View.GONE);
		} else {
			digitalDashboard.setVisibility(View.VISIBLE);
			topBar.setVisibility(View.VISIBLE);
		}

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(MyApplication.SHOW_AD));
	}

	/**
	 * Speed is taken only from a fix with accuracy under 50 and at least 7 satellites. A fix with
	 * no satellites extra counts as -1 and fails. For accuracy 12, 8 satellites and speed 13.9,
	 * speed and max speed become 13.9 and a route point is added if tracking is on. For accuracy
	 * 60, speed is set to 0 and no point is added. Position, altitude, bearing and accuracy are
	 * stored either way.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {

			DataManager dm = DataManager.getInstance();

			float speed = location.getSpeed();
			lastKnownLocation = location;

			int satellites = -1;

			if(location.getExtras() != null) {
				satellites = location.getExtras().getInt("satellites", -1);
			}
			dm.setSatellites(satellites);

			if (location.hasAccuracy() && location.getAccuracy() < 50 && satellites >= 7) {
				if (location.hasSpeed()) {
					dm.getSpeed().setValue(speed);
					dm.updateMaxSpeed(speed);
				} else {
					dm.getSpeed().setValue(0.0);
				}
				if (dm.isTracking()) {
					dm.addRoutePoint(new LatLng(location.getLatitude(), location.getLongitude()));
				}
			} else {
				dm.getSpeed().setValue(0.0);
			}

			// Any delivered fix shows that a provider is working, so the flag is set whatever the
			// fix quality.
			dm.setGpsProviderEnabled(true);
			dm.getAccuracy().setValue(location.getAccuracy());
			dm.setBearing(location.getBearing());
			dm.setLongitude(location.getLongitude());
			dm.setLatitude(location.getLatitude());
			dm.getAltitude().setValue(location.getAltitude());

			dm.notifyOnDataUpdate(DataManager.DataUpdateType.Gps);

			// Called on every fix; fetchWeather's own checks keep requests rare.
			fetchWeather();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		DataManager dm = DataManager.getInstance();

		// Only an AVAILABLE status carries a satellite count; any other status marks GPS as
		// disabled.
		if (LocationProvider.AVAILABLE == status) {
			int satellites = extras.getInt("satellites", -1);
			dm.setGpsProviderEnabled(true);
			dm.setSatellites(satellites);
		} else {
			dm.setGpsProviderEnabled(false);
		}

		dm.notifyOnDataUpdate(DataManager.DataUpdateType.Gps);
		fetchWeather();
	}

	@Override
	public void onProviderEnabled(String provider) {
		DataManager dm = DataManager.getInstance();
		// Only the GPS provider changes the flag, but listeners are notified for any provider.
		if (provider.equals(LocationManager.GPS_PROVIDER)) {
			dm.setGpsProviderEnabled(true);
		}
		dm.notifyOnDataUpdate(DataManager.DataUpdateType.Gps);
	}

	@Override
	public void onProviderDisabled(String provider) {
		DataManager dm = DataManager.getInstance();
		if (provider.equals(LocationManager.GPS_PROVIDER)) {
			dm.setGpsProviderEnabled(false);
		}
		dm.notifyOnDataUpdate(DataManager.DataUpdateType.Gps);
	}

	/**
	 * Requests weather only when a fix is known, no request is in flight and at least
	 * REQUEST_INTERVAL milliseconds have passed since the last stored update. The base URL comes
	 * from the "weatherUrl" preference, and the string converter delivers the body as raw text for
	 * org.json to parse. The callback runs asynchronously.
	 */
	private void fetchWeather(){

		DataManager dm = DataManager.getInstance();
		final WeatherData weatherData = dm.getWeatherData();

		if(lastKnownLocation != null && !fetchingWeather) {

			if(System.currentTimeMillis() - weatherData.getLastUpdate() >= WeatherData.REQUEST_INTERVAL) {

				fetchingWeather = true;

				Retrofit retrofit = new Retrofit.Builder()
						.baseUrl(UserDefaults.getString(this, "weatherUrl", "http://api.openweathermap.org/"))
						.addConverterFactory(new ToStringConverterFactory())
						.build();
				WeatherService weatherService = retrofit.create(WeatherService.class);
				Call<String> weather = weatherService.getWeather(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());

				weather.enqueue(new Callback<String>() {
					@Override
					public void onResponse(Call<String> call, Response<String> response) {

						Answers.getInstance().logCustom(new CustomEvent("Weather"));

						Toast.makeText(MainActivity.this, "Weather was set", Toast.LENGTH_LONG).show();

						fetchingWeather = false;

						String responseStr = response.body();

						JSONObject jsonObject;

						// A body that can't be parsed ends the callback before lastUpdate is set,
						// so a later fix tries again.
						try {
							jsonObject = new JSONObject(responseStr);
						} catch (Exception e) {
							return;
						}

						JSONArray weatherArray = jsonObject.optJSONArray("weather");
						JSONObject main = jsonObject.optJSONObject("main");
						JSONObject wind = jsonObject.optJSONObject("wind");
						JSONObject sys = jsonObject.optJSONObject("sys");

						// Only the first entry of the "weather" array is used.
						if (weatherArray != null && weatherArray.length() > 0) {
							JSONObject weather = weatherArray.optJSONObject(0);

							if (weather != null) {
								weatherData.setId(weather.optInt("id"));
								weatherData.setMainWeather(weather.optString("main", "--"));
								weatherData.setWeatherDescription(weather.optString("description", "--"));
							}
						}

						// A missing number comes back from optDouble as NaN and is stored as NaN.
						if (main != null) {
							weatherData.getTemperature().setValue((float) main.optDouble("temp"));
							weatherData.setPressure((float) main.optDouble("pressure"));
							weatherData.setHumidity((float) main.optDouble("humidity"));
							weatherData.getLowTemp().setValue((float) main.optDouble("temp_min"));
							weatherData.getHighTemp().setValue((float) main.optDouble("temp_max"));
						}

						if (wind != null) {
							weatherData.getWind().setValue((float) wind.optDouble("speed"));
						}

						if (sys != null) {
							// Seconds are turned into milliseconds, so 3600 becomes 3600000.
							weatherData.setSunrise(sys.optLong("sunrise") * 1000);
							weatherData.setSunset(sys.optLong("sunset") * 1000);
						}

						weatherData.setCity(jsonObject.optString("name", "--"));
						// Set only after a parsed response, which restarts the interval that
						// fetchWeather checks.
						weatherData.setLastUpdate(System.currentTimeMillis());

						// The new weather is saved before listeners are told, so it survives a
						// restart.
						saveToUserDefaults();
						DataManager.getInstance().notifyOnDataUpdate(DataManager.DataUpdateType.Weather);
					}

					@Override
					public void onFailure(Call<String> call, Throwable t) {
						fetchingWeather = false;
					}
				});
			}
		}
	}

	@Override
	public void onDataUpdate(DataManager dm, DataManager.DataUpdateType updateType) {

	}

	BroadcastReceiver showAdReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			showInterstitial();
		}
	};

	/**
	 * Posting again with the same id replaces the notification. FLAG_ONGOING_EVENT keeps it from
	 * being swiped away, and a tap opens MainActivity. Request code 0 with FLAG_UPDATE_CURRENT
	 * means both ids share one PendingIntent.
	 */
	public void showOngoingNotification(int id, String message){
		NotificationManager mNotificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The PendingIntent to launch our activity if the user selects this notification
		Intent intent = new Intent(this, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity( this,
				0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.speed_icon)
						.setContentTitle("Speedometer Z1")
						.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
						.setContentText(message)
						.setAutoCancel(false);

		mBuilder.setContentIntent(contentIntent);
		Notification notification = mBuilder.build();
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		mNotificationManager.notify(id, notification);
	}

	/**
	 * Cancelling an id that isn't shown has no effect.
	 */
	public void hideOngoingNotification(int id){
		try {
			NotificationManager mNotificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(id);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the first ad at once, loads a new one after each ad is closed, and retries 10 seconds
	 * (10*1000 ms) after a failed load.
	 */
	private void initAdMob(){

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
		mInterstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				loadAds();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadAds();
					}
				}, 10*1000);
			}
		});

		loadAds();

	}

	/**
	 * Shows an ad only in the foreground, with an ad loaded and more than a minute since the last
	 * one. After an ad at t=0, a switch at 30 s shows nothing and one at 61 s shows an ad. In the
	 * foreground with no ad loaded, it requests one.
	 */
	public void showInterstitial() {
		if (MyApplication.isForeground() && mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			if(System.currentTimeMillis() - lastAdShown > AdInterval) {
				lastAdShown = System.currentTimeMillis();
				mInterstitialAd.show();
			}
		} else if(MyApplication.isForeground()){
			loadAds();
		}
	}

	/**
	 * Requests an ad only when the ad object exists and is neither loading nor loaded, so repeated
	 * calls never stack requests.
	 */
	private void loadAds(){

		if(mInterstitialAd != null && !mInterstitialAd.isLoading()) {
			if (!mInterstitialAd.isLoaded()) {
				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice("4615F29A17628177CF01B17089711C8B")
						.build();
				mInterstitialAd.loadAd(adRequest);
			}
		}
	}

}
