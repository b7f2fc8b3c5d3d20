package com.priberia.buzz_car;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.priberia.buzz_car.entities.AppSettings;
import com.priberia.buzz_car.entities.pricelistTexts.PriceProduct;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.prod.R;

import java.util.List;

import app.network.AuthApi;
import app.network.BuzzCarApi;
import okhttp3.CertificatePinner;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * The application. Everything the screens share is static here: the stored settings, the API
 * clients and a few texts and flags filled in onCreate.
 */
public class MyApp extends Application {
    public static AppSettings appSettings;
    public static BuzzCarApi api;
    public static BuzzCarApi ituranApi;
    public static AuthApi creditGuardApi;

    public static String generalErrorMessage;
    public static String errorTitle;
    public static boolean isDebug;
    // Selects the dev server in NetworkManager.getBaseUrl
    public static boolean isDev = false;
    public static boolean useTestTerminal = false;
    public static boolean trackingDisabled = false;
    public static final String MAIN_FLOW = "Main_Flow";

    public static String phoneNumber;
    public static String appVersion;
    public static String operationName;
    // Screen width divided by height; below 0.5 on tall screens
    public static float screenScale;
    // Cached price list; null until it is loaded
    public static List<PriceProduct> priceProducts;

    @Override
    public void onCreate() {
        super.onCreate();
        isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        generalErrorMessage = getString(R.string.general_error);
        errorTitle = getString(R.string.error_title);
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenScale = (float) metrics.widthPixels / metrics.heightPixels;

        NetworkManager.initLanguage(this);
        applyConfig(null);
        appSettings = AppSettings.getInstance(this);
    }

    /**
     * Builds the three API clients. The remote config's certificate pin, when given, pins the API
     * host; null or "" builds them without pinning.
     */
    public static void applyConfig(String certificatePin) {
        String baseUrl = NetworkManager.getBaseUrl();
        OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(serverInterceptor());
        if (certificatePin != null && !certificatePin.isEmpty()) {
            builder.certificatePinner(new CertificatePinner.Builder()
                    .add(HttpUrl.get(baseUrl).host(), certificatePin).build());
        }
        OkHttpClient client = builder.build();

        Retrofit.Builder json = new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create());
        api = json.build().create(BuzzCarApi.class);
        ituranApi = json.build().create(BuzzCarApi.class);
        // Credit Guard answers in XML and every call passes its full address with @Url
        creditGuardApi = new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .build().create(AuthApi.class);
    }

    /**
     * When the system property "buzzcar.server" holds a base address such as
     * "http://127.0.0.1:8080", each request goes to that scheme, host and port, with its own path
     * and query. When it is unset, requests are left alone. The property is read per request.
     */
    public static Interceptor serverInterceptor() {
        return chain -> {
            Request request = chain.request();
            String server = System.getProperty("buzzcar.server");
            if (server == null || server.isEmpty())
                return chain.proceed(request);
            HttpUrl target = HttpUrl.get(server);
            HttpUrl url = request.url().newBuilder()
                    .scheme(target.scheme()).host(target.host()).port(target.port()).build();
            return chain.proceed(request.newBuilder().url(url).build());
        };
    }
}
