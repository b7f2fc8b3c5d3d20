/*
 * Holds app-wide settings as a lazily created singleton: getInstance restores it from a JSON
 * string in private shared preferences and reads the registration flag and driver token from
 * secure preferences, and save writes both stores back. getInstance must run before save, since
 * only getInstance sets the static preferences handle. getConfig fetches the server configuration
 * asynchronously on first use and passes the app token to NetworkManager when the configuration
 * arrives.
 */
package com.priberia.buzz_car.entities;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.get.GetConfigResponse;
import com.priberia.buzz_car.prod.R;
import com.priberia.buzz_car.utils.SecurePreferencesUtil;

import app.network.NetworkCallback;

import java.util.ConcurrentModificationException;

public class AppSettings {
	public static SharedPreferences preferences;
	public static AppSettings instance;
	// Kept out of the JSON; stored in secure preferences instead
	public transient String registered;
	public transient String driverToken;
	public transient Config config;
	public String appCode;

	public static AppSettings getInstance(Context context){
		if(instance == null){
			preferences = context.getSharedPreferences("AppSetting", Context.MODE_PRIVATE);
			// When nothing is stored yet, Gson gets an empty string and returns null, so a fresh
			// instance is created below.
			instance = new Gson().fromJson(preferences.getString("AppSetting", ""), AppSettings.class);
			if(instance != null){
				instance.registered = (new SecurePreferencesUtil(context, "prefs", "YOUR_PREFS_KEY16", true).getString("is registered"));
				instance.driverToken = (new SecurePreferencesUtil(context, "prefs", "YOUR_PREFS_KEY16", true).getString("driver token"));
			}
			if(instance == null)
				instance = new AppSettings();
		}
		// This runs on every call, so appCode always comes from the resource rather than from the
		// stored JSON.
		instance.appCode = context.getString(R.string.api_initial_code);
		return instance;
	}
	
	public void clear(){
		// Clears the credentials in memory only; save must follow for the stored values to change.
		registered = null;
		driverToken = null;
	}

	public Config getConfig(){
		// The first call only starts the request and returns null; later calls get the config once
		// onSuccess has stored it.
		if(config == null)
			NetworkManager.getSettings(appCode, new NetworkCallback() {
				@Override
				public void onSuccess(Object result) {
					if(result instanceof GetConfigResponse){
						GetConfigResponse response = (GetConfigResponse) result;
						config = response.getConfig();
						NetworkManager.setAppToken(config.getSetting("appToken"));
					}
				}

				@Override
				public void onError(String message) {

				}

				@Override
				public void onAuthenticationError() {

				}
			});
		return config;
	}


	public void save(Context context){
		Gson gson = new Gson();
		try {
			String json = gson.toJson(this);
			preferences.edit().putString("AppSetting", json).apply();
			(new SecurePreferencesUtil(context, "prefs", "YOUR_PREFS_KEY16", true)).putString("is registered", registered);
			(new SecurePreferencesUtil(context, "prefs", "YOUR_PREFS_KEY16", true)).putString("driver token", driverToken);
		} catch (ConcurrentModificationException | NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void setConfig(Config config){
		this.config = config;
	}

}
