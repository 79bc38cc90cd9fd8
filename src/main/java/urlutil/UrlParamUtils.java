package urlutil;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the query parameters of a URL.
 */
public class UrlParamUtils {
    public static Map<String, String> parseQuery(String url) {
        Map<String, String> params = new HashMap<>();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            // getQueryParameter decodes the value and gives only the first value of a repeated
            // name.
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
