/*
 * Shows the user's vouchers in a list and, when launched in choose mode, lets the caller pick one
 * and returns it through the activity result. onCreate reads the mode flags from the intent.
 * loadVouchers then either shows the vouchers passed in the intent or asks VouchersPresenter to
 * fetch them. refreshVouchers and showErrorDialog are the public ways to feed back a new list or
 * an error. showVouchers rebuilds the adapter on every call and preselects mandatory or sole
 * vouchers through okBtn and ignoreBtn, which initViews assigns, so initViews must run before any
 * showVouchers call.
 */
package com.priberia.buzz_car.application.activities.vouchers.main.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.VoucherAdapter;
import vouchers.presenter.VouchersPresenter;

import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.entities.Voucher;
import com.priberia.buzz_car.prod.R;

import java.util.ArrayList;
import java.util.List;

public class VouchersActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Read from the intent in onCreate. When true, the tabs and close button are hidden, vouchers
     * are filtered by parking type, and the result carries the chosen voucher.
     */
    public boolean chooseVoucherMode;
    /**
     * Passed as the second argument of every getFilteredVouchers call in this class.
     */
    public boolean removeCashVouchers;

    /**
     * initViews runs first because showVouchers, which may be called right here, uses okBtn and
     * ignoreBtn. The intent's list replaces the user's vouchers, and if no active ones remain
     * after filtering, a fetch is tried instead of showing an empty list.
     */
    public void loadVouchers() {
        initViews();

        user.setVouchers((List<Voucher>) getIntent().getSerializableExtra("vouchers"));
        if (user.getFilteredVouchers(true, removeCashVouchers).isEmpty())
            fetchVouchers();
        else
            showVouchers((RecyclerView) findViewById(R.id.vouchers_rv), user.getFilteredVouchers(true, removeCashVouchers), true, !chooseVoucherMode);

    }

    public void fetchVouchers() {
        // The auth token is parsed as an integer. A positive value triggers a request; otherwise
        // the local list, possibly empty, is shown so the hidden root becomes visible. A
        // non-numeric token makes parseInt throw NumberFormatException.
        if (Integer.parseInt(user.getAuthToken()) > 0)
            ((VouchersPresenter) presenter).requestVouchers(user.getAuthToken(), user.getDriverToken(), chooseVoucherMode);
        else {
            showVouchers((RecyclerView) findViewById(R.id.vouchers_rv), user.getFilteredVouchers(true, removeCashVouchers), true, !chooseVoucherMode);
        }
    }

    /**
     * Both flags are reset and recomputed on each showVouchers call. hasPreselectedVoucher hides
     * the ignore button, and hasUnselectedVoucher is handed to the adapter.
     */
    public boolean hasPreselectedVoucher = false;
    public boolean hasUnselectedVoucher = false;


    /**
     * isSelectable decides whether a selection enables OK and updates the ignore button;
     * isEditable goes to the adapter unchanged.
     */
    public void showVouchers(RecyclerView rv, List<Voucher> vouchers, final boolean isSelectable, final boolean isEditable) {
        updateTabTitles();
        // In choose mode a voucher stays only if its parking types contain the intent's parking
        // station type or are empty. A missing extra gives -1, so then only vouchers with no
        // parking types remain. The passed list itself is not modified.
        if (this.chooseVoucherMode) {
            List<Voucher> temp = new ArrayList<>(vouchers.size());

            for (Voucher vc : vouchers) {
                if(vc.getParkingTypes().contains(getIntent().getIntExtra("parking station type", -1)) || vc.getParkingTypes().isEmpty()) {
                    temp.add(vc);
                }
            }
            vouchers = temp;
        }

        VoucherAdapter.OnVoucherSelectedListener onVoucherSelectedListener = new VoucherAdapter.OnVoucherSelectedListener() {
            @Override
            public void onVoucherSelected(String voucherId) {
                if (isSelectable) {
                    enableOkButton(voucherId);
                    // Skipping is offered only when no voucher is mandatory. The mandatory loop
                    // below sets the flag before calling this listener, so a mandatory voucher
                    // hides the ignore button.
                    ignoreBtn.setVisibility(hasPreselectedVoucher ? View.GONE : View.VISIBLE);
                }
            }
        };

        hasPreselectedVoucher = false;
        hasUnselectedVoucher = false;
        // Only the first mandatory voucher is selected; the break stops the scan there.
        for( int i=0; i<vouchers.size(); i++) {
            if( vouchers.get(i).isMandatoryRedeem()) {
                // there is already a pre selected voucher
                // so pre select it anyway
                hasPreselectedVoucher = true;

                vouchers.get(i).setSelected(true);
                onVoucherSelectedListener.onVoucherSelected(vouchers.get(i).getId());
                break;
            }
        }

        // True when a mandatory voucher exists and at least one other voucher is not mandatory.
        // For example, three vouchers with one mandatory gives true, while a lone mandatory
        // voucher gives false.
        for( int i=0; i<vouchers.size(); i++) {
            if( hasPreselectedVoucher && !vouchers.get(i).isMandatoryRedeem())
                hasUnselectedVoucher = true;
        }


        rv.setAdapter(
                new VoucherAdapter(
                        vouchers,
                        isSelectable,
                        isEditable,
                        hasUnselectedVoucher,
                        onVoucherSelectedListener));

        // A single voucher is selected automatically and enables OK without a tap, whatever
        // isSelectable is.
        if (vouchers.size() == 1) {
            vouchers.get(0).setSelected(true);
            enableOkButton(vouchers.get(0).getId());
        }

        dismissLoadingDialog();
        // An empty choice list finishes at once with RESULT_OK and the incoming intent without a
        // voucher extra, the same result as the ignore button.
        if (this.chooseVoucherMode && vouchers.isEmpty()) {

            // nothing to choose from, so return at once
            setResult(RESULT_OK, getIntent());
            finish();

        } else
            findViewById(R.id.vouchers_root).setVisibility(View.VISIBLE);
    }

    public Button okBtn, ignoreBtn;

    /**
     * Toggles the choose and use layouts by mode and routes clicks to onClick. Tab clicks are
     * wired only outside choose mode, where the tabs are visible.
     */
    public void initViews() {
        findViewById(R.id.closeBtn).setVisibility(this.chooseVoucherMode ? View.GONE : View.VISIBLE);
        findViewById(R.id.choose_vouchers_root).setVisibility(this.chooseVoucherMode ? View.VISIBLE : View.GONE);
        findViewById(R.id.use_vouchers_root).setVisibility(this.chooseVoucherMode ? View.GONE : View.VISIBLE);
        findViewById(R.id.vouchers_tabs_root).setVisibility(this.chooseVoucherMode ? View.GONE : View.VISIBLE);

        okBtn = findViewById(R.id.vouchers_ok_btn);
        ignoreBtn = findViewById(R.id.vouchers_ignore_btn);

        okBtn.setOnClickListener(this);
        ignoreBtn.setOnClickListener(this);
        findViewById(R.id.closeBtn).setOnClickListener(this);

        if (!this.chooseVoucherMode) {
            findViewById(R.id.vouchers_active_tv).setOnClickListener(this);
            findViewById(R.id.vouchers_inactive_tv).setOnClickListener(this);
        }

    }

    /**
     * Once the dialog is dismissed, the ignore button is clicked programmatically, so an error
     * finishes with RESULT_OK and no voucher and the caller continues without one.
     */
    public void showErrorDialog(String errorMessage) {
        dismissLoadingDialog();
        findViewById(R.id.vouchers_root).setVisibility(View.VISIBLE);
        showOkDialog(errorMessage, (dialog, which) -> {
            dialog.dismiss();
            findViewById(R.id.vouchers_ignore_btn).performClick();
        });
    }

    @Override
    public void onLogout() {
        dismissLoadingDialog();
        findViewById(R.id.vouchers_root).setVisibility(View.VISIBLE);
        showToast("Authentication Error");

        // Finishes with RESULT_CANCELED and an ON_AUTHENTICATION_ERROR extra when there is no
        // calling activity or its package equals the literal package name; in every case the base
        // logout runs afterwards.
        if (getCallingActivity() == null ||
                (getCallingActivity() != null && getCallingActivity().getPackageName().equals("com.priberia.buzz_car.prod"))) {
            setResult(RESULT_CANCELED, getIntent().putExtra("ON_AUTHENTICATION_ERROR", true));
            finish();
        }

        super.onLogout();
    }

    /**
     * Stores the new list and shows only the active filtered subset, selectable and editable only
     * outside choose mode.
     */
    public void refreshVouchers(List<Voucher> vouchers) {
        user.setVouchers(vouchers);
        showVouchers((RecyclerView) findViewById(R.id.vouchers_rv), user.getFilteredVouchers(true, removeCashVouchers), true, !chooseVoucherMode);
    }

    public void setViewHeight(View v, int height) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.height = height;
        v.setLayoutParams(layoutParams);
    }

    /**
     * Every "0" in each title is replaced, not just the first; for example, with 3 active vouchers
     * "(0)" becomes "(3)".
     */
    public void updateTabTitles() {
        // the tab title strings hold a "0" that stands for the count
        String activeTabTitle = getString(R.string.vouchers_tab_active).replace("0", "" + user.getFilteredVouchers(true, removeCashVouchers).size());
        ((TextView) findViewById(R.id.vouchers_active_tv)).setText(activeTabTitle);
        String inActiveTabTitle = getString(R.string.vouchers_tab_inactive).replace("0", "" + user.getFilteredVouchers(false, removeCashVouchers).size());
        ((TextView) findViewById(R.id.vouchers_inactive_tv)).setText(inActiveTabTitle);
    }

    /**
     * The chosen tab gets black text and a 4-pixel underline, and the other gets gray text and a
     * 1-pixel underline. Heights are raw pixels passed to setViewHeight.
     */
    public void selectTab(boolean isActiveTab) {
        ((TextView) findViewById(R.id.vouchers_active_tv)).setTextColor(getResources().getColor(isActiveTab ? R.color.black : R.color.gray7));
        findViewById(R.id.vouchers_active_underline).setBackgroundColor(getResources().getColor(isActiveTab ? R.color.black : R.color.gray7));
        setViewHeight(findViewById(R.id.vouchers_active_underline), isActiveTab ? 4 : 1);
        ((TextView) findViewById(R.id.vouchers_inactive_tv)).setTextColor(getResources().getColor(isActiveTab ? R.color.gray7 : R.color.black));
        findViewById(R.id.vouchers_inactive_underline).setBackgroundColor(getResources().getColor(isActiveTab ? R.color.gray7 : R.color.black));
        setViewHeight(findViewById(R.id.vouchers_inactive_underline), isActiveTab ? 1 : 4);
    }

    /**
     * Makes the OK button enabled and fully opaque; nothing in this class disables it again.
     */
    public void enableOkButton(String voucherId) {
        okBtn.setEnabled(true);
        okBtn.setAlpha(1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Goes through the base class back handling, not this class's onBackPressed override.
            case R.id.closeBtn: {
                super.onBackPressed();
                break;
            }
            // Skipping returns RESULT_OK with the incoming intent and no voucher extra.
            case R.id.vouchers_ignore_btn: {
                setResult(RESULT_OK, getIntent());
                finish();
                break;
            }

            case R.id.vouchers_active_tv: {
                selectTab(true);
                showVouchers(
                        (RecyclerView) findViewById(R.id.vouchers_rv),
                        user.getFilteredVouchers(true, removeCashVouchers),
                        true, true);
                break;
            }

            case R.id.vouchers_inactive_tv: {
                selectTab(false);
                // The inactive tab shows non-active vouchers as neither selectable nor editable.
                showVouchers((
                        RecyclerView) findViewById(R.id.vouchers_rv),
                        user.getFilteredVouchers(false, removeCashVouchers),
                        false, false);
                break;
            }
            case R.id.vouchers_ok_btn: {
                // Only vouchers marked selected and passing the caller check are put into the
                // result as the "voucher" extra; with none selected, the click does nothing.
                for (Voucher voucher : (List<Voucher>) user.getFilteredVouchers(true, removeCashVouchers)) {
                    if (voucher.isSelected()) {
                        if (getCallingActivity() == null ||
                                (getCallingActivity() != null && getCallingActivity().getPackageName().equals("com.priberia.buzz_car.prod"))) {
                            setResult(RESULT_OK, getIntent().putExtra("voucher", voucher));
                            finish();
                        }
                    }
                }

                break;
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new VouchersPresenter(this);

        this.chooseVoucherMode = getIntent().getBooleanExtra("choose voucher mode", false);
        this.removeCashVouchers = getIntent().getBooleanExtra("remove cash vouchers", false);
        // The loading dialog is shown only for a positive token, the same case in which
        // fetchVouchers makes a request. showVouchers, showErrorDialog or onLogout dismiss it.
        if (Integer.parseInt(user.getAuthToken()) > 0)
            showLoadingDialogNow(this);
        setContentView(R.layout.activity_vouchers);

        // The root stays hidden until a list or an error is shown.
        findViewById(R.id.vouchers_root).setVisibility(View.GONE);

        loadVouchers();
    }
}
