/*
 * Drives SignInActivity through the shared helpers of SignInTest against the test server started
 * once per class. Before each test, open clears stored settings, opens on-boarding the way the
 * menu does and clicks its sign-in link, so every case starts from the same signed-out screen.
 * Each test submits ID, licence and birth date, then checks what the server recorded, whether the
 * OTP dialog was built, and which activity starts next with which extras.
 */
package com.priberia.buzz_car.signin;

import static com.priberia.buzz_car.signin.SignInTest.enterCode;
import static com.priberia.buzz_car.signin.SignInTest.next;
import static com.priberia.buzz_car.signin.SignInTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.firebase.FirebaseApp;
import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.on_boarding.OnBoardingActivity;
import com.priberia.buzz_car.application.activities.sign_in.view.SignInActivity;
import com.priberia.buzz_car.prod.R;

/** Sign-in branches: a wrong code, details that do not match, an ID the server does not know, and the routing by the driver's code after the SMS step. */
@RunWith(RobolectricTestRunner.class)
public class SignInRoutingTest {
    /**
     * Set by open before each test; its otpDialog field stays null unless the server accepts the
     * submitted details and asks for a code.
     */
    SignInActivity signIn;

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    /** Sign-in opened from on-boarding, as the menu's "login" row opens it. */
    @Before
    public void open() throws Exception {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        MyApp.appSettings.clear(); // no driver left signed in by an earlier test in this JVM
        AppRunner.grantPermissions();
        // The "screen" extra selects the menu variant of on-boarding; the clicked subtitle link is
        // what starts SignInActivity, which next then takes from the started queue.
        AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), OnBoardingActivity.class).putExtra("screen", "תפריט"))
                .findViewById(R.id.bottomLayer_subTitle_tv).performClick();
        signIn = (SignInActivity) AppRunner.launch(next("SignInActivity"));
    }

    @Test
    public void wrongCodeStaysInTheCodeDialogWithItsMessage() {
        submit(signIn, "123456782", "7654321", 1985, 4, 12);
        assertTrue(AppRunner.waitFor(() -> signIn.otpDialog != null, 10000));
        String right = AppRunner.server.lastOtp("0501234567");
        // The wrong code can never match: it is 111111 unless that is the real code, in which case
        // it is 222222.
        enterCode(signIn, null, right.equals("111111") ? "222222" : "111111");
        TextView error = signIn.otpDialog.findViewById(R.id.otp_errorMessage);
        assertTrue(AppRunner.waitFor(() -> error.getText().length() > 0, 10000));
        assertEquals(signIn.getString(R.string.otp_error_message), error.getText().toString());
        assertTrue(signIn.otpDialog.isShowing());
        // No activity may have started, so a wrong code keeps the driver on sign-in instead of
        // routing anywhere.
        assertNull(AppRunner.nextStarted());

        enterCode(signIn, null, right); // the same code still works after a wrong try
        next("MainActivity");
    }

    @Test
    public void unknownDriverGetsTheServersAnswerAndNoCode() {
        submit(signIn, "111111118", "1234567", 1990, 1, 1);
        // Waits until the newest dialog is a showing AlertDialog with a non-empty message; the
        // message text comes from the server and is not compared.
        assertTrue("the server's answer is shown", AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().length() > 0, 10000));
        // Exactly one login call was made with this ID, and the OTP dialog was never built, so no
        // code was requested.
        assertEquals(1, AppRunner.server.calls("login IdType=ID&IdNumber=111111118").size());
        assertNull(signIn.otpDialog);
    }

    @Test
    public void idTheServerDoesNotKnowGoesOnToSignUp() {
        submit(signIn, "202020202", "1234567", 1990, 1, 1);
        // The sign-up welcome screen receives the login's error code as an extra; the -1 default
        // makes a missing extra fail the check.
        assertEquals(700, next("SignUpWelcomeActivity").getIntExtra("intent key user error", -1));
        assertEquals(1, AppRunner.server.calls("login IdType=ID&IdNumber=202020202").size());
        assertNull(signIn.otpDialog);
    }

    @Test
    public void expiredLicenceOpensTheLicenceDialogAfterTheCode() {
        submit(signIn, "987654324", "1112223", 1979, 11, 2);
        enterCode(signIn, "0507654321", null);
        Intent licence = next("LicenseExpiredDialog");
        // The flag defaults to false, so this passes only if the expired state was passed in
        // explicitly.
        assertTrue(licence.getBooleanExtra("already expired", false));
    }

    @Test
    public void unsignedContractOpensTheContractAfterTheCode() {
        submit(signIn, "555555556", "3334445", 1990, 6, 20);
        enterCode(signIn, "0541234567", null);
        assertEquals(0, next("ContractActivity").getIntExtra("intent key user error", -1));
    }
}
