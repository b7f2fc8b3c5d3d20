/*
 * Shows stations with their distance, city and address in a RecyclerView and reports a tapped
 * row's adapter position to the StationListener. bindStation fills each holder and sets its click
 * listener. onStationClick reads the position at tap time and skips the call when no listener is
 * set.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.priberia.buzz_car.entities.BuzzStations;
import com.priberia.buzz_car.prod.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StationAdapter extends RecyclerView.Adapter {

    public class StationViewHolder extends RecyclerView.ViewHolder {

        public TextView distanceText, cityText, addressText;

        public StationViewHolder(View carItemView) {
            super(carItemView);

            distanceText = carItemView.findViewById(R.id.future_reservation_item_distance_tv);
            cityText = carItemView.findViewById(R.id.future_reservation_item_city_tv);
            addressText = carItemView.findViewById(R.id.future_reservation_item_address_tv);
        }
    }

    public Context context;
    /**
     * Replaced by the constructor's list; getItemCount treats null as empty.
     */
    public List<BuzzStations> stations = new ArrayList<BuzzStations>();
    public StationListener listener;

    public void bindStation(StationViewHolder h, int position) {
        // The station comes from the holder's adapter position, not the position argument.
        BuzzStations station = stations.get(h.getAdapterPosition());
        String distance = station.getDistance() + "";
        String stationName = station.getLocalizedCityName();
        String address = station.getLocalizedAddress();

        // The distance goes through a string and back to a double, is divided by 1000 and is shown
        // with one decimal and the kilometer label; for example, 1500 gives 1.5.
        h.distanceText.setText(String.format(Locale.getDefault(), "%.1f %s", Double.parseDouble(distance) / 1000, context.getString(R.string.fragment_car_collection_dis_by_kilometer)));
        h.cityText.setText(stationName);
        h.addressText.setText(address);

        // A new listener replaces the previous one on each bind of a recycled holder.
        h.itemView.setOnClickListener(v -> onStationClick(h, v));

    }

    @NonNull
    @Override
    public StationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View root = layoutInflater.inflate(R.layout.future_reservation_car_item, parent, false);
        return new StationViewHolder(root);
    }


    public StationAdapter(Context context, List<BuzzStations> stations, StationListener listener) {
        this.context = context;
        this.stations = stations;
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        return stations != null ? stations.size() : 0;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStation((StationViewHolder) holder, position);
    }
    public void onStationClick(StationViewHolder viewHolder, View v) {
        if (listener != null) {
            listener.onStationSelected(viewHolder.getAdapterPosition());
        }
    }
    /**
     * Receives the adapter position of the tapped station row.
     */
    public interface StationListener {
        void onStationSelected(int position);
    }

}
