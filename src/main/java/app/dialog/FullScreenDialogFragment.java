/*
 * DialogFragment that applies a full-screen style when it is created and keeps the host context
 * only while attached, clearing it on detach.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.priberia.buzz_car.prod.R;

public class FullScreenDialogFragment extends DialogFragment {
    public Context hostContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        hostContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before the dialog is built, so the style is already in place when the
        // dialog is made.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenTheme);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostContext = null;
    }
}
