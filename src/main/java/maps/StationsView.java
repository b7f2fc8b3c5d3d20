package maps;

import android.content.Intent;

import com.priberia.buzz_car.entities.BuzzStations;

/**
 * Operations a stations screen must support, including switching between map and list display.
 */
public interface StationsView {
    void hideLoading();

    void showStation(BuzzStations buzzStations);

    void showError(String error);

    void showProgress();

    void hideProgress();

    void showEmptyState();

    void updateStation(BuzzStations station, boolean isMapChanged);

    void showMap();

    void hideMap();

    void showList();

    void recreate();

    void startScreen(Intent intent, Class aClass);
}
