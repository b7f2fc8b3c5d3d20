/*
 * Signs a registered driver in through the real views. The form is filled and submitted, the birth
 * date goes through the app's own date picker, and the SMS code is read back from the test server
 * and typed into the OTP dialog. next, submit and enterCode are shared with SignInRoutingTest;
 * next takes each started activity from AppRunner.nextStarted once, so steps must be checked in
 * the order the app starts them.
 */
package com.priberia.buzz_car.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.firebase.FirebaseApp;
import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.sign_in.view.SignInActivity;
import com.priberia.buzz_car.application.dialogs.date_picker.DatePickerDialog;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.prod.R;
import com.priberia.buzz_car.utils.SecurePreferencesUtil;

/** A registered driver signs in with ID, licence and date of birth, then the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    /** The next activity the app starts, checked by its class name. */
    public static Intent next(String name) {
        // A one-element array lets the lambda keep the intent it polled, since locals captured by
        // a lambda must be effectively final.
        Intent[] n = new Intent[1];
        assertTrue("starts " + name, AppRunner.waitFor(() -> (n[0] = AppRunner.nextStarted()) != null, 15000));
        // Everything up to the last dot is stripped, so callers name the simple class without its
        // package.
        assertEquals(name, n[0].getComponent().getClassName().replaceAll(".*\\.", ""));
        return n[0];
    }

    /** Fills the form through its views (the birth date through the picker) and presses next. */
    static void submit(SignInActivity a, String id, String licence, int year, int month, int day) {
        ((EditText) a.findViewById(R.id.idNumberEdtTxt)).setText(id);
        ((EditText) a.findViewById(R.id.licenseNumberEdtTxt)).setText(licence);
        a.findViewById(R.id.dateOfBirthEdtTxt).performClick();
        // The picker is taken as the newest dialog, so this must run right after the click that
        // opens it.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.setDate(year, month, day).findViewById(R.id.okBtn).performClick();
        a.findViewById(R.id.bottomLayerNextBtn).performClick();
    }

    /** Types the code the server sent to this phone (or the given one) into the OTP dialog and confirms it. */
    static void enterCode(SignInActivity a, String phone, String code) {
        assertTrue("the OTP dialog opens", AppRunner.waitFor(() -> a.otpDialog != null && a.otpDialog.isShowing(), 10000));
        ((EditText) a.otpDialog.findViewById(R.id.otpInput)).setText(code != null ? code : AppRunner.server.lastOtp(phone));
        a.otpDialog.findViewById(R.id.btn_yes).performClick();
    }

    @Test
    public void registeredDriverSignsInFromTheMenuAndReachesTheMap() throws Exception {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        MyApp.appSettings.clear(); // FirebaseInitProvider's work on a device
        Activity main = AppRunner.startToMain();
        Activity onBoarding = AppRunner.launch(AppRunner.drawer(main, "login"));
        onBoarding.findViewById(R.id.bottomLayer_subTitle_tv).performClick();
        SignInActivity signIn = (SignInActivity) AppRunner.launch(next("SignInActivity"));

        submit(signIn, "123456782", "7654321", 1985, 4, 12);
        assertEquals("12/04/1985", ((EditText) signIn.findViewById(R.id.dateOfBirthEdtTxt)).getText().toString());
        enterCode(signIn, "0501234567", null);

        Intent map = next("MainActivity");
        String userId = "2203";
        // The map is opened with a User whose auth token is the server's id for this driver, the
        // same value sign-in stores under "is registered".
        assertEquals(userId, ((User) map.getSerializableExtra("user object")).getAuthToken());
        assertEquals(userId, new SecurePreferencesUtil(signIn, "prefs", "", true).getString("is registered"));
        // The login call carries the birth date as year-month-day while the field shows
        // day/month/year, so this also covers the format conversion.
        assertFalse(AppRunner.server.calls("login IdType=ID&IdNumber=123456782&DrivingLicense=7654321&BirthDate=1985-04-12").isEmpty());
        // The push-token update arrives asynchronously, so it is polled for up to five seconds
        // instead of checked at once.
        assertTrue(AppRunner.waitFor(() -> !AppRunner.server.calls("updatePushToken userId=" + userId).isEmpty(), 5000));
        assertTrue(signIn.isFinishing());
        assertFalse(signIn.otpDialog.isShowing());
    }
}
