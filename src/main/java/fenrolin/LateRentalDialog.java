/*
 * Non-cancelable dialog telling the user a rental is late: onCreate inflates the layout, then
 * setupDialog wires the two buttons and fills in the title. Each button dismisses the dialog and
 * notifies the optional LateRentalListener. Analytics events are logged only when the context is a
 * BaseActivity, whose user supplies the CRM id.
 */
package fenrolin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.prod.R;

import app.dialog.BaseDialog;
import app.util2.AnalyticsEvents;

public class LateRentalDialog extends BaseDialog {

    public Context context;
    public String delayText;
    public LateRentalListener listener;

    public LateRentalDialog(Context context, String delayText, LateRentalListener listener) {
        super(context);
        this.context = context;
        this.delayText = delayText;
        this.listener = listener;
    }

    private void bindButtons() {
        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                if (listener != null)
                    listener.onDismiss();
            }
        });

        findViewById(R.id.dialog_rent_delayed_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The alternatives event is logged before dismissing; the instanceof test also
                // excludes a null context.
                if (context != null && context instanceof BaseActivity)
                    AnalyticsEvents.logDisplayAlternatives(context, ((BaseActivity) context).user.getCrmGuid());

                dismiss();

                if (listener != null)
                    listener.onDelayed();
            }
        });
    }

    /**
     * Replaces every "%1" in the title string with delayText; String.replace substitutes literally
     * and does no formatting.
     */
    private void showTitle() {
        ((TextView) findViewById(R.id.dialog_rent_delayed_title)).setText(context.getString(R.string.rent_delayed_dialog_title).replace("%1", delayText));
    }

    @Override
    public void initViews() {
    }

    @Override
    public void setupDialog() {
        bindButtons();
        showTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rent_delayed);
        setCancelable(false);

        // Runs after setContentView, because the button and title lookups need the inflated
        // layout.
        setupDialog();

        if (context instanceof BaseActivity)
            AnalyticsEvents.logCustomerEvent(context, "popup_delayed", ((BaseActivity) context).user.getCrmGuid());
    }
}
