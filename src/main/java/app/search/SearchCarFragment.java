/*
 * Full-screen dialog fragment that slides up and down, inflates the search layout and closes
 * through the host activity's back handling.
 */
package app.search;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.prod.R;

import app.dialog.FullScreenDialogFragment;

public class SearchCarFragment extends FullScreenDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.WindowSlideUpDown;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to its
        // container itself.
        View view = inflater.inflate(R.layout.fragment_search_car, container, false);
        bindCloseButton(view);
        return view;
    }

    public void bindCloseButton(View view) {
        View closeButton = view.findViewById(R.id.closeBtn);
        // Closing calls the host's onBackPressed, so hostContext must be a BaseActivity and the
        // layout must contain closeBtn, or this throws.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) hostContext).onBackPressed();
            }
        });
    }

}
