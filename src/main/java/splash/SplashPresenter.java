/*
 * Drives app start-up from the splash screen. It requests the remote config, stores it and its app
 * token, and resolves the access id. It then decides whether to play a start-up clip and requests
 * the price list, the user and the car list; onDataLoaded and onTokenUpdated go on to the rental
 * status. Each request runs on the ServerPresenter delegate, and the callbacks move the splash
 * progress through 20, 40, 60, 80, 90 and 100. The owner is cast to SplashActivity throughout, so
 * the view passed in must be one.
 */
package splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.splash.view.SplashActivity;
import com.priberia.buzz_car.entities.Config;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.entities.RentalStatus;
import com.priberia.buzz_car.entities.RentalStatusData;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.post.RentalStatusResponse;
import com.priberia.buzz_car.prod.R;
import com.priberia.buzz_car.utils.SecurePreferencesUtil;

import java.util.List;

import app.presenter.network.ServerPresenter;
import app.util2.TextHelper;
import share.base.LoggingPresenter;
import splashview.SplashView;

public class SplashPresenter extends LoggingPresenter implements SplashContract {

	public String query;

	public SplashPresenter(SplashView view) {
		super(view);
		// Every server call goes through this delegate, which the methods cast to ServerPresenter.
		delegate = new ServerPresenter(this);
	}

	/**
	 * Picks one of four paths in order: a pending clip from a push notification, a clip URL
	 * already in the launch intent, a configured clip, or none. Paths that do not start a clip
	 * call skipClip, unless the player view is already visible.
	 */
	public void handleYoutubeClip(Config c) {
		SharedPreferences pref = ((SplashActivity) owner).getSharedPreferences("shared prefs", Context.MODE_PRIVATE);

		// Settings arrive as strings, and both 1 and true count as on.
		boolean youtubeShowClip =
			c.getSetting("youtubeShowClip").equals("1")
			|| c.getSetting("youtubeShowClip").equals("true");

		boolean youtubeShowOnce =
			c.getSetting("youtubeShowOnce").equals("1") ||
			c.getSetting("youtubeShowOnce").equals("true");

		String youtubeUrlClip = c.getSetting("youtubeClipUrl");

		String youtubeUrlFromPush = pref.getString("youtube url from push", "");

		// While the player is showing, no path here calls skipClip.
		boolean isOpen = ((SplashActivity) owner).findViewById(R.id.youtube_player_view).getVisibility() == View.VISIBLE;

		logShare("setYoutubeLogic:" + pref.getBoolean("stop watching youtube from push", false) + ":" + youtubeUrlFromPush);

		// The flag set right after playing makes a push clip play only once.
		if (!pref.getBoolean("stop watching youtube from push", false) && !youtubeUrlFromPush.equals("")) {
			// play youtube clip from push notification
			((SplashActivity) owner).onClipUrl(youtubeUrlFromPush);
			pref.edit().putBoolean("stop watching youtube from push", true).apply();

		} else if (((SplashActivity) owner).getIntent().hasExtra("youtubeClipUrl")) {
			// the launch intent already carries a clip url
			if (!isOpen) skipClip();
		} else if (youtubeShowClip) {
			if (youtubeShowOnce) {
				// Example: with config URL U and an empty stored URL, U plays and is stored; the
				// next start with the same U skips the clip if the player is hidden.
				if (!pref.getString("youtube url", "").equals(youtubeUrlClip)) { // if the url was changed
					((SplashActivity) owner).onClipUrl(youtubeUrlClip);

				} else if (!isOpen) { // show once
					// finishLogin sets the phone number, so before a login the event is tagged Not
					// Registered.
					String user = MyApp.phoneNumber;
					if (user == null)
						user = "Not Registered";
					trackEvent(user, "Clip_Skipped", 1, "Show Once = 1");
					skipClip();
				}
				pref.edit().putBoolean("stop watching youtube", true).apply();

			} else { // show always
				// In show-always mode the stop flag is cleared and the configured clip plays on
				// every start.
				pref.edit().putBoolean("stop watching youtube", false).apply(); // make release for the clip
				((SplashActivity) owner).onClipUrl(youtubeUrlClip); // play youtube clip from config
			}
			// The URL is stored in both modes, so a later switch to show-once can tell whether the
			// URL changed.
			pref.edit().putString("youtube url", youtubeUrlClip).apply();

		} else {
			pref.edit().putBoolean("stop watching youtube", true).apply();
			// With the stored URL cleared, a clip configured again later counts as new under
			// show-once and plays.
			pref.edit().putString("youtube url", "").apply(); // to reset it
			if (!isOpen) skipClip();
		}
	}

	@Override
	public void refresh() {
		((SplashActivity) owner).setSplashProgress(100);
	}

	public void loadRentalStatus() {
		// A blank session id skips the request and takes the rental error path, which still sets
		// progress to 100.
		if (TextHelper.isNotBlank(DriverSetting.loadInstance((Context) owner).getAppSessionId()))
			((ServerPresenter) delegate).loadRentalStatus(DriverSetting.loadInstance((Context) owner).getAppSessionId());
		else
			onRentalError("UserId null");
	}

	public void showMessage(String msg) {
		((SplashActivity) owner).onAidFailure(msg);
	}

	public void showAlert(String msg) {
		((SplashActivity) owner).onAidSuccess(msg);
	}

	public void showNotice(String msg) {
		((SplashActivity) owner).showSplashError(msg);
	}

	public void onConfigLoaded(Config config) {
		((SplashActivity) owner).setSplashProgress(40);

		// A null config leaves the splash at 40 and makes no further request from here.
		if (config != null) {
			MyApp.appSettings.setConfig(config);
			MyApp.appSettings.save((SplashActivity) owner);

			SecurePreferencesUtil pref = new SecurePreferencesUtil((SplashActivity) owner, "shared prefs", "PLACEHOLDER_KEY_", true);
			// The app token from the config is saved to secure preferences and also passed
			// straight to the delegate's logout call.
			pref.putString("app token", config.getSetting("appToken"));

			((ServerPresenter) delegate).logout(config.getSetting("appToken"));
			(this).checkConnection();

			// Runs last, after the settings and token are stored; its skip paths start the
			// price-list request.
			handleYoutubeClip(config);
		}
	}

	public void loginWithToken(String msg) {
		((SplashActivity) owner).setSplashProgress(60);
		// Unlike onListLoaded, which stores the prices, this clears them before the same user
		// load.
		MyApp.priceProducts = null;
		String id = MyApp.appSettings.registered;
		// Without a stored registration id, code 700 sends a null user through handleLoginError on
		// to finishLogin.
		if (id != null && !id.isEmpty())
			((ServerPresenter) delegate).loadUser(id);
		else
			handleLoginError(null, 700);
	}

	public void onListLoaded(List priceLists) {
		((SplashActivity) owner).setSplashProgress(60);
		MyApp.priceProducts = priceLists;

		String id = MyApp.appSettings.registered;
		if (id != null && !id.isEmpty())
			((ServerPresenter) delegate).loadUser(id);
		else
			handleLoginError(null, 700);
	}

	public void logout(String LoadOrNot) {
		// With the registration id cleared, later user loads in this presenter take the code-700
		// path.
		MyApp.appSettings.registered = null;
		MyApp.appSettings.driverToken = null;
		MyApp.appSettings.save((SplashActivity) owner);
		((SplashActivity) owner).setRentalStatus(0);
		// Start-up goes on with no user: finishLogin still requests the car list.
		finishLogin(null, false);
	}

	/**
	 * Shared end of the login paths. It records the phone number used by trackEvent, hands the
	 * user, possibly null, to the activity, sets progress to 80 and requests the car list.
	 */
	public void finishLogin(User user, boolean p) {
		if (user != null) {
			MyApp.phoneNumber = user.getPhone();
		}

		((SplashActivity) owner).updateFirebaseTopics(user);
		((SplashActivity) owner).handleUser(user, p);
		((SplashActivity) owner).setSplashProgress(80);
		(this).loadCarList();
	}

	public void checkConnection() {
		// A stored access id is shown at once; only when none is stored is one requested from the
		// server.
		String str = NetworkManager.loadAid(((SplashActivity) owner).getBaseContext());

		if (str == null) {
			((ServerPresenter) delegate).requestAid();
			return;
		}

		showAlert(str);
	}

	public void handleLoginError(User user, int p) {
		((SplashActivity) owner).setErrorCode(p);
		((SplashActivity) owner).getIntent().putExtra("intent key user error", p);
		((SplashActivity) owner).handleUser(user, false);

		// Code 741 asks the activity to renew the token, and 751 shows the configured locked_out
		// text; both stop here without loading the car list. Any other code, including 700, goes
		// on through finishLogin.
		if (p == 741) {
			((SplashActivity) owner).onRenewTokenRequired(MyApp.appSettings.registered, user.isForeign());

		} else if (p == 751) {
			((SplashActivity) owner).showErrorDialog(MyApp.appSettings.getConfig().getSetting("locked_out"));

		} else {
			finishLogin(user, false);
		}
	}

	public void onTokenUpdated(String msg) {
		(this).loadRentalStatus();
	}

	public void openMainScreen() {
		(this).loadCarList();
	}

	/**
	 * Sends the stored query together with the given value; setQuery must run first or query is
	 * null.
	 */
	public void forwardStatus(String s) {
		((ServerPresenter) delegate).validateOtp(query, s);
	}

	/**
	 * Sets progress to 90; the rental status request that follows ends the splash at 100.
	 */
	public void onDataLoaded(List labels) {
		((SplashActivity) owner).setPrivateLabels(labels);
		((SplashActivity) owner).setSplashProgress(90);
		(this).loadRentalStatus();
	}

	public void showInfo(String msg) {
		((SplashActivity) owner).showSplashError(msg);
	}

	public void showWarning(String msg) {
		((SplashActivity) owner).showSplashError(msg);
	}

	/**
	 * Moves start-up on by requesting the price list from the delegate.
	 */
	public void skipClip() {
		((ServerPresenter) delegate).requestPriceList();
	}

	public void loadCarList() {
		((ServerPresenter) delegate).loadCarList();
	}

	/**
	 * A successful user load passes true as the second flag, while the error and logout paths pass
	 * false.
	 */
	public void onUserLoggedIn(User user) {
		this.finishLogin(user, true);
	}

	/**
	 * Entry point of the chain: sets progress to 20, then requests the config with the given text.
	 */
	public void checkAuth(String msg) {
		((SplashActivity) owner).setSplashProgress(20);
		((ServerPresenter) delegate).requestConfig(msg);
	}

	public void setQuery(String mQuery) {
		query = mQuery;
	}

	/**
	 * Rental status 0 with full progress lets the splash finish even when the status is unknown.
	 */
	public void onRentalError(String err) {
		((SplashActivity) owner).setRentalStatus(0);
		((SplashActivity) owner).setSplashProgress(100);
		logShare("onRentalStatusError: " + err);
	}

	public void onRentalStatusReceived(RentalStatusResponse rentalStatusResponse) {
		RentalStatus rentalStatus = rentalStatusResponse.getRentalStatus();
		RentalStatusData rentalStatusData = rentalStatus.getData();
		logShare("rental status: " + rentalStatus.getStatus());

		// Statuses 0, 1 and 2 each first clear the stored booking, so fields from an earlier
		// booking do not remain; any other status only reaches the final progress and status
		// update.
		switch (rentalStatus.getStatus()) {
			case 0:
				//If there are no active rentals /temp agreements
				DriverSetting.getOrCreateInstance().clearBooking((SplashActivity) owner);
				break;
			case 1:
				//If there is a temp reservation
				DriverSetting.getOrCreateInstance().clearBooking((SplashActivity) owner);

				// With no data the method returns here, so for this response neither progress 100
				// nor the rental status is set.
				if (rentalStatusData == null) {
					return;
				}

				if (TextHelper.isNotBlank(rentalStatusData.getReservationId()))
					DriverSetting.getOrCreateInstance().setTempAgreement(rentalStatusData.getReservationId());
				if (TextHelper.isNotBlank(rentalStatusData.getLeftTime()))
					DriverSetting.getOrCreateInstance().setBookingTimestamp(Long.parseLong(rentalStatusData.getLeftTime()));
				if (rentalStatusData.getCar() != null)
					DriverSetting.getOrCreateInstance().setCar(rentalStatusData.getCar());
				DriverSetting.getOrCreateInstance().setCheckedIn(rentalStatusData.isAttach());
				DriverSetting.getOrCreateInstance().setActive(rentalStatusData.isDalkan());

				// Coordinates arrive as text; an unparsable value is logged, and no last known
				// location is set from this response.
				if (rentalStatusData.getCar() != null && rentalStatusData.getCar().getCarLocationLatitude() != null) {
					try { //if its not a number
						LatLng lastKnownLatLng = new LatLng(Double.parseDouble(rentalStatusData.getCar().getCarLocationLatitude()), Double.parseDouble(rentalStatusData.getCar().getCarLocationLongitude()));
						DriverSetting.getOrCreateInstance().setLastKnownLocation(lastKnownLatLng);
					} catch (NumberFormatException nfe) {
						logShare("NumberFormatException =" + nfe);
					}
				}

				break;
			case 2:
				//IF there's an actual rental
				DriverSetting.getOrCreateInstance().clearBooking((SplashActivity) owner);

				if (rentalStatusData == null)
					return;

				if (TextHelper.isNotBlank(rentalStatusData.getAgreementId()))
					DriverSetting.getOrCreateInstance().setCarBookingId(rentalStatusData.getAgreementId());
				if (TextHelper.isNotBlank(rentalStatusData.getStartDate()))
					DriverSetting.getOrCreateInstance().setStartTime(Long.parseLong(rentalStatusData.getStartDate()));
				if (rentalStatusData.getCar() != null)
					DriverSetting.getOrCreateInstance().setCar(rentalStatusData.getCar());
				DriverSetting.getOrCreateInstance().setCheckedIn(rentalStatusData.isAttach());
				DriverSetting.getOrCreateInstance().setActive(rentalStatusData.isDalkan());

				if (rentalStatusData.getCar() != null && rentalStatusData.getCar().getCarLocationLatitude() != null) {
					try { //if its not a number
						LatLng lastKnownLatLng = new LatLng(Double.parseDouble(rentalStatusData.getCar().getCarLocationLatitude()), Double.parseDouble(rentalStatusData.getCar().getCarLocationLongitude()));
						DriverSetting.getOrCreateInstance().setLastKnownLocation(lastKnownLatLng);

						// The drop-off point comes from the parking spot; a missing spot surfaces
						// as a caught NullPointerException, by which time the car location is
						// already set.
						LatLng dropOffLatLng = new LatLng(rentalStatusData.getParkingSpot().getLatitude(), rentalStatusData.getParkingSpot().getLongitude());
						DriverSetting.getOrCreateInstance().dropoffLocation = dropOffLatLng;
					} catch (NumberFormatException nfe) {
						logShare("NumberFormatException =" + nfe);
					} catch (NullPointerException e) {
						e.getStackTrace();
					}
				}

				break;
			default:
				break;
		}

		((SplashActivity) owner).setSplashProgress(100);
		((SplashActivity) owner).setRentalStatus(rentalStatus.getStatus());
	}

	public void sendRequest(String p) {
		((ServerPresenter) delegate).sendOtp(p);
	}

	/**
	 * Passes the three values unchanged to the delegate's push-token call.
	 */
	public void submitForm(String net, String height, String color) {
		((ServerPresenter) delegate).sendPushToken(net, height, color);
	}

	/**
	 * Passes all four values unchanged to the delegate's startRental; handleYoutubeClip uses it to
	 * record a skipped clip.
	 */
	public void trackEvent(String role, String feature, int result, String player) {
		((ServerPresenter) delegate).startRental(role, feature, result, player);
	}

}
