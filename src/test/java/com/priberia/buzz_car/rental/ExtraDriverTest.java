/*
 * Exercises additional drivers on a rental through the driving screen's add-driver panel. panel
 * sets Renting.who, opens the driving screen for car 1234567, taps the add-driver button and waits
 * for the server to be asked for that driver's additional drivers; row lays out the panel's list
 * and finds a row by name; scanDriver runs the scanner and profile activities and hands the
 * profile's result back to the scanner. Activities the app starts are not run on their own: each
 * test takes the next started intent with next, launches it, and passes each result back to the
 * activity that started it. After each test the rental is released and who is set back to
 * Renting.RON.
 */
package com.priberia.buzz_car.rental;

import static com.priberia.buzz_car.signin.SignInTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.entities.AdditionalDriver;
import com.priberia.buzz_car.prod.R;
import com.priberia.buzz_car.signup.SignUpTest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.adapters.AdditionalDriverAdapter;
import app.driving.DrivingFragment;
import stub.PlayServicesStandIn;

/** On a rental, the driver adds a scanned additional driver, removes one, and has one whose licence expired scanned again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesStandIn.PlayServicesInstalled.class, PlayServicesStandIn.FusedLocation.class})
public class ExtraDriverTest {
    // Driver ids of the two accounts used; YAEL's account already has additional drivers on the
    // server, TAL's has none.
    static final String TAL = "2205", YAEL = "2206";

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @After
    public void release() throws Exception {
        // Release runs while who is still the test's driver, and only then is who reset to RON for
        // the next test.
        Renting.release();
        Renting.who = Renting.RON;
    }

    /** The driver's driving screen, its add-driver button tapped and the driver's additional drivers asked for. */
    static DrivingFragment panel(String driver) throws Exception {
        // Set before drivingScreen so that the rental is made for this driver.
        Renting.who = driver;
        DrivingFragment driving = DrivingTest.drivingScreen("1234567");
        driving.getView().findViewById(R.id.imgb_add_driver).performClick();
        // Waits for the server call whose path names this driver, the request the add-driver tap
        // makes.
        assertTrue(AppRunner.waitFor(() -> !AppRunner.server.calls("getAdditionalDriversStatus/" + driver).isEmpty(), 10000));
        return driving;
    }

    /** The row of the panel's list that shows this name, or null. */
    static AdditionalDriverAdapter.DriverViewHolder row(DrivingFragment driving, String name) {
        RecyclerView list = driving.getView().findViewById(R.id.addAdditionalDriver_root);
        // Gives the list an exact 4000 by 400 size and lays it out; without a layout RecyclerView
        // has bound no rows, and findViewHolderForAdapterPosition would return null for each.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 400);
        // With no adapter the loop does not run and null is returned; a position with no laid-out
        // holder gives null and is skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            AdditionalDriverAdapter.DriverViewHolder h = (AdditionalDriverAdapter.DriverViewHolder) list.findViewHolderForAdapterPosition(i);
            if (h != null && h.getNameView().getText().toString().equals(name)) return h;
        }
        return null;
    }

    /** The scanner reads Noa Cohen's licence; her profile gets a phone number and is sent. Returns the finished scanner. */
    static Activity scanDriver(Intent scannerIntent) throws Exception {
        // The server is given the licence the scan will return before the scanner starts.
        AppRunner.server.setScanDocuments(SignUpTest.licence("Noa", "Cohen", "039337423"));
        Activity scanner = AppRunner.launch(scannerIntent);
        SignUpTest.scan(scanner);
        // next yields the intent the app started for ProfileActivity; it is launched here by hand.
        Intent profileIntent = next("ProfileActivity");
        Activity profile = AppRunner.launch(profileIntent);
        ((EditText) profile.findViewById(R.id.phoneNumberEdtTxt)).setText("0529998887");
        profile.findViewById(R.id.bottomLayerNextBtn).performClick();
        // The profile finishing is taken as the sign that the driver was stored; it may take up to
        // 15 seconds.
        assertTrue("the driver is stored", AppRunner.waitFor(profile::isFinishing, 15000));
        // Delivers the profile's result code and data to the scanner as its activity result; the
        // scanner must finish on receiving it.
        shadowOf(scanner).receiveResult(profileIntent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        assertTrue(scanner.isFinishing());
        return scanner;
    }

    @Test
    public void aScannedDriverIsAddedToTheRentalAndListed() throws Exception {
        DrivingFragment driving = panel(TAL);
        MainActivity main = (MainActivity) driving.getActivity();
        // Tal has no additional drivers yet, so the add flow opens at once.
        Intent welcomeIntent = next("AddDriverWelcomeActivity");
        // launchForResult ties the welcome activity to main, so its result can later be delivered
        // back to main.
        Activity welcome = AppRunner.launchForResult(main, welcomeIntent);
        welcome.findViewById(R.id.bottomLayerNextBtn).performClick();
        Intent scannerIntent = next("ScannerActivity");
        MyApp.isDebug = true;  // a debug build writes the share log
        Activity scanner = scanDriver(scannerIntent);
        // The debug share log records the operation name under which the scan URL was requested.
        assertTrue("the scan is asked for under the driver's operation", ShadowLog.getLogsForTag("AuthView").stream()
                .anyMatch(l -> l.msg.equals("Share Log -> requestScanUrl: BuzzCar")));
        // Results travel back along the chain the app started: scanner to welcome, then welcome to
        // main.
        shadowOf(welcome).receiveResult(scannerIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertTrue(welcome.isFinishing());
        shadowOf(main).receiveResult(welcomeIntent, shadowOf(welcome).getResultCode(), shadowOf(welcome).getResultIntent());

        // Once main has the result, the driving screen's top message names the added driver.
        assertEquals(main.getString(R.string.bottom_layer_add_driver_message), ((TextView) driving.getView().findViewById(R.id.top_message_text1)).getText().toString());
        assertEquals("Noa Cohen", ((TextView) driving.getView().findViewById(R.id.top_message_text3)).getText().toString());
        assertTrue(AppRunner.waitFor(() -> !AppRunner.server.calls("AddAgreementDriver").isEmpty(), 10000));
        // Takes the agreementId digits out of the status JSON; if the key were absent, replaceAll
        // would match nothing and return the whole status unchanged.
        String agreement = Renting.status().replaceAll(".*\"agreementId\":\"(\\d+)\".*", "$1");
        // Asks the server directly for TAL's additional drivers on that agreement, independent of
        // what the app shows.
        String stored = Renting.post("getAdditionalDriversStatus/" + TAL + "/" + agreement, "");
        assertTrue(stored, stored.contains("\"AdditionalFirstName\":\"Noa\"") && stored.contains("\"inAgreement\":true"));
        // The document sent for the new driver is a licence, of type LS.
        assertTrue(AppRunner.server.calls("putDocument driverToken=").get(0).contains("DocumentType=LS"));

        // Tapping add-driver again makes the panel load its list from the server.
        driving.getView().findViewById(R.id.imgb_add_driver).performClick();
        assertTrue("listed from the server", AppRunner.waitFor(() -> row(driving, "Noa Cohen") != null, 10000));
        // A check mark in the status view marks a driver who is on the rental.
        assertEquals("\u2713", row(driving, "Noa Cohen").getStatusView().getText().toString());
    }

    @Test
    public void aRemovedDriverLeavesTheListAndTheServer() throws Exception {
        DrivingFragment driving = panel(YAEL);
        assertTrue(AppRunner.waitFor(() -> row(driving, "Maya Levi") != null, 10000));
        // Tapping a row's status asks to remove that driver; the latest dialog's yes button
        // confirms.
        row(driving, "Maya Levi").getStatusView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        // The removed row leaves the list, while the other driver stays.
        assertTrue(AppRunner.waitFor(() -> row(driving, "Maya Levi") == null, 10000));
        assertTrue(row(driving, "Noa Cohen") != null);
        // The server's own list must match: the removed driver gone, the other kept.
        String stored = Renting.post("getAdditionalDrivers/" + YAEL, "");
        assertFalse(stored, stored.contains("Maya"));
        assertTrue(stored.contains("Noa"));
    }

    @Test
    public void aDriverWithAnExpiredLicenceIsScannedAgain() throws Exception {
        DrivingFragment driving = panel(YAEL);
        MainActivity main = (MainActivity) driving.getActivity();
        assertTrue(AppRunner.waitFor(() -> row(driving, "Noa Cohen") != null, 10000));
        // Tapping the row of a driver whose licence has expired opens the expiry dialog rather
        // than adding the driver.
        row(driving, "Noa Cohen").itemView.performClick();
        View expired = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(main.getString(R.string.bottom_layer_add_driver_expiry_dialog_title), ((TextView) expired.findViewById(R.id.tv_title)).getText().toString());
        // The vertical yes button of that dialog starts the scanner again.
        expired.findViewById(R.id.tv_yes_vertical).performClick();
        Intent scannerIntent = next("ScannerActivity");
        Activity scanner = scanDriver(scannerIntent);
        // The scan result goes straight to main, the activity that started the scanner here.
        shadowOf(main).receiveResult(scannerIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        // The server keeps her token and takes the new licence; the list holds its date.
        String stored = Renting.post("getAdditionalDrivers/" + YAEL, "");
        assertTrue(stored, stored.contains("\"AdditionalDriverToken\":\"6f4922f45568161a8cdf4ad2299f6d23\",\"AdditionalFirstName\":\"Noa\","
                + "\"AdditionalLastName\":\"Cohen\",\"AdditionalDrivingLicenseExpireDate\":\"15/08/2033\""));
        // The app's model keeps the expiry as yyyyMMdd while the server sends dd/MM/yyyy:
        // 15/08/2033 becomes 20330815.
        AdditionalDriver noa = driving.additionalDrivers.stream().filter(d -> d.getFirstName().equals("Noa")).findFirst().get();
        assertEquals("20330815", noa.getDrivingLicenseExpireDate());

        // With the panel opened again, she is offered for the rental and put on it.
        View list = driving.getView().findViewById(R.id.addAdditionalDriver_root);
        // Waits for the panel to close after the rescan, so the next tap opens it again.
        assertTrue("panel closed", AppRunner.waitFor(() -> list.getVisibility() == View.GONE, 5000));
        driving.getView().findViewById(R.id.imgb_add_driver).performClick();
        // until the server's list arrives, the rows shown are those of the list before
        assertTrue(AppRunner.waitFor(() -> driving.additionalDrivers.size() > 1 && row(driving, "Noa Cohen") != null, 10000));
        // Tapping the row now offers the driver for the rental; tv_yes accepts.
        row(driving, "Noa Cohen").itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        // The status shows the check mark once the driver is on the rental.
        assertTrue(AppRunner.waitFor(() -> "\u2713".equals(row(driving, "Noa Cohen").getStatusView().getText().toString()), 10000));
        // Exactly one server call carries the driver's token, so the rescan and adding did not
        // send it twice.
        assertEquals(1, AppRunner.server.calls("additionalDriverToken=6f4922f45568161a8cdf4ad2299f6d23").size());
    }
}
