/*
 * Drives the receipt-history screen. Requests go to a ReceiptHistoryPresenter delegate along with
 * the stored app session id, and results come back through showReceipts, showError,
 * showErrorWithCode and openReceiptPdf. Each of these casts owner to ReceiptActivity, so the view
 * passed in must be one. Both requests need a non-blank session id; without one they report an
 * error instead of calling the delegate.
 */
package app.receipt2;

import app.receipt.ReceiptHistoryPresenter;
import app.util2.TextHelper;
import app.view.BaseView;

import com.priberia.buzz_car.application.activities.receipt.view.ReceiptActivity;
import com.priberia.buzz_car.entities.DriverSetting;

import java.util.List;

import share.base.LoggingPresenter;

public class ReceiptPresenter extends LoggingPresenter {

    public ReceiptPresenter(BaseView view) {
        super(view);
        // The delegate receives this presenter so it can report results through the methods below.
        delegate = new ReceiptHistoryPresenter(this);
    }

    @Override
    public void refresh() {
        owner.onReady();
    }

    public void sendReceiptEmail(String fromDate, String toDate) {
        if (TextHelper.isNotBlank(DriverSetting.getOrCreateInstance().getAppSessionId())) {
            ((ReceiptHistoryPresenter) delegate).fetchReceiptHistory(fromDate, toDate,
                    "Driver",
                    DriverSetting.getOrCreateInstance().getAppSessionId());
        } else {
            showError("UserId = null");
        }
    }

    public void sendReceiptById(int id) {
        if (TextHelper.isNotBlank(DriverSetting.getOrCreateInstance().getAppSessionId())) {
            ((ReceiptHistoryPresenter) delegate).fetchReceiptPdfUrl(id,
                    DriverSetting.getOrCreateInstance().getAppSessionId());

        } else {
            // The receipt id is passed as the code, so the activity can tie the error to that
            // receipt.
            showErrorWithCode("UserId = null",id);
        }
    }

    public void showReceipts(List data) {
        ((ReceiptActivity) owner).onGetReceiptHistorySuccess(data);
    }

    public void showError(String message) {
        ((ReceiptActivity) owner).showReceiptsError(message);
    }

    public void showErrorWithCode(String message, int code) {
        ((ReceiptActivity) owner).onGetUrlReceiptPdfError(message, code);
    }


    public void openReceiptPdf(String url, int code) {
        // Only strings that pass the web-URL check reach the success callback; anything else is
        // reported with the receipt code.
        if (TextHelper.isWebUrl(url)){
            ((ReceiptActivity) this.owner).onGetUrlReceiptPdfSuccess(url);
        }else {
            showErrorWithCode("UrlReceiptPdf - not URL",code);
        }
    }
}
