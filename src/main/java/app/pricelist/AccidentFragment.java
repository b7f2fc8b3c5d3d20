/*
 * Fragment that, once attached, opens its own private SharedPreferences file for string reads and
 * writes and finds a next-button layer in the host activity, starting it dimmed and disabled. The
 * listener, user and visibility flag are public fields set from outside; setResultListener is the
 * setter for the listener.
 */
package app.pricelist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.prod.R;

public class AccidentFragment extends BaseFragment {

    public boolean nextEnabled = true;
    public boolean userVisible = true;
    public ResultListener listener;
    public User user;
    public SharedPreferences prefs;
    public ConstraintLayout nextLayer;

    private void bindViews() {
        nextLayer = (ConstraintLayout) activity.findViewById(R.id.bottomLayerNextBtn);
        // Starts the next layer at half opacity and disabled until setNextEnabled(true) is called.
        setNextEnabled(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    /**
     * prefs is assigned only in onAttach. Reading or writing before that throws a NullPointerException.
     */
    public String getPrefString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setNextEnabled(boolean enabled) {
        // nextLayer is null before onAttach or when the activity has no such view; the call then
        // does nothing.
        if (nextLayer != null) {
            nextLayer.setAlpha(enabled ? 1.0f : 0.5f);
            nextLayer.setEnabled(enabled);
        }
    }

    public void putPrefString(String key, String value) {
        // apply() writes asynchronously, so this returns before the value reaches disk.
        prefs.edit().putString(key, value).apply();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs after super.onAttach, which sets activity only when the context is a BaseActivity.
        // Otherwise activity stays null and this line throws.
        prefs = activity.getSharedPreferences("shared prefs accident", Context.MODE_PRIVATE);
        bindViews();
    }

    public interface ResultListener {

        void onResult(Bundle result);
    }
}
