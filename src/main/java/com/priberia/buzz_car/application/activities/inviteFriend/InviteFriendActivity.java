/*
 * Middle screen of the refer-a-friend flow. The back button closes it and reopens
 * ReferFriendActivity. The invite button logs "refer_a_friend_invite" with the user's CRM id, then
 * closes this screen and opens ContactsActivity.
 */
package com.priberia.buzz_car.application.activities.inviteFriend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.util2.AnalyticsEvents;

import com.priberia.buzz_car.application.activities.inviteFriend.contacts.view.ContactsActivity;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.prod.R;

public class InviteFriendActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        initViews();
    }

    private void setupClickListeners() {
        findViewById(R.id.back).setOnClickListener(v -> onBackClicked(v));
        findViewById(R.id.invite_friend_btn).setOnClickListener(v -> onInviteClicked(v));
    }

    private void setupBottomLayer() {
        ((TextView) findViewById(R.id.bottomLayer_titleBlack_tv)).setText(R.string.activity_invite_friend_bottom_layer_black);
        ((TextView) findViewById(R.id.bottomLayer_titleWhite_tv)).setText(R.string.activity_invite_friend_bottom_layer_white);
        // This screen has no next action in its bottom layer, so that button's text is hidden.
        findViewById(R.id.bottomLayerNextBtn_text).setVisibility(View.GONE);
    }

    @Override
    public void initViews() {
        setupClickListeners();
        setupBottomLayer();
    }

    public void onBackClicked(View v) {
        // Each forward step in this flow finishes its own screen, so the previous screen is no
        // longer on the back stack and has to be started again.
        finish();
        startActivity(new Intent(this, ReferFriendActivity.class));
    }

    public void onInviteClicked(View v) {
        AnalyticsEvents.logSimpleEvent(this, "refer_a_friend_invite", user.getCrmGuid());

        finish();
        startActivity(new Intent(this, ContactsActivity.class));
    }
}
