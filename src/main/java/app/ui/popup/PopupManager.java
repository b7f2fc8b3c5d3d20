/*
 * Contract for the rental pop-up: moving between rental screens, showing or dismissing child
 * fragments, starting rental actions, forwarding a chosen station to the map and reporting errors.
 * PopupManagerFragment implements every method.
 */
package app.ui.popup;

import androidx.fragment.app.Fragment;

import com.priberia.buzz_car.entities.BuzzStations;
import com.priberia.buzz_car.entities.Cars;

public interface PopupManager {
	// ========== Navigation Methods ==========
	void goToBookedCar(Cars car);
	void goToDriving();
	void goToReturnKey();
	void goToReceipt();
	
	// ========== Fragment Management ==========
	void showFragment(Fragment fragment, boolean addToBackStack);
	void dismissPopUp();
	
	// ========== Action Handlers ==========
	void finishRental();
	void openReservation();
	void openMainScreen();
	
	// ========== Station/Map Interactions ==========
	void selectStation(BuzzStations station);
	
	// ========== Error Handling ==========
	void showError(String errorMessage);
}
