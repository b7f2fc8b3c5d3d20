/*
 * First screen of the refer-a-friend flow. It shows the friend reward from remote config, an
 * optional friends-policy link, and a continue button that logs "refer_a_friend_continue" and
 * replaces this screen with InviteFriendActivity. When MyApp.appSettings has no config, both
 * config-driven parts are skipped and the layout's own text and visibility stay.
 */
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
        findViewById(R.id.back).setOnClickListener(v -> onBackClicked(v));
        findViewById(R.id.refer_friend_btn).setOnClickListener(v -> onContinueClicked(v));

        if (MyApp.appSettings.getConfig() != null) {
            final String url = MyApp.appSettings.getConfig().getSetting("friends_policy");
            // The link is shown only for a non-blank "friends_policy" URL. The click listener is
            // set either way, but a hidden view receives no clicks.
            findViewById(R.id.friends_policy).setVisibility(TextHelper.isNotBlank(url) ? View.VISIBLE : View.GONE);
            findViewById(R.id.friends_policy).setOnClickListener(v -> openPolicyLink(url, v));
        }
    }

    public void openPolicyLink(String url, View v) {
        AppUtil.openUrl(this, url);
    }

    private void setupBottomLayer() {
        ((TextView) findViewById(R.id.bottomLayer_titleBlack_tv)).setText(R.string.activity_refer_friend_bottom_layer_black);
        ((TextView) findViewById(R.id.bottomLayer_titleWhite_tv)).setText(R.string.activity_refer_friend_bottom_layer_white);
        findViewById(R.id.bottomLayerNextBtn_text).setVisibility(View.GONE);
    }

    private void onBackClicked(View v) {
        // Back just pops this activity, unlike the later screens, which restart their predecessor.
        onBackPressed();
    }

    private void onContinueClicked(View v) {
        AnalyticsEvents.logSimpleEvent(this, "refer_a_friend_continue", user.getCrmGuid());

        finish();
        startActivity(new Intent(this, InviteFriendActivity.class));
    }

    public void showFriendValue() {
        if (MyApp.appSettings.getConfig() != null) {
            // The "%1" placeholder in the resource text is replaced by the "friend_value" setting;
            // for example, a value of 50 appears where %1 stood.
            String friendValue = MyApp.appSettings.getConfig().getSetting("friend_value");
            ((TextView) findViewById(R.id.text1)).setText(getString(R.string.activity_invite_friend_text1).replace("%1", friendValue));
        }
    }
}
