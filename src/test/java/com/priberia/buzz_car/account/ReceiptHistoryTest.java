package com.priberia.buzz_car.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;

import java.time.LocalDate;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.receipt.view.ReceiptActivity;
import com.priberia.buzz_car.contract.SignedIn;
import com.priberia.buzz_car.endrent.EndRentalTest;
import com.priberia.buzz_car.prod.R;

/** The receipt history from the side menu, narrowed by the date-range spinner; a receipt opened as a PDF. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptHistoryTest {
    static final String ELI = "2201";  // receipts 3 and 45 days ago
    static final String SHIR = "2202";  // one receipt; the account is deleted elsewhere

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
        // Robolectric's spinner shadow calls the listener itself on setSelection, and the layout then again as Android does.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    static ReceiptActivity open(String userId, int receipts) throws Exception {
        Intent open = SignedIn.tap(SignedIn.start(userId), R.string.item_receipt);
        assertEquals(ReceiptActivity.class.getName(), open.getComponent().getClassName());
        ReceiptActivity screen = (ReceiptActivity) AppRunner.launch(open);
        RecyclerView list = screen.findViewById(R.id.invoices_recyclerView);
        assertTrue("whole history", AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == receipts, 10000));
        return screen;
    }

    @Test
    public void rangeNarrowsTheListAndARowOpensItsPdf() throws Exception {
        ReceiptActivity screen = open(ELI, 2);
        RecyclerView list = screen.findViewById(R.id.invoices_recyclerView);
        screen.rangeSpinner.setSelection(1);  // the last 30 days
        assertTrue("last 30 days", AppRunner.waitFor(() -> list.getAdapter().getItemCount() == 1
                && list.findViewHolderForAdapterPosition(0) != null, 10000));
        List<String> asked = AppRunner.server.calls("/Driver/" + ELI);
        assertEquals("one request on opening, one per pick", 2, asked.size());
        assertTrue(asked.get(1), asked.get(1).contains("invoices/" + LocalDate.now().minusDays(30) + "T"));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ConstraintLayout_link).performClick();
        Intent[] pdf = new Intent[1];
        assertTrue("the PDF opens", AppRunner.waitFor(() -> (pdf[0] = AppRunner.nextStarted()) != null, 10000));
        assertEquals(Intent.ACTION_VIEW, pdf[0].getAction());
        // no PDF viewer here: the online viewer gets the whole link, its own query included
        String link = Uri.parse(pdf[0].getDataString()).getQueryParameter("url");
        assertTrue(pdf[0].getDataString(), link != null && link.matches(".*/files/receipt/(\\d+)\\.pdf\\?token=" + ELI + "&sig=\\1"));
    }

    @Test
    public void refusedHistoryAsksToSignInAgain() throws Exception {
        ReceiptActivity screen = open(SHIR, 1);
        EndRentalTest.post("deleteUserReq", "userId=" + SHIR);  // from another device
        screen.rangeSpinner.setSelection(2);

        // the screen's own dialog (the map behind it may refuse too)
        assertTrue("sign in again", AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext() == screen
                && screen.getString(R.string.error_register).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000));
        assertEquals(2, AppRunner.server.calls("/Driver/" + SHIR).size());
    }
}
