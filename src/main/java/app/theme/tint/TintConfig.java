/*
 * Blends a theme tint into surface colors by elevation, reading its on/off switch and its colors
 * from theme attributes. applyTint changes only colors that, with alpha ignored, equal the
 * configured match color. tintColor layers the tint at a strength from scaleFor, adds a faint
 * overlay and then restores the input's alpha.
 */
package app.theme.tint;

import android.content.Context;
import android.graphics.Color;

import app.resources.Attrs;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class TintConfig {
    private static final int ALPHA_MATCH = 255;
    /**
     * 255 / 50 = 5.1 rounds to 5, the alpha given to the overlay layer.
     */
    public static final int ALPHA_STEP = (int) Math.round(255.0/50.0);

    public final float density;
    public final int tintColor;
    public final int overlayColor;
    public final int matchColor;

    public final boolean enabled;


    public TintConfig(Context context) {
        this(
                MaterialAttributes.resolveBoolean(context, Attrs.enabled, false),
                MaterialColors.getColor(context, Attrs.tintColor, 0),
                MaterialColors.getColor(context, Attrs.overlayColor, 0),
                MaterialColors.getColor(context, Attrs.matchColor, 0),
                context.getResources().getDisplayMetrics().density
        );
    }

    public TintConfig(boolean enabled, int tintColor, int overlayColor, int matchColor, float density) {
        this.enabled = enabled;
        this.tintColor = tintColor;
        this.overlayColor = overlayColor;
        this.matchColor = matchColor;
        this.density = density;

    }

    public float scaleFor(float elevationDp) {
        if (density <= 0f || elevationDp <= 0f) return 0f;
        float dpElevation = elevationDp;
        // For density 2 and elevation 8: 8 / 2 = 4, log1p(4) ≈ 1.609, times 4.5 plus 2 ≈ 9.24,
        // divided by 100 ≈ 0.092; results are capped at 1, and non-positive inputs give 0.
        return Math.min(((float) Math.log1p(dpElevation / density) * 4.5f + 2.0f) / 100.0f, 1.0f);
    }

    public int tintColor(int resolvedColor, float elevationDp) {
        float scale = scaleFor(elevationDp);
        int targetAlpha = Color.alpha(resolvedColor);
        // Alpha is forced to 255 so the blend is computed on an opaque color; the original alpha
        // is put back afterwards.
        int tinted = MaterialColors.layer(ColorUtils.setAlphaComponent(resolvedColor, ALPHA_MATCH), tintColor, scale);
        if (scale > 0f && overlayColor != 0) {
            tinted = MaterialColors.layer(tinted, ColorUtils.setAlphaComponent(this.overlayColor, ALPHA_STEP));
        }
        tinted = ColorUtils.setAlphaComponent(tinted, targetAlpha);
        return tinted;
    }

    public int applyTint(int color, float elevationDp){
        if(!enabled || !matchesColor(color)) return color;
        return tintColor(color, elevationDp);
    }

    public boolean isEnabled(){
        return enabled;
    }

    public boolean matchesColor(int color) {
        return ColorUtils.setAlphaComponent(color, ALPHA_MATCH) == matchColor;
    }

}
