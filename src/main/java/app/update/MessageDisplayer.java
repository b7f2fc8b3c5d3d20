/*
 * Presents a message with its callback in one of two ways: as a dialog shown at once, or as a
 * fragment added over the activity's content view.
 */
package app.update;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import com.priberia.splash_sdk.entities.Message;
import com.priberia.splash_sdk.interfaces.MessageCallback;

import splash.ui.SplashDialog;
import splash.ui.SplashFragment;

public abstract class MessageDisplayer
{
    public static void showDialog(Activity activity, Message message, MessageCallback callback) {
        SplashDialog splashDialog = new SplashDialog(activity, message, callback);
        splashDialog.show();
    }

    public static void showFragment(Activity activity, Message message, MessageCallback callback) {
        SplashFragment fragment = SplashFragment.newInstance();
        fragment.setCallback(callback);

        Bundle args = new Bundle();
        // The message goes into the fragment's arguments, which survive recreation; the callback
        // is set only on this instance.
        args.putSerializable("message", message);
        fragment.setArguments(args);

        FragmentManager fragmentManager = activity.getFragmentManager();

        // Adds the fragment into android.R.id.content under the tag "MessageFragment". Allowing
        // state loss avoids an exception when the activity has already saved its state.
        fragmentManager.beginTransaction()
                .add(android.R.id.content, fragment, "MessageFragment")
                .commitAllowingStateLoss();
    }
}
