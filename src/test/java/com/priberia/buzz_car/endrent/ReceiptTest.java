/*
 * Ends a rental on the default server settings, renames the receipt from the receipt screen and
 * follows the survey page that opens. It then returns the survey's result to MainActivity and
 * expects the rental screen gone. The agreement id read from the first /close call ties the survey
 * URL to this rental. The server's recorded invoiceCustomerDetails call confirms the new name was
 * sent.
 */
package com.priberia.buzz_car.endrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.web.WebActivity;
import com.priberia.buzz_car.prod.R;

import app.receipt.ui.ReceiptFragment;
import app.receiptname.ChangeReceiptNameFragment;
import stub.PlayServicesStandIn;

/** After the rental the receipt is issued to another name, the survey opens, and the rental screen ends. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesStandIn.PlayServicesInstalled.class, PlayServicesStandIn.FusedLocation.class})
public class ReceiptTest {

    @BeforeClass
    public static void server() {
        // No setting is changed here, unlike FeedbackTest. The survey branch relies on the
        // server's own "howazit" value.
        AppRunner.startServer();
    }

    @Test
    public void receiptRenamedThenSurveyThenBackToTheMap() throws Exception {
        MainActivity main = EndRentalTest.toClosingScreen("2345678");
        EndRentalTest.endRental(main);
        assertTrue(AppRunner.waitFor(() -> EndRentalTest.inner(main) instanceof ReceiptFragment
                && EndRentalTest.inner(main).getView() != null, 10000));
        // Uses the first /close call, since this class closes one rental; "agreements/77/close"
        // yields "77".
        String agreement = AppRunner.server.calls("/close").get(0).replaceAll(".*agreements/(\\d+)/close.*", "$1");

        // Tapping the receipt's subtitle opens ChangeReceiptNameFragment in the popup container.
        EndRentalTest.tap(main, R.id.bottomLayer_subTitle_tv);
        // A one-element array lets the lambda store the fragment it found, because lambdas may
        // only capture effectively final locals.
        Fragment[] rename = new Fragment[1];
        assertTrue(AppRunner.waitFor(() -> (rename[0] = main.getSupportFragmentManager()
                .findFragmentById(R.id.pop_up_manager_container)) instanceof ChangeReceiptNameFragment, 5000));
        ((TextView) rename[0].getView().findViewById(R.id.nameEdtTxt)).setText("Acme Ltd");
        ((TextView) rename[0].getView().findViewById(R.id.idNumberEdtTxt)).setText("513456789");
        rename[0].getView().findViewById(R.id.bottomLayerNextBtn).performClick();

        // the rename's success presses "next": with the survey setting on, the survey page opens
        ShadowActivity.IntentForResult[] web = new ShadowActivity.IntentForResult[1];
        assertTrue("survey", AppRunner.waitFor(() -> (web[0] = shadowOf(main).getNextStartedActivityForResult()) != null
                && WebActivity.class.getName().equals(web[0].intent.getComponent().getClassName()), 10000));
        assertTrue(web[0].intent.getStringExtra("url").endsWith("/survey/" + agreement));
        assertTrue(AppRunner.server.calls("invoiceCustomerDetails").get(0).contains("customerName=Acme Ltd"));

        // Delivers RESULT_OK for the survey intent back to MainActivity as if the web page had
        // closed. The rental screen only ends after this.
        shadowOf(main).receiveResult(web[0].intent, Activity.RESULT_OK, null); // the survey page is closed
        // A null inner fragment also passes, since the popup may hold nothing once the receipt is
        // gone.
        assertTrue(AppRunner.waitFor(() -> EndRentalTest.inner(main) == null
                || !(EndRentalTest.inner(main) instanceof ReceiptFragment), 5000));
        assertTrue(main.getSharedPreferences("top message", Context.MODE_PRIVATE).getBoolean("take key", false));
    }
}
