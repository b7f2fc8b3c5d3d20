/*
 * Shows a dialog that cannot be cancelled and that collects a handwritten signature together with
 * a generated consent text. On creation it inflates the layout and fills the comment from a string
 * resource with the customer name, email, date and, outside STATE_CONTRACT_1, a device-model line;
 * a blank name or email instead shows an error toast and restarts the app. The pad's callbacks
 * keep signatureEmpty current, and OK does nothing while it is true. Otherwise OK captures the
 * comment in black without its title and license text, scales the signature and comment to a
 * third, merges in a client-name bitmap, hands both bitmaps to the listener, then clears and
 * dismisses. When shown, the views group is revealed with a 250 ms transition and the comment view
 * is hidden.
 */
package signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.priberia.buzz_car.application.activities.sign_up.contract.view.ContractActivity;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.prod.R;

import app.dialog.BaseDialog;
import app.util2.AppUtil;
import app.util2.BitmapUtils;
import app.util2.DateUtil;
import app.util2.TextHelper;

public class SignatureDialog extends BaseDialog {

    public final SignatureListener listener;
    public SignaturePad signaturePad;
    public TextView commentView;
    public final Context context;
    public final ContractActivity.State contractState;
    public final String clientName;
    public final String customerName;
    public final String customerEmail;

    /**
     * Starts true and is changed only by the pad's callbacks; the OK button reads it to decide
     * whether to act.
     */
    public boolean signatureEmpty;

    public SignatureDialog(Context baseActivity, ContractActivity.State contractState, String clientName, String customerName, String customerEmail,
                            SignatureListener listener) {
        super(baseActivity);
        // The context is cast to BaseActivity in fillComment, both for the user-name fallback and
        // for restartApp, so it must be one whenever those paths run.
        this.context = baseActivity;
        this.contractState = contractState;
        this.clientName = clientName;
        this.customerName = customerName;
        this.customerEmail = customerEmail;
        this.listener = listener;

        this.signatureEmpty = true;
    }

    @Override
    public void setupDialog() {
        super.setupDialog();
        // bindViews must come first, because fillComment, setupSignaturePad and bindButtons all
        // use the signaturePad and commentView fields it sets.
        bindViews();
        initViews();
        setupSignaturePad();
        bindButtons();
        // This runs only once the dialog is on screen, so the transition animates visible views.
        setOnShowListener(dialog -> {
            animateLayout();
            // The comment view is hidden from sight, but OK still reads its text and captures it.
            findViewById(R.id.signaturePad_comment).setVisibility(View.GONE);
        });
    }

    @Override
    public void initViews() {
        // The regular font is applied to the whole content tree first, so the medium font set
        // afterwards on the title is the one that remains.
        TextHelper.applyFbRegularFontToTree(getContext(), findViewById(android.R.id.content));
        TextHelper.applyFbMediumFontToTree(getContext(), findViewById(R.id.titleTxtVw));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_signature);
        // Back and outside taps cannot close the dialog, so the OK path is the only dismiss shown
        // here.
        setCancelable(false);
        setupDialog();
    }

    public void bindViews() {
        signaturePad = findViewById(R.id.signaturePad);
        commentView = findViewById(R.id.signaturePad_comment);
        fillComment();
    }

    public void setupSignaturePad() {
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                signatureEmpty = false;
            }
            @Override
            public void onClear() {
                signatureEmpty = true;
            }
            @Override
            public void onSigned() {
                signatureEmpty = false;
            }
        });
    }

    private void bindButtons() {
        findViewById(R.id.okBtn).setOnClickListener(v -> {
            if (!signatureEmpty) {
                // Get the signature bitmap
                Bitmap originalBitmap = signaturePad.getTransparentSignatureBitmap();

                // Capture the comment view in black, without title and license, as a bitmap
                commentView.setTextColor(Color.BLACK);
                // The title and license strings are removed before capture. This stripped text
                // stays in the view afterwards; only the colour is restored.
                commentView.setText(commentView.getText().toString()
                        .replace(context.getString(R.string.signature_comment_title), "")
                        .replace(context.getString(R.string.signature_comment_license), ""));
                Bitmap smallTextBitmap = BitmapUtils.captureView((ViewGroup) commentView.getParent(), commentView);
                commentView.setTextColor(Color.WHITE);

                // Scale down bitmaps
                Bitmap scaledSignature = BitmapUtils.scaleBitmap(originalBitmap, originalBitmap.getWidth() / 3, originalBitmap.getHeight() / 3);
                Bitmap scaledComment = BitmapUtils.scaleBitmap(smallTextBitmap, smallTextBitmap.getWidth() / 3, smallTextBitmap.getHeight() / 3);

                // Render the client name as a bitmap
                Bitmap nameBitmap = BitmapUtils.createTextBitmap(clientName != null ? clientName : "");
                if (nameBitmap != null) {
                    // Scale down name bitmap
                    Bitmap scaledName = BitmapUtils.scaleBitmap(nameBitmap, nameBitmap.getWidth() / 3, nameBitmap.getHeight() / 3);

                    // Merge the name bitmap with the comment bitmap
                    scaledComment = BitmapUtils.mergeBitmaps(
                            scaledName,
                            scaledComment, contractState == ContractActivity.State.STATE_CONTRACT_1
                    );
                }

                // Hand the scaled signature and the comment bitmap to the listener
                listener.onSignatureConfirmed(this, scaledSignature, scaledComment);

                // Clear and dismiss the dialog
                signaturePad.clear();
                // The listener is called before dismiss, so it receives a dialog that is still
                // showing.
                dismiss();
            }
        });

        // The pad's onClear callback then marks the signature empty, so OK stays inactive until
        // the user signs again.
        findViewById(R.id.clearBtn).setOnClickListener(v -> signaturePad.clear());
    }

    private void animateLayout() {
        ConstraintLayout layoutBookingInfo = findViewById(R.id.signatureLayout);  // The main layout
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning copies the current constraints, so the only change applied is the group's
        // visibility.
        constraintSet.clone(layoutBookingInfo);

        //show the views group
        constraintSet.setVisibility(R.id.viewsGroup, View.VISIBLE);

        //start the transition animation
        AutoTransition transition = new AutoTransition();
        transition.setDuration(250);
        // beginDelayedTransition must run before applyTo, so that the constraint change is the one
        // animated.
        TransitionManager.beginDelayedTransition(layoutBookingInfo, transition);

        constraintSet.applyTo(layoutBookingInfo);

    }

    public void fillComment() {
        String comment = context.getString(R.string.signature_comment);
        // "%0" is dropped, and %1 to %5 are filled below. For example, outside STATE_CONTRACT_1,
        // %4 becomes the model string with %6 replaced by the device name; in STATE_CONTRACT_1, %4
        // becomes empty.
        comment = comment.replace("%0", "");

        String currentDate = DateUtil.formatNow("dd/MM/yyyy");
        String deviceId = AppUtil.getDeviceName();

        String localCustomerName = customerName;
        if (localCustomerName == null) {
            // With no customer name given, the logged-in user's first and last names joined by a
            // space are used instead.
            localCustomerName = ((BaseActivity) context).user.getFirstName() + " " + ((BaseActivity) context).user.getLastName();
        }

        if (TextHelper.isNotBlank(localCustomerName) && TextHelper.isNotBlank(customerEmail)) {
            comment = comment.replace("%1", localCustomerName);
            comment = comment.replace("%2", customerEmail);
            comment = comment.replace("%3", currentDate);
            comment = comment.replace("%4", contractState != ContractActivity.State.STATE_CONTRACT_1 ? context.getString(R.string.signature_comment_model).replace("%6", deviceId) : "");
            comment = comment.replace("%5", "");

            commentView.setText(comment);
        } else {
            // With a blank name or email, commentView keeps its layout text and the app is
            // restarted.
            showToast(context.getString(R.string.error_register));
            ((BaseActivity) context).restartApp(context);
        }
    }
}
