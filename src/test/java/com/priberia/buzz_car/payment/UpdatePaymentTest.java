/*
 * Changes the saved card on the update-payment screen opened from the side menu and checks the
 * gateway and server calls. It also holds helpers that PaymentDetailsTest uses: pickExpiry drives
 * the app's month/year dialog, and lastMessage reads the message of the newest alert dialog, or
 * null if none has shown. The gateway declines until a test sets setCardGatewayApproves(true),
 * which is reset in a finally block. Call counts are captured before each submit so the asserts
 * compare against them.
 */
package com.priberia.buzz_car.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Calendar;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.update_payment.view.UpdatePaymentActivity;
import com.priberia.buzz_car.contract.SignedIn;
import com.priberia.buzz_car.prod.R;

import app.dialog2.DatePickerDialog2;

/** The payment card changed from the side menu; the card gateway declines until the test lets it pass. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePaymentTest {
    /**
     * Same user id as in PaymentDetailsTest.
     */
    static final String NOA = "2213";

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    /** The user picks the expiry in the app's month/year picker (a scroll of each wheel, then OK). */
    static void pickExpiry(EditText field, int year, int month) {
        field.performClick();
        // Clicking the field opens the picker, which has to be the latest dialog for this cast.
        DatePickerDialog2 picker = (DatePickerDialog2) ShadowDialog.getLatestDialog();
        scroll(picker.yearPicker, year);
        scroll(picker.monthPicker, month);
        picker.findViewById(R.id.okBtn).performClick();
    }

    static void scroll(NumberPicker wheel, int value) {
        // setValueInternal is NumberPicker's private setter. Passing true for its notify flag
        // fires the value-change listener the way a user scroll does, which plain setValue does
        // not.
        ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    static UpdatePaymentActivity open(MainActivity main) throws Exception {
        // SignedIn.tap presses the menu item with this label and returns the intent it started.
        Intent intent = SignedIn.tap(main, R.string.item_update_payment);
        assertEquals(UpdatePaymentActivity.class.getName(), intent.getComponent().getClassName());
        UpdatePaymentActivity screen = (UpdatePaymentActivity) AppRunner.launch(intent);
        // Waits until the saved card has loaded into the number field, so callers get a filled
        // screen.
        assertTrue(AppRunner.waitFor(() -> screen.cardNumberEditText.getText().length() > 0, 10000));
        return screen;
    }

    static String lastMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a dialog with no message into the text "null", while no dialog at
        // all gives null.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    @Test
    public void declinedCardIsShownThenAnApprovedCardIsSaved() throws Exception {
        MainActivity main = SignedIn.start(NOA);
        UpdatePaymentActivity screen = open(main);
        String saved = screen.cardNumberEditText.getText().toString();
        // The loaded field starts with the masked card prefix, and the field text is the failure
        // message.
        assertTrue(saved, saved.startsWith(screen.getString(R.string.update_payment_details_prefix_card_number)));

        // Two baselines: gateway calls, and stored-card calls for this user.
        int gateway = AppRunner.server.calls("/xpo/Relay").size(), stored = AppRunner.server.calls(NOA + "/CardDetails").size();
        screen.cardNumberEditText.setText("4111111111111111");
        pickExpiry(screen.expirationDateEditText, Calendar.getInstance().get(Calendar.YEAR) + 3, 6);
        screen.cvvEditText.setText("123");
        screen.findViewById(R.id.bottomLayerNextBtn_text).performClick();
        String declined = screen.getString(R.string.payment_details_error_004);
        assertTrue(AppRunner.waitFor(() -> declined.equals(lastMessage()), 10000));
        assertEquals(gateway + 2, AppRunner.server.calls("/xpo/Relay").size());   // session, then the J5 verify
        assertEquals("a declined card is not stored", stored, AppRunner.server.calls(NOA + "/CardDetails").size());

        AppRunner.server.setCardGatewayApproves(true);
        try {
            screen.findViewById(R.id.bottomLayerNextBtn_text).performClick();
            String ok = screen.getString(R.string.update_success_dialog_msg);
            // After approval, the success message replaces the decline as the latest dialog.
            assertTrue(AppRunner.waitFor(() -> ok.equals(lastMessage()), 10000));
        } finally {
            AppRunner.server.setCardGatewayApproves(false);
        }
        assertTrue(AppRunner.waitFor(screen::isFinishing, 5000));
        // Reopening the screen from the same main screen shows the new card's last four digits.
        assertTrue(open(main).cardNumberEditText.getText().toString().endsWith("1111"));
    }

    @Test
    public void googlePayWithoutAWalletChargesNothing() throws Exception {
        UpdatePaymentActivity screen = open(SignedIn.start(NOA));
        int gateway = AppRunner.server.calls("/xpo/Relay").size();
        screen.googlePayButton.performClick();
        // The button turns unclickable as soon as Google Pay starts.
        assertFalse(screen.googlePayButton.isClickable());
        assertTrue("the failed sheet hands the button back", AppRunner.waitFor(screen.googlePayButton::isClickable, 5000));
        // A failed Google Pay attempt makes no gateway call.
        assertEquals(gateway, AppRunner.server.calls("/xpo/Relay").size());
    }
}
