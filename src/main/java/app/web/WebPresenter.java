package app.web;

import com.priberia.buzz_car.network.server.NetworkManager;

import app.base2.BasePresenter;
import app.network.NetworkCallback;
import app.pdf.PdfPresenter;
import share.base.Presenter;

/**
 * Fetches the post-rental survey URL for the receipt screen. The presenter must be a PdfPresenter.
 */
public class WebPresenter extends BasePresenter {

    public WebPresenter(Presenter presenter) {
        super(presenter);
    }

    /**
     * Arguments are the user id, the CRM guid and the agreement id, sent as they are.
     */
    public void loadPdfUrl(String userId, String crmGuid, String agreementId) {
        NetworkManager.getSurveyUrl(userId, crmGuid, agreementId, new NetworkCallback() {
            @Override
            public void onSuccess(Object url) {
                ((PdfPresenter) presenter).openUrl((String) url);
            }

            @Override
            public void onError(String errorMessage) {
                ((PdfPresenter) presenter).showError(errorMessage);
            }

            @Override
            public void onAuthenticationError() {
                presenter.refresh();
            }
        });
    }
}
