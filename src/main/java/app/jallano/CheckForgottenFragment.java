/*
 * Shows one screen of a key-return flow with fixed bottom-layer texts and a next button. Pressing
 * next, or close, which clicks next, builds an EndRentFragment with returnFlag and this fragment's
 * arguments and hands it to the parent PopupManager. The view is inflated and wired in
 * onCreateView through setupViews, and the listener is held from onAttach to onDestroy. returnFlag
 * is written to the saved-state bundle and read back in onCreate, so a recreated instance keeps
 * the value it was built with.
 */
package app.jallano;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.pricelist.BaseFragment;
import app.quarinia.EndRentFragment;
import app.ui.popup.PopupManager;
import com.priberia.buzz_car.prod.R;

/**
 * Shown after ReturnKeyFragment. Its next button moves on to EndRentFragment and passes
 * returnFlag along unchanged.
 */
public class CheckForgottenFragment extends BaseFragment {

    /**
     * Set from the parent fragment in onAttach and used only by the next button to show
     * EndRentFragment.
     */
    public PopupManager listener;
    public View rootView;
    /**
     * Passed unchanged into EndRentFragment; after recreation its value comes from the saved-state
     * bundle.
     */
    public boolean returnFlag;

    private static final String KEY_RETURN_FLAG = "returnFlag";

    public CheckForgottenFragment(boolean returnFlag) {
        this.returnFlag = returnFlag;
    }

    /**
     * With this constructor returnFlag stays false unless restored from saved state.
     */
    public CheckForgottenFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The current value is the default, so a bundle without the key leaves returnFlag as
            // it was.
            returnFlag = savedInstanceState.getBoolean(KEY_RETURN_FLAG, returnFlag);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_RETURN_FLAG, returnFlag);
    }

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
        rootView = inflater.inflate(R.layout.fragment_check_forgotten, container, false);
        // Setting even a null click listener makes the root clickable, so taps on empty areas stop
        // here instead of reaching views underneath.
        rootView.setOnClickListener(null);
        // Runs after rootView is assigned because every lookup in setupViews goes through it.
        setupViews();
        return rootView;
    }

    public void setupViews() {
        bindBottomLayer();
        // Closing acts like pressing the next button
        rootView.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootView.findViewById(R.id.bottomLayerNextBtn).performClick();
            }
        });
    }

    private void bindBottomLayer() {
        ((TextView) rootView.findViewById(R.id.bottomLayer_titleBlack_tv)).setText(R.string.rent10_bottom_layer_black_title);
        ((TextView) rootView.findViewById(R.id.bottomLayer_titleWhite_tv)).setText(R.string.rent10_bottom_layer_white_title);
        ((Button) rootView.findViewById(R.id.bottomLayerNextBtn_text)).setText(R.string.rent10_bottom_layer_next_btn);

        rootView.findViewById(R.id.bottomLayerNextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new EndRentFragment(returnFlag);
                // Forwards this fragment's own arguments Bundle so EndRentFragment receives the
                // same inputs.
                fragment.setArguments(getArguments());
                listener.showFragment(fragment, true);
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
