/*
 * Receives what the splash screen's presenter does during startup: progress and animation, remote
 * config and analytics setup, user and token checks, dialogs, and the final routing off the splash
 * screen.
 */
package splashview;

import android.content.DialogInterface;

import com.priberia.buzz_car.entities.User;

import java.util.List;

import app.view.BaseView;

/**
 * The splash screen as its presenter drives it: each startup step reports progress, data and errors here.
 */
public interface SplashView extends BaseView {

    void continueAfterConfig();

    void initAnalytics();

    void initAppsFlyer(String aid);

    void fetchRemoteConfig();

    boolean isEmulator();

    void onAidSuccess(String aid);

    void onAidFailure(String message);

    void onClipUrl(String url);

    void showSplashError(String mess);

    void showErrorDialog(String message);

    void onRenewTokenRequired(String crmToken, boolean isForeign);

    void handleFirstLaunch();

    void updateFirebaseTopics(User user);

    void createNotificationChannel();

    void openYoutubeClip(String url);

    void setPrivateLabels(List privateLabels);

    void setRentalStatus(int rentalStatus);

    void setErrorCode(int errorCode);

    void routeAfterSplash();

    void openContractFlow(int error);

    void handleUser(User user, boolean is_registered);

    void setSplashAnimation();

    void setSplashProgress(int progress);

    void showOtpDialog(String crmGuid, boolean isForeign);

    /**
     * The given listener is what the renew dialog's buttons call when clicked.
     */
    void showRenewDialog(DialogInterface.OnClickListener mlistener);

    void showRenewTokenDialog(String token, boolean isForeign);
}
