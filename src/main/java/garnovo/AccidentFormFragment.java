/*
 * Accident-report form page: the user chooses whether a third party was involved, enters date,
 * time and address (plus the third party's phone and car number for a third-party report), and
 * submits. onCreateView inflates the layout and creates a ConnectionPresenter. onResume wires the
 * fields through initViews only when userVisible is set. Text changes clear errors and can enable
 * the next button, and pressing next validates the inputs, shows progress and sends the ISO date
 * through the presenter. onConfirm with approval saves the answers as preference strings and
 * notifies the listener, while onRequestFailed logs and shows an error dialog; the third-party
 * choice is kept in the inherited nextEnabled flag, which validation and submission both read.
 */
package garnovo;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.textfield.TextInputLayout;
import com.priberia.buzz_car.application.dialogs.date_picker.DatePickerDialog;
import com.priberia.buzz_car.prod.R;

import java.util.Date;
import java.util.TimeZone;

import connection.ConnectionPresenter;
import listeners.DatePickerListener;
import app.pricelist.AccidentFragment;
import app.util2.AnalyticsEvents;
import app.util2.DateUtil;

public class AccidentFormFragment extends AccidentFragment implements View.OnClickListener, TextWatcher {

    /**
     * Inflated in onCreateView; every view lookup in this class goes through it, including the
     * picker callback via rootViewOf.
     */
    public View rootView;

    /**
     * These stay null until initViews runs, which onResume does only when the page is visible.
     */
    public AppCompatEditText accidentDateField, accidentTimeField,
            accidentAddressField, thirdPartyPhoneField, thirdPartyCarField;

    /**
     * Reads the date and time fields, so initViews must assign them first; making those two fields
     * clickable routes taps to onClick, which opens the picker for them.
     */
    private void bindClickListeners() {
        rootView.findViewById(R.id.accident_3rd_party_btn).setOnClickListener(this);
        rootView.findViewById(R.id.accident_self_btn).setOnClickListener(this);
        rootView.findViewById(R.id.closeBtn).setOnClickListener(this);
        nextLayer.setOnClickListener(this);
        accidentDateField.setOnClickListener(this);
        accidentTimeField.setOnClickListener(this);
    }

    /**
     * Called only from onConfirm after approval; it builds an ISO-8601 timestamp with the device's
     * offset, stores it with the other answers as preference strings, then notifies the listener
     * with a null result.
     */
    private void submitAccident() {

        String date = String.valueOf(accidentDateField.getText());

        // yyyy-MM-dd'T'HH:mm:ss.SSSXXX
        long localMillis = DateUtil.parseDate(date + " " + (accidentTimeField.getText() + "").trim(), "dd/MM/yyyy HH:mm");
        // getOffset takes the accident instant, so a daylight-saving shift at that moment is
        // included; dividing milliseconds by 60000 gives minutes, e.g. 10800000 becomes 180.
        int offsetMinutes = TimeZone.getDefault().getOffset(localMillis) / 60000;
        // Sign first, then hours and minutes of the absolute value: 180 gives +03:00 and -270
        // gives -04:30.
        String offset = String.format("%s%02d:%02d", offsetMinutes < 0 ? "-" : "+", Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60);
        // The date text is dd/MM/yyyy, so split parts [2], [1] and [0] are year, month and day;
        // seconds and milliseconds are fixed at zero, giving yyyy-MM-ddTHH:mm:00.000+hh:mm.
        String accidentDateTime = String.format("%s-%s-%sT%s:00.000%s", (date+"").split("/")[2], (date+"").split("/")[1], (date+"").split("/")[0],(accidentTimeField.getText() + "").trim(), offset);
        String address = (accidentAddressField.getText() + "").trim();
        String _3rdPartyPhone = (thirdPartyPhoneField.getText() + "").trim();
        String _3rdPartyCarNumber = (thirdPartyCarField.getText() + "").trim();

        putPrefString("accident date and time", accidentDateTime);
        putPrefString("accident address", address);
        // The involvement flag is stored as "true" or "false"; third-party phone and car are
        // stored as empty strings when it is false, so values typed before switching to self are
        // not saved.
        putPrefString("accident is 3rd party", nextEnabled + "");
        putPrefString("accident 3rd party phone", nextEnabled ? _3rdPartyPhone : "");
        putPrefString("accident 3rd party car number", nextEnabled ? _3rdPartyCarNumber : "");

        if (listener != null)
            listener.onResult(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userVisible)
            initViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only when every check in validateInputs passes are the date and time combined,
            // normalized to an ISO string and sent; otherwise the error messages set by validation
            // stay on the fields.
            case R.id.bottomLayerNextBtn:
                if (validateInputs())
                    sendAccidentReport(DateUtil.normalizeIsoDate(accidentDateField.getText() + " " + accidentTimeField.getText(), "dd/MM/yyyy HH:mm"));
                break;
            case R.id.accident_details_manually_date_et:
                showDateTimePicker(R.id.accident_details_manually_date_et);
                break;
            case R.id.accident_details_manually_time_et:
                showDateTimePicker(R.id.accident_details_manually_time_et);
                break;
            case R.id.closeBtn:
                activity.finish();
                break;
            // The remaining bound ids are the two party buttons; any id other than the third-party
            // button is treated as the self choice.
            default:
                boolean isProvider3rdParty = view.getId() == R.id.accident_3rd_party_btn;
                selectInvolvedParty(isProvider3rdParty);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        ((TextInputLayout) rootView.findViewById(R.id.accident_details_manually_date_et_parent)).setError(null);
        ((TextInputLayout) rootView.findViewById(R.id.accident_details_manually_time_et_parent)).setError(null);
        ((TextInputLayout) rootView.findViewById(R.id.accident_details_manually_address_et_parent)).setError(null);

        // Once date, time and address are all non-blank the next button is enabled; nothing here
        // disables it again if a field is later emptied.
        if ((accidentDateField.getText() + "").trim().length() > 0
                && (accidentTimeField.getText() + "").trim().length() > 0
                && (accidentAddressField.getText() + "").trim().length() > 0)
            setNextEnabled(true);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * Progress is shown before the request; onConfirm and onRequestFailed both dismiss it.
     */
    public void sendAccidentReport(String isoDateTime) {
        showProgress(activity);
        ((ConnectionPresenter) presenter).sendCode(activity.user.getAuthToken(), isoDateTime);
    }

    /**
     * Only date, time and address get this fragment as a TextWatcher, so editing phone or car
     * number never clears errors or enables the next button.
     */
    public void initViews() {
        accidentDateField = rootView.findViewById(R.id.accident_details_manually_date_et);
        accidentTimeField = rootView.findViewById(R.id.accident_details_manually_time_et);
        accidentAddressField = rootView.findViewById(R.id.accident_details_manually_address_et);
        thirdPartyPhoneField = rootView.findViewById(R.id.accident_details_manually_3rd_phone_et);
        thirdPartyCarField = rootView.findViewById(R.id.accident_details_manually_3rd_car_et);
        accidentDateField.addTextChangedListener(this);
        accidentTimeField.addTextChangedListener(this);
        accidentAddressField.addTextChangedListener(this);

        if (nextLayer != null && activity != null)
            ((Button) nextLayer.findViewById(R.id.bottomLayerNextBtn_text)).setText(activity.getString(R.string.continue_));

        bindClickListeners();
    }

    /**
     * Every field is checked and each failing one gets its own error, so several messages can show
     * at once; the result is false if any check failed.
     */
    public boolean validateInputs() {
        boolean isValid = true;
        boolean isDate = ("" + accidentDateField.getText()).trim().length() != 0;
        // An empty date short-circuits before parsing; otherwise the text is parsed as dd/MM/yyyy
        // and a date in the future is rejected.
        if (!isDate || DateUtil.isInFuture(new Date(DateUtil.parseDate(accidentDateField.getText() + "", "dd/MM/yyyy")))) {
            ((TextInputLayout) rootView.findViewById(R.id.accident_details_manually_date_et_parent)).setError(activity.getString(R.string.invalid_field));
            accidentDateField.announceForAccessibility(activity.getString(R.string.invalid_field));
            isValid = false;
        }
        if (("" + accidentTimeField.getText()).trim().length() == 0) {
            ((TextInputLayout) rootView.findViewById(R.id.accident_details_manually_time_et_parent)).setError(activity.getString(R.string.invalid_field));
            accidentTimeField.announceForAccessibility(activity.getString(R.string.invalid_field));
            isValid = false;
        }
        // The address needs at least 3 characters after trimming.
        if (("" + accidentAddressField.getText()).trim().length() < 3) {
            ((TextInputLayout) rootView.findViewById(R.id.accident_details_manually_address_et_parent)).setError(activity.getString(R.string.invalid_field));
            accidentAddressField.announceForAccessibility(activity.getString(R.string.invalid_field));
            isValid = false;
        }

        // Third-party phone and car are checked only when the third-party option is selected.
        if (nextEnabled) {
            // Dashes and spaces are removed before counting, so 05X-XXX XXXX counts as 10
            // characters; the 05 prefix is tested on the raw text, so a leading space fails it.
            if ((thirdPartyPhoneField.getText() + "").replace("-", "").replace(" ", "").length() != 10 || !(thirdPartyPhoneField.getText() + "").startsWith("05")) {
                ((TextInputLayout) rootView.findViewById(R.id.accident_details_manually_phone_et_parent)).setError(activity.getString(R.string.profile_error_phone));
                thirdPartyPhoneField.announceForAccessibility(activity.getString(R.string.profile_error_phone));
                isValid = false;
            }
            // The car number may be empty or exactly 7 or 8 characters long; a failure here
            // returns at once, but as this is the last check no other error is skipped.
            if ((thirdPartyCarField.getText() + "").length() != 0
                    && (thirdPartyCarField.getText() + "").length() != 7
                    && (thirdPartyCarField.getText() + "").length() != 8) {
                ((TextInputLayout) rootView.findViewById(R.id.accident_details_manually_3rd_license_et_parent)).setError(activity.getString(R.string.accident_details_car_license_error));
                thirdPartyCarField.announceForAccessibility(activity.getString(R.string.accident_details_car_license_error));
                return false;
            }
        }

        return isValid;
    }

    /**
     * Logs an analytics event with the user's CRM id, then swaps the progress dialog for an error
     * dialog whose button carries the continue label.
     */
    public void onRequestFailed(String message) {
        AnalyticsEvents.logActionEvent(activity, "menu_click_failed", "דיווח על תאונה", activity.user.getCrmGuid());
        dismissProgressDialog();
        showErrorDialog(message, activity.getString(R.string.continue_), null);
    }

    /**
     * Progress is dismissed either way; only an approved result stores the report.
     */
    public void onConfirm(boolean approved) {
        dismissProgressDialog();
        if (approved)
            submitAccident();
    }

    /**
     * Stores the choice in nextEnabled and styles the chosen button orange with white text and the
     * other hollow with black; the third-party phone and licence inputs show only for a
     * third-party choice, while the details title and manual-entry block appear for either choice.
     */
    public void selectInvolvedParty(boolean isThirdPartyBtnSelected) {
        nextEnabled = isThirdPartyBtnSelected;
        Resources resources = activity.getResources();
        ((TextView) rootView.findViewById(R.id.accident_3rd_party_btn)).setTextColor(isThirdPartyBtnSelected ? resources.getColor(R.color.white) : resources.getColor(R.color.black));
        ((TextView) rootView.findViewById(R.id.accident_self_btn)).setTextColor(isThirdPartyBtnSelected ? resources.getColor(R.color.black) : resources.getColor(R.color.white));
        rootView.findViewById(R.id.accident_3rd_party_btn).setBackground(isThirdPartyBtnSelected ? resources.getDrawable(R.drawable.btn_orange_no_border) : resources.getDrawable(R.drawable.btn_hollow_wide));
        rootView.findViewById(R.id.accident_self_btn).setBackground(isThirdPartyBtnSelected ? resources.getDrawable(R.drawable.btn_hollow_wide) : resources.getDrawable(R.drawable.btn_orange_no_border));
        rootView.findViewById(R.id.accident_details_manually_3rd_phone_et_parent).setVisibility(isThirdPartyBtnSelected ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.accident_details_manually_3rd_license_et_parent).setVisibility(isThirdPartyBtnSelected ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.accident_details_title).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.accident_details_manually_ll).setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_accident_details, container, false);

        presenter = new ConnectionPresenter(this);
        // Keeps the soft keyboard hidden on entry and pans the window instead of resizing it when
        // the keyboard opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return rootView;
    }

    /**
     * Seeds the picker with the current date or time parsed from formatted strings; for the date
     * field setDate gets (year, month, day), for the time field (year, minute, hour).
     */
    public void showDateTimePicker(int whatFieldClicked) {
        boolean isAccidentDateField = whatFieldClicked == R.id.accident_details_manually_date_et;
        String now = DateUtil.formatNow("HH:mm");
        String nowDate = DateUtil.formatNow("dd/MM/yyyy");
        int year = Integer.parseInt((nowDate).split("/")[2]);
        int month = Integer.parseInt((nowDate).split("/")[1]);
        int day = Integer.parseInt((nowDate).split("/")[0]);
        int minute = Integer.parseInt(now.split(":")[1]);
        int hour = Integer.parseInt(now.split(":")[0]);

        DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                isAccidentDateField ? DatePickerDialog.DateGroup.ACCIDENT_DATE : DatePickerDialog.DateGroup.ACCIDENT_TIME, nowDate, false,
                new DatePickerListener() {
                    @Override
                    public void onDateSelected(String result1, String result2, String result3) {
                        String result;
                        // The picker's parts are joined in reverse order with slashes for the date
                        // or as result3:result2 for the time; writing the text into the clicked
                        // field fires the TextWatcher.
                        if (isAccidentDateField)
                            result = result3 + "/" + result2 + "/" + result1;
                        else
                            result = result3 + ":" + result2;
                        ((AppCompatEditText) rootViewOf(AccidentFormFragment.this).findViewById(whatFieldClicked)).setText(result);
                    }
                }).setDate(year, isAccidentDateField ? month : minute, isAccidentDateField ? day : hour);

        // Selectable years run from two years back through the current year.
        datePickerDialog.setYearBounds(year - 2, year);
        datePickerDialog.show();
        datePickerDialog.setAutoUpdate(isAccidentDateField);
        // limitHoursToNow is applied only to the time picker, and only when the date field holds
        // today's date.
        if (!isAccidentDateField && (accidentDateField.getText() + "").equals(nowDate)) {
            datePickerDialog.limitHoursToNow();
        }
    }

    /**
     * Static accessor that the picker's anonymous listener uses to reach this page's rootView.
     */
    public static View rootViewOf(AccidentFormFragment page) {
        return page.rootView;
    }
}
