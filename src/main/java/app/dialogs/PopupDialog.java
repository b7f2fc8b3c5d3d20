/*
 * Cancelable popup with a title, a subtitle, up to two buttons and an optional icon. onCreate sets
 * the layout and then runs setupDialog. setupDialog binds the texts, hides any button whose label
 * is blank and attaches click listeners that pass this dialog to Listener. Closing the dialog is
 * left to the listener. switchToVerticalButtons swaps the horizontal pair for vertical buttons and
 * needs the layout to exist first.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priberia.buzz_car.prod.R;

import app.dialog.BaseDialog;
import app.util2.TextHelper;

public class PopupDialog extends BaseDialog {

    /**
     * Only the seven-argument constructor sets subTitleTemplate. With the other constructor it
     * stays null, and subTitle is shown as plain text.
     */
    public String title, subTitle, subTitleTemplate;
    public String positiveLabel, negativeLabel;
    /**
     * Click handlers call it without a null check, so any button with a non-blank label needs a
     * non-null listener.
     */
    public Listener listener;

    public PopupDialog(Context context, String title, String subTitleTemplate, String subTitle, String positiveString, String negativeString, Listener l) {
        super(context);
        this.listener = l;
        this.subTitle = subTitle;
        this.subTitleTemplate = subTitleTemplate;
        this.title = title;
        this.positiveLabel = positiveString;
        this.negativeLabel = negativeString;
    }

    public PopupDialog(Context context, String title, String subTitle, String positiveString, String negativeString, Listener l) {
        super(context);
        this.listener = l;
        this.subTitle = subTitle;
        this.title = title;
        this.positiveLabel = positiveString;
        this.negativeLabel = negativeString;
    }

    @Override
    public void setupDialog() {
        super.setupDialog();

        bindTexts();

        initViews();

        // Listeners go on the horizontal buttons first. switchToVerticalButtons attaches them
        // again to the vertical pair.
        setButtonListeners(findViewById(R.id.tv_yes), findViewById(R.id.tv_no));
    }

    @Override
    public void initViews() {

    }

    /**
     * Shows the icon view, which is hidden by default, and needs the layout to be set.
     */
    public void setIcon(int resId){
        findViewById(R.id.dialog_icon).setVisibility(View.VISIBLE);
        ((ImageView)findViewById(R.id.dialog_icon)).setImageResource(resId);
    }

    public void setButtonListeners(View btnYes, View btnNo) {
        // A blank label gets no listener. This matches bindTexts, which hides that button.
        if (TextHelper.isNotBlank(positiveLabel)) {
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPositive(PopupDialog.this);
                }
            });
        }
        if (TextHelper.isNotBlank(negativeLabel)) {
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onNegative(PopupDialog.this);
                }
            });
        }
    }

    /**
     * The vertical buttons get both labels even when a label is blank. They still receive a click
     * listener only for a non-blank label.
     */
    public void switchToVerticalButtons() {
        findViewById(R.id.tv_yes).setVisibility(View.GONE);
        findViewById(R.id.tv_no).setVisibility(View.GONE);
        findViewById(R.id.tv_yes_vertical).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_no_vertical).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_yes_vertical)).setText(positiveLabel);
        ((TextView) findViewById(R.id.tv_no_vertical)).setText(negativeLabel);
        setButtonListeners(findViewById(R.id.tv_yes_vertical), findViewById(R.id.tv_no_vertical));
    }

    public void bindTexts(){
        TextView title = ((TextView) findViewById(R.id.tv_title));
        TextView subTitle = ((TextView) findViewById(R.id.tv_sub_title));
        TextView yes = ((TextView) findViewById(R.id.tv_yes));
        TextView no = ((TextView) findViewById(R.id.tv_no));

        title.setText(this.title);
        // With a template, the subtitle combines subTitleTemplate and subTitle in two fonts, bold
        // and semi-bold. TextHelper.styleTwoParts decides where the parts split.
        if (subTitleTemplate != null) {
            ((TextView) findViewById(R.id.tv_sub_title)).setText(TextHelper.styleTwoParts(getContext(),subTitleTemplate, this.subTitle, R.font.assistant_bold, R.font.assistant_semi_bold, true));
        } else {
            subTitle.setText(this.subTitle);
        }

        if (TextHelper.isNotBlank(positiveLabel)) {
            yes.setText(positiveLabel);
        } else {
            yes.setVisibility(View.GONE);
        }

        if (TextHelper.isNotBlank(negativeLabel)) {
            no.setText(negativeLabel);
        } else {
            no.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_popup);
        // Unlike LoadingDialog, this popup can be closed with a back press.
        setCancelable(true);
        setupDialog();
    }

    public interface Listener {
        void onPositive(PopupDialog popupDialog);

        void onNegative(PopupDialog popupDialog);
    }
}
