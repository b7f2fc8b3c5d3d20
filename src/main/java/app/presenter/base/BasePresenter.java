package app.presenter.base;

import share.base.Presenter;

/** A presenter that adds nothing to its base class. */
public class BasePresenter extends app.base2.BasePresenter {
    /**
     * Passes the presenter straight to the app.base2 constructor.
     */
    public BasePresenter(Presenter presenter) {
        super(presenter);
    }
}
