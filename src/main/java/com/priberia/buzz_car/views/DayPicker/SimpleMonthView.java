package com.priberia.buzz_car.views.DayPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.core.graphics.ColorUtils;

/**
 * Draws each day as its number. The selected day sits on a circle of the picker's accent colour,
 * with a thin outline so a light accent still shows on a light page. Days that cannot be picked
 * are grey.
 */
public class SimpleMonthView extends MonthView {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SimpleMonthView(Context context, AttributeSet attr, DatePickerController controller) {
        super(context, attr, controller);
    }

    @Override
    public void drawMonthDay(Canvas canvas, int day, float x, float y, boolean selected, boolean disabled) {
        int textColor = disabled ? 0xFFBDBDBD : 0xFF212121;
        if (selected) {
            int accent = ((DatePickerDialog) controller).getAccentColor();
            float radius = rowHeight * 0.4f;
            circlePaint.setStyle(Paint.Style.FILL);
            circlePaint.setColor(accent);
            canvas.drawCircle(x, y, radius, circlePaint);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setColor(0xFF212121);
            canvas.drawCircle(x, y, radius, circlePaint);
            textColor = ColorUtils.calculateLuminance(accent) > 0.5 ? 0xFF212121 : Color.WHITE;
        }
        textPaint.setColor(textColor);
        canvas.drawText(String.valueOf(day), x, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
