package com.pelrelio.base;

/**
 * App-wide keys and tables.
 */
public class AppConstants {
    /** Build flavour; 2 is the test-service build. */
    public static final int BUILD_FLAVOR = 0;

    /**
     * The last signed-in account name in "SHAREDPERENCES_NAME": written on login, read by the login
     * screen's auto login and by the main screen, so all three names are one key.
     */
    public static final String KEY_LAST_ACCOUNT = "last_account";
    /**
     * These are aliases rather than separate keys, so login, auto login and the main screen all
     * use one preference entry. Giving either alias its own string would split the stored name.
     */
    public static final String KEY_LAST_USERNAME = KEY_LAST_ACCOUNT;
    public static final String KEY_ACCOUNT_NAME = KEY_LAST_ACCOUNT;

    /** Intent extra: the account was logged out because it signed in elsewhere. */
    public static final String KEY_ACCOUNT_DUEOTHERLOGIN = "account_due_other_login";

    /** Device time zones, indexed by the device's zone type. */
    public static final String[] timeZoneNames = {
            "GMT-12:00", "GMT-11:00", "GMT-10:00", "GMT-09:00", "GMT-08:00", "GMT-07:00", "GMT-06:00",
            "GMT-05:00", "GMT-04:00", "GMT-03:00", "GMT-02:00", "GMT-01:00", "GMT+00:00", "GMT+01:00",
            "GMT+02:00", "GMT+03:00", "GMT+04:00", "GMT+05:00", "GMT+06:00", "GMT+07:00", "GMT+08:00",
            "GMT+09:00", "GMT+10:00", "GMT+11:00", "GMT+12:00"};
}
