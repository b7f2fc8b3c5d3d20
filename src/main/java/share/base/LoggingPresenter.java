package share.base;

import android.util.Log;

import app.base2.ShareGateway;
import app.view.BaseView;

import com.priberia.buzz_car.MyApp;

/**
 * Base for presenters that hold their view and write share logs only in debug builds.
 */
public abstract class LoggingPresenter implements Presenter {
    public BaseView owner;
    public ShareGateway delegate;

    public LoggingPresenter(BaseView owner) {
        this.owner = owner;
    }

    /**
     * Logs only when MyApp.isDebug is set, tagged with the runtime subclass's simple name.
     */
    public void logShare(String message) {
        if (MyApp.isDebug) {
            Log.i(this.getClass().getSimpleName(), "Share Log -> " + message);
        }
    }
}
