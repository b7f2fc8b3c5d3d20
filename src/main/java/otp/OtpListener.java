/*
 * Callbacks an OtpDialog uses to report resend requests and entered codes.
 */
package otp;

public interface OtpListener {

    void onResendRequested();

    void onCodeSubmitted(String code, OtpDialog dialog);
}
