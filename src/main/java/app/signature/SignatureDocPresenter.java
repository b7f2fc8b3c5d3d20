/*
 * Asks its PdfPresenter delegate for the user's last signed contract or terms-of-use PDF and
 * reports results back to the owner, which it casts to SignatureDocActivity for errors and for the
 * loaded PDF URL.
 */
package app.signature;

import app.util2.TextHelper;
import com.priberia.buzz_car.application.activities.signatureDoc.view.SignatureDocActivity;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.prod.R;
import app.view.BaseView;
import pdf.PdfPresenter;
import share.base.LoggingPresenter;

public class SignatureDocPresenter extends LoggingPresenter {

    public SignatureDocPresenter(BaseView owner) {
        super(owner);
        delegate = new PdfPresenter(this);
    }


    public void sendDocument(User user, String signatureDocType) {
        // A null user is ignored without any message; a blank auth token reports an error instead
        // of making a request.
        if (user != null) {
            if (!TextHelper.isNotBlank(user.getAuthToken())) {
                showError("UserId null");
            } else {
                // Type "DC" or "TU" needs a non-zero last signed id of that kind; for example "TU"
                // with id 0, or any other type, shows the no-document error.
                if (signatureDocType.equals("DC") && user.getDriverLastSignedContractDocDC() != 0)
                    ((PdfPresenter) delegate).requestPdf(user.getAuthToken(), signatureDocType, user.getDriverLastSignedContractDocDC());
                else if (signatureDocType.equals("TU") && user.getDriverLastSignedTermsOfUseDocTU() != 0)
                    ((PdfPresenter) delegate).requestPdf(user.getAuthToken(), signatureDocType, user.getDriverLastSignedTermsOfUseDocTU());
                else
                    showError(((SignatureDocActivity) owner).getString(R.string.error_no_doc));
            }
        }
    }

    @Override
    public void refresh() {
        // Refreshing here means logging the owner out.
        owner.onLogout();
    }

    public void showError(String error) {
        ((SignatureDocActivity) owner).showError(error);
    }

    /**
     * The message is handed to onPdfUrlLoaded, so callers pass the PDF URL through it.
     */
    public void showMessage(String msg) {
        ((SignatureDocActivity) owner).onPdfUrlLoaded(msg);
    }

}
