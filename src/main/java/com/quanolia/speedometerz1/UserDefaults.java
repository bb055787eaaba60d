/*
 * Static helpers that read and write typed values in one private SharedPreferences file. Each put
 * commits with apply, which writes asynchronously but updates memory at once, so a following get
 * sees the new value. Each get returns its default when the key is absent.
 */
package com.quanolia.speedometerz1;

import android.content.Context;
import android.content.SharedPreferences;

public class UserDefaults {

	/**
	 * Every key shares this file, for example MainActivity's "selectedTab" and "weatherUrl".
	 */
	private static final String PREFS_NAME = "SpeedometerZ1";

	/**
	 * The constructor is private, so the class can't be instantiated.
	 */
	private UserDefaults() {

	}

	/**
	 * A null value writes nothing and leaves any stored value in place.
	 */
	public static void putString(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (value != null) {
			editor.putString(key, value);
		}
		editor.apply();
	}

	/**
	 * After removal, every getter returns its default for this key.
	 */
	public static void removeKey(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		editor.apply();
	}

	/**
	 * Reading a key stored with another type throws ClassCastException; this holds for every
	 * getter here.
	 */
	public static String getString(Context context, String key, String defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(key, defaultValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(key, defaultValue);
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public static int getInt(Context context, String key, int defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt(key, defaultValue);
	}

	public static void putLong(Context context, String key, long value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		editor.apply();
	}

	public static long getLong(Context context, String key, long defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getLong(key, defaultValue);
	}

	public static void putFloat(Context context, String key, float value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(key, value);
		editor.apply();
	}

	public static float getFloat(Context context, String key, float defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getFloat(key, defaultValue);
	}
}
