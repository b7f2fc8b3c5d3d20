/*
 * Static view helpers: dp conversion, theme lookups, a two-step bounce scale animation, trimming a
 * Calendar to midnight and accessibility announcements.
 */
package app.view;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;

import java.util.Calendar;

public abstract class ViewUtils {
    public static int dpToPx(float dp, Resources res) {
        // The cast truncates: 3 dp at density 1.5 is 4.5 px and returns 4.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics()));
    }

    public static int getAccentColor(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, typedValue, true);
        // With resolveRefs set, a color reference is followed to its value.
        return typedValue.data;
    }

    public static ObjectAnimator createBounceAnimator(View view, float firstScaleFactor, float secondScaleFactor) {
        // The view scales to the first factor at 27.5 percent (about 150 ms of 544), to the second
        // at 69 percent (about 375 ms) and back to 1; both axes share the keyframes, and the
        // caller must start the animator.
        final long animDuration = 544;

        Keyframe start = Keyframe.ofFloat(0, 1);
        Keyframe k = Keyframe.ofFloat(0.275F, firstScaleFactor);
        Keyframe j = Keyframe.ofFloat(0.69F, secondScaleFactor);
        Keyframe end = Keyframe.ofFloat(1, 1);
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofKeyframe("scaleX",
                start, k, j, end);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofKeyframe("scaleY",
                start, k, j, end);
        ObjectAnimator bounceAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleXHolder, scaleYHolder);
        bounceAnimator.setDuration(animDuration);

        return bounceAnimator;
    }

    public static boolean getThemeBoolean(Context context, boolean defaultValue) {
        int attrResId = LayoutIds.resId;
        return readThemeBoolean(context, attrResId, defaultValue);
    }

    public static boolean readThemeBoolean(Context context, int attrResId, boolean defaultValue) {
        // A one-entry array, so index 0 is that attribute; the default applies when the theme does
        // not set it, and the array is recycled even if reading throws.
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{attrResId});
        try {
            return ta.getBoolean(0, defaultValue);
        } finally {
            ta.recycle();
        }
    }

    public static Calendar startOfDay(Calendar calendar) {
        // Changes and returns the same instance, keeping its date and time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static void announceText(View v, CharSequence text) {
        if (v != null && text != null) {
            v.announceForAccessibility(text);
        }
    }
}
