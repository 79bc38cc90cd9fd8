/*
 * Holds a process-wide list of countries and maps country names to codes and back. The list is
 * built from three parallel lists loaded by CountryCodeProvider. It is filled once by
 * loadCountries or parse. Until then, or if the source lists are unusable, every lookup falls back
 * to a fixed default code or name.
 */
package app.settings;

import android.content.Context;

import com.pelrelio.model.CountryInfo;

import java.util.ArrayList;
import java.util.List;

import app.country2.CountryCodeProvider;

public class CountryList {

    /**
     * Entries are appended only by parse, in the order the provider lists give them.
     */
    public List<CountryInfo> countries;

    /**
     * INSTANCE is created when InstanceHolder is first initialised. The JVM does this once and
     * thread-safely, on the first getInstance call.
     */
    public static class InstanceHolder {
        public static final CountryList INSTANCE = new CountryList();
        public static CountryList getInstance(){
            return INSTANCE;
        }
    }

    public static CountryList getInstance() {
        return InstanceHolder.getInstance();
    }

    public CountryList() {
        countries = new ArrayList<>();
    }

    /**
     * A linear scan returns the code of the first entry whose name matches. A null, empty or
     * unknown name gives "CN".
     */
    public String getCodeByName(String name) {
        if (name != null && name.isEmpty() == false) {
            for (CountryInfo country : countries) {
                if (name.equals(country.getCountryName())) {
                    return country.getCode();
                }
            }
        }
        return "CN";
    }

    /**
     * A linear scan returns the name of the first matching code. A null, empty or unknown code
     * gives "中国".
     */
    public String getNameByCode(String code) {
        if (code != null && code.isEmpty() == false) {
            for (CountryInfo country : countries) {
                if (code.equals(country.getCode())) {
                    return country.getCountryName();
                }
            }
        }
        return "中国";
    }

    public String getCodeByCountryName(String name) {
        return getCodeByName(name);
    }

    public String getCountryNameByCode(String code) {
        return getNameByCode(code);
    }

    public void loadCountries(Context context) {
        parse(context);
    }

    public void parse(Context context) {
        // Loading is skipped when the list already has entries, so repeated calls don't duplicate
        // countries.
        if (countries.isEmpty()) {
            List<String> names = CountryCodeProvider.loadLocaleCountries(context);
            List<String> codes = CountryCodeProvider.loadCountryCodes(context);
            List<String> pinyins = CountryCodeProvider.loadLocalCountries(context);
            // All three lists must be non-null, non-empty and the same length, since entry i of
            // each is combined into one CountryInfo. Otherwise nothing is added, and a later call
            // tries again.
            if (null != names && null != codes && null != pinyins
                    && !names.isEmpty() && !codes.isEmpty() && !pinyins.isEmpty()
                    && names.size() == codes.size() && names.size() == pinyins.size()) {
                for (int i = 0; i < names.size(); ++i) {
                    CountryInfo info = new CountryInfo(names.get(i), codes.get(i), pinyins.get(i));
                    countries.add(info);
                }
            }
        }
    }

}
