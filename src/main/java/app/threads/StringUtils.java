/*
 * Returns true only when every argument is non-null and non-empty; passing no arguments gives
 * true.
 */
package app.threads;

public class StringUtils {

    public static boolean allNonEmpty(String... args) {
        for (String s : args) {
            if (s == null || s.isEmpty()) return false;
        }
        return true;
    }
}
