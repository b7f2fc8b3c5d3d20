/*
 * Tests the side-menu contract screens against one server started for the class. Each test signs a
 * seed driver in through SignedIn.start, taps the terms row and then its sub-row, and launches the
 * activity that the tap started. For a driver with no signed contract, signing is enabled only
 * after scrolling and an empty signature is refused; the signed contract is then sent and the
 * stored user read back. A driver with a signed contract gets SignatureDocActivity instead, and
 * the privacy page has no sign button.
 */
package com.priberia.buzz_car.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.sign_up.contract.view.ContractActivity;
import com.priberia.buzz_car.application.activities.signatureDoc.view.SignatureDocActivity;
import com.priberia.buzz_car.prod.R;

import signature.SignatureDialog;

/** The rental contract read and signed from the side menu, and stored by the server; a signed contract shown. */
@RunWith(RobolectricTestRunner.class)
public class ContractTest {
    /**
     * Seed user ids as the server knows them. Each one's starting state decides which screen the
     * rental row opens.
     */
    static final String DANA = "2203";  // signed rental contract 900001
    static final String NOA = "2213";   // has a card and has signed no document

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    /**
     * Sends one stroke as four touch events with a shared down time, each 20 ms after the
     * previous, so the pad records a drawn line. Index 0 gives ACTION_DOWN at (40,60) at time t,
     * the middle two give ACTION_MOVE, and the last gives ACTION_UP at (200,120).
     */
    static void draw(View pad) {
        long t = SystemClock.uptimeMillis();
        float[][] stroke = {{40, 60}, {90, 110}, {140, 70}, {200, 120}};
        for (int i = 0; i < stroke.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, action, stroke[i][0], stroke[i][1], 0));
        }
    }

    @Test
    public void rentalContractSignedFromTheMenuIsStoredAndReadBackAsSigned() throws Exception {
        // The last signed document number is 0, so the rental row must open ContractActivity for
        // signing.
        MainActivity main = SignedIn.start(NOA);
        assertEquals(0, main.user.getDriverLastSignedContractDocDC());
        SignedIn.tap(main, R.string.item_terms);
        Intent open = SignedIn.tap(main, R.string.item_sub_rental);
        assertEquals(ContractActivity.class.getName(), open.getComponent().getClassName());

        ContractActivity contract = (ContractActivity) AppRunner.launch(open);
        WebView page = contract.findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("/pages/rental-contract-"));
        View next = contract.findViewById(R.id.bottomLayerNextBtn_text);
        assertFalse("signing waits for the reader", next.isEnabled());
        // Scrolling the WebView is what enables Next; a 40-pixel scroll is enough here.
        page.scrollTo(0, 40);
        assertTrue(next.isEnabled());

        next.performClick();
        SignatureDialog dialog = (SignatureDialog) ShadowDialog.getLatestDialog();
        // Waits until the pad has been laid out with a width, so that the stroke's coordinates
        // fall inside it.
        AppRunner.waitFor(() -> dialog.findViewById(R.id.signaturePad).getWidth() > 0, 2000);
        dialog.findViewById(R.id.okBtn).performClick();
        // Pressing OK on an empty pad must leave the dialog open.
        assertTrue("an empty pad is not confirmed", dialog.isShowing());
        draw(dialog.findViewById(R.id.signaturePad));
        assertFalse(((SignaturePad) dialog.findViewById(R.id.signaturePad)).isEmpty());
        dialog.findViewById(R.id.okBtn).performClick();

        // After a drawn signature is confirmed, the activity finishes with RESULT_OK.
        assertTrue(AppRunner.waitFor(contract::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(contract).getResultCode());
        String sent = AppRunner.server.calls("signedContract").get(0);
        // The first signedContract call must carry contractType=1 and this user's id.
        assertTrue(sent, sent.contains("contractType=1") && sent.contains("userId=" + NOA));

        // The server now holds the signed rental contract, and she has nothing left to sign.
        String stored = SignedIn.serverUser(NOA);
        assertFalse(stored.contains("\"DriverLastSignedContractDocDC\":0,"));
        assertTrue(stored, stored.contains("\"err\":0,"));
    }

    @Test
    public void signedRentalContractOpensFromTheMenu() throws Exception {
        MainActivity main = SignedIn.start(DANA);
        SignedIn.tap(main, R.string.item_terms);
        Intent open = SignedIn.tap(main, R.string.item_sub_rental);
        assertEquals(SignatureDocActivity.class.getName(), open.getComponent().getClassName());

        SignatureDocActivity doc = (SignatureDocActivity) AppRunner.launch(open);
        // pdfUrl is filled in asynchronously. The document request must name the driver and
        // contract 900001.
        assertTrue(AppRunner.waitFor(() -> doc.pdfUrl != null, 10000));
        assertTrue(AppRunner.server.calls("/drivers/" + DANA + "/document/DC/900001").size() > 0);
        assertTrue(doc.pdfUrl, doc.pdfUrl.endsWith("/files/doc/900001.pdf"));
        assertTrue("share waits for the document", doc.findViewById(R.id.bottom_layer_share_btn).isEnabled());
        assertEquals(doc.getString(R.string.activity_signature_doc_title_of_signing_contract),
                ((TextView) doc.findViewById(R.id.titleTxtVw)).getText().toString());
    }

    @Test
    public void privacyPolicyFromTheMenuIsReadOnly() throws Exception {
        MainActivity main = SignedIn.start(DANA);
        SignedIn.tap(main, R.string.item_terms);
        ContractActivity privacy = (ContractActivity) AppRunner.launch(SignedIn.tap(main, R.string.item_sub_privacy));
        assertTrue(shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl().contains("/pages/privacy-"));
        // Read-only: the Next button is GONE and only the share button is visible.
        assertEquals(View.GONE, privacy.findViewById(R.id.bottomLayerNextBtn_text).getVisibility());
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.bottom_layer_share_btn).getVisibility());
    }
}
