/*
 * Sends a receipt-name change to a ReceiptNamePresenter delegate and routes its results back to
 * the owner. The owner must be a ChangeReceiptNameFragment for the casts to work. showMessage
 * shows the failure path and hideLoading the success path.
 */
package doors.presenter;

import android.content.Context;

import app.receiptname.ChangeReceiptNameFragment;
import app.view.BaseView;
import receipt.ReceiptNamePresenter;
import share.base.LoggingPresenter;

public class ChangeReceiptNamePresenter extends LoggingPresenter {
    public final String doorsCloseTag ="Permanently_Doors_close";
    public ChangeReceiptNamePresenter(BaseView view) {
        super(view);
        delegate= new ReceiptNamePresenter(this);
    }

    public void submitReceiptName(Context context, String fullName, String idNumber) {
        ((ReceiptNamePresenter) delegate).submitReceiptName(context, fullName, idNumber);
    }

    @Override
    public void refresh() {
        owner.refresh();
    }

    public void showMessage( String message) {
        ((ChangeReceiptNameFragment) owner).showChangeFailure(message);
    }

    public void hideLoading() {

        ((ChangeReceiptNameFragment)owner).showChangeSuccess();
    }

}
