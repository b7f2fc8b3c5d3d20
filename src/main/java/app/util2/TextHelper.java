package app.util2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.prod.R;
import androidx.core.content.res.ResourcesCompat;

/**
 * A utility class for text formatting and styling.
 * <p>
 * Provides helper methods for applying fonts, spans, formatting currency, validating input,
 * and other text-related tasks.
 * </p>
 */
public abstract class TextHelper {

    /**
     * Concatenates two strings, giving one of them a relative size, with an optional separator.
     *
     * @param a           First string.
     * @param b           Second string.
     * @param sizeRatio   Relative size for the second string (the first one when the strings are swapped).
     * @param priority    Ordering mode: 1 and 3 swap which string gets the relative size,
     *                    3 and 4 put the sized string first.
     * @param separator   Whether to add a space between the two strings.
     * @return A formatted {@link CharSequence}.
     */
    public static CharSequence concatWithSizes(String a, String b,
                                               float sizeRatio,
                                               int priority,
                                               boolean separator) {
        // Null strings are dropped rather than joined. When only one is present it is returned
        // as-is, with no size span and no separator, whatever the priority.
        if (a == null && b == null) {
            return "";
        }
        if (a != null && b == null) {
            return a;
        }
        if (a == null) {
            return b;
        }
        // After this swap b is always the string that gets sizeRatio. For a="100", b="NIS":
        // priority 2 gives "100 NIS" with NIS sized, 1 gives "NIS 100" with 100 sized, 3 gives
        // "100 NIS" with 100 sized, and 4 gives "NIS 100" with NIS sized. Any other value behaves
        // like 2.
        if (priority == 1 || priority == 3) {
            String temp = a;
            a = b;
            b = temp;
        }

        SpannableString ssA = new SpannableString(a);
        // The 1.0 span keeps the other part at normal size. The separator space carries no span.
        ssA.setSpan(new RelativeSizeSpan(1.0f), 0, a.length(), 0);

        SpannableString ssB = new SpannableString(b);
        ssB.setSpan(new RelativeSizeSpan(sizeRatio), 0, b.length(), 0);

        return TextUtils.concat(
                (priority == 3 || priority == 4 ? ssB : ssA),
                (separator ? " " : ""),
                (priority == 3 || priority == 4 ? ssA : ssB));
    }

    /**
     * Adds a price list row to a {@link LinearLayout}.
     *
     * @param ctx      The activity context.
     * @param root     The root layout to add the row to.
     * @param term     The term description.
     * @param price    The price value.
     * @param currency The currency label.
     * @param highlight Whether to highlight the row.
     */
    public static void addPriceRow(BaseActivity ctx,
                                   LinearLayout root,
                                   String term,
                                   String price,
                                   String currency,
                                   boolean highlight) {
        // The row is inflated without a parent, so layout_ attributes on its root are not applied.
        // addView gives it the LinearLayout's default params.
        ViewGroup row = (ViewGroup) ctx.getLayoutInflater().inflate(R.layout.pricelist_term, null);
        TextView tvTerm = row.findViewById(R.id.term_tv);
        TextView tvPrice = row.findViewById(R.id.term_price);
        TextView tvCurrency = row.findViewById(R.id.term_currency);
        tvPrice.setText(price);
        tvCurrency.setText(currency);
        tvTerm.setText(term);

        // Rows that are not highlighted keep the colors and divider visibility set in the layout.
        if (highlight) {
            tvPrice.setTextColor(ResourcesCompat.getColor(ctx.getResources(), R.color.app_orange, ctx.getTheme()));
            tvCurrency.setTextColor(ResourcesCompat.getColor(ctx.getResources(), R.color.app_orange, ctx.getTheme()));
            row.findViewById(R.id.term_divider).setVisibility(View.VISIBLE);
        }

        root.addView(row);
    }

    /**
     * Converts a currency code to a localized label.
     *
     * @param resources The resources object used for string resources.
     * @param currency  The currency code.
     * @return The localized currency label.
     */
    public static String currencyLabel(Resources resources, String currency) {
        // The literal text "null" counts as missing, the same as a null or empty code.
        if (currency == null || currency.isEmpty() || currency.equalsIgnoreCase("null")) {
            return "";
        }
        // Matching ignores case, so "nis" and "NIS" map to the same label.
        if (currency.equalsIgnoreCase("NIS") || currency.equalsIgnoreCase("ש\"ח")) {
            return resources.getString(R.string.nis);
        }
        if (currency.equalsIgnoreCase("USD") || currency.equalsIgnoreCase("דולר")) {
            return resources.getString(R.string.usd);
        }
        // A value equal to this resource string yields no label. Any other unrecognised code is
        // returned unchanged.
        if (currency.equalsIgnoreCase(resources.getString(R.string.fragment_car_collection_dis_by_kilometer))) {
            return "";
        }
        return currency;
    }

    /**
     * Formats a string by inserting dashes at specific positions.
     *
     * @param input The input string.
     * @return The formatted string with dashes.
     */
    public static String insertDashes(String input) {
        // input must not be null. Strings are immutable, so result starts as the same text and
        // each insertion builds a new one.
        String result = input;
        // Iterates over the original length while inserting into the copy
        for (int i = 0; i < input.length(); i++) {
            // Each earlier dash shifts later offsets by one, which i - 1 absorbs.
            // "abcdefghijklmnop" becomes "abcd-efgh-ijkl-mnop", and "abcdef" becomes "abcd-ef".
            // With 5 or fewer characters no dash is added.
            if (i == 5 || i == 10 || i == 15) {
                result = result.substring(0, i - 1) + "-" + result.substring(i - 1);
            }
        }
        return result;
    }

    /**
     * Checks if a string contains another substring, ignoring case.
     *
     * @param input     The input string.
     * @param substring The substring to search for.
     * @return {@code true} if the input contains the substring, {@code false} otherwise.
     */
    public static boolean containsIgnoreCase(String input, String substring) {
        // A null input yields false. A null substring throws.
        return input != null && input.toLowerCase().contains(substring.toLowerCase());
    }

    /**
     * Validates whether a string is a properly formatted email address.
     *
     * @param email The email to validate.
     * @return {@code true} if valid, {@code false} otherwise.
     */
    public static boolean isEmailValid(String email) {
        // email must be non-null. Empty text is rejected before the pattern runs.
        return !email.equals("") && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Validates that the string is not blank.
     *
     * @param value The string to validate.
     * @return {@code true} if not blank, {@code false} otherwise.
     */
    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * Validates if a string represents a positive number.
     *
     * @param value The string to validate.
     * @return {@code true} if it is a positive number, {@code false} otherwise.
     */
    public static boolean isPositiveNumber(String value) {
        try {
            if (isNotBlank(value)) {
                // Anything Double.parseDouble accepts counts, so "1e3" and " 5 " pass. "NaN" fails
                // because NaN > 0 is false.
                return Double.parseDouble(value) > 0;
            }
            return false;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * Validates if a string is a valid web URL.
     *
     * @param url The URL to validate.
     * @return {@code true} if valid, {@code false} otherwise.
     */
    public static boolean isWebUrl(String url) {
        // isNotBlank must stay first: it rules out null before url.equals is called.
        return isNotBlank(url) && !url.equals("") && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Combines two strings and applies a custom font to each part.
     *
     * @param ctx             The context.
     * @param part1           The first string.
     * @param part2           The second string.
     * @param fontRes1        Font resource for the first part.
     * @param fontRes2        Font resource for the second part.
     * @param underline       Whether to underline the first part.
     * @return A {@link SpannableStringBuilder} with custom fonts applied.
     */
    public static SpannableStringBuilder styleTwoParts(Context ctx,
                                                       String part1,
                                                       String part2,
                                                       int fontRes1,
                                                       int fontRes2,
                                                       boolean underline) {
        SpannableString str = new SpannableString(part1 + part2);
        Typeface typeface2 = ResourcesCompat.getFont(ctx, fontRes2);
        Typeface typeface1 = ResourcesCompat.getFont(ctx, fontRes1);
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        builder.setSpan(new CustomTypefaceSpan("", typeface1), 0,
                part1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The second font covers everything after part1, through the end of the combined text.
        builder.setSpan(new CustomTypefaceSpan("", typeface2), part1.length(),
                str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The underline covers all of part1 and none of part2.
        if (underline) {
            builder.setSpan(new UnderlineSpan(),
                    0,
                    part1.length(),
                    0);
        }
        return builder;
    }

    /**
     * Recursively applies the Abel font to a view and its children.
     *
     * @param ctx  The context.
     * @param view The root view.
     */
    public static void applyAbelFontToTree(Context ctx, View view) {
        try {

            // Only TextViews are restyled; ViewGroups are only descended into. Subclasses such as
            // Button and EditText count as TextViews.
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    applyAbelFontToTree(ctx, vg.getChildAt(i));
                }
            } else if (view instanceof TextView) {
                setAbelTypeface(ctx, (TextView) view);
            }
        } catch (Exception e) {
            // Each recursive call has its own catch. A failure on one view is printed, and the
            // loop over its siblings continues.
            e.printStackTrace();
        }
    }

    /**
     * Recursively applies the FB Bold font to a view and its children.
     *
     * @param ctx  The context.
     * @param view The root view.
     */
    public static void applyFbBoldFontToTree(Context ctx, View view) {
        try {

            // Same traversal and error handling as applyAbelFontToTree, with the FbAlfi bold font.
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    applyFbBoldFontToTree(ctx, vg.getChildAt(i));
                }
            } else if (view instanceof TextView) {
                setFbBoldTypeface(ctx, (TextView) view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursively applies the FB Medium font to a view and its children.
     *
     * @param ctx  The context.
     * @param view The root view.
     */
    public static void applyFbMediumFontToTree(Context ctx, View view) {
        try {

            // Same traversal and error handling as applyAbelFontToTree, with the FbAlfi medium
            // font.
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    applyFbMediumFontToTree(ctx, vg.getChildAt(i));
                }
            } else if (view instanceof TextView) {

                setFbMediumTypeface(ctx, (TextView) view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursively applies the FB Regular font to a view and its children.
     *
     * @param ctx  The context.
     * @param view The root view.
     */
    public static void applyFbRegularFontToTree(Context ctx, View view) {
        try {

            // Same traversal and error handling as applyAbelFontToTree, with the FbAlfi regular
            // font.
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    applyFbRegularFontToTree(ctx, vg.getChildAt(i));
                }
            } else if (view instanceof TextView) {
                setFbRegularTypeface(ctx, (TextView) view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the Abel Regular font to one or more TextViews.
     *
     * @param ctx    The context.
     * @param views  One or more TextViews to style.
     */
    public static void setAbelTypeface(Context ctx, TextView... views) {
        // A new Typeface is created from the asset on every call and shared by all views passed. A
        // missing asset makes createFromAsset throw.
        Typeface tf = Typeface.createFromAsset(ctx.getAssets(), "Abel-Regular.ttf");
        for (TextView v : views) {
            v.setTypeface(tf);
        }
    }

    /**
     * Applies the FB Bold font to one or more TextViews.
     *
     * @param ctx    The context.
     * @param views  One or more TextViews to style.
     */
    public static void setFbBoldTypeface(Context ctx, TextView... views) {
        // Same as setAbelTypeface, with the FbAlfi bold asset.
        Typeface tf = Typeface.createFromAsset(ctx.getAssets(), "FbAlfi-Bold.otf");
        for (TextView v : views) {
            v.setTypeface(tf);
        }
    }

    /**
     * Applies the FB Medium font to one or more TextViews.
     *
     * @param ctx    The context.
     * @param views  One or more TextViews to style.
     */
    public static void setFbMediumTypeface(Context ctx, TextView... views) {
        // Same as setAbelTypeface, with the FbAlfi medium asset.
        Typeface tf = Typeface.createFromAsset(ctx.getAssets(), "FbAlfi-Medium.otf");
        for (TextView v : views) {
            v.setTypeface(tf);
        }
    }

    /**
     * Applies the FB Regular font to one or more TextViews.
     *
     * @param ctx    The context.
     * @param views  One or more TextViews to style.
     */
    public static void setFbRegularTypeface(Context ctx, TextView... views) {
        // Same as setAbelTypeface, with the FbAlfi regular asset.
        Typeface tf = Typeface.createFromAsset(ctx.getAssets(), "FbAlfi-Regular.otf");
        for (TextView v : views) {
            v.setTypeface(tf);
        }
    }

    /**
     * Creates a {@link TextWatcher} that automatically adjusts the text size of a TextView
     * to fit within its bounds.
     *
     * @param textView   The TextView to adjust.
     * @param minSp      Minimum text size in SP.
     * @param maxSp      Maximum text size in SP.
     * @param scaledDensity Device-specific density scale factor.
     * @return A {@link TextWatcher} for adjusting text size dynamically.
     */
    public static TextWatcher createAutoSizeWatcher(TextView textView, int minSp, int maxSp, float scaledDensity) {
        return new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Before layout the width is 0, so maxWidth is negative. That forces the shrink
                // branch and ends at minSp.
                int maxWidth = textView.getWidth() - textView.getPaddingRight() - textView.getPaddingLeft();
                Paint paint = new Paint();
                // testTextSize is in sp while the Paint works in px. With scaledDensity 2, a 28px
                // size is tested as 14sp and measured at 28px.
                float testTextSize = textView.getTextSize() / scaledDensity;
                paint.setTextSize((testTextSize * scaledDensity));
                String text = textView.getText().toString();
                float width = paint.measureText(text);

                // Text that fits is grown 1sp at a time until it overflows or passes maxSp. For
                // example, 14 to 15 to 16 to 17, with maxSp 16.
                if (width < maxWidth) {
                    while (width < maxWidth && testTextSize <= maxSp) {
                        testTextSize = testTextSize + 1f;
                        paint.setTextSize((testTextSize * scaledDensity));
                        width = paint.measureText(text);
                    }
                    // The last step either overflowed or passed maxSp, so one step back is the
                    // size used: 16 in that example.
                    testTextSize = testTextSize - 1f;
                } else {
                    // Text that overflows, or is larger than maxSp, shrinks 1sp at a time.
                    while (width > maxWidth || testTextSize > maxSp) {
                        // Once a size below minSp is reached while the text still overflows, the
                        // size is clamped back to minSp.
                        if (testTextSize < minSp) {
                            testTextSize = minSp;
                            break;
                        }
                        testTextSize = testTextSize - 1f;
                        paint.setTextSize((testTextSize * scaledDensity));
                        width = paint.measureText(text);
                    }
                }
                // setTextSize(float) takes sp, matching testTextSize. Changing the size does not
                // change the text, so this watcher is not triggered again.
                textView.setTextSize(testTextSize);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };
    }

    /**
     * Underline a specific range in a string.
     *
     * @param text  Input text.
     * @param start Start index of the range to underline.
     * @param end   End index of the range to underline.
     * @return A SpannableString with underlined text.
     */
    public static SpannableString underlineRange(String text, int start, int end) {
        SpannableString spannableString = new SpannableString(text);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // start and end must lie within the text with start <= end, or setSpan throws. end is
        // exclusive.
        spannableString.setSpan(underlineSpan, start, end, 0);
        return spannableString;
    }

}
