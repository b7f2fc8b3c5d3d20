/*
 * Registers new drivers end to end against the test server. sendPhone walks from the menu's login
 * row to the phone form, scanToProfile enters the SMS code and passes a server-queued scan result
 * through the web scan page, and submitProfile finishes the profile and hands it back to the
 * scanner, which must open the contract. Results are delivered by hand through Robolectric
 * shadows, so the scanner and profile intent are kept in fields and these steps must run in that
 * order. Each test queues scan documents first, then checks the create and upload calls the server
 * recorded.
 */
package com.priberia.buzz_car.signup;

import static com.priberia.buzz_car.signin.SignInTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.firebase.FirebaseApp;
import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.account.VouchersTest;
import com.priberia.buzz_car.application.activities.vouchers.main.view.VouchersActivity;
import com.priberia.buzz_car.endrent.EndRentalTest;
import com.priberia.buzz_car.application.activities.sign_up.sign_up.view.SignUpActivity;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.get.GetUserResponse;
import com.priberia.buzz_car.prod.R;

import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dialogs.VoucherTermsDialog;
import app.network.NetworkCallback;

/** A new driver registers: phone and SMS code, the identity scan page, then the profile (ID and tourist layouts). */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * Kept from scanToProfile so the web scan's result and later the profile's result can be
     * delivered to it.
     */
    Activity scanner;
    /**
     * The intent that started ProfileActivity; receiveResult needs this same request intent to
     * answer the scanner's pending request.
     */
    Intent profileIntent;

    /**
     * Base64 text used as both the face and front image of every queued document.
     */
    static final String IMAGE = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    /** An Israeli driving licence as the identity scanner reads it (its OCR fields). */
    public static String licence(String first, String last, String idNumber) {
        // Only the names and ID number vary; the address field here is where the profile later
        // takes its separate house number from.
        return String.format("{firstName:'%s', lastName:'%s', idNumber:'%s', documentNumber:'8123456', dateOfBirth:'1992-08-15', dob:'15/08/1992',"
                + " address:'Ibn Gabirol 50 Tel Aviv', AddressCountryCode:'ISR', country:'Israel', country_code:'ISR', docType:'DL',"
                + " expirationDate:'2033-08-15T00:00:00', expiryDate:'15.08.2033', issueDate:'2012-08-15', issuingDate:'15.08.2012',"
                + " licenseIssueYear:'2012', PassportExpireDate:'', faceImage:'%s', frontImage:'%s', success:'true'}", first, last, idNumber, IMAGE, IMAGE);
    }

    /**
     * A foreign passport: docType P, an empty address and licence issue year, and
     * PassportExpireDate filled, unlike the licence.
     */
    static final String PASSPORT = String.format("{firstName:'Noa', lastName:'Cohen', idNumber:'039337423', documentNumber:'P1234567',"
            + " dateOfBirth:'15.08.1992', dob:'15/08/1992', address:'', AddressCountryCode:'FRA', country:'France', country_code:'FRA', docType:'P',"
            + " expirationDate:'2030-01-01T00:00:00', expiryDate:'01.01.2030', issueDate:'2020-01-01', issuingDate:'01.01.2020', licenseIssueYear:'',"
            + " PassportExpireDate:'2030-01-01T00:00:00', faceImage:'%s', frontImage:'%s', success:'true'}", IMAGE, IMAGE);

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @Before
    public void firebase() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        MyApp.appSettings.clear(); // FirebaseInitProvider's work on a device
    }

    /** From the menu's "login" row through on-boarding and the welcome screen to the phone form, filled and sent. */
    static SignUpActivity sendPhone(boolean passport, String areaCode, String phone) throws Exception {
        Activity onBoarding = AppRunner.launch(AppRunner.drawer(AppRunner.startToMain(), "login"));
        // On-boarding's next button leads to sign-up, whereas its subtitle link leads to sign-in
        // in the sign-in tests.
        onBoarding.findViewById(R.id.bottomLayerNextBtn).performClick();
        AppRunner.launch(next("SignUpWelcomeActivity")).findViewById(R.id.bottomLayerNextBtn).performClick();
        SignUpActivity signUp = (SignUpActivity) AppRunner.launch(next("SignUpActivity"));
        // The checkbox switches to the foreign, passport-based path; the tourist test shows it
        // yields IdType=PS and foreign=1 in the create call.
        if (passport) signUp.findViewById(R.id.cb).performClick();
        ((EditText) signUp.findViewById(R.id.emailEdtTxt)).setText("new@example.com");
        ((EditText) signUp.findViewById(R.id.areaCodeSpinner)).setText(areaCode);
        ((EditText) signUp.findViewById(R.id.phoneEdtTxt)).setText(phone);
        // Sending the phone makes the server issue the SMS code that scanToProfile reads back with
        // lastOtp.
        signUp.findViewById(R.id.bottomLayerNextBtn).performClick();
        return signUp;
    }

    /** The SMS code, then the scan page (its return link is followed the way the page itself follows it), to the profile screen. */
    Activity scanToProfile(SignUpActivity signUp, String phone) throws Exception {
        assertTrue(AppRunner.waitFor(() -> signUp.otpDialog != null && signUp.otpDialog.isShowing(), 10000));
        ((EditText) signUp.otpDialog.findViewById(R.id.otpInput)).setText(AppRunner.server.lastOtp(phone));
        signUp.otpDialog.findViewById(R.id.btn_yes).performClick();
        // The scanner is kept in a field because scan and submitProfile deliver results to it
        // later.
        scanner = AppRunner.launch(next("ScannerActivity"));
        scan(scanner);
        return AppRunner.launch(profileIntent = next("ProfileActivity"));
    }

    /** The scan page the scanner opens: its return link is followed the way the page itself follows it, and its result handed back. */
    public static void scan(Activity scanner) throws Exception {
        Intent webIntent = next("ScanovateWebViewActivity");
        Activity web = AppRunner.launch(webIntent);
        WebView view = web.findViewById(R.id.mWebView);
        // The web view must have loaded exactly the URL the scanner passed in the "url" extra.
        assertEquals(webIntent.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
        // The page is fetched again over HTTP and its first href is taken as the link the page
        // follows when scanning is done.
        Matcher done = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(new URL(shadowOf(view).getLastLoadedUrl()).openStream().readAllBytes()));
        assertTrue(done.find());
        // Handing the link to the WebViewClient makes the app handle it as if the page navigated
        // there, which is what finishes the web activity with a result.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, done.group(1));
        assertTrue(web.isFinishing());
        // The web activity's result code and data are given to the scanner as the answer to the
        // request made with webIntent.
        shadowOf(scanner).receiveResult(webIntent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    /** Presses next on the profile and hands its result back to the scanner, which goes on to the contract. */
    User submitProfile(Activity profile) {
        profile.findViewById(R.id.bottomLayerNextBtn).performClick();
        // The profile finishes only after the server stores it, so finishing is awaited for up to
        // fifteen seconds.
        assertTrue("the profile is stored", AppRunner.waitFor(profile::isFinishing, 15000));
        shadowOf(scanner).receiveResult(profileIntent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        next("ContractActivity");
        // The returned User is read from the same result intent that was delivered to the scanner.
        return (User) shadowOf(profile).getResultIntent().getSerializableExtra("user object");
    }

    @Test
    public void newDriverRegistersWithIdAndTheServerKnowsThem() throws Exception {
        AppRunner.server.setScanDocuments(licence("Noa", "Cohen", "039337423"));
        Activity profile = scanToProfile(sendPhone(false, "050", "9876543"), "0509876543");
        assertEquals("Noa", ((TextView) profile.findViewById(R.id.firstNameTv)).getText().toString());
        assertEquals("039337423", ((TextView) profile.findViewById(R.id.idTv)).getText().toString());
        // The house number is split from the scanned address into its own field.
        assertEquals("50", ((EditText) profile.findViewById(R.id.addressNumberEdtTxt)).getText().toString());

        User user = submitProfile(profile);
        // Matched with contains because the recorded call carries more fields; the phone is stored
        // as area code joined to the number.
        assertTrue(AppRunner.server.calls("drivers/create IdType=ID&foreign=0&IdNumber=039337423&FirstName=Noa").get(0)
                .contains("CellularPhone=0509876543"));
        // Uploads are keyed by the new driver's auth token; an ID driver sends two, the first of
        // type PH and the second LS.
        List<String> uploads = AppRunner.server.calls("putDocument driverIdNumber=" + user.getAuthToken());
        assertEquals(2, uploads.size());
        assertTrue(uploads.get(0).contains("DocumentType=PH") && uploads.get(1).contains("DocumentType=LS"));
        GetUserResponse[] known = new GetUserResponse[1];
        // Reads the driver back through the app's own network layer; only onSuccess records
        // anything, so an error leaves known empty and the wait below fails.
        NetworkManager.getUser(user.getAuthToken(), new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                known[0] = (GetUserResponse) response;
            }

            @Override
            public void onError(String errorMessage) {
            }

            @Override
            public void onAuthenticationError() {
            }
        });
        assertTrue(AppRunner.waitFor(() -> known[0] != null, 5000));
        assertEquals("039337423", known[0].getUser().getIdNumber());
    }

    @Test
    public void touristProfileRefusesAnEmptyCountryThenRegistersThePassport() throws Exception {
        // Two documents are queued, passport then licence, one for each scan a tourist goes
        // through.
        AppRunner.server.setScanDocuments(PASSPORT, licence("Noa", "Cohen", "039337423"));
        // The code is looked up under the area code without its plus, followed by the number.
        Activity profile = scanToProfile(sendPhone(true, "+33", "612345678"), "33612345678");
        EditText country = profile.findViewById(R.id.addressCountryEdtTxt);
        assertNotNull("tourist layout", country);
        assertEquals("France", country.getText().toString());

        country.setText("");
        profile.findViewById(R.id.bottomLayerNextBtn).performClick();
        assertNotNull(country.getError());
        // The empty country sets an error on the field, and no create call reaches the server.
        assertTrue(AppRunner.server.calls("drivers/create").isEmpty());

        country.setText("France");
        User user = submitProfile(profile);
        assertEquals(1, AppRunner.server.calls("drivers/create IdType=PS&foreign=1").size());
        List<String> uploads = AppRunner.server.calls("putDocument driverIdNumber=" + user.getAuthToken());
        assertEquals(3, uploads.size()); // face, passport, licence
        // Order is checked: the passport upload is second and the licence third, after the face.
        assertTrue(uploads.get(1).contains("DocumentType=PS") && uploads.get(2).contains("DocumentType=LS"));
    }

    @Test
    public void invitedDriverRegistersWithTheirOwnLicenceAndOpensTheCreditVoucher() throws Exception {
        // A seed driver first refers this phone as a friend, so the registration below counts as
        // invited.
        EndRentalTest.post("drivers/friends/friendsReferral", "user_id=2203&FriendName=Amit&FriendCellularPhone=0501112224");
        AppRunner.server.setScanDocuments(licence("Amit", "Bar", "040000002"));
        User user = submitProfile(scanToProfile(sendPhone(false, "050", "1112224"), "0501112224"));
        assertEquals("040000002", user.getIdNumber());

        // The vouchers screen is opened directly with the returned User instead of through the
        // app's menus.
        VouchersActivity vouchers = (VouchersActivity) AppRunner.launch(new Intent(scanner, VouchersActivity.class).putExtra("user object", user));
        RecyclerView list = VouchersTest.shown(vouchers);
        // The first voucher's title begins with 50, the credit the referral is expected to give.
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.voucher_item_title)).getText().toString().startsWith("50 "));
        list.getChildAt(0).findViewById(R.id.voucher_item_instructions).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VoucherTermsDialog);
    }
}
