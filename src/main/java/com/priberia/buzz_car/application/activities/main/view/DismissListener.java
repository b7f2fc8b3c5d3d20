/*
 * When the vouchers dialog closes, this hides the voucher bubble in the MainActivity it was built
 * with and then has that activity show its start-up dialogs.
 */
package com.priberia.buzz_car.application.activities.main.view;

import android.view.View;

import app.dialogs.VouchersDialog;

import com.priberia.buzz_car.prod.R;

public class DismissListener implements VouchersDialog.Listener {
    private final MainActivity activity;

    public DismissListener(MainActivity mainActivity){
        this.activity = mainActivity;
    }

    @Override
    public void onDismiss() {
        activity.findViewById(R.id.bubble_voucher_container).setVisibility(View.GONE);
        this.activity.showDialogsOnStart();

    }
}
