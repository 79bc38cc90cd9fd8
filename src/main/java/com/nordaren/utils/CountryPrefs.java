/*
 * Stores and reads the current political country and its serve code in the "SHAREDPERENCES_NAME"
 * preferences, using a static Context; init must run before any other method, because each one
 * reads that field.
 */
package com.nordaren.utils;

import android.content.Context;

public class CountryPrefs {
	public static Context context;

	public static void init(Context c) {
		context = c;
	}
	
	public static void setCurrentCountry(String key){
		context.getSharedPreferences("SHAREDPERENCES_NAME", 0).edit().putString("curkeyCountryPolitical",key).commit();
	}
	
	public static String getCurrentCountry(){
		String curCountry = context.getSharedPreferences("SHAREDPERENCES_NAME", 0)
				.getString("curkeyCountryPolitical", "");
		// If no current country was saved with setCurrentCountry, the keyCountryPolitical entry is
		// used instead.
		if(curCountry.equals("")){
			return context.getSharedPreferences("SHAREDPERENCES_NAME", 0).getString("keyCountryPolitical", "");
		}else{
			return curCountry;
		}
	}

	public static String getCountryServeCode(){
		String country = CountryPrefs.getCurrentCountry();
		// The lookup key is the prefix plus the country, so country "fr" reads
		// "keycountry2servecodefr"; an empty country reads the bare prefix.
		return context.getSharedPreferences("SHAREDPERENCES_NAME", 0).getString("keycountry2servecode" + country, "");
	}
}
