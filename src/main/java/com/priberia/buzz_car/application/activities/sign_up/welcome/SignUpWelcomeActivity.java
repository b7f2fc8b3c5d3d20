/*
 * Shows the sign-up welcome screen. onCreate inflates the layout and calls initViews, which logs
 * an analytics screen event, sets the title and the two bottom titles, and wires the next button.
 * Pressing next opens SignUpActivity with the isTlv flag and screen string copied from this
 * activity's own intent. It then finishes this screen, so going back from sign-up does not return
 * here.
 */
package com.priberia.buzz_car.application.activities.sign_up.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.priberia.buzz_car.application.activities.sign_up.sign_up.view.SignUpActivity;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.prod.R;

import app.util2.AnalyticsEvents;

public class SignUpWelcomeActivity extends BaseActivity{

    private void setBottomTitles()
    {
        ((TextView)findViewById(R.id.bottomLayer_titleBlack_tv)).setText(R.string.sign_in_bottom_title_black_prepare);
        ((TextView)findViewById(R.id.bottomLayer_titleWhite_tv)).setText(R.string.sign_in_bottom_title_white_cards);

        adjustScreenCenterGuideline();
    }

    public void initViews()
    {
        // The label depends on registered: when it is false, a third "unknown" label is logged and
        // user.isTourist is never called; user.getCrmGuid is called either way.
        AnalyticsEvents.logScreenEvent(this, "sign_up_click",registered ? user.isTourist()? "תייר" : "ישראלי" :"לא ידוע",getIntent().getStringExtra("screen"),user.getCrmGuid());

        setTitle("2131821568 2131821569");

        setBottomTitles();
        setNextButtonListener();
    }


    public void setNextButtonListener()
    {
        findViewById(R.id.bottomLayerNextBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(SignUpWelcomeActivity.this, SignUpActivity.class);
                // isTlv falls back to false when the incoming intent lacks it, while a missing
                // screen extra is passed on as null.
                intent.putExtra("isTlv",getIntent().getBooleanExtra("isTlv",false));
                intent.putExtra("screen",getIntent().getStringExtra("screen"));
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_welcome);


        initViews();
    }
}
