/*
 * Sends four kinds of server request through static NetworkManager calls, each with its own
 * anonymous NetworkCallback. Each callback casts the inherited presenter field to AuthView and
 * reports the outcome to it, except for the log request, which only writes to logShare.
 * Authentication errors are handled per request: config calls presenter.refresh(), the scan and
 * license requests report an error to the view, and the log request only logs.
 */
package app.presenter.auth;

import app.base2.BasePresenter;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.entities.Config;
import com.priberia.buzz_car.entities.ScanovateResult;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.get.GetConfigResponse;
import app.network.NetworkCallback;
import app.view.auth.AuthView;
import share.base.Presenter;

/*
 * A presenter that sends config, scan result, license and log requests to the server
 * and reports the results to its view
 * */
public class AuthPresenter extends BasePresenter {

    public AuthPresenter(Presenter presenter) {
        super(presenter);
    }

    public void requestConfigFromServer(String password) {
        NetworkManager.getSettings(password, new NetworkCallback() {
            @Override
            public void onSuccess(Object o) {
                GetConfigResponse configResponse = (GetConfigResponse) o;
                Config config = configResponse.getConfig();
                // A config counts as loaded only when it is non-null and has a non-empty settings
                // array; an empty array produces the same "Returned config is null." error as a
                // missing config.
                if (config != null && config.getSettings() != null && config.getSettings().length > 0)
                    ((AuthView) presenter).onConfigLoaded(config);
                else
                    ((AuthView) presenter).onConfigError("Returned config is null.");

            }

            @Override
            public void onError(String failMessage) {
                ((AuthView) presenter).onConfigError(failMessage);
            }

            @Override
            public void onAuthenticationError() {
                // An authentication failure here refreshes the presenter instead of reporting a
                // config error to the view.
                presenter.refresh();
            }
        });
    }

    /*
     * requests the scan result for the given id
     * */
    public void requestScanovateResult(String scanId) {
        NetworkManager.getScanResult(scanId, new NetworkCallback() {
            @Override
            public void onSuccess(Object o) {
                ((AuthView) presenter).onScanResult((ScanovateResult) o);

            }

            @Override
            public void onError(String failMessage) {
                ((AuthView) presenter).onScanError(failMessage);


            }

            @Override
            public void onAuthenticationError() {
                ((AuthView) presenter).onScanError("onAuthenticationError");

            }
        });
    }

    /*
     * requests license details
     * */
    public void requestLicense(String carLabel, String license) {
        NetworkManager.getScanUrl(carLabel, license, new NetworkCallback() {
            @Override
            public void onSuccess(Object o) {
                // A null response is routed to this callback's own onError, which ignores its
                // message and calls onLicenseError, so MyApp.generalErrorMessage is never shown.
                if (o != null) ((AuthView) presenter).onLicenseLoaded(o.toString());
                else onError(MyApp.generalErrorMessage);

            }

            @Override
            public void onError(String failMessage) {
                ((AuthView) presenter).onLicenseError();

            }

            @Override
            public void onAuthenticationError() {
                ((AuthView) presenter).onLicenseError();

            }
        });
    }

    /*
     * sends a log report to the server; the outcome is only logged
     * */
    public void submitBooking(String reservationUrl, String SP_toShareExtras, int SP_bookingState, String SP_driverGoogleId, String SP_bookNumber, String SP_LicenseId) {
        // All three callback outcomes only call logShare, so the view is never told whether the
        // log was written.
        NetworkManager.writeLog(reservationUrl, SP_toShareExtras, SP_bookingState, SP_driverGoogleId, SP_bookNumber, SP_LicenseId,
                new NetworkCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        logShare("onResponse");
                    }

                    @Override
                    public void onError(String failMessage) {
                        logShare("onError = " + failMessage);
                    }

                    @Override
                    public void onAuthenticationError() {
                        logShare("onAuthenticationError");
                    }
                });
    }

}
