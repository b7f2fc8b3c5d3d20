package app.ralnolor;

import com.priberia.buzz_car.entities.DriverSetting;

import app.stations.StationsRequester;
import app.view.BaseView;
import savecar.SaveCarFragment;
import share.base.LoggingPresenter;

/**
 * Presenter of SaveCarFragment, which must be the owner. Cancels the booked car through a
 * StationsRequester.
 */
public class CancelBookingPresenter extends LoggingPresenter {

    public CancelBookingPresenter(BaseView view) {
        super(view);
        delegate = new StationsRequester(this);
    }

    /**
     * Cancels the booked car: the booking is the temp agreement, sent with the user's token.
     */
    public void confirm() {
        ((StationsRequester) delegate).requestStations(DriverSetting.getOrCreateInstance().getTempAgreement(),
                DriverSetting.getOrCreateInstance().getAppSessionId());
    }

    @Override
    public void refresh() {
        owner.refresh();
    }

    public void onCarUnbooked() {
        ((SaveCarFragment) owner).onUnbookingSuccess();
    }

    public void showError(String error) {
        ((SaveCarFragment) owner).onUnbookingError(error);
    }
}
