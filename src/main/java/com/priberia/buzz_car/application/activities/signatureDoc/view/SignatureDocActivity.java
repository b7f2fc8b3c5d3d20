/*
 * Displays a signature document as a PDF, either the terms of use or the contract, chosen by the
 * typOfDocument intent extra. initViews wires the back and share buttons, sets the titles, and
 * asks a SignatureDocPresenter to fetch the document for the User passed in the intent. A
 * delivered URL goes to onPdfUrlLoaded, which stores pdfUrl, enables sharing and downloads the PDF
 * into the PDFView. Failures go to showError, whose dialog closes the activity. Until a URL
 * arrives, the share button stays disabled and half transparent.
 */
package com.priberia.buzz_car.application.activities.signatureDoc.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.signature.SignatureDocPresenter;

import com.pdfview.PDFView;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.prod.R;

import app.util2.AppUtil;
import app.util2.TextHelper;

public class SignatureDocActivity extends BaseActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_doc);

        initViews();
    }

    ///////////////////////////////
    ///////////// view ////////////
    /////////////////////////////

    public String pdfUrl;

    private void setButtonListeners()
    {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        findViewById(R.id.bottom_layer_share_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // the user is detached while sharing and restored afterwards
                User savedUser = user;
                user = null;
                AppUtil.shareApp(SignatureDocActivity.this, pdfUrl);
                user = savedUser;
            }
        });
    }

    private void configureViews()
    {
        String typOfDocument = getIntent().getStringExtra("typOfDocument");
        // Only the exact value "TU" picks the terms-of-use strings; any other value, including a
        // null extra, picks the contract strings, and calling equals on the literal keeps null
        // from throwing.
        int bigRes= "TU".equals(typOfDocument)? R.string.contract_terms : R.string.contract_contract;
        int smallResId = "TU".equals(typOfDocument)? R.string.contract_of_use : R.string.contract_joining;
        int titleRes= "TU".equals(typOfDocument)? R.string.activity_signature_doc_title_of_terms_of_use :R.string.activity_signature_doc_title_of_signing_contract;
        ((TextView)findViewById(R.id.bottomLayer_titleBlack_tv)).setText(bigRes);
        ((TextView)findViewById(R.id.bottomLayer_titleWhite_tv)).setText(smallResId);

        ((TextView)findViewById(R.id.titleTxtVw)).setText(titleRes);

        findViewById(R.id.bottomLayerNextBtn_text).setVisibility(View.GONE);

        // Share is shown but disabled at half alpha here; onPdfUrlLoaded enables it at full alpha,
        // so it cannot be pressed before pdfUrl is set.
        findViewById(R.id.bottom_layer_share_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.bottom_layer_share_btn).setEnabled(false);
        findViewById(R.id.bottom_layer_share_btn).setAlpha(0.5f);

        setTitle(titleRes);
    }

    @Override
    public void initViews()
    {
        setButtonListeners();

        configureViews();

        loadDocument();
    }

    public void loadDocument()
    {
        // With no connection, no presenter is created and the error dialog's button finishes the
        // activity.
        if(!isNetworkConnected)
        {
            showError(getResources().getString(R.string.failed_to_connect_loading));
            return;
        }

        String typOfDocument = getIntent().getStringExtra("typOfDocument");
        // When TextHelper.isNotBlank rejects the type, the method returns silently: no presenter,
        // no loading dialog, and the share button stays disabled.
        if(!TextHelper.isNotBlank(typOfDocument))
            return;

        presenter = new SignatureDocPresenter(this);
        // The loading dialog shown here is dismissed in showError before the error dialog appears.
        showLoadingDialog(this);
        ((SignatureDocPresenter) presenter).sendDocument((User) getIntent().getSerializableExtra("user object"), typOfDocument);
    }

    public void showError(String message)
    {
        logDebug("onGetFdfURLError= " + message);

        // On the no-network path this runs before any loading dialog was shown.
        dismissLoadingDialog();
        showSupportErrorDialog(message, null, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // Every error path therefore leaves the screen instead of offering a retry.
                finish();
            }
        });
    }

    /**
     * Activated with the URL of the PDF document
     * @param url
     */
    public void onPdfUrlLoaded(String url)
    {
        logDebug("onGetFdfURLSuccess url= " + url);
        // The URL is stored before sharing is enabled, so the share handler has it when pressed.
        pdfUrl = url;
        findViewById(R.id.bottom_layer_share_btn).setEnabled(true);
        findViewById(R.id.bottom_layer_share_btn).setAlpha(1f);

        AppUtil.downloadPdf(this, url, ((PDFView)findViewById(R.id.pdfView)));
    }
}
