/*
 * Asks the server whether an accident date is acceptable for a booking and passes the outcome to
 * the connection screen. checkAccidentDate sends both strings to NetworkManager with a callback.
 * Every outcome is forwarded to the inherited presenter cast to ConnectionPresenter, so that
 * presenter must be one or each branch throws ClassCastException.
 */
package app.accident;

import app.base2.BasePresenter;
import app.network.NetworkCallback;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;
import com.priberia.buzz_car.network.server.responses.get.GetCheckAccidentDate;
import connection.ConnectionPresenter;
import share.base.Presenter;

public class AccidentDatePresenter extends BasePresenter {

    public AccidentDatePresenter(Presenter view) {
        super(view);
    }

    public void checkAccidentDate(String bookingId, String accidentDate) {
        NetworkManager.checkAccidentDate(bookingId, accidentDate, new NetworkCallback() {
            @Override
            public void onSuccess(Object object) {
                // Results of any other type are ignored, and so is a response whose getRes is
                // null, leaving the busy state unchanged.
                if (object instanceof BaseResponseV2) {
                    GetCheckAccidentDate accidentDateResponse = (GetCheckAccidentDate) object;
                    if (accidentDateResponse.getRes() != null) {
                        ((ConnectionPresenter)presenter).setBusy(accidentDateResponse.getRes().getSuccess());
                    }
                }
            }

            @Override
            public void onError(String object) {
                ((ConnectionPresenter)presenter).updateStatus(object);
            }

            @Override
            public void onAuthenticationError() {
                ((ConnectionPresenter)presenter).updateStatus("onAuthenticationError");
            }
        });
    }
}
