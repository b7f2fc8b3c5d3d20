/*
 * Password prompt that compares the typed text with a password given at construction and reports
 * the outcome through PasswordListener. Pressing OK passes true on a match, pressing back passes
 * false, and a mismatch shows a wrong-password dialog.
 */
package app.vallevio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.priberia.buzz_car.prod.R;

import app.pricelist.BaseFragment;

public class PasswordFragment extends BaseFragment {

    public final String password;
    public final PasswordListener listener;

    /**
     * With no password, equals never matches, so pressing OK always shows the error.
     */
    public PasswordFragment() {
        this(null, null);
    }

    public PasswordFragment(String password, PasswordListener listener) {
        this.password = password;
        this.listener = listener;
    }

    public void setupButtons(final View view) {
        view.findViewById(R.id.password_btn_ok)
                .setOnClickListener(view2 -> onOkClicked(view, view2));
        view.findViewById(R.id.back).setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View view) {
        if (listener != null) {
            listener.onPasswordChecked(false);
        }
    }

    public void onOkClicked(View view, View view2) {
        String enteredPssword = ((EditText) view.findViewById(R.id.password_et)).getText().toString();
        // The comparison is exact and case-sensitive, with no trimming.
        if (enteredPssword.equals(password)) {
            if (listener != null) {
                listener.onPasswordChecked(true);
                return;
            }
        }

        // Also reached when the password matches but no listener is set
        activity.buildNeutralDialog(activity.getString(R.string.error_wrong_password), true);
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        final View view = layoutInflater.inflate(R.layout.fragment_car_password, viewGroup, false);
        setupButtons(view);
        return view;
    }


    public interface PasswordListener {
        /**
         * responseIsOk is true only when OK is pressed with a matching password.
         */
        void onPasswordChecked(boolean responseIsOk);
    }
}
