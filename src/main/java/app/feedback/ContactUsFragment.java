/*
 * Shows the contact-us screen inside a parent popup fragment: onCreateView inflates the layout and
 * calls initViews, which fills the titles, wires two buttons and casts the parent fragment into
 * callback. onResume then hands that callback to setBackPressHandler, so it relies on initViews
 * having run earlier in the fragment lifecycle. The next button ends the rental flow through the
 * callback, and the email row logs an analytics event before opening a mail app chooser.
 */
package app.feedback;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.pricelist.BaseFragment;
import app.ui.popup.PopupManager;
import app.util2.AnalyticsEvents;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.prod.R;

public class ContactUsFragment extends BaseFragment {
    public View rootView;
    public PopupManager callback;

    public ContactUsFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        setBackPressHandler(callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);
        initViews();
        return rootView;
    }

    /**
     * Texts and listeners are set before attachCallback, which works because the listeners read
     * callback only when clicked, not when they are registered.
     */
    public void initViews() {
        setupViews();
        attachCallback();
    }

    private void setupViews() {
        // Set texts
        TextView blackTitleTv = rootView.findViewById(R.id.bottomLayer_titleBlack_tv);
        blackTitleTv.setText(activity.getString(R.string.feedback_contact_us_bottom_layer_black));
        TextView whiteTitleTv = rootView.findViewById(R.id.bottomLayer_titleWhite_tv);
        whiteTitleTv.setText(activity.getString(R.string.feedback_contact_us_bottom_layer_white));

        Button bottomLayerNextBtn = rootView.findViewById(R.id.bottomLayerNextBtn_text);
        bottomLayerNextBtn.setText(activity.getString(R.string.feedback_contact_us_bottom_layer_btn));

        // Does nothing on click while callback is null, for example when the parent fragment is
        // not a PopupManager.
        rootView.findViewById(R.id.bottomLayerNextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) callback.finishRental();
            }
        });

        rootView.findViewById(R.id.contact_us_email).setOnClickListener(view -> {
            sendEmail();
        });

    }


    // Uses the parent fragment as the popup callback
    public void attachCallback() {
        // A null parent casts to null without error; only a parent that is not a PopupManager
        // throws, and then callback keeps its earlier value.
        Fragment ft = getParentFragment();
        try {
            callback = (PopupManager) ft;
        } catch (ClassCastException e) {
            Log.d(this.getClass().getName(), "onAttachToParentFragment: " + e.getMessage());
        }
    }

    public void sendEmail() {
        // Type is "share-hour" for station type one or three, else "tlv" when getArguments() is non-null
        // with isTlv true, else "share".
        AnalyticsEvents.logMailClick(activity, DriverSetting.getOrCreateInstance().getCar().getParkingStationName(), (DriverSetting.getOrCreateInstance().getCar().isParkingStationTypeOneOrThree())?"share-hour": getArguments() != null && getArguments().getBoolean("isTlv") ? "tlv" : "share", MainActivity.showOnlyPrivateLabels,activity.user.getCrmGuid());
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email addresses;
        // the address is read from a string resource.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_contact_us_title)));
        // If no app can handle the intent, startActivity throws ActivityNotFoundException and an
        // error dialog is shown instead of the chooser.
        try {
            startActivity(Intent.createChooser(i, activity.getString(R.string.feedback_contact_us_send_with)));
        } catch (ActivityNotFoundException ex) {
            showErrorDialog(activity.getString(R.string.error_no_share), null, null);
        }
    }

}
