/*
 * Retrofit GET endpoints that return a ConfigResponse: one for the production configuration, one
 * for test, each resolved against the client's base URL.
 */
package config;

import com.priberia.splash_sdk.network.responses.ConfigResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface ConfigApi {


    @GET("AndroidProd")
    @Headers("Content-Type: application/json")
    Call<ConfigResponse> fetchProdConfig();


    @GET("AndroidTest")
    @Headers({"Content-Type: application/json"})
    Call<ConfigResponse> fetchTestConfig();
}
