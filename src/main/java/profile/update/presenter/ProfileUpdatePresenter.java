/*
 * Connects the profile-update screen to a ProfilePresenter delegate. loadProfile, updateUser and
 * setToken start requests, and the show and hide methods pass the results to the owner, which must
 * be a ProfileUpdateActivity for the casts to work. loadProfile and updateUser first check a
 * stored token or session id. If it is blank they report a message and make no request.
 */
package profile.update.presenter;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.profile_update.view.ProfileUpdateActivity;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.entities.User;

import app.presenter.profile.ProfilePresenter;
import app.util2.TextHelper;
import app.view.BaseView;
import share.base.LoggingPresenter;

public class ProfileUpdatePresenter extends LoggingPresenter {
    public ProfileUpdatePresenter(BaseView profileUpdateActivity) {
        super(profileUpdateActivity);
        delegate=new ProfilePresenter(this);
    }

    /**
     * Passes the token to the delegate's deleteAccount request. hideProgress is the method that
     * tells the activity the user was deleted.
     */
    public void setToken(String token) {
        ((ProfilePresenter) delegate).deleteAccount(token);
    }

    @Override
    public void refresh() {
        owner.refresh();
    }

    public void loadProfile() {
        // Uses the app settings' registered value as the auth token. A blank token goes to
        // showError instead of a request.
        String authToken = MyApp.appSettings.registered;
        if (TextHelper.isNotBlank(authToken))
        ((ProfilePresenter) delegate).loadUser(authToken);
        else
            showError("authToken null");
    }

    /**
     * Routes the text to the activity's showError display.
     */
    public void showInfo(String accountDeleted) {
        ((ProfileUpdateActivity)owner).showError(accountDeleted);
    }

    public void hideProgress() {
        ((ProfileUpdateActivity)owner).onUserDeleted();
    }

    public void showError(String error) {
        ((ProfileUpdateActivity)owner).onLoadFailed(error);
    }

    /**
     * A null user is dropped without a callback. showPersonalInfo follows the same rule.
     */
    public void showUserProfile(User user) {
        if (user != null)
            ((ProfileUpdateActivity)owner).onProfileLoaded(user);
    }

    public void showWarning(String msg) {
        ((ProfileUpdateActivity)owner).showLoadError(msg);
    }

    public void showPersonalInfo(User user) {
        if (user != null)
            ((ProfileUpdateActivity)owner).onProfileUpdated(user);
    }

    public void updateUser(User user) {
        // A blank session id shows a warning and stops. Otherwise the id is read again and seven
        // user fields are sent, so user must not be null at that point.
        if (!TextHelper.isNotBlank(DriverSetting.getOrCreateInstance().getAppSessionId())) {
            showWarning("UserId =null");
            return;
        }
        ((ProfilePresenter) delegate).updateProfile(DriverSetting.getOrCreateInstance().getAppSessionId(), user.getFirstName(),
                user.getLastName(), user.getAddressStreetNumber(), user.getAddressCity(), user.getEmail(), user.getPhone());
    }
}
