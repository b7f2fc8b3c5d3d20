/*
 * Drives the vouchers screen in Robolectric against a test server that is started once for the
 * class. It covers opening the screen from the side menu with its active and used tabs and terms
 * dialog, choose mode returning a voucher as the activity result, the map's voucher bubble, and a
 * deleted account being turned away. Each test signs in, captures or builds the intent that opens
 * the screen, and launches it. The shared helper `shown` then blocks until the list has a bound
 * first row, so the tests can read `getChildAt(0)` directly.
 */
package com.priberia.buzz_car.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.vouchers.main.view.VouchersActivity;
import com.priberia.buzz_car.contract.SignedIn;
import com.priberia.buzz_car.endrent.EndRentalTest;
import com.priberia.buzz_car.home.StationMapTest;
import com.priberia.buzz_car.entities.Voucher;
import com.priberia.buzz_car.prod.R;

import app.dialogs.VoucherTermsDialog;
import stub.PlayServicesStandIn;

/** The driver's vouchers from the side menu (active and used tabs, terms), and a voucher chosen for a rental. */
@RunWith(RobolectricTestRunner.class)
public class VouchersTest {
    static final String ELI = "2201";  // voucher 200 active, 201 used up
    static final String SHIR = "2202";  // one active voucher; the account is deleted elsewhere

    /**
     * The server is started once before any test, because sign-in, the voucher lists and the
     * account deletion all go through it.
     */
    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    /**
     * Waits up to 10 s for the root view to become visible, then up to 5 s for adapter position 0
     * to get a view holder. A list with no rows therefore fails here rather than in the caller's
     * assertions.
     */
    public static RecyclerView shown(VouchersActivity screen) {
        assertTrue("vouchers shown", AppRunner.waitFor(() -> screen.findViewById(R.id.vouchers_root).getVisibility() == View.VISIBLE, 10000));
        RecyclerView list = screen.findViewById(R.id.vouchers_rv);
        assertTrue("rows laid out", AppRunner.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null, 5000));
        return list;
    }

    @Test
    public void menuShowsActiveAndUsedVouchersWithTheirTerms() throws Exception {
        MainActivity main = SignedIn.start(ELI);
        Intent open = SignedIn.tap(main, R.string.item_vouchers);
        assertEquals(VouchersActivity.class.getName(), open.getComponent().getClassName());
        // The fetch count is taken before launch because sign-in or earlier tests on the shared
        // server may already have called this endpoint. The later check then proves that launching
        // fetched exactly once more.
        int asked = AppRunner.server.calls("getAllDriverVouchers").size();
        VouchersActivity screen = (VouchersActivity) AppRunner.launch(open);

        RecyclerView list = shown(screen);
        assertEquals(asked + 1, AppRunner.server.calls("getAllDriverVouchers").size());
        // ELI has one active and one used voucher, so the active tab holds a single row and its
        // counter text contains "1".
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(((TextView) screen.findViewById(R.id.vouchers_active_tv)).getText().toString().contains("1"));
        // The active voucher's title starts with "20 ", while the used one checked after the tab
        // switch starts with "30 ".
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.voucher_item_title)).getText().toString().startsWith("20 "));
        assertEquals("Valid 01.01.2024 until 31.12.2030", ((TextView) list.getChildAt(0).findViewById(R.id.voucher_terms_value)).getText().toString());

        list.getChildAt(0).findViewById(R.id.voucher_item_terms).performClick();
        // The wait's result is ignored; the following assertion is what fails the test if the
        // terms dialog never appears.
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VoucherTermsDialog, 2000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof VoucherTermsDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // The tap swaps the list to the used vouchers, and `shown` is called again to wait for the
        // new rows to bind.
        screen.findViewById(R.id.vouchers_inactive_tv).performClick();
        list = shown(screen);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.voucher_item_title)).getText().toString().startsWith("30 "));
    }

    @Test
    public void chooseModeReturnsTheChosenVoucher() throws Exception {
        MainActivity main = SignedIn.start(ELI);
        // as the end of a rental asks for one (EndRentFragment.openVouchersScreen, for result 1002), here without a list in hand
        Intent choose = new Intent(main, VouchersActivity.class).putExtra("choose voucher mode", true)
                .putExtra("remove cash vouchers", false).putExtra("parking station type", 2).putExtra("user object", main.user);
        // The request code 1002 is registered on the main activity before the screen is launched
        // for a result.
        main.startActivityForResult(choose, 1002);
        VouchersActivity screen = (VouchersActivity) AppRunner.launchForResult(main, choose);
        shown(screen);
        // Choose mode loads the list from getDriverValidVouchers, not from getAllDriverVouchers.
        assertEquals(1, AppRunner.server.calls("getDriverValidVouchers").size());

        // OK is pressed without picking a row, and the result carries voucher 200, the only active
        // one.
        screen.findViewById(R.id.vouchers_ok_btn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("200", ((Voucher) shadowOf(screen).getResultIntent().getSerializableExtra("voucher")).getId());
    }

    @Test
    @Config(shadows = {PlayServicesStandIn.PlayServicesInstalled.class, PlayServicesStandIn.FusedLocation.class})
    public void mapBubbleOpensTheVouchers() throws Exception {
        AppRunner.signedIn(ELI);
        MainActivity main = StationMapTest.openMap();
        StationMapTest.locate(main, 32.0760, 34.7750);  // the rental status (none) arrives: the map's start dialogs
        View bubble = main.findViewById(R.id.bubble_voucher_container);
        assertTrue("the voucher bubble", AppRunner.waitFor(() -> bubble.getVisibility() == View.VISIBLE
                && bubble.findViewById(R.id.bubble_voucher_link) != null, 15000));

        bubble.findViewById(R.id.bubble_voucher_link).performClick();
        // The bubble is hidden as soon as its link is tapped, before the vouchers screen is
        // launched.
        assertEquals(View.GONE, bubble.getVisibility());
        Intent open = AppRunner.nextStarted();
        assertEquals(VouchersActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, shown((VouchersActivity) AppRunner.launch(open)).getAdapter().getItemCount());
    }

    @Test
    public void deletedAccountSendsTheScreenBack() throws Exception {
        MainActivity main = SignedIn.start(SHIR);
        Intent open = SignedIn.tap(main, R.string.item_vouchers);
        // The account is deleted between the menu tap and the launch, so the screen's first
        // voucher request meets an authentication error.
        EndRentalTest.post("deleteUserReq", "userId=" + SHIR);  // from another device
        VouchersActivity screen = (VouchersActivity) AppRunner.launch(open);

        // The screen finishes itself and reports RESULT_CANCELED with an ON_AUTHENTICATION_ERROR
        // flag set to true in the result intent.
        assertTrue("refused", AppRunner.waitFor(screen::isFinishing, 10000));
        assertTrue(ShadowToast.showedToast("Authentication Error"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("ON_AUTHENTICATION_ERROR", false));
    }
}
