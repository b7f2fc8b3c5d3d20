/*
 * Non-cancelable loading dialog that shows the Lottie loader and an optional message. onCreate
 * sets the layout before setupDialog, because setupDialog looks up its views by id.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.priberia.buzz_car.prod.R;

import app.dialog.BaseDialog;

public class LoadingDialog extends BaseDialog {
    /**
     * setupDialog casts this to Activity, so a context that is not an Activity throws
     * ClassCastException there.
     */
    public final Context context2;
    public String message;


    public LoadingDialog(Context context) {
        super(context);
        this.context2 = context;
    }

    public LoadingDialog(Context context, String message) {
        super(context);
        this.context2 = context;
        this.message = message;
    }

    @Override
    public void setupDialog() {
        super.setupDialog();

        // The loader asset is set only while the activity is neither finishing nor destroyed. The
        // message is applied either way.
        if (!((Activity) context2).isFinishing() && !((Activity) context2).isDestroyed()) {
            LottieAnimationView imageView = findViewById(R.id.splashProgressBar);
            imageView.setAnimation("loader.json");
        }

        // A null message keeps the layout's default text.
        if (message != null)
            ((TextView) findViewById(R.id.loadingDialog_tv)).setText(message);
    }

    @Override
    public void initViews() {

    }

    /**
     * Needs the layout, so call it only after onCreate has run.
     */
    public void setWhiteBackground() {
        findViewById(R.id.dialog_loading_root).setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        setupDialog();
    }
}
