/*
 * Asks NetworkManager for a document's PDF URL and passes the outcome to the wrapped presenter,
 * cast to SignatureDocPresenter. A non-null URL goes to showMessage, while a null URL or a network
 * error goes to showError.
 */
package pdf;

import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.get.UrlOfPdfResponse;

import app.base2.BasePresenter;
import app.network.NetworkCallback;
import share.base.Presenter;
import app.signature.SignatureDocPresenter;

public class PdfPresenter extends BasePresenter {
    public PdfPresenter(Presenter presenter) {
        super(presenter);
    }

    public void requestPdf(String number, String type, int code_meta_type) {
        NetworkManager.getUrlDocumentPdf(number, type, code_meta_type, new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                String urlOfPdf = ((UrlOfPdfResponse) response).getUrl();

                if (urlOfPdf != null) {
                    ((SignatureDocPresenter) presenter).showMessage(urlOfPdf);

                } else {
                    ((SignatureDocPresenter) presenter).showError("Returned getFdfURL is null.");
                }
            }

            @Override
            public void onError(String errorMsg) {
                ((SignatureDocPresenter) presenter).showError(errorMsg);
            }

            @Override
            public void onAuthenticationError() {
                // On an authentication error only refresh is called; the PDF request is not
                // reissued here.
                presenter.refresh();
            }
        });
    }
}
