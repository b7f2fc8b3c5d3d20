/*
 * Profile edit screen: it loads the current user through ProfileUpdatePresenter, fills the email,
 * phone, street and city fields, copies every edit back into user, checks street and city before
 * sending an update, and offers account deletion through DeleteUserFragment. onCreate creates the
 * presenter before initViews, which requests the profile, looks up the fields, and attaches the
 * text watchers and button listeners. The user object and previousTopic are shared across these
 * steps. onProfileUpdated uses previousTopic to move the Firebase topic subscription from the old
 * city to the new one, and a confirmed reset opens the delete fragment on top of this screen.
 */
package com.priberia.buzz_car.application.activities.profile_update.view;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.prod.R;

import app.ui.account.DeleteUserFragment;
import profile.update.presenter.ProfileUpdatePresenter;
import app.textwatcher.TextFieldStyler;
import app.util2.AnalyticsEvents;

public class ProfileUpdateActivity extends BaseActivity {

    /**
     * Bound in bindInputs; updateUserField compares view ids against these, so they must be set
     * before any text change arrives.
     */
    public TextInputEditText emailEdit;
    public TextInputEditText phoneEdit;
    public TextInputEditText streetEdit;
    public TextInputEditText cityEdit;

    /**
     * City from the last loaded or saved profile, passed before the new city in onProfileUpdated.
     */
    public String previousTopic;
    /**
     * Created in showDeleteUserFragment; onUserDeleted calls into it, so that method needs the
     * fragment to have been shown first.
     */
    public DeleteUserFragment deleteUserFragment;

    /**
     * When offline it shows the error right away and never calls the presenter; otherwise the
     * loading dialog stays up until onProfileLoaded, onLoadFailed or showLoadError dismisses it.
     */
    private void fetchProfile() {

        if (!isNetworkConnected) {

            showLoadError(getResources().getString(R.string.failed_to_connect_loading));
        } else {
            showLoadingDialogWithMessage(this, getResources().getString(R.string.loading_description_profile_detail));
            ((ProfileUpdatePresenter) presenter).loadProfile();
        }
    }


    private void setBottomLayerTexts() {
        ((TextView) findViewById(R.id.bottomLayer_titleBlack_tv)).setText(R.string.update_profile_bottom_layer_black_title);
        ((TextView) findViewById(R.id.bottomLayer_titleWhite_tv)).setText(R.string.update_profile_bottom_layer_white_title);
        ((Button) findViewById(R.id.bottomLayerNextBtn_text)).setText(R.string.update_profile_bottom_layer_black_title);

    }

    public void initViews() {

        fetchProfile();

        bindInputs();
        setClickListeners();
        setBottomLayerTexts();

    }

    /**
     * Sends the in-memory user, which the text watchers keep in step with the fields, rather than
     * reading the EditTexts again.
     */
    public void submitProfile() {
        if (!isNetworkConnected) {

            showLoadError(getResources().getString(R.string.failed_to_connect_update));

        } else {
            showLoadingDialogWithMessage(this, getResources().getString(R.string.loading_description_update_profile_detail));
            ((ProfileUpdatePresenter) presenter).updateUser(user);
        }
    }


    /**
     * Checks the model, not the fields. Both checks always run, so both errors can show at once.
     * Returns false when no user exists yet.
     */
    public boolean validateAddress(boolean showErrors) {
        if (user == null)
            return false;
        Resources res = getResources();
        boolean valid = true;
        String addressStreet = user.getAddressStreetNumber();


        // Fewer than two characters fails: "A" is rejected and "AB" passes; null also fails.
        if (addressStreet == null || addressStreet.length() < 2) {
            valid = false;
            if (showErrors) {
                ((TextInputLayout) findViewById(R.id.updateProfile_street_et_parent)).setError(res.getString(R.string.profile_error_address_street));
                streetEdit.announceForAccessibility(res.getString(R.string.profile_error_address_street));

            }
        }


        String city = user.getAddressCity();
        // The same two-character minimum applies to the city, and an error is shown only when
        // showErrors is true.
        if (city == null || city.length() < 2) {
            if (showErrors) {
                ((TextInputLayout) findViewById(R.id.updateProfile_city_et_parent)).setError(res.getString(R.string.profile_error_address_city));
                cityEdit.announceForAccessibility(res.getString(R.string.profile_error_address_city));
            }

            valid = false;
        }

        return valid;


    }

    public void setClickListeners() {

        findViewById(R.id.bottomLayerNextBtn_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The update is sent only when both address checks pass, and any failing field
                // shows its error inline.
                if (validateAddress(true))
                    submitProfile();


            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.updateProfile_reset_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetDialog();
            }
        });
    }


    /**
     * Ties each EditText to its TextInputLayout parent through TextFieldStyler, and routes every
     * finished edit through onFieldChanged into the user object.
     */
    public void bindInputs() {

        emailEdit = findViewById(R.id.emailEdtTxt);
        phoneEdit = findViewById(R.id.phoneEdtTxt);
        streetEdit = findViewById(R.id.updateProfile_street_et);
        cityEdit = findViewById(R.id.updateProfile_city_et);

        new TextFieldStyler()
                .attachTextWatcher(this, emailEdit, findViewById(R.id.emailEdtTxt_parent))
                .attachTextWatcher(this, phoneEdit, findViewById(R.id.phoneEdtTxt_parent))
                .attachTextWatcher(this, streetEdit, findViewById(R.id.updateProfile_street_et_parent))
                .attachTextWatcher(this, cityEdit, findViewById(R.id.updateProfile_city_et_parent))
                .setListener(new TextFieldStyler.TextChangeListener() {
                    @Override
                    public void onTextChanged(EditText view, CharSequence s, int start, int before,
                                              int count) {

                    }

                    @Override
                    public void onAfterTextChanged(EditText view, Editable s) {
                        // The cast relies on the Material layout nesting, where the edit text sits
                        // inside a frame that sits inside the TextInputLayout.
                        TextInputLayout textInputLayout = (TextInputLayout) view.getParent().getParent();
                        // Clears any error left by validateAddress as soon as that field is
                        // edited.
                        textInputLayout.setError(null);
                        onFieldChanged(ProfileUpdateActivity.this, view.getId(), s.toString());

                    }

                    @Override
                    public void onBeforeTextChanged(EditText view, CharSequence s, int start, int count,
                                                    int after) {

                    }

                });
    }

    /**
     * Creates an empty User when none is held yet, so edits are kept even without a loaded
     * profile; an id that matches none of the four fields changes nothing.
     */
    public void updateUserField(int viewId, String value) {
        if (user == null)
            user = new User();

        if (viewId == emailEdit.getId()) {
            user.setEmail(value);
        } else if (viewId == streetEdit.getId())
            user.setAddressStreetNumber(value);
        else if (viewId == cityEdit.getId()) {
            {
                user.setAddressCity(value);
            }

        } else if (viewId == phoneEdit.getId()) {
            user.setPhone(value);
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_update);


        // Must come before initViews, because fetchProfile casts and calls presenter right away.
        presenter = new ProfileUpdatePresenter(this);


        initViews();

    }

    /**
     * Reuses another screen's dialog layout with new texts, a hollow cancel button, a larger title
     * and new margins. Confirming leads to onResetConfirmed and the delete flow.
     */
    public void showResetDialog() {

        View parentView = getLayoutInflater().inflate(R.layout.reserve_tlv_alternative_date_dialog, null);


        ((TextView) parentView.findViewById(R.id.reserve_tlv_alternative_date_title)).setText(getString(R.string.update_profile_reset_title));
        ((TextView) parentView.findViewById(R.id.reserve_tlv_alternative_date_content)).setText(MyApp.appSettings.getConfig().getSetting("confirm_delete_msg"));
        ((TextView) parentView.findViewById(R.id.reserve_tlv_alternative_date_ok_btn)).setText(getString(R.string.update_profile_reset_warning_approve));
        ((TextView) parentView.findViewById(R.id.reserve_tlv_alternative_cancel_btn)).setText(getString(R.string.update_profile_reset_warning_reject));

        parentView.findViewById(R.id.reserve_tlv_alternative_cancel_btn).setBackgroundResource(R.drawable.btn_hollow);

        ((TextView) parentView.findViewById(R.id.reserve_tlv_alternative_date_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_l));

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) parentView.findViewById(R.id.reserve_tlv_alternative_date_title).getLayoutParams();
        // These margins are raw pixels, not dp, so their on-screen size changes with screen
        // density.
        params.setMargins(8, 8, 8, 0);
        parentView.findViewById(R.id.reserve_tlv_alternative_date_title).setLayoutParams(params);

        params = (ConstraintLayout.LayoutParams) parentView.findViewById(R.id.reserve_tlv_alternative_date_content).getLayoutParams();
        params.setMargins(32, 16, 32, 0);
        parentView.findViewById(R.id.reserve_tlv_alternative_date_content).setLayoutParams(params);


        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // The window background is made transparent so only the inflated layout's own background
        // shows.
        alertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        alertDialog.setView(parentView);
        alertDialog.show();
        // The listeners capture the dialog so each button can dismiss it.
        parentView.findViewById(R.id.reserve_tlv_alternative_date_ok_btn).setOnClickListener(view -> onResetConfirmed(alertDialog, view));

        parentView.findViewById(R.id.reserve_tlv_alternative_cancel_btn).setOnClickListener(view -> dismissDialog(alertDialog, view));


    }

    public static void dismissDialog(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    public void onResetConfirmed(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
        showDeleteUserFragment();


    }

    public void showError(String error) {
        showSupportErrorDialog(error, null, null);
    }

    /**
     * Needs both user and deleteUserFragment to be set. It logs the deletion with the user's
     * foreign flag and CRM id before the fragment shows its confirmation.
     */
    public void onUserDeleted() {

        AnalyticsEvents.logDeleteAccountSuccess(this, user.isForeign(), user.getCrmGuid());
        deleteUserFragment.showDeletedDialog();
    }

    /**
     * The fragment replaces the content of update_profile_root and goes on the back stack, so Back
     * returns to the form. commitAllowingStateLoss lets the commit run even after the activity
     * state has been saved.
     */
    public void showDeleteUserFragment() {

        DeleteUserFragment.DeleteUserListener deleteUserListener = new DeleteUserFragment.DeleteUserListener() {
            @Override
            public void onNextClicked() {

                ((ProfileUpdatePresenter) presenter).setToken(user.getAuthToken());


            }

            @Override
            public void onDeleted() {

                // Clears the registered flag and closes this screen once the fragment reports the
                // account deleted.
                registered = false;
                finish();
            }
        };
        deleteUserFragment = new DeleteUserFragment(deleteUserListener);

        getSupportFragmentManager().beginTransaction().replace(R.id.update_profile_root, deleteUserFragment).addToBackStack("DeleteUserFragment").commitAllowingStateLoss();

    }


    /**
     * Dismisses any loading dialog first. The failure event carries the CRM id only when a user is
     * already held, so an offline first load logs null.
     */
    public void showLoadError(String loadError) {
        dismissLoadingDialog();
        AnalyticsEvents.logActionEvent(this, "menu_click_failed", "\u05e2\u05d3\u05db\u05d5\u05df \u05e4\u05e8\u05d8\u05d9\u05dd \u05d0\u05d9\u05e9\u05d9\u05d9\u05dd", user != null ? user.getCrmGuid() : null);
        showSupportErrorDialog(loadError, null, null);
    }

    /**
     * Replaces the held user, fills the fields, and records the loaded city as the topic that the
     * next successful update will unsubscribe from.
     */
    public void onProfileLoaded(User user) {
        dismissLoadingDialog();
        this.user = user;

        // Fields are filled and previousTopic is set whether or not the loaded user has a phone.
        if (user.getPhone() != null) {
            user.getPhone().trim();
        }
        fillFields(user);
        this.previousTopic = user.getAddressCity();

    }

    public void onLoadFailed(String error) {
        dismissLoadingDialog();
        showSupportErrorDialog(error, null, null);
    }


    /**
     * Example: loaded city X, saved city Y: it unsubscribes from X, subscribes to Y, and stores Y,
     * so a later save moves the subscription away from Y.
     */
    public void onProfileUpdated(User user) {

        this.user = user;
        // Uses the city last loaded or saved, then the city now saved.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(previousTopic);
        FirebaseMessaging.getInstance().subscribeToTopic(user.getAddressCity());
        this.previousTopic = user.getAddressCity();
        AnalyticsEvents.logActionEvent(this, "menu_click", "\u05e2\u05d3\u05db\u05d5\u05df \u05e4\u05e8\u05d8\u05d9\u05dd \u05d0\u05d9\u05e9\u05d9\u05d9\u05dd", user.getCrmGuid());

        showUpdateSuccessDialog(getResources().getString(R.string.update_success_dialog_msg), false);
    }


    /**
     * Null values leave a field as it is instead of clearing it, and a null user changes nothing.
     */
    public void fillFields(User user) {
        if (user == null)
            return;
        String email = user.getEmail();
        if (email != null) {
            emailEdit.setText(email);
        }

        String phone = user.getPhone();
        if (phone != null) {
            phoneEdit.setText(phone);
        }

        String addressStreet = user.getAddressStreetNumber();
        if (addressStreet != null) {
            streetEdit.setText(addressStreet);
        }

        String city = user.getAddressCity();
        if (city != null) {
            cityEdit.setText(city);

        }

    }

    /**
     * Entry point used by the text watcher in bindInputs to pass the edited field's id and text to
     * updateUserField.
     */
    public static void onFieldChanged(ProfileUpdateActivity profileUpdateActivity, int id, String string) {
        profileUpdateActivity.updateUserField(id, string);
    }

    public static boolean validateAddressStatic(ProfileUpdateActivity profileUpdateActivity, boolean b) {
        return profileUpdateActivity.validateAddress(b);
    }

    public static void saveProfileStatic(ProfileUpdateActivity profileUpdateActivity) {
        profileUpdateActivity.submitProfile();
    }

    public static void resetProfileStatic(ProfileUpdateActivity profileUpdateActivity) {
        profileUpdateActivity.showResetDialog();
    }


}
