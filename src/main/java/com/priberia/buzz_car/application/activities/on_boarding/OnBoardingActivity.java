/*
 * Shows the onboarding screen, whose bottom panel offers sign-up through the next button and
 * sign-in through the subtitle text. onCreate sets the layout and then calls initViews, which
 * fills the panel texts and wires the clicks; both steps need the layout to be in place first.
 * Either choice starts its target activity, passes on this activity's "screen" intent extra, and
 * finishes this one. The back control sets RESULT_CANCELED and goes back.
 */
package com.priberia.buzz_car.application.activities.on_boarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priberia.buzz_car.application.activities.sign_in.view.SignInActivity;
import com.priberia.buzz_car.application.activities.sign_up.welcome.SignUpWelcomeActivity;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.prod.R;

public class OnBoardingActivity extends BaseActivity {


    private void setupBottomLayer() {
        ((TextView) findViewById(R.id.bottomLayer_titleBlack_tv)).setText(R.string.on_boarding_bottom_layer_black);
        ((TextView) findViewById(R.id.bottomLayer_titleWhite_tv)).setText(R.string.on_boarding_bottom_layer_white);
        ((TextView) findViewById(R.id.bottomLayer_subTitle_tv)).setText(R.string.on_boarding_bottom_layer_subtitle);
        ((TextView) findViewById(R.id.bottomLayer_subTitle_tv)).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // Padding is cleared so the subtitle sits flush at the bottom of its root, matching the
        // bottom gravity set just above.
        findViewById(R.id.bottomLayer_subTitle_root).setPadding(0, 0, 0, 0);
        ((Button) findViewById(R.id.bottomLayerNextBtn_text)).setText(R.string.on_boarding_bottom_layer_next_btn);
        findViewById(R.id.bottomLayer_subtitle_underline).setVisibility(View.VISIBLE);
        adjustScreenCenterGuideline();
    }

    private void setupClickListeners(){
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The reverse slide is set so leaving looks like the opposite of the forward
                // transitions used in openSignIn and openSignUp.
                overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
                // The result is set before onBackPressed so that a caller waiting for a result
                // sees a cancel.
                setResult(RESULT_CANCELED);
                onBackPressed();
            }
        });

        findViewById(R.id.bottomLayerNextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSignUp();

                // Onboarding finishes after sign-up is started, so pressing back from sign-up does
                // not return here.
                finish();
            }
        });

        findViewById(R.id.bottomLayer_subTitle_tv)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSignIn();
                        finish();
                    }
                });

    }

    public void initViews() {
        setupBottomLayer();
        setupClickListeners();
    }

    public void openSignIn(){
        logDebug("goToSignIn");
        // The "screen" extra is passed through unchanged, and it is null when this activity did
        // not receive one.
        startActivity(new Intent(OnBoardingActivity.this, SignInActivity.class).putExtra("screen", getIntent().getStringExtra("screen")));
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    public void openSignUp(){
        logDebug("goToSignUp");
        startActivity(new Intent(OnBoardingActivity.this, SignUpWelcomeActivity.class).putExtra("screen", getIntent().getStringExtra("screen")));
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        setTitle("2131821355 2131821358");
        initViews();
    }


}
