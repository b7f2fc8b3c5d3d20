/*
 * Paints soft shadows from one base color. setShadowColor derives three alpha levels, and the two
 * draw methods feed them into a radial or linear gradient drawn under the caller's matrix. Both
 * draw methods fill shared static arrays and change the caller's RectF in place.
 */
package ui.shadow;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

/**
 * Draws gradient shadows for arcs and rectangles in a single shadow color.
 */
public class ShadowDrawer {
    /**
     * These arrays are static, so all instances share and overwrite them. Each call refills them
     * and builds its shader at once.
     */
    public static final int[] arcColors = new int[4];
    public static final float[] arcStops = {0.0f, 0.0f, 0.5f, 1.0f};
    public final Path arcPath = new Path();
    public final Paint clipPaint = new Paint();
    public int endColor;
    public int fullColor;
    public int midColor;
    public final Paint rectPaint;
    public static final int[] rectColors = new int[3];
    public static final float[] rectStops = {0.0f, 0.5f, 1.0f};
    public final Paint borderPaint = new Paint();
    public final Paint arcPaint;

    public ShadowDrawer() {
        this(-16777216);
    }

    /**
     * setShadowColor can run first because borderPaint is set by its field initializer, before
     * this body runs.
     */
    public ShadowDrawer(int i) {
        setShadowColor(i);
        this.clipPaint.setColor(0);
        this.arcPaint = new Paint(4);
        this.arcPaint.setStyle(Paint.Style.FILL);
        this.rectPaint = new Paint(this.arcPaint);
    }

    public void drawArcShadow(Canvas canvas, Matrix matrix, RectF rect, int i, float f, float f2) {
        // A negative sweep skips the wedge and the clip, keeps rect as given, and has the colors
        // rise toward fullColor at the rim. Otherwise rect grows by i on every side and the colors
        // fade from fullColor outward.
        boolean z = f2 < 0.0f;
        Path path = this.arcPath;
        int[] iArr;
        if (z) {
            iArr = arcColors;
            iArr[0] = 0;
            iArr[1] = this.endColor;
            iArr[2] = this.midColor;
            iArr[3] = this.fullColor;
        } else {
            path.rewind();
            path.moveTo(rect.centerX(), rect.centerY());
            path.arcTo(rect, f, f2);
            path.close();
            float f3 = -i;
            rect.inset(f3, f3);
            iArr = arcColors;
            iArr[0] = 0;
            iArr[1] = this.fullColor;
            iArr[2] = this.midColor;
            iArr[3] = this.endColor;
        }
        float width = rect.width() / 2.0f;
        // f4 marks where the band starts as a fraction of the radius. A rect 100 wide after
        // growth, with i = 10, gives radius 50, f4 = 0.8 and a middle stop of 0.9.
        float f4 = 1.0f - (((float) i) / width);
        // RadialGradient needs a positive radius, so an empty rect draws nothing.
        if (width > 0.0f) {
            float[] fArr = arcStops;
            fArr[1] = f4;
            fArr[2] = f4 + ((1.0f - f4) / 2.0f);
            this.arcPaint.setShader(new RadialGradient(rect.centerX(), rect.centerY(), width, arcColors, fArr, Shader.TileMode.CLAMP));
            canvas.save();
            canvas.concat(matrix);
            canvas.scale(1.0f, rect.height() / rect.width());
            if (!z) {
                canvas.clipPath(path, Region.Op.DIFFERENCE);
                canvas.drawPath(path, this.clipPaint);
            }
            canvas.drawArc(rect, f, f2, true, this.arcPaint);
            canvas.restore();
        }
    }

    public void drawRectShadow(Canvas canvas, Matrix matrix, RectF rectF, int i) {
        // Taken together, the top moves up by i and the bottom stays: top 0, bottom 20, i 8
        // becomes -8 to 20, with endColor at the top and fullColor at the bottom.
        rectF.bottom += (float) i;
        rectF.offset(0.0f, (float) (-i));
        int[] iArr = rectColors;
        iArr[0] = this.endColor;
        iArr[1] = this.midColor;
        iArr[2] = this.fullColor;
        this.rectPaint.setShader(new LinearGradient(rectF.left, rectF.top, rectF.left, rectF.bottom, iArr, rectStops, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rectF, this.rectPaint);
        canvas.restore();
    }

    public Paint getBorderPaint() {
        return this.borderPaint;
    }

    public void setShadowColor(int i) {
        // Alphas of 68, 20 and 0 out of 255 keep the RGB of i for the strong, middle and
        // transparent stops.
        this.fullColor = androidx.core.graphics.ColorUtils.setAlphaComponent(i, 68);
        this.midColor = androidx.core.graphics.ColorUtils.setAlphaComponent(i, 20);
        this.endColor = androidx.core.graphics.ColorUtils.setAlphaComponent(i, 0);
        this.borderPaint.setColor(this.fullColor);
    }
}
