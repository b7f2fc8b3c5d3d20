/*
 * Presenter for a receipt PDF view. PDF loading goes to a WebPresenter it creates as its delegate,
 * while refresh, errors and opened URLs go back to the owning view, which showError and openUrl
 * require to be a ReceiptFragment.
 */
package app.pdf;

import share.base.LoggingPresenter;
import app.receipt.ui.ReceiptFragment;
import app.web.WebPresenter;
import app.view.BaseView;

import app.util2.TextHelper;

public class PdfPresenter extends LoggingPresenter {

    public PdfPresenter(BaseView fragment) {
        super(fragment);
        delegate = new WebPresenter(this);
    }

    public void loadPdfUrl(String receiptPdfUrl, String signature, String buzzer) {
        ((WebPresenter) delegate).loadPdfUrl(receiptPdfUrl, signature, buzzer);
    }

    @Override
    public void refresh() {
        owner.refresh();
    }

    public void showError(String error) {
        ((ReceiptFragment) owner).onProceed(error);
    }

    public void openUrl(String url) {
        // Only strings that pass TextHelper.isWebUrl are opened; anything else is reported through
        // showError as "Invalid url".
        if (TextHelper.isWebUrl(url)) {
            ((ReceiptFragment) owner).openWebUrl(url);
        } else {
            showError("Invalid url");
        }
    }
}
