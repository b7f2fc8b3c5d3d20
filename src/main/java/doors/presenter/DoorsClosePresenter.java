package doors.presenter;

import android.content.Context;

import app.receiptname.ChangeReceiptNameFragment;
import app.view.BaseView;
import receipt.ReceiptNamePresenter;
import share.base.LoggingPresenter;

/**
 * Work goes to a ReceiptNamePresenter. owner is cast on callbacks, so it must be a
 * ChangeReceiptNameFragment.
 */
public class DoorsClosePresenter extends LoggingPresenter {
    public final String doorsCloseTag ="Permanently_Doors_close";
    public DoorsClosePresenter(BaseView doorsCloseActivity) {
        super(doorsCloseActivity);
        delegate= new ReceiptNamePresenter(this);
    }

    public void handleDoorsClose(Context context, String lang, String number) {
        ((ReceiptNamePresenter) delegate).submitReceiptName(context, lang, number);
    }

    @Override
    public void refresh() {
        owner.refresh();
    }

    public void showMessage( String message) {
        ((ChangeReceiptNameFragment) owner).showChangeFailure(message);
    }

    /**
     * This reports success to the fragment.
     */
    public void hideLoading() {

        ((ChangeReceiptNameFragment)owner).showChangeSuccess();
    }

}
