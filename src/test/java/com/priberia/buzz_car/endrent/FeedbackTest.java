/*
 * Drives the end-of-rental feedback flow through MainActivity with the server's "howazit" setting
 * at "0". The shared rate helper ends a rental, moves from the receipt to FeedbackFragment and
 * taps a rating. It then checks the server recorded that rating against the agreement id taken
 * from the last /close call. Each test then follows one branch: the store page by market: link,
 * the http fallback when only a browser resolves, or the support mail chooser. Each test ends with
 * rentalFinished confirming the popup is empty and the finished-rental flag is set.
 */
package com.priberia.buzz_car.endrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.prod.R;

import app.feedback.ContactUsFragment;
import app.feedback.FeedbackFragment;
import app.feedback.RateUsFragment;
import app.receipt.ui.ReceiptFragment;
import stub.PlayServicesStandIn;

/** Without the survey: after the receipt the driver rates the ride, then the store page or the contact step. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesStandIn.PlayServicesInstalled.class, PlayServicesStandIn.FusedLocation.class})
public class FeedbackTest {
    // Holds what setSetting returned when the class started, so restore can write it back once all
    // tests in the class are done.
    private static String survey;

    @BeforeClass
    public static void server() {
        // With "0" here, the receipt's next button leads to FeedbackFragment; the receipt test
        // expects the survey page when this setting is on.
        survey = AppRunner.startServer().setSetting("howazit", "0");
    }

    @AfterClass
    public static void restore() {
        AppRunner.server.setSetting("howazit", survey);
    }

    /** Ends a rental, presses "next" on the receipt, taps a rating. */
    private static void rate(MainActivity main, int button, Class<?> next) {
        // Each step waits on the fragment shown in the popup, because the screens change
        // asynchronously after server replies. The receipt must also have a view, or the tap on
        // its next button would find nothing.
        EndRentalTest.endRental(main);
        assertTrue(AppRunner.waitFor(() -> EndRentalTest.inner(main) instanceof ReceiptFragment
                && EndRentalTest.inner(main).getView() != null, 10000));
        EndRentalTest.tap(main, R.id.bottomLayerNextBtn);
        assertTrue(AppRunner.waitFor(() -> EndRentalTest.inner(main) instanceof FeedbackFragment, 5000));
        EndRentalTest.tap(main, button);
        assertTrue(AppRunner.waitFor(() -> next.isInstance(EndRentalTest.inner(main)), 5000));
        // Keeps only the digits between "agreements/" and "/close", so ".../agreements/123/close"
        // becomes "123". If the pattern does not match, replaceAll returns the whole call
        // unchanged and the later contains check fails.
        String agreement = last("/close").replaceAll(".*agreements/(\\d+)/close.*", "$1");
        // the rating reached the server, which stored it (the app toasts its "next" text on success)
        assertTrue(AppRunner.waitFor(() -> main.getString(R.string.receipt_bottom_layer_btn_next).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A good rating, which leads to RateUsFragment, is sent as 1 and a bad one as 3. With
        // agreement 123 and a good tap the survey call must contain "AgreementID=123&Rating=1".
        assertTrue(last("Survey").contains("AgreementID=" + agreement + "&Rating=" + (next == RateUsFragment.class ? 1 : 3)));
    }

    // Returns the newest recorded call matching the text. With no such call, get(-1) throws
    // IndexOutOfBoundsException and the test errors.
    private static String last(String call) {
        java.util.List<String> calls = AppRunner.server.calls(call);
        return calls.get(calls.size() - 1);
    }

    /** The popup shows nothing (earlier steps stay on its back stack) and the map is back to idle. */
    private static void rentalFinished(MainActivity main) {
        // A null inner fragment or one no longer added both count as an empty popup.
        assertTrue(AppRunner.waitFor(() -> EndRentalTest.inner(main) == null || !EndRentalTest.inner(main).isAdded(), 5000));
        // The flag defaults to false, so a missing key fails just like an unset one.
        assertTrue(main.getSharedPreferences("top message", Context.MODE_PRIVATE).getBoolean("take key", false));
    }

    @Test
    public void goodRatingOpensTheStorePage() throws Exception {
        MainActivity main = EndRentalTest.toClosingScreen("2345678");
        rate(main, R.id.feedback_good, RateUsFragment.class);
        EndRentalTest.tap(main, R.id.bottomLayerNextBtn);
        // Robolectric's getNextStartedActivity removes the intent it returns, so only the intent
        // started by this tap is read here.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        rentalFinished(main);
    }

    @Test
    public void withoutAStoreAppTheStorePageOpensInTheBrowser() throws Exception {
        MainActivity main = EndRentalTest.toClosingScreen("2345678");
        rate(main, R.id.feedback_good, RateUsFragment.class);
        // only a browser is installed: market: links resolve to nothing
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        // The filter needs the DEFAULT category to match implicit startActivity calls. It accepts
        // only the http scheme, which is why the fallback URL below must be http.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);
        EndRentalTest.tap(main, R.id.bottomLayerNextBtn);
        assertEquals("http://play.google.com/store/apps/details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
        rentalFinished(main);
    }

    @Test
    public void badRatingOffersMailToSupport() throws Exception {
        MainActivity main = EndRentalTest.toClosingScreen("2345678");
        rate(main, R.id.feedback_bad, ContactUsFragment.class);
        EndRentalTest.tap(main, R.id.contact_us_email);
        // The app wraps the mail intent in a chooser, so the real SENDTO intent is read back from
        // the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + main.getString(R.string.feedback_contact_us_title), mail.getDataString());
        // Leaving the contact step with next is what closes the flow; the mail chooser alone does
        // not.
        EndRentalTest.tap(main, R.id.bottomLayerNextBtn);
        rentalFinished(main);
    }
}
