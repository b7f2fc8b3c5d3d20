/*
 * Undimmed dialog that lists voucher terms or instructions, one row per string, and places its
 * container at a Y position given by the caller. setupDialog runs from onCreate after the layout
 * is set. It wires the close view to dismiss, fills the list and then moves the container.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priberia.buzz_car.prod.R;

import java.util.List;

import app.dialog.BaseDialog;

public class VoucherTermsDialog extends BaseDialog {
    public Context context3;
    /**
     * Raw list whose elements populateTerms casts to String. Any other element type throws
     * ClassCastException.
     */
    public List items;
    public boolean showTerms;
    /**
     * Passed to setY on the container, so it sets an absolute vertical position in pixels in place
     * of the laid-out one.
     */
    public int yOffset;

    public VoucherTermsDialog(Context context, List items, boolean showTerms, int yOffset) {
        super(context);
        context3 = context;
        this.items = items;
        this.showTerms = showTerms;
        this.yOffset = yOffset;
    }

    @Override
    public void setupDialog() {
        super.setupDialog();
        super.setDismissOnClick(findViewById(R.id.vouchers_instructions_close));
        populateTerms();
        findViewById(R.id.ConstraintLayout).setY(yOffset);
    }

    @Override
    public void initViews() {

    }

    /**
     * showTerms picks both the title and its leading icon: true gives the terms string and icon,
     * false gives the instructions ones.
     */
    public void populateTerms() {
        ((TextView) findViewById(R.id.vouchers_dialog_title)).setText(showTerms ? R.string.vouchers_terms : R.string.vouchers_instructions);
        ((TextView) findViewById(R.id.vouchers_dialog_title)).setCompoundDrawablesRelativeWithIntrinsicBounds(showTerms ? R.drawable.ic_terms_rounded : R.drawable.ic_question_rounded, 0, 0, 0);

        // Rows are appended, so a second call repeats every item. An empty list leaves only the
        // title.
        for (Object item : items) {
            View v = LayoutInflater.from(context3).inflate(R.layout.voucher_terms_item, null, false);

            ((TextView) v.findViewById(R.id.voucher_terms_value)).setText((String) item);

            ((LinearLayout) findViewById(R.id.vouchers_instructions_ll)).addView(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_voucher_terms);
        // A dim amount of zero keeps the screen behind the dialog undarkened. A touch outside the
        // dialog closes it.
        getWindow().setDimAmount(0f);
        setCanceledOnTouchOutside(true);
        setupDialog();
    }
}
