package account;

/**
 * Holds the account name last entered on the register screen.
 */
public class AccountCache {
    /**
     * Static and unsynchronized; null until put is first called.
     */
    public static String account;

    public static void put(String name) {
        account = name;
    }
}
