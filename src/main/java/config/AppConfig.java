package config;

import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * The push service's app settings in assets/agconnect-services.json, read by a "/" separated path
 * such as "client/app_id". A missing file or key reads as null.
 */
public class AppConfig {
    private final JSONObject root;

    private AppConfig(JSONObject root) {
        this.root = root;
    }

    public static AppConfig fromContext(Context context) {
        try (InputStream in = context.getAssets().open("agconnect-services.json");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new AppConfig(new JSONObject(scanner.hasNext() ? scanner.next() : "{}"));
        } catch (Exception e) {
            // An unreadable or invalid file gives an empty config, so every lookup returns null.
            return new AppConfig(new JSONObject());
        }
    }

    public String getString(String path) {
        JSONObject node = root;
        String[] keys = path.split("/");
        // Every key but the last must name an object. A missing or non-object step ends with null,
        // so "client/app_id" reads root.client.app_id.
        for (int i = 0; i < keys.length - 1 && node != null; i++) {
            node = node.optJSONObject(keys[i]);
        }
        // Values that are not strings come back as their text, so a number 5 reads as "5".
        return node == null ? null : node.optString(keys[keys.length - 1], null);
    }
}
