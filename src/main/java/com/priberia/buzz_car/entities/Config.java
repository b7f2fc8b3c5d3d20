/*
 * Wraps the server's settings array and looks values up by key. The lookup uses a HashMap built
 * lazily on the first getSetting call and reused afterwards.
 */
package com.priberia.buzz_car.entities;

import java.util.HashMap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.util2.TextHelper;

public class Config extends BaseObject  {
	@SerializedName("settings")
	@Expose
	private Setting[] settings;

	public HashMap settingsMap;

	public Setting[] getSettings() { return settings; }

	/**
	 * Returns "" when settings is null or empty or the key is missing. The map is built only once,
	 * so later changes to the settings array go unseen until buildSettingsMap runs again.
	 */
	public String getSetting(String key) {
		if( settings != null && settings.length != 0 ) {
			if (settingsMap == null)
				settingsMap = buildSettingsMap();
			if (settingsMap != null  && settingsMap.containsKey(key)) {
				return (String) settingsMap.get(key);
			}
		}
		return "";
	}

	public String getSettingOrDefault(String key, String defValue) {
		String value = getSetting(key);
		return TextHelper.isNotBlank(value) ? value : defValue;
	}

	/**
	 * Skips null entries; when a key repeats, the later entry's value wins.
	 */
	public HashMap buildSettingsMap() {
		settingsMap = new HashMap();
		for (Setting setting : settings) {
			if (setting != null) {
				settingsMap.put(setting.getKey(), setting.getValue());
			}
		}
		return settingsMap;
	}
}
