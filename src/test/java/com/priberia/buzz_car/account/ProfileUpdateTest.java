/*
 * Edits the driver's profile from the side menu and checks what the server stored, and deletes the
 * account. open signs a seed user in, taps the profile row and waits until the street field is
 * filled from the server. Each test uses its own seed user, because one account is deleted from
 * elsewhere mid-test and another through the reset button. Outcomes are read from the server's
 * call log and from SignedIn.serverUser.
 */
package com.priberia.buzz_car.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseApp;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.profile_update.view.ProfileUpdateActivity;
import com.priberia.buzz_car.contract.SignedIn;
import com.priberia.buzz_car.endrent.EndRentalTest;
import com.priberia.buzz_car.home.DrawerTest;
import com.priberia.buzz_car.prod.R;

/** The driver's details edited from the side menu and stored by the server; the account deleted. */
@RunWith(RobolectricTestRunner.class)
public class ProfileUpdateTest {
    static final String ELI = "2201";
    static final String GAL = "2210";  // set aside for deletion
    static final String SHIR = "2202";  // the account is deleted elsewhere

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    static ProfileUpdateActivity open(String userId) throws Exception {
        // Firebase is initialized only when no app exists yet; initializing the default app a
        // second time throws.
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        MainActivity main = SignedIn.start(userId);
        Intent open = SignedIn.tap(main, R.string.item_update_profile);
        assertEquals(ProfileUpdateActivity.class.getName(), open.getComponent().getClassName());
        ProfileUpdateActivity screen = (ProfileUpdateActivity) AppRunner.launch(open);
        EditText street = screen.findViewById(R.id.updateProfile_street_et);
        // The street field stays empty until the driver's details arrive, so a non-empty value
        // marks the load.
        assertTrue("the details load", AppRunner.waitFor(() -> street.getText().length() > 0, 10000));
        return screen;
    }

    @Test
    public void editedAddressIsStoredAndConfirmed() throws Exception {
        ProfileUpdateActivity screen = open(ELI);
        assertEquals("Rothschild 12", ((EditText) screen.findViewById(R.id.updateProfile_street_et)).getText().toString());
        ((EditText) screen.findViewById(R.id.updateProfile_street_et)).setText("Dizengoff 99");
        // The save button sends the edited details.
        screen.findViewById(R.id.bottomLayerNextBtn_text).performClick();

        assertTrue("updated", AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && screen.getString(R.string.update_success_dialog_msg).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 10000));
        // Exactly one PUT to this driver's path.
        assertEquals(1, AppRunner.server.calls("PUT /api/v3/carshare-app/drivers/" + ELI).size());
        // serverUser returns the server's stored record as JSON text, now holding the new street.
        assertTrue(SignedIn.serverUser(ELI).contains("\"AddressStreetAndNumber\":\"Dizengoff 99\""));
    }

    static void delete(ProfileUpdateActivity screen) {
        screen.findViewById(R.id.updateProfile_reset_btn).performClick();
        // The confirm dialog reuses the reservation layout's ok button id.
        ShadowDialog.getLatestDialog().findViewById(R.id.reserve_tlv_alternative_date_ok_btn).performClick();
        // The delete fragment is created after the confirmation, and its view exists only once it
        // is attached.
        AppRunner.waitFor(() -> screen.deleteUserFragment != null && screen.deleteUserFragment.getView() != null, 5000);
        screen.deleteUserFragment.getView().findViewById(R.id.bottomLayerNextBtn_text).performClick();
    }

    /** The text of the error dialog the screen shows last, or "". */
    static String error() {
        // Returns "" when no dialog was shown or the latest dialog has no error text, so waitFor
        // conditions can poll it before any dialog appears.
        View text = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.error_dialog_content);
        return text == null ? "" : ((TextView) text).getText().toString();
    }

    @Test
    public void refusedEditsAndDeletionShowWhy() throws Exception {
        ProfileUpdateActivity screen = open(SHIR);
        EditText street = screen.findViewById(R.id.updateProfile_street_et);
        // A one-letter street is rejected on the screen: the error sits on the field's
        // TextInputLayout and no request is sent.
        street.setText("H");
        screen.findViewById(R.id.bottomLayerNextBtn_text).performClick();
        assertEquals(screen.getString(R.string.profile_error_address_street),
                String.valueOf(((TextInputLayout) screen.findViewById(R.id.updateProfile_street_et_parent)).getError()));

        street.setText("Herzl 5");
        ((EditText) screen.findViewById(R.id.emailEdtTxt)).setText("shir@example");
        screen.findViewById(R.id.bottomLayerNextBtn_text).performClick();
        assertTrue("the server refuses the e-mail", AppRunner.waitFor(() -> error().equals("Invalid e-mail address"), 10000));
        // A count of 1 shows the street error sent nothing; only the e-mail attempt reached the
        // server.
        assertEquals(1, AppRunner.server.calls("PUT /api/v3/carshare-app/drivers/" + SHIR).size());
        // The refused update left the stored street unchanged.
        assertTrue(SignedIn.serverUser(SHIR).contains("\"AddressStreetAndNumber\":\"Herzl 3\""));

        EndRentalTest.post("deleteUserReq", "userId=" + SHIR);  // from another device
        // Dismissing the e-mail error makes the deletion's dialogs the latest ones that error()
        // reads.
        ShadowDialog.getLatestDialog().dismiss();
        delete(screen);
        // A deleted account's deletion ends in the app's general error message.
        assertTrue("deletion refused", AppRunner.waitFor(() -> error().equals(MyApp.generalErrorMessage), 10000));
    }

    @Test
    public void resetDeletesTheAccountAndLeavesTheAppSignedOut() throws Exception {
        ProfileUpdateActivity screen = open(GAL);
        delete(screen);

        assertTrue("deleted", AppRunner.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.reserve_tlv_done_title) != null, 10000));
        assertEquals(1, AppRunner.server.calls("deleteUserReq userId=" + GAL).size());
        // The deleted user's record now reads as error 11.
        assertTrue(SignedIn.serverUser(GAL).contains("\"err\":11"));

        ShadowDialog.getLatestDialog().findViewById(R.id.closeBtn).performClick();
        assertTrue(screen.isFinishing());
        // The app must then be back at its start, signed out.
        DrawerTest.startedOver();
    }
}
