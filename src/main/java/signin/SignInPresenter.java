/*
 * Presenter for the sign-in screen. It hands work to SignInInteractor and sends results back to
 * its owner cast to SignInActivity, so any other owner type throws ClassCastException on these
 * calls. Registration normalizes the birth date first, and OTP verification rejects empty names
 * before reaching the interactor. After a successful sign-in it requests the device's FCM token
 * through a callback that sends the token to the interactor, and then it notifies the view.
 */
package signin;

import android.content.Context;

import com.google.gson.Gson;
import com.priberia.buzz_car.application.activities.sign_in.view.SignInActivity;
import com.priberia.buzz_car.entities.User;

import app.view.BaseView;
import app.util2.AppUtil;
import app.util2.DateUtil;
import interactors.SignInInteractor;
import share.base.LoggingPresenter;

public class SignInPresenter extends LoggingPresenter {
  public SignInPresenter(BaseView owner) {
    super(owner);
    // The interactor gets this presenter and is stored in delegate. Later calls cast delegate back
    // to SignInInteractor.
    delegate = new SignInInteractor(this);
  }

  @Override
  public void refresh() {
    owner.refreshView();
  }

  public void showError(int iconId,String s) {
    ((SignInActivity)owner).onSignInError(iconId,s);
  }

  public void showInvalidCredentials(String title,String subtitle,String icon){
    ((SignInActivity)owner).onSignInSuccess(title,subtitle,icon);
  }

  /**
   * The user error for carId is set first. Then code, msg and token become the popup's title,
   * subtitle and icon.
   */
  public void showLoginFailure(String code, String msg, String token, int carId) {
    ((SignInActivity)owner).setUserError(carId);
    showInvalidCredentials(code,msg,token);
  }

  public void showMessage(String s) {
    ((SignInActivity)owner).onValidateOtpError(s);
  }

  public void onSignInSuccess(User user) {
    AppUtil.fetchFcmToken(new AppUtil.TokenListener() {
      @Override
      public void onToken(String token) {
        ((SignInInteractor)delegate).updateDeviceToken(user, token, "Android");
      }
    });

    ((SignInActivity)owner).onValidateOtpSuccess(user);
  }

  public void registerUser(Context context, String firstName, String lastName, String user_id_, String birthDate, boolean commercial) {
    // The birth date is normalized by DateUtil.normalizeIsoDate with the "dd/MM/yyyy" pattern
    // before it is sent. That helper decides the exact input and output formats.
    String formattedBirthDate=DateUtil.normalizeIsoDate(birthDate,"dd/MM/yyyy");
    ((SignInInteractor)delegate).registerUser(context, firstName, lastName, user_id_,formattedBirthDate, commercial);
  }

  public void verifyOtp(String firstName, String lastName, String user_id_, String birthDate) {
    // Only the two names are checked. Gson turns the message into a JSON string, so the view
    // receives it with quotes, as "\"Invalid OTP Token or Code\"".
    if (firstName==null||firstName.isEmpty() || lastName==null||lastName.isEmpty()){
      showMessage(new Gson().toJson("Invalid OTP Token or Code"));
    }
    else {
      ((SignInInteractor)delegate).verifyOtp(firstName, lastName, user_id_, birthDate);
    }
  }
}
