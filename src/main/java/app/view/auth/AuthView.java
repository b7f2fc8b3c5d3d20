package app.view.auth;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.sign_up.scanner.view.ScannerActivity;
import com.priberia.buzz_car.entities.Config;
import com.priberia.buzz_car.entities.ScanovateResult;

import app.presenter.auth.AuthPresenter;
import app.view.BaseView;
import share.base.LoggingPresenter;

/**
 * Presenter of ScannerActivity, which must be the owner; despite its name it is not a view. The
 * delegate AuthPresenter calls the on* methods back.
 */
public class AuthView extends LoggingPresenter {

    public AuthView(BaseView view) {
        super(view);
        delegate = new AuthPresenter(this);
    }

    @Override
    public void refresh() {
        owner.refresh();
    }

    public void requestInitialToken(String code) {
        ((AuthPresenter) delegate).requestConfigFromServer(code);
    }

    public void requestScanResult(String token) {
        ((AuthPresenter) delegate).requestScanovateResult(token);
    }

    /**
     * The operation name is only logged; the request carries the flow id and the passport flag.
     */
    public void requestScanUrl(String flowId, String passport, String operationName) {
        logShare("requestScanUrl: " + operationName);
        ((AuthPresenter) delegate).requestLicense(flowId, passport);
    }

    /**
     * Level 0 marks success and 1 a failure. The operation name and flow state go in front of the
     * message.
     */
    public void logEvent(String operationName, boolean success, int state, String action, String message, String request) {
        ((AuthPresenter) delegate).submitBooking(MyApp.appSettings.registered, action, success ? 0 : 1,
                message, operationName + ", state " + state + ": " + message, request);
    }

    /**
     * Keeps the initial config the way the splash does, so the screen can read its texts.
     */
    public void onConfigLoaded(Config config) {
        MyApp.appSettings.setConfig(config);
        MyApp.appSettings.save((ScannerActivity) owner);
    }

    public void onConfigError(String error) {
        ((ScannerActivity) owner).showScanFailure(error);
    }

    public void onLicenseLoaded(String url) {
        ((ScannerActivity) owner).onGetScanUrlSuccess(url);
    }

    public void onLicenseError() {
        ((ScannerActivity) owner).onGetScanUrlFailure();
    }

    /**
     * A reply without results is a failed match; its error message is shown.
     */
    public void onScanResult(ScanovateResult result) {
        if (result.getData().getResult() != null) {
            ((ScannerActivity) owner).onGetScanResultSuccess(result.getData().getResult(), result.getUuidToken());
        } else {
            ((ScannerActivity) owner).onMatchingFailure(result.getData().getErrorMessage(), "", "");
        }
    }

    public void onScanError(String error) {
        ((ScannerActivity) owner).onGetScanResultFailure("", error);
    }
}
