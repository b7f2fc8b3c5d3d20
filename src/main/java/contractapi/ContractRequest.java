/*
 * Submits the two contract signatures with the auth token and document type, then hands the
 * outcome to the presenter: success shows the contract, an error message is shown, and an
 * authentication error triggers a refresh.
 */
package contractapi;

import com.priberia.buzz_car.network.server.NetworkManager;

import app.base2.BasePresenter;
import app.network.NetworkCallback;
import contract.ContractPresenter;
import share.base.Presenter;

/**
 * Sends the signed contract. The presenter must be a ContractPresenter.
 */
public class ContractRequest extends BasePresenter {

    public ContractRequest(Presenter presenter) {
        super(presenter);
    }

    /**
     * Both signatures are base64 images; type selects the document (see signContract).
     */
    public void submit(String authToken, String signatureFront, String signatureBack, int type) {
        // The success and error callbacks cast the presenter, so a wrong presenter type fails only
        // when such a reply arrives.
        NetworkManager.signContract(authToken, signatureFront, signatureBack, type, new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                ((ContractPresenter) presenter).showContract();
            }

            @Override
            public void onError(String errorMessage) {
                ((ContractPresenter) presenter).showError(errorMessage);
            }

            @Override
            public void onAuthenticationError() {
                presenter.refresh();
            }
        });
    }
}
