package listeners;

import androidx.fragment.app.Fragment;

import com.priberia.buzz_car.application.activities.accident.view.AccidentActivity;

/**
 * Passes a page's recording status up to its host. Only an AccidentActivity host listens; for any
 * other host, or a fragment no longer attached, the status is dropped.
 */
public class StatusListener {

    public final Fragment fragment;

    public StatusListener(Fragment fragment) {
        this.fragment = fragment;
    }

    public void onStatusChanged(String status) {
        if (fragment.getActivity() instanceof AccidentActivity) {
            ((AccidentActivity) fragment.getActivity()).onStatusChanged(status);
        }
    }
}
