/*
 * Shows an add-driver intro screen whose Next button opens ScannerActivity, then passes the
 * scanned driver back to its own caller. startScanner forwards the incoming "user object" extra.
 * onActivityResult copies this activity's intent extras plus the returned "driver" into the
 * result, keeps the scanner's result code, and finishes. The close button and the back key both
 * leave through onBackPressed.
 */
package com.priberia.buzz_car.application.activities.add_driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priberia.buzz_car.application.activities.sign_up.scanner.view.ScannerActivity;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.prod.R;

/**
 * Wrapper for ScannerActivity with AddDriver view
 */
public class AddDriverWelcomeActivity extends BaseActivity {

    ///////////////////////////
    //////     Extra     //////
    ///////////////////////////

    public final int addDriverRequestCode = 1004;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_driver_welcome);
        initViews();
    }

    ///////////////////////////
    ////////     Logic    /////
    ///////////////////////////

    public void initViews() {
        setupTexts();
        setupClickListeners();
    }

    private void setupTexts() {
        // Fills the bottom-layer titles, subtitle and button with add-driver strings, aligns the
        // subtitle to the top and hides the spacer above it.
        String whiteTitle = getString(R.string.bottom_layer_add_driver_white_tlv);
        ((TextView) findViewById(R.id.bottomLayer_titleBlack_tv)).setText(R.string.bottom_layer_add_driver_black);
        ((TextView) findViewById(R.id.bottomLayer_titleWhite_tv)).setText(whiteTitle);
        ((TextView) findViewById(R.id.bottomLayer_subTitle_tv)).setText(R.string.bottom_layer_add_driver_subtitle);
        ((Button) findViewById(R.id.bottomLayerNextBtn_text)).setText(R.string.bottom_layer_add_driver_button);
        ((TextView) findViewById(R.id.bottomLayer_subTitle_tv)).setGravity(Gravity.TOP);
        findViewById(R.id.bottom_layer_space_between_titles_and_subtitle).setVisibility(View.GONE);
    }

    private void setupClickListeners() {
        findViewById(R.id.bottomLayerNextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScanner();
            }
        });

        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void startScanner() {
        // Runs on every Next tap, so each scan starts with the "registration_completed" flag
        // absent from the general preferences.
        getSharedPreferences("shared prefs", MODE_PRIVATE).edit().remove("registration_completed").apply();
        // The user object is passed through unchanged from this activity's own intent, and the
        // result comes back under addDriverRequestCode, which onActivityResult checks.
        startActivityForResult(new Intent(this, ScannerActivity.class)
                        .putExtra("intent key flow id", "2")
                        .putExtra("intent key passport type", user.isForeign())
                        .putExtra("user object", getIntent().getSerializableExtra("user object")),
                addDriverRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scanner return without data is ignored, and this screen stays open.
        if (requestCode == addDriverRequestCode && data != null) {
            // Forwards the result only when there is no calling activity or the caller's package
            // is com.priberia.buzz_car.prod; otherwise the result is dropped and this screen stays
            // open.
            if (getCallingActivity() == null || (getCallingActivity() != null && getCallingActivity().getPackageName().equals("com.priberia.buzz_car.prod"))) {
                Intent intent = new Intent();
                User addedUser = (User) data.getSerializableExtra("driver");
                // putExtra adds the driver to this activity's own intent, so the result carries
                // all the original extras, including "user object", plus "driver".
                intent.putExtras(getIntent().putExtra("driver", addedUser));
                // The scanner's result code is passed on unchanged, whether OK or cancelled.
                setResult(resultCode, intent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
    }
}
