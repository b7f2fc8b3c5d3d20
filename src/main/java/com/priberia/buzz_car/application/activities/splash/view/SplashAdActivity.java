/*
 * Shows an ad screen before MainActivity, filled from the app Config: a background image loaded
 * with Glide, a policy link, a confirmation checkbox that gates the continue button, and a
 * do-not-repeat checkbox that records the ad version in shared preferences. setupViews, called
 * from onCreate after the layout is set, runs each setup step and skips the screen when no Config
 * exists. Continuing forwards the launch extras to MainActivity and ends this task.
 */
package com.priberia.buzz_car.application.activities.splash.view;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.entities.Config;
import com.priberia.buzz_car.prod.R;

import app.util2.AppUtil;
import app.util2.LocaleUtil;
import app.util2.TextHelper;

public class SplashAdActivity extends BaseActivity {

	public Config config;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_splash);
		setupViews();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Saves the current user through the base class first. With no Config the screen is skipped by
	 * going straight to MainActivity. The two click listeners are attached in both cases, which is
	 * why onAdPolicyClick checks config for null.
	 */
	public void setupViews() {
		super.saveUser(user, registered);
		if ((config = MyApp.appSettings.getConfig()) == null) {
			navigateToMain();
		} else {
			loadBackgroundImage();
			bindTexts();
			setupConfirmationCheckbox();
			setupDoNotRepeatCheckbox();
		}

		findViewById(R.id.ad_policy).setOnClickListener(this::onAdPolicyClick);
		findViewById(R.id.ad_btn).setOnClickListener(this::onContinueClick);
	}

	private void onAdPolicyClick(View view) {
		if (config == null) return;
		LocaleUtil.isLtrLanguageWithDefault(this, "he");
		AppUtil.openUrl(this, config.getSetting("Ad_policy_link"));
	}

	private void onContinueClick(View view) {
		navigateToMain();
	}

	/**
	 * The continue button is disabled first so it stops responding while MainActivity starts. The
	 * private-labels extra and the user-error int (0 when absent) are copied from the incoming
	 * intent, so MainActivity gets the values this screen was launched with. finishAffinity also
	 * closes the activities below this one in the task, so back does not return here.
	 */
	public void navigateToMain() {
		setViewEnabledState(findViewById(R.id.ad_btn), false);
		Intent intent = new Intent(SplashAdActivity.this, MainActivity.class);
        intent.putExtra("intent ket private labels", getIntent().getSerializableExtra("intent ket private labels"));
        intent.putExtra("intent key user error", getIntent().getIntExtra("intent key user error", 0));
        startActivity(intent);
		finishAffinity();
	}

	public void setupConfirmationCheckbox() {
		findViewById(R.id.ad_confirmation_cb).findViewById(R.id.cb_v).setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.black)));
		((TextView) findViewById(R.id.ad_confirmation_cb).findViewById(R.id.cb_tv)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		findViewById(R.id.ad_confirmation_cb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The checkbox keeps no state of its own: a GONE check mark means unchecked, so
				// each click flips the mark and enables the continue button only while the mark is
				// shown.
				boolean check = view.findViewById(R.id.cb_v).getVisibility() == View.GONE;
				view.findViewById(R.id.cb_v).setVisibility(check ? View.VISIBLE : View.GONE);
				setViewEnabledState(findViewById(R.id.ad_btn), check);
			}
		});

	}

	public void setupDoNotRepeatCheckbox() {
		findViewById(R.id.ad_do_not_repeat_cb).findViewById(R.id.cb_v).setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.black)));
		((TextView) findViewById(R.id.ad_do_not_repeat_cb).findViewById(R.id.cb_tv)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		findViewById(R.id.ad_do_not_repeat_cb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean check = view.findViewById(R.id.cb_v).getVisibility() == View.GONE;
				view.findViewById(R.id.cb_v).setVisibility(check ? View.VISIBLE : View.GONE);
				// When checked, the current Ad_version setting is saved under "do not show ad
				// version"; unchecking overwrites it with an empty string.
				getSharedPreferences("shared prefs", 0).edit().putString("do not show ad version", check ? MyApp.appSettings.getConfig().getSetting("Ad_version") : "").apply();
			}
		});
	}

	public void loadBackgroundImage() {

		Glide.with(SplashAdActivity.this)
				.load(config.getSetting("Ad_bg_image")).into((android.widget.ImageView) findViewById(R.id.ad_image));
	}

	public void bindTexts() {
		((TextView)findViewById(R.id.ad_policy)).setText(config.getSetting("Ad_policy_text"));
		((TextView)findViewById(R.id.ad_confirmation_cb).findViewById(R.id.cb_tv)).setText(config.getSetting("Ad_confirmation_text"));
		((TextView)findViewById(R.id.ad_do_not_repeat_cb).findViewById(R.id.cb_tv)).setText(config.getSetting("Ad_donotrepeat_text"));
		// A blank Ad_Continue_btn keeps the button text from the layout.
		if (TextHelper.isNotBlank(config.getSetting("Ad_Continue_btn")))
			((Button)findViewById(R.id.ad_btn)).setText(config.getSetting("Ad_Continue_btn"));

		if (!TextHelper.isNotBlank(config.getSetting("Ad_policy_text"))) {
			findViewById(R.id.ad_policy).setVisibility(View.GONE);
			findViewById(R.id.ad_policy_underline).setVisibility(View.GONE);
		}

		// With no confirmation text the checkbox is hidden and can't be ticked, so the continue
		// button is enabled here; its click handler is the only other place that enables it.
		if (!TextHelper.isNotBlank(config.getSetting("Ad_confirmation_text"))) {
			findViewById(R.id.ad_confirmation_cb).setVisibility(View.GONE);
			setViewEnabledState(findViewById(R.id.ad_btn), true);
		}

		if (!TextHelper.isNotBlank(config.getSetting("Ad_donotrepeat_text"))) {
			findViewById(R.id.ad_do_not_repeat_cb).setVisibility(View.GONE);
		}
	}


}
