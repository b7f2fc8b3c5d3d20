/*
 * Fills in the card form of the sign-up payment step and checks what reaches the test server. open
 * builds the extras the scanner step passes and launches the screen for a user from
 * SignedIn.start. Server call counts are read before each submit, so the asserts compare against
 * that baseline instead of absolute numbers. The gateway declines unless
 * setCardGatewayApproves(true) is set, and that is reset in a finally block so other tests still
 * see declines. Expiry entry and dialog messages go through UpdatePaymentTest's pickExpiry and
 * lastMessage helpers.
 */
package com.priberia.buzz_car.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.sign_up.payment_details.view.PaymentDetailsActivity;
import com.priberia.buzz_car.contract.SignedIn;
import com.priberia.buzz_car.prod.R;

import calronor.control.activities.SNCreditCardScanActivity;
import calronor.ocr.common.OCRManager;

/** A card added on the sign-up card step, verified by the card gateway (a J5 transaction) and stored by the server. */
@RunWith(RobolectricTestRunner.class)
public class PaymentDetailsTest {
    /**
     * User id that each test signs in as.
     */
    static final String NOA = "2213";

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    /** The intent ScannerActivity builds for its card step. */
    static PaymentDetailsActivity open(MainActivity main) throws Exception {
        // Extras are matched by their key strings, so these must be spelled exactly as the screen
        // reads them. The user and id number come from the signed-in main screen.
        Intent intent = new Intent(main, PaymentDetailsActivity.class)
                .putExtra("isFromSignUp", true)
                .putExtra("intent key passport type", false)
                .putExtra("is foreign", false)
                .putExtra("show skip btn", true)
                .putExtra("id number", main.user.getIdNumber())
                .putExtra("user object", main.user);
        return (PaymentDetailsActivity) AppRunner.launch(intent);
    }

    @Test
    public void declinedCardIsShownThenTheApprovedCardIsSaved() throws Exception {
        MainActivity main = SignedIn.start(NOA);
        PaymentDetailsActivity screen = open(main);
        // Baseline count of gateway calls; the declined submit adds two to it.
        int gateway = AppRunner.server.calls("/xpo/Relay").size();
        screen.cardNumberEdit.setText("5555555555554444");
        // November, two years ahead, is a valid future expiry, which later shows up as
        // ValidDate=11/ in the stored card.
        UpdatePaymentTest.pickExpiry(screen.expirationEdit, Calendar.getInstance().get(Calendar.YEAR) + 2, 11);
        screen.cvvEdit.setText("321");
        screen.findViewById(R.id.bottomLayerNextBtn_text).performClick();

        String declined = screen.getString(R.string.payment_details_error_004);
        // The decline message appears only after the gateway answers, so it is polled.
        assertTrue(AppRunner.waitFor(() -> declined.equals(UpdatePaymentTest.lastMessage()), 10000));
        assertEquals(gateway + 2, AppRunner.server.calls("/xpo/Relay").size());
        // A Credit_Card call still reaches the server after the decline.
        assertTrue(AppRunner.waitFor(() -> AppRunner.server.calls("Credit_Card").size() > 0, 5000));

        AppRunner.server.setCardGatewayApproves(true);
        try {
            // The second tap resubmits the same fields, now against an approving gateway.
            screen.findViewById(R.id.bottomLayerNextBtn_text).performClick();
            assertTrue(AppRunner.waitFor(screen::isFinishing, 10000));
        } finally {
            AppRunner.server.setCardGatewayApproves(false);
        }
        // RESULT_OK is what tells the caller that the card step passed.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String stored = AppRunner.server.calls(NOA + "/CardDetails").get(0);
        // The recorded request is the assertion message, so a failure prints it.
        assertTrue(stored, stored.contains("ValidDate=11/") && stored.contains("TransactionType=J5"));
        // The update-payment screen then shows the saved card, ending in 4444.
        assertTrue(UpdatePaymentTest.open(main).cardNumberEditText.getText().toString().endsWith("4444"));
    }

    @Test
    public void aCardExpiringThisMonthIsAccepted() throws Exception {
        PaymentDetailsActivity screen = open(SignedIn.start(NOA));
        int cg = AppRunner.server.calls("get_cg").size();
        Calendar now = Calendar.getInstance();
        screen.cardNumberEdit.setText("5555555555554444");
        // Calendar.MONTH is zero-based, so adding 1 gives the picker's 1–12 month: in March MONTH
        // is 2 and the picker gets 3.
        UpdatePaymentTest.pickExpiry(screen.expirationEdit, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        screen.cvvEdit.setText("321");
        screen.findViewById(R.id.bottomLayerNextBtn_text).performClick();
        // No expiry error means validation counts the current month as unexpired; the request then
        // goes through get_cg and the gateway declines it.
        assertNull(((TextInputLayout) screen.findViewById(R.id.expirationDate_parent)).getError());
        String declined = screen.getString(R.string.payment_details_error_004);
        assertTrue(AppRunner.waitFor(() -> declined.equals(UpdatePaymentTest.lastMessage()), 10000));
        assertTrue(AppRunner.server.calls("get_cg").size() > cg);
    }

    @Test
    public void anIncompleteCardMarksEveryFieldAndSendsNothing() throws Exception {
        PaymentDetailsActivity screen = open(SignedIn.start(NOA));
        int cg = AppRunner.server.calls("get_cg").size();
        // A four-digit number with expiry and CVV left empty fails validation on all three fields.
        screen.cardNumberEdit.setText("4111");
        screen.findViewById(R.id.bottomLayerNextBtn_text).performClick();
        String invalid = screen.getString(R.string.invalid_field);
        for (int parent : new int[]{R.id.cardNumber_EdtTxt_parent, R.id.expirationDate_parent, R.id.cvvEdtTxt_parent}) {
            assertEquals(invalid, String.valueOf(((TextInputLayout) screen.findViewById(parent)).getError()));
        }
        // A half-second wait gives any stray request time to reach the server before the assert
        // checks that none was sent.
        AppRunner.waitFor(() -> false, 500);
        assertEquals(cg, AppRunner.server.calls("get_cg").size());
    }

    @Test
    public void cardScanWithoutACameraAbortsAndLeavesTheForm() throws Exception {
        PaymentDetailsActivity screen = open(SignedIn.start(NOA));
        // Without a camera the scanner activity finishes at launch with the aborted result code.
        screen.findViewById(R.id.scanBtn).performClick();
        Intent scan = AppRunner.nextStarted();
        assertEquals(SNCreditCardScanActivity.class.getName(), scan.getComponent().getClassName());

        Activity scanner = AppRunner.launch(scan);
        assertTrue(scanner.isFinishing());
        assertEquals(OCRManager.SN_RESULT_SCAN_ABORTED, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        assertNotNull(result.getSerializableExtra("SCAN_RESULT_ABORT_REASON"));
        // Feeding the aborted result back to the form has to leave the card number empty.
        shadowOf(screen).receiveResult(scan, OCRManager.SN_RESULT_SCAN_ABORTED, result);
        assertEquals("", screen.cardNumberEdit.getText().toString());
    }
}
