/*
 * Reads and writes integer scores in PreferenceStore as strings, under names built from a numeric
 * key and, for best and cumulative values, a step, e.g. key 3 and step 2 give 3Best2 and 3Cum2.
 * Each of the three kinds keeps a one-entry cache of its last key, step and value, refreshed by
 * its setter or by a getter asked for a different key; storage is read only on a cache miss.
 * Storage and parse exceptions are swallowed, leaving the reset default.
 */
package com.dradarex.love_engagement_free;

import android.content.Context;

public class ScoreStore {

	private Context context;

	private GameUtils utils;

	private int lastCanSelectKey;
	private int canSelectValue;

	private int bestKey;
	private int bestStep;
	private int bestValue;

	private int cumKey;
	private int cumStep;
	private int cumValue;

	public ScoreStore (Context c) {

		utils = new GameUtils();

		// The caches start at key 0 and step 0, so a first request for those returns these initial
		// values without reading storage.
		lastCanSelectKey = 0;
		canSelectValue = 1;

		bestKey = 0;
		bestStep = 0;
		bestValue = 0;

		cumKey = 0;
		cumStep = 0;
		cumValue = 0;

		context = c;

	}

	public int getCanSelect(int _key) {
		
		boolean needUpdate = false;

		// the stored value is only reloaded when a different key is requested
		if (lastCanSelectKey != _key)
		{
			needUpdate = true;
		}

		if (needUpdate == true)
		{
			lastCanSelectKey = _key;

			canSelectValue = 1;

			try
			{
				String valueName = _key + "CanSelect";

				PreferenceStore sp = new PreferenceStore(context);
				// A missing entry yields the non-numeric default, parseInt throws and
				// canSelectValue stays 1.
				canSelectValue = Integer.parseInt("" + sp.getString(valueName, "safetyDisabled"));
				sp.close();
			}
			catch (Exception e) 
			{
			}

		}

		return utils.max(canSelectValue, 1);

	}

	public void setCanSelect(int _key, int value) {
		
		try
		{
			String valueName = _key + "CanSelect";

			PreferenceStore sp = new PreferenceStore(context);
			sp.put(valueName, "" + value, "String");
			sp.close();

			// The cache is updated only after the write returns without an exception.
			lastCanSelectKey = _key;
			canSelectValue = value;

		}
		catch (Exception e) 
		{
		}
		
	}

	public void setBest(int _key, int _step, int value) {
		
		try
		{
			String valueName = _key + "Best" + _step;

			PreferenceStore sp = new PreferenceStore(context);
			sp.put(valueName, "" + value, "String");
			sp.close();

			bestKey = _key;
			bestStep = _step;
			bestValue = value;

		}
		catch (Exception e) 
		{
		}
		
	}

	public int getBest(int _key, int _step) {

		boolean needUpdate = false;

		if (bestKey != _key)
		{
			needUpdate = true;
		}
		else if (bestStep != _step)
		{
			needUpdate = true;
		}

		if (needUpdate == true)
		{
			bestKey = _key;
			bestStep = _step;

			// Reset before reading so a missing or unparsable entry reads as 0.
			bestValue = 0;

			try
			{
				String valueName = _key + "Best" + _step;

				PreferenceStore sp = new PreferenceStore(context);
				bestValue = Integer.parseInt("" + sp.getString(valueName, "safetyDisabled"));
				sp.close();
			}
			catch (Exception e) 
			{
			}

		}

		return bestValue;

	}

	public void setCum(int _key, int _step, int value) {
		
		try
		{
			String valueName = _key + "Cum" + _step;

			PreferenceStore sp = new PreferenceStore(context);
			sp.put(valueName, "" + value, "String");
			sp.close();

			cumKey = _key;
			cumStep = _step;
			cumValue = value;

		}
		catch (Exception e) 
		{
		}
		
	}

	public int getCum(int _key, int _step) {
		
		boolean needUpdate = false;

		if (cumKey != _key)
		{
			needUpdate = true;
		}
		else if (cumStep != _step)
		{
			needUpdate = true;
		}

		if (needUpdate == true)
		{
			cumKey = _key;
			cumStep = _step;

			cumValue = 0;

			try
			{
				String valueName = _key + "Cum" + _step;

				PreferenceStore sp = new PreferenceStore(context);
				cumValue = Integer.parseInt("" + sp.getString(valueName, "safetyDisabled"));
				sp.close();
			}
			catch (Exception e) 
			{
			}

		}

		return cumValue;
		
	}

}
