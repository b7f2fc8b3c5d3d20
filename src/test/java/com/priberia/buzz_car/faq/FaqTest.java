/*
 * Opens the FAQ screen from the drawer and checks the server's list becomes two tabs, with two
 * questions in the first and one in the second. A tap on a question shows its answer. Two empty
 * shadows let the framework's TabHost build real tab views, so getTabWidget and setCurrentTab
 * behave as on a device. laidOut forces a layout pass, because list rows exist only after measure
 * and layout.
 */
package com.priberia.buzz_car.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.faq.view.FaqActivity;
import com.priberia.buzz_car.prod.R;

/** The questions and answers from the side menu, one tab per category of the server's list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FaqTest.RealTabHost.class, FaqTest.RealTabSpec.class})
public class FaqTest {

    /** Lets the framework's own TabHost run (Robolectric's shadow keeps the tabs in a list and makes no tab views). */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // Pairs with RealTabHost so TabSpec's own framework code builds indicators and content instead
    // of Robolectric's shadow.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    // Measures the list exactly at 1080 by 1920 pixels and lays it out at the origin, so the
    // RecyclerView creates and binds its visible rows. It is called again after a tab switch so
    // the adapter reflects the new tab.
    static RecyclerView laidOut(FaqActivity faq) {
        RecyclerView list = faq.findViewById(R.id.faq_rv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void categoriesBecomeTabsAndATapOpensTheAnswer() throws Exception {
        Intent open = AppRunner.drawer(AppRunner.startToMain(), "faq");
        assertEquals(FaqActivity.class.getName(), open.getComponent().getClassName());
        FaqActivity faq = (FaqActivity) AppRunner.launch(open);
        TabHost tabs = faq.findViewById(R.id.tabhost);
        // Two tabs are expected because the server's list has two categories. The wait covers the
        // getFaq reply, and the next line checks it was fetched once.
        assertTrue(AppRunner.waitFor(() -> tabs.getTabWidget() != null && tabs.getTabWidget().getTabCount() == 2, 10000));
        assertEquals(1, AppRunner.server.calls("getFaq").size());

        RecyclerView list = laidOut(faq);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("How do I book a car?", ((TextView) row.findViewById(R.id.faq_item_question)).getText().toString());
        // A click on the row itself, not the question text, toggles the answer.
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.faq_item_answer).getVisibility());

        // Switching tabs swaps the adapter's items; the second category holds one question.
        tabs.setCurrentTab(1);
        assertEquals(1, laidOut(faq).getAdapter().getItemCount());
    }
}
