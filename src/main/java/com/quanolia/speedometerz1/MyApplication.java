/*
 * Registers itself for every activity's lifecycle callbacks and counts the activities between
 * resume and pause. isForeground reads that count through the static instance. Only the resume and
 * pause callbacks change the count; the rest are empty.
 */
package com.quanolia.speedometerz1;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the resumed activities, so the app knows whether it is in the foreground.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {

	/**
	 * Local broadcast that asks MainActivity for an interstitial.
	 */
	public static final String SHOW_AD = "com.quanolia.speedometerz1.SHOW_AD";

	/**
	 * Set in onCreate; until then isForeground returns false.
	 */
	private static MyApplication instance;
	private int resumedActivities;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		registerActivityLifecycleCallbacks(this);
	}

	/**
	 * True while at least one activity is between onResume and onPause.
	 */
	public static boolean isForeground() {
		return instance != null && instance.resumedActivities > 0;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Lifecycle callbacks run on the main thread, as do the pause callbacks that decrement, so
		// the plain int is updated from one thread.
		resumedActivities++;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		resumedActivities--;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
