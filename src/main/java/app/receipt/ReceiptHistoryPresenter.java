/*
 * Fetches a buzzer's receipt history for a date range, and the PDF link of a single receipt,
 * through NetworkManager, passing results and errors to the wrapped presenter, which must be a
 * ReceiptPresenter. In both calls an authentication error makes the wrapped presenter refresh
 * instead of showing an error.
 */
package app.receipt;

import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.get.ReceiptHistoryResponse;
import com.priberia.buzz_car.network.server.responses.get.UrlOfPdfResponse;

import share.base.Presenter;
import app.base2.BasePresenter;
import app.network.NetworkCallback;
import app.receipt2.ReceiptPresenter;
import app.util2.TextHelper;

public class ReceiptHistoryPresenter extends BasePresenter {
    public ReceiptHistoryPresenter(Presenter presenter) {
        super(presenter);
    }

	public void fetchReceiptHistory(String buzzerId, String buzzerFirebaseId, String fromDate, String toDate) {
		NetworkManager.getReceiptHistory(buzzerId, buzzerFirebaseId, fromDate, toDate, new NetworkCallback() {
			@Override
			public void onSuccess(Object obj) {
				ReceiptHistoryResponse res = (ReceiptHistoryResponse) obj;
				// A null response or a null list becomes an error, so showReceipts is only handed
				// a non-null list; an empty list still goes through.
				if (res == null || res.getReceiptHistory() == null) {
                    ((ReceiptPresenter) presenter).showError("Returned getReceiptHistory is null.");
                    return;
                }

				logShare("onResponse getReceiptHistory: " + res);
                ((ReceiptPresenter) presenter).showReceipts(res.getReceiptHistory());
			}

			@Override
			public void onError(String errMsg) {
			    ((ReceiptPresenter) presenter).showError(errMsg);
			}

            @Override
            public void onAuthenticationError() {
                presenter.refresh();
            }
		});
    }

    /**
     * receiptId is captured by the callback, so both the error and the opened PDF stay tied to the
     * receipt that was requested.
     */
    public void fetchReceiptPdfUrl(final int receiptId, String buzzerId) {
        NetworkManager.getUrlReceiptPdf(receiptId, buzzerId, new NetworkCallback() {
            @Override
            public void onSuccess(Object obj) {
                UrlOfPdfResponse res = (UrlOfPdfResponse) obj;
                // Any response whose URL fails TextHelper.isWebUrl, not only a null response, ends
                // as an error carrying the receipt id.
                if (res == null || !TextHelper.isWebUrl(res.getUrl())) {
                    ((ReceiptPresenter) presenter).showErrorWithCode("Returned getUrlReceiptPdf is null.", receiptId);
                    return;
                }

                logShare("onResponse getUrlReceiptPdf: " + res);
                ((ReceiptPresenter) presenter).openReceiptPdf(res.getUrl(), receiptId);
            }

            @Override
            public void onError(String errMsg) {
                ((ReceiptPresenter) presenter).showErrorWithCode(errMsg, receiptId);
            }

            @Override
            public void onAuthenticationError() {
                presenter.refresh();
            }
        });
    }
}
