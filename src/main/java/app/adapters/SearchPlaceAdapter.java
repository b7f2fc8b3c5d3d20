/*
 * Shows a list of places, each row with a title, a distance line and a collapsible sublist of
 * sub-places that report a selection to the listener. The outer map's keys become the rows in its
 * iteration order, and each value is a SortedMap whose keys are the sub-place names and whose
 * values are distances. onCreateViewHolder records the context and bindPlace fills one row;
 * bindPlace then calls addSubItems, which works on the row stored in currentItemView rather than
 * on a holder, so that field must be set first.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.priberia.buzz_car.application.fragments.map_search.SearchPlaceFragment;
import com.priberia.buzz_car.prod.R;

import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;

public class SearchPlaceAdapter extends RecyclerView.Adapter<SearchPlaceAdapter.PlaceViewHolder> {

	/**
	 * Row that addSubItems inflates into; onCreateViewHolder sets it and bindPlace resets it to
	 * the holder being bound before calling addSubItems.
	 */
	public View currentItemView;
	public Context ctx;
	public Map places;
	public boolean showDestination, expanded, autoExpand;
	public SearchPlaceFragment.SearchPlaceListener listener;

	public SearchPlaceAdapter(Map places, boolean showDestination, boolean expanded, boolean autoExpand, SearchPlaceFragment.SearchPlaceListener listener) {
		this.places = places;
		this.showDestination = showDestination;
		this.expanded = expanded;
		this.autoExpand = autoExpand;
		this.listener = listener;
	}

	public static class PlaceViewHolder extends RecyclerView.ViewHolder {
		public TextView titleView, distanceView;
		public ConstraintLayout root;

		public PlaceViewHolder(View v) {
			super(v);
			root = v.findViewById(R.id.search_item_root);
			titleView = v.findViewById(R.id.search_item_place);
			distanceView = v.findViewById(R.id.search_item_distance);
		}
	}


	@Override
	public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Kept for addSubItems and bindPlace, which have no parent of their own; a holder is
		// always created before any bind, so it is set by then.
		ctx = parent.getContext();
		currentItemView = LayoutInflater.from(ctx).inflate(R.layout.item_search, parent, false);
		return new PlaceViewHolder(currentItemView);
	}

	/**
	 * Adds one tappable row per key of subPlaces, in the map's sorted key order, to the sublist of
	 * currentItemView; a null map adds nothing.
	 */
	public void addSubItems(SortedMap subPlaces){
		if (subPlaces != null) {
			for (Object _place : subPlaces.keySet()) {
				final String placeName = _place.toString();
				View subPlaceItem = LayoutInflater.from(ctx).inflate(R.layout.search_place_subitem, null, false);
				TextView subPlaceName = subPlaceItem.findViewById(R.id.search_place_subitem_tv);
				subPlaceName.setText(placeName);
				((LinearLayout) currentItemView.findViewById(R.id.search_item_sublist)).addView(subPlaceItem);
				// Runs on each pass, so the sublist is shown or hidden by expanded only when at
				// least one sub-place exists.
				currentItemView.findViewById(R.id.search_item_sublist).setVisibility(expanded ? View.VISIBLE : View.GONE);
				subPlaceItem.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(listener != null)
							listener.onPlaceSelected(placeName);
					}
				});
			}
		}
	}

	@Override
	public int getItemCount() {
		return places.size();
	}

	@Override
	public void onBindViewHolder(final PlaceViewHolder holder, int position) {
		bindPlace(holder, position);
	}

	public void bindPlace(final PlaceViewHolder holder, int position) {
		// The position indexes a fresh array of the keys, so row order follows the map's iteration
		// order and each bind copies every key once.
		String place = places.keySet().toArray()[position].toString();
		SortedMap subPlaces = (SortedMap) places.get(place);
		holder.titleView.setText(place);
		if(subPlaces != null) {
			// The distance comes from the first key in sorted order, so a non-null subPlaces must
			// hold at least one entry and its values must be Double; for example, 2345.0 is shown
			// as 2.35 followed by the unit text, with the decimal separator of the default locale.
			String firstPlace = subPlaces.keySet().toArray()[0].toString();
			double distance = (double) subPlaces.get(firstPlace);
			holder.distanceView.setText(String.format(Locale.getDefault(), "%.2f %s %s",
					distance / 1000, ctx.getString(R.string.fragment_car_collection_dis_by_kilometer), showDestination ? ctx.getString(R.string.search_to_destination) : ""));
		} else {
			holder.distanceView.setText("");
		}
		// Recycled holders keep old sub-place rows, so the sublist is emptied before addSubItems
		// fills it for this place.
		currentItemView = holder.itemView;
		((LinearLayout) holder.itemView.findViewById(R.id.search_item_sublist)).removeAllViews();
		addSubItems(subPlaces);
		holder.root.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.findViewById(R.id.search_item_sublist).setVisibility(v.findViewById(R.id.search_item_sublist).getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			}
		});
		// Simulates one tap, which flips the sublist's visibility from the state addSubItems left
		// it in.
		if(autoExpand)
			holder.root.performClick();
	}
}
