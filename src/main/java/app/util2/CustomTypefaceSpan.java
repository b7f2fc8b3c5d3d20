package app.util2;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A custom implementation of {@link TypefaceSpan} that applies a given {@link Typeface}
 * to the text, ensuring correct font-weight and skew handling when styling the text.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    public final Typeface typeface;

    /**
     * Constructs a new CustomTypefaceSpan with the specified font family name and typeface.
     *
     * @param family   The font family name.
     * @param typeface The custom Typeface to apply.
     */
    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    /**
     * Both drawing and measuring apply the typeface, so measured widths include any faked bold or
     * skew.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    /**
     * Applies the given typeface to the target Paint while keeping bold and italic styles.
     * If the paint's current typeface is bold but the new typeface is not, it enables fake bold.
     * If the paint's current typeface is italic but the new typeface is not, it applies skew.
     *
     * @param paint    The target paint object.
     * @param typeface The typeface to be applied.
     */
    public static void applyTypeface(Paint paint, Typeface typeface) {
        Typeface oldTypeface = paint.getTypeface();
        // A paint without a typeface counts as style 0, so nothing is faked. A null typeface
        // argument throws on the next line.
        int oldStyle = (oldTypeface == null) ? 0 : oldTypeface.getStyle();
        int newStyle = typeface.getStyle();

        // Determine which styles need to be applied
        int toApply = oldStyle & ~newStyle;

        // Styles the paint had that the new typeface lacks are faked. For example, old BOLD_ITALIC
        // (3) with new BOLD (1) gives 3 & ~1 = 2, so only the skew is added.
        if ((toApply & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((toApply & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(typeface);
    }
}
