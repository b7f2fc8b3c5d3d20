/*
 * Opens the price list from the side menu of a started app and checks its product tabs and the
 * first price row of the selected tab. row reads the term and the price of one child of the rows
 * layout and joins them with a space, so "Per hour" and "29.00" give "Per hour 29.00". Tapping the
 * right arrow changes selectedIndex and the rows that are shown.
 */
package com.priberia.buzz_car.pricelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.price_list.view.NewPricelistActivity;
import com.priberia.buzz_car.prod.R;

/** The price list from the side menu, one tab per product the splash loaded (getPriceListTexts). */
@RunWith(RobolectricTestRunner.class)
public class PriceListTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    static String row(NewPricelistActivity p, int i) {
        LinearLayout rows = p.findViewById(R.id.price_list_new_root);
        // The i-th child has to hold both a term_tv and a term_price view.
        return ((TextView) rows.getChildAt(i).findViewById(R.id.term_tv)).getText() + " "
                + ((TextView) rows.getChildAt(i).findViewById(R.id.term_price)).getText();
    }

    @Test
    public void eachProductIsATabWithItsPrices() throws Exception {
        Intent open = AppRunner.drawer(AppRunner.startToMain(), "costs");
        assertEquals(NewPricelistActivity.class.getName(), open.getComponent().getClassName());
        NewPricelistActivity p = (NewPricelistActivity) AppRunner.launch(open);
        LinearLayout tabs = p.findViewById(R.id.price_list_tabs);
        // There is one tab per product, and two products are served.
        assertEquals(2, tabs.getChildCount());
        assertEquals("Compact", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Per hour 29.00", row(p, 0));

        // the arrow moves to the other product (LTR: index 0 - 1 wraps to the last)
        p.findViewById(R.id.price_list_img_car_right).performClick();
        // A short pause lets the rows rebuild after the switch.
        AppRunner.waitFor(() -> false, 200);
        assertEquals(1, p.selectedIndex);
        assertEquals("Per hour 39.00", row(p, 0));
    }
}
