/*
 * Styles an EditText and its floating-label parent as the user types and as focus changes.
 * attachTextWatcher forwards every before, on and after text-change event to the single shared
 * listener field, so setListener should be called before any text changes. After each change, the
 * parent's hint is set to the orange colour and the medium asset typeface. The focus listener sets
 * the hint to black with the light typeface only when the field loses focus while empty; in every
 * other case it uses orange with medium. Each method returns this so that calls can be chained.
 */
package app.textwatcher;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.priberia.buzz_car.prod.R;

public class TextFieldStyler {

    /**
     * Adds the watcher, then the focus listener only when a parent is given, then the letter
     * spacing. The listener field is read each time an event fires, not when the watcher is
     * attached, so a later setListener call still takes effect.
     */
    public TextFieldStyler attachTextWatcher(final Context context, final EditText editText, final ViewParent parentView) {
        //nothing is attached to a null EditText, this is still returned for chaining
        if (editText == null) {
            return this;
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                listener.onBeforeTextChanged(editText, s, start, count, after);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-null parent is cast straight to TextInputLayout here, so in that case it
                // must be one; a null parent skips restyling but still forwards the event.
                if (parentView != null) {
                    ((TextInputLayout) parentView).setDefaultHintTextColor(context.getResources().getColorStateList(R.color.app_orange));
                    // The typeface is created from assets again on every text change.
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), "FbAlfi-Medium.otf");
                    ((TextInputLayout) parentView).setTypeface(typeface);

                }
                // This is forwarded only after the hint has been restyled, so the listener sees
                // the updated label.
                listener.onAfterTextChanged(editText, s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listener.onTextChanged(editText, s, start, before, count);
            }
        });
        if (parentView != null) {
            // setOnFocusChangeListener holds one listener, so this replaces any focus listener set
            // earlier on the same EditText.
            attachFocusListener(context, editText, parentView);
        }
        applyLetterSpacing(editText);
        return this;
    }

    public TextFieldStyler attachFocusListener(final Context context, final EditText editText, final ViewParent parentView) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The field counts as empty only when its text is "" and focus was just lost. For
                // example, a focused empty field still gets orange and medium.
                boolean isInputEmpty = false;
                if (("" + editText.getText()).equals("") && !b)
                    isInputEmpty = true;
                ColorStateList colorStateList;
                colorStateList = isInputEmpty ? context.getResources().getColorStateList(R.color.black)
                            : context.getResources().getColorStateList(R.color.app_orange);
                // Apply color only to label/hint
                Typeface typeMedium = Typeface.createFromAsset(context.getAssets(), "FbAlfi-Medium.otf");
                // Both typefaces are loaded on every focus change; the ternary below chooses
                // between them.
                Typeface typeLight = Typeface.createFromAsset(context.getAssets(), "FbAlfi-Light.otf");
                // only a TextInputLayout parent gets the hint color and typeface
                if (parentView instanceof TextInputLayout) {
                    ((TextInputLayout) parentView).setDefaultHintTextColor(colorStateList);
                    ((TextInputLayout) parentView).setTypeface(isInputEmpty ? typeLight : typeMedium);
                }
            }
        });
        return this;
    }

    public TextFieldStyler applyLetterSpacing(EditText editText) {
        // setLetterSpacing takes em units, so -0.05 narrows each character gap by a twentieth of
        // the text size.
        editText.setLetterSpacing(-0.05f);
        return this;
    }

    /**
     * This is one listener shared by every watcher attached through this instance.
     */
    public TextChangeListener listener;
    public TextFieldStyler setListener(TextChangeListener listener2) {
        listener = listener2;
        return this;
    }
    /**
     * Each callback passes the EditText, so one listener can tell apart several fields styled by
     * the same instance.
     */
    public interface TextChangeListener {
        void onTextChanged(EditText editText, CharSequence s, int start, int before, int count);
        void onAfterTextChanged(EditText editText, Editable s);
        void onBeforeTextChanged(EditText editText, CharSequence s, int start, int count, int after);
    }
}
