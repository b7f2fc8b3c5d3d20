package com.priberia.buzz_car.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.time.LocalDate;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.receipt.view.ReceiptActivity;
import com.priberia.buzz_car.contract.SignedIn;
import com.priberia.buzz_car.prod.R;

/** J28: the receipt history from the side menu, narrowed by the date-range spinner; a receipt opened as a PDF. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptHistoryTest {
    static final String ELI = "2201";  // receipts 3 and 45 days ago

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @Test
    public void rangeNarrowsTheListAndARowOpensItsPdf() throws Exception {
        MainActivity main = SignedIn.start(ELI);
        Intent open = SignedIn.tap(main, R.string.item_receipt);
        assertEquals(ReceiptActivity.class.getName(), open.getComponent().getClassName());
        ReceiptActivity screen = (ReceiptActivity) AppRunner.launch(open);
        RecyclerView list = screen.findViewById(R.id.invoices_recyclerView);
        assertTrue("whole history", AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 10000));

        screen.rangeSpinner.setSelection(1);  // the last 30 days
        assertTrue("last 30 days", AppRunner.waitFor(() -> list.getAdapter().getItemCount() == 1
                && list.findViewHolderForAdapterPosition(0) != null, 10000));
        List<String> asked = AppRunner.server.calls("invoices/");
        assertTrue(asked.get(asked.size() - 1), asked.get(asked.size() - 1).contains("invoices/" + LocalDate.now().minusDays(30) + "T"));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ConstraintLayout_link).performClick();
        Intent[] pdf = new Intent[1];
        assertTrue("the PDF opens", AppRunner.waitFor(() -> (pdf[0] = AppRunner.nextStarted()) != null, 10000));
        assertEquals(Intent.ACTION_VIEW, pdf[0].getAction());
        assertTrue(pdf[0].getDataString(), pdf[0].getDataString().contains("/files/receipt/") && pdf[0].getDataString().endsWith(".pdf"));
    }
}
