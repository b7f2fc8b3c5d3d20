/*
 * Shows the open-with-key step: bottom-layer texts, a subtitle that opens an instructions dialog
 * with the return_key_instructions image, and a next button that calls goToDriving on the parent
 * PopupManager and then pops this fragment's child back stack. Close is wired to click next, so
 * both end the flow the same way. Views are inflated and bound in onCreateView, and the listener
 * is held from onAttach to onDestroy.
 */
package app.jallano;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.pricelist.BaseFragment;
import app.ui.popup.PopupManager;
import com.priberia.buzz_car.prod.R;

public class OpenWithKeyFragment extends BaseFragment {

    public PopupManager listener;
    public View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If getParentFragment() is not a PopupManager, the exception is only logged and listener stays null.
            this.listener = (PopupManager) getParentFragment();
        } catch (ClassCastException e) {
            logDebug("onAttachToParentFragment: " + e.getMessage());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_open_with_key, container, false);
        // A null click listener still makes the root clickable, so taps on empty space are
        // consumed here.
        rootView.setOnClickListener(null);
        setupViews();
        return rootView;
    }

    public void setupViews() {
        // Both binders look views up in rootView, so they run only after inflation.
        bindCloseButton();
        bindBottomLayer();
    }

    // Closing acts like pressing the next button
    public void bindCloseButton() {
        rootView.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootView.findViewById(R.id.bottomLayerNextBtn).performClick();
            }
        });
    }

    private void bindBottomLayer() {
        ((TextView) rootView.findViewById(R.id.bottomLayer_titleBlack_tv)).setText(R.string.rent7_bottom_layer_black_title);
        ((TextView) rootView.findViewById(R.id.bottomLayer_titleWhite_tv)).setText(R.string.rent7_bottom_layer_white_title);
        ((TextView) rootView.findViewById(R.id.bottomLayer_subTitle_tv)).setText(R.string.rent7_bottom_layer_subtitle);
        ((Button) rootView.findViewById(R.id.bottomLayerNextBtn_text)).setText(R.string.rent7_bottom_layer_next_btn);
        // Clears all four paddings of the subtitle container, leaving the layout's other spacing
        // as it is.
        rootView.findViewById(R.id.bottomLayer_subTitle_root).setPadding(0, 0, 0, 0);

        rootView.findViewById(R.id.bottomLayer_subTitle_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Dialog returned by showInstructionsDialog is searched for
                // instructions_dialog_iv, so its layout must contain that ImageView; the image is
                // set only after the call returns.
                Dialog d = showInstructionsDialog(activity, getString(R.string.rent7_instructions_title), getString(R.string.rent7_instructions_content));
                ((ImageView) d.findViewById(R.id.instructions_dialog_iv)).setImageResource(R.drawable.return_key_instructions);
            }
        });

        rootView.findViewById(R.id.bottomLayerNextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The parent is told the flow is finished before getChildFragmentManager().popBackStackImmediate() runs.
                listener.goToDriving();
                // Acts on this fragment's own child stack, not the parent's; the boolean result is
                // ignored, so an empty stack just returns false.
                getChildFragmentManager().popBackStackImmediate();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the PopupManager reference taken from getParentFragment() in onAttach.
        listener = null;
    }
}
