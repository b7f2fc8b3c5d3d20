/*
 * Fetches a list through NetworkManager.getFaq and passes each outcome to the wrapped presenter
 * cast to FaqPresenter: the returned list on success, the error text on failure, and a refresh
 * request when authentication fails.
 */
package app.presenter.cars;

import com.priberia.buzz_car.network.server.NetworkManager;

import app.base2.BasePresenter;
import app.faq.FaqPresenter;
import app.network.NetworkCallback;
import share.base.Presenter;

import java.util.List;

public class CarListPresenter extends BasePresenter {

    public CarListPresenter(Presenter presenter) {
        super(presenter);
    }

    public void loadCars() {
        NetworkManager.getFaq(new NetworkCallback() {
            @Override
            public void onSuccess(Object object) {
                ((FaqPresenter) presenter).showFaqs((List) object);
            }

            @Override
            public void onError(String msg) {
                ((FaqPresenter) presenter).showMessage(msg);
            }

            // An authentication failure is not shown as a message; the presenter is asked to
            // refresh instead.
            @Override
            public void onAuthenticationError() {
                ((FaqPresenter) presenter).refresh();
            }
        });
    }
}
