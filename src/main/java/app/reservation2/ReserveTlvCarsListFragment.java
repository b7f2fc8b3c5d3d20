/*
 * Shows stations for a future reservation either as a Google map with one marker per station or as
 * a list sorted by distance, and hands the chosen station back through the inherited listener or
 * callback. Setup runs from onResume when the userVisible flag is set. It binds the views, sorts
 * the station list in place, applies the mode and starts the map. onMapReady then stores the map,
 * asks for the user's location and loads station icons. Marker tags and adapter positions are both
 * indexes into the same sorted stations list, which openStationDetails reads.
 */
package app.reservation2;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.StationAdapter;
import location.LocationProvider;
import app.pricelist.PriceListFragment;
import app.util2.AnalyticsEvents;
import app.util2.AppUtil;
import app.view.ViewUtils;
import app.util2.BitmapUtils;
import app.util2.MapUtil;
import app.util2.TextHelper;

import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.reserveTlv.view.ReserveTlvActivity;
import com.priberia.buzz_car.entities.BuzzStations;
import com.priberia.buzz_car.prod.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReserveTlvCarsListFragment extends PriceListFragment implements View.OnClickListener, com.google.android.gms.maps.OnMapReadyCallback {

    private MapView mapView;
    private View rootView;
    private GoogleMap googleMap;
    private final LatLng defaultLocation = new LatLng(32.0830, 34.8000);
    private final float defaultZoom = 12;
    /**
     * Starts empty and is replaced only by a non-null list from setStations. It is sorted in
     * place, so marker tags and list positions index the same order.
     */
    private List<BuzzStations> stations = new ArrayList<>();
    private LatLng userLatLng;
    /**
     * Set only by the three-argument constructor; with the empty constructor both flags stay false
     * and modeListener stays null.
     */
    private boolean startInListMode, alternativeMode;
    ModeListener modeListener;
    /**
     * Keys are the distinct web icon URLs of the stations. A value stays null until its image
     * loads as a 120 by 140 bitmap, and stays null if the load fails.
     */
    final Map<String, Bitmap> stationIcons = new HashMap<>();
    /**
     * Counts finished icon loads, successful or failed, and is reset to zero once markers are
     * drawn.
     */
    int loadedIconCount = 0;

    public ReserveTlvCarsListFragment() {
        // required empty constructor
    }

    public ReserveTlvCarsListFragment(boolean listMode, boolean isAlternative, final ModeListener modeListener) {
        startInListMode = listMode;
        this.modeListener = modeListener;
        alternativeMode = isAlternative;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_reserve_tlv_cars_list, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the inherited userVisible flag is set, the whole view setup runs, and that also
        // resumes the map; otherwise an existing map only gets its resume call. Clearing the flag
        // afterwards means setup runs once for each time the flag is raised.
        if (userVisible)
            setupViews();
        else if (mapView != null)
            mapView.onResume();
        userVisible = false;
    }

    @Override
    public void onPause() {
        // MapView needs its host's lifecycle calls forwarded by hand, here and in onDestroyView.
        if (mapView != null)
            mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Nulling the field keeps later onPause or onResume calls from reaching a destroyed
        // MapView.
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        super.onDestroyView();
    }


    public void setupViews() {
        setClickListeners(rootView);

        // The recycler is set up first because setupRecycler sorts stations in place, and markers
        // added later take their tags from that same order.
        setupRecycler((RecyclerView) rootView.findViewById(R.id.tlv_cars_list_rv));
        mapView = rootView.findViewById(R.id.tlv_cars_list_map);
        mapView.setVisibility(View.VISIBLE);
        // Applied before the map starts; setListMode needs mapView already assigned, which the
        // line above ensures.
        setListMode(startInListMode);
        initMapView();
    }

    public void setClickListeners(View rootView) {
        rootView.findViewById(R.id.back).setOnClickListener(this);
        rootView.findViewById(R.id.tlv_cars_list_switch_mode).setOnClickListener(this);
        rootView.findViewById(R.id.tlv_cars_list_call_support_btn).setOnClickListener(this);
    }

    public void initMapView() {
        logDebug("initMapView");
        if (mapView != null) {
            // MapView must get onCreate before getMapAsync; passing null restores no saved map
            // state. onMapReady runs later with the map.
            mapView.onCreate(null);
            mapView.onResume();
            mapView.getMapAsync(this);
            // A view laid over the map takes every touch, forwards it to the map and consumes it,
            // so the map still pans while the listener hears of each press and release. onMapTouch
            // gets false on press and true on release.
            rootView.findViewById(R.id.tlv_cars_list_map_touch_overlay).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mapView.dispatchTouchEvent(event);
                    if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP)
                        if (modeListener != null)
                            modeListener.onMapTouch(event.getAction() == MotionEvent.ACTION_UP);

                    return true;
                }
            });
        }
    }

    private void loadStationIcons() {
        logDebug("initStationMarkers.");
        // Only icons that look like web URLs are collected, each URL once however many stations
        // share it.
        for (BuzzStations station : stations)
            if (TextHelper.isWebUrl(station.getIcon()))
                stationIcons.put(station.getIcon(), null);

        // With no web icons there is nothing to wait for, so markers with generated icons are
        // drawn at once.
        if (stationIcons.isEmpty())
            addStationMarkers(stations);

        // One Glide request per distinct URL; each load, whether it succeeds or fails, ends in
        // countIconDone.
        for (final String url : stationIcons.keySet()) {
            com.bumptech.glide.Glide.with(this)
                    .asBitmap()
                    .load(url)
                    .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition transition) {
                            setBitmap(bitmap, transition);
                        }

                        public void setBitmap(Bitmap bitmap, Transition transition) {
                            // Scaled to a fixed 120 by 140 pixels without filtering, whatever the
                            // source size.
                            Bitmap resizedIcon = Bitmap.createScaledBitmap(bitmap, 120, 140, false);
                            stationIcons.put(url, resizedIcon);
                            countIconDone();
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // A failed URL keeps its null value, so its stations fall back to a
                            // generated status icon.
                            countIconDone();
                        }

                        public void countIconDone() {
                            loadedIconCount++;

                            // Markers are drawn only once every distinct URL has loaded or failed. For
                            // example, 3 stations sharing 2 URLs get their markers after the
                            // second load finishes.
                            if (loadedIconCount == stationIcons.size()) {
                                addStationMarkers(stations);
                                // Reset so a later round of loads counts from zero again.
                                loadedIconCount = 0;
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        }

    }

    private void addStationMarkers(List<BuzzStations> stations) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Nothing is drawn until onMapReady has stored the map.
        if (googleMap != null && stations != null) {

            for (int i = 0; i < stations.size(); i++) {
                try {
                    BuzzStations station = stations.get(i);
                    // If any web icon was collected, every station takes its icon from the URL
                    // map. A generated status icon is used when the map is empty or holds no
                    // bitmap for the station's icon.
                    Bitmap icon = !stationIcons.isEmpty() ? stationIcons.get(station.getIcon()) : null;
                    if (icon == null)
                        icon = BitmapUtils.createStationIcon(activity.getResources(), false, station.getHighestCarStatus(), true, 1);
                    // Coordinates arrive as strings. A station whose values fail to parse throws,
                    // is caught below and gets no marker, and the loop goes on to the next
                    // station.
                    LatLng position = new LatLng(Double.parseDouble(station.getLatitude()), Double.parseDouble(station.getLongitude()));
                    MarkerOptions options = new MarkerOptions()
                            .position(position)
                            .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(icon))
                            .anchor(0.5f, 0.8f);

                    Marker marker = googleMap.addMarker(options);
                    if (marker != null) marker.setTag(i); //Used to identify station when user press on it
                    // Only the first station and, further down, the user position go into the
                    // bounds, so the camera frames those two points rather than every station.
                    if (i == 0)
                        builder.include(options.getPosition());
                    // handle clicks on the markers
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            // A tagged marker is a station whose tag is its index in stations. An
                            // untagged marker makes the map clear and redraw every station marker.
                            if (marker.getTag() != null)
                                openStationDetails(Integer.parseInt("" + marker.getTag()));
                            else {
                                googleMap.clear();
                                addStationMarkers(ReserveTlvCarsListFragment.this.stations);
                            }

                            return true;
                        }
                    });
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
            // Without a user location the camera is left where it is. With one, the bounds hold
            // the first station and the user, and the padding is 100 dp converted to pixels.
            if (userLatLng != null) {
                builder.include(userLatLng);
                LatLngBounds bounds = builder.build();
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int) ViewUtils.dpToPx(100, activity.getResources())));
            }
        }
    }

    /**
     * Animates over 1000 ms to bounds covering all stations, with 300 px padding. An empty list
     * leaves the camera alone. The only shown caller is the location callback, which onMapReady starts
     * after storing googleMap.
     */
    public void moveCameraToStations() {
        if (stations != null && !stations.isEmpty())
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(MapUtil.computeBounds(stations), 300), 1000, null);

    }

    public void setupRecycler(RecyclerView recyclerView) {
        // Sorting here reorders this.stations itself, which is the list the adapter shows and the
        // list that the map tags index.
        if (stations != null)
            sortStationsByDistance(stations);
        // Adapter positions go straight to openStationDetails as indexes into stations.
        StationAdapter stationAdapter = new StationAdapter(activity, stations, new StationAdapter.StationListener() {
            @Override
            public void onStationSelected(int pos) {
                openStationDetails(pos);
            }

        });
        recyclerView.setAdapter(stationAdapter);
    }

    /**
     * Called only from setListMode when alternativeMode is on, so it runs again on every mode
     * switch.
     */
    public void setupAlternativeBanner(TextView titleView) {
        titleView.setTextSize(20);

        titleView.setText(R.string.rent_delayed_alternatives_title);
        rootView.findViewById(R.id.tlv_cars_list_alternative).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.tlv_cars_list_call_support_btn).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.reserve_tlv_cars_list_bottom_layer).setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.reserve_tlv_cars_list_bottom_layer).findViewById(R.id.bottomLayer_titleBlack_tv)).setText(R.string.reserve_tlv_bottom_layer_black);
        ((TextView) rootView.findViewById(R.id.reserve_tlv_cars_list_bottom_layer).findViewById(R.id.bottomLayer_titleWhite_tv)).setText(R.string.reserve_tlv_bottom_layer_white);
        ((TextView)rootView.findViewById(R.id.reserve_tlv_cars_list_bottom_layer).findViewById(R.id.bottomLayerNextBtn_text)).setVisibility(View.GONE);

        // With no stations there is nothing to switch between. The toggle is hidden, a placeholder
        // text is shown, and the title's end is constrained to the root view.
        if (stations.isEmpty()) {
            ((TextView) rootView.findViewById(R.id.tlv_cars_list_alternative)).setText(R.string.rent_delayed_alternatives_text_placeholder);
            rootView.findViewById(R.id.tlv_cars_list_switch_mode).setVisibility(View.GONE);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rootView.findViewById(R.id.tlv_cars_list_title).getLayoutParams();
            params.endToEnd = rootView.getId();
            rootView.findViewById(R.id.tlv_cars_list_title).setLayoutParams(params);
        }
    }

    public void sortStationsByDistance(List<BuzzStations> stations) {
        // Ascending by getDistance, so the nearest station comes first; Double.compare gives a
        // consistent order for any double values.
        Collections.sort(stations, new Comparator<BuzzStations>() {
            @Override
            public int compare(BuzzStations b1, BuzzStations b2) {
                return compareByDistance(b1, b2);
            }

            int compareByDistance(BuzzStations b1, BuzzStations b2) {
                return Double.compare(b1.getDistance(), b2.getDistance());
            }
        });
    }


    public void setStations(List<BuzzStations> stations) {
        // A null argument is ignored and the previous list kept. The list is held by reference, so
        // sorting it later also reorders the caller's list.
        if (stations != null)
            this.stations = stations;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        logDebug("onMapReady");
        MapsInitializer.initialize(this.activity);
        // Stored before any marker work, since addStationMarkers does nothing while googleMap is
        // null.
        this.googleMap = googleMap;

        // Either fine or coarse permission is enough to ask for a location. The map's own location
        // dot and button stay off, and the user position is used only for camera framing.
        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            requestUserLocation();
        }

        // Icons load only when stations exist, so an empty list leaves the map without markers.
        if (stations != null && !stations.isEmpty())
            loadStationIcons();
    }

    public void requestUserLocation() {
        LocationProvider.getInstance().getCurrentLocation(activity, new LocationProvider.LocationCallback() {
            @Override
            public void onLocation(Location location) {
                if (location != null) {
                    logDebug("setUserLocation. onCurrentLocation");
                    // Stored before the camera move so that a later marker pass includes it in its
                    // bounds. A null location is ignored.
                    userLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    moveCameraToStations();
                }
            }

            @Override
            public void onError(String error) {
                logDebug("onCurrentLocationError -> " + error);
            }
        });
    }

    public void openStationDetails(int position) {
        Bundle parkingStationBundle = new Bundle();
        // position indexes the sorted stations list; an index outside it throws here.
        BuzzStations station = stations.get(position);
        parkingStationBundle.putString(ReserveTlvActivity.parkingStationCodeBundleKey, "" + station.getCode());
        if (activity.user != null) {
            // Analytics needs a signed-in user. The client type is one of three fixed labels
            // picked from registration and foreign status, and the event name depends on
            // alternativeMode.
            String clientType = activity.registered ? (activity.user.isForeign() ? "תייר" : "ישראלי") : "לא ידוע";
            String event = alternativeMode ? "choose_alternative" : "create_future_order_select_parking_click";
            AnalyticsEvents.logCityEvent(activity, event, clientType, station.getName(), station.getLocalizedCityName(), activity.user.getCrmGuid());
        }

        // The station code goes back with result code 1. The listener wins over the callback when
        // both are set.
        if (listener != null)
            listener.onResult(parkingStationBundle, 1);
        else if (callback != null)
            callback.onResult(parkingStationBundle, 1);

    }

    public void setListMode(boolean listMode) {
        Button modeToggle = rootView.findViewById(R.id.tlv_cars_list_switch_mode);
        // With listMode true the map shows and the recycler hides, and false gives the reverse.
        // The toggle's text and icon and the title's top anchor follow the same flag.
        mapView.setVisibility(listMode ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.tlv_cars_list_rv).setVisibility(listMode ? View.GONE : View.VISIBLE);

        modeToggle.setText(activity.getString(listMode ? R.string.reserve_tlv_cars_list_list : R.string.reserve_tlv_cars_list_map));
        modeToggle.setCompoundDrawablesRelativeWithIntrinsicBounds(listMode ? R.drawable.ic_list : R.drawable.ic_map_mode, 0, 0, 0);
        rootView.findViewById(R.id.tlv_cars_list_iv).setVisibility(listMode ? View.GONE : View.VISIBLE);
        View backBtn = (ImageView) rootView.findViewById(R.id.back);
        View tlvIv = (ImageView) rootView.findViewById(R.id.tlv_cars_list_iv);
        TextView titleView = (TextView) rootView.findViewById(R.id.tlv_cars_list_title);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
        // The title sits below the back button when the map shows, and below the image when the
        // list shows.
        params.topToBottom = listMode ? backBtn.getId() : tlvIv.getId();
        titleView.setLayoutParams(params);
        if (alternativeMode)
            setupAlternativeBanner(titleView);

        if (modeListener != null)
            modeListener.onModeChanged(listMode);

        if (activity.user != null) {
            String clientType = activity.registered ? (activity.user.isForeign() ? "תייר" : "ישראלי") : "לא ידוע";
            // The map label is sent when listMode is true, matching the map being visible.
            String mode = listMode ? "מפה" : "רשימה";
            AnalyticsEvents.logFutureOrderViewClick(activity, clientType, mode, activity.user.getCrmGuid());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            if (listener != null) {
                // Back reports result code -1 with no data, trying the listener first.
                listener.onResult(null, -1);
            } else if (callback != null) {
                callback.onResult(null, -1);
            }

        } else if (id == R.id.tlv_cars_list_switch_mode) {
            // Passes the opposite of the map's current visibility, so each press flips the view.
            // For example, a visible map gives setListMode(false), which hides the map and shows
            // the list.
            setListMode(mapView.getVisibility() != View.VISIBLE);

        } else if (id == R.id.tlv_cars_list_call_support_btn) {
            // Places the support call, then logs an issue report only when a user is signed in.
            AppUtil.callCustomerService(activity);

            if (activity.user != null)
                AnalyticsEvents.logIssueReport(activity, null, null, "לקוח מעוכב"
                        , MainActivity.showOnlyPrivateLabels, activity.user.getCrmGuid());
        }
    }


    /**
     * Lets the host react to view switches and map touches; both calls are skipped when no
     * listener was given.
     */
    public interface ModeListener {

        void onModeChanged(boolean listMode);

        void onMapTouch(boolean isUp);
    }
}
