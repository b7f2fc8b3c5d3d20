/*
 * Fragment form of the message display. onViewCreated reads the Message from the "message"
 * argument, then sets up the close button, image, text, link button and optional auto-dismiss
 * timer on the fragment's view. dismissSelf stops the timer, removes the fragment through the
 * activity's fragment manager and notifies the callback given through setCallback. A missing
 * message removes the fragment at once.
 */
package splash.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.priberia.splash_sdk.LayoutResourceIds;
import com.priberia.splash_sdk.StringResourceIds;
import com.priberia.splash_sdk.ViewIds;
import com.priberia.splash_sdk.entities.Message;
import com.priberia.splash_sdk.interfaces.MessageCallback;

public class SplashFragment extends Fragment {

    public MessageCallback callback;
    public CountDownTimer timer;
    public Message message;
    public final String tag = getClass().getSimpleName();


    /**
     * Sets no arguments. The caller must add a bundle with a serializable Message under "message",
     * because onViewCreated calls getArguments() without a null check.
     */
    public static SplashFragment newInstance() {
        SplashFragment fragment = new SplashFragment();
        return fragment;

    }

    /**
     * The timer is cancelled first so its onFinish cannot call this again.
     */
    public void dismissSelf() {
        if (timer != null) {
            timer.cancel();
        }
        if (getActivity() != null) {
            // commitAllowingStateLoss lets removal go ahead even after the activity has saved its
            // state.
            getActivity().getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        // The callback fires only while the fragment is still added.
        if (callback != null && isAdded()) {
            callback.onDismiss();
        }
    }

    public void setupImage(View parent) {
        ImageView imageView = parent.findViewById(ViewIds.image);

        String imageUrl = message.getImage();
        if (imageUrl != null && imageUrl.length() > 0) {
            imageView.setVisibility(View.VISIBLE);
            // The Glide load is skipped when the activity is gone or finishing, leaving the image
            // visible but empty. Using the application context keeps the request apart from the
            // activity's lifecycle.
            if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                com.bumptech.glide.Glide.with(getActivity().getApplicationContext())
                        .load(imageUrl)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .into(imageView);
            }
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

    public void setupButton(View parent) {
        Button btn = parent.findViewById(ViewIds.linkButton);

        String link = message.getLink();
        if (link != null && link.length() > 0) {
            btn.setVisibility(View.VISIBLE);
            String linkTitle = message.getLinkText();
            if (linkTitle != null && linkTitle.length() > 0) {
                btn.setText(linkTitle);
            } else {
                // Uses the SDK's default label when the link has no title.
                btn.setText(getActivity().getResources().getString(StringResourceIds.defaultLinkText));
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

    public void setupText(View parent) {
        TextView textView = parent.findViewById(ViewIds.text);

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

    public void setCallback(MessageCallback callback) {
        this.callback = callback;
    }


    /**
     * Does nothing before the fragment's view exists, so it is called from onViewCreated.
     */
    public void setupCloseButton(boolean flag) {
        View v = getView();

        if (v != null) {
            ImageButton closeBtn = v.findViewById(ViewIds.closeButton);
            if (flag) {
                closeBtn.setVisibility(View.VISIBLE);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissSelf();
                    }
                });

            } else {
                closeBtn.setVisibility(View.GONE);
                closeBtn.setOnClickListener(null);
            }
        }
    }


    /**
     * The timer starts only when the view exists, together with the content.
     */
    public void setupViews() {
        View v = getView();

        if (v != null) {
            setupImage(v);
            setupText(v);
            setupButton(v);
            int duration = message.getDuration();
            if (duration > 0) {
                startTimer(duration);
            }
        }
    }

    public void startTimer(int duration) {
        // Converts seconds to milliseconds with int multiplication; for example, 3 gives 3000 ms.
        // Only onFinish acts.
        timer = new CountDownTimer(duration * 1000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                dismissSelf();
            }
        };
        timer.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutResourceIds.messageFragmentLayout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read on each view creation, so a recreated view sets up the content and restarts the
        // timer again.
        message = (Message) getArguments().getSerializable("message");
        if (message != null) {
            setupCloseButton(message.isCancelable());
            setupViews();
        } else {
            dismissSelf();
        }
    }
}
