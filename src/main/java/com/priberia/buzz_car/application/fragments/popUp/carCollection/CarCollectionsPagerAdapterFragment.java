/*
 * Hosts a ViewPager of car reservation pages for one station and forwards page events to the
 * parent fragment. After the view is created, the fragment's arguments are unpacked into a
 * CarCollectionsPagerAdapter built on the child fragment manager. The fragment registers itself as
 * that adapter's callback, and only then is the parent fragment taken as the PopupManager. Page
 * callbacks either go to that PopupManager, when one exists, or move, lock or unlock the pager.
 */
package com.priberia.buzz_car.application.fragments.popUp.carCollection;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.pricelist.BaseFragment;

import app.ui.popup.PopupManager;

import com.priberia.buzz_car.entities.BuzzStations;
import com.priberia.buzz_car.entities.Cars;

import com.priberia.buzz_car.prod.R;

import java.io.Serializable;
import java.util.List;

public class CarCollectionsPagerAdapterFragment extends BaseFragment implements CarCollectionsPagerAdapter.CarCollectionsCallback, Serializable {

	public ViewPager viewPager;
	public View rootView;

	public PopupManager listener;

	public CarCollectionsPagerAdapterFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_car_collections_pager_adapter, container, false);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The pager is built first, so viewPager exists before any page callback can arrive. When
		// the fragment has no arguments, viewPager stays null.
		loadArguments();
		attachParentListener();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onStationSelected(BuzzStations nonAgilStation) {
		if (listener != null) {
			listener.selectStation(nonAgilStation);
		}
	}

	@Override
	public void onCodeSelected(String code) {
		if (listener != null) {
			listener.showError(code);
		}
	}

	@Override
	public void onCloseRequested() {
		if (listener != null) {
			listener.dismissPopUp();
		}
	}

	@Override
	public void setTouchEnabled(boolean isDisabled) {
		// Returning true consumes every touch, so swiping is blocked while the flag is true, and
		// false lets the pager handle touches again.
		viewPager.setOnTouchListener((view, motionEvent) -> {
			return isDisabled;
		});
	}

	@Override
	public void onNextPage() {
		// ViewPager clamps the index to the page range, so calling this on the last page leaves it
		// where it is.
		viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
	}

	@Override
	public void onCarSelected(Cars car) {
		if (listener != null) {
			listener.goToBookedCar(car);
		}
	}

	@Override
	public void onPreviousPage() {
		viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
	}

	public void loadArguments() {
		// Fragment arguments
		Bundle args = getArguments();
		if (args != null) {
			// The car list must have been stored as a Serializable; it is only read by the adapter
			// when the station is not empty.
			List<Cars> carsList = (List<Cars>)args.getSerializable("cars");
			String address = args.getString("address");
			double distance = args.getDouble("distance");
			int parkingStationType = args.getInt("parkingStationType");
			int voucherAllowed = args.getInt("voucherAllowed");
			boolean isFutureReservationAllowed = args.getBoolean("isFutureReservationAllowed");
			// Both flags default to false when the caller omitted them.
			boolean isEmptyStation = args.getBoolean("isEmptyStation", false);
			boolean areAllStationsInRadiusUnavailable = args.getBoolean("areAllStationsInRadiusUnavailable", false);
			BuzzStations closestStation = (BuzzStations)args.getSerializable("closestStation");
			String closestReturnDate = args.getString("closestReturnDate");
			String stationCode = args.getString("stationCode");
			String reservationId = args.getString("reservationId");
			int maxReserveCarsAllowed = args.getInt("maxReserveCarsAllowed");
			BuzzStations station = (BuzzStations)args.getSerializable("station");

			// The child fragment manager makes every ReserveCarFragment page a child of this
			// fragment, so the pages follow its lifecycle.
			CarCollectionsPagerAdapter carCollectionsPagerAdapter =
					new CarCollectionsPagerAdapter(getChildFragmentManager(), carsList, address, distance, parkingStationType, voucherAllowed, isFutureReservationAllowed, isEmptyStation, areAllStationsInRadiusUnavailable,
							closestReturnDate, closestStation, stationCode, reservationId, maxReserveCarsAllowed, station);
			carCollectionsPagerAdapter.setListener(this);
			viewPager = rootView.findViewById(R.id.activity_main_view_pager);
			viewPager.setAdapter(carCollectionsPagerAdapter);
		}
	}

	public void attachParentListener() {
		Fragment parentFragment = getParentFragment();
		try {
			// A null parent casts to a null listener without an exception. A parent of another
			// type is logged and also leaves listener null, which every forwarding method checks.
			listener = (PopupManager)parentFragment;
		} catch (ClassCastException e) {
			Log.d(getClass().getName(), "onAttachToParentFragment: " + e.getMessage());
		}
	}
}
