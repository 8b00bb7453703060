package com.dradarex.love_engagement_free;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named values kept in the app's preferences. What is put is written when the store is closed,
 * and is there for the next PreferenceStore and the next launch.
 */
public class PreferenceStore {

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public PreferenceStore(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// One editor gathers every put; getString and later stores see nothing of it until close
		// commits it.
		editor = preferences.edit();
	}

	public String getString(String name, String defaultValue) {
		return preferences.getString(name, defaultValue);
	}

	/**
	 * The type names what the value is kept as; only "String" is kept.
	 */
	public void put(String name, String value, String type) {
		if (!"String".equals(type)) {
			throw new IllegalArgumentException("Unsupported type " + type);
		}
		editor.putString(name, value);
	}

	public void close() {
		// Commits at once; puts made after close wait for the next close.
		editor.commit();
	}

}
