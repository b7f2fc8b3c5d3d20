/*
 * Starts the splash as two drivers that the local server treats differently. For MAYA the test
 * accepts the renew alert and waits for the code dialog. It enters the code the server last sent
 * to the given phone, then checks the validation call, the saved registration and the user handed
 * to MainActivity. For RINA it checks that the alert shows the configured locked_out text and that
 * closing it finishes the splash without starting another activity.
 */
package com.priberia.buzz_car.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.poovam.pinedittextfield.PinField;
import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.splash.view.SplashActivity;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.prod.R;

import otp.RenewTokenDialog;
import splash.SplashPresenter;

/** An old registration (741) is renewed with an SMS code at start-up; a locked-out driver (751) is stopped. */
@RunWith(RobolectricTestRunner.class)
public class TokenRenewalTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }
    private static final String MAYA = "2212";
    private static final String RINA = "2215";

    @Test
    public void expiredRegistrationIsRenewedWithTheSmsCode() throws Exception {
        SplashActivity splash = Boot.splash(MAYA);
        AlertDialog renew = Boot.alert();
        assertEquals(splash.getString(R.string.renew_user_token_title), shadowOf(renew).getTitle().toString());
        renew.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The wait also requires the presenter's query, because the code can only be checked once
        // the renewal request has answered.
        assertTrue(AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RenewTokenDialog
                && ((SplashPresenter) splash.presenter).query != null, 20000));
        RenewTokenDialog otp = (RenewTokenDialog) ShadowDialog.getLatestDialog();
        assertFalse(AppRunner.server.calls("renewUserId/" + MAYA).isEmpty());
        ((PinField) otp.findViewById(R.id.otpInput)).setText(AppRunner.server.lastOtp("0541234567"));
        // The confirm button is expected to become enabled only once the full code is entered.
        assertTrue(otp.findViewById(R.id.btn_yes).isEnabled());
        otp.findViewById(R.id.btn_yes).performClick();

        Intent main = Boot.next(MainActivity.class);
        assertFalse(AppRunner.server.calls("validateOTPUserId").isEmpty());
        // After validation the renewed token is stored as the registration and handed on as the
        // user's auth token.
        assertEquals(MAYA, MyApp.appSettings.registered);
        assertEquals(MAYA, ((User) main.getSerializableExtra("user object")).getAuthToken());
    }

    @Test
    public void lockedOutDriverGetsTheConfiguredMessageAndTheAppCloses() throws Exception {
        SplashActivity splash = Boot.splash(RINA);
        AlertDialog locked = Boot.alert();
        assertEquals(MyApp.appSettings.getConfig().getSetting("locked_out"), shadowOf(locked).getMessage().toString());
        // The negative button closes the app; nextStarted must then be null, so no activity
        // follows the splash.
        locked.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(AppRunner.waitFor(splash::isFinishing, 5000));
        assertNull(AppRunner.nextStarted());
    }
}
