/*
 * Collects a signing-up driver's street, house number, city, optional country, license issue year
 * and, for an additional driver, a phone number, on top of data scanned from a document and passed
 * in the launching intent. onCreate reads the intent extras to choose the flow and document type
 * and to pick the license and passport OCR records. initScreen then binds the views, fills them
 * from the OCR, and wires the buttons. A shared text watcher copies each edit into licenseOcr, and
 * syncOcrFromFields copies all fields again just before submission. Submission goes through
 * ProfilePresenter, and the callback methods below set the activity result or show an error
 * dialog.
 */
package com.priberia.buzz_car.application.activities.sign_up.profile.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.application.dialogs.date_picker.DatePickerDialog;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.entities.ScanovateResult;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.prod.R;

import listeners.DatePickerListener;
import app.signup.ProfilePresenter;
import app.textwatcher.TextFieldStyler;
import app.util2.AnalyticsEvents;
import app.util2.AnimationUtil;
import app.util2.BitmapUtils;
import app.util2.DateUtil;
import app.util2.LocaleUtil;
import app.util2.TextHelper;

/**
 * Screen controller for the profile step; the presenter, the user and the registered flag it uses
 * come from BaseActivity.
 */
public class ProfileActivity extends BaseActivity
{
    public AppCompatEditText addressStreetEdit;
    public AppCompatEditText addressNumberEdit;
    public AppCompatEditText addressCityEdit;
    public AppCompatEditText licenseYearEdit;
    /**
     * Text last produced by the issue-date picker; when non-empty it seeds the next picker instead
     * of the default year.
     */
    public String pickedIssueDate;
    public AppCompatEditText addressCountryEdit;
    public AppCompatEditText phoneNumberEdit;

    /**
     * True only when the intent extra "intent key flow id" equals "2"; it toggles the phone field,
     * phone validation and which presenter call submits the form.
     */
    public boolean isAdditionalDriverFlow;

    /**
     * Scan result from the intent; the two OCR fields below are both taken from it in onCreate.
     */
    public ScanovateResult.Data.Result scanResult;
    /**
     * With two OCR records the second (getOcr2) is the license and the first is the passport; with
     * one record it is the license and passportOcr stays null.
     */
    public ScanovateResult.Data.Result.Ocr licenseOcr;
    public ScanovateResult.Data.Result.Ocr passportOcr;
    /**
     * "PS" when the passport-type extra is true, otherwise "ID"; it selects the layout, the phone
     * length limit and the passport-specific display.
     */
    public String documentType;
    public final String additionalDriverKey = "ADDITIONAL_DRIVER";

    /**
     * Runs every check without stopping at the first failure, so all bad fields get an error
     * together; with showErrors false it only computes the verdict, although the min-years dialog
     * is shown either way.
     */
    private boolean validateFormFields(boolean showErrors)
    {
        boolean valid = true;
        Resources resources = getResources();

        // Street needs at least two non-blank characters, so "A" or " A " fails.
        int streetLen = ("" + addressStreetEdit.getText()).trim().length();
        if (streetLen < 2) {
            if (showErrors) {
                addressStreetEdit.setError(resources.getString(R.string.profile_error_address_street));
            }

            if (showErrors) {
                addressStreetEdit.announceForAccessibility(resources.getString(R.string.profile_error_address_street));
            }

            valid = false;
        }

        String houseNumberStr = ("" + addressNumberEdit.getText()).trim();
        // House number only has to be non-blank; any text is accepted.
        if (houseNumberStr.length() == 0) {
            if (showErrors) {
                addressNumberEdit.setError(resources.getString(R.string.profile_error_address_number));
            }

            if (showErrors) {
                addressNumberEdit.announceForAccessibility(
                        resources.getString(R.string.profile_error_address_number));
            }

            valid = false;
        }

        int cityLen = ("" + addressCityEdit.getText()).trim().length();
        if (cityLen < 2) {
            if (showErrors) {
                addressCityEdit.setError(resources.getString(R.string.profile_error_address_city));
            }

            if (showErrors) {
                addressCityEdit.announceForAccessibility(
                        resources.getString(R.string.profile_error_address_city));
            }

            valid = false;
        }

        // addressCountryEdit is null when the inflated layout has no view with that id, so the
        // country check runs only in a layout that has one.
        boolean isForeignDoc = addressCountryEdit != null;
        if (isForeignDoc) {
            int countryLen = ("" + addressCountryEdit.getText()).trim().length();
            if (countryLen < 2) {
                if (showErrors) {
                    addressCountryEdit.setError(resources.getString(R.string.profile_error_address_country));
                }

                if (showErrors) {
                    addressCountryEdit.announceForAccessibility(
                            resources.getString(R.string.profile_error_address_country));
                }

                valid = false;
            }
        }

        String licenseYearStr = ("" + licenseYearEdit.getText());
        logDebug("licenseYear: " + licenseYearStr);

        // An issue year equal to the current year opens the min-years dialog instead of the field
        // error, and the else branch is then skipped.
        String currentYear = DateUtil.formatNow("yyyy");
        if (licenseYearStr.equals(currentYear)) {
            showMinYearsDialog();
            valid = false;
        }

        else if (licenseYearStr.trim().length() < 4 || Double.parseDouble(licenseYearStr) < 1950) {
            if (showErrors) {
                licenseYearEdit.setError(
                        resources.getString(R.string.profile_error_issue_date));
            }

            if (showErrors) {
                licenseYearEdit.announceForAccessibility(
                        resources.getString(R.string.profile_error_issue_date));
            }

            valid = false;
        }

        String phoneNumber = ("" + phoneNumberEdit.getText());
        // Applies only to an additional driver with an ID document: the trimmed number must be
        // exactly ten characters and start with "05", so "0521234567" passes and "521234567"
        // fails.
        if (!documentType.equals("PS") && isAdditionalDriverFlow &&
                ((phoneNumber.trim().length() != 10) || !(phoneNumber.trim().startsWith("05")))) {
            if (showErrors) {
                phoneNumberEdit.setError(resources.getString(R.string.profile_error_phone));
            }

            if (showErrors) {
                phoneNumberEdit.announceForAccessibility(
                        resources.getString(R.string.profile_error_phone));
            }

            valid = false;
        }

        return valid;
    }

    /**
     * The next button validates with errors shown, then submits either the additional-driver
     * update or the regular profile.
     */
    private void setupButtons()
    {
        findViewById(R.id.bottomLayerNextBtn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view)
            {
                if (validateFormFields(true)) {
                    // Copies the final field text into licenseOcr before any User or scan payload
                    // is built from it.
                    syncOcrFromFields();

                    if (isAdditionalDriverFlow) {
                        // Picks the OCR record by user.isForeign() rather than by documentType; if
                        // the ID number is missing it falls back to the first record's document
                        // number.
                        ScanovateResult.Data.Result.Ocr ocr = user.isForeign() ? scanResult.getOcr2() : scanResult.getOcr();
                        if (ocr.getIdNumber() == null) {
                            ocr.setIdNumber(scanResult.getOcr().getDocumentNumber());
                        }

                        showLoadingDialog(ProfileActivity.this);

                        // The last argument drops the first three characters of the expiry and
                        // turns dots into slashes, so "01.12.2030" becomes "12/2030".
                        User driver = new User(ocr.getIdNumber(), ocr.getFirstName(), ocr.getLastName(), ocr.getStreetAndNumber(),
                                ocr.getCity(), "" + phoneNumberEdit.getText(),
                                ocr.getDocumentNumber(), ocr.getExpirationDate(), ocr.getDateOfBirth(),
                                ocr.getLicenseIssueYear(), scanResult.getOcr().getCountryCode(),
                                scanResult.getOcr().getExpiryDate().substring(3).replace(".", "/"));

                        // The user passed in the intent under "user object" goes to updateProfile
                        // together with the newly built driver.
                        User userObject = (User) getIntent().getSerializableExtra("user object");
                        ((ProfilePresenter) presenter).updateProfile(driver, userObject);
                    }

                    else {
                        submitProfile();
                    }
                }
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view)
            {
                onBackPressed();
            }
        });
    }

    /**
     * Must run after setContentView, because every later method reads the fields assigned here.
     */
    private void bindViews()
    {
        addressStreetEdit = findViewById(R.id.addressStreetEdtTxt);
        addressNumberEdit = findViewById(R.id.addressNumberEdtTxt);
        addressCityEdit = findViewById(R.id.addressCityEdtTxt);
        licenseYearEdit = findViewById(R.id.licenseYearEdtTxt);
        addressCountryEdit = findViewById(R.id.addressCountryEdtTxt);
        phoneNumberEdit = findViewById(R.id.phoneNumberEdtTxt);

        // The issue-year picker is wired only when license OCR exists. The default year is the
        // birth year plus 17, taken from the first four characters of the date of birth, or 1990
        // when it is missing: "1985-04-02" gives 2002.
        if (licenseOcr != null) {
            logDebug("dob:" + licenseOcr.getDob() + ":dob2:" + licenseOcr.getDateOfBirth());
            int birthYear = Integer.parseInt(licenseOcr.getDateOfBirth() != null ? licenseOcr.getDateOfBirth().substring(0, 4) : "1990");
            final int defaultYear = birthYear + 17;
            licenseYearEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Reopens the picker starting from the previous pick; otherwise it starts from
                    // the default year.
                    if (pickedIssueDate != null && !pickedIssueDate.isEmpty()) {
                        showIssueDatePicker(pickedIssueDate, defaultYear);
                    }
                    else {
                        showIssueDatePicker("" + defaultYear, defaultYear);
                    }
                }
            });
        }

        TextFieldStyler styler = new TextFieldStyler();
        // One watcher serves all six fields and forwards each finished edit to
        // onAddressFieldChanged, together with the id of the field that changed.
        styler.attachTextWatcher(this, addressStreetEdit, null)
              .attachTextWatcher(this, addressNumberEdit, null)
              .attachTextWatcher(this, addressCityEdit, null)
              .attachTextWatcher(this, licenseYearEdit, null)
              .attachTextWatcher(this, addressCountryEdit, null)
              .attachTextWatcher(this, phoneNumberEdit, null)
              .setListener(new TextFieldStyler.TextChangeListener() {
                @Override
                public void onBeforeTextChanged(EditText editText, CharSequence charSequence, int start, int count, int after)
                {
                }

                @Override
                public void onAfterTextChanged(EditText editText, Editable editable)
                {
                    onAddressFieldChanged(editText.getId(), editable.toString());
                }

                @Override
                public void onTextChanged(EditText editText, CharSequence charSequence, int start, int before, int count)
                {

                }
            });

        // Prefills the country from the passport OCR whenever the layout has a country field.
        if (addressCountryEdit != null) {
            addressCountryEdit.setText(passportOcr.getCountry());
        }

        int id = R.id.phoneNumberTitleTv;
        // The phone title and field are shown only in the additional-driver flow, matching the
        // phone check in validateFormFields.
        findViewById(id).setVisibility(isAdditionalDriverFlow ? View.VISIBLE : View.GONE);

        phoneNumberEdit.setVisibility(isAdditionalDriverFlow ? View.VISIBLE : View.GONE);

        // The phone length limit is 15 for a passport document and 10 otherwise; 10 matches the
        // exact length demanded by validation.
        boolean isForeignDoc = documentType.equals("PS");
        phoneNumberEdit.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(isForeignDoc ? 15 : 10)
        });
    }

    /**
     * Mirrors one edited field into licenseOcr. Street and number each rebuild the address as
     * "street number" from both fields, so "Herzl" and "12" give "Herzl 12". The city is stored
     * through setPlaceOfBirth, and the year is stored untrimmed.
     */
    private void onAddressFieldChanged(int id, String value)
    {
        if (licenseOcr == null) {
            return;
        }

        // The country is tested first because it is the only field that may be null, so the null
        // guard must come before getId.
        if (addressCountryEdit != null && id == addressCountryEdit.getId()) {
            licenseOcr.setAddressCountryCode(value.trim());
        }

        else if (id == addressStreetEdit.getId()) {
            String houseNumber = "" + addressNumberEdit.getText();
            licenseOcr.setAddress(value.trim() + " " + houseNumber);
        }

        else if (id == addressNumberEdit.getId()) {
            String street = "" + addressStreetEdit.getText();
            licenseOcr.setAddress(street.trim() + " " + value.trim());
        }

        else if (id == addressCityEdit.getId()) {
            licenseOcr.setPlaceOfBirth(value.trim());
        }

        else if (id == licenseYearEdit.getId()) {
            licenseOcr.setLicenseIssueYear(value);
        }
    }

    private void hideBottomLayerTitles()
    {
        findViewById(R.id.bottomLayer_subTitle_root).setVisibility(View.GONE);
        findViewById(R.id.bottomLayer_titleBlack_tv).setVisibility(View.GONE);
    }

    /**
     * For the main driver only, and only when the portrait bitmap loads, stores the portrait path
     * through DriverSetting.setCarModel; populateFields later reads it back with getCarModel to
     * show the avatar.
     */
    public void loadLicenseFromIntent()
    {
        if (getIntent().getSerializableExtra("intent key license") != null) {
            String licensePicPath = ((ScanovateResult.Data.Result) getIntent().getSerializableExtra("intent key license")).getOcr().getPortraitImage();
            if (licensePicPath != null && BitmapUtils.loadBitmap(licensePicPath) != null && !isAdditionalDriverFlow) {
                DriverSetting.getOrCreateInstance().setCarModel(licensePicPath);
                DriverSetting.getOrCreateInstance().save(this);
            }
        }
    }

    /**
     * Order matters: the portrait path is saved before populateFields reads it, and bindViews
     * assigns the fields that populateFields and setupButtons use.
     */
    public void initScreen()
    {
        playSuccessAnimation();
        loadLicenseFromIntent();
        bindViews();
        populateFields();
        setupButtons();
        setupPrivacyText();
        hideBottomLayerTitles();
   }

    /**
     * Stops with an error dialog when offline; otherwise shows a loading dialog and hands the scan
     * to the presenter.
     */
    public void submitProfile()
    {
        if (!isNetworkConnected) {
            showError(getResources().getString(R.string.failed_to_connect_loading));
            return;
        }

        showLoadingDialogWithMessage(this, getResources().getString(R.string.loading_description_profile_detail));

        String phone = null;
        // The phone comes from the form for an additional driver; otherwise it is
        // MyApp.phoneNumber, then the user's phone, then "unknown".
        if (isAdditionalDriverFlow) {
            phone = "" + phoneNumberEdit.getText();
        }

        else {
            phone = MyApp.phoneNumber != null ? MyApp.phoneNumber :
                    (user != null ? user.getPhone() : "unknown");
        }

        // The email and both tokens fall back to "unknown" when the intent extra or the user is
        // absent.
        String email = getIntent() != null && getIntent().hasExtra("intent key email") ?
                getIntent().getStringExtra("intent key email") : "unknown";
        ((ProfilePresenter) presenter).processScan(scanResult, documentType, phone, email,
                user != null ? user.getUuidToken() : "unknown",
                user != null ? user.getOtpUuidToken() : "unknown");
    }

    /**
     * Fills the read-only labels and editable fields from the OCR records; any exception thrown
     * while filling is caught, so the screen still opens with partial data.
     */
    public void populateFields()
    {
        if (scanResult != null) {
            try {
                // An additional driver's avatar is the face image from the intent; the main
                // driver's avatar is the path that loadLicenseFromIntent saved.
                String imagePath = isAdditionalDriverFlow ? ((ScanovateResult.Data.Result) getIntent().getSerializableExtra("intent key license"))
                        .getOcr().getFaceImage() : DriverSetting.getOrCreateInstance().getCarModel();

                Bitmap driverIdImg = BitmapUtils.loadBitmap(imagePath);
                ((ImageView) findViewById(R.id.avatarImgVw)).setImageBitmap(driverIdImg);

                ((TextView) findViewById(R.id.firstNameTv)).setText(licenseOcr.getFirstName());
                ((TextView) findViewById(R.id.lastNameTv)).setText(licenseOcr.getLastName());

                // Read before any field is set: each setText rewrites the OCR address through the
                // field watchers.
                String houseNumber = licenseOcr.getHouseNumber(), city = licenseOcr.getCity();
                ((TextView) findViewById(R.id.addressStreetEdtTxt)).setText(licenseOcr.getStreetName());
                ((TextView) findViewById(R.id.addressNumberEdtTxt)).setText(houseNumber);
                ((TextView) findViewById(R.id.addressCityEdtTxt)).setText(city);
                ((TextView) findViewById(R.id.dateOfBirthTv)).setText(licenseOcr.getDob());
                ((TextView) findViewById(R.id.licenseExpirationTv)).setText(licenseOcr.getExpiryDate());
                ((TextView) findViewById(R.id.licenseNumberTv)).setText(licenseOcr.getDocumentNumber());
                ((AppCompatEditText) findViewById(R.id.licenseYearEdtTxt)).setText(licenseOcr.getLicenseIssueYear());

                // For a passport document, the passport OCR overrides the name and date of birth
                // set above and fills the passport-only labels.
                boolean isForeign = documentType.equals("PS");
                if (isForeign && passportOcr != null) {
                    ((TextView) findViewById(R.id.firstNameTv)).setText(passportOcr.getFirstName());
                    ((TextView) findViewById(R.id.lastNameTv)).setText(passportOcr.getLastName());
                    ((TextView) findViewById(R.id.issuedByTv)).setText(passportOcr.getCountry());
                    ((TextView) findViewById(R.id.validUntilTv)).setText(passportOcr.getExpiryDate());
                    ((TextView) findViewById(R.id.passportNumberTv)).setText(passportOcr.getDocumentNumber());
                    ((TextView) findViewById(R.id.dateOfBirthTv)).setText(passportOcr.getDob());

                    // Both section headers include the same child ids, so each child is looked up
                    // inside its own container to retitle and re-icon it.
                    TextView tv = findViewById(R.id.profile_license_section_title).findViewById(R.id.titlePassportDetails);
                    tv.setText(getString(R.string.profile_section_title_license));

                    tv = findViewById(R.id.profile_address_section_title).findViewById(R.id.titlePassportDetails);
                    tv.setText(getString(R.string.profile_section_title_address));

                    ImageView iv = findViewById(R.id.profile_license_section_title).findViewById(R.id.imagePassportDetails);
                    iv.setImageResource(R.drawable.license);

                    iv = findViewById(R.id.profile_address_section_title).findViewById(R.id.imagePassportDetails);
                    iv.setImageResource(R.drawable.ic_address);
                }

                else {
                    ((TextView) findViewById(R.id.idTv)).setText(licenseOcr.getIdNumber());
                }

                // A license issued this year triggers the min-years dialog as soon as the screen
                // fills.
                String issueYear = licenseOcr.getLicenseIssueYear();
                if (issueYear != null) {
                    String currentYear = DateUtil.formatNow("yyyy");
                    if (issueYear.equals(currentYear)) {
                        showMinYearsDialog();
                    }
                }
            }

            catch (Exception e) {
                e.getStackTrace();
            }
        }

        // Runs outside the try block: if the OCR already has an issue year, the year field becomes
        // a fixed, non-editable display.
        String issueDate = licenseOcr.getLicenseIssueYear();
        if (TextHelper.isNotBlank(issueDate)) {
            lockLicenseYearField(issueDate);
        }
   }

    public void setupPrivacyText()
    {
        String privacyText = getResources().getString(R.string.privacy_text_profile);

        TextView privacyTv = findViewById(R.id.bottomLayer_privacyTxtVw);
        // Underlines the whole privacy string, from index 0 to its length.
        privacyTv.setText(TextHelper.underlineRange(privacyText, 0, privacyText.length()));
        privacyTv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view)
            {
                logDebug("onClickWarningText");
                String key = "Privacy";
                // Uses the "Privacy_en" setting when LocaleUtil reports a left-to-right language
                // (checked with "he" as the default); a blank setting makes the click do nothing.
                if (LocaleUtil.isLtrLanguageWithDefault(ProfileActivity.this, "he")) {
                    key = key + "_en";
                }

                String link = MyApp.appSettings.getConfig().getSetting(key);
                if (!TextHelper.isNotBlank(link)) {
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        presenter = new ProfilePresenter(this);
        // Prefixing with "" turns a null extra into a string, so equals never throws here.
        isAdditionalDriverFlow = getIntent().hasExtra("intent key flow id") &&
                ("" + getIntent().getStringExtra("intent key flow id")).equals("2");
        boolean isPassportType = getIntent().getBooleanExtra("intent key passport type", false);
        documentType = isPassportType ? "PS" : "ID";

        // The layout must be set before initScreen, and the two layouts differ in which fields
        // exist.
        setContentView(documentType.equals("ID") ? R.layout.activity_profile : R.layout.activity_profile_tourist);

        dismissLoadingDialog();

        logDebug("ProfileActivity" + getIntent().getSerializableExtra("intent key license"));

        if (getIntent().getSerializableExtra("intent key license") != null) {
            scanResult = (ScanovateResult.Data.Result) getIntent().getSerializableExtra("intent key license");
            licenseOcr = scanResult.getOcr2() == null ? scanResult.getOcr() : scanResult.getOcr2();
            passportOcr = scanResult.getOcr2() == null ? null : scanResult.getOcr();
            // Front images are read from the "shared prefs" store; the license image is later sent
            // by submitLicense in onAdditionalDriverCreated.
            licenseOcr.setFrontImage(getSharedPreferences("shared prefs", MODE_PRIVATE).getString("license image", null));
            if (passportOcr != null) {
                passportOcr.setFrontImage(getSharedPreferences("shared prefs", MODE_PRIVATE).getString("passport image", null));
            }
        }

        // initScreen depends on scanResult and licenseOcr being set just above.
        initScreen();
    }

    /**
     * Records a failure verification with code 1, including the given string, when the current
     * user has an auth token, then shows the general error dialog.
     */
    public void onAdditionalDriverCreateError(User user, String uuidToken)
    {
        logDebug("onAdditionalDriverCreateError: " + uuidToken);

        if (this.user != null && this.user.getAuthToken() != null) {
            ((ProfilePresenter) presenter).submitVerification(this.user.getAuthToken(),
                    "ADD_ADDITIONAL_DRIVER_FAILURE", 1, "Driver token: " +
                    this.user.getDriverToken() + ", Error: " + uuidToken);
        }

        dismissLoadingDialog();
        showSupportErrorDialog(MyApp.generalErrorMessage, null, null);
    }

    /**
     * Records success with code 0, sets RESULT_OK with the new driver, then submits the license
     * front image for that driver; the activity does not finish here.
     */
    public void onAdditionalDriverCreated(User user)
    {
        logDebug("onAdditionalDriverCreated");

        if (this.user != null && this.user.getAuthToken() != null) {
            ((ProfilePresenter) presenter).submitVerification(this.user.getAuthToken(),
                    "ADD_ADDITIONAL_DRIVER_SUCCESS", 0, "Driver token: " + this.user.getDriverToken());
        }

        Intent intent = new Intent().putExtra("driver", user);
        setResult(RESULT_OK, intent);

        ((ProfilePresenter) presenter).submitLicense(user.getAuthToken(),
                user.getDriverToken(), licenseOcr.getFrontImage());
    }

    public void showError(String str)
    {
        logDebug("onError: " + str);
        // The analytics label has three values: one when the passport-type extra is true, one when
        // it is false, and one when it is absent.
        String isForeign = getIntent().hasExtra("intent key passport type") ? (getIntent().getBooleanExtra("intent key passport type", false) ? "תייר" : "ישראלי") : "לא ידוע";
        AnalyticsEvents.logCreateDriverFailed(this, isForeign, str);
        dismissLoadingDialog();
        showSupportErrorDialog(str, null, null);
    }

    public void onUpdateLicenseImageFailure(String userId, String authToken, String driverToken, String fieldName, String error)
    {
        logDebug("onUpdateLicenseImageFailure: " + error);
        dismissLoadingDialog();
        showSupportErrorDialog(error, null, null);
    }

    /**
     * Finishes the screen with RESULT_OK. The main driver's result carries the license OCR and the
     * saved user; an additional driver's result carries only the driver.
     */
    public void onUserCreated(User user)
    {
        logDebug("onUserCreated");

        if (!isAdditionalDriverFlow) {
            // The success label is the country-type label only when registered was already true
            // before this call; otherwise the unknown label is sent.
            AnalyticsEvents.logCreateDriverSuccess(this, registered ? (getIntent().getBooleanExtra("intent key passport type", false) ? "תייר" : "ישראלי") : "לא ידוע", user.getCrmGuid());
        }

        dismissLoadingDialog();
        // The result intent starts as a copy of every incoming extra, so later screens still
        // receive the original flow data.
        Intent intent = new Intent().putExtras(getIntent());
        if (!isAdditionalDriverFlow) {
            // Subscribes to one of two messaging topics, depending on whether the date of birth
            // falls within 30 years.
            FirebaseMessaging.getInstance().subscribeToTopic(DateUtil.isWithinYears(user.getDateOfBirth(), "yyyy-mm-DD", 30) ? "Under30" : "Over30");
            intent.putExtra("intent key license", licenseOcr);

            // The user is stored, marked registered and saved through the base class before it is
            // returned in the result.
            this.user = user;
            registered = true;
            super.saveUser(user, true);
            intent.putExtra("user object", user);
        }

        else {
            intent.putExtra("driver", user);
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Writes the address as "street number city", for example "Herzl 12 Haifa", which differs from
     * the two-part address the watcher stores, and copies the year text.
     */
    public void syncOcrFromFields()
    {
        if (licenseOcr != null) {
            licenseOcr.setAddress(addressStreetEdit.getText() + " " + addressNumberEdit.getText() + " " +
                    addressCityEdit.getText());
            licenseOcr.setLicenseIssueYear("" + licenseYearEdit.getText());
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so only the buttons provided by
     * buildNeutralDialog close it.
     */
    public void showMinYearsDialog()
    {
        AlertDialog.Builder builder = buildNeutralDialog(getString(R.string.profile_error_min_years), false);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Turns the year field into a plain label: no margin or background, grey text at 21sp,
     * disabled, and its title's icons removed. The layout params cast requires a ConstraintLayout
     * parent.
     */
    public void lockLicenseYearField(String issueDate)
    {
        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) licenseYearEdit.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        licenseYearEdit.setLayoutParams(params);
        licenseYearEdit.setBackground(null);
        licenseYearEdit.setTextColor(getResources().getColor(R.color.grey));
        licenseYearEdit.setText(issueDate);
        licenseYearEdit.setEnabled(false);
        licenseYearEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);

        TextHelper.applyAbelFontToTree(this, licenseYearEdit);

        ((TextView) findViewById(R.id.licenseYearTitleTv)).setCompoundDrawables(null, null, null, null);
        ((TextView) findViewById(R.id.licenseYearTitleTv)).setTextColor(getResources().getColor(R.color.grey));
    }

    /**
     * The minimum year is the last "/"-separated segment of issued, so "12/05/2001" gives 2001 and
     * "2002" gives 2002; a non-numeric segment makes parseInt throw.
     */
    public void showIssueDatePicker(String issued, final int defaultYear)
    {
        String[] arr = issued.split("/");
        int minYear = Integer.parseInt(arr[arr.length - 1]);
        DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.DateGroup.ISSUE_DATE,
                user != null ? user.getDateOfBirth() : null, true, new DatePickerListener() {
            @Override
            public void onDateSelected(String day, String month, String year)
            {
                // Writing into the year field also fires the shared watcher, which copies the new
                // value into licenseOcr.
                pickedIssueDate = String.valueOf(day);
                licenseYearEdit.setText(pickedIssueDate);
            }
        });

        dialog.show();
        // Limits the selectable years to the range from the parsed minimum to defaultYear.
        dialog.setYearRange(minYear, defaultYear);
    }

    /**
     * Shows the success title, moves the screen guideline to 0.7 over one second, and after two
     * seconds moves it to 0.8 and hides the title.
     */
    public void playSuccessAnimation()
    {
        final TextView titleTv = findViewById(R.id.bottomLayer_titleWhite_tv);

        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(getString(R.string.otp_success));
        titleTv.setTextSize(33);
        titleTv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        AnimationUtil.animateConstraintLayout((ConstraintLayout) findViewById(R.id.profile_root), R.id.screen_center_guideLine, 0.7f, 1000);
        // The no-argument Handler is tied to the calling thread's looper, which is the main thread
        // in onCreate, so the delayed view changes run on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                AnimationUtil.animateConstraintLayout((ConstraintLayout) findViewById(R.id.profile_root), R.id.screen_center_guideLine, 0.8f, 1000);
                titleTv.setVisibility(View.GONE);
            }
        }, 2000);
    }
}
