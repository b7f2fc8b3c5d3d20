package com.priberia.buzz_car.application.activities.inviteFriend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.prod.R;

import app.util2.AnalyticsEvents;
import app.util2.AppUtil;
import app.util2.TextHelper;

public class ReferFriendActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_friend);
        initViews();
    }

    @Override
    public void initViews() {
        showFriendValue();
        setupClickListeners();
        setupBottomLayer();
    }

    private void setupClickListeners() {
        findViewById(R.ViewIds.back).setOnClickListener(v -> onBackClicked(v));
        findViewById(R.ViewIds.refer_friend_btn).setOnClickListener(v -> onContinueClicked(v));

        // Without settings, the policy link keeps its layout visibility and gets no click handler;
        // a blank URL hides it.
        if (MyApp.appData.getSettings() != null) {
            final String url = MyApp.appData.getSettings().getValue("friends_policy");
            findViewById(R.ViewIds.friends_policy).setVisibility(TextHelper.isNotBlank(url) ? View.VISIBLE : View.GONE);
            findViewById(R.ViewIds.friends_policy).setOnClickListener(v -> openPolicyLink(url, v));
        }
    }

    public void openPolicyLink(String url, View v) {
        AppUtil.openUrl(this, url);
    }

    private void setupBottomLayer() {
        ((TextView) findViewById(R.ViewIds.bottomLayer_titleBlack_tv)).setText(R.string.activity_refer_friend_bottom_layer_black);
        ((TextView) findViewById(R.ViewIds.bottomLayer_titleWhite_tv)).setText(R.string.activity_refer_friend_bottom_layer_white);
        findViewById(R.ViewIds.bottomLayerNextBtn_text).setVisibility(View.GONE);
    }

    /**
     * This is the first step of the flow, so back uses the normal back stack instead of starting
     * another screen.
     */
    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * This screen finishes before opening the next step; InviteFriendActivity's back starts it
     * again.
     */
    private void onContinueClicked(View v) {
        AnalyticsEvents.logSimpleEvent(this, "refer_a_friend_continue", session.getAnalyticsData());

        finish();
        startActivity(new Intent(this, InviteFriendActivity.class));
    }

    /**
     * %1 in the string resource is replaced literally with the friend_value setting; without
     * settings the text view keeps its layout text.
     */
    public void showFriendValue() {
        if (MyApp.appData.getSettings() != null) {
            String friendValue = MyApp.appData.getSettings().getValue("friend_value");
            ((TextView) findViewById(R.ViewIds.text1)).setText(getString(R.string.activity_invite_friend_text1).replace("%1", friendValue));
        }
    }
}
