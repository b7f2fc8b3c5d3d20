/*
 * Runs an accident report as a ViewPager that moves backward. It opens on the last page, the
 * driver choice, and each page's result steps back one page, until a result on the first page
 * uploads the report. The presenter is created in onCreate before initViews asks it to load data.
 * The driver list reaches the last page through updateDriversPage, and the outcome of the upload
 * is shown by onUploadSuccess or onMenuClickFailed. The "shared prefs accident" preferences handed
 * to the upload are cleared in onDestroy.
 */
package com.priberia.buzz_car.application.activities.accident.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.application.fragments.accident.accidentDescription.view.AccidentDescriptionFragment;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.prod.R;

import java.util.List;

import app.pricelist.AccidentFragment;
import garnovo.AccidentFormFragment;
import accident.AccidentImagesFragment;
import accidentsummary.AccidentSummaryFragment;
import app.adapters.DetailsPagerAdapter;
import app.view.accident.AccidentAnotherDriverFragment;
import accident.chooser.view.AccidentChooseDriverFragment;
import presenters.AccidentPresenter;
import app.util2.AnalyticsEvents;

public class AccidentActivity extends BaseActivity

{

    ///////////////////////////
    ////////     Extra    /////
    ///////////////////////////

    public DetailsPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accident);
        // Created before initViews because loadPresenterData casts and calls it.
        presenter = new AccidentPresenter(this);
        initViews();
    }

    ///////////////////////////
    ////////     Logic    /////
    ///////////////////////////

    public User user;

    public void initViews() {
        // Must be present, because uploadAccident, onUploadSuccess and onMenuClickFailed read its
        // token or CRM id.
        user = (User) getIntent().getSerializableExtra("user object");
        ViewPager vp = findViewById(R.id.accident_vp);
        setupPager(vp);
        hideBottomTitles();
        loadPresenterData();
    }

    public void setupPager(ViewPager vp) {
        // Array order is page order. Index 0, the summary, triggers the upload when it reports a
        // result. Index 5, the driver chooser, is where the pager starts and is what
        // updateDriversPage expects as the last item.
        AccidentFragment[] manpichot = new AccidentFragment[]{
                new AccidentSummaryFragment(),
                new AccidentDescriptionFragment(),
                new AccidentImagesFragment(),
                new AccidentFormFragment(),
                new AccidentAnotherDriverFragment(),
                new AccidentChooseDriverFragment(user)};

        // Back navigation between pages; leaving the first page uploads the report
        AccidentFragment.ResultListener mechubarListener = new AccidentFragment.ResultListener() {
            @Override
            public void onResult(Bundle result) {

                if (vp.getCurrentItem() <= 0)
                    uploadAccident();
                else {
                    vp.setCurrentItem(vp.getCurrentItem() - 1);
                    // getBoolean defaults to true, so only a bundle that explicitly holds false
                    // skips one more page; from page 5 this lands on page 3 instead of 4.
                    if (result != null && !result.getBoolean("is another driver", true))
                        vp.setCurrentItem(vp.getCurrentItem() - 1);
                }
            }
        };

        pagerAdapter = new DetailsPagerAdapter(getSupportFragmentManager(), 1, manpichot, mechubarListener);

        vp.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive.
        vp.setOffscreenPageLimit(1);
        // Starts on the last of the six pages, the driver chooser.
        vp.setCurrentItem(5);
    }

    private void loadPresenterData() {
        ((AccidentPresenter) presenter).loadData();
    }

    private void hideBottomTitles() {
        ((TextView) findViewById(R.id.bottomLayer_titleBlack_tv)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.bottomLayer_titleWhite_tv)).setVisibility(View.GONE);
    }

    public void onStatusChanged(String status) {

    }

    ///////////////////////////
    ////////     View     /////
    ///////////////////////////


    public void updateDriversPage(List<User> drivers) {
        // Relies on the driver chooser being the adapter's last item, as set up in setupPager.
        AccidentChooseDriverFragment accidentChooseDriverFragment = (AccidentChooseDriverFragment) pagerAdapter
                .getItem(pagerAdapter.getCount() - 1);
        accidentChooseDriverFragment.populateDrivers(getLayoutInflater(), drivers);
    }

    public void onMenuClickFailed(String errorMessage) {
        dismissLoadingDialog();
        AnalyticsEvents.logActionEvent(this, "menu_click_failed", "דיווח על תאונה", user.getCrmGuid());
        showSupportErrorDialog(errorMessage, null, null);
    }

    public void onUploadSuccess() {
        dismissLoadingDialog();
        AnalyticsEvents.logActionEvent(this, "menu_click", "דיווח על תאונה", user.getCrmGuid());
        buildAlertDialog(getString(R.string.accident_upload_done_title), getString(R.string.accident_upload_done), true);
        // Closes the activity 2000 ms after the confirmation dialog appears; the Handler posts to
        // the looper of the thread that created it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);

    }

    public void uploadAccident() {
        // The loading dialog is dismissed in onUploadSuccess or onMenuClickFailed; the presenter
        // receives the accident preferences and the user's auth token.
        showLoadingDialogWithMessage(this, getString(R.string.accident_upload_dialog));
        ((AccidentPresenter) presenter).uploadAccident(getSharedPreferences("shared prefs accident", MODE_PRIVATE), user.getAuthToken());
    }

    public void clearDraft() {
        // Wipes every key in the accident preferences, not just one entry.
        getSharedPreferences("shared prefs accident", MODE_PRIVATE).edit().clear().apply();
    }

    @Override
    public void onDestroy() {
        // Draft preferences are wiped when this activity is destroyed, whether or not the upload
        // ran, but not when a configuration change recreates it.
        if (!isChangingConfigurations())
            clearDraft();
        super.onDestroy();

    }
}
