/*
 * Loads FAQs through a CarListPresenter delegate created in the constructor, and sends results and
 * errors to the owner view. Each callback casts the owner to FaqActivity, so any other owner type
 * fails with ClassCastException.
 */
package app.faq;

import java.util.List;

import app.presenter.cars.CarListPresenter;
import app.view.BaseView;
import share.base.LoggingPresenter;

public class FaqPresenter extends LoggingPresenter {

	public FaqPresenter( BaseView owner ) {
		super( owner );
		delegate = new CarListPresenter( this );
	}

	/**
	 * Refreshing does not reload anything; it always reports the fixed authentication error to the
	 * view.
	 */
	@Override
	public void refresh() {
		( (com.priberia.buzz_car.application.activities.faq.view.FaqActivity)owner ).showFaqError( "Authentication error" );
	}

	public void showMessage( String error ) {
		( (com.priberia.buzz_car.application.activities.faq.view.FaqActivity)owner ).showFaqError( error);

	}

	public void loadFaqs() {
		( (CarListPresenter)delegate ).loadCars();
	}

	public void showFaqs( List faqs ) {
		( (com.priberia.buzz_car.application.activities.faq.view.FaqActivity)owner ).onFaqsLoaded( faqs );
	}
}
