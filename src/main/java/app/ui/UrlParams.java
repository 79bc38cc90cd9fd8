/*
 * Splits the query part of a URL into a name-to-value map after URL-decoding the whole string as
 * UTF-8.
 */
package app.ui;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UrlParams {

    public static Map<String, String> parseQuery(String wholeUrl) {
        Map<String, String> params = new HashMap<String, String>();
        try {
            String url = URLDecoder.decode(wholeUrl, "utf-8");
            if (url.indexOf('?') != -1) {
                String query = url.substring((url.indexOf('?') + 1));
                String[] values = query.split("&");
                for (int i = 0; i < values.length; i++) {
                    // Each pair is split at its first '=': "h/p?a=1&b=2" gives {a=1, b=2}, and a
                    // repeated name keeps its last value. A pair without '=' makes substring
                    // throw; the catch then returns the pairs parsed so far.
                    params.put(values[i].substring(0, values[i].indexOf("=")), values[i].substring(values[i].indexOf("=") + 1));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return params;
    }
}
