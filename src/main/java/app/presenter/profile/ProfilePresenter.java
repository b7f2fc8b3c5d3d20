/*
 * Runs profile network requests through NetworkManager and turns each callback into a call on the
 * wrapped presenter. That presenter must be a ProfileUpdatePresenter for the error and success
 * paths that cast it. deleteAccount reports failures as info messages and hides progress on
 * success. loadUser and updateProfile trigger a refresh on authentication errors. Otherwise they
 * pass the returned user to the presenter, or report an error or warning when the response holds
 * no user.
 */
package app.presenter.profile;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.get.GetUserResponse;
import com.priberia.buzz_car.network.server.responses.put.UpdateProfileResponse;

import app.base2.BasePresenter;
import app.network.NetworkCallback;
import profile.update.presenter.ProfileUpdatePresenter;
import share.base.Presenter;

public class ProfilePresenter extends BasePresenter {
    public ProfilePresenter(Presenter presenter) {
        super(presenter);
    }

    public void deleteAccount(String token) {
        NetworkManager.deleteUser(token, new NetworkCallback() {
            public void onAuthenticationError() {
                ((ProfileUpdatePresenter) ProfilePresenter.this.presenter).showInfo(MyApp.generalErrorMessage);
            }

            public void onError(String message) {
                ((ProfileUpdatePresenter) ProfilePresenter.this.presenter).showInfo(message);
            }

            public void onSuccess(Object result) {
                ((ProfileUpdatePresenter) ProfilePresenter.this.presenter).hideProgress();
            }
        });
    }

    public void loadUser(String token) {
        NetworkManager.getUser(token, new NetworkCallback() {
            public void onAuthenticationError() {
                // On authentication errors the wrapped presenter refreshes and nothing is shown.
                ProfilePresenter.this.presenter.refresh();
            }

            public void onError(String message) {
                ((ProfileUpdatePresenter) ProfilePresenter.this.presenter).showError(message);
            }

            public void onSuccess(Object result) {
                User user = ((GetUserResponse) result).getUser();
                // A response without a user is reported as an error rather than displayed.
                if (user != null) {
                    ((ProfileUpdatePresenter) ProfilePresenter.this.presenter).showUserProfile(user);
                } else {
                    ((ProfileUpdatePresenter) ProfilePresenter.this.presenter).showError("Returned user is null.");
                }
            }
        });
    }

    public void updateProfile(String token, String firstName, String lastName, String email, String phone, String idNumber, String birthDate) {
        NetworkManager.updateProfile(token, firstName, lastName, email, phone, idNumber, birthDate, new NetworkCallback() {
            public void onAuthenticationError() {
                ProfilePresenter.this.presenter.refresh();
            }

            public void onError(String message) {
                ((ProfileUpdatePresenter) ProfilePresenter.this.presenter).showWarning(message);
            }

            public void onSuccess(Object result) {
                UpdateProfileResponse updateProfileResponse = (UpdateProfileResponse) result;
                // Both a null response and a response without a user produce the same warning.
                if (updateProfileResponse == null || updateProfileResponse.getUser() == null) {
                    ((ProfileUpdatePresenter) ProfilePresenter.this.presenter).showWarning("Returned updateProfile is null.");
                } else {
                    ((ProfileUpdatePresenter) ProfilePresenter.this.presenter).showPersonalInfo(updateProfileResponse.getUser());
                }
            }
        });
    }
}
