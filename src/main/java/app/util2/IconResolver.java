package app.util2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.core.content.res.ResourcesCompat;

/**
 * Both methods pick from the same resource ids, so replacing one resource can change icons in
 * both.
 */
public abstract class IconResolver {
    /**
     * Returns the Drawable that matches the given single-letter code ("E", "F" or "J", case-insensitive).
     * Any other code gets the same Drawable as "J".
     *
     * @param context The application context.
     * @param countryCode A single-character code.
     * @return The matching Drawable.
     */
    public static Drawable getFlagDrawable(Context context, String countryCode) {
        // A null countryCode throws NullPointerException here.
        if (countryCode.equalsIgnoreCase("E")) {
            // This is the same resource as the non-yellow icon for category 5, codes 83 and 98.
            return ResourcesCompat.getDrawable(context.getResources(), 2131231280, context.getTheme());
        } else if (countryCode.equalsIgnoreCase("F")) {
            // This is the same resource as the yellow icon for category 13, code 115.
            return ResourcesCompat.getDrawable(context.getResources(), 2131231017, context.getTheme());
        } else if (countryCode.equalsIgnoreCase("J")) {
            return ResourcesCompat.getDrawable(context.getResources(), 2131231249, context.getTheme());
        } else {
            // Fallback for codes that match none of the above
            return ResourcesCompat.getDrawable(context.getResources(), 2131231249, context.getTheme());
        }
    }

    /**
     * Returns the category icon Drawable based on the provided category type and code.
     *
     * This method selects an icon from the app’s drawable resources based on combinations of the
     * category type and a numerical code.
     * Some icons are conditionally selected based on the boolean flag {@code isYellow}.
     * If no specific match is found, a fallback icon is returned.
     *
     * @param context The application context.
     * @param category The category type as an integer.
     * @param code A numerical code used to further refine the category.
     * @param isYellow A flag indicating whether a yellow variant of the icon should be selected.
     * @return The Drawable corresponding to the category icon.
     */
    public static Drawable getCategoryDrawable(Context context, int category, int code, boolean isYellow) {
        // No category and code pair appears in more than one condition, so the order of these
        // checks does not change the result.
        if (category == 6 && (code == 57 || code == 679)) {
            return ResourcesCompat.getDrawable(context.getResources(), 2131231353, context.getTheme());
        }
        if (category == 6 && (code == 4 || code == 104)) {
            return ResourcesCompat.getDrawable(context.getResources(), 2131231352, context.getTheme());
        }
        if (category == 13 && (code == 27 || code == 93 || code == 86 || code == 107 || code == 110 || code == 70)) {
            return ResourcesCompat.getDrawable(context.getResources(), isYellow ? 2131231015 : 2131231014, context.getTheme());
        }
        if (category == 23 && (code == 22 || code == 49 || code == 68)) {
            // This returns exactly what the fallback at the end returns for the same isYellow.
            return ResourcesCompat.getDrawable(context.getResources(), !isYellow ? 2131231249 : 2131231250, context.getTheme());
        }
        if (category == 6 && (code == 54 || code == 80 || code == 83)) {
            return ResourcesCompat.getDrawable(context.getResources(), 2131231351, context.getTheme());
        }
        if (category == 13 && code == 91) {
            return ResourcesCompat.getDrawable(context.getResources(), 2131231248, context.getTheme());
        }
        if (category == 13 && code == 115) {
            return ResourcesCompat.getDrawable(context.getResources(), isYellow ? 2131231017 : 2131231018, context.getTheme());
        }
        if (category == 16 && code == 55) {
            return ResourcesCompat.getDrawable(context.getResources(), isYellow ? 2131231495 : 2131231494, context.getTheme());
        }
        if (category == 5 && (code == 83 || code == 98)) {
            return ResourcesCompat.getDrawable(context.getResources(), isYellow ? 2131231281 : 2131231280, context.getTheme());
        }
        // Default fallback icon
        return ResourcesCompat.getDrawable(context.getResources(), !isYellow ? 2131231249 : 2131231250, context.getTheme());
    }

}
