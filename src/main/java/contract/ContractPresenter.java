/*
 * Presenter for a contract-signing screen: it encodes two signature bitmaps and passes them, with
 * the stored auth token, to a ContractRequest delegate, then routes results back to the owning
 * view. showError and showContract cast the owner to ContractActivity, so the presenter must be
 * built with that activity as its owner.
 */
package contract;

import android.graphics.Bitmap;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.sign_up.contract.view.ContractActivity;

import app.util2.BitmapUtils;

import app.view.BaseView;

import contractapi.ContractRequest;

import share.base.LoggingPresenter;

public class ContractPresenter extends LoggingPresenter {
    public ContractPresenter(BaseView owner) {
        super(owner);
        delegate = new ContractRequest(this);
    }

    public void showError(String errorMessage) {
        ((ContractActivity) owner).onSigningError(errorMessage);
    }


    @Override
    public void refresh() {
        owner.refresh();
    }

    public void showContract() {
        ((ContractActivity) owner).onContractDone();
    }

    public void submitContract(Bitmap bitmapFront, Bitmap bitmapBack, int requestType) {
        String authToken = MyApp.appSettings.registered;
        // Without a token no request is sent, and the owner is told through showError instead.
        if ((authToken == null) || (authToken.isEmpty())) {
            showError("authToken is null");
            return;
        }

        String signatureFront = BitmapUtils.encode(bitmapFront);
        String signatureBack = BitmapUtils.encode(bitmapBack);

        ((ContractRequest) delegate).submit(authToken, signatureFront, signatureBack, requestType);

    }
}
