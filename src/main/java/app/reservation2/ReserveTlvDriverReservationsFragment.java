/*
 * Lists a driver's future reservations and routes each row action and the bottom button to the
 * inherited callback. Content is bound from onResume when the userVisible flag is set, and
 * updateReservations rebuilds the adapter with a new list. Row positions index the list the
 * adapter was built with.
 */
package app.reservation2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ReservationAdapter;
import app.pricelist.PriceListFragment;
import app.util2.AnalyticsEvents;

import com.priberia.buzz_car.entities.FutureReservation;
import com.priberia.buzz_car.prod.R;

import java.util.List;

public class ReserveTlvDriverReservationsFragment extends PriceListFragment {

    private View rootView;
    private List<FutureReservation> reservations;
    RecyclerView reservationsRecycler;

    public ReserveTlvDriverReservationsFragment() {
        // Required empty public constructor
    }

    /**
     * When the fragment is created through the empty constructor, the field keeps its default and
     * reservations stays null.
     */
    public ReserveTlvDriverReservationsFragment(List<FutureReservation> reservations) {
        this.reservations = reservations;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_reserve_tlv_driver_reservations, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding runs once for each time the inherited userVisible flag is raised; the flag is
        // cleared right after.
        if (userVisible)
            bindContent();
        userVisible = false;

    }

    public void bindContent() {
        initButtons(rootView);
        setupReservationsList(reservations);

    }

    public void setupReservationsList(final List<FutureReservation> reservations) {
        reservationsRecycler = rootView.findViewById(R.id.tlv_reservations_rv);
        // The row listeners capture the list passed in, so a position always maps into the same
        // list the adapter shows.
        ReservationAdapter reservationAdapter = new ReservationAdapter(this, reservations, new ReservationAdapter.ReservationListener() {
            @Override
            public void onEdit(int pos) {
                // Edit passes both the whole list and the chosen reservation.
                if (callback != null)
                    callback.onBookingSelected(reservations, reservations.get(pos));
            }

            @Override
            public void onCancel(int pos) {
                // Cancel sends the reservation number as a string, with the user's auth token,
                // through onContact.
                if (callback != null)
                    callback.onContact(reservations.get(pos).reservationNumber + "", activity.user.getAuthToken());
            }
        });
        reservationsRecycler.setAdapter(reservationAdapter);
    }

    public void updateReservations(List<FutureReservation> reservations) {
        // A new adapter replaces the old one instead of updating it in place.
        setupReservationsList(reservations);
    }

    private void initButtons(View rootView) {
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null)
                    callback.onResult(null, -1);
            }
        });

        // The next button is looked up in the activity, not in this fragment's view.
        activity.findViewById(R.id.bottomLayerNextBtn_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nonzero values for both the signed contract document and the credit card count
                // as valid. In that case the future-order click is logged and result code 1 is
                // sent; otherwise onBack is called.
                if (activity.user.getDriverLastSignedContractDocDC() != 0 && activity.user.getValidCreditCard() != 0) { //if both are valid
                    if (activity.user != null) {
                        String clientType = activity.registered ? (activity.user.isForeign() ? "תייר" : "ישראלי") : "לא ידוע";
                        AnalyticsEvents.logFutureOrderClick(activity, clientType, "תפריט", activity.user.getCrmGuid());
                    }
                    if (callback != null)
                        callback.onResult(null, 1);
                } else {
                    if (callback != null)
                        callback.onBack();
                }
            }
        });


    }

}
