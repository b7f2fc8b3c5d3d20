/*
 * Shows a form for the name and ID used on receipts, checks both fields locally, and passes valid
 * input to the presenter while a progress dialog runs. onCreateView inflates the layout into
 * rootView, and onViewCreated then wires the views, the text sizing, the close button and the
 * bottom next button. showChangeFailure and showChangeSuccess each dismiss the progress dialog and
 * log an analytics event when a car is set. Failure then shows an error dialog; success removes
 * the fragment and notifies the listener.
 */
package app.receiptname;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.prod.R;

import app.pricelist.BaseFragment;

import doors.presenter.ChangeReceiptNamePresenter;

import share.base.Presenter;

import app.util2.AnalyticsEvents;
import app.util2.TextHelper;

/**
 * Collects a full name and a 9-character ID number and passes them to ChangeReceiptNamePresenter. It
 * expects rootView to be set in onCreateView before setupViews runs.
 */
public class ChangeReceiptNameFragment extends BaseFragment implements Presenter {

    /**
     * The inflated layout. Every view lookup in this class goes through it, so it is null until
     * onCreateView runs.
     */
    public View rootView;
    public TextInputEditText nameEditText;
    /**
     * Told when a change succeeds. It is null with the no-argument constructor, and then success
     * only removes the fragment.
     */
    public ChangeListener listener;

    public ChangeReceiptNameFragment() { }

    public ChangeReceiptNameFragment(ChangeListener listener) {
        this.listener = listener;
    }


    public interface ChangeListener {
        void onDone();
    }

    /**
     * Static wrapper around validateFields. Because validateFields also sets errors and announces
     * them, calling this changes the form.
     */
    public static boolean canSubmit(ChangeReceiptNameFragment fragment, TextView nameView, TextView idNumberView) {
        return fragment.validateFields(nameView, idNumberView);
    }

    @Override
    public void onResume() {
        logDebug("onResume");
        super.onResume();
        // Clears any progress dialog still showing when the fragment returns to the foreground.
        dismissProgressDialog();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupViews();
    }

    public void submitDetails(String fullName, String idNumber) {
        // The progress dialog stays up until showChangeFailure, showChangeSuccess or onResume
        // dismisses it.
        showProgress(activity);
        ((ChangeReceiptNamePresenter) presenter).submitReceiptName(activity, fullName, idNumber);
    }

    public void setupViews() {
        // submitDetails casts presenter to ChangeReceiptNamePresenter, so it works only after setupViews
        // has run.
        presenter = new ChangeReceiptNamePresenter(this);
        // scaledDensity includes the user's font scale; it is passed to the auto-size watcher for
        // the name field.
        final float density = getResources().getDisplayMetrics().scaledDensity;
        nameEditText = (TextInputEditText) rootView.findViewById(R.id.nameEdtTxt);
        nameEditText.addTextChangedListener(TextHelper.createAutoSizeWatcher(nameEditText, 20, 33, density));

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run only once, on the first layout pass,
                // when widths are known.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                View root = rootView.findViewById(R.id.nameEdtTxt);
                // Width is in pixels, and setTextSize uses sp. A field narrower than 1600 px, for
                // example 1080 px, sets both fields to 26; a field 1600 px or wider sets both to
                // 29.
                if (root.getWidth() < 1600)
                {
                    ((TextInputEditText) rootView.findViewById(R.id.nameEdtTxt)).setTextSize(26f);
                    ((TextInputEditText) rootView.findViewById(R.id.idNumberEdtTxt)).setTextSize(26f);
                }
                else
                {
                    ((TextInputEditText) rootView.findViewById(R.id.nameEdtTxt)).setTextSize(29f);
                    ((TextInputEditText) rootView.findViewById(R.id.idNumberEdtTxt)).setTextSize(29f);
                }
            }
        });

        rootView.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes only this fragment, with slide animations; nothing is sent to the
                // presenter or the listener.
                activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_up, R.animator.slide_down, R.animator.slide_down, R.animator.slide_up).remove(ChangeReceiptNameFragment.this).commit();
            }
        });
        bindBottomLayer();
    }


    public boolean validateFields(TextView nameEditTxt, TextView idEditNumberTxt) {
        // The name needs at least 3 characters and the ID exactly 9. Both are checked before
        // returning, so both errors can show at once: "Al" with "12345678" marks both fields and
        // returns false. Each failing field also announces its message to accessibility services.
        boolean nameValid = nameEditTxt.getText().toString().length() >= 3;
        if (!nameValid) {
            ((TextInputLayout) rootView.findViewById(R.id.nameEdtTxt_parent)).setError(activity.getString(R.string.update_payment_details_error_full_name));
            nameEditTxt.announceForAccessibility(activity.getString(R.string.update_payment_details_error_full_name));
        }
        boolean idNumberValid = idEditNumberTxt.getText().toString().length() == 9;

        if (!idNumberValid)
        {
            ((TextInputLayout) rootView.findViewById(R.id.idNumberEdtTxt_parent)).setError(activity.getString(R.string.error_no_id));
            idEditNumberTxt.announceForAccessibility(activity.getString(R.string.error_no_id));
        }

        return nameValid && idNumberValid;
    }


    public void showChangeFailure(String message) {
        dismissProgressDialog();
        // Analytics are logged only when a car is set. The label is "share-hour" for parking
        // station types one or three; otherwise it is "tlv" if the isTlv argument is true, and
        // "share" if not.
        if (DriverSetting.loadInstance(activity).getCar() != null)
        {
            AnalyticsEvents.logFailedOperation(activity, "change_invoice_details_failed", DriverSetting.loadInstance(activity).getCar().getFormattedCarId(false),
                    (DriverSetting.getOrCreateInstance().getCar().isParkingStationTypeOneOrThree()) ? "share-hour" : (getArguments() != null && getArguments().getBoolean("isTlv")) ? "tlv" : "share", null, MainActivity.showOnlyPrivateLabels, activity.user.getCrmGuid());
        }
        showErrorDialog(message, getString(R.string.ok), null);
    }

    public void showChangeSuccess() {
        dismissProgressDialog();
        if (DriverSetting.loadInstance(activity).getCar() != null)
        {
            AnalyticsEvents.logFailedOperation(activity, "change_invoice_details_success", DriverSetting.loadInstance(activity).getCar().getFormattedCarId(false),
                        (DriverSetting.getOrCreateInstance().getCar().isParkingStationTypeOneOrThree()) ? "share-hour" : (getArguments() != null && getArguments().getBoolean("isTlv")) ? "tlv" : "share", null, MainActivity.showOnlyPrivateLabels, activity.user.getCrmGuid());
        }
        // Allowing state loss lets the removal go through after the activity has saved its state,
        // where commit would throw.
        activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (listener != null) {
            listener.onDone();
        }
    }


    /**
     * Sets the bottom layer's texts and makes its next button the form's submit action.
     */
    private void bindBottomLayer() {
        ((TextView) rootView.findViewById(R.id.bottomLayer_titleBlack_tv)).setText(R.string.change_receipt_bottom_layer_black_title);
        ((TextView) rootView.findViewById(R.id.bottomLayer_titleWhite_tv)).setText(R.string.change_receipt_bottom_layer_white_title);
        ((Button) rootView.findViewById(R.id.bottomLayerNextBtn_text)).setText(R.string.receipt_bottom_layer_btn_next);

        rootView.findViewById(R.id.bottomLayerNextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView nameEdtTxt = (TextView) rootView.findViewById(R.id.nameEdtTxt);
                TextView idNumberEdtText = (TextView) rootView.findViewById(R.id.idNumberEdtTxt);

                // The fields are looked up again at click time, so the text they hold at that
                // moment is what gets validated and submitted.
                if (canSubmit(ChangeReceiptNameFragment.this, nameEdtTxt, idNumberEdtText)) {
                    submitDetails(nameEdtTxt.getText().toString(), idNumberEdtText.getText().toString());
                }
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_change_receipt_name, container, false);
        // Setting a click listener, even a null one, makes the root clickable, so taps on empty
        // areas are consumed and don't reach views underneath.
        rootView.setOnClickListener(null);

        return rootView;
    }
}
