package app.resources;

import com.google.android.material.R;

/**
 * Theme attributes TintConfig reads: the material elevation overlay settings and the surface color they tint.
 */
public abstract class Attrs {
    public static final int enabled = R.attr.elevationOverlayEnabled;
    public static final int tintColor = R.attr.elevationOverlayColor;
    public static final int overlayColor = R.attr.elevationOverlayAccentColor;
    public static final int matchColor = R.attr.colorSurface;
}
