/*
 * Feeds a RecyclerView one month page for each calendar month from the controller's min date to
 * its max date, inclusive. A position is the month offset from the min date, and each bind turns
 * it back into a year and month. Each bind passes the selected day only to the page that holds it.
 * Day taps from a MonthView come back through onDayClick, go to the controller (reset first, then
 * the selection) and become the new highlighted day, which rebinds every page. SelectedDay is the
 * mutable year/month/day holder passed between the controller and the adapter, with months
 * zero-based as in Calendar.
 */
package com.priberia.buzz_car.views.DayPicker;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * An adapter for a list of {@link MonthView} items.
 */
public abstract class MonthAdapter extends RecyclerView.Adapter<MonthAdapter.MonthViewHolder>
        implements MonthView.OnDayClickListener {

    /**
     * Source of the date limits, week start and time zone, and the receiver of every day
     * selection.
     */
    public final DatePickerController controller;
    public SelectedDay selectedDay;

    public MonthAdapter(DatePickerController controller) {
        this.controller = controller;
        // init() fills in today, but the next line overwrites it with whatever day the controller
        // reports.
        init();
        setSelectedDay(this.controller.getSelectedDay());
        // Ids are the positions (see getItemId). This must be set here, before the adapter has any
        // observers, or RecyclerView throws.
        setHasStableIds(true);
    }

    /**
     * Set the currently selected day.
     *
     * @param day The day to highlight.
     */
    public void setSelectedDay(SelectedDay day) {
        selectedDay = day;
        // Rebinds every month page, so the old highlight is cleared and the new one is drawn.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        Calendar maxDate = controller.getMaxDate();
        Calendar minDate = controller.getMinDate();
        // Counts months from min to max inclusive. For min March 2020 (MONTH 2) and max January
        // 2021 (MONTH 0): 1*12 + 0 - 2 + 1 = 11 pages.
        return (maxDate.get(Calendar.YEAR) - minDate.get(Calendar.YEAR)) * 12 + maxDate.get(Calendar.MONTH) - minDate.get(Calendar.MONTH) + 1;
    }

    @Override
    public void onBindViewHolder(MonthViewHolder holder, int position) {
        bindMonthHolder(holder, position);
    }

    public void bindMonthHolder(MonthViewHolder holder, int position) {
        holder.setMonthParams(position, controller, selectedDay);

    }

    public abstract MonthView createMonthView(Context context);

    @Override
    public MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MonthView v = createMonthView(parent.getContext());
        // Set up the new view
        v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        v.setClickable(true);
        // Routes each page's day taps back to onDayClick below.
        v.setOnDayClickListener(this);
        return new MonthViewHolder(v);
    }

    /**
     * Updates the selected day and related parameters.
     *
     * @param day The day to highlight
     */
    public void onDayClicked(SelectedDay day) {
        // The controller is reset before the new selection is reported, and the highlight is
        // updated only after both calls.
        controller.onDayPickerReset();
        this.controller.onDayOfMonthSelected(day.year,  day.month, day.day);
        setSelectedDay(day);
    }

    @Override
    public void onDayClick(MonthView view, SelectedDay day) {
        if (day != null) {
            onDayClicked(day);
        }
    }

    public static class MonthViewHolder extends RecyclerView.ViewHolder {

        public MonthViewHolder(MonthView itemView) {
            super(itemView);
        }

        public void setMonthParams(int position, DatePickerController controller, SelectedDay selectedDay) {
            // With min month November (10) and position 3, month is 13 % 12 = 1 (February) and
            // year is 13 / 12 = 1 past getMinYear().
            int month = (controller.getMinDate().get(Calendar.MONTH) + position) % 12;
            int year = (position + controller.getMinDate().get(Calendar.MONTH)) / 12 + controller.getMinYear();
            // -1 tells the page that none of its days is highlighted.
            int selectedDayOfMonth = isSameMonth(selectedDay, year, month) ? selectedDay.day : -1;
            ((MonthView) this.itemView).setMonthParams(selectedDayOfMonth, year, month, controller.getWeekStart());
            this.itemView.invalidate();
        }

        public boolean isSameMonth(SelectedDay day, int year, int month) {
            return day.year == year && day.month == month;
        }
    }

    /**
     * This will hold year/month/day set/restore
     */
    public static class SelectedDay {
        public int year;
        public int month;
        public int day;
        public TimeZone timeZone;
        /**
         * Created lazily by setTimeInMillis and then reused; the Calendar and year/month/day
         * constructors leave it null.
         */
        public Calendar calendar;

        public SelectedDay(TimeZone timeZone) {
            this.timeZone = timeZone;
            setTimeInMillis(System.currentTimeMillis());
        }

        public SelectedDay(long timeInMillis, TimeZone timeZone) {
            this.timeZone = timeZone;
            setTimeInMillis(timeInMillis);
        }

        public SelectedDay(Calendar calendar, TimeZone timeZone) {
            this.timeZone = timeZone;
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        public SelectedDay(int year, int month, int day, TimeZone timeZone) {
            this.timeZone = timeZone;
            set(year, month, day);
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }

        /**
         * Copies the date only; timeZone and calendar keep their own values.
         */
        public void copyFrom(SelectedDay o) {
            year = o.year;
            month = o.month;
            day = o.day;
        }

        public void set(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public void setTimeInMillis(long timeInMillis) {
            if (calendar == null) {
                calendar = Calendar.getInstance(timeZone);
            }
            calendar.setTimeInMillis(timeInMillis);
            month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
    }

    /**
     * Resets the selected day to the current time.
     */
    public void init() {
        // Current time, split into year/month/day in the controller's time zone.
        selectedDay = new SelectedDay(System.currentTimeMillis(), controller.getTimeZone());
    }


}
