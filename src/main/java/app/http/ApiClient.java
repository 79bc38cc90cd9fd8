package app.http;

import android.content.Context;

import com.pelrelio.R;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's HTTP client: Retrofit services for a given base URL, and JSON or form posts to a path
 * under the API base URL. That URL is the setting "api_base_url" (preferences "api_settings"),
 * by default R.string.api_base_url, which points at this machine.
 */
public class ApiClient {
    /**
     * Created eagerly with the class; every caller shares this instance.
     */
    private static final ApiClient INSTANCE = new ApiClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One OkHttpClient for every call, so connections and threads are pooled.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    public interface ApiCallback {
        void onFailure(Call call, IOException e);

        void onResponse(Call call, Response response) throws JSONException, IOException;
    }

    public <T> T create(Class<T> service, String baseUrl) {
        // Builds a new Retrofit on each call; baseUrl must end in '/' or Retrofit throws.
        return new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(service);
    }

    public static String getBaseUrl(Context context) {
        // Read on every request, so a changed setting applies to the next call.
        return context.getSharedPreferences("api_settings", Context.MODE_PRIVATE)
                .getString("api_base_url", context.getString(R.string.api_base_url));
    }

    public void postJson(String path, JSONObject body, ApiCallback callback, Context context) {
        // The charset in JSON makes the body UTF-8.
        post(path, RequestBody.create(JSON, body.toString()), callback, context);
    }

    public void postForm(String path, Map<String, Object> params, ApiCallback callback, Context context) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // String.valueOf turns a null value into the text "null".
            form.add(e.getKey(), String.valueOf(e.getValue()));
        }
        post(path, form.build(), callback, context);
    }

    private void post(String path, RequestBody body, final ApiCallback callback, Context context) {
        // path is appended as is: base ".../api/" and path "login" give ".../api/login".
        Request request = new Request.Builder().url(getBaseUrl(context) + path).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The response is closed once the callback returns, so its body must be read
                // inside onResponse.
                try (Response r = response) {
                    callback.onResponse(call, r);
                } catch (JSONException | IOException e) {
                    // JSON errors are wrapped as IOException so callers have one failure path;
                    // onFailure can follow a partly run onResponse.
                    callback.onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
                }
            }
        });
    }
}
