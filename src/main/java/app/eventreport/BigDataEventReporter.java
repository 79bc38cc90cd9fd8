/*
 * Sends each event to a remote collection endpoint as an asynchronous HTTP request and only logs
 * the outcome. The base URL is looked up from the current server code on every call, so a change
 * of server takes effect on the next report. report() returns before the request finishes and
 * gives the caller no result or error.
 */
package app.eventreport;

import androidx.annotation.NonNull;

import app.api.ApiService;
import app.http.ApiClient;
import app.netconfig.NetConfigManager;
import app.calviza.util.log.LogUtil;

import com.pelrelio.entity.web.LogEventEntity;
import com.pelrelio.entity.web.PwNetDataBase;
import com.nordaren.core.sys.XmSysManager;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BigDataEventReporter implements EventReporter {

    @Override
    public void report(@NonNull String id, @NonNull String eventName, @NonNull LogEventEntity eventData) {
        Objects.requireNonNull(id);
        Objects.requireNonNull(eventName);
        Objects.requireNonNull(eventData);

        // The URL is resolved per call rather than cached, so it always follows the server code
        // current at the moment of reporting.
        String serverCode = XmSysManager.getInstance().xmGetServerCode();
        String baseUrl = NetConfigManager.getInstance().getBigDataBaseUrl(serverCode);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class, baseUrl);

        Call<PwNetDataBase<Object>> call = apiService.body(eventData);
        // enqueue runs the request off the calling thread and delivers the callback later, so a
        // slow or failed upload never blocks the caller and surfaces only in the log.
        call.enqueue(new Callback<PwNetDataBase<Object>>() {
            @Override
            public void onResponse(@NonNull Call<PwNetDataBase<Object>> call, @NonNull Response<PwNetDataBase<Object>> response) {
                // With Retrofit, HTTP error statuses such as 404 or 500 arrive here as
                // unsuccessful responses; only transport or conversion errors reach onFailure.
                if (response.isSuccessful()) {
                    LogUtil.i("[BigDataEventReporter]onResponse(): id=[" + id + "], eventName=[" + eventName + "], code=[" + response.code() + "], body=[" + response.body() + "].");
                } else {
                    LogUtil.e("[BigDataEventReporter]onResponse(): id=[" + id + "], eventName=[" + eventName + "], code=[" + response.code() + "], response=[" + response + "], body=[" + response.body() + "].");
                }
            }

            @Override
            public void onFailure(@NonNull Call<PwNetDataBase<Object>> call, @NonNull Throwable t) {
                LogUtil.e("[BigDataEventReporter]onFailure: id=[" + id + "], eventName=[" + eventName + "], url=[" + call.request().url() + "], throwable=[" + t + "].", t);
            }
        });

    }
}
