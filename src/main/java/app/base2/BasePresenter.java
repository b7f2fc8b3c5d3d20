package app.base2;

import android.util.Log;

import com.priberia.buzz_car.MyApp;

import share.base.Presenter;

public abstract class BasePresenter implements ShareGateway {

    public Presenter presenter;

    public BasePresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Logs only when MyApp.isDebug is set. The tag is the runtime class name, e.g.
     * "AgreementPresenter".
     */
    public void logShare(String message) {
        if (MyApp.isDebug)
            Log.i(getClass().getSimpleName(), "Share Log -> " + message);
    }

}
