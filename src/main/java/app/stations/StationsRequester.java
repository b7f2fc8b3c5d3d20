package app.stations;

import app.base2.BasePresenter;
import app.network.NetworkCallback;
import app.ralnolor.CancelBookingPresenter;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;
import share.base.Presenter;

/**
 * Sends an unbook request for the booking and reports the result to the presenter, which must be a
 * CancelBookingPresenter or the casts below throw.
 */
public class StationsRequester extends BasePresenter {
    public StationsRequester(Presenter presenter) {
        super(presenter);
    }

    public void requestStations(String bookingId, String agreementNumber) {
        NetworkManager.unBookCar(bookingId, agreementNumber, new NetworkCallback<BaseResponseV2>() {
            @Override
            public void onSuccess(BaseResponseV2 data) {
                // A null response counts as a failure and is shown as an error, not as an unbook.
                if (data != null) {
                    logShare("onResponse BuzzStationsResponse: " + data);
                    ((CancelBookingPresenter)presenter).onCarUnbooked();
                }
                else
                    ((CancelBookingPresenter)presenter).showError("Returned BuzzStationsResponse is null.");

            }

            @Override
            public void onError(String errorMessage) {
                ((CancelBookingPresenter)presenter).showError(errorMessage);

            }

            @Override
            public void onAuthenticationError() {
                // Needs no CancelBookingPresenter cast; refresh() is on the base Presenter.
                presenter.refresh();
            }
        });
    }

}
