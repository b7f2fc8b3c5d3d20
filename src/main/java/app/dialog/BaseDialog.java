/*
 * Base AlertDialog whose subclasses fill in initViews and then call setupDialog, which stretches
 * the window to full screen, clears its background, runs initViews and then sets accessibility
 * descriptions on the whole view tree. That last step reads the texts and hints that initViews has
 * set, so it must run after it. Only the plain constructor applies the saved app language.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.prod.R;

import app.util2.LocaleUtil;

public abstract class BaseDialog extends AlertDialog {

    public final String logTag = getClass().getSimpleName();
    public Context context;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
        // Casts the context to Activity to read the saved language, so this constructor needs an
        // Activity; the current language is the fallback when nothing is saved.
        LocaleUtil.setAppLanguage(context, LocaleUtil.getSavedLanguage((Activity) context, LocaleUtil.getCurrentLanguage()));
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public void setTransparentBackground() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.transparent);
        }
    }

    public abstract void initViews();

    public void setDismissOnClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void matchWindow() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        if (window != null) {
            // Starts from the window's current attributes so only width and height change; with no
            // window nothing is applied.
            params.copyFrom(getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    public void setupDialog() {
        matchWindow();
        setTransparentBackground();
        initViews();
        // getRootView climbs to the top of the hierarchy, so the walk covers every view in the
        // dialog window, not only the content frame.
        setAccessibilityDescriptions(context, (ViewGroup) findViewById(android.R.id.content).getRootView());
    }

    public void logDebug(String s) {
        // Logs only while MyApp.isDebug is set.
        if (MyApp.isDebug) Log.i(logTag, "IT LOG -> " + s);
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void setAccessibilityDescriptions(Context context, ViewGroup pView) {
        for (int i = 0; i < pView.getChildCount(); i++) {
            View v = pView.getChildAt(i);

            if (v instanceof ViewGroup) {
                setAccessibilityDescriptions(context, (ViewGroup) v);
            } else if (v instanceof Button) {
                // When isLtrLanguageWithDefault with default "he" returns false, every button and
                // edit text gets the same fixed description; otherwise it is a type prefix plus
                // the button text or the hint, and a null hint adds nothing.
                if (!LocaleUtil.isLtrLanguageWithDefault(context, "he")) {
                    v.setContentDescription(context.getString(R.string.desc_hebrew));
                } else {
                    v.setContentDescription(context.getString(R.string.desc_btn) + ((Button) v).getText().toString());
                }
            } else if (v instanceof EditText) {
                if (!LocaleUtil.isLtrLanguageWithDefault(context, "he")) {
                    v.setContentDescription(context.getString(R.string.desc_hebrew));
                } else {
                    v.setContentDescription(context.getString(R.string.desc_edittext) + (((EditText) v).getHint() == null ? "" : ((EditText) v).getHint()));
                }
            }

            // Checked for every child after the type branches, groups included, so a view with the
            // close or back id ends up with that description in place of any set above.
            if (v.getId() == R.id.closeBtn) {
                v.setContentDescription(context.getString(R.string.desc_close));
            } else if (v.getId() == R.id.back) {
                v.setContentDescription(context.getString(R.string.desc_back));
            }
        }
    }
}
