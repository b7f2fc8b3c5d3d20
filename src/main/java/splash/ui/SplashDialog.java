/*
 * Shows a Message as a dialog. onCreate sets the layout and cancelability, then setupContent fills
 * the image, text and link button, hiding each one whose field is empty. It also starts an
 * auto-dismiss timer when the duration is positive. Taps and dismissal are reported to the
 * optional MessageCallback. The close button, the timer and outside callers all end in dismiss,
 * which stops the timer before notifying the callback.
 */
package splash.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.priberia.splash_sdk.LayoutResourceIds;
import com.priberia.splash_sdk.StringResourceIds;
import com.priberia.splash_sdk.UpdateResourceIds;
import com.priberia.splash_sdk.ViewIds;
import com.priberia.splash_sdk.entities.Message;
import com.priberia.splash_sdk.interfaces.MessageCallback;

public class SplashDialog extends Dialog {

    public MessageCallback callback;
    /**
     * Created only when the message duration is positive, so it stays null otherwise.
     */
    public CountDownTimer timer;
    public Message message;

    public SplashDialog(Context context, Message message, MessageCallback callback) {
        super(context);
        this.message = message;
        this.callback = callback;
    }

    /**
     * findViewById works only after setContentView, so the setup methods must run after onCreate.
     */
    public void setupImage(){
        ImageView imageView = findViewById(ViewIds.image);

        String imageUrl = message.getImage();
        // With a null or empty URL the image is hidden and its listener cleared, so the hidden
        // view keeps no click handler.
        if (imageUrl != null && imageUrl.length() > 0) {
            imageView.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(getContext())
                    .load(imageUrl)
                    .into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onImageClick();
                    }
                }
            });

        } else {
            imageView.setVisibility(View.GONE);
            imageView.setOnClickListener(null);
        }
    }

    public void setupButton() {
        Button btn = findViewById(ViewIds.linkButton);

        String link = message.getLink();
        if (link != null && link.length() > 0) {
            btn.setVisibility(View.VISIBLE);

            String linkTitle = message.getLinkText();
            if (linkTitle != null && linkTitle.length() > 0) {
                btn.setText(linkTitle);
            } else {
                // Uses the SDK's default label when the link has no title.
                btn.setText(getContext().getResources().getString(StringResourceIds.defaultLinkText));
            }

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onLinkClick();
                    }
                }
            });
        } else {
            btn.setVisibility(View.GONE);
            btn.setOnClickListener(null);
        }
    }

    public void setupText() {
        TextView textView = findViewById(ViewIds.text);

        String text = message.getText();
        if (text != null && text.length() > 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onTextClick();
                    }
                }
            });

        } else {
            textView.setVisibility(View.GONE);
            textView.setOnClickListener(null);
        }
    }

    @Override
    public void dismiss() {
        // Cancelling here stops a pending timer from calling dismiss again after a manual close.
        if (timer != null) {
            timer.cancel();
        }
        if (callback != null) {
            callback.onDismiss();
        }
        super.dismiss();
    }

    public void setupContent() {
        setupImage();
        setupText();
        setupButton();
        int duration = message.getDuration();
        if (duration > 0) {
            startTimer(duration);
        }
    }

    public void startTimer(int duration) {
        // Converts seconds to milliseconds with int multiplication before widening; for example, 5
        // gives 5000 ms. It ticks every second, but onTick does nothing.
        timer = new CountDownTimer(duration * 1000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };
        timer.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.messageDialogLayout);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(UpdateResourceIds.dialogBackground);
        }
        // The overridden setCancelable looks up the close button, so it must run after
        // setContentView.
        setCancelable(message.isCancelable());
        setupContent();
    }

    /**
     * Ties the close button to the flag: shown and dismissing when cancelable, hidden with no
     * listener when not.
     */
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        ImageButton closeBtn = findViewById(ViewIds.closeButton);
        if (flag) {
            closeBtn.setVisibility(View.VISIBLE);
            closeBtn.setOnClickListener(v -> dismiss());

        } else {
            closeBtn.setVisibility(View.GONE);
            closeBtn.setOnClickListener(null);
        }
    }
}
