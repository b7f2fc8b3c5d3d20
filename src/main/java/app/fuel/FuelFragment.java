/*
 * Shows a fuel information screen in one of two layouts chosen by useTlv, and records a per-layout
 * "do not show again" choice. The checkbox tap flips doNotShowAgain and the checkmark view
 * together. The next button writes that flag to shared preferences, then either calls the listener
 * or, when there is none, pops the back stack and asks the "popup" fragment to go to driving.
 * useTlv survives recreation through the saved state, but listener and doNotShowAgain do not.
 */
package app.fuel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priberia.buzz_car.prod.R;

import app.pricelist.BaseFragment;
import app.ui.popup.PopupManager;

public class FuelFragment extends BaseFragment {

    public interface OnNextListener {
        void onNext();
    }

    /**
     * Set in onCreateView; setupListeners and setupCheckbox look up views through it, so they can
     * only run after inflation.
     */
    public View rootView;
    /**
     * Mirrors whether the checkmark cb_v is shown. It reaches preferences only when the next
     * button is pressed and is not put in the saved state.
     */
    public boolean doNotShowAgain;
    public boolean useTlv;
    public OnNextListener listener;

    public FuelFragment() {
    }

    /**
     * The only path that sets listener; a fragment rebuilt by the system comes through the
     * no-argument constructor, so listener is then null.
     */
    public FuelFragment(boolean useTlv, OnNextListener listener) {
        this.useTlv = useTlv;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation; the default argument keeps the constructor's value
        // if the key is absent.
        if (savedInstanceState != null) {
            useTlv = savedInstanceState.getBoolean("useTlv", useTlv);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putBoolean("useTlv", useTlv);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // useTlv comes from the two-argument constructor, or from the saved state when the
        // system rebuilds the fragment.
        rootView = inflater.inflate(useTlv ? R.layout.fragment_fuel_tlv : R.layout.fragment_fuel, container, false);

        setupListeners();

        return rootView;
    }

    public void setupListeners() {
        // The more-info link is wired only for the non-TLV layout, so fuel_more_tv is never looked
        // up in the TLV layout.
        if(!useTlv) {
            rootView.findViewById(R.id.fuel_more_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dialog dialog = showInstructionsDialog(activity,
                            getString(R.string.fuel_instructions_title),
                            getString(R.string.fuel_instructions_content));
                    // The dialog returned by showInstructionsDialog must contain
                    // instructions_dialog_iv, because its image is set right after it is shown.
                    ImageView iv = dialog.findViewById(R.id.instructions_dialog_iv);
                    iv.setImageResource(R.drawable.ic_fuel);
                }
            });
        }

        rootView.findViewById(R.id.fuel_nextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each layout has its own key, so a choice made in one leaves the other's flag
                // alone. An unchecked box writes false and clears an earlier true.
                activity.getSharedPreferences("shared prefs", Context.MODE_PRIVATE).edit()
                        .putBoolean(useTlv ? "do not show fuel tlv" : "do not show fuel", doNotShowAgain)
                        .apply();

                // listener is null when the system rebuilt the fragment; then do what
                // BookedCarFragment's listener does, through the "popup" manager.
                if(listener != null) {
                    listener.onNext();
                } else {
                    // This fragment is removed before goToDriving runs. The cast needs a fragment
                    // tagged "popup" that is a PopupManager.
                    activity.getSupportFragmentManager().popBackStackImmediate();
                    ((PopupManager) activity.getSupportFragmentManager().findFragmentByTag("popup")).goToDriving();
                }
            }
        });

        setupCheckbox();
    }

    private void setupCheckbox() {
        // cb_tv is searched inside fuel_checkbox, so the label set here is the one belonging to
        // that checkbox.
        TextView textView = rootView.findViewById(R.id.fuel_checkbox).findViewById(R.id.cb_tv);
        textView.setText(activity.getString(R.string.do_not_show_again));

        rootView.findViewById(R.id.fuel_checkbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current state is read from the checkmark's visibility. If it is GONE, the
                // tap checks the box: doNotShowAgain becomes true and cb_v becomes VISIBLE. A
                // second tap reverses both.
                doNotShowAgain = rootView.findViewById(R.id.cb_v).getVisibility() == View.GONE;
                rootView.findViewById(R.id.cb_v).setVisibility(doNotShowAgain ? View.VISIBLE : View.GONE);
            }
        });
    }


}
