/*
 * Handles phone sign-up by validating the phone and the OTP token and code locally. Valid input
 * goes to an OtpPresenter delegate, which requests an OTP or registers the user; outcomes are
 * routed to SignUpActivity callbacks. Null or empty input never reaches the delegate and produces
 * an error callback instead, and the owner must be a SignUpActivity because every callback casts
 * to it.
 */
package signup;

import com.priberia.buzz_car.application.activities.sign_up.sign_up.view.SignUpActivity;
import com.priberia.buzz_car.entities.User;

import app.auth.OtpPresenter;

import app.view.BaseView;

import share.base.LoggingPresenter;

public class SignUpPresenter extends LoggingPresenter {

    public SignUpPresenter(BaseView view){
        super(view);
        delegate = new OtpPresenter(this);
    }

    public void showError(String msg){
        ((SignUpActivity)owner).onSendOtpError(msg);
    }

    @Override
    public void refresh() {
    }

    /**
     * A null or empty token goes to onSendOtpError; any other token goes to onSendOtpSuccess.
     */
    public void checkOtpToken(String token){
        if(token==null || token.isEmpty()){
            showError("Invalid OTP Token");
            return;
        }

        ((SignUpActivity)owner).onSendOtpSuccess(token);
    }

    public void showTokenError(String msg){
        ((SignUpActivity)owner).onValidateOtpError(msg);
    }

    public void showUser(User u){
        ((SignUpActivity)owner).onValidateOtpSuccess(u);
    }

    /**
     * Only the phone is checked; channel and checkWithUser are passed to requestOtp unchanged.
     */
    public void submitPhone(String phone,String channel,boolean checkWithUser){
        if(phone==null || phone.isEmpty()) {
            // Handle invalid phone input
            showError("Invalid Phone");
            return;
        }
        User user = new User();
        user.setPhone(phone);
        ((OtpPresenter) delegate).requestOtp(phone,channel,checkWithUser);
    }

    /**
     * Only token and code are checked, so customerId and provider reach registerUser even when
     * null.
     */
    public void submitOtp(String token, String code, String customerId, String provider){
        if(token==null || token.isEmpty() || code == null || code.isEmpty()) {
            // Handle invalid token or code input
            showTokenError("Invalid OTP Token or Code");
            return;
        }

        ((OtpPresenter) delegate).registerUser(token, code, customerId, provider);
    }

}
