/*
 * Draws one month as a fixed-height page and turns taps into day clicks. setMonthParams must run
 * before drawing, because year, month, weekStart and daysInMonth feed both onDraw and
 * getDayFromLocation. Those two share the same grid arithmetic: firstColumn places day 1, each day
 * then sits at cell first + day - 1, with seven cells per row below two header rows. The
 * controller supplies the time zone, locale and which days are disabled; disabled days are passed
 * to drawMonthDay and ignored on touch.
 */
package com.priberia.buzz_car.views.DayPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.view.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One month page: the month title, a row of weekday initials and up to six week rows of days.
 * Columns follow the controller's week start and are mirrored in right-to-left layouts. Subclasses
 * draw the single day cells.
 */
public abstract class MonthView extends View {

    /**
     * Six rows hold any month: at most 31 days plus 6 leading blanks is 37 cells, fewer than 42.
     */
    private static final int MAX_WEEKS = 6;

    public final DatePickerController controller;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int rowHeight;
    public int year;
    public int month;
    /**
     * -1 matches no day, since the drawing loop starts at 1.
     */
    public int selectedDay = -1;
    public int weekStart = Calendar.SUNDAY;
    public int daysInMonth;
    private OnDayClickListener onDayClickListener;

    public MonthView(Context context, AttributeSet attrs, DatePickerController controller) {
        super(context, attrs);
        this.controller = controller;
        rowHeight = ViewUtils.dpToPx(40, getResources());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(ViewUtils.dpToPx(14, getResources()));
    }

    /**
     * @param selectedDay day of month to highlight, or -1 when the selection is in another month
     * @param month       Calendar.MONTH numbering
     */
    public void setMonthParams(int selectedDay, int year, int month, int weekStart) {
        this.selectedDay = selectedDay;
        this.year = year;
        this.month = month;
        this.weekStart = weekStart;
        Calendar cal = monthStart();
        // Taken once per setMonthParams; a leap-year February gives 29.
        daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        setContentDescription(getMonthTitle());
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        onDayClickListener = listener;
    }

    private Calendar monthStart() {
        Calendar cal = Calendar.getInstance(controller.getTimeZone(), controller.getLocale());
        // set alone keeps the current time of day; clear leaves only year, month and day 1 set.
        cal.clear();
        cal.set(year, month, 1);
        return cal;
    }

    public String getMonthTitle() {
        SimpleDateFormat format = new SimpleDateFormat("LLLL yyyy", controller.getLocale());
        format.setTimeZone(controller.getTimeZone());
        return format.format(monthStart().getTime());
    }

    /**
     * Column (0..6) of the month's first day.
     */
    private int firstColumn() {
        // Adding 7 keeps the result non-negative: with Monday (2) as week start and a month
        // beginning on Sunday (1), (1 - 2 + 7) % 7 = 6, the last column.
        return (monthStart().get(Calendar.DAY_OF_WEEK) - weekStart + 7) % 7;
    }

    private float columnCenterX(int column) {
        float cellWidth = getWidth() / 7f;
        // Right-to-left layouts mirror the columns, so column 0 is drawn at the right edge.
        int visual = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? 6 - column : column;
        return cellWidth * visual + cellWidth / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Title row, weekday row and six week rows, so every month page has the same height.
        int height = rowHeight * (MAX_WEEKS + 2);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // ascent is negative, so subtracting half of ascent plus descent centres the glyphs
        // vertically on the given y.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        textPaint.setColor(0xFF212121);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(getMonthTitle(), getWidth() / 2f, rowHeight / 2f - textOffset, textPaint);

        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setColor(0xFF757575);
        Calendar day = Calendar.getInstance(controller.getTimeZone(), controller.getLocale());
        SimpleDateFormat weekday = new SimpleDateFormat("EEEEE", controller.getLocale());
        weekday.setTimeZone(controller.getTimeZone());
        for (int column = 0; column < 7; column++) {
            // Maps a column to Calendar.SUNDAY..SATURDAY from weekStart: with Monday (2), column 6
            // gives (2 - 1 + 6) % 7 + 1 = 1, Sunday.
            day.set(Calendar.DAY_OF_WEEK, (weekStart - 1 + column) % 7 + 1);
            canvas.drawText(weekday.format(day.getTime()), columnCenterX(column), rowHeight * 1.5f - textOffset, textPaint);
        }

        int first = firstColumn();
        for (int d = 1; d <= daysInMonth; d++) {
            int cell = first + d - 1;
            // The two header rows come first; with first column 6, day 2 is cell 7, so it lands in
            // row 3 at column 0.
            float centerY = rowHeight * (2 + cell / 7) + rowHeight / 2f;
            drawMonthDay(canvas, d, columnCenterX(cell % 7), centerY, d == selectedDay,
                    controller.isDayDisabled(year, month, d));
        }
    }

    /**
     * Draws one day cell centred at (x, y).
     */
    public abstract void drawMonthDay(Canvas canvas, int day, float x, float y, boolean selected, boolean disabled);

    /**
     * Day of month under the point, or -1 outside the day grid.
     */
    public int getDayFromLocation(float x, float y) {
        // Mirrors onDraw: with 40-pixel rows, first column 6 and a 700-pixel view, a tap at (50,
        // 130) gives row 1, column 0 and day 7 + 0 - 6 + 1 = 2.
        int row = (int) (y / rowHeight) - 2;
        if (row < 0 || x < 0 || x >= getWidth()) {
            return -1;
        }
        int column = (int) (x * 7 / getWidth());
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            column = 6 - column;
        }
        // Cells before day 1 or after daysInMonth, including rows past the month's end, give -1.
        int day = row * 7 + column - firstColumn() + 1;
        return day >= 1 && day <= daysInMonth ? day : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int day = getDayFromLocation(event.getX(), event.getY());
            // Disabled days are ignored, so the selection stays as it was.
            if (day > 0 && !controller.isDayDisabled(year, month, day) && onDayClickListener != null) {
                onDayClickListener.onDayClick(this, new MonthAdapter.SelectedDay(year, month, day, controller.getTimeZone()));
                ViewUtils.announceText(this, String.valueOf(day));
            }
        }
        // Returning true for every event, ACTION_DOWN included, keeps the gesture coming so that
        // ACTION_UP reaches this view.
        return true;
    }

    public interface OnDayClickListener {
        void onDayClick(MonthView view, MonthAdapter.SelectedDay day);
    }
}
