/*
 * Builds a Retrofit client for the configuration service and fetches the production or test
 * configuration asynchronously, reporting through a ConfigCallback. The constructor runs
 * initService, which fills the static apiService that fetchConfig relies on. A reply counts as
 * success only when the HTTP call succeeds, a body is present and its status is zero; every other
 * outcome reaches onError.
 */
package config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.priberia.splash_sdk.network.responses.ConfigResponse;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ConfigRepository {

    /**
     * Static, so all instances share it, and each new repository replaces it with a freshly built
     * service.
     */
    public static ConfigApi apiService;

    public ConfigRepository() {
        initService();
    }

    public String getBaseUrl() {
        // The trailing slash lets Retrofit append relative paths, so AndroidProd resolves to
        // SettingsApi/AndroidProd under this host.
        String baseUrl = "https://config.example/SettingsApi/";
        return baseUrl;
    }

    public void fetchConfig(boolean useProd, ConfigCallback callback) {

        Call<ConfigResponse> call = null;
        if (useProd) {
            call =
                    apiService.fetchProdConfig();
        }else {
            call =
                    apiService.fetchTestConfig();
        }

        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, Throwable t) {
                callback.onError(t.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.body() != null && response.isSuccessful()) {
                    ConfigResponse ConfigResponse = (ConfigResponse) response.body();
                    // A status of zero is the success case; any other value forwards the server's
                    // message as the error text.
                    if (ConfigResponse.getStatus() == 0) {
                        callback.onSuccess(response.body());
                    } else {
                        callback.onError(ConfigResponse.getMessage());

                    }
                } else {
                    callback.onError("Response is null");

                }

            }
        });
    }

    public void initService() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BASIC logs only request and response lines, without headers or payloads.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        String BASE_URL = getBaseUrl();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(com.priberia.buzz_car.MyApp.serverInterceptor()).addInterceptor(interceptor)
                .build();

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        apiService = retrofit.create(ConfigApi.class);
    }
}
