/*
 * Shows a full-screen account-deletion screen whose three texts come from the app's config
 * settings and whose bottom button hands control back through onNextClicked. showDeletedDialog
 * shows a non-cancelable confirmation that ends either through its close button or after 4000 ms.
 * Both ends dismiss the dialog and, when hostContext is set, log out, pop the back stack and
 * report onDeleted. The dialog slides in and out using a window animation set in onCreateDialog.
 */
package app.ui.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.prod.R;

import app.dialog.FullScreenDialogFragment;
import app.util2.AppUtil;

public class DeleteUserFragment extends FullScreenDialogFragment {

    /**
     * Null when the fragment is created through the no-argument constructor, which is how the
     * system re-creates fragments, hence the null checks before each call.
     */
    public DeleteUserListener listener;

    public DeleteUserFragment() {
    }

    public DeleteUserFragment(DeleteUserListener listener){
        this.listener = listener;
    }

    /************    Setup Views     ***************/
    public void setupViews(View view) {
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes this screen immediately instead of queuing the pop, so the screen is gone
                // when the call returns.
                getParentFragmentManager().popBackStackImmediate();
            }
        });
        ((TextView) view.findViewById(R.id.delete_user_content1)).setText(MyApp.appSettings.getConfig().getSetting("userDeletionTopText"));
        ((TextView) view.findViewById(R.id.delete_user_content2)).setText(MyApp.appSettings.getConfig().getSetting("userDeletionBoldText"));
        ((TextView) view.findViewById(R.id.delete_user_content3)).setText(MyApp.appSettings.getConfig().getSetting("userDeletionBottomText"));
        // The bottom layer's views live in the same inflated layout, so it is bound from the same
        // root view.
        bindBottomLayer(view);
    }
    /************    Setup Views     ***************/








    /**********************   Bottom Layer Region Start   **********************/

    public void bindBottomLayer(View view){
        ( (TextView) view.findViewById(R.id.bottomLayer_titleBlack_tv)).setText(R.string.update_profile_reset_bottom_layer_black_title);
        ( (TextView) view.findViewById(R.id.bottomLayer_titleWhite_tv)).setText(R.string.update_profile_reset_bottom_layer_white_title);
        ( (TextView) view.findViewById(R.id.bottomLayerNextBtn_text)).setText(R.string.update_profile_reset_bottom_layer_btn);

        ( (TextView) view.findViewById(R.id.bottomLayer_titleBlack_tv)).setLetterSpacing(-0.12f);

        view.findViewById(R.id.bottomLayerNextBtn_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment does not delete anything itself; the listener decides what the next
                // step does.
                if(listener != null)
                    listener.onNextClicked();
            }
        });
    }

    /**********************   Bottom Layer Region End   **********************/










    /**************   Show Deleted Dialog Start   ******************/

    public void showDeletedDialog(){
        View parentView = getLayoutInflater().inflate(R.layout.reserve_tlv_cancel_dialog, null);
        ( (TextView) parentView.findViewById(R.id.reserve_tlv_done_title)).setText(hostContext.getString(R.string.update_profile_reset_done));
        ( (TextView) parentView.findViewById(R.id.reserve_tlv_done_title)).setTextColor(hostContext.getResources().getColor(R.color.app_orange));
        ( (ImageView) parentView.findViewById(R.id.reserve_tlv_done_iv)).setImageResource(R.drawable.ic_checkmark);

        final AlertDialog dialog = new AlertDialog.Builder(hostContext).create();
        dialog.setView(parentView);
        // Not cancelable, so back presses and outside taps leave it open; only the close button or
        // the timer below ends it.
        dialog.setCancelable(false);
        dialog.show();

        View closeBtn = parentView.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(v -> onCloseDialogClicked(dialog, v));

        // This timer is not cleared by the close button, so onDialogTimeout still runs 4000 ms
        // after show, even if the dialog was closed earlier.
        new Handler().postDelayed(() -> onDialogTimeout(dialog), 4000L);
    }

    /**
     * Dismisses the dialog and, only if hostContext is set, logs out, runs getParentFragmentManager().popBackStackImmediate() and reports
     * onDeleted.
     */
    public void onCloseDialogClicked(AlertDialog dialog, View v){
        dialog.dismiss();

        if(hostContext != null) {
            AppUtil.logout(hostContext, null);
            getParentFragmentManager().popBackStackImmediate();
            if(listener != null) listener.onDeleted();
        }

    }

    /**
     * Ends the dialog the same way as the close button, but calls popBackStackImmediate only when getParentFragmentManager() is not null.
     */
    public void onDialogTimeout(AlertDialog dialog){
        dialog.dismiss();

        if(hostContext != null){
            AppUtil.logout(hostContext, null);
            if(getParentFragmentManager() != null)
                getParentFragmentManager().popBackStackImmediate();

            if(listener != null)
                listener.onDeleted();
        }

    }

    /**************   Show Deleted Dialog End   ******************/






    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Changes the existing window attributes so that the dialog uses the slide-up and
        // slide-down style when it opens and closes.
        dialog.getWindow().getAttributes().windowAnimations = R.style.WindowSlideUpDown;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_delete_user, container, false);
        // Listeners and texts are set on the freshly inflated view before it is returned, so they
        // are in place when the view is first shown.
        setupViews(view);
        return view;
    }

    public interface DeleteUserListener{
        void onNextClicked();
        void onDeleted();
    }
}
