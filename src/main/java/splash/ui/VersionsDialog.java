/*
 * Asks the user to update the app in a dialog that the back key or an outside touch cannot close.
 * onCreate sets the layout, turns off cancelling and calls setupText, which fills the message and
 * then wires the buttons. Each button calls the VersionsCallback and then dismisses. When
 * forceUpdate is set, the later button is hidden and the forced default message is used.
 */
package splash.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.priberia.splash_sdk.LayoutResourceIds;
import com.priberia.splash_sdk.StringResourceIds;
import com.priberia.splash_sdk.ViewIds;
import com.priberia.splash_sdk.interfaces.VersionsCallback;
import android.app.Dialog;

public class VersionsDialog extends Dialog {

    /**
     * Button clicks call it without a null check, so it must be given.
     */
    public VersionsCallback callback;
    public String message;
    public boolean forceUpdate;

    public VersionsDialog(Context context, String message, boolean forceUpdate, VersionsCallback callback) {
        super(context);
        this.forceUpdate = forceUpdate;
        this.callback = callback;
        this.message = message;
    }

    public void setupButtons() {
        findViewById(ViewIds.updateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onUpdateNow();
                dismiss();

            }
        });
        // With a forced update the later button is hidden, leaving update as the only button that
        // closes the dialog.
        if (forceUpdate) {
            findViewById(ViewIds.laterButton).setVisibility(View.GONE);
        } else {
            findViewById(ViewIds.laterButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onUpdateLater();
                    dismiss();
                }
            });

        }
    }

    public void setupText() {
        TextView m = findViewById(ViewIds.messageText);
        if (forceUpdate) {
            // A null or empty message is replaced with the SDK default, and the field keeps the
            // replacement.
            if (message == null || message.isEmpty()) {
                message = getContext().getResources().getString(StringResourceIds.forceUpdateMessage);
            }
            m.setText(message);
        } else {
            if (message == null || message.isEmpty()) {
                message = getContext().getResources().getString(StringResourceIds.updateMessage);
            }
            m.setText(message);
        }
        setupButtons();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutResourceIds.updateDialogLayout);
        // Turns off back-key and outside-touch closing, so only the buttons close the dialog.
        setCancelable(false);
        setupText();
    }

}
