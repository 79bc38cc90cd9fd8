/*
 * Reads country lists from text assets under country256, one entry per line, into lists of
 * strings. Each loader then moves one entry to the front with moveLocaleToTop. loadLocaleCountries
 * turns the configured locale into a file name and hands off to loadCountries. loadCountries
 * retries with the English file when the requested one cannot be opened. A read failure is printed
 * and returns whatever lines were read before it.
 */
package app.country2;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import logging.Logger2;

public class CountryCodeProvider {
	/**
	 * 获取国家区号
	 */
	public static List<String> loadCountryCodes(Context context) {
		List<String> countries = new ArrayList<String>();
		AssetManager assetManager = context.getAssets();
		BufferedReader bf = null;
		try {
			InputStream is = assetManager.open("country256/CountryCode.txt");
			bf = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
			String line = "";
			// Each line becomes one entry in file order, without its line terminator; blank lines
			// are kept as empty strings.
			while ((line = bf.readLine()) != null) {
				countries.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bf != null) {
					bf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return moveLocaleToTop(countries);
	}

	/**
	 * 加载本地指定国家
	 */
	public static List<String> loadLocalCountries(Context context) {
		List<String> countries = new ArrayList<String>();
		AssetManager assetManager = context.getAssets();
		BufferedReader bf = null;
		try {
			InputStream is = assetManager.open("country256/local.txt");
			bf = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
			String line = "";
			while ((line = bf.readLine()) != null) {
				countries.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bf != null) {
					bf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return moveLocaleToTop(countries);
	}

	/**
	 * 加载本地国家
	 */
	public static List<String> loadLocaleCountries(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String country = locale.getCountry();
		String local = locale.getLanguage();
		if (local.toLowerCase().equals("zh")) {
			if (country.toLowerCase().equals("cn")) {
				local = "zh_Hans";
			} else if (country.toLowerCase().equals("tw")) {
				local = "zh_Hant";
			} else {
				// Any other Chinese region, for example hk, uses the same simplified list as cn.
				local = "zh_Hans";
			}
		} else {
			// Other languages use their lowercase code as the file name, so a French device asks
			// for country256/fr.txt.
			local = local.toLowerCase();
		}
		return loadCountries(context, local);
	}

	/**
	 * 加载国家
	 */
	public static List<String> loadCountries(Context context, String local) {
		AssetManager assetManager = context.getAssets();
		List<String> countries = new ArrayList<String>();
		BufferedReader bf = null;
		try {
			InputStream is = assetManager.open("country256/" + local + ".txt");
			bf = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
			String line = "";
			while ((line = bf.readLine()) != null) {
				countries.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// If the localized file cannot be opened, the English file is tried once; this guard
			// stops the recursion when the English file fails too.
			if (!local.equals(Locale.ENGLISH.getLanguage())) {
				countries = loadCountries(context, Locale.ENGLISH.getLanguage());
			}
		} finally {
			try {
				if (bf != null) {
					bf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Logger2.log("countryName", "count:" + countries.size());
		return moveLocaleToTop(countries);
	}

	/**
	 * 将本地语言提到最前
	 */
	public static List<String> moveLocaleToTop(List<String> countries) {
		// The position is chosen from the JVM default locale, not from the context configuration
		// that loadLocaleCountries reads. For English the entry at index 238 goes to index 0, and
		// entries 0 to 237 each shift down by one. For languages other than Chinese and English,
		// index 0 is removed and put back, so the order is unchanged.
		String locale = Locale.getDefault().getLanguage();
		int index = locale.startsWith("zh") ? 48 : (locale.startsWith("en") ? 238 : 0);
		// The list must hold more than the chosen index: 239 entries for English, 49 for Chinese,
		// at least one otherwise. A shorter list, including an empty one after a failed read,
		// makes remove throw IndexOutOfBoundsException.
		String s = countries.remove(index);
		countries.add(0, s);
		return countries;
	}
}
