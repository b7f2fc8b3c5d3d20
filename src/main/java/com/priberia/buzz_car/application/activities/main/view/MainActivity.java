/*
 * Runs the main map screen: it shows rental stations as markers on a Google map, tracks the user's
 * position and switches the screen between browsing, station details and the phases of a rental.
 * onCreate builds the presenter, the Play Services client and the MapView; onMapReady stores the
 * map and, given a location permission, schedules initMainScreen one second later, which wires the
 * views and starts icon loading and location lookup. Station lists and rental statuses come back
 * from MainPresenter through onGetBuzzStationsSuccess and onRentalStatusSuccess, which redraw
 * markers and route setRentalStatus to startMainFlow, preDriving, popups or the post-rent flow.
 * The fields rentalStatus, refreshMap, isFirstLocation and the static userLatLng are shared by all
 * these paths: station markers are drawn only in statuses 0 and 7, and fetchBuzzStations requests
 * no stations while refreshMap is false.
 */
package com.priberia.buzz_car.application.activities.main.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.inviteFriend.ReferFriendActivity;
import com.priberia.buzz_car.application.activities.privateLabels.PrivateLabelsActivity;
import com.priberia.buzz_car.application.activities.reserveTlv.view.ReserveTlvActivity;
import com.priberia.buzz_car.application.activities.sign_in.view.SignInActivity;
import com.priberia.buzz_car.application.activities.sign_up.welcome.SignUpWelcomeActivity;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.application.fragments.map_search.SearchPlaceFragment;
import com.priberia.buzz_car.entities.BuzzStations;
import com.priberia.buzz_car.entities.Cars;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.entities.Geometry;
import com.priberia.buzz_car.entities.PrivateLabel;
import com.priberia.buzz_car.entities.Route;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.network.server.responses.get.DirectionsResponse;
import com.priberia.buzz_car.network.server.responses.get.LocationResponse;
import com.priberia.buzz_car.prod.R;

import fenrolin.LateRentalDialog;
import fenrolin.LateRentalListener;
import app.dialogs.PopupDialog;
import app.dialogs.VouchersDialog;
import app.brineza.LateReturnFragment;
import location.LocationProvider;
import maps.GeoInterpolator;
import maps.MarkerAnimator;
import maps.StationsView;
import app.drawer.NavigationListener;
import app.drawer.NavigationViewManagerFragment;
import app.ui.popup.PopupManagerFragment;
import buzz.presenter.MainPresenter;
import app.pricelist.PriceListFragment;
import app.reservation2.ReserveTlvCarsListFragment;
import savecar.SaveCarFragment;
import app.search.SearchCarFragment;
import app.util2.AnalyticsEvents;
import app.util2.AnimationUtil;
import app.util2.AppUtil;
import app.view.ViewUtils;
import app.util2.BitmapUtils;
import app.util2.DateUtil;
import app.util2.LocaleUtil;
import app.util2.MapUtil;
import app.util2.TextHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class MainActivity extends BaseActivity implements
        OnMapReadyCallback,
        GoogleApiClient.OnConnectionFailedListener, StationsView, GoogleMap.OnMarkerClickListener,
        GoogleApiClient.ConnectionCallbacks,
        LocationListener,
        LocationProvider.UpdateListener {

    /**
     * Static, so the value outlives this instance: onSaveInstanceState stores
     * showOnlyPrivateLabels, onCreate and onRestoreInstanceState read it back, and onDestroy
     * resets it to false. upcomingOrderChecked is set by markUpcomingOrderChecked and, once true,
     * makes animateFutureOrdersPanel show the future-orders panel even when the user has no next
     * reservation date.
     */
    public static boolean showOnlyPrivateLabels = false, upcomingOrderChecked;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: the sign-in
     * and sign-up screens use PICK_RESPONSE, ReserveTlvActivity uses RESERVE_RESPONSE and
     * PrivateLabelsActivity uses PRIVATE_LABELS.
     */
    public final int PICK_RESPONSE = 1001, RESERVE_RESPONSE = 1002, PRIVATE_LABELS = 1003;
    /**
     * isFirstLocation stays true until a station tap, a rental phase or the first station load
     * clears it; while true, onLocationChanged refetches stations and rental status and flies to
     * the user. refreshMap gates both fetchBuzzStations and the drawing in
     * onGetBuzzStationsSuccess, and is switched off by preDriving, driving and lockCar.
     * deepLinkHandled lets the referral screen open once per activity.
     */
    public boolean isFirstLocation = true, refreshMap = true, voucherDialogShown = false,
            deepLinkHandled = false, stationsLoaded = false;
    /**
     * Raw station list from the presenter, replaced on each successful load. It is null until the
     * first load; postRent sets it back to null, and fetchLastLocation, onNetworkChanged,
     * onGpsChanged and onLocationUpdate treat null as a reason to request stations.
     */
    public List stations;
    /**
     * Station the user picked from the search list; addStationMarkers draws the marker whose code
     * matches it with the search icon instead of its downloaded icon.
     */
    public BuzzStations selectedStation;
    public LocationRequest locationRequest;
    public GoogleApiClient googleApiClient;
    public PrivateLabel selectedPrivateLabel;
    public boolean carsScreenShown;
    public SearchCarFragment carsFragmentController = new SearchCarFragment();
    /**
     * Tags for the user and car markers. Station markers carry their station code as tag, so
     * onMarkerClick tries station codes first and compares with these ids only when no station
     * matches.
     */
    public final int USER_MARKER_ID = 10000001, CAR_MARKER_ID = 10000002;
    public GoogleMap map;
    /**
     * Shared across calls. addStationMarkers only adds points to it, so each build()
     * covers every point added since the activity was created.
     */
    public final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    /**
     * -1 until any status is known. Values this class sets or tests: 0 and 7 allow station
     * markers, 1 is set while station details are open, 2 by preDriving, 3 by driving, 8 by
     * lockCar; initMainScreen also names 6 in the window title.
     */
    public int rentalStatus = -1;
    /**
     * Set by updateLatLngBounds from the visible region; moveToClosestStation moves at once when
     * it is non-null and otherwise computes it first and waits one second.
     */
    public LatLng mapCenter;
    public boolean panelAnimated = false, driverDialogShown = false;
    public MapView mapView;
    /**
     * Stations whose parking station type matches the chosen private labels, built by
     * filterStationsByLabels. While showOnlyPrivateLabels is true it replaces the visible stations
     * for markers, search and nearest-station lookups, and it survives recreation through the
     * saved instance state.
     */
    public List privateLabelStations;
    public Polyline directionsPolyline;
    public static LatLng userLatLng;
    /**
     * Long.MAX_VALUE means there is no stop to measure: onStart subtracts it from the current
     * time, which gives a large negative number, so the 60-second check fails until onStop records
     * a real time.
     */
    public long lastStopTime = Long.MAX_VALUE;
    /**
     * Runnables that must be cancellable (refreshRunnable, upcomingOrderRunnable, the panel slide)
     * are posted on this one Handler so removeCallbacks can find them; the other delays use fresh
     * Handlers and cannot be cancelled through this field.
     */
    public Handler handler = new Handler();
    /**
     * Rerun every 30 seconds by checkUpcomingOrder for as long as the reservation prompt stays
     * due; onDestroy removes it.
     */
    private final Runnable upcomingOrderRunnable = new Runnable() {
        @Override
        public void run() {
            checkUpcomingOrder();
        }
    };
    /**
     * Posted by onGetBuzzStationsSuccess after the configured refresh period. It fetches only
     * while refreshMap is still true and the activity is active, so a run that fires after
     * preDriving, driving or lockCar switched refreshing off, or while in the background, does
     * nothing.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            logDebug("timerRunnable: refreshMap:" + refreshMap + " isFirstTimeOfUserLocation:" + isFirstLocation);

            if (refreshMap && active)
                fetchBuzzStations();
        }
    };
    public Marker carMarker, userMarker, bubbleMarker;
    public String reservationId;
    /**
     * Counts station icons already resolved, from the preference cache or from Glide, including
     * loads Glide clears. refreshStationsWhenIconsReady draws the markers once it equals the
     * number of icon keys and then resets it to 0.
     */
    public int pendingIconCount = 0;
    /**
     * Icon URL to Bitmap. initStationMarkers first puts every URL with a null value, so the map
     * size is the number of distinct icons to wait for.
     */
    public Map stationIcons = new HashMap();
    /**
     * Station code to Marker, so addStationMarkers updates an existing marker instead of adding a
     * duplicate. clearPrivateLabelsStations, showPrivateLabels and postRent empty it together with
     * map.clear, since a code left in it makes addStationMarkers update a removed marker instead
     * of adding a new one.
     */
    public HashMap stationMarkers = new HashMap<>();
    /**
     * zoomLevel is the integer camera zoom clamped to 10..16 by setupCameraListener and drives
     * station icon size. rentalStatusCallCount and lastRentalStatusTime throttle
     * fetchRentalStatus.
     */
    public int zoomLevel = 15, rentalStatusCallCount;
    public long lastRentalStatusTime;
    /**
     * Inflated once in onCreate and reused: createCarMarkerBitmap refills it and renders it into
     * each new car marker bitmap, and refreshCarMarker reads its bubble visibility as the last
     * rendered state.
     */
    public View carMarkerView;
    /**
     * True until the first LocationProvider update that arrives before any station list; that
     * update focuses the camera and starts the station fetch.
     */
    public boolean initialLocationPending = true;

    public static void markUpcomingOrderChecked() {
        upcomingOrderChecked = true;
    }

    /**
     * Slides the view to an absolute translationX over 500 ms at constant speed; slideViewDelayed
     * uses it to return the future-orders panel to where it started.
     */
    public static void animateTranslationX(View v, float translationX) {

        v.animate()
                .translationX(translationX)
                .setDuration(500)
                .setInterpolator(new LinearInterpolator())
                .start();
    }

    /**
     * Pads the view's top and bottom by the system bar insets and zeroes its side padding.
     * Returning CONSUMED stops the insets from reaching child views, so they are not applied a
     * second time.
     */
    public static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        v.setPadding(0, bars.top, 0, bars.bottom);

        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Routes a rental status from onRentalStatusSuccess or showRentalStatusError.
     * showDialogsOnStart runs first, while rentalStatus still holds the previous value, and the
     * branches below may change rentalStatus again through showPopupFragment or preDriving.
     */
    private void setRentalStatus(int status) {

        logDebug("setRentalStatus from: " + rentalStatus + " new:" + status);
        showDialogsOnStart();

        // A 0 right after 2 (pre-driving) or 3 (driving) becomes 7, the post-rent status: previous
        // 3 and new 0 give 7, which skips the early return below and reaches the booking checks.
        if (status == 0
                && (rentalStatus == 2
                || rentalStatus == 3))
            rentalStatus = 7;
        else
            rentalStatus = status;

        // No user, status 0 or the unknown -1 starts the plain map flow and stops here.
        if (user == null
                || rentalStatus == 0
                || rentalStatus == -1) {
            startMainFlow(rentalStatus);
            return;
        }

        // When a booking is possible and the status is not post-rent, the pre-driving popup opens
        // and preDriving draws the route, unless the status is already 2, which leaves the screen
        // as it is.
        if (DriverSetting.getOrCreateInstance().canBook()
                && rentalStatus != 7) {

            if (rentalStatus != 2) {
                showPopupFragment(2);
                preDriving();
            }
        } else {

            // Without an agreement, status 1 (details open) is left as is and returns early. Every
            // other status is forced to 7, the "popup" fragment is removed and the map flow
            // restarts.
            if (!DriverSetting.getOrCreateInstance().hasCarBooking()) {
                if (rentalStatus == 1)
                    return;

                if (rentalStatus == 7) {
                    refreshMap = true;
                    fetchBuzzStations();
                }

                Fragment fragment = getSupportFragmentManager().findFragmentByTag("popup");

                if (fragment != null)
                    getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

                rentalStatus = 7;
                startMainFlow(rentalStatus);
                return;
            }

            // With a booking, the driving popup replaces the current one unless status 3 is
            // already set; showPopupFragment also sets rentalStatus to 3, so a post-rent 7 that
            // still has a booking ends as 3.
            if (rentalStatus != 3)
                showPopupFragment(3);
        }

        // Paths that reach here are in a rental popup flow, so the car button and search input are
        // hidden.
        setNavigationVisibility(View.INVISIBLE);
    }

    /**
     * Lets the drawer open without dimming the map, and on close pops one entry of the navigation
     * fragment's child back stack when it holds more than one, so the next opening shows one level
     * up.
     */
    public void setupDrawerListener() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        drawer.setScrimColor(Color.TRANSPARENT);

        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {

                List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

                for (Fragment fragment : fragmentList) {

                    if (fragment.getTag() != null
                            && fragment.getTag().equals(NavigationViewManagerFragment.TAG)) {
                        FragmentManager manager = fragment.getChildFragmentManager();

                        if (manager.getBackStackEntryCount() > 1)
                            manager.popBackStack();
                    }
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }
        });
    }

    /**
     * Opens the navigation drawer from the menu button; the drawer views are looked up on each
     * click.
     */
    public void setupMenuButton() {
        findViewById(R.id.imgb_menue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logDebug("onClickNavigationView");
                DrawerLayout drawer = findViewById(R.id.drawer_layout);

                drawer.openDrawer(findViewById(R.id.navigation_menu));
            }
        });
    }

    /**
     * Asks the fused provider for high-accuracy fixes every 2.5 seconds, at most that often, and
     * only after a move of at least 10 metres; fixes arrive in onLocationChanged. googleApiClient
     * must already be connected, which onConnected checks before calling.
     */
    public void requestLocationUpdates() {
        logDebug("PlayServices startLocationUpdatesAPI");

        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(2500);
        locationRequest.setFastestInterval(2500);
        locationRequest.setSmallestDisplacement(10);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            Toast.makeText(this, "You need to enable permissions to display location !", Toast.LENGTH_SHORT).show();
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    /**
     * Runs after googleApiClient connects in onStart or onResume. Location updates are requested
     * only with a location permission and a still-connected client; onPause removes them again.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        logDebug("PlayServices onConnected");

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

        if (googleApiClient == null
                || !googleApiClient.isConnected())
            return;

        requestLocationUpdates();
    }

    /**
     * Handles a tap on a station marker or a station picked from the reservation list. A station
     * with cars stores its distance as the fare and its coordinates as the dropoff in
     * DriverSetting and opens the details; an empty station either asks the presenter to save it,
     * when it requires an end date, or opens the details at once. Both paths log an analytics
     * event with the user's CRM id, so user must be set.
     */
    public void handleStationMarker(BuzzStations clickedStation) {

        List cars = clickedStation.getCars();
        // isTLV is true for parking station types 1 and 3 and is only reported to analytics here.
        boolean isTLV = clickedStation.getParkingStationType() == 1
                || clickedStation.getParkingStationType() == 3;

        if (cars != null
                && !cars.isEmpty()) {

            logDebug("getRentalStatus + handleStationMarker: " + rentalStatus);
            AnalyticsEvents.logUserTypeEvent(this, "orange_bubble_click", clickedStation.getName(),
                    clickedStation.isParkingStationTypeOne(),
                    showOnlyPrivateLabels,
                    isTLV,
                    user.getCrmGuid());

            // Cleared so later location fixes no longer pull the camera back to the user while the
            // details are open.
            isFirstLocation = false;
            DriverSetting.getOrCreateInstance().fare = clickedStation.getDistance();
            DriverSetting.getOrCreateInstance().dropoffLocation =
                    new LatLng(Double.parseDouble(clickedStation.getLatitude()),
                            Double.parseDouble(clickedStation.getLongitude()));

            logDebug("MainActivity car address: " + clickedStation.getLocalizedAddress());
            showStationDetails(clickedStation, null);
        } else {

            if (clickedStation.isEndDateMandatory()) {
                showLoadingDialog(this);
                ((MainPresenter) presenter).saveStation(clickedStation, String.valueOf(clickedStation.getCode()));
            } else
                showStationFromMarker(clickedStation, null);

            AnalyticsEvents.logUserTypeEvent(this, "gray_bubble_click", clickedStation.getName(),
                    clickedStation.isParkingStationTypeOne(),
                    showOnlyPrivateLabels,
                    isTLV,
                    user.getCrmGuid());
        }
    }

    /**
     * Shows the ordinary map: requires a map and available Play Services, re-enables refreshing,
     * runs the start dialogs, fetches stations, draws the user marker when a location permission
     * is granted and shows the car button and search input.
     */
    public void startMainFlow(int rentalStatus) {
        logDebug("startMainFlow. vouchers dialog: rentalStatus:" + this.rentalStatus + ":" + rentalStatus + ":" + voucherDialogShown + ":" + user);

        if (map == null
                || !checkPlayServices())
            return;

        this.rentalStatus = rentalStatus;
        refreshMap = true;
        showDialogsOnStart();
        fetchBuzzStations();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            addUserMarker();

        setNavigationVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Shows the marker's info window and hides it again 4 seconds later on a fresh Handler, so the
     * hide cannot be cancelled.
     */
    public void showMarkerBubbleTemporarily(Marker marker) {
        marker.showInfoWindow();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                marker.hideInfoWindow();
            }
        }, 4000);
    }

    /**
     * Redraws the map for a rental phase with just the user and car markers and fits the camera to
     * them with 110 dp padding, sized to the device's full display from Resources.getSystem rather
     * than to the map view.
     */
    public void updateMap() {

        logDebug("updateMap");
        map.clear();
        logDebug("mMap clear");

        // fetchLastLocation updates userLatLng asynchronously, so addUserMarker below still uses
        // the position already held.
        fetchLastLocation();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        MarkerOptions userMarkerOptions = addUserMarker();

        if (userMarkerOptions != null)
            builder.include(userMarkerOptions.getPosition());

        LatLng carLatLng = DriverSetting.getOrCreateInstance().getCarLocation();

        if (carLatLng != null) {
            MarkerOptions carMarkerOptions = addCarMarker(carLatLng, false);

            builder.include(carMarkerOptions.getPosition());
        }

        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(),
                Resources.getSystem().getDisplayMetrics().widthPixels,
                Resources.getSystem().getDisplayMetrics().heightPixels,
                (int) ViewUtils.dpToPx(110, getResources()));
        // Exceptions from animateCamera are swallowed and the camera stays where it was.
        try {
            map.animateCamera(cu);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Draws the car marker from carMarkerView rendered into a bitmap, centred on carLocation;
     * alert shows the bubble on the rendered view. The tag lets onMarkerClick recognise it, and
     * the options are returned so callers can add the position to camera bounds.
     */
    public MarkerOptions addCarMarker(LatLng carLocation, boolean alert) {

        int drawable = R.drawable.ic_car_marker;

        SpannableStringBuilder carText = buildCarTitleText();
        Bitmap bitmap = createCarMarkerBitmap(drawable, carText, alert);
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(carLocation)
                .icon(descriptor)
                .anchor(0.5f, 0.5f);

        carMarker = map.addMarker(markerOptions);
        carMarker.setTag(CAR_MARKER_ID);

        return markerOptions;
    }

    /**
     * Animates the reminder's horizontal bias to 0.0 over 2 seconds; showFutureReservationPrompt
     * animates the same view to 0.1.
     */
    public void hideFutureReservationReminder() {

        final ConstraintLayout root = findViewById(R.id.futureReservationReminder_root);

        AnimationUtil.animateHorizontalBias(root, 0.0f, 2000);
    }

    /**
     * Hides the voucher bubble container 7 seconds after the call, whatever the bubble shows by
     * then.
     */
    public void hideVoucherBubble() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.bubble_voucher_container).setVisibility(View.GONE);
            }
        }, 7000);
    }

    /**
     * Replaces the navigation drawer fragment with a new one on every call, which happens from
     * onStart, onActivityResult, setupViews and the private-label paths. Its listener routes menu
     * items by string: the tutorial opens MainActivity_Youtube with the configured clip,
     * reservations open ReserveTlvActivity with station copies, private labels show one label
     * directly or let the user choose among several, and cancelling leaves private-label mode.
     */
    public void setupNavigationFragment() {

        final NavigationViewManagerFragment navigationFragment =
                new NavigationViewManagerFragment(new NavigationListener() {
                    @Override
                    public void onNavigate(String item, Intent data) {

                        if (item.equals("tutorial")) {
                            data.setClass(MainActivity.this,
                                    MainActivity_Youtube.class);
                            data.putExtra("url", MyApp.appSettings.getConfig().getSetting("youtubeSideClip"));
                            startActivity(data);
                        } else if (item.equals("reserveTlv")) {
                            Intent reserve = new Intent(MainActivity.this,
                                    ReserveTlvActivity.class);
                            reserve.putExtra(ReserveTlvActivity.stationsBundleKey,
                                    (Serializable) cloneStations(stations));
                            startActivityForResult(reserve, RESERVE_RESPONSE);
                        } else if (item.equals("private labels")) {
                            List privateLabels = (List)
                                    data.getSerializableExtra("intent ket private labels");

                            // A single label is shown at once; with several, the chooser receives
                            // a map of label to nearest station distance, sorted closest first by
                            // sortLabelsByDistance. A null list and an empty list give different
                            // error toasts.
                            if (privateLabels != null) {
                                if (privateLabels.size() == 1)
                                    showPrivateLabels(new ArrayList(privateLabels));
                                else if (privateLabels.size() == 0)
                                    showToast(getString(R.string.error_no_private_label2));
                                else {
                                    data.setClass(MainActivity.this,
                                            PrivateLabelsActivity.class);
                                    data.putExtra(PrivateLabelsActivity.PRIVATE_LABELS_MAP_EXTRA,
                                            (Serializable) sortLabelsByDistance(privateLabels));

                                    startActivityForResult(data, PRIVATE_LABELS);
                                }
                            } else
                                showToast(getString(R.string.error_no_private_label1));

                        } else if (item.equals("cancel private labels"))
                            clearPrivateLabelsStations();
                    }
                });

        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved, where commit would throw.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_navigation_view,
                        navigationFragment,
                        NavigationViewManagerFragment.TAG)
                .commitAllowingStateLoss();

        List privateLabels = (List) getIntent().getSerializableExtra("intent ket private labels");

        logDebug("MyApp.appSetting.showPrivateLabelsItem. list exists? " + (privateLabels != null && !privateLabels.isEmpty()));

        // With private labels active, the drawer is told to show its default page. The call is
        // posted so it runs after the replace transaction, which commitAllowingStateLoss only
        // schedules.
        if (privateLabelStations != null
                || (privateLabels != null
                && !privateLabels.isEmpty()))
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    navigationFragment.showDefaultFragment();
                }
            });
    }

    /**
     * Enters pre-driving (status 2): stops station refreshes, hides the controls and the
     * reservation reminder, requests directions from the user to the car and redraws the map with
     * only the user and car markers.
     */
    @Override
    public void preDriving() {

        if (map == null) return;

        LocationProvider provider = LocationProvider.getInstance();

        // If this callback arrives later, the directions request below uses the userLatLng held
        // before it; the new fix then only helps later callers.
        provider.getCurrentLocation(this, new LocationProvider.LocationCallback() {
            @Override
            public void onError(String error) {

                logDebug("onCurrentLocationError -> " + error);
            }

            @Override
            public void onLocation(Location location) {

                if (location != null) {
                    userLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                }
            }
        });
        rentalStatus = 2;
        logDebug("getRentalStatus + ralnoLor: " + rentalStatus);
        isFirstLocation = false;

        ((MainPresenter) presenter).requestDirections(this,
                userLatLng,
                DriverSetting.getOrCreateInstance().getCarLocation());
        refreshMap = false;
        setNavigationVisibility(View.INVISIBLE);

        hideFutureReservationReminder();
        updateMap();
    }

    /**
     * Builds the Play Services client once with the location API and this activity as connection
     * and failure listener; connecting is left to onStart and onResume.
     */
    public void initGoogleApiClient() {

        logDebug("initMGoogleApiClient");

        if (googleApiClient == null)
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
    }

    /**
     * MapView needs each lifecycle call forwarded; onCreate is forwarded here with the saved
     * state, and onStart, onResume, onPause and onStop do the rest. getMapAsync is posted to the
     * next message so onMapReady runs after this setup returns.
     */
    public void initMapView(Bundle savedInstanceState) {
        logDebug("initMapView");

        mapView = findViewById(R.id.map);

        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mapView.getMapAsync(MainActivity.this);
                }
            });
        }
    }

    /**
     * A label chosen in PrivateLabelsActivity wins over the list in the launch intent. Any
     * non-empty result also rebuilds the navigation fragment, so each call from
     * onGetBuzzStationsSuccess replaces the drawer while labels exist.
     */
    public List getPrivateLabelsFromIntent() {

        List privateLabels;

        if (selectedPrivateLabel != null)
            privateLabels = Collections.singletonList(selectedPrivateLabel);
        else
            privateLabels = (List) getIntent().getSerializableExtra("intent ket private labels");

        if (privateLabels != null
                && !privateLabels.isEmpty())
            setupNavigationFragment();

        return privateLabels;
    }

    /**
     * Each tap on the search field opens a SearchPlaceFragment listing private-label stations in
     * private-label mode and visible stations otherwise, and attaches listeners that react to
     * picks and to typed text.
     */
    public void setupSearchInput() {

        final View searchInput = findViewById(R.id.input_search);

        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppCompatEditText inputSearch = (AppCompatEditText) searchInput;

                searchInput.setFocusableInTouchMode(true);
                searchInput.requestFocus();
                inputSearch.setCursorVisible(true);

                AppUtil.showKeyboard(MainActivity.this,
                        (AppCompatEditText) findViewById(R.id.input_search));

                if (bubbleMarker != null) bubbleMarker.remove();

                SearchPlaceFragment searchPlaceFragment = SearchPlaceFragment.newInstance();
                List searchStations = showOnlyPrivateLabels ?
                        privateLabelStations
                        : getVisibleStations();

                searchPlaceFragment.setStations(searchStations, false);
                searchPlaceFragment.setListener(new SearchPlaceFragment.SearchPlaceListener() {
                    @Override
                    public void onCloseClicked() {

                        findViewById(R.id.fragment_container_search).setVisibility(View.GONE);
                        AnimationUtil.fadeIn(findViewById(R.id.imgb_menue), MainActivity.this);

                        ((AppCompatEditText) searchInput).setText("");
                        ((AppCompatEditText) searchInput).setCursorVisible(false);
                    }

                    @Override
                    public void onCloseStationsClicked() {
                        // Closing from the stations list also moves the camera to the nearest
                        // station within the waiting-list radius, as the car button does.
                        onCloseClicked();
                        updateStation(null, true);
                    }

                    @Override
                    public void onPlaceSelected(String stationName) {

                        // Stations are matched by their localized address text; the loop does not
                        // stop at a match, so every station with that address is handled in turn
                        // and the last one stays selectedStation.
                        for (Object s : MainActivity.this.stations) {
                            BuzzStations station = (BuzzStations) s;

                            if (station.getLocalizedAddress().equals(stationName)) {
                                selectedStation = station;

                                boolean isTLV = station.getParkingStationType() == 1
                                        || station.getParkingStationType() == 3;

                                AnalyticsEvents.logParkingStationSearch(MainActivity.this,
                                        station.getName(),
                                        isTLV ? "" :
                                                (station.isParkingStationTypeOne() ?
                                                        "tlv" : "share"),
                                        station.getCars() != null
                                                && station.getCars().size() > 0,
                                        showOnlyPrivateLabels,
                                        user.getCrmGuid());
                                onCloseClicked();
                                // isAnimate false keeps the camera centred on the station at zoom
                                // 15 without the bubble; when the move finishes, moveToStation
                                // refetches stations.
                                moveToStation(station,
                                        station.getCars() == null
                                                || station.getCars().size() == 0,
                                        false);
                                // Redrawn so the newly selected station gets the search icon and
                                // the previously selected one its normal icon again.
                                addStationMarkers(showOnlyPrivateLabels ?
                                        privateLabelStations
                                        : getVisibleStations());
                            }
                        }
                    }

                });

                inputSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence key, int i, int i1, int i2) {

                        // stations here is a local list that shadows the field. A station is added
                        // for each space-separated word found, ignoring case, in its localized
                        // city name or address.
                        List fullStations = showOnlyPrivateLabels ?
                                privateLabelStations
                                : getVisibleStations(),
                                stations = new ArrayList();

                        if (fullStations != null)
                            for (Object f : fullStations) {
                                BuzzStations station = (BuzzStations) f;
                                String[] words = key.toString().split(" ");

                                for (String s : words)
                                    if (TextHelper.containsIgnoreCase(station.getLocalizedCityName(), String.valueOf(s))
                                            || TextHelper.containsIgnoreCase(station.getLocalizedAddress(), String.valueOf(s)))
                                        stations.add(station);
                            }

                        // filterStationsByQuery narrows the list to stations whose address
                        // contains the query with their city name removed; its result replaces the
                        // word matches only when non-empty.
                        List localStations = filterStationsByQuery(stations, new ArrayList(), key.toString());

                        if (!localStations.isEmpty())
                            stations = localStations;

                        SearchPlaceFragment searchPlaceFragment =
                                (SearchPlaceFragment) getSupportFragmentManager().findFragmentByTag("searchPlaceFragment");

                        // Title: an empty query shows CLOSEST_TO_ME, no matches CLOSEST_TO_PLACE
                        // and any match NOTHING.
                        if (searchPlaceFragment != null)
                            searchPlaceFragment.updateTitleState(key.length() == 0 ?
                                    SearchPlaceFragment.TITLE_STATE.CLOSEST_TO_ME :
                                    (stations.size() == 0 ?
                                            SearchPlaceFragment.TITLE_STATE.CLOSEST_TO_PLACE
                                            : SearchPlaceFragment.TITLE_STATE.NOTHING));

                        // With no station match and at least 3 characters, the query goes to
                        // geocoding instead of updating the list; shorter queries with no match
                        // show an empty list.
                        if (stations.isEmpty()
                                && key.length() >= 3)
                            geocodeAddress(key.toString());
                        else if (searchPlaceFragment != null) {
                            searchPlaceFragment.setStations(stations, hasSingleBranch(stations));
                            searchPlaceFragment.refreshList(false, key.length() > 0);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        // Underline spans are stripped from the text after each change, and the
                        // close button shows only while the field holds text.
                        int start = 0;
                        UnderlineSpan[] spans = editable.getSpans(start, editable.length(), UnderlineSpan.class);

                        for (UnderlineSpan span : spans)
                            editable.removeSpan(span);

                        findViewById(R.id.input_search_close).setVisibility(editable.length() > 0 ?
                                View.VISIBLE :
                                View.GONE);
                    }
                });

                // The fragment is added only while the search container is hidden, so taps while
                // it is open keep the fragment already shown.
                if (findViewById(R.id.fragment_container_search).getVisibility()
                        != View.VISIBLE) {
                    findViewById(R.id.fragment_container_search).setVisibility(View.VISIBLE);
                    AnimationUtil.fadeOut(findViewById(R.id.imgb_menue), 500, false);
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_top_back, R.anim.slide_top)
                            .replace(R.id.fragment_container_search,
                                    searchPlaceFragment,
                                    "searchPlaceFragment").commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Loads the bitmap for every distinct icon URL of the stations, available and gray, and draws
     * the station markers once all are resolved. With no stations yet it retries every second
     * through initStationMarkersDeferred until a list arrives.
     */
    public void initStationMarkers() {

        logDebug("initStationMarkers. currentZoom:" + zoomLevel);

        if (stations == null
                || stations.isEmpty()) {
            new Handler().postDelayed(() -> initStationMarkersDeferred(), 1000);
            return;
        }

        for (Object station : stations) {
            BuzzStations buzzStations = (BuzzStations) station;

            stationIcons.put(buzzStations.getIcon(), null);
            stationIcons.put(buzzStations.getIconGray(), null);
        }

        // Example: 3 stations sharing one colored and one gray URL give 2 keys; with both cached
        // the count is 2 after the loop, so the call after it draws at once. Downloaded icons are
        // also written to the cache for the next start.
        for (final String key : (Set<String>) stationIcons.keySet()) {
            if (getApplicationContext() == null
                    || isDestroyed())
                continue;

            // cached icons are counted right away, the rest once Glide delivers them
            if (AppUtil.hasPreference(this, "shared prefs", key)) {
                pendingIconCount++;
                stationIcons.put(key, AppUtil.loadBitmap(this, key));
                continue;
            }

            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(key)
                    .into(new CustomTarget<Bitmap>() {

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // A cleared load counts as resolved, leaving a null bitmap for that
                            // URL.
                            pendingIconCount++;
                            refreshStationsWhenIconsReady();
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {

                            AppUtil.saveBitmap(MainActivity.this, key, bitmap);
                            stationIcons.put(key, bitmap);
                            pendingIconCount++;

                            refreshStationsWhenIconsReady();
                        }
                    });
        }
        // Covers the case where every icon came from the cache and no Glide callback will follow.
        refreshStationsWhenIconsReady();
    }

    /**
     * Draws the full station list once every icon key is resolved. Example: 4 keys and 4 counted
     * loads draw the markers and reset the count to 0; with 3 of 4 nothing happens until the last
     * callback.
     */
    public void refreshStationsWhenIconsReady() {

        if (pendingIconCount == stationIcons.size()) {
            pendingIconCount = 0;
            addStationMarkers(stations);
        }
    }

    public void initStationMarkersDeferred() {
        initStationMarkers();
    }

    /**
     * True when every station shares the first station's localized city name; an empty list, or a
     * first station whose city is null, also gives true. Example: cities A, A, B return false at
     * the third station.
     */
    public boolean hasSingleBranch(List listOfBranches) {

        String branch = listOfBranches.isEmpty() ? null :
                ((BuzzStations) listOfBranches.get(0)).getLocalizedCityName();

        for (Object listOfBranch : listOfBranches)
            if (branch != null
                    && !((BuzzStations) listOfBranch).getLocalizedCityName().equals(branch))
                return false;

        return true;
    }

    /**
     * Waits 3 seconds on the shared handler before animating, so removeCallbacks on handler can
     * cancel it.
     */
    public void slideViewDelayed(View view, float x) {

        handler.postDelayed(() -> animateTranslationX(view, x), 3000);
    }

    /**
     * Refreshes the GPS and network banner, and after reconnection requests stations if none have
     * loaded yet.
     */
    @Override
    public void onNetworkChanged(boolean isNetworkConnected) {
        super.onNetworkChanged(isNetworkConnected);
        updateGpsNetworkStatus();

        if (isNetworkConnected
                && stations == null)
            fetchBuzzStations();
    }

    /**
     * Retry target for showStationDetails while the app configuration is missing.
     */
    public void showStationDetailsDelayed(BuzzStations station, String resultTimestamp) {
        showStationDetails(station, resultTimestamp);
    }

    public void clearSearchText(View v) {

        ((AppCompatEditText) findViewById(R.id.input_search)).setText("");
        findViewById(R.id.input_search_close).setVisibility(View.GONE);

    }

    /**
     * Callback of the late-return fragment: hides its container and brings the main fragment
     * container back, keeping the car button and search hidden.
     */
    public void showMainContainer() {

        findViewById(R.id.late_customer_container).setVisibility(View.GONE);
        findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
        setNavigationVisibility(View.INVISIBLE);
    }

    /**
     * Shows the vouchers fragment in the bubble container when the user has a positive active
     * voucher count. voucherDialogShown is set even when nothing is shown, so later calls show
     * nothing until the flag is reset.
     */
    public void showVoucherFragment() {

        if (user != null
                && user.getActiveVouchers() != null
                && Integer.parseInt(user.getActiveVouchers()) > 0
                && !voucherDialogShown) {

            VouchersDialog vouchersDialog = new VouchersDialog(user,
                    new com.priberia.buzz_car.application.activities.main.view.DismissListener(this));
            findViewById(R.id.bubble_voucher_container).setVisibility(View.VISIBLE);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.bubble_voucher_container, vouchersDialog)
                    .commitAllowingStateLoss();

        }
        voucherDialogShown = true;
    }

    /**
     * Without mapCenter the method first computes it from the visible region and defers the move
     * by one second; a null station makes moveToStation centre on the user instead.
     */
    public void moveToClosestStation(BuzzStations closestStationsFound, boolean noCars) {

        if (mapCenter != null) {
            moveToStation(closestStationsFound, noCars, true);

            return;
        }

        updateLatLngBounds();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                moveToStation(closestStationsFound,
                        noCars, true);
            }
        }, 1000);
    }

    /**
     * Sets up the screen after the map is ready, and again from onStart after a stop longer than a
     * minute. The intent may carry a rental status; without it the current one is kept and used
     * for the window title.
     */
    public void initMainScreen() {

        logDebug("init");
        rentalStatus = getIntent()
                .getIntExtra("intent key rental status", rentalStatus);

        setTitle("map, " + (rentalStatus == 2 ?
                "pre-driving"
                : (rentalStatus == 3 ?
                "driving"
                : (rentalStatus == 6 ?
                "post-driving"
                : (rentalStatus == 7 ?
                "post-rent" : "")))));
        setupClickListeners();

        setupSearchInput();
        setupViews();

        checkUpcomingOrder();

        // Insets are handled here only up to API 34.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            setupInsets();

        // In private-label mode only the chosen labels are drawn; otherwise icon loading for all
        // stations starts and draws them when ready.
        if (showOnlyPrivateLabels)
            showPrivateLabels(getPrivateLabelsFromIntent());
        else
            initStationMarkers();

        fetchLastLocation();
    }

    /**
     * Moves the camera to a station, or to the user marker when the station is null. The bubble
     * target sits north of the station by 0.0133 degrees without cars or 0.00125 with cars, and
     * when animating the camera centre sits south by the same amount. Example: station latitude
     * 32.0 with cars and isAnimate true gives centre 31.99875, bubble 32.00125 and zoom 15.
     */
    public void moveToStation(final BuzzStations closestStationsFound,
                              final boolean noCars,
                              final boolean isAnimate) {

        final boolean manual = closestStationsFound == null;

        // Analytics label: available when the station has cars, otherwise distant for the
        // no-station case and unavailable for an empty station.
        AnalyticsEvents.logMapView(this,
                (!noCars ? "available"
                        : (manual) ?
                        "distant"
                        : "unavailable"), showOnlyPrivateLabels,
                user.getCrmGuid());

        // Centring on the user needs the user marker, so nothing happens before it exists.
        if ((manual)
                && userMarker == null)
            return;

        final double latitude = (manual) ?
                        userMarker.getPosition().latitude
                        : Double.parseDouble(closestStationsFound.getLatitude()),
                longitude = (manual) ?
                        userMarker.getPosition().longitude : Double.parseDouble(closestStationsFound.getLongitude());
        final double offset = noCars ? 0.0133d : 0.00125d;
        final LatLng target = new LatLng(latitude + offset, longitude);
        LatLng center = new LatLng(latitude - (isAnimate ? offset : 0d), longitude);

        // Zoom: 10 for the user, 12 for an animated move to an empty station, 15 otherwise; the
        // move lasts one second.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(center, (manual) ? 10 : (isAnimate) ? (noCars) ? 12 : 15 : 15), 1000,
                new GoogleMap.CancelableCallback() {
                    // A cancelled move, for example from stopAnimation in onPause or onStop, still
                    // shows the bubble, but only onFinish refetches stations for the moves without
                    // a bubble.
                    @Override
                    public void onCancel() {

                        if (!manual
                                && isAnimate)
                            showCarBubble(noCars, target);
                    }

                    @Override
                    public void onFinish() {

                        if (!manual
                                && isAnimate)
                            showCarBubble(noCars, target);
                        else {
                            refreshMap = true;
                            fetchBuzzStations();
                        }
                    }
                });
    }

    /**
     * Adds or updates station markers for the given list, only in status 0 or 7. Each icon is
     * scaled with the current zoom, and the selected station gets the search icon.
     */
    public void addStationMarkers(List listOfStations) {

        if (rentalStatus != 0
                && rentalStatus != 7)
            return;

        logDebug("addStationsMarkers");

        if (map == null
                || listOfStations == null) return;

        for (int i = 0; i < listOfStations.size(); i++) {

            // A station with unparsable coordinates or no loaded bitmap throws inside this try and
            // is skipped; the remaining stations are still drawn.
            try {
                BuzzStations station = (BuzzStations) listOfStations.get(i);
                boolean isUnavailable = station.getCars() == null
                        || station.getCars().isEmpty();
                LatLng loc = new LatLng(Double.parseDouble(station.getLatitude()),
                        Double.parseDouble(station.getLongitude()));
                // icon size grows with the square of the zoom level
                int iconHeight = zoomLevel * zoomLevel *
                        AppUtil.getScreenHeight(this) / 2000,
                        iconWidth = zoomLevel * zoomLevel * 76 / 88 *
                                AppUtil.getScreenWidth(this) / 1000;
                Bitmap icon = (Bitmap) stationIcons.get(!isUnavailable ?
                        station.getIcon()
                        : station.getIconGray());
                Marker marker;

                if (selectedStation != null
                        && selectedStation.getCode() == station.getCode()) {
                    icon = BitmapUtils.drawableToBitmap(ResourcesCompat.getDrawable(getResources(),
                            isUnavailable ?
                                    R.drawable.ic_share_station_search_empty
                                    : R.drawable.ic_share_station_search,
                            getTheme()), 1f);
                }
                // Example: zoom 15 on a 1080 by 2340 screen gives height 225 * 2340 / 2000 = 263
                // and width 225 * 76 / 88 = 194, then 194 * 1080 / 1000 = 209, each step in
                // integer arithmetic.
                BitmapDescriptor descriptor =
                        BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(icon,
                                iconWidth, iconHeight,
                                false));

                // Stations with cars are drawn above empty ones, and the title text starts with
                // the availability.
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(loc)
                        .icon(descriptor)
                        .zIndex(isUnavailable ? 0f : 1f)
                        .anchor(0.5f, 0.8f)
                        .title((isUnavailable ?
                                "unavailable station, "
                                : "available station, ") + station.getLocalizedAddress());

                // A new code gets a marker only in private-label mode or for a station that is not
                // private-label, so private-label stations stay off the normal map; a known code
                // reuses its marker with new position, icon, tag and z-order.
                if (!stationMarkers.containsKey(station.getCode())) {
                    if (showOnlyPrivateLabels || !station.isPrivateLabel()) {
                        marker = map.addMarker(markerOptions);
                        marker.setTag(station.getCode());
                        stationMarkers.put(station.getCode(), marker);
                    }
                } else if (stationMarkers.get(station.getCode()) != null) {

                    marker = (Marker) stationMarkers.get(station.getCode());
                    if (marker != null) {
                        marker.setPosition(loc);
                        marker.setIcon(descriptor);
                        marker.setTag(station.getCode());
                        marker.setZIndex(isUnavailable ? 0f : 1.0f);
                    }

                    stationMarkers.put(station.getCode(), marker);
                }

                // Only the first station of each call extends the shared boundsBuilder.
                if (i == 0) boundsBuilder.include(markerOptions.getPosition());
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        map.setOnMarkerClickListener(this);

        if (userLatLng != null)
            boundsBuilder.include(userLatLng).build();
    }

    /**
     * Unregistered users get a toast with the screen name; registered users get the support error
     * dialog.
     */
    public void navigateToScreen(String screenName) {

        if (!registered)
            showToast(screenName);
        else
            showSupportErrorDialog(screenName, null, null);
    }

    /**
     * Replaces the single user marker with one at userLatLng, using the orange-tinted location
     * icon. Returns null without a location, and returns the options even with no map so updateMap
     * can still include the position.
     */
    public MarkerOptions addUserMarker() {

        if (userLatLng == null) return null;

        if (userMarker != null) userMarker.remove();

        BitmapDescriptor descriptor =
                BitmapDescriptorFactory.fromBitmap(BitmapUtils.tint(this,
                        BitmapUtils.getBitmap(this,
                                R.drawable.ic_user_location),
                        R.color.app_orange));
        MarkerOptions markerOptions = new MarkerOptions()
                .position(userLatLng)
                .anchor(0.5f, 0.8f)
                .icon(descriptor)
                .title(getString(R.string.user_marker));

        if (map != null) {
            userMarker = map.addMarker(markerOptions);
            userMarker.setTag(USER_MARKER_ID);
        }

        return markerOptions;
    }

    /**
     * Marks the user as on the waiting list, clears the declined flag and drops the stored
     * timestamp in one asynchronous apply.
     */
    public void saveWaitingListFlags(String key) {

        getSharedPreferences("shared prefs", MODE_PRIVATE)
                .edit()
                .putBoolean("user in waiting list", true)
                .putBoolean("user declined waiting list", false)
                .remove("waiting list timestamp")
                .apply();

    }

    /**
     * Yes finishes the activity and No only closes the dialog; each dismisses only while the
     * activity is not finishing and the dialog is showing.
     */
    public void showExitDialog() {

        new PopupDialog(this,
                getString(R.string.exit_dialog_title),
                getString(R.string.exit_dialog_message),
                getString(R.string.yes),
                getString(R.string.no), new PopupDialog.Listener() {
            @Override
            public void onPositive(PopupDialog dialog) {

                if (!isFinishing() && dialog.isShowing()) dialog.dismiss();

                finish();
            }

            @Override
            public void onNegative(PopupDialog dialog) {

                if (!isFinishing() && dialog.isShowing()) dialog.dismiss();
            }
        }).show();

    }

    public void onDirectionsError(String error) {
        logDebug("onDirectionsError " + error);
    }

    /**
     * Returns false when Play Services are unavailable. A problem the user can fix shows the Play
     * Services error dialog with request code 9000; any other problem finishes the activity.
     */
    public boolean checkPlayServices() {

        boolean result = true;
        //check if we have latest play services
        GoogleApiAvailability utils = GoogleApiAvailability.getInstance();
        int status = utils.isGooglePlayServicesAvailable(this);

        if (status != ConnectionResult.SUCCESS) {
            if (utils.isUserResolvableError(status))
                utils.showErrorDialogFragment(this, status, 9000);
            else {
                finish();
            }
            result = false;
        }

        return result;
    }

    /**
     * Draws only the first route's overview polyline and keeps it in directionsPolyline, which
     * driving removes.
     */
    public void showDirectionsRoute(DirectionsResponse directionsResponse) {

        logDebug("onDirectionsSuccess");

        Route route = (Route) directionsResponse.getRoutes().get(0);
        ArrayList decodedPath = MapUtil.decodePolyline(route.getOverviewPolyline().getPoints());

        if (decodedPath != null && decodedPath.size() > 0)
            directionsPolyline = MapUtil.drawRoute(this, map, decodedPath);
    }

    @Override
    public void showStation(BuzzStations station) {
        updateStation(station, false);
    }

    /**
     * Leaves private-label mode: clears the map, the marker cache and the label stations, then
     * redraws every station through the icon loader, adds the user marker and rebuilds the drawer.
     */
    public void clearPrivateLabelsStations() {

        map.clear();
        logDebug("mMap clearPrivateLabelsStations");
        stationMarkers.clear();
        privateLabelStations = null;

        showOnlyPrivateLabels = false;
        initStationMarkers();
        addUserMarker();

        setupNavigationFragment();
    }

    /**
     * Ends a pending load with the support error dialog.
     */
    public void retryWithMessage(String error) {

        dismissLoadingDialog();
        showSupportErrorDialog(error, null, null);
    }

    /**
     * Wraps the error code in a one-element list and passes it to the presenter with the user's
     * auth token.
     */
    @Override
    public void showError(String errorCode) {

        List errors = new ArrayList();

        errors.add(errorCode);

        ((MainPresenter) presenter).fetchStationsWithKey(this, user.getAuthToken(), errors);
    }

    /**
     * Zooms to level 20 on the booked car's coordinates; a missing car or unparsable coordinates
     * are swallowed and leave the camera in place.
     */
    public void moveToCarLocation() {

        try {
            Cars car = DriverSetting.getOrCreateInstance().getCar();
            LatLng destination = new LatLng(Double.parseDouble(car.getCarLocationLatitude()),
                    Double.parseDouble(car.getCarLocationLongitude()));

            map.animateCamera(CameraUpdateFactory.newLatLngZoom(destination, 20));

        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Shows the reservation list for the stations named in reservationCodes, a map of station code
     * to distance. filterStationsById returns the same objects held in this.stations, so the
     * setDistance calls below change the main list too.
     */
    public void showReservationDialog(final Map reservationCodes, final String reservationDate, String result) {

        dismissLoadingDialog();
        reservationId = result;

        List reservationCodesList = new ArrayList<>(reservationCodes.keySet());

        final List filteredList = filterStationsById(stations, reservationCodesList);

        for (Object s : filteredList) {
            BuzzStations station = (BuzzStations) s;

            if (reservationCodesList.contains(station.getCode())) {
                station.setDistance(((Integer) reservationCodes.get(station.getCode())).intValue());
            }
        }

        final ReserveTlvCarsListFragment list =
                new ReserveTlvCarsListFragment(false, true, new ReserveTlvCarsListFragment.ModeListener() {
                    @Override
                    public void onModeChanged(boolean isListMode) {}

                    @Override
                    public void onMapTouch(boolean listMode) {}
                });

        list.setListener(new PriceListFragment.ResultCallback() {
            @Override
            public void onResult(Bundle data, int resultCode) {

                // RESULT_OK just removes the list. Any other result stores the reservation date
                // with its .000Z ending turned into Z, and treats the returned station code like a
                // marker tap.
                if (resultCode == RESULT_OK) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .remove(list)
                            .commitNowAllowingStateLoss();
                } else {
                    user.setNextReservationDate(reservationDate.
                            replace(".000Z", "Z"));

                    String resultStationCode = data
                            .getString(ReserveTlvActivity.parkingStationCodeBundleKey);
                    List stations = filterStationsById(filteredList,
                            Collections.singletonList(Integer.parseInt(resultStationCode)));

                    if (!stations.isEmpty())
                        handleStationMarker((BuzzStations) stations.get(0));
                }
            }
        });

        list.setStations(filteredList);
        list.userVisible = true;
        // commitNowAllowingStateLoss runs the transaction before the method returns, so the list
        // is in place at once.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, list)
                .commitNowAllowingStateLoss();
    }

    /**
     * Requests stations around userLatLng only when online and refreshMap is true; offline it
     * calls onGetBuzzStationsError, which only logs.
     */
    public void fetchBuzzStations() {

        logDebug("BuzzStations->getBuzzStations. refreshMap = " + refreshMap);

        if (!isNetworkConnected)
            onGetBuzzStationsError(
                    getResources().getString(R.string.failed_to_connect_car_rent));
        else if (refreshMap)
            ((MainPresenter) presenter).requestBuzzStations(userLatLng);
    }

    public void onGetBuzzStationsError(String error) {
        logDebug("onGetBuzzStationsError");
    }

    /**
     * Like onNetworkChanged: refreshes the banner and, once GPS is on, requests stations if none
     * have loaded.
     */
    @Override
    public void onGpsChanged(boolean isEnabled) {
        super.onGpsChanged(isEnabled);
        updateGpsNetworkStatus();

        if (isEnabled
                && stations == null)
            fetchBuzzStations();
    }

    /**
     * Builds the two-part car title for the car marker, or null when there is no car or its
     * manufacturer description is blank. In a right-to-left locale the car id comes first and the
     * model second, wrapped in two Unicode control characters; otherwise the model comes first and
     * the id second, each part with its own font.
     */
    public SpannableStringBuilder buildCarTitleText() {
        DriverSetting result = DriverSetting.getOrCreateInstance();
        Cars car = result.getCar();
        boolean isHebrew = !LocaleUtil.isLtrLanguageWithDefault(this, LocaleUtil.getCurrentLanguage());

        if (car != null
                && TextHelper.isNotBlank(car.getManufacturerDescription())) {
            String spannable = isHebrew ? car.getFormattedCarId(true)
                    : car.getLocalizedModelDescription();

            return TextHelper.styleTwoParts(this,
                    spannable + " ",
                    isHebrew ? "\u2066"
                            + car.getLocalizedModelDescription()
                            + "\u2069" : car.getFormattedCarId(true),
                    isHebrew ? R.font.fb_alfi_bold : R.font.fb_alfi_regular,
                    isHebrew ? R.font.fb_alfi_medium : R.font.fb_alfi_bold,
                    false);
        }

        return null;
    }

    /**
     * Receives each station list. It stores the list and cancels any pending refresh even when
     * nothing is drawn; drawing, dialogs and the next refresh happen only while refreshMap is true
     * and the activity is active.
     */
    public void onGetBuzzStationsSuccess(final List buzzStations) {

        logDebug("onGetBuzzStationsSuccess, refreshMap:" + refreshMap + " isForeground:" + active + "rentalStatus:" + rentalStatus);
        this.stations = buzzStations;

        handler.removeCallbacks(refreshRunnable);

        if (!refreshMap
                || !active)
            return;

        // Recomputed on every load so label stations follow the new list;
        // getPrivateLabelsFromIntent also rebuilds the drawer when labels exist.
        privateLabelStations = filterStationsByLabels(getPrivateLabelsFromIntent());

        addStationMarkers(!showOnlyPrivateLabels ? getVisibleStations() : privateLabelStations);
        addUserMarker();

        // On the first load outside pre-driving and driving, status 0 without a driver dialog
        // shown runs the start dialogs and shows the controls; no refresh is scheduled in this
        // branch.
        if (isFirstLocation
                && rentalStatus != 2
                && rentalStatus != 3) {
            logDebug("getRentalStatus + onGetBuzzStationsSuccess: " + rentalStatus);

            if (rentalStatus == 0
                    && !driverDialogShown) {
                isFirstLocation = false;
                showDialogsOnStart();
                setNavigationVisibility(View.VISIBLE);
            }
        }
        else if (MyApp.appSettings.getConfig() != null
        && TextHelper.isNotBlank(MyApp.appSettings.getConfig().getSetting("mapRefreshPeriod"))) {

            // The refresh period setting is in seconds: a value of 30 schedules refreshRunnable
            // 30,000 ms later.
            String period = MyApp.appSettings.getConfig().getSetting("mapRefreshPeriod");

            if (TextHelper.isNotBlank(period))
                handler.postDelayed(refreshRunnable, Long.parseLong(period) * 1000);
        }

        // The referral screen opens once per activity, for a registered user launched from a deep
        // link, when the refer_a_friend setting is 1.
        if (registered
                && getIntent().getBooleanExtra("intent key is deep link", false)
                && !deepLinkHandled
                && MyApp.appSettings.getConfig() != null
                && MyApp.appSettings.getConfig().getSetting("refer_a_friend")
                .equals("1")) {
            deepLinkHandled = true;
            startScreen(getIntent(), (ReferFriendActivity.class));
        }
    }

    /**
     * Slides the future-orders panel into view and back. Outside pre-driving and driving, with the
     * TLV_upcomingOrder setting present, the panel shows only when upcomingOrderChecked is set or
     * a next reservation date exists; otherwise it is hidden and marked as animated so no slide
     * runs.
     */
    public void animateFutureOrdersPanel() {

        View panel = findViewById(R.id.notify_my_future_orders).
                findViewById(R.id.sliding_panel);

        if (rentalStatus != 2
        && rentalStatus != 3
        && MyApp.appSettings.getConfig() != null) {
            if (TextHelper.isNotBlank(MyApp.appSettings.getConfig().getSetting("TLV_upcomingOrder"))) {

                String nextDate = user.getNextReservationDate();

                if (upcomingOrderChecked || (nextDate != null && !nextDate.isEmpty()))
                    panel.setVisibility(View.VISIBLE);
                else {
                    panel.setVisibility(View.INVISIBLE);
                    panelAnimated = true;
                }

            }
        }

        if (panelAnimated) return;

        // Marked before animating so later calls skip the slide while the flag stays true.
        panelAnimated = true;

        // The starting offset is kept so the panel slides back to it 3 seconds after reaching 0.
        float translationX = panel.getTranslationX();

        panel.animate()
                .translationX(0)
                .setDuration(500)
                .setInterpolator(new LinearInterpolator())
                .withEndAction(() -> {

                    slideViewDelayed(panel, translationX);
                })
                .start();
    }

    /**
     * Finds the station to report near a point; showStationDetails passes the clicked station's
     * own coordinates. The last list entry seeds the fallback, a closer empty station replaces it,
     * and the nearest station with cars is tracked apart. A station at distance 0, the point
     * itself, is skipped in the loop.
     */
    public BuzzStations findClosestStation(LatLng userLatLng, List stationsList, double radius) {

        if (userLatLng == null
                || stationsList == null
                || stationsList.size() == 0)
            return null;

        BuzzStations closest = (BuzzStations) stationsList.get(stationsList.size() - 1);
        BuzzStations closestAvailable = null;

        for (Object ss : stationsList) {
            BuzzStations s = ((BuzzStations) ss);
            boolean available = s.getCars() != null
                    && s.getCars().size() > 0;
            LatLng stationLatLng = new LatLng(Double.parseDouble(s.getLatitude()),
                    Double.parseDouble(s.getLongitude()));
            LatLng currentLatLng = new LatLng(Double.parseDouble(closest.getLatitude()),
                    Double.parseDouble(closest.getLongitude())),
                    mostRecentLatLng;
            float distanceToStation = MapUtil.distanceBetween(userLatLng, stationLatLng),
                    distanceToCurrentStation = MapUtil.distanceBetween(userLatLng, currentLatLng), distanceToClosestAvailable;

            if (closestAvailable != null) {
                mostRecentLatLng = new LatLng(Double.parseDouble(closestAvailable.getLatitude()),
                        Double.parseDouble(closestAvailable.getLongitude()));
                distanceToClosestAvailable = MapUtil.distanceBetween(userLatLng, mostRecentLatLng);
            } else
                distanceToClosestAvailable = Float.MAX_VALUE;

            if (distanceToStation == 0) continue;

            if (!available
                    && distanceToStation < distanceToCurrentStation)
                closest = s;

            if (available
                    && (closestAvailable == null
                    || distanceToStation < distanceToClosestAvailable))
                closestAvailable = s;

        }

        float distanceToCurrentStation = MapUtil.distanceBetween(userLatLng, new LatLng(Double.parseDouble(closest.getLatitude()),
                Double.parseDouble(closest.getLongitude())));
        float distanceToClosestAvailable = closestAvailable == null ?
                Float.MAX_VALUE
                : MapUtil.distanceBetween(userLatLng, new LatLng(Double.parseDouble(closestAvailable.getLatitude()),
                Double.parseDouble(closestAvailable.getLongitude())));

        // A station with cars within radius wins; otherwise the fallback if within radius, else
        // null. Example with radius 500: cars at 800 and an empty station at 300 return the empty
        // one; cars at 400 return that one.
        if (closestAvailable != null
                && distanceToClosestAvailable < radius)
            return closestAvailable;

        return distanceToCurrentStation < radius ?
                closest : null;
    }

    /**
     * Dismisses the loading dialog and opens the station details with no return timestamp.
     */
    public void showStationWithReset(BuzzStations station, String result) {

        dismissLoadingDialog();
        showStationDetails(station, null);
    }

    /**
     * Enters post-rent (status 7): records a flag in the top message preferences with a
     * synchronous commit, re-enables refreshing, suppresses the voucher dialog and re-arms
     * isFirstLocation, then clears the map and its marker cache.
     */
    @Override
    public void postRent() {

        logDebug("quariNia");

        if (map == null) return;

        SharedPreferences prefs = getSharedPreferences("top message", MODE_PRIVATE);

        prefs.edit().putBoolean("take key", true).commit();

        rentalStatus = 7;
        refreshMap = true;
        voucherDialogShown = true;
        isFirstLocation = true;
        setNavigationVisibility(View.VISIBLE);
        map.clear();
        logDebug("mMap clear");

        stationMarkers = new HashMap<>();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Clearing stations makes fetchLastLocation request a fresh list, and feeding the
            // fused last location to onLocationChanged with isFirstLocation true fetches stations
            // and rental status and flies to the user.
            stations = null;

            fetchLastLocation();
            addUserMarker();

            if (googleApiClient != null)
                LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {

                                onLocationChanged(location);
                            }
                        });
        }
    }

    @Override
    public void closeDrawer() {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
    }

    /**
     * Same choice as findClosestStation, but on each station's stored distance and without
     * skipping zero distance. Example with radius 1000: stored distances 700 empty and 1200 with
     * cars give the empty station; 900 with cars gives that one; nothing under 1000 gives null.
     */
    public BuzzStations findStationWithinRadius(List visibleStations, final double radius) {

        if (visibleStations == null || visibleStations.isEmpty()) return null;

        BuzzStations closest = (BuzzStations) visibleStations.get(visibleStations.size() - 1),
                closestAvailable = null;

        for (Object vs : visibleStations) {

            BuzzStations station = (BuzzStations) vs;
            boolean available = station.getCars() != null
                    && station.getCars().size() > 0;

            if (!available
                    && station.getDistance() < closest.getDistance())
                closest = station;

            if (available
                    && (closestAvailable == null
                    || station.getDistance() < closestAvailable.getDistance()))
                closestAvailable = station;
        }

        if (closestAvailable != null
                && closestAvailable.getDistance() < radius)
            return closestAvailable;

        return (closest != null
                && closest.getDistance() < radius) ?
                closest : null;
    }

    public void showStationFromMarker(BuzzStations clickedStation, String error) {

        dismissLoadingDialog();
        showStationDetails(clickedStation, error);
    }

    /**
     * Returns copies of the stations nearest a geocoded point, each with its distance set, in
     * ascending order, stopping at the first station of the fifth distinct city. Example: cities
     * A, A, B, C, D, E, F in distance order give the first six stations.
     */
    public List nearestStations(Geometry.Location userLocation) {
        List nearestStations = new ArrayList<>();
        TreeMap ascendingDistances = new TreeMap<>();

        try {

            for (Object s : stations) {
                BuzzStations station = ((BuzzStations) s);
                LatLng stationLatLng = new LatLng(Double.parseDouble(station.getLatitude()),
                        Double.parseDouble(station.getLongitude()));
                double distanceToStation = MapUtil.distanceBetween(new LatLng(userLocation.getLat(),
                        userLocation.getLng()),
                        stationLatLng);

                // The TreeMap keys by distance, so iteration is ascending, and two stations at
                // exactly the same distance keep only the later one.
                ascendingDistances.put(distanceToStation, station);
            }
        } catch (Exception e) {
            // A parse error stops the scan but keeps stations already keyed; a null station list
            // also lands here and yields an empty result.
            e.getStackTrace();
        }

        if (ascendingDistances.size() > 0) {
            int count = 0;
            List cityNames = new ArrayList();

            double distance;

            for (Object d : ascendingDistances.keySet()) {

                distance = (Double) d;

                Object clone = ((BuzzStations) ascendingDistances.get(distance)).clone();

                // Entries whose clone is not a BuzzStations are skipped and do not count toward
                // the city limit.
                if (clone instanceof BuzzStations) {
                    BuzzStations station = (BuzzStations) clone;

                    station.setDistance(distance);
                    nearestStations.add(station);

                    if (!cityNames.contains(station.getLocalizedCityName())) {
                        count++;
                        cityNames.add(station.getLocalizedCityName());
                    }

                    if (count == 5)
                        return nearestStations;
                }
            }
        }

        return nearestStations;
    }

    public void onLocationError(String result) {
        logDebug("onLocationError " + result);
    }

    /**
     * The result holds copies of the stations, so setting cars to null here leaves the car lists
     * of the stations in this.stations intact. A null or empty input shows a toast and
     * returns an empty list.
     */
    public List cloneStations(List clickStation) {

        List result = new ArrayList<>();

        if (clickStation == null
                || clickStation.isEmpty())
            showToast(getString(R.string.error_no_stations));
        else {
            for (Object cs : clickStation) {
                result.add((BuzzStations) ((BuzzStations) cs).clone());
                ((BuzzStations) result.get(result.size() - 1))
                        .setCars(null);
            }
        }

        return result;
    }

    /**
     * Fills the search list from a geocoding reply: only when the first result has an address
     * component matching the query are stations near its location listed. The empty message gets
     * that component's long name, or null when there is none.
     */
    public void showAddressSearchResults(LocationResponse geocodeResponse, String query) {

        List results = geocodeResponse.getResults();
        List searchResults = new ArrayList();
        String address = null;
        LocationResponse.AddressComponent addressComponent =
                (results == null ||
                        results.size() <= 0) ? null
                        : ((LocationResponse.Result) results.get(0)).findAddressComponent(query);

        if (results != null
                && results.size() > 0
                && addressComponent != null)
            searchResults = nearestStations(((LocationResponse.Result) results.get(0)).getGeometry().getLocation());

        SearchPlaceFragment searchPlaceFragment =
                (SearchPlaceFragment) getSupportFragmentManager().findFragmentByTag("searchPlaceFragment");

        if (searchPlaceFragment != null) {
            searchPlaceFragment.setStations(searchResults, false);
            searchPlaceFragment.refreshList(true,
                    false);

            if (results != null) {
                if (results.size() > 0
                        && addressComponent != null)
                    address = addressComponent.getLongName();
                // Skipped when the reply holds no results list at all.
                searchPlaceFragment.showEmptyMessage(address, query);
            }
        }
    }

    @Override
    public void onLocationUpdateError(String error) {
        logDebug("onLocationUpdateError");
    }

    /**
     * Renders carMarkerView to a bitmap: fills in the title, bubble visibility and car image,
     * measures the view at its natural size, lays it out at that size and draws it into a new
     * ARGB_8888 bitmap.
     */
    public Bitmap createCarMarkerBitmap(int drawable,
                                        SpannableStringBuilder carTitle,
                                        boolean alert) {

        ((TextView) carMarkerView.findViewById(R.id.car_marker_name)).setText(carTitle);
        carMarkerView
                .findViewById(R.id.car_marker_bubble)
                .setVisibility(alert ? View.VISIBLE : View.INVISIBLE);
        ((ImageView) carMarkerView.findViewById(R.id.car_marker_car))
                .setImageResource(drawable);

        carMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        carMarkerView.layout(0, 0, carMarkerView.getMeasuredWidth(), carMarkerView.getMeasuredHeight());
        carMarkerView.buildDrawingCache();

        Bitmap bitmap = Bitmap.createBitmap(carMarkerView.getMeasuredWidth(),
                carMarkerView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);

        Drawable drawableBackground = carMarkerView.getBackground();

        if (drawableBackground != null)
            drawableBackground.draw(canvas);

        carMarkerView.draw(canvas);

        return bitmap;
    }

    /**
     * An unregistered user falls back to status 0; a registered one re-applies the current status.
     */
    public void showRentalStatusError(String error) {

        logDebug("onRentalStatusError " + error);
        setRentalStatus(!registered ? 0 : rentalStatus);
    }

    /**
     * Removes the station bubble, flashes the user marker's info window and zooms to 17 on the
     * user; NoClassDefFoundError is caught along with exceptions.
     */
    @Override
    public void focusCurrentUserLocation() {

        try {
            logDebug("focusCurrentUserLocation");

            if (bubbleMarker != null) bubbleMarker.remove();
            if (userMarker != null) showMarkerBubbleTemporarily(userMarker);

            if (map != null
                    && userLatLng != null)
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, 17));
        } catch (Exception | NoClassDefFoundError e) {
            e.getStackTrace();
        }
    }

    /**
     * Maps each label to its nearest station of the same type, by distance from userLatLng, and
     * returns the labels in ascending distance order in a LinkedHashMap, which keeps that order.
     * Labels without a matching station are left out. Example: A nearest at 1200 and B at 300 give
     * B then A.
     */
    public Map sortLabelsByDistance(List privateLabels) {

        List privateLabelStations = filterStationsByLabels(privateLabels);
        Map labelsDistances = new HashMap();
        float distance;

        for (Object l : privateLabels) {
            PrivateLabel label = ((PrivateLabel) l);

            for (Object ps : privateLabelStations) {
                BuzzStations station = (BuzzStations) ps;

                if (label.getType() != station.getParkingStationType().intValue())
                    continue;

                distance = MapUtil.distanceBetween(userLatLng, new LatLng(Double.parseDouble(station.getLatitude()),
                        Double.parseDouble(station.getLongitude())));

                if (labelsDistances.get(label) == null
                        || ((Float) labelsDistances.get(label) > distance))
                    labelsDistances.put(label, distance);
            }
        }

        List entryList = new ArrayList<>(labelsDistances.entrySet());

        entryList.sort(Map.Entry.comparingByValue());

        Map result = new LinkedHashMap<>();

        for (Object e : entryList) {

            Map.Entry entry = (Map.Entry) e;

            result.put(entry.getKey(), entry.getValue());
        }

        return result;
    }

    /**
     * Persists DriverSetting before applying the status.
     */
    public void onRentalStatusSuccess(int rentalStatus) {

        logDebug("onRentalStatusSuccess. current:" + this.rentalStatus + " now:" + rentalStatus);
        DriverSetting.getOrCreateInstance().save(this);
        setRentalStatus(rentalStatus);
    }

    /**
     * The first element's class decides how labels are read: PrivateLabel matches on its type,
     * BuzzStations on its parking station type. A station matching several labels is added once
     * through the HashSet, and the result order does not follow this.stations. A list mixing both
     * classes throws ClassCastException and returns empty.
     */
    public List filterStationsByLabels(List labels) {

        if (stations == null
                || stations.isEmpty()
                || labels == null
                || labels.isEmpty()) return new ArrayList();

        try {

            Set stationsSet = new HashSet(stations.size());

            for (Object s : stations) {
                BuzzStations station = (BuzzStations) s;

                if (labels.get(0) instanceof PrivateLabel)
                    for (Object l : labels) {

                        if (station.getParkingStationType() ==
                                ((PrivateLabel) l).getType())
                            stationsSet.add(s);
                    }
                else if (labels.get(0) instanceof BuzzStations)
                    for (Object ls : labels) {
                        BuzzStations label = (BuzzStations) ls;

                        if (Objects.equals(station.getParkingStationType(),
                                label.getParkingStationType()))
                            stationsSet.add(s);
                    }
            }

            return new ArrayList(stationsSet);
        } catch (ClassCastException cce) {
            cce.getStackTrace();
            return new ArrayList();
        }
    }

    /**
     * Sends the query to the presenter with the configured geocoding key and a fixed region
     * suffix; nothing happens without configuration.
     */
    public void geocodeAddress(String query) {

        if (MyApp.appSettings.getConfig() != null)
            ((MainPresenter) presenter)
                    .requestRentalUpdate(MyApp.appSettings.getConfig().getSetting("google_maps_geocode_key"),
                            query,
                            " עיר Israel");
    }

    /**
     * Handles the car button and search close: in pre-driving or driving it centres on the car.
     * Otherwise a null station or a button click selects the nearest station within the configured
     * waiting-list radius from the active set, while a clicked station is used as is.
     */
    @Override
    public void updateStation(BuzzStations clickedStation, boolean isButtonClick) {

        if (map == null || stations == null) return;

        logDebug("onClick: clicked navigateToCar icon");

        if (rentalStatus == 2
                || rentalStatus == 3) {
            moveToCarLocation();

            return;
        }

        if (MyApp.appSettings.getConfig() != null) {
            final double radius = Double.parseDouble(MyApp.appSettings.getConfig().getSetting("waitingListRadius"));
            BuzzStations closestAvailableStation;

            if (clickedStation == null
                    || isButtonClick)
                closestAvailableStation = findStationWithinRadius(showOnlyPrivateLabels ?
                        privateLabelStations
                        : getVisibleStations(), radius);
            else
                closestAvailableStation = clickedStation;

            // noCars is true both when no station was found and for an empty one; moveToStation
            // tells them apart by the null.
            moveToClosestStation(closestAvailableStation,
                    closestAvailableStation == null
                            || closestAvailableStation.getCars() == null
                            || closestAvailableStation.getCars().size() == 0);
        }
    }

    /**
     * Fresh list of the stations that are not private-label, in list order; empty when none are
     * loaded.
     */
    public List getVisibleStations() {

        List visibleStations = new ArrayList<>();

        if (stations == null
                || stations.isEmpty())
            return visibleStations;

        for (Object s : stations) {
            BuzzStations station = (BuzzStations) s;

            if (!station.isPrivateLabel())
                visibleStations.add(station);
        }

        return visibleStations;
    }

    /**
     * Needs a location permission. LocationProvider's fix sets userLatLng and, when no stations
     * are loaded yet, requests them directly from the presenter; a null fix or an error falls back
     * to the fused provider's last location, which only sets userLatLng.
     */
    public void fetchLastLocation() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

        if (googleApiClient == null)
            initGoogleApiClient();

        LocationProvider provider = LocationProvider.getInstance();

        provider.getCurrentLocation(this, new LocationProvider.LocationCallback() {
            @Override
            public void onError(String error) {

                LocationServices
                        .getFusedLocationProviderClient(MainActivity.this)
                        .getLastLocation()
                        .addOnCompleteListener(new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(@NonNull Task<Location> task) {

                                if (task.getResult() != null)
                                    userLatLng = new LatLng(task.getResult().getLatitude(),
                                            task.getResult().getLongitude());
                            }
                        });
            }

            @Override
            public void onLocation(Location location) {

                if (location != null) {

                    userLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                    if (stations == null)
                        ((MainPresenter) presenter).requestBuzzStations(userLatLng);
                }
                else
                    onError(null);
            }
        });
    }

    /**
     * Lock state (8) needs a known user location. The dropoff falls back to the car location, and
     * the camera fits the user and the dropoff, with 100 dp
     * padding.
     */
    @Override
    public void lockCar() {

        if (map == null || userLatLng == null) return;

        rentalStatus = 8;
        logDebug("getRentalStatus + lockCar: " + rentalStatus);

        isFirstLocation = false;
        // refreshMap false keeps fetchBuzzStations and refreshRunnable from loading stations
        // during the lock phase.
        refreshMap = false;

        setNavigationVisibility(View.INVISIBLE);
        map.clear();
        logDebug("mMap clear");

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            fetchLastLocation();
            addUserMarker();
        }
        DriverSetting.getOrCreateInstance().setLastKnownLocation(userLatLng);

        if (DriverSetting.getOrCreateInstance().dropoffLocation == null)
            DriverSetting.getOrCreateInstance().dropoffLocation = DriverSetting.getOrCreateInstance().getCarLocation();

        // The car marker is drawn at the dropoff position, not at the live car location.
        addCarMarker(DriverSetting.getOrCreateInstance().dropoffLocation, false);
        LatLngBounds.Builder lockBounds = new LatLngBounds.Builder();
        lockBounds.include(userLatLng);
        lockBounds.include(DriverSetting.getOrCreateInstance().dropoffLocation);

        CameraUpdate cu =
                CameraUpdateFactory.newLatLngBounds(lockBounds.build(),
                        ((int) ViewUtils.dpToPx(100, getResources())));

        map.animateCamera(cu);
    }

    /**
     * Enters driving (status 3): sets two flags in the top message preferences, hides the
     * reservation reminder, stops refreshes and removes the route and car marker before updateMap
     * clears the map and redraws the user and car markers.
     */
    @Override
    public void driving() {

        if (map == null || userLatLng == null) return;

        logDebug("getRentalStatus + Driving: " + rentalStatus);


        isFirstLocation = false;
        SharedPreferences prefs = getSharedPreferences("top message", MODE_PRIVATE);

        prefs.edit().putBoolean("car waiting at", true).apply();
        prefs.edit().putBoolean("booking time ends", true).apply();

        hideFutureReservationReminder();

        rentalStatus = 3;
        refreshMap = false;

        if (carMarker != null && carMarker.isVisible()) carMarker.remove();

        if (directionsPolyline != null
                && directionsPolyline.isVisible())
            directionsPolyline.remove();
        updateMap();
    }

    /**
     * Counts every call and blocks once more than 3 calls fall within 10 seconds of
     * lastRentalStatusTime, which onCreate sets. Example: the fourth call 5 seconds after creation
     * is blocked, and any call 12 seconds after creation passes. Seconds are whole, so 9.9 s
     * counts as 9.
     */
    public void fetchRentalStatus() {

        rentalStatusCallCount++;

        long now = System.currentTimeMillis();

        long diff = (now - lastRentalStatusTime) / 1000;

        if (diff < 10 && rentalStatusCallCount > 3) {
            logDebug("rental status blocked: " + now + ":" + lastRentalStatusTime + ":" + rentalStatusCallCount);
            return;
        }

        if (!isNetworkConnected)
            showRentalStatusError(getResources().getString(R.string.failed_to_connect_car_rent));
        else
            ((MainPresenter) presenter).requestRentalStatus();
    }

    /**
     * Derives mapCenter from the visible region: a fifteenth of its latitude span and its
     * longitude span divided by 4.7. Example: spans of 0.03 and 0.047 degrees give (0.002, 0.01).
     */
    public void updateLatLngBounds() {

        logDebug("setLatLngBounds");
        VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
        double longDiff = (visibleRegion.farRight.longitude - visibleRegion.farLeft.longitude) / 4.7d,
                latDiff = (visibleRegion.latLngBounds.northeast.latitude - visibleRegion.latLngBounds.southwest.latitude) / 15.0d,
                latitude = latDiff,
                longitude = longDiff;

        mapCenter = new LatLng(latitude, longitude);
        logDebug("moveToClosestStaions visibleRegion.farRight.longitude= " +
                visibleRegion.farRight.longitude +
                " visibleRegion.farLeft.longitude= " +
                visibleRegion.farLeft.longitude);
        logDebug("moveToClosestStaions visibleRegion.latLngBounds.northeast.latitude= " +
                visibleRegion.latLngBounds.northeast.latitude +
                " visibleRegion.latLngBounds.southwest.latitude= " +
                visibleRegion.latLngBounds.southwest.latitude);
    }

    /**
     * Keeps the stations whose code is in stationsCodes, in list order; the same objects are
     * returned, not copies.
     */
    public List filterStationsById(List stations, List stationsCodes) {

        List res = new ArrayList<>();

        if (stations != null
                && !stations.isEmpty())
            for (Object s : stations) {
                BuzzStations station = (BuzzStations) s;

                if (stationsCodes != null
                        && stationsCodes.contains(station.getCode()))
                    res.add(station);
            }

        return res;
    }

    /**
     * Logged-out users see both register and sign-in buttons; logged-in users see neither.
     */
    public void updateRegisterButtons(boolean isLoggedIn) {
        findViewById(R.id.ic_register)
                .setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
        findViewById(R.id.ic_sign_in)
                .setVisibility(!isLoggedIn ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds to res each station whose localized address contains, ignoring case, the query minus
     * that station's city name. Example: query Springfield Main for a station in Springfield
     * matches addresses containing Main. res is filled in place and returned.
     */
    public List filterStationsByQuery(List stations, List res, String query) {

        for (Object s : stations) {

            BuzzStations station = ((BuzzStations) s);

            String address = query.replace(station.getLocalizedCityName(),
                    "").trim();

            if (TextHelper.containsIgnoreCase(station.getLocalizedAddress(), address))
                res.add(station);
        }

        return res;
    }

    /**
     * Sign-in or sign-up results reload the user and stations. A reservation result shows or hides
     * the future-orders button from its extra and refetches the rental status. A chosen private
     * label is stored and shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        logDebug("register: " + requestCode + ":" + resultCode + ":" + registered);

        if (requestCode == PICK_RESPONSE) {
            initUser();
            fetchBuzzStations();
        } else if (requestCode == RESERVE_RESPONSE) {

            boolean showButton = data != null && data.getBooleanExtra(ReserveTlvActivity.hasReservationsBundleKey,
                    false);
            findViewById(R.id.notify_my_future_orders)
                    .setVisibility(!(showButton) ?
                            View.GONE
                            : View.VISIBLE);
            if (showButton) showFutureOrdersButton();
            fetchRentalStatus();
        } else if (requestCode == PRIVATE_LABELS && data != null) {

            selectedPrivateLabel = (PrivateLabel) data
                    .getSerializableExtra(PrivateLabelsActivity.PRIVATE_LABEL_EXTRA);

            showPrivateLabels(new ArrayList(Collections.singletonList(selectedPrivateLabel)));
        } else if (resultCode == RESULT_CANCELED && data != null)
            registered = !data.getBooleanExtra("ON_AUTHENTICATION_ERROR", false);

        // Only request codes other than the three above reach the cancel branch, where an
        // authentication-error extra marks the user unregistered; register buttons and the drawer
        // are refreshed after every result.
        updateRegisterButtons(registered);
        setupNavigationFragment();
    }

    /**
     * Back closes layers in order: the drawer's nested page, then the drawer, then the search
     * panel, then the cars screen; with none open it asks before exiting.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            List<Fragment> fragmentList = fragmentManager.getFragments();

            for (Fragment fragment : fragmentList) {

                if (fragment.getTag() != null
                        && fragment.getTag().equals(NavigationViewManagerFragment.TAG)) {
                    FragmentManager manager = fragment.getChildFragmentManager();

                    if (manager.getBackStackEntryCount() > 1) {
                        manager.popBackStack();

                        return;
                    }

                }
            }

            drawer.closeDrawer(GravityCompat.START);
        } else if (findViewById(R.id.fragment_container_search).getVisibility() == View.VISIBLE) {

            if (fragmentManager.findFragmentByTag("searchPlaceFragment") != null) {
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_top,
                                R.anim.slide_top_back)
                        .remove(fragmentManager.findFragmentByTag("searchPlaceFragment")).commitAllowingStateLoss();
            }
            findViewById(R.id.fragment_container_search).setVisibility(View.GONE);
            ((AppCompatEditText) findViewById(R.id.input_search)).setText("");
            ((AppCompatEditText) findViewById(R.id.input_search)).setCursorVisible(false);

            AnimationUtil.fadeIn(findViewById(R.id.imgb_menue), this);
        } else if (carsScreenShown) {
            showCarsScreen(findViewById(R.id.ic_navigate_to_car));
            // showCarsScreen dismisses while carsScreenShown is true, and the flag is flipped
            // afterwards.
            carsScreenShown = !carsScreenShown;
        } else
            showExitDialog();

    }

    /**
     * Creates the presenter before anything that calls it, restores private-label mode, builds the
     * location client and the MapView, and inflates the car marker view that createCarMarkerBitmap
     * reuses.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        presenter = new MainPresenter(this);

        if (savedInstanceState != null) {
            showOnlyPrivateLabels = savedInstanceState.getBoolean("showOnlyPrivateLabelsStations");
            privateLabelStations = (List) savedInstanceState.getSerializable("intent ket private labels");
        }

        initGoogleApiClient();

        initMapView(savedInstanceState);

        if (getIntent().getBooleanExtra("isFromSignUp", false))
            fetchBuzzStations();

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        carMarkerView = inflater.inflate(R.layout.car_marker, null);
        // Starts the rental status throttle window at creation.
        lastRentalStatusTime = System.currentTimeMillis();

        showNotificationPermissionDialog();
    }

    /**
     * Cancels the upcoming-order poll and resets the static private-label flag so the next
     * instance starts in normal mode.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(upcomingOrderRunnable);
        map = null;
        privateLabelStations = null;
        showOnlyPrivateLabels = false;
    }

    /**
     * Fused location updates: keeps userLatLng and the pickup location current, and during driving
     * (3) the last known location. While isFirstLocation is true, each fix fetches stations and
     * rental status and flies to the user over 1.5 seconds with map features disabled.
     */
    @Override
    public void onLocationChanged(Location location) {

        logDebug("PlayServices onLocationChanged= " + location + ".\nisFirstTimeOfUserLocation: " + isFirstLocation);

        if (location != null) {
            userLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        }

        if (userLatLng == null) return;

        DriverSetting.getOrCreateInstance().pickupLocation = userLatLng;

        if (rentalStatus == 3)
            DriverSetting.getOrCreateInstance().setLastKnownLocation(userLatLng);

        if (isFirstLocation) {
            logDebug("PlayServices onLocationChanged !isMovedToClosestStations ");
            fetchBuzzStations();
            fetchRentalStatus();
            MapUtil.setMapFeaturesEnabled(map, false);

            if (map == null) return;
            else {
                // A cancelled fly jumps straight to zoom 15 and recomputes mapCenter; both
                // outcomes turn map features back on.
                map.animateCamera(CameraUpdateFactory
                                .newLatLngZoom(userLatLng, 15),
                        1500, new GoogleMap.CancelableCallback() {

                            @Override
                            public void onCancel() {
                                map.moveCamera(CameraUpdateFactory.newLatLngZoom(userLatLng,
                                        15));
                                updateLatLngBounds();
                                MapUtil.setMapFeaturesEnabled(map, true);
                            }

                            @Override
                            public void onFinish() {
                                MapUtil.setMapFeaturesEnabled(map, true);
                            }
                        });
            }
        }
    }

    /**
     * Location updates stop and the client disconnects here. onStart or onResume reconnects it and onConnected
     * requests updates again.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (googleApiClient != null
                && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }

        if (mapView != null) mapView.onPause();

        // stopAnimation calls the running animation's onCancel, so moveToStation's bubble or the
        // jump in onLocationChanged still happens.
        if (map != null)
            map.stopAnimation();
    }

    /**
     * Restores private-label state and copies the saved label stations into the intent extra, so
     * getPrivateLabelsFromIntent reads BuzzStations there and filterStationsByLabels matches them
     * by parking station type. showPrivateLabels returns early when no label was selected.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        logDebug("onRestoreInstanceState: " + savedInstanceState.getBoolean("showOnlyPrivateLabelsStations") + ":" + savedInstanceState.getSerializable("intent ket private labels"));
        getIntent().putExtra("intent ket private labels",
                savedInstanceState.getSerializable("intent ket private labels"));
        privateLabelStations = (List) savedInstanceState.getSerializable("intent ket private labels");
        selectedPrivateLabel = (PrivateLabel)
                savedInstanceState.getSerializable("intent ket selected private label");
        showOnlyPrivateLabels = savedInstanceState.getBoolean("showOnlyPrivateLabelsStations");
        showPrivateLabels(new ArrayList(Collections.singletonList(selectedPrivateLabel)));
    }

    /**
     * Forwards resume to MapView, connects the location client unless it is connected or
     * connecting, starts LocationProvider updates and shows the future-orders button when a next
     * reservation date exists; user must be set here.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mapView != null) mapView.onResume();

        if (googleApiClient != null
                && !googleApiClient.isConnected()
                && !googleApiClient.isConnecting())
            googleApiClient.connect();

        startLocationListening();

        if (!checkPlayServices())
            showToast("You need to install Google Play Services to use the App properly");

        if (TextHelper.isNotBlank(user.getNextReservationDate())) {
            findViewById(R.id.notify_my_future_orders).setVisibility(View.VISIBLE);
            showFutureOrdersButton();
        }

        MyApp.appSettings.getConfig();
    }

    /**
     * Saves the label stations list, not the label list, under the label key;
     * onRestoreInstanceState reads it back both as privateLabelStations and into the intent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        logDebug("onSaveInstanceState: " + showOnlyPrivateLabels + ":" + getIntent().getSerializableExtra("intent ket private labels"));

        outState.putSerializable("intent ket private labels", (Serializable) privateLabelStations);
        outState.putSerializable("intent ket selected private label", selectedPrivateLabel);
        outState.putBoolean("showOnlyPrivateLabelsStations",
                showOnlyPrivateLabels);
    }

    /**
     * After a stop longer than 60 seconds, unless returning from the price list, the screen is set
     * up again and the rental status refetched. Example: stopped at T and restarted at T+90 s
     * rebuilds; at T+30 s it does not. User, drawer and register buttons are refreshed on every
     * start.
     */
    @Override
    public void onStart() {
        super.onStart();

        logDebug("mGoogleApiClient:" + googleApiClient);

        if (googleApiClient != null
                && !googleApiClient.isConnected())
            googleApiClient.connect();

        if (mapView != null) mapView.onStart();

        if (lastStopTime > 0
                && new Date().getTime() - lastStopTime > 60_000
        && !SaveCarFragment.returningFromPricelist) {

            logDebug("rental status update from onStart: " + lastStopTime + ":" + new Date().getTime());
            // Reset so the rebuild does not repeat before the next onStop records a new time.
            lastStopTime = Long.MAX_VALUE;
            initMainScreen();
            fetchRentalStatus();
        }

        initUser();
        setupNavigationFragment();
        updateRegisterButtons(registered);
    }

    /**
     * Records the stop time for onStart and stops the LocationProvider updates started in
     * onResume.
     */
    @Override
    public void onStop() {
        super.onStop();

        lastStopTime = new Date().getTime();
        LocationProvider provider = LocationProvider.getInstance();
        provider.stopUpdates();

        if (mapView != null) mapView.onStop();

        if (map != null)
            map.stopAnimation();
    }

    @Override
    public void resetRentalStatus() {

        rentalStatus = 0;
    }

    /**
     * Stores the map and, with a location permission, hides the built-in location layer and
     * button, shows a fixed starting view at zoom 5, schedules initMainScreen one second later and
     * installs the camera listener. Without a permission it returns after storing the map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        MapsInitializer.initialize(this);
        this.map = googleMap;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

        map.setMyLocationEnabled(false);

        map.getUiSettings().setMyLocationButtonEnabled(false);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                LatLng defaultLocation = new LatLng(31.046051, 34.851612);

                logDebug("onMapReady->latitude = " + defaultLocation.latitude);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, 5));
            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initMainScreen();
            }
        }, 1000);

        // mapCenter is computed from the view before the posted zoom-5 move runs.
        updateLatLngBounds();
        setupCameraListener();
    }

    /**
     * Opens the station details popup with status 1, passing the station and the nearest station
     * in radius around it through the bundle, and sets rentalStatus to 1 so marker taps and marker
     * redraws pause. Without configuration it retries every second.
     */
    public void showStationDetails(BuzzStations station, String timestamp) {
        final Fragment controller = new PopupManagerFragment();
        double latitude = Double.parseDouble(station.getLatitude()),
                longitude = Double.parseDouble(station.getLongitude());
        Bundle bundle = new Bundle();

        bundle.putInt("STATUS", 1);
        bundle.putSerializable("cars", (Serializable) station.getCars());
        bundle.putDouble("originalCarLocation_lat", latitude);
        bundle.putDouble("originalCarLocation_long", longitude);
        bundle.putString("address", station.getLocalizedAddress());
        bundle.putDouble("distance", station.getDistance());
        bundle.putInt("parkingStationType", station.getParkingStationType());
        bundle.putInt("maxReserveCarsAllowed", station.getMaxReserveCarsAllowed());
        bundle.putInt("voucherAllowed", station.getVoucherAllowed());
        bundle.putBoolean("isFutureReservationAllowed", station.isEndDateMandatory());
        bundle.putBoolean("isEmptyStation", station.getCars() == null
                || station.getCars().size() == 0);
        bundle.putBoolean("isDalkan", station.isDalkan());
        bundle.putString("closestReturnDate", timestamp);
        bundle.putString("reservationId", reservationId);
        bundle.putString("stationCode", String.valueOf(station.getCode()));
        bundle.putSerializable("station", station);

        if (MyApp.appSettings.getConfig() != null) {
            double radius = Double.parseDouble(MyApp.appSettings.getConfig().getSetting("waitingListRadius"));
            // Searching around the station's own coordinates makes findClosestStation skip the
            // station itself through its zero distance.
            BuzzStations closestStation = findClosestStation(new LatLng(latitude, longitude),
                    showOnlyPrivateLabels ? privateLabelStations : stations, radius);

            bundle.putBoolean("areAllStationsInRadiusUnavailable", closestStation == null
                    || closestStation.getCars() == null
                    || closestStation.getCars().isEmpty());
            bundle.putSerializable("closestStation", closestStation);
            controller.setArguments(bundle);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, controller)
                    .commitAllowingStateLoss();

            rentalStatus = 1;
        } else
            new Handler().postDelayed(() -> showStationDetailsDelayed(station, timestamp), 1000);
    }

    public void setNavigationVisibility(int visibility) {

        findViewById(R.id.ic_navigate_to_car).setVisibility(visibility);
        findViewById(R.id.input_search).setVisibility(visibility);
    }

    /**
     * Returns true in every case, which tells the map the click is handled, so it neither centres
     * on the marker nor opens its info window itself.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        if (marker.getTag() == null
                || stations == null)
            return true;

        if (bubbleMarker != null) bubbleMarker.remove();

        Iterator iterator = this.stations.iterator();

        while (iterator.hasNext()) {
            BuzzStations station = (BuzzStations) iterator.next();

            // Station codes are compared as strings with the marker tag, which holds the code
            // object.
            if (String.valueOf(station.getCode())
                    .equals(String.valueOf(marker.getTag()))) {

                // While details, pre-driving or driving are on screen, station taps are ignored.
                if (rentalStatus == 1
                        || rentalStatus == 2
                        || rentalStatus == 3)
                    return true;

                handleStationMarker(station);
                return true;
            }
        }

        // A car marker tap redraws the car marker with the alert bubble toggled; a user marker tap
        // flashes its info window for 4 seconds.
        if (marker.getTag().equals(CAR_MARKER_ID))
            refreshCarMarker(marker,
                    (ConstraintLayout) carMarkerView.findViewById(R.id.car_marker_bubble),
                    buildCarTitleText());
        else if (marker.getTag().equals(USER_MARKER_ID))
            showMarkerBubbleTemporarily(marker);

        return true;
    }

    /**
     * Updates from LocationProvider. The first one that arrives before any station list focuses
     * the camera, draws the user marker and fetches stations; later ones glide the existing user
     * marker along a great-circle path.
     */
    @Override
    public void onLocationUpdate(Location location) {

        logDebug("onLocationUpdate= " + location + ":" + initialLocationPending + ":" + (stations == null));

        if (!checkPlayServices())
            return;

        userLatLng = new LatLng(location.getLatitude(), location.getLongitude());

        if (initialLocationPending
                && stations == null) {

            focusCurrentUserLocation();
            addUserMarker();
            initialLocationPending = false;
            fetchBuzzStations();
        } else if (userMarker != null)
            MarkerAnimator.animateMarker(userMarker, userLatLng, new GeoInterpolator.GreatCircleInterpolator());
    }

    /**
     * Shows the rental popup for the given status with the booked car's address, station type and
     * end-date rule, tagged popup so setRentalStatus can remove it, and sets rentalStatus to that
     * status. A booked car is required.
     */
    public void showPopupFragment(int status) {

        hideVoucherBubble();
        closeDrawer();

        Fragment popup = new PopupManagerFragment();
        Bundle bundle = new Bundle();
        Cars car = DriverSetting.getOrCreateInstance().getCar();

        bundle.putString("address",
                car.getParkingSpotAddress());
        bundle.putInt("parkingStationType",
                car.getParkingStationType());
        bundle.putBoolean("isDalkan",
                DriverSetting.getOrCreateInstance().isActive());
        bundle.putBoolean("isFutureReservationAllowed",
                car.isEndDateMandatory());
        bundle.putInt("STATUS", status);

        popup.setArguments(bundle);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container,
                        popup,
                        "popup").commitAllowingStateLoss();

        rentalStatus = status;
    }

    public void setupInsets() {

        ViewCompat
                .setOnApplyWindowInsetsListener(((DrawerLayout) findViewById(R.id.drawer_layout)), (v, insets) -> {

                    return applyWindowInsets(v, insets);
                });
    }

    /**
     * Wires the GPS, car, register, sign-in and search-clear buttons; sign-in forwards the launch
     * intent's extras, and both auth screens return through PICK_RESPONSE.
     */
    public void setupClickListeners() {

        findViewById(R.id.ic_gps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logDebug("onClick: clicked gps icon");
                AnalyticsEvents.logHumanIconClick(MainActivity.this,
                        user.getCrmGuid());
                focusCurrentUserLocation();
            }

        });

        findViewById(R.id.ic_navigate_to_car)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsEvents.logCarCompassClick(MainActivity.this,
                                showOnlyPrivateLabels,
                                user.getCrmGuid());
                        updateStation(null, true);
                    }
                });

        updateRegisterButtons(registered);
        findViewById(R.id.ic_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEvents.logSignUpClick(MainActivity.this);
                startActivityForResult(new Intent(MainActivity.this, SignUpWelcomeActivity.class)
                                .putExtra("screen", "מפה"),
                        PICK_RESPONSE);
            }
        });
        findViewById(R.id.ic_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent =
                        new Intent().setClass(MainActivity.this, SignInActivity.class);

                intent.putExtras(getIntent())
                        .putExtra("screen", "מפה");
                startActivityForResult(intent,
                        MainActivity.this.PICK_RESPONSE);
            }
        });

        findViewById(R.id.input_search_close).setOnClickListener(view -> clearSearchText(view));

    }

    /**
     * Makes the future-orders button open the reservation screen with station copies, then starts
     * the panel slide half a second later.
     */
    public void showFutureOrdersButton() {
        View notifyMyFutureOrders = findViewById(R.id.notify_my_future_orders);

        notifyMyFutureOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (view.equals(notifyMyFutureOrders)) {
                    Intent reserve = new Intent(MainActivity.this,
                            ReserveTlvActivity.class);
                    reserve.putExtra(ReserveTlvActivity.stationsBundleKey,
                            (Serializable) cloneStations(stations));
                    startActivityForResult(reserve, RESERVE_RESPONSE);
                    AnalyticsEvents.logMyOrders(MainActivity.this,
                            user.getCrmGuid());
                }
            }
        });

        handler.postDelayed(() -> animateFutureOrdersPanel(), 500);
    }

    /**
     * Shows the loading dialog, dismisses it after 9 seconds if it is still showing, and restarts
     * the app through restartApp instead of the platform recreate.
     */
    @Override
    public void recreate() {

        showLoadingDialog(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing())
                    dismissLoadingDialog();
            }
        }, 9000);
        restartApp(this);
    }

    public void showVoucherDialogDelayed() {

        new Handler().postDelayed(() -> showVoucherFragment(), 1000);
    }

    /**
     * From API 33 on, when notifications are off, offers a dialog whose continue button opens the
     * app's notification settings; the close button is looked up after show, once the dialog's
     * views exist.
     */
    public void showNotificationPermissionDialog() {
        int version = Build.VERSION.SDK_INT;

        if (version < Build.VERSION_CODES.TIRAMISU) return;

        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            PopupDialog popupDialog = new PopupDialog(this,
                    getString(R.string.notification_title), null,
                    getString(R.string.notification_message),
                    getString(R.string.continue_), null,
                    new PopupDialog.Listener() {
                        @Override
                        public void onPositive(PopupDialog dialog) {

                            dialog.dismiss();

                            AppUtil.openAppSettings(MainActivity.this,
                                    Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        }

                        @Override
                        public void onNegative(PopupDialog dialog) {}
                    });

            popupDialog.show();
            popupDialog.findViewById(R.id.closeBtn).setVisibility(View.VISIBLE);
            popupDialog.findViewById(R.id.closeBtn)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Reuses the given intent with its extras, retargets it to the class and opens it with the
     * slide-in animation.
     */
    @Override
    public void startScreen(Intent data, Class intent) {

        data.setClassName(this, intent.getName());

        startActivity(data);
        overridePendingTransition(R.anim.slide_in, R.anim.no_animation);
    }

    public void startLocationListening() {

        logDebug("startLocationUpdates");
        LocationProvider provider = LocationProvider.getInstance();
        provider.startUpdates(this, this);
    }

    /**
     * Marks the driver dialog as shown before opening the delayed-rental dialog, so
     * showDialogsOnStart, which its dismiss calls again, moves on to vouchers or the nearest
     * station instead of reopening it.
     */
    public void showDelayedDriverDialog() {

        driverDialogShown = true;

        new LateRentalDialog(this, user.getFirstName(),
                new LateRentalListener() {
                    @Override
                    public void onDelayed() {
                        showLoadingDialog(MainActivity.this);
                        ((MainPresenter) presenter)
                                .loadStationsById(user.getAuthToken());
                    }

                    @Override
                    public void onDismiss() {
                        showDialogsOnStart();
                    }
                }).show();
    }

    /**
     * Shows the cars container and shows or dismisses the cars dialog depending on
     * carsScreenShown; callers flip the flag.
     */
    public void showCarsScreen(View view) {

        ((FrameLayout) findViewById(R.id.fragment_container_navigate_to_car))
                .setVisibility(View.VISIBLE);

        if (!carsScreenShown)
            carsFragmentController.show(getSupportFragmentManager(),
                    "searchCarFragment");
        else
            carsFragmentController.dismiss();
    }

    /**
     * Replaces the car marker and toggles its alert bubble: the bubble appears when the last
     * rendered view had it hidden and a title exists.
     */
    public void refreshCarMarker(Marker marker,
                                 ConstraintLayout alertMessage,
                                 SpannableStringBuilder carTitle) {

        marker.remove();
        addCarMarker(DriverSetting.getOrCreateInstance().getCarLocation(),
                alertMessage.getVisibility() == View.INVISIBLE
                        && carTitle != null);
    }

    /**
     * Runs one start step in priority order: delayed-rental dialog, late-return dialog, vouchers
     * in status 0, a 2-second retry while the voucher bubble is still visible, and finally in
     * status 0 a move to the nearest station within the waiting-list radius. A null user ends in
     * the catch with nothing shown.
     */
    public void showDialogsOnStart() {

        logDebug("showDialogsOnStart: " + rentalStatus);

        // Evaluated outside the try, so a non-numeric voucher count throws to the
        // caller. No user or no voucher count means no vouchers.
        boolean hasVouchers = user != null
                && user.getActiveVouchers() != null
                && Integer.parseInt(user.getActiveVouchers()) > 0;

        try {

            if (user.isDelayed()
                    && !driverDialogShown) {
                logDebug("showDialogsOnStart: delayed driver");
                showDelayedDriverDialog();
            } else if (user.isLate()
                    && !driverDialogShown) {
                logDebug("showDialogsOnStart: late driver");
                showLateReturnDialog();
            } else if (hasVouchers
                    && !voucherDialogShown
                    && rentalStatus == 0) {
                logDebug("showDialogsOnStart: voucher");
                showVoucherDialogDelayed();
            } else if (findViewById(R.id.bubble_voucher_container).getVisibility() == View.VISIBLE) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDialogsOnStart();
                    }
                }, 2000);
            } else if (rentalStatus == 0) {
                logDebug("showDialogsOnStart: closest station");
                double radius = Double.parseDouble(MyApp.appSettings.getConfig().getSetting("waitingListRadius"));
                List visibleStations = (showOnlyPrivateLabels ? privateLabelStations :
                        getVisibleStations());
                BuzzStations closestStationsFound = findStationWithinRadius(visibleStations,
                        radius);

                moveToClosestStation(closestStationsFound,
                        closestStationsFound == null
                                || closestStationsFound.getCars() == null
                                || closestStationsFound.getCars().isEmpty());
                logDebug("closestAvailableCar: " + (closestStationsFound != null ?
                        (Object) Double.valueOf(closestStationsFound.getDistance()) : ""));
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Shows the reservation reminder when the user is checked in and the next reservation starts
     * within the configured minutes, polling again every 30 seconds; otherwise hides it. Example:
     * a setting of 30 makes the window end 1,800,000 ms from now. A parsed date of 0 counts as no
     * reservation.
     */
    public void checkUpcomingOrder() {

        if (rentalStatus == 2
                || rentalStatus == 3) {
            hideFutureReservationReminder();

            return;
        }

        if (MyApp.appSettings.getConfig() != null) {
            if (TextHelper.isNotBlank(MyApp.appSettings.getConfig().getSetting("TLV_upcomingOrder"))) {

                String upcomingMinutes = MyApp.appSettings.getConfig().getSetting("TLV_upcomingOrder"),
                        nextDate = user.getNextReservationDate();

                long currentDate = System.currentTimeMillis() + Integer.parseInt(upcomingMinutes) * 60000L,
                        checkInDate = DateUtil.parseDate(nextDate, "yyyy-MM-dd'T'HH:mm:ss");

                if (DriverSetting.getOrCreateInstance().isCheckedIn()
                        && checkInDate != 0
                        && checkInDate < currentDate) {

                    showFutureReservationPrompt();

                    // Removed before posting so repeated checks keep a single pending poll.
                    handler.removeCallbacks(upcomingOrderRunnable);
                    handler.postDelayed(upcomingOrderRunnable, 30000);
                } else
                    hideFutureReservationReminder();
            }
        }
    }

    public void showFutureReservationPrompt() {
        final ConstraintLayout root = findViewById(R.id.futureReservationReminder_root);

        AnimationUtil.animateHorizontalBias(root, 0.1f, 2000);
    }

    /**
     * One banner text for GPS off, network off or both; hidden when both are on.
     */
    public void updateGpsNetworkStatus() {

        TextView networkText = findViewById(R.id.tv_gps_or_network_is_off);
        Resources resources = getResources();

        if (!isGpsEnabled
                && !isNetworkConnected) {
            networkText.setText(resources.getString(R.string.network_gps_are_off));
            networkText.setVisibility(View.VISIBLE);
        } else if (!isGpsEnabled) {
            networkText.setText(resources.getString(R.string.gps_is_off));
            networkText.setVisibility(View.VISIBLE);
        } else if (!isNetworkConnected) {
            networkText.setText(resources.getString(R.string.network_is_off));
            networkText.setVisibility(View.VISIBLE);
        } else
            networkText.setVisibility(View.GONE);
    }

    /**
     * Marks the driver dialog as shown first, so without a booking id or driver token the call
     * back into showDialogsOnStart skips this step. Otherwise the late-return fragment covers the
     * main container until its callback restores it.
     */
    public void showLateReturnDialog() {

        driverDialogShown = true;

        if (DriverSetting.loadInstance(this).getCarBookingId() == null
                || DriverSetting.loadInstance(this).getDriverToken(this) == null) {
            showDialogsOnStart();

            return;
        }

        LateReturnFragment lateReturnFragment = new LateReturnFragment(() -> showMainContainer());

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in, R.anim.no_animation)
                .replace(R.id.late_customer_container,
                        lateReturnFragment,
                        "brineZaFragment").commitAllowingStateLoss();

        findViewById(R.id.late_customer_container).setVisibility(View.VISIBLE);
        findViewById(R.id.fragment_container).setVisibility(View.GONE);
    }

    @Override
    public void onConnectionSuspended(int resultCode) {
    }

    /**
     * Switches to private-label mode for the labels, or for stations standing in for them; the
     * first element supplies the icons and the name logged to analytics. After both icons load,
     * the map is cleared and redrawn with the user and label stations, and the camera moves to the
     * nearest one.
     */
    public void showPrivateLabels(List privateLabels) {

        if (privateLabels == null
                || privateLabels.isEmpty()
                || privateLabels.get(0) == null)
            return;

        // Clearing the map and the marker cache together keeps addStationMarkers from updating
        // removed markers.
        if (map != null) map.clear();

        if (stationMarkers != null) stationMarkers.clear();

        Object selectedLabel = privateLabels.get(0);
        String icon = (selectedLabel instanceof PrivateLabel ?
                ((PrivateLabel) selectedLabel).getIcon() :
                (selectedLabel instanceof BuzzStations ?
                        ((BuzzStations) selectedLabel).getIcon()
                        : "")),
                iconGray = (selectedLabel instanceof PrivateLabel ?
                        ((PrivateLabel) selectedLabel).getIconGray() :
                        (selectedLabel instanceof BuzzStations ?
                                ((BuzzStations) selectedLabel).getIconGray()
                                : ""));

        // Runs before the Glide calls: a cached icon answers at once, and the redraw uses this filtered list.
        privateLabelStations = filterStationsByLabels(privateLabels);

        showOnlyPrivateLabels = true;

        Glide.with(this)
                .asBitmap()
                .load(icon)
                .into(new CustomTarget<Bitmap>() {

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {

                        Glide.with(MainActivity.this)
                                .asBitmap()
                                .load(iconGray)
                                .into(new CustomTarget<Bitmap>() {

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }

                                    @Override
                                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {

                                        map.clear();

                                        addUserMarker();
                                        addStationMarkers(privateLabelStations);

                                        updateStation(null, true);
                                    }
                                });
                    }
                });

        addUserMarker();
        setupNavigationFragment();
        String selectedPrivateLabelName = selectedLabel instanceof PrivateLabel ?
                ((PrivateLabel) selectedLabel).getName() :
                selectedLabel instanceof BuzzStations
                        ? ((BuzzStations) selectedLabel).getName() : "";
        AnalyticsEvents.logPriceListChoice(this, selectedPrivateLabelName, user.getCrmGuid());
    }

    /**
     * Redraws station markers when the integer zoom changes, with zoomLevel clamped to 10..16. A
     * zoom outside that range stores the clamped value but draws nothing. Example: 15 to 14.2
     * redraws at 14; 16 to 18.3 stores 16 and skips.
     */
    public void setupCameraListener() {

        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition camera) {

                if (zoomLevel == (int) camera.zoom) return;

                zoomLevel = (int) camera.zoom;

                if (zoomLevel > 16) zoomLevel = 16;
                if (zoomLevel < 10) zoomLevel = 10;

                if (zoomLevel == (int) camera.zoom) addStationMarkers(showOnlyPrivateLabels ?
                        privateLabelStations
                        : getVisibleStations());
            }
        });
    }

    /**
     * Drops an availability bubble at the target, above station markers by z-index, removed after
     * 4 seconds or as soon as the user starts dragging the map.
     */
    public void showCarBubble(boolean noCars, LatLng target) {
        int drawable = noCars ?
                R.drawable.bubble_no_available
                : R.drawable.bubble_available;
        Bitmap icon = BitmapUtils.drawableToBitmap(ResourcesCompat
                        .getDrawable(getResources(),
                                drawable, null),
                1f);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(target)
                .anchor(0.5f, 1.2f)
                .icon(BitmapDescriptorFactory.fromBitmap(icon))
                .zIndex(4.f);

        if (bubbleMarker != null) bubbleMarker.remove();

        bubbleMarker = map.addMarker(markerOptions);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bubbleMarker.remove();
            }
        }, 4000);

        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                if (reason == REASON_GESTURE)
                    bubbleMarker.remove();
            }
        });
    }

    public void setupViews() {

        setupNavigationFragment();
        setupDrawerListener();
        setupMenuButton();
    }

    /**
     * Holds no state; its constructor ignores the activity.
     */
    public static class DismissListener {

        public DismissListener(MainActivity mainActivity) {}

    }
}
