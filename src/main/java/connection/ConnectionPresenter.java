package connection;

import app.accident.AccidentDatePresenter;

import garnovo.GarnoVoFragment;

import mvp.BaseView;

import share.base.LoggingPresenter;

/**
 * The view must be an GarnoVoFragment, since updateStatus and setBusy cast to it.
 */
public class ConnectionPresenter extends LoggingPresenter {

    public ConnectionPresenter(BaseView view){
        super(view);
        model = new AccidentDatePresenter(this);
    }

    /**
     * The car code and booking id are passed to the model unchecked.
     */
    public void sendCode(String carCode,String carBookingId){
        ((AccidentDatePresenter) model).checkAccidentDate(carCode,carBookingId);
    }

    @Override
    public void refresh() {
        view.onRefresh();
    }

    public void updateStatus(String msg){
        ((GarnoVoFragment)view).onRequestFailed(msg);
    }

    public void setBusy(boolean isBusy){
        ((GarnoVoFragment)view).onConfirm(isBusy);
    }
}
