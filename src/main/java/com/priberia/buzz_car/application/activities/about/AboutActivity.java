/*
 * Shows the about screen, reusing the bottom-layer views with about-specific titles and a share
 * button in place of the Next button text.
 */
package com.priberia.buzz_car.application.activities.about;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.prod.R;

import app.util2.AppUtil;

public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
    }

    ///////////////////////////
    ////////     Views    /////
    ///////////////////////////


    public void initViews() {
        setupBottomLayer();
        setupClickListeners();
    }

    /**
     * Hides only the Next button's text view and shows the share button; the same bottom-layer ids
     * are filled differently on other screens.
     */
    public void setupBottomLayer() {
        ((TextView) findViewById(R.id.bottomLayer_titleBlack_tv)).setText(R.string.bottom_layer_more_about_black);
        ((TextView) findViewById(R.id.bottomLayer_titleWhite_tv)).setText(R.string.bottom_layer_more_about_white);
        findViewById(R.id.bottomLayerNextBtn_text).setVisibility(View.GONE);
        findViewById(R.id.bottom_layer_share_btn).setVisibility(View.VISIBLE);
    }

    public void setupClickListeners() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow goes through onBackPressed, so it behaves like the system back
                // key.
                onBackPressed();
            }
        });

        findViewById(R.id.bottom_layer_share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.shareApp(AboutActivity.this, null);
            }
        });
    }
}
