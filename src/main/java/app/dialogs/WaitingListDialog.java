/*
 * Full-screen dialog fragment that asks whether to join a waiting list, with continue and skip
 * buttons. onCreateView inflates the layout and applies the full-screen style. It then fills the
 * title and subtitle, hides the address, the close button and the bubble background, and finally
 * wires the buttons to Listener.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.prod.R;

import app.dialog.FullScreenDialogFragment;

public class WaitingListDialog extends FullScreenDialogFragment {
    public String title, subTitle;
    public BaseActivity activity;
    public Listener listener;

    public WaitingListDialog(BaseActivity activity, String title, String subTitle, Listener l) {
        this.activity = activity;
        this.title = title;
        this.subTitle = subTitle;
        this.listener = l;
    }

    /**
     * Leaves every field null. setupButtons reads strings from the fragment itself, so the view
     * can still be built, but texts and listener stay empty.
     */
    public WaitingListDialog() {
    }

    public void setupButtons(View v) {
        // Both buttons are made visible and given the continue and skip strings, whatever the
        // layout held before.
        v.findViewById(R.id.btn_yes).setVisibility(View.VISIBLE);
        ((Button) v.findViewById(R.id.btn_yes)).setText(getString(R.string.continue_));

        ((Button) v.findViewById(R.id.btn_no)).setText(getString(R.string.skip));

        // Confirm only notifies the listener. Unlike skip and close, it does not call dismiss, so
        // closing is left to the listener.
        v.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        v.findViewById(R.id.btn_no).setVisibility(View.VISIBLE);
        v.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip and close behave the same: dismiss first, then onCancel.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        // setupTexts has already hidden closeBtn by this point, so this listener only matters if
        // the button is shown again.
        v.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public void setupTexts(View v) {
        // The address line is always hidden. A null title or subtitle leaves that text empty.
        v.findViewById(R.id.tv_address).setVisibility(View.GONE);
        ((TextView) v.findViewById(R.id.tv_title)).setText(title);

        ((TextView) v.findViewById(R.id.tv_sub_title)).setText(subTitle);

        hideCloseAndBubble(v);
    }

    public void hideCloseAndBubble(View v){
        v.findViewById(R.id.closeBtn).setVisibility(View.GONE);
        // With the background removed, only the bubble's content is drawn.
        v.findViewById(R.id.dialog_bubble).setBackground(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_add_to_waiting_list, container, false);
        setStyle(STYLE_NORMAL, R.style.FullScreenTheme);

        setupTexts(v);
        setupButtons(v);

        return v;
    }

    /**
     * Both callbacks are optional, because every click checks for a null listener first.
     */
    public interface Listener {
        void onConfirm();

        void onCancel();
    }
}
