/*
 * Operations a stations map screen offers: rental-state transitions, showing and updating
 * stations, errors, closing the drawer, focusing the user's location and starting screens.
 */
package maps;

import android.content.Intent;

import com.priberia.buzz_car.entities.BuzzStations;

public interface StationsView {
    void preDriving();

    void showStation(BuzzStations buzzStations);

    void showError(String error);

    void postRent();

    void closeDrawer();

    void focusCurrentUserLocation();

    void updateStation(BuzzStations station, boolean isMapChanged);

    void lockCar();

    void driving();

    void resetRentalStatus();

    void recreate();

    void startScreen(Intent intent, Class aClass);
}
