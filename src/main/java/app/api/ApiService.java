package app.api;

import com.pelrelio.entity.web.PwNetDataBase;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Endpoints of the app's web API; the base URL given to ApiClient.create is the endpoint itself.
 */
public interface ApiService {
    /**
     * "." resolves to the base URL itself, which Retrofit requires to end in '/'.
     */
    @POST(".")
    Call<PwNetDataBase<Object>> body(@Body Object body);
}
