/*
 * Activity styled as a dialog that reads an already-expired flag and an expiry date string from
 * its intent, then fills two titles and two tappable layers from them. Each layer sets a result
 * and finishes. The flag decides which layer returns RESULT_OK: the top one when expired, the
 * bottom one otherwise. When expired, the bottom layer is hidden and back is ignored, so the top
 * layer is the only way out.
 */
package com.priberia.buzz_car.application.dialogs.license_expired;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.prod.R;

public class LicenseExpiredDialog extends BaseActivity {

    /**
     * Set from the intent in onCreate; switches every text, visibility and result in this screen.
     */
    public boolean expired;

    /**
     * Null selects the "soon" wording in setupTitles.
     */
    public String expiryDate;

    private void setupBottomLayers() {
        ConstraintLayout topLayer = findViewById(R.id.bottomLayerNextBtn);
        ConstraintLayout bottomLayer = findViewById(R.id.bottomLayer_subTitle_root);

        // Set top layer text
        int topLayerCta = expired ? R.string.dialog_license_expired_bottom_layer_btn_next1 : R.string.dialog_license_expires_soon_bottom_layer_btn_cancel;
        ((TextView) topLayer.findViewById(R.id.bottomLayerNextBtn_text)).setText(topLayerCta);
        topLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same top layer confirms when expired and cancels when not.
                setResult(expired ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        });

        // Set bottom layer visibility
        bottomLayer.setVisibility(expired ? View.GONE : View.VISIBLE);
        findViewById(R.id.bottomLayer_subtitle_underline).setVisibility(expired ? View.GONE : View.VISIBLE);

        // Set bottom layer text
        int bottomLayerCta = !expired ? R.string.dialog_license_expired_bottom_layer_btn_next2 : R.string.dialog_license_expired_bottom_layer_btn_next1;
        ((TextView) bottomLayer.findViewById(R.id.bottomLayer_subTitle_tv)).setText(bottomLayerCta);
        bottomLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(expired ? RESULT_CANCELED : RESULT_OK);
                finish();
            }
        });
    }

    public void setupViews() {
        setupTitles();
        setupBottomLayers();
    }

    public void setupTitles() {
        int titleWhiteRes = expired ? R.string.dialog_license_expired_bottom_layer_white : R.string.dialog_license_expires_soon_bottom_layer_white;
        String titleWhite = getString(titleWhiteRes);
        if (expiryDate != null) {
            // The date fills the "*" placeholder, and any slashes become dots, so a date written
            // with slashes shows with dots.
            titleWhite = titleWhite.replace("*", expiryDate).replace("/", ".");
        } else {
            String soon = getString(R.string.dialog_license_expired_bottom_layer_black_soon);
            // Without a date, the placeholder is removed and "-" becomes the "soon" text.
            titleWhite = titleWhite.replace("*", "").replace("-", soon);
        }
        int blackTitleRes = expired ? R.string.dialog_license_expired_bottom_layer_black : R.string.dialog_license_expires_soon_bottom_layer_black;
        ((TextView) findViewById(R.id.bottomLayer_titleBlack_tv)).setText(blackTitleRes);
        ((TextView) findViewById(R.id.bottomLayer_titleWhite_tv)).setText(titleWhite);
        // Padding is in raw pixels, 16 on top.
        findViewById(R.id.bottomLayer_titleWhite_tv).setPadding(0, 16, 0,0);
    }

    @Override
    public void onBackPressed() {
        // An expired license cannot be skipped with back; otherwise back closes with the default
        // canceled result.
        if (!expired) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_license_expired);

        // A missing flag counts as not expired.
        expired = getIntent().getBooleanExtra("already expired", false);
        expiryDate = getIntent().getStringExtra("license expired date");
        setupViews();
    }
}
