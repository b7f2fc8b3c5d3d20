/*
 * Passes voucher requests to the VouchersPresenter in app.presenter.voucher, named in full because
 * it shares this class's simple name. Results go to the owner, which must be a VouchersActivity
 * for the casts.
 */
package vouchers.presenter;

import com.priberia.buzz_car.application.activities.vouchers.main.view.VouchersActivity;

import java.util.List;

import app.view.BaseView;
import share.base.LoggingPresenter;

public class VouchersPresenter extends LoggingPresenter{

    public VouchersPresenter(BaseView vouchersActivity) {
        super(vouchersActivity);
        delegate=new app.presenter.voucher.VouchersPresenter(this);
    }

    /**
     * Passes token, lang and everified to loadVouchers unchanged and in that order.
     */
    public void requestVouchers(String token, String lang, boolean everified) {
        ((app.presenter.voucher.VouchersPresenter) delegate).loadVouchers(token,lang,everified);
    }

    @Override
    public void refresh() {
        owner.refresh();
    }

    public void showError(String error) {
        ((VouchersActivity) owner).showErrorDialog(error);
    }

    public void showVouchers(List vouchers) {
        ((VouchersActivity) owner).refreshVouchers(vouchers);
    }

}
