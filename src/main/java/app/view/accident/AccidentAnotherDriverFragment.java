/*
 * Collects another driver's details in one of three ways, all saved to preferences. Scanning the
 * license runs a permission check, a presenter request for a scan URL, a web view result carrying
 * a token, and a presenter fetch of the scan result. The result fills and locks the name fields.
 * Uploading picks a camera or gallery image and stores it encoded. The checkbox instead opens
 * manual entry. The next button validates names and phone, stores them, and notifies listener with
 * null.
 */
package app.view.accident;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.textfield.TextInputLayout;
import com.priberia.buzz_car.application.activities.web.ScanovateWebViewActivity;
import com.priberia.buzz_car.entities.ScanovateResult;
import com.priberia.buzz_car.prod.R;

import app.pricelist.AccidentFragment;
import app.presenter.accident.AccidentAnotherDriverPresenter;
import app.util2.BitmapUtils;

public class AccidentAnotherDriverFragment extends AccidentFragment implements View.OnClickListener {
    public AppCompatEditText firstNameField;
    public AppCompatEditText lastNameField;
    /**
     * Encoded form of the uploaded image; the same value is also written to preferences.
     */
    public String licenseImage;
    public AppCompatEditText phoneField;
    public View rootView;
    /**
     * Records which button asked for the camera, so the permission callback resumes the same path.
     */
    public boolean scanRequested;

    private void requestCameraPermission() {
        // 0 is PackageManager.PERMISSION_GRANTED. Both the scan and the upload path need camera
        // permission before continuing.
        if (this.activity.checkSelfPermission("android.permission.CAMERA") != 0) {
            requestPermissions(new String[]{"android.permission.CAMERA"}, 1003);
        } else if (this.scanRequested) {
            startScan();
        } else {
            showImageSourceDialog();
        }
    }

    private void bindClickListeners() {
        // All clicks go to onClick. setOnClickListener replaces the earlier listener, so repeated
        // calls from initViews do not stack handlers.
        this.rootView.findViewById(R.id.accident_cb).setOnClickListener(this);
        this.rootView.findViewById(R.id.accident_cb_tv).setOnClickListener(this);
        this.rootView.findViewById(R.id.accident_scan_license_btn).setOnClickListener(this);
        this.rootView.findViewById(R.id.accident_upload_license_btn).setOnClickListener(this);
        this.rootView.findViewById(R.id.closeBtn).setOnClickListener(this);
        this.nextLayer.setOnClickListener(this);
    }

    /**
     * Every field is checked even after one fails, so each invalid field shows its own error at
     * once. The result is true only if the first name passes and neither later check fails.
     */
    private boolean validateInputs() {
        boolean valid = false;
        String firstName = "" + this.firstNameField.getText();
        // Names need at least two characters after trimming, so " A " fails and "Al" passes.
        if (!(firstName.trim().length() >= 2)) {
            TextInputLayout firstNameLayout = (TextInputLayout) this.rootView.findViewById(R.id.accident_details_manually_firstname_et_parent);
            firstNameLayout.setError(this.activity.getString(R.string.profile_error_first_name));
            this.firstNameField.announceForAccessibility(this.activity.getString(R.string.profile_error_first_name));
        } else {
            valid = true;
        }
        String lastName = "" + this.lastNameField.getText();
        if (!(lastName.trim().length() >= 2)) {
            TextInputLayout lastNameLayout = (TextInputLayout) this.rootView.findViewById(R.id.accident_details_manually_lastname_et_parent);
            lastNameLayout.setError(this.activity.getString(R.string.profile_error_last_name));
            this.lastNameField.announceForAccessibility(this.activity.getString(R.string.profile_error_last_name));
            valid = false;
        }
        String phone = "" + this.phoneField.getText();
        // Dashes and spaces are removed before counting, but the prefix is checked on the raw
        // text. Example: "050-123 4567" becomes "0501234567", which has 10 digits and starts with
        // "05", so it passes. " 0501234567" fails on the prefix.
        if (phone.replace("-", "").replace(" ", "").length() != 10 || !phone.startsWith("05")) {
            TextInputLayout phoneLayout = (TextInputLayout) this.rootView.findViewById(R.id.accident_details_manually_phone_et_parent);
            phoneLayout.setError(this.activity.getString(R.string.profile_error_phone));
            this.phoneField.announceForAccessibility(this.activity.getString(R.string.profile_error_phone));
            valid = false;
        }
        return valid;
    }

    private void startScan() {
        ((AccidentAnotherDriverPresenter) this.presenter).requestScanUrl("0");
        // The progress dialog stays up until a scan URL or scan result callback, or
        // onActivityResult, dismisses it.
        showProgress(this.activity);
    }

    private void submitDriverDetails() {
        String firstNameText = "" + this.firstNameField.getText();
        String firstName = firstNameText.trim();
        String lastNameText = "" + this.lastNameField.getText();
        String lastName = lastNameText.trim();
        String phoneText = "" + this.phoneField.getText();
        // The phone is only trimmed, so dashes and spaces accepted by validateInputs are stored as
        // typed.
        String phone = phoneText.trim();
        putPrefString("accident first name", firstName);
        putPrefString("accident last name", lastName);
        putPrefString("accident phone", phone);
        // The listener receives null; the collected values travel only through preferences.
        ResultListener resultListener = this.listener;
        if (resultListener != null) {
            resultListener.onResult(null);
        }
    }

    private void showImageSourceDialog() {
        try {
            final CharSequence[] options = {this.activity.getString(R.string.accident_camera), this.activity.getString(R.string.accident_gallery)};
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(this.activity.getString(R.string.accident_camera_title));
            // The camera branch is chosen by comparing label text, not by index. 1002 routes the
            // picked image back through onActivityResult.
            builder.setItems(options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = options[i].equals(AccidentAnotherDriverFragment.this.activity.getString(R.string.accident_camera)) ? new Intent("android.media.action.IMAGE_CAPTURE") : new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    AccidentAnotherDriverFragment.this.startActivityForResult(intent, 1002);
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1003) {
            // An empty grantResults, as when the request is cancelled, is treated as a denial. The
            // toast duration 1 is Toast.LENGTH_LONG.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                if (this.scanRequested) {
                    startScan();
                } else {
                    showImageSourceDialog();
                }
            } else {
                Toast.makeText(this.activity, this.activity.getString(R.string.accident_camera_permission_denied), 1).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are looked up and listeners bound only when the fragment is visible to the user.
        // The field references stay null until then.
        if (this.userVisible) {
            initViews();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Progress is dismissed for every result, including cancelled ones, so a cancelled scan
        // does not leave the spinner up.
        dismissProgressDialog();
        // A null intent is ignored even when the result is OK.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            if (requestCode == 1001) {
                Dialog dialog = this.progressDialog;
                if (dialog != null) {
                    dialog.findViewById(R.id.dialog_loading_root).setBackgroundResource(R.color.white);
                }
                // The token goes to the presenter, which answers through onScanResultSuccess or
                // onScanResultFailure.
                onScanTokenReceived(intent.getStringExtra("token"));
            } else if (requestCode == 1002) {
                // The picked image is decoded and then encoded to a string before it is stored.
                Bitmap bitmap = BitmapUtils.loadBitmap(this.activity, intent.getData());
                this.licenseImage = BitmapUtils.encode(bitmap);
                putPrefString("accident license image", this.licenseImage);
                // The details area is shown and the checkbox locked once an image exists.
                this.rootView.findViewById(R.id.accident_details_manually_ll).setVisibility(View.VISIBLE);
                this.rootView.findViewById(R.id.accident_cb_v).setVisibility(View.VISIBLE);
                this.rootView.findViewById(R.id.accident_cb).setEnabled(false);
                this.rootView.findViewById(R.id.accident_cb_tv).setEnabled(false);
                // Unlike the scan path, the name fields stay editable here.
                setNextEnabled(true);
                showLicenseDone((Button) this.rootView.findViewById(R.id.accident_license_done_btn), this.activity.getString(R.string.accident_another_driver_license_image_done));
            }
        }
    }

    public void onScanTokenReceived(String token) {
        ((AccidentAnotherDriverPresenter) this.presenter).fetchScanResult(token);
    }

    public void initViews() {
        this.firstNameField = (AppCompatEditText) this.rootView.findViewById(R.id.accident_details_manually_firstname_et);
        this.lastNameField = (AppCompatEditText) this.rootView.findViewById(R.id.accident_details_manually_lastname_et);
        this.phoneField = (AppCompatEditText) this.rootView.findViewById(R.id.accident_details_manually_phone_et);
        ((Button) this.nextLayer.findViewById(R.id.bottomLayerNextBtn_text)).setText(this.activity.getString(R.string.continue_));
        ((TextView) this.rootView.findViewById(R.id.accident_cb_tv)).setText(R.string.accident_another_driver_checkbox);
        // Listeners are bound after the views are found, so onClick can rely on the field
        // references.
        bindClickListeners();
    }

    @Override
    public void onClick(View view) {
        // Dispatch by view id: close ends the activity, next validates and submits, checkbox or
        // its label toggles manual entry, scan and upload start the permission flow.
        int id = view.getId();
        boolean checked = false;
        if (id != R.id.closeBtn) {
            if (id != R.id.bottomLayerNextBtn) {
                if (id != R.id.accident_cb) {
                    if (id != R.id.accident_cb_tv) {
                        if (id != R.id.accident_scan_license_btn) {
                            if (id == R.id.accident_upload_license_btn) {
                                this.scanRequested = false;
                                requestCameraPermission();
                            }
                        } else {
                            this.scanRequested = true;
                            requestCameraPermission();
                        }
                        // Scan, upload and any other id end here, so only the checkbox and its
                        // label reach the toggle below.
                        return;
                    }
                }
                // GONE counts as unchecked, so a tap turns it on. Any other state, including
                // INVISIBLE, turns it off.
                if (this.rootView.findViewById(R.id.accident_cb_v).getVisibility() == View.GONE) {
                    checked = true;
                }
                this.rootView.findViewById(R.id.accident_cb_v).setVisibility(checked ? View.VISIBLE : View.GONE);
                View detailsLayout = this.rootView.findViewById(R.id.accident_details_manually_ll);
                // 0 and 8 are View.VISIBLE and View.GONE, so the details area follows the checked
                // state.
                int visibility = 0;
                if (!checked) {
                    visibility = 8;
                }
                detailsLayout.setVisibility(visibility);
                // Next is enabled only while manual entry is open. Example: a first tap shows the
                // mark and details and enables next; a second tap hides both and disables it.
                setNextEnabled(checked);
            } else if (validateInputs()) {
                submitDriverDetails();
            }
        } else {
            this.activity.finish();
        }
    }

    public void onScanResultFailure() {
        // Only the progress is dismissed; the scan and upload buttons stay available for another
        // try.
        logDebug("onGetScanResultFailure");
        dismissProgressDialog();
    }

    public void onScanResultSuccess(ScanovateResult.Data.Result result) {
        logDebug("onGetScanResultSuccess:" + result);
        // The progress dialog is dismissed before the scanned values are stored.
        dismissProgressDialog();
        ScanovateResult.Data.Result.Ocr ocr = result.getOcr();
        putPrefString("another driver id", ocr.getIdNumber());
        putPrefString("another driver license number", ocr.getDocumentNumber());
        putPrefString("another driver birthday", ocr.getDateOfBirth());
        // Keeps the text before the first '+' and appends "+00:00". Example:
        // "2030-05-01T00:00:00+03:00" is stored as "2030-05-01T00:00:00+00:00". A value without
        // '+' gets the suffix appended whole.
        putPrefString("another driver license expire date", ocr.getExpirationDate().split("\\+")[0] + "+00:00");
        putPrefString("another driver address", ocr.getAddress());
        putPrefString("another driver license issue year", ocr.getLicenseIssueYear());
        // The scanned front image is stored under the same key the upload path uses, so only the
        // latest one is kept.
        putPrefString("accident license image", ocr.getFrontImage());
        fillDriverFields(ocr.getFirstName(), ocr.getLastName());
        showLicenseDone((Button) this.rootView.findViewById(R.id.accident_license_done_btn), this.activity.getString(R.string.accident_another_driver_license_scan_done));
    }

    public void onScanUrlFailure() {
        logDebug("onGetScanUrlFailure");
        dismissProgressDialog();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Only the root view and presenter exist after this; the other views are found later in
        // initViews.
        this.rootView = layoutInflater.inflate(R.layout.fragment_accident_another_driver, viewGroup, false);
        this.presenter = new AccidentAnotherDriverPresenter(this);
        return this.rootView;
    }

    public void onScanUrlSuccess(String url) {
        logDebug("onGetScanUrlSuccess");
        // 1001 routes the returned token back through onActivityResult.
        startActivityForResult(new Intent(this.activity, ScanovateWebViewActivity.class).putExtra("url", url), 1001);
    }

    public void showLicenseDone(Button button, String text) {
        // INVISIBLE keeps the buttons' layout space while the done button replaces them.
        this.rootView.findViewById(R.id.accident_scan_license_btn).setVisibility(View.INVISIBLE);
        this.rootView.findViewById(R.id.or).setVisibility(View.INVISIBLE);
        this.rootView.findViewById(R.id.accident_upload_license_btn).setVisibility(View.INVISIBLE);
        this.rootView.findViewById(R.id.accident_license_done_btn).setVisibility(View.VISIBLE);
        button.setText(text);
    }

    public void fillDriverFields(String firstName, String lastName) {
        // fillDriverFields relies on initViews having run; it also locks both name fields so
        // scanned names cannot be edited, while the phone field stays open.
        this.firstNameField.setText(firstName);
        this.lastNameField.setText(lastName);
        this.rootView.findViewById(R.id.accident_details_manually_ll).setVisibility(View.VISIBLE);
        this.rootView.findViewById(R.id.accident_cb_v).setVisibility(View.VISIBLE);
        setViewEnabled(this.rootView.findViewById(R.id.accident_cb), false);
        setViewEnabled(this.rootView.findViewById(R.id.accident_cb_tv), false);
        setViewEnabled(this.firstNameField, false);
        setViewEnabled(this.lastNameField, false);
        // Next is enabled because the scan has supplied both names; the phone is still checked by
        // validateInputs.
        setNextEnabled(true);
    }
}
