/*
 * Requests the user's vouchers and passes the outcome to the wrapped presenter, which must be a
 * vouchers.presenter.VouchersPresenter. Authentication errors trigger a refresh. Network errors
 * and a null voucher list are reported as errors.
 */
package app.presenter.voucher;

import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.post.VouchersResponse;

import app.base2.BasePresenter;
import app.network.NetworkCallback;
import share.base.Presenter;

import java.util.List;

public class VouchersPresenter extends BasePresenter {
    public VouchersPresenter(Presenter presenter) {
        super(presenter);
    }

    public void loadVouchers(String token, String userId, final boolean activeOnly) {
        // activeOnly is passed through unchanged; the final empty string is a fixed argument of
        // this request.
        NetworkManager.getMyVouchers(token, userId, activeOnly, "", new NetworkCallback() {
            public void onAuthenticationError() {
                VouchersPresenter.this.presenter.refresh();
            }

            public void onError(String message) {
                ((vouchers.presenter.VouchersPresenter) VouchersPresenter.this.presenter).showError("Network error. Unable to show vouchers.");
            }

            public void onSuccess(Object result) {
                List vouchers = ((VouchersResponse) result).getResponse().getVouchers();
                // An empty list still counts as success and is shown; only null is an error.
                if (vouchers != null) {
                    ((vouchers.presenter.VouchersPresenter) VouchersPresenter.this.presenter).showVouchers(vouchers);
                } else {
                    ((vouchers.presenter.VouchersPresenter) VouchersPresenter.this.presenter).showError("vouchers are null");
                }
            }
        });
    }
}
