/*
 * Shows either the rental contract or the privacy policy during sign-up, then collects a signature
 * and submits it through ContractPresenter. The State passed in the intent picks what is shown,
 * and onCreate falls back to STATE_CONTRACT_2 when none is passed. After that, initViews runs
 * setupButtons and then loadContent. loadContent reads the document URL and titles from the app
 * config, binds the bottom bar, and opens the document in a web view or as a PDF. For contract
 * states the next button starts disabled and the web view's scroll listener enables it at the
 * bottom. Tapping it opens SignatureDialog, and confirming calls sendContract, which ends in
 * onContractDone or onSigningError.
 */
package com.priberia.buzz_car.application.activities.sign_up.contract.view;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pdfview.PDFView;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.prod.R;

import contract.ContractPresenter;
import signature.SignatureDialog;
import signature.SignatureListener;
import app.util2.AnalyticsEvents;
import app.util2.AppUtil;
import app.util2.LocaleUtil;

public class ContractActivity extends BaseActivity {

    public State state;
    public PDFView pdfView;
    public Button nextButton;

    /**
     * Steps of the signing flow. toSignatureType turns a state into the integer signature type the
     * presenter receives: both _1 states give 0, both _2 states give 1, STATE_CONTRACT_DONE gives
     * 2 and STATE_PRIVACY gives 3. Passing null throws NullPointerException, because Java switches
     * on an enum can't take null.
     */
    public enum State {
        STATE_CONTRACT_ONLY_1,
        STATE_CONTRACT_ONLY_2,
        STATE_CONTRACT_1,
        STATE_CONTRACT_2,
        STATE_CONTRACT_DONE,
        STATE_PRIVACY;


        public static int toSignatureType(State state) {
            switch (state) {
                case STATE_CONTRACT_1:
                case STATE_CONTRACT_ONLY_1:
                    return 0;
                case STATE_CONTRACT_ONLY_2:
                case STATE_CONTRACT_2:
                    return 1;
                case STATE_CONTRACT_DONE:
                    return 2;
                case STATE_PRIVACY:
                    return 3;
                default:
                    return -1;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract);

        presenter = new ContractPresenter(this);

        // state must be set before initViews, because bindBottomLayer and loadContent both switch
        // on it.
        state = (State) getIntent().getSerializableExtra("state");
        if (state == null) {
            state = State.STATE_CONTRACT_2;
        }
        initViews();
    }

    public void initViews() {

        pdfView = findViewById(R.id.pdfView);

        setupButtons();
        // setupButtons has to run first, because bindBottomLayer calls setEnabled on the
        // nextButton field that setupButtons assigns.
        loadContent();
    }

    private void setupButtons() {

        nextButton = findViewById(R.id.bottomLayerNextBtn_text);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the state field when the click happens, not when the listener was created.
                showSignatureDialog(state);
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass onBackPressed directly, so any override in this class is
                // bypassed.
                ContractActivity.super.onBackPressed();
            }
        });
    }

    public void setupScrollListener(final WebView webView) {

        // Enable the next button once the document has been scrolled to its end
        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Content height times scale gives the rendered height, and subtracting the view
                // height gives the furthest scrollY, with 10 px of slack. For example, 2000 × 1.5
                // = 3000, and 3000 − 800 − 10 = 2190, so any scrollY of 2190 or more enables the
                // button. Nothing here disables it again.
                if (scrollY >= (int) Math.floor(webView.getContentHeight() * webView.getScale()) - webView.getHeight() - 10) {
                    nextButton.setEnabled(true);
                    nextButton.setAlpha(1f);
                }
            }
        });
    }

    public void bindBottomLayer(String titleBlack, String titleWhite) {

        // The bottom bar is found as the share button's parent. mutate() gives its background its
        // own drawable state, so the color filter doesn't tint other views that share that
        // drawable.
        ConstraintLayout bottomLayer = (ConstraintLayout) findViewById(R.id.bottom_layer_share_btn).getParent();
        bottomLayer.getBackground().mutate().setColorFilter(Color.parseColor("#ff6900"), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.bottomLayer_titleBlack_tv)).setText(titleBlack);
        ((TextView) findViewById(R.id.bottomLayer_titleWhite_tv)).setText(titleWhite);
        ((Button) findViewById(R.id.bottomLayerNextBtn_text)).setText(getString(R.string.contract_button_ok));

        // In the privacy state the share button replaces the next button, so no signature is asked
        // for. Every other state leaves the next button disabled and half transparent until the
        // scroll listener enables it.
        if (state == State.STATE_PRIVACY) {
            findViewById(R.id.bottomLayerNextBtn_text).setVisibility(View.GONE);
            findViewById(R.id.bottom_layer_share_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_layer_share_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When LocaleUtil.isLtrLanguageWithDefault returns true the "Privacy_en"
                    // setting is read, otherwise "Privacy". loadContent uses the same choice.
                    String url = MyApp.appSettings.getConfig().getSetting(LocaleUtil.isLtrLanguageWithDefault(ContractActivity.this, "he") ? "Privacy_en" : "Privacy");
                    AppUtil.shareApp(ContractActivity.this, url);
                }
            });
        } else {
            nextButton.setEnabled(false);
            nextButton.setAlpha(0.5f);
        }

        // The skip link only appears when the caller sets the "show skip btn" extra to true.
        boolean showSkipBtn = getIntent().getBooleanExtra("show skip btn", false);
        if (showSkipBtn) {
            showSkipButton();
        }
    }

    /**
     * The loading dialog shown here is dismissed by onSigningError when submission fails. The
     * signature type comes from the current state through toSignatureType.
     */
    public void sendContract(Bitmap signatureMap, Bitmap commentMap) {
        showLoadingDialog(this);
        ((ContractPresenter) presenter).submitContract(signatureMap, commentMap, State.toSignatureType(state));
    }

    /**
     * Setting a plain WebViewClient keeps page navigation inside this view instead of handing
     * links to a browser. Pinch zoom is enabled without on-screen zoom controls.
     */
    public void loadWebPage(String pdfUrl) {
        WebView webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setInitialScale(1);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(pdfUrl);
    }

    public void onContractDone() {
        logDebug("onContractDone");

        if (user != null) {
            // registered and user come from BaseActivity. A registered user gets one of two fixed
            // labels, chosen by the passport-type extra (true picks the first). Anyone else gets a
            // third label.
            String passportType = registered ? getIntent().getBooleanExtra("intent key passport type", false) ? "תייר" : "ישראלי" : "לא ידוע";
            AnalyticsEvents.logDcSignature(ContractActivity.this, passportType, user.getCrmGuid());
        }

        // loadContent also reaches this for STATE_CONTRACT_DONE, before any document is shown, so
        // the caller just sees the step as completed.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Dismisses the loading dialog opened by sendContract before showing the message.
     */
    public void onSigningError(final String msg) {
        logDebug("onSigningError");
        dismissLoadingDialog();
        buildNeutralDialog(msg, true);
    }

    /**
     * Shows a borderless, full-width overlay with no dimming that the user can cancel. loadContent
     * opens it for every state except privacy, which means only contract states reach it.
     */
    public void showTransparentDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_gradient_alpha_contract);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setDimAmount(0.0f);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.findViewById(R.id.contract_dialog_transparent_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void showSignatureDialog(State stateId) {

        // The license image is read from shared preferences and defaults to an empty string. The
        // intent's name and id take priority, and user is only read when an extra is missing, so
        // user must be set in that case.
        SharedPreferences prefs = getSharedPreferences("shared prefs", MODE_PRIVATE);
        String licenseUrl = prefs.getString("license image", "");
        String fullName = getIntent().getStringExtra("intent key full name");
        String id = getIntent().getStringExtra("intent key id");

        if (fullName == null)
            fullName = user.getFirstName() + " " + user.getLastName();
        if (id == null)
            id = user.getIdNumber();

        // Confirming the dialog passes both bitmaps on to sendContract.
        SignatureDialog signatureDialog = new SignatureDialog(this, stateId, licenseUrl, fullName, id, new SignatureListener() {
            @Override
            public void onSignatureConfirmed(SignatureDialog dialog, Bitmap signatureBitmap, Bitmap commentBitmap) {
                sendContract(signatureBitmap, commentBitmap);
            }
        });
        signatureDialog.show();
    }

    public void showSkipButton() {
        findViewById(R.id.skip_underline).setVisibility(View.VISIBLE);
        findViewById(R.id.skip_tv).setVisibility(View.VISIBLE);

        findViewById(R.id.skip_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same passport-type labels as onContractDone plus a fixed label for this
                // step. Skipping finishes with RESULT_OK, just like signing.
                if (user != null) {
                    String passportType = registered ? getIntent().getBooleanExtra("intent key passport type", false) ? "תייר" : "ישראלי" : "לא ידוע";
                    AnalyticsEvents.logSkipButtonClick(ContractActivity.this, passportType, "חוזה", user.getCrmGuid());
                }
                setResult(RESULT_OK);
                finish();
            }
        });

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) findViewById(R.id.bottomLayerNextBtn_text).getLayoutParams();
        // The margin is set in raw pixels, because layout params take pixel values, and it lifts
        // the next button above the skip link.
        layoutParams.bottomMargin = 80;
        (findViewById(R.id.bottomLayerNextBtn_text)).setLayoutParams(layoutParams);
    }

    public void loadContent() {

        // Without config this returns before bindBottomLayer runs, so the titles and the next
        // button keep whatever state the layout gives them.
        if (MyApp.appSettings.getConfig() == null) {
            return;
        }

        String title = null;
        String url = null;
        String titleBlack = null;
        String titleWhite = null;

        // STATE_CONTRACT_DONE finishes right away, and the two _2 states show the rental contract.
        // For STATE_CONTRACT_1 and STATE_CONTRACT_ONLY_1 the titles and url stay null, so the
        // title text is cleared and no document is loaded.
        switch (state) {
            case STATE_CONTRACT_DONE:
                onContractDone();
                return;
            case STATE_CONTRACT_ONLY_2:
            case STATE_CONTRACT_2:
                title = getString(R.string.contract_title_rental);
                url = MyApp.appSettings.getConfig().getSetting(LocaleUtil.isLtrLanguageWithDefault(this, "he") ? "RentalContract_en" : "RentalContract");
                titleBlack = getString(R.string.contract_rental_contract1);
                titleWhite = getString(R.string.contract_rental_contract2);
                break;
            case STATE_PRIVACY:
                title = getString(R.string.contract_title_privacy);
                url = MyApp.appSettings.getConfig().getSetting(LocaleUtil.isLtrLanguageWithDefault(this, "he") ? "Privacy_en" : "Privacy");
                titleBlack = getString(R.string.contract_privacy);
                titleWhite = getString(R.string.contract_policy);
                break;

            default:
                break;
        }

        ((TextView) findViewById(R.id.titleTxtVw)).setText(title);
        setTitle(title);
        bindBottomLayer(titleBlack, titleWhite);
        if (state != State.STATE_PRIVACY){
            showTransparentDialog();
        }
        // HTML pages are shown in the web view, anything else is loaded as a PDF
        if (url != null && !url.isEmpty()) {
            // The URL suffix picks the viewer. ".../terms.html" and ".../privacy-policy" open in
            // the web view, which gets the scroll listener, while ".../contract.pdf" is downloaded
            // into pdfView. Only the web view path attaches the scroll listener.
            if (url.endsWith("htm") || url.endsWith("html") || url.endsWith("policy")) {
                loadWebPage(url);
                setupScrollListener(findViewById(R.id.webView));

            } else {
                // Shows the loading dialog before the PDF download starts.
                showLoadingDialog(this);
                AppUtil.downloadPdf(this, url, pdfView);
            }
        }
    }
}
