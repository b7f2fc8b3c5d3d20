package app.presenter.accident;

import com.priberia.buzz_car.entities.ScanovateResult;
import com.priberia.buzz_car.network.server.NetworkManager;

import app.network.NetworkCallback;
import app.view.BaseView;
import app.view.accident.AccidentAnotherDriverFragment;
import share.base.LoggingPresenter;

/**
 * Presenter of AccidentAnotherDriverFragment, which must be the owner: scans the other driver's
 * licence. Authentication failures are shown as plain failures so that the progress closes.
 */
public class AccidentAnotherDriverPresenter extends LoggingPresenter {

    public AccidentAnotherDriverPresenter(BaseView view) {
        super(view);
    }

    @Override
    public void refresh() {
        owner.refresh();
    }

    /**
     * Requests a scan page for the given scan type, for a local (not passport) licence.
     */
    public void requestScanUrl(String scanType) {
        NetworkManager.getScanUrl(scanType, "0", new NetworkCallback() {
            @Override
            public void onSuccess(Object url) {
                ((AccidentAnotherDriverFragment) owner).onScanUrlSuccess((String) url);
            }

            @Override
            public void onError(String errorMessage) {
                ((AccidentAnotherDriverFragment) owner).onScanUrlFailure();
            }

            @Override
            public void onAuthenticationError() {
                ((AccidentAnotherDriverFragment) owner).onScanUrlFailure();
            }
        });
    }

    /**
     * Exchanges the token returned by the scan page for the scan result.
     */
    public void fetchScanResult(String token) {
        NetworkManager.getScanResult(token, new NetworkCallback() {
            @Override
            public void onSuccess(Object result) {
                ScanovateResult.Data.Result scan = ((ScanovateResult) result).getData().getResult();
                if (scan != null) {
                    ((AccidentAnotherDriverFragment) owner).onScanResultSuccess(scan);
                } else {
                    ((AccidentAnotherDriverFragment) owner).onScanResultFailure();
                }
            }

            @Override
            public void onError(String errorMessage) {
                ((AccidentAnotherDriverFragment) owner).onScanResultFailure();
            }

            @Override
            public void onAuthenticationError() {
                ((AccidentAnotherDriverFragment) owner).onScanResultFailure();
            }
        });
    }
}
