package com.priberia.buzz_car.application.fragments.popUp.carCollection;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.reservation.ReserveCarFragment;

import com.priberia.buzz_car.entities.BuzzStations;
import com.priberia.buzz_car.entities.Cars;

import java.util.ArrayList;
import java.util.List;

/**
 * Container class that is responsible for switching between all the {@link ReserveCarFragment} that
 * were build for every {@link Cars} in stock.
 */
public class CarCollectionsPagerAdapter extends FragmentStatePagerAdapter implements ReserveCarFragment.CarCollectionListener {
	public final String TAG;
	public final List cars;
	public final String address;
	public final double distance;
	public final int parkingStationType;
	public final int voucherAllowed;
	public final boolean isTlv, isFutureReservationAllowed;
	public final boolean isEmptyStation;
	public final boolean areAllStationsInRadiusUnavailable;
	public final String closestReturnDate;
	public final BuzzStations closestStation;
	public final String stationCode;
	public final String reservationId;
	public int maxReserveCarsAllowed;
	public BuzzStations station;

	public CarCollectionsCallback listener;
	public List fragments;

	/**
	 * @param fragmentManager used in {@link FragmentStatePagerAdapter}.
	 * @param cars of the current {@link BuzzStations}.
	 * @param address of the current station.
	 * @param distance of the current station.
	 * @param isEmptyStation whether a single page without a car is shown instead of one page per car.
	 */
	public CarCollectionsPagerAdapter(FragmentManager fragmentManager, List cars, String address, double distance, int parkingStationType, int voucherAllowed, boolean isFutureReservationAllowed, boolean isEmptyStation, boolean areAllStationsInRadiusUnavailable, String closestReturnDate, BuzzStations closestStation,
									  String stationCode, String reservationId, int maxReserveCarsAllowed, BuzzStations station) {
		// The station must not be null, because isTlv is read from it below.
		super(fragmentManager);

		this.TAG = "CarCollectionsPagerAd";
		this.cars = cars;
		this.address = address;
		this.distance = distance;
		this.parkingStationType = parkingStationType;
		this.voucherAllowed = voucherAllowed;
		// isTlv comes from the station itself, not from the parkingStationType argument.
		this.isTlv = station.isParkingStationTypeOne();
		this.isFutureReservationAllowed = isFutureReservationAllowed;
		this.isEmptyStation = isEmptyStation;
		this.areAllStationsInRadiusUnavailable = areAllStationsInRadiusUnavailable;
		this.closestReturnDate = closestReturnDate;
		this.closestStation = closestStation;
		this.stationCode = stationCode;
		this.reservationId = reservationId;
		this.maxReserveCarsAllowed = maxReserveCarsAllowed;
		this.station = station;

		// Pages are built once here, so later changes to the fields do not change them.
		buildFragments();
	}

	@Override
	public void onStationSelected(BuzzStations nonAgilStation) {
		// setListener must run before any page calls back, because these forwards do not check for
		// null.
		listener.onStationSelected(nonAgilStation);
	}

	@Override
	public void onError(String code) {
		listener.onCodeSelected(code);
	}

	@Override
	public void onClose() {
		listener.onCloseRequested();
	}

	@Override
	public void setBusy(boolean isDisabled) {
		listener.setTouchEnabled(isDisabled);
	}

	@Override
	public void onNext() {
		listener.onNextPage();
	}

	@Override
	public void onCarSaved(Cars car) {
		listener.onCarSelected(car);
	}

	@Override
	public void onPrevious() {
		listener.onPreviousPage();
	}

	/**
	 * Returns the number of {@link ReserveCarFragment}.
	 */
	@Override
	public int getCount() {
		// This is 1 for an empty station. Otherwise it is the number of cars that passed the
		// filter, which can be 0.
		return fragments.size();
	}

	/**
	 * Returns a fragment at a certain place in the list.
	 */
	@Override
	public Fragment getItem(int i) {
		((ReserveCarFragment)fragments.get(i)).setCallback(CarCollectionsPagerAdapter.this);
		((ReserveCarFragment)fragments.get(i)).setPageRange(i, getCount()-1);

		// The listener and page range are set again on every request. With 3 pages, page i gets
		// the range (i, 2).
		return (Fragment)fragments.get(i);
	}

	/**
	 * Creates a {@link Bundle} for the {@link ReserveCarFragment}.
	 *
	 * @return Bundle of all the arguments for the fragment.
	 */
	public Bundle createArgumentsBundle() {
		// Each page gets its own Bundle holding these shared values.
		Bundle args = new Bundle();
		args.putInt("maxReserveCarsAllowed", maxReserveCarsAllowed);
		args.putString("stationCode", stationCode);
		args.putString("reservationId", reservationId);
		args.putBoolean("isFutureReservationAllowed", isFutureReservationAllowed);
		args.putBoolean("isTlv", isTlv);
		args.putSerializable("station", station);
		return args;
	}

	/**
	 * Creates a {@link List} of all the created {@link ReserveCarFragment}.
	 */
	public void buildFragments() {
		// Pages are appended, so calling this again would add duplicate pages.
		if (fragments == null) {
			fragments = new ArrayList();
		}

		if (isEmptyStation) {
			// No car fragment
			ReserveCarFragment reserveCarFragment = new ReserveCarFragment();
			Bundle args = createArgumentsBundle();
			// An empty Cars object stands in so the page still finds a "car" argument.
			args.putSerializable("car", new Cars());
			args.putString("address", address);
			args.putBoolean("isEmptyStation", true);
			args.putString("closestReturnDate", closestReturnDate);
			args.putBoolean("areAllStationsInRadiusUnavailable", areAllStationsInRadiusUnavailable);
			args.putInt("voucherAllowed", voucherAllowed);
			args.putSerializable("closestStation", closestStation);

			reserveCarFragment.setArguments(args);
			fragments.add(reserveCarFragment);
		} else {
			for (int i = 0; i < cars.size(); i++) {
				// Skipping cars in the fleet with no formatted field.
				Cars car = (Cars)cars.get(i);

				// Skipped cars leave no page, so page positions can differ from positions in cars.
				if (car == null || car.getFormattedCarId(false) == null) {
					continue;
				}

				// This changes the car objects inside the caller's list.
				car.setParkingStationType(parkingStationType);
				ReserveCarFragment reserveCarFragment = new ReserveCarFragment();
				Bundle args = createArgumentsBundle();
				args.putSerializable("car", car);
				// Each page shows the car's parking spot address, not the address passed for the
				// station.
				args.putString("address", car.getParkingSpotAddress());
				args.putDouble("distance", distance);
				args.putInt("parkingStationType", parkingStationType);
				args.putInt("voucherAllowed", voucherAllowed);

				reserveCarFragment.setArguments(args);
				fragments.add(reserveCarFragment);
			}
		}
	}

	public void setListener(CarCollectionsCallback listener) {
		this.listener = listener;
	}

	public interface CarCollectionsCallback {
		void onStationSelected(BuzzStations nonAgilStation);

		void onCodeSelected(String code);

		void onCloseRequested();

		void setTouchEnabled(boolean isDisabled);

		void onNextPage();

		void onCarSelected(Cars car);

		void onPreviousPage();
	}
}
