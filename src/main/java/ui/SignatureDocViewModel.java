/*
 * Only forwards its owning Presenter to the BasePresenter constructor and adds nothing else.
 */
package ui;

import app.base2.BasePresenter;
import share.base.Presenter;

public class SignatureDocViewModel extends BasePresenter {

    public SignatureDocViewModel(Presenter owner) {
        super(owner);
    }

}
