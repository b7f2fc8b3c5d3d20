/*
 * Forwards a car code and booking id to an AccidentDatePresenter delegate for a date check, and
 * passes failure messages and busy state back to the owning AccidentFormFragment.
 */
package connection;

import app.accident.AccidentDatePresenter;

import garnovo.AccidentFormFragment;

import app.view.BaseView;

import share.base.LoggingPresenter;

/**
 * The view must be an AccidentFormFragment, since updateStatus and setBusy cast to it.
 */
public class ConnectionPresenter extends LoggingPresenter {

    public ConnectionPresenter(BaseView view){
        super(view);
        // sendCode casts delegate back to AccidentDatePresenter, so the delegate must stay that
        // type.
        delegate = new AccidentDatePresenter(this);
    }

    public void sendCode(String carCode,String carBookingId){
        ((AccidentDatePresenter) delegate).checkAccidentDate(carCode,carBookingId);
    }

    @Override
    public void refresh() {
        owner.refresh();
    }

    public void updateStatus(String msg){
        ((AccidentFormFragment)owner).onRequestFailed(msg);
    }

    /**
     * isBusy is handed straight to the fragment's onConfirm.
     */
    public void setBusy(boolean isBusy){
        ((AccidentFormFragment)owner).onConfirm(isBusy);
    }
}
