/*
 * Draws a scan frame over the camera view: the whole view is dimmed with half-transparent black, a
 * centred rectangle of fixed aspect ratio is cleared back to transparency, and white ticks mark
 * its corners. onSizeChanged records the size, onDraw derives the rectangle from it and passes it
 * to drawOverlay, then hands the same RectF to the listener from setOnTargetDraw. Stroke and tick
 * lengths are scaled by screen density.
 */
package calronor.control.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import app.graphics.RectCallback;

public class SNScanTargetOverlay extends View {

    public static final String TAG = "calronor.control.views.SNScanTargetOverlay";

    public int width;

    public int height;
    /**
     * Percentage of the view dimensions that the target will occupy
     */
    public float targetPercent;

    /**
     * Stoke width of the target bounding rect. 5dp by default;
     */
    public float strokeWidth;

    /**
     * Int dp, length of tick mark on corners
     */
    public float tickLength;

    /**
     * Target aspect ratio (width/height).
     */
    public float aspectRatio;

    public float dimFactor;

    public Paint fillPaint;
    public Paint strokePaint;
    public RectF targetRect;
    public Context context;

    public PorterDuffXfermode clearMode;

    /**
     * Notified with the target rect after each draw.
     */
    public RectCallback targetDrawListener;

    public boolean initialized;

    public SNScanTargetOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // initialized is false in any fresh instance, so this always runs.
        if (!initialized)
            initialize();
    }

    public void initialize() {
        // Draws in a software layer, where the CLEAR transfer mode used in drawOverlay erases the
        // dimmed pixels inside the target.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        float density = context.getResources().getDisplayMetrics().density;
        strokeWidth = (float) 5 * density;
        targetPercent = (float) 82;
        aspectRatio = (float) 1.5876623;
        dimFactor = (float) 0.3;
        tickLength = density * (float) 22;
        this.setBackgroundColor(Color.TRANSPARENT);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        targetRect = new RectF();
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        // Size stays 0 until onSizeChanged runs, so a draw before then yields an empty rectangle
        // at the origin.
        width = height = 0;
        initialized = true;
    }

    public RectF getTargetRect() {
        return targetRect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float targetWidth;
        float targetHeight;
        float targetTop;
        float targetBottom;
        float targetLeft;
        float targetRight;

        {
            // compute the target bounds
            targetHeight = height * targetPercent / (float) 100;
            targetWidth = width * targetPercent / (float) 100;
            // Fits the largest rectangle of aspectRatio inside the percent-scaled box. For a
            // 1080x1920 view at 82 percent the box is 885.6 by 1574.4; 1574.4 times 1.5876623 is
            // about 2499.6, more than 885.6, so the height shrinks to about 557.8. When the box is
            // wider than needed, the else branch narrows the width; with aspectRatio 0 that width
            // becomes 0.
            if (targetHeight * aspectRatio > targetWidth && aspectRatio != 0) {
                targetHeight = targetWidth / aspectRatio;
            } else {
                targetWidth = targetHeight * aspectRatio;
            }
            // Centres the rectangle: in the example above, 540 - 442.8 gives left 97.2 and 960 -
            // 278.9 gives top 681.1.
            targetLeft = ((float) width / (float) 2) - (targetWidth / (float) 2);
            targetTop = ((float) height / (float) 2) - (targetHeight / (float) 2);
            targetRight = targetLeft + targetWidth;
            targetBottom = targetTop + targetHeight;
        }

        // Draw the rect using width, height and math magic.
        {
            // Tick lines run half a stroke past each corner so the horizontal and vertical strokes
            // overlap into a square joint.
            float innerStroke = strokeWidth / (float) 2;
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setStyle(Paint.Style.STROKE);
            targetRect.set(targetLeft, targetTop, targetRight, targetBottom);
            strokePaint.setColor(Color.parseColor("#ffffff"));
            drawOverlay(canvas, targetLeft, targetRight, targetTop, targetBottom, innerStroke);
        }

        // Fire rect set listener
        if (targetDrawListener != null) {
            // Passes the shared targetRect, which the next draw overwrites in place and
            // getTargetRect also returns.
            targetDrawListener.onBounds(targetRect);
        }
    }

    public void drawOverlay(Canvas canvas, float targetLeft, float targetRight, float targetTop, float targetBottom, float innerStroke) {

        // Draw rect on canvas
        targetRect.set(targetLeft, targetTop, targetRight, targetBottom);
        Log.i(TAG, "Target Rect in custom view: " + targetRect.toString());

        // Fill Shadow
        fillPaint.setColor(Color.argb(128, 0, 0, 0));
        fillPaint.setStyle(Paint.Style.FILL);
        // Dims the whole canvas, then clears the target; the xfermode is reset so later fills with
        // this paint draw normally.
        canvas.drawPaint(fillPaint);
        fillPaint.setXfermode(clearMode);
        canvas.drawRect(targetRect, fillPaint);
        fillPaint.setXfermode(null);

        // Top left
        canvas.drawLine(targetLeft, targetTop + tickLength, targetLeft, targetTop + innerStroke, strokePaint);
        canvas.drawLine(targetLeft - innerStroke, targetTop, targetLeft + tickLength, targetTop, strokePaint);

        // Top right
        canvas.drawLine(targetRight - tickLength, targetTop, targetRight + innerStroke, targetTop, strokePaint);
        canvas.drawLine(targetRight, targetTop - innerStroke, targetRight, targetTop + tickLength, strokePaint);

        // Bottom right
        canvas.drawLine(targetRight, targetBottom - tickLength, targetRight, targetBottom + innerStroke, strokePaint);
        canvas.drawLine(targetRight + innerStroke, targetBottom, targetRight - tickLength, targetBottom, strokePaint);

        // Bottom Left
        canvas.drawLine(targetLeft + tickLength, targetBottom, targetLeft + innerStroke, targetBottom, strokePaint);
        canvas.drawLine(targetLeft, targetBottom + innerStroke, targetLeft, targetBottom - tickLength, strokePaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored for onDraw, which reads these fields rather than getWidth or getHeight.
        this.width = w;
        this.height = h;
    }

    @SuppressWarnings("unused")
    public void setOnTargetDraw(RectCallback targetDrawListener) {
        this.targetDrawListener = targetDrawListener;
    }

}
