/*
 * Shows a list of stations grouped by city in a RecyclerView and lets the user close it through
 * two buttons, each of which removes the fragment and then notifies an optional
 * SearchPlaceListener. Stations arrive through setStations and are regrouped on each refreshList
 * call. In that grouping each city maps to a TreeMap of address to distance. Ungrouped mode orders
 * cities alphabetically, while grouped mode keeps first-seen order and then reorders cities by
 * distance. updateTitleState switches between the two modes and also rewires or clears the
 * close-stations button.
 */
package com.priberia.buzz_car.application.fragments.map_search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SearchPlaceAdapter;

import app.pricelist.BaseFragment;

import com.priberia.buzz_car.entities.BuzzStations;

import com.priberia.buzz_car.prod.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class SearchPlaceFragment extends BaseFragment {
	public View rootView;

	public SearchPlaceListener listener;
	public boolean isFiltered;
	public List stations;

	public SearchPlaceFragment() {}

	public static View getRootView(SearchPlaceFragment fragment) {
		return fragment.rootView;
	}

	public static SearchPlaceListener getListener(SearchPlaceFragment fragment) {
		return fragment.listener;
	}

	public static SearchPlaceFragment newInstance() {
		SearchPlaceFragment fragment = new SearchPlaceFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search_place, container, false);

		setupClickListeners();

		return rootView;
	}

	/**
	 * Repeated passes over the groups that move a group forward when its first distance is larger
	 * than the first distance of the next group, until no such pair remains.
	 */
	public Map sortPlacesByDistance(Map sortedMap) {
		// The scan restarts after every swap, so groups end up in ascending order of first
		// distance. For example, first distances 5, 3, 1 come out as 1, 3, 5.
		int i = 1;
		while (i < sortedMap.size()) {
			// The key set is copied to an array on every pass because the map is replaced after
			// each swap.
			String key = sortedMap.keySet().toArray()[i - 1].toString();

			String nextKey = sortedMap.keySet().toArray()[i].toString();
			// Each group's TreeMap is ordered by address, so element 0 is the distance of the
			// alphabetically first address in that city, not necessarily its nearest station.
			double distanceCurrent = Double.parseDouble(((SortedMap) sortedMap.get(key)).values().toArray()[0] + "");
			double distanceNext = Double.parseDouble(((SortedMap) sortedMap.get(nextKey)).values().toArray()[0] + "");
			if (distanceCurrent > distanceNext) {
				// swapAdjacentEntries returns a new map rather than reordering in place, so the
				// result must be reassigned before the next pass.
				sortedMap = swapAdjacentEntries(sortedMap, i);
				// Setting 0 here becomes 1 after the increment below, so the next comparison is
				// again the first pair.
				i = 0;
			}
			i = i + 1;
		}
		return sortedMap;
	}

	public Map getStationsGrouped(boolean isSorted) {
		Map sortedMap = new TreeMap();
		Map allStationsMap = new LinkedHashMap();

		if (stations != null) {
			for (BuzzStations station : (List<BuzzStations>) stations) {
				Map stationsInCity = new TreeMap();
				String cityName = station.getLocalizedCityName();
				// A fresh group is built for every station but is stored only when its city is
				// new; later stations of that city are added to the existing group instead.
				stationsInCity.put(station.getLocalizedAddress(), station.getDistance());
				// Stations without a city name are dropped from both modes.
				if (cityName != null) {
					if (!isSorted) {
						if (sortedMap.containsKey(cityName)) {
							((SortedMap) sortedMap.get(cityName)).put(station.getLocalizedAddress(), station.getDistance());
						} else {
							sortedMap.put(cityName, stationsInCity);
						}
					} else {
						if (allStationsMap.containsKey(cityName)) {
							((SortedMap) allStationsMap.get(cityName)).put(station.getLocalizedAddress(), station.getDistance());
						} else {
							allStationsMap.put(cityName, stationsInCity);
						}
					}
				}
			}
		}

		// Grouped mode collects into a LinkedHashMap so cities start in station-list order, which
		// the distance sort then reorders.
		return isSorted ? sortPlacesByDistance(allStationsMap) : sortedMap;
	}

	public void setupClickListeners() {
		rootView.findViewById(R.id.search_root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap anywhere on the root is routed through the close button, so both paths
				// share the same removal and callback.
				SearchPlaceFragment.getRootView(SearchPlaceFragment.this).findViewById(R.id.closeBtn).performClick();
			}
		});

		rootView.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The fragment is removed before the listener is told, and the listener call is
				// skipped when none was set.
				activity.getSupportFragmentManager().beginTransaction().remove(SearchPlaceFragment.this).commit();
				if (SearchPlaceFragment.getListener(SearchPlaceFragment.this) != null) {
					SearchPlaceFragment.getListener(SearchPlaceFragment.this).onCloseClicked();
				}
			}
		});

		rootView.findViewById(R.id.search_close_stations).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.getSupportFragmentManager().beginTransaction().remove(SearchPlaceFragment.this).commit();
				if (SearchPlaceFragment.getListener(SearchPlaceFragment.this) != null) {
					SearchPlaceFragment.getListener(SearchPlaceFragment.this).onCloseStationsClicked();
				}
			}
		});

		// Every call to setupClickListeners also rebuilds the list in alphabetical, ungrouped
		// mode.
		refreshList(false, false);
	}

	public void refreshList(boolean isGrouped, boolean isFirstOpenRequest) {
		if (rootView != null) {
			RecyclerView recyclerView = rootView.findViewById(R.id.search_rv);

			Map showPlaces = getStationsGrouped(isGrouped);
			// A new adapter is built on every refresh from the current stations and isFiltered
			// flag.
			SearchPlaceAdapter searchPlaceAdapter = new SearchPlaceAdapter(showPlaces, isGrouped, isFirstOpenRequest, isFiltered, listener);
			recyclerView.setAdapter(searchPlaceAdapter);
			recyclerView.setItemViewCacheSize(100);
		}
	}

	public void updateTitleState(SearchPlaceFragment.TITLE_STATE titleState) {
		if (titleState == TITLE_STATE.CLOSEST_TO_ME) {
			((TextView) rootView.findViewById(R.id.search_close_stations)).setText(activity.getString(R.string.search_show_close_stations));
			((TextView) rootView.findViewById(R.id.search_close_stations)).setCompoundDrawablesRelativeWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_navigate), null, null, null);
			// Reinstalls the click handler that the other branch clears, and through
			// setupClickListeners refreshes the list ungrouped.
			setupClickListeners();
		} else {
			((TextView) rootView.findViewById(R.id.search_close_stations)).setText("");
			((TextView) rootView.findViewById(R.id.search_close_stations)).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
			// Clearing the click handler leaves the emptied title inert until CLOSEST_TO_ME is set
			// again.
			rootView.findViewById(R.id.search_close_stations).setOnClickListener(null);
			refreshList(true, false);
		}
	}

	public void setListener(SearchPlaceFragment.SearchPlaceListener listener) {
		this.listener = listener;
		getStationsGrouped(false);
	}

	public void showEmptyMessage(String cityName, String noPlaceFound) {
		// Every "%" in the localized text is replaced, by the search text when cityName is null
		// and by the city otherwise.
		String showCityName = cityName == null ? activity.getString(R.string.search_no_place_found).replace("%", noPlaceFound) : activity.getString(R.string.search_show_no_stations).replace("%", cityName);
		((TextView) rootView.findViewById(R.id.search_close_stations)).setText(showCityName);
	}

	public enum TITLE_STATE {
		CLOSEST_TO_ME,
		CLOSEST_TO_PLACE,
		NOTHING;

		private TITLE_STATE() {
		}

		public static SearchPlaceFragment.TITLE_STATE[] allStates() {
			return new SearchPlaceFragment.TITLE_STATE[]{CLOSEST_TO_ME, CLOSEST_TO_PLACE, NOTHING};
		}
	}

	/**
	 * Index must be between 1 and size minus 1; Collections.swap throws otherwise. For example,
	 * keys A, B, C with index 2 produce a new map ordered A, C, B.
	 */
	public Map swapAdjacentEntries(Map map, int adjacentEntryIndex) {
		Map newMap = new LinkedHashMap();

		List keys = new ArrayList();

		keys.addAll(map.keySet());

		Collections.swap(keys, adjacentEntryIndex - 1, adjacentEntryIndex);

		for (String key : (List<String>) keys) {
			newMap.put(key, (SortedMap) map.get(key));
		}

		return newMap;
	}

	/**
	 * Only stores the data; the list changes on the next refreshList call.
	 */
	public void setStations(List stations, boolean isFiltered) {
		this.stations = stations;
		this.isFiltered = isFiltered;
	}

	public interface SearchPlaceListener {
		void onCloseClicked();

		void onCloseStationsClicked();

		void onPlaceSelected(String place);
	}
}
